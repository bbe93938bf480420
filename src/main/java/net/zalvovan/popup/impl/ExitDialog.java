/*
 * Shows a game-exit popup that promotes one game, with buttons to close the popup, quit the game,
 * open the promoted game and see more games. The constructor parses the promotion JSON into
 * imageUrl, link and seq. onCreate then lays out the view for the current orientation and screen
 * size, wires the click handlers, starts loading the promoted image and logs the impression.
 * Quitting is delegated to the listener passed in. Clicks on the promoted game are logged through
 * ZalvovanLog with seq, and clicks on the other buttons with fixed negative codes.
 */
package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.uiview.UiViewNetwork;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends Dialog {
	private static final String TAG = ExitDialog.class.getName();
	
	private Activity activity;
	private View.OnClickListener closeGameListener;
	private ImageView gameButton;
	/**
	 * Set in onCreate and used to look up the fallback drawable by name, so it must be assigned
	 * before downloadExitImageBitmap runs.
	 */
	private String currentPackageName;
	private Button closeExitDialogButton;
	private Button closeGameButton;
	private Button moreGameButton;

	/**
	 * Stays null when the JSON has no image URL, which selects the fallback drawable.
	 */
	private String imageUrl = null;
	private String link = "";
	private String gameUrl;
	private String moreLink = "";
	
	/**
	 * Position of the promoted game, passed to both the impression and game-click logs; 0 when
	 * absent.
	 */
	private int seq = 0;

	public ExitDialog(Activity activity, View.OnClickListener closeGameListner, int theme, String exitViewData, String gameUrl, String moreLinkUrl) {
		super(activity, theme);

		this.activity = activity;
		this.closeGameListener = closeGameListner;
		this.gameUrl = gameUrl;
		this.moreLink = moreLinkUrl;

		// Copies the host activity's window flags onto the dialog window, so the dialog keeps the
		// same window state as the activity.
		int currentFlag = activity.getWindow().getAttributes().flags;

		getWindow().setFlags(currentFlag, currentFlag);
		setExitDialogInformation(exitViewData);
	}

	/**
	 * Null or malformed JSON leaves the defaults: no image, empty link and seq 0. Only the "game"
	 * object is read, and a missing link becomes an empty string, which disables the game button's
	 * action.
	 */
	private void setExitDialogInformation(String exitViewData) {
		if( exitViewData == null ) {
			return;
		}
		
		JSONObject data = null;
		try {
			data = new JSONObject(exitViewData);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		JSONObject game = data.optJSONObject("game");
		if( game != null ) {
			this.imageUrl = game.optString("imgUrl", null);
			this.link = game.optString("link");
			this.seq = game.optInt("seq");
		}
	}
	
	/**
	 * Inflates the portrait or landscape layout by resource name and sizes the main view and game
	 * image from screen pixels. It also assigns the three button fields that onCreate wires next.
	 */
	private void loadLayout(Context context, boolean isPortrait, float width, float height) {

		String layoutName = "marblepop_exitview_portrait";
		// Side margins are 5% of the width in portrait and 10% in landscape, e.g. 54 px each for a
		// 1080 px wide portrait screen.
		int mainViewMargin = (int) (width * .05);

		if (!isPortrait) {
			layoutName = "marblepop_exitview_landscape";
			mainViewMargin = (int) (width * .1);
		}

		int layoutID = Utils.getResourceId(context, "layout", layoutName);
		setContentView(layoutID);
		
		int mainViewID = Utils.getResourceId(context, "id", "marblepop_exitview_mainview");
		View mainView = findViewById(mainViewID);
		FrameLayout.LayoutParams mainViewLayoutParams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
		mainViewLayoutParams.leftMargin = mainViewMargin;
		mainViewLayoutParams.rightMargin = mainViewMargin;
		mainView.setLayoutParams(mainViewLayoutParams);

		int gameButtonID = Utils.getResourceId(context, "id", "marblepop_exitview_gamebutton");
		gameButton = (ImageView) findViewById(gameButtonID);
		LinearLayout.LayoutParams gameButtonLayoutParams = (LinearLayout.LayoutParams) gameButton.getLayoutParams();
		
		int gameButtonLayoutHeight;
		// Tall screens (long side at least 1.4 times the short one) give the game image a smaller
		// share in portrait and a larger one in landscape; e.g. 1080x1920 portrait gives 384 px.
		if( Math.max(height, width) / Math.min(height, width) < 1.4 ) {
			if( isPortrait ) {
				gameButtonLayoutHeight = (int)(height * .25f);
			} else {
				gameButtonLayoutHeight = (int)(height * .4f);
			}
		} else {
			if( isPortrait ) {
				gameButtonLayoutHeight = (int)(height * .2f);
			} else {
				gameButtonLayoutHeight = (int)(height * .5f);
			}
		}
		
		gameButtonLayoutParams.height = gameButtonLayoutHeight;
		gameButton.setLayoutParams(gameButtonLayoutParams);

		closeExitDialogButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_closebutton"));
		moreGameButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_moregamebutton"));
		closeGameButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_exitbutton"));

		// Locale strings look like ja_JP or en_US. The checks are case-sensitive substring matches
		// run in order, so a locale that matches more than one takes the last size, and landscape
		// keeps the layout's own sizes.
		if (isPortrait) {
			if (Locale.getDefault().toString().contains("JP")) {
				moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			
			if (Locale.getDefault().toString().contains("RU")) {
				moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
			
			if(Locale.getDefault().toString().contains("en")) {
				moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
		}

		moreGameButton.setShadowLayer(0.01f, 4, 4, Color.WHITE);
		closeGameButton.setShadowLayer(0.01f, 4, 4, Color.parseColor("#333333"));

		TextView centerTextView = (TextView) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_centertextview"));
		centerTextView.setShadowLayer(0.01f, 4, 4, Color.WHITE);
	}
	
	/**
	 * An empty URL sets the fallback as the background at once. Otherwise the download result is
	 * set as the image, with the fallback drawable used when errorCode is not 0.
	 */
	private void downloadExitImageBitmap(String imageUrl) {
		
		if (TextUtils.isEmpty(imageUrl) == false ) {

			UiViewNetwork.GetBitmapListener getBitmapListener = new UiViewNetwork.GetBitmapListener() {
				@Override
				public void onGet(final int errorCode, final Bitmap bitmap) {
					// Called off the UI thread, so both paths set the image with runOnUiThread.
					if( errorCode == 0 ) {
						ExitDialog.this.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								gameButton.setImageBitmap(bitmap);
							}
						});
					} else {
						// load default image
						int drawableID = ExitDialog.this.activity.getResources().getIdentifier("marblepop_exit_default_game", "drawable",
								currentPackageName);
						Drawable drawableImage = ExitDialog.this.activity.getResources().getDrawable(drawableID);
						ExitDialog.this.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								gameButton.setImageDrawable(drawableImage);
							}
						});
					}
				}
			};

			UiViewNetwork.getBitmap(activity.getApplicationContext(), imageUrl, getBitmapListener);
			
		} else {
			int drawableID = this.activity.getResources().getIdentifier("marblepop_exit_default_game", "drawable",
					this.currentPackageName);
			gameButton.setBackgroundResource(drawableID);
		}
	}

	/**
	 * Runs after the constructor has parsed the JSON. loadLayout comes first because the click
	 * handlers below use the views it finds.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentPackageName = activity.getPackageName();

		Display deviceDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		Context context = activity.getApplicationContext();
		
		// Width and height are the display size in pixels as currently rotated.
		loadLayout(context, isPortrait, deviceDisplay.getWidth(), deviceDisplay.getHeight());

		closeExitDialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fixed code -3 marks the close button in the click log, and cancel triggers
				// any cancel listener the caller set.
				ZalvovanLog.clickExitView(-3);
				cancel();
			}
		});
		closeGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "User clicked : close game");
				ZalvovanLog.exitGame(-2);
				// The dialog itself stays open; ending the game is left to the caller's listener.
				closeGameListener.onClick(v);
			}
		});
		gameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.i(TAG, "User clicked : game button");

				// An empty link makes the tap do nothing, not even log.
				if( !TextUtils.isEmpty(ExitDialog.this.link)) {
					
					ZalvovanLog.clickExitView(ExitDialog.this.seq);

					if (ExitDialog.this.link.contains("http://[run]")) {
						String gameCode = ExitDialog.this.link.substring("http://[run]".length());

						DialogUtility.showRunorInstallGame(ExitDialog.this.activity, ExitDialog.this.gameUrl, gameCode, 0, null);
					} else {
						// A link that no app can open throws from startActivity, and the catch
						// keeps the tap from crashing the activity.
						try {
							Intent gameButtonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ExitDialog.this.link));
							ExitDialog.this.activity.startActivity(gameButtonIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
		moreGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.i(TAG, "User clicked : more game button");
				
				ZalvovanLog.clickExitView(-1);

				// Without a more-games link, the free-charge view is shown instead; its listener
				// only logs each event.
				if (TextUtils.isEmpty(ExitDialog.this.moreLink)) {
					UiView.ShowViewListener listener = new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showFreeCharge : onRewarded");
						}

						@Override
						public void onOpened() {
							Log.d(TAG, "showFreeCharge : onOpened");
						}

						@Override
						public void onFailed() {
							Log.d(TAG, "showFreeCharge : onFailed");
						}

						@Override
						public void onClosed() {
							Log.d(TAG, "showFreeCharge : onClosed");
						}
					};
					UiViewImpl.getInstance().showFreeCharge(ExitDialog.this.activity, listener);
				} else {

					// open browser with moreLink
					try {
						Intent moreGameButtonIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ExitDialog.this.moreLink));
						ExitDialog.this.activity.startActivity(moreGameButtonIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		downloadExitImageBitmap( this.imageUrl );
		
		// Logged once per onCreate, after the views are set up.
		ZalvovanLog.showExitView(seq);
	}

	/**
	 * Besides registering the listener, this restores an empty link if it was null.
	 */
	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);

		if (link == null) {
			link = "";
		}
	}

	@Override
	public void show() {
		Log.d(TAG, "exitView opend");
		super.show();
	}

	@Override
	public void dismiss() {
		Log.d(TAG, "exitView closed");
		super.dismiss();
	}
}
