/*
 * Lets the user type a numeric SMS code and posts it, with the phone number from the starting
 * intent, to the active session's server at the VERIFY_SMS path. The POST runs on Request's worker
 * thread, and the callback hops to the main thread before touching views. The button stays
 * disabled while a request is out and is re-enabled on every answer. Only a server answer mapping
 * to ReturnCode.OK finishes the screen; every other outcome shows an alert and leaves it open.
 */
package com.solnonia.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the SMS code sent to the extra "phoneNumber", posts both to the login server and returns
 * RESULT_OK once the server answers OK.
 */
public class VerifySmsActivity extends Activity {
	/**
	 * These ids must stay distinct, because the RelativeLayout rules below place views BELOW the
	 * views that carry them.
	 */
	private int toolBarId = 1;
	private int codeEditId = 2;
	private int sendId = 3;

	private Handler mHandler;
	private EditText codeText;
	private Button sendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This is bound to the main looper because the request callback runs on a worker thread
		// and views may only be changed on the main thread.
		mHandler = new Handler(Looper.getMainLooper());

		RelativeLayout view = new RelativeLayout(this);
		view.setBackgroundColor(Color.WHITE);
		view.addView(Translator.createToolBarView(this, "輸入簡訊驗證碼", toolBarId));

		RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Translator.dptopx(55));
		codeParams.addRule(RelativeLayout.BELOW, toolBarId);
		codeParams.setMargins(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), 0);
		codeText = new EditText(this);
		codeText.setId(codeEditId);
		codeText.setLayoutParams(codeParams);
		codeText.setBackground(Translator.getEditTextDraw(true));
		codeText.setTextColor(Color.parseColor("#363636"));
		codeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		codeText.setHint("請輸入驗證碼");
		codeText.setHintTextColor(Color.parseColor("#A7A7A7"));
		codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
		view.addView(codeText);

		RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		sendParams.addRule(RelativeLayout.BELOW, codeEditId);
		sendParams.setMargins(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), 0);
		sendButton = Translator.createButton(this, "確認", sendParams, sendId, Color.parseColor("#f7e235"),
				Color.parseColor("#eebd2c"));
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling first stops a second tap from sending another request before the first
				// one is answered.
				sendButton.setEnabled(false);
				TWMSession session = TWMSession.getActiveSession();
				Request req = Request.newPostRequest(session, session.getServerUrl(), RequestBehavior.VERIFY_SMS,
						requestCallBack);
				Bundle para = new Bundle();
				para.putString("phoneNumber", getIntent().getStringExtra("phoneNumber"));
				para.putString("authCode", codeText.getText().toString());
				req.setParameters(para);
				req.startRequest();
			}
		});
		view.addView(sendButton);
		setContentView(view);
	}

	/**
	 * This is created with the activity but only runs after a tap, by which time onCreate has set
	 * mHandler and sendButton.
	 */
	Request.Callback requestCallBack = new Request.Callback() {
		public void onCompleted(final Response response, Behavior behavior) {
			mHandler.post(new Runnable() {
				public void run() {
					sendButton.setEnabled(true);
					// The error is checked first. rawResponse is null exactly when the error is
					// set, so the parse below only sees a real body.
					if (response.getError() != null) {
						LoginUtils.showAlert(VerifySmsActivity.this, "Connection Error", response.getError().getMessage());
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(response.getRawResponse());
						// optString gives "" when returnCode is missing. The screen finishes with
						// RESULT_OK only when the value maps to ReturnCode.OK, "0000".
						if (EnumUtils.getEnumByValue(ReturnCode.class, jsonObject.optString("returnCode")) == ReturnCode.OK) {
							setResult(RESULT_OK);
							finish();
						} else {
							LoginUtils.showAlert(VerifySmsActivity.this, "簡訊錯誤", jsonObject.optString("returnDesc"));
						}
					} catch (JSONException e) {
						LoginUtils.showAlert(VerifySmsActivity.this, "Connection Error", ErrMsg.RETURN_INFO_FAIL);
					}
				}
			});
		}
	};
}
