/*
 * Builds a phone-entry screen entirely in code: the user picks a country dialing code, types a
 * number, accepts the terms, and sends the number to the server, which leads to an SMS
 * verification screen. onCreate builds the views only when the active TWMSession has a pending
 * request; otherwise the activity closes at once. The send button posts the number through Request
 * with requestCallBack, whose reply is handled on the main thread via mHandler; an OK return code
 * starts VerifySmsActivity for a result. onActivityResult handles both the country picker's reply
 * and the verification outcome. onDestroy reports back to the session whenever verification did
 * not succeed.
 */
package com.solnonia.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.CountryCode;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.constant.IdentityType;
import com.solnonia.login.constant.RequestBehavior;
import com.solnonia.login.constant.RequestCode;
import com.solnonia.login.constant.ReturnCode;
import com.solnonia.login.constant.Translator;
import com.solnonia.login.utils.EnumUtils;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.LoginUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EntryPhoneActivity extends Activity{

	private Handler mHandler;
	private ProgressDialog progress;
	private WebDialog agreeDialog;
	
	/**
	 * Set only when a child activity returns RESULT_OK; onDestroy reads it to decide whether to
	 * report an unverified exit to the session.
	 */
	private boolean verified = false;

	/**
	 * View ids used by the RelativeLayout rules (BELOW, RIGHT_OF, ALIGN_BASELINE) to place views
	 * relative to each other, so each must stay distinct within the layout.
	 */
	private int nameTextId = 1;
	private int entryTextId = 2;
	private int phoneEditId = 3;
	private int contentLayoutId = 4;
	private int agreeTextId = 5;
	private int agreeBoxId = 6;
	private int sendSMSId = 7;
	private int toolBarId = 8;
	private int bonusTextId = 9;
	private int taiwanTextId = 10;
	private int counteryCodeId = 11;
	
	/**
	 * Length of the selected country's prefix pre-filled into the phone field; the delete-key
	 * listener keeps the text from shrinking below it. It stays 0 while no country is chosen.
	 */
	private int prefixedPhoneLength = 0;
	
	private TextView linkText;
	private EditText phoneText;
	private Button sendSMSButton;
	private CheckBox agreeBox;
	private Button countryCodeButton;

	/**
	 * Selected country, null until the device locale matches one or the user picks one; the send
	 * button refuses to proceed while it is null.
	 */
	private CountryCode countryCode;
	  
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(LoginUtils.getScreenOrientation(this));
        // Created on the main thread, so runnables posted to it, such as the request callback's
        // work, touch views on that thread.
        mHandler = new Handler();
		TWMSession session = TWMSession.getActiveSession();
		// Without a pending request there is nothing to verify, so the activity closes without
		// building any views.
		if(session.getPendingARequest() == null){
			finish();
		}else{
			initView();
		}
        
	}
      
    private void initView(){
    	 
        // Must run before setContentView, which is called at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent intent = getIntent();
		String name = intent.getStringExtra("userName");
		
		ScrollView scrollView = Translator.createScrollView(this);
        
		RelativeLayout view = new RelativeLayout(this);
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
		scrollView.addView(view);
		
		view.addView(Translator.createToolBarView(this,"驗證門號",toolBarId));
        
        //name word
        RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        nameTextParams.addRule(RelativeLayout.ALIGN_LEFT);
        nameTextParams.addRule(RelativeLayout.BELOW, toolBarId);
        nameTextParams.setMargins(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), 0);
        
        final TextView nameText = new TextView(this);
        nameText.setLayoutParams(nameTextParams);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameText.setId(nameTextId);
        nameText.setTextColor(Color.parseColor("#2c2c2c"));
        // The greeting is stored as spannable text so the name part can be recolored below.
        nameText.setText(name + " 您好，", BufferType.SPANNABLE);
        Spannable nameSpannable = (Spannable)nameText.getText();
        // The span covers exactly the name's characters; for example, the name "Amy" gives span 0
        // to 3, leaving the greeting suffix in the default color.
        int start=0, end=name.length();
        nameSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3578ff")),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);       
        view.addView(nameText);
        
        // word layout
        RelativeLayout.LayoutParams bonuxTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        bonuxTextParams.addRule(RelativeLayout.ALIGN_LEFT);
        bonuxTextParams.addRule(RelativeLayout.BELOW, nameTextId);
        bonuxTextParams.setMargins(Translator.dptopx(20), 0, Translator.dptopx(20), 0);
        
        final TextView bonusWording = new TextView(this);
		bonusWording.setLayoutParams(bonuxTextParams);
		bonusWording.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		bonusWording.setId(bonusTextId);
		bonusWording.setTextColor(Color.parseColor("#2c2c2c"));
		bonusWording.setLineSpacing(0, 1.2f);
		bonusWording.setText("輸入您的門號，系統將以簡訊發送驗證碼，註冊成功，即可獲得紅利。", BufferType.SPANNABLE);
		
		view.addView(bonusWording);
		
		 //content layout
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.BELOW, bonusTextId);
        
        RelativeLayout contentLayout = new RelativeLayout(this);
        contentLayout.setId(contentLayoutId);
        contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayoutParams.setMargins(Translator.dptopx(20), Translator.dptopx(20), Translator.dptopx(20), 0);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setPadding(Translator.dptopx(20), Translator.dptopx(20), 
        		Translator.dptopx(20), Translator.dptopx(20));
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.setBackgroundDrawable(Translator.getButtonDraw(true, Color.parseColor("#F4F4F4"),
					Color.parseColor("#F4F4F4")));
        view.addView(contentLayout);
        
        //country button
        RelativeLayout.LayoutParams countryButtonLayoutParams = new RelativeLayout.LayoutParams(Translator.dptopx(100), 
        		Translator.dptopx(55));
        String phoneCode = "請選擇";
        // A positive index means the locale matched, and it is used one-based: index 3 selects
        // element 2 of the list. Otherwise the button shows the "please choose" label and
        // countryCode stays null.
        int index = CountryCode.getCountryIndex(Locale.getDefault().getCountry());
        if(index > 0){
        	countryCode = CountryCode.getCountryCodes(false).get(index - 1);
            phoneCode = countryCode.getName() + "\n" + countryCode.getDialCode();
        }
		countryCodeButton = Translator.createButton(this, phoneCode, countryButtonLayoutParams, 
				counteryCodeId, Color.parseColor("#f7e235"), Color.parseColor("#eebd2c"));
		countryCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	// Left unclickable until onActivityResult re-enables it, so a second tap cannot
            	// open the picker twice.
            	countryCodeButton.setClickable(false);
            	Intent intent = new Intent(EntryPhoneActivity.this, CountryCodeActivity.class);
				Bundle mBundle = new Bundle();
            	intent.putExtras(mBundle); 
            	// The picker's reply is handled in the country-code branch of onActivityResult.
            	startActivityForResult(intent, RequestCode.COUNTRY_CODE.getRequestCode());
            }
        });
		contentLayout.addView(countryCodeButton);
        
		// phone edit
        RelativeLayout.LayoutParams phoneEditParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Translator.sptopx(55));
        phoneEditParams.addRule(RelativeLayout.RIGHT_OF, counteryCodeId);
        phoneText = new EditText(this);
        phoneText.setCursorVisible(true);
        phoneText.setId(phoneEditId);
        Translator.setCursorDrawableColor(phoneText, Color.BLACK);
        phoneText.setBackgroundDrawable(Translator.getEditTextDraw(true));
        phoneText.setLayoutParams(phoneEditParams);
        phoneText.setTextColor(Color.parseColor("#363636"));
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        phoneText.setHint("請輸入電話號碼");
        phoneText.setHintTextColor(Color.parseColor("#A7A7A7"));
        phoneText.setPadding(Translator.dptopx(5), 0, 0, 0);
        phoneText.setIncludeFontPadding(false);
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
        // A length cap is applied only when the country defines a positive limit; otherwise input
        // length is unbounded.
        if(countryCode != null && countryCode.getLimitLength() > 0){
        	 phoneText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(countryCode.getLimitLength())});
        }
        // Replaces the input type set above with a numeric keyboard class that also allows a
        // decimal point.
        phoneText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // keep the country prefix from being deleted
        phoneText.setOnKeyListener(new OnKeyListener(){
	        // The listener consumes the delete key once the text is no longer than the prefix, and
	        // it restores the prefix with the cursor at its end. Returning true stops the default
	        // deletion. For example, with prefix "12", text "12" plus delete stays "12". With no
	        // prefix length, only an empty field swallows the key.
	        public boolean onKey(View v,int keyCode,KeyEvent event){
	        	boolean processed = false;
	          	if ((keyCode == KeyEvent.KEYCODE_DEL))
	          	{
	          		if(phoneText.length() <= prefixedPhoneLength){
	          			if(countryCode != null && !countryCode.getPrefix().isEmpty()){
	          				phoneText.setText(countryCode.getPrefix());
	          				phoneText.setSelection(countryCode.getPrefix().length());
	          			}
	          			processed = true;
	          		}
	          	}
	          	return processed;
	        }
        });   
        contentLayout.addView(phoneText);
        
		// Pre-fills the locale country's prefix and records its length for the delete guard.
		if(countryCode != null){
			phoneText.setText(countryCode.getPrefix());
			prefixedPhoneLength = countryCode.getPrefix().length();
		}
		
		// entry word
        RelativeLayout.LayoutParams entryTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
        entryTextParams.addRule(RelativeLayout.BELOW, phoneEditId);
        entryTextParams.setMargins(0, Translator.dptopx(20), 0, 0);
        
        final TextView entryText = new TextView(this);
        entryText.setLayoutParams(entryTextParams);
        entryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        entryText.setId(entryTextId);
        entryText.setTextColor(Color.parseColor("#2c2c2c"));
        entryText.setText("★貼心小提醒");
        contentLayout.addView(entryText);
        
     // binding notice
        RelativeLayout.LayoutParams taiwanTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		taiwanTextParams.addRule(RelativeLayout.BELOW, entryTextId);
		taiwanTextParams.setMargins(0, 0, 0, 0);

		TextView taiwanText = new TextView(this);
		taiwanText.setLayoutParams(taiwanTextParams);
		taiwanText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		taiwanText.setId(taiwanTextId);
		taiwanText.setTextColor(Color.parseColor("#2c2c2c"));
		taiwanText.setLineSpacing(0, 1.2f);
		String bindingText = "一門號僅能綁定一次天天賺會員，若您有台灣大哥大門號建議回上一頁，";
		taiwanText.setText(bindingText + "請以<台灣大哥大>登入，才能享電信帳單折抵！", BufferType.SPANNABLE);
		// The span covers exactly the characters of bindingText, the first part of the combined
		// message.
		Spannable taiwanSpannable = (Spannable)taiwanText.getText();
        start=0;
        end=bindingText.length();
        taiwanSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2c2c2c")),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

        contentLayout.addView(taiwanText);
        
		// check word
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkBoxParams
				.addRule(RelativeLayout.BELOW, taiwanTextId);

		agreeBox = new CheckBox(this);
		agreeBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		agreeBox.setTextColor(Color.parseColor("#2c2c2c"));
		agreeBox.setText("我同意本服務");
		agreeBox.setId(agreeBoxId);
		agreeBox.setLayoutParams(checkBoxParams);
		// The send button's enabled state follows the checkbox. Because the button starts disabled
		// below, the terms must be accepted before anything can be sent.
		agreeBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		    	  if (((CheckBox) view).isChecked())	{  
		    		  sendSMSButton.setEnabled(true);
		    		  sendSMSButton.setTextColor(Color.parseColor("#363636"));
		    	  }else{
		    		  sendSMSButton.setEnabled(false); 
		    		  sendSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
		    	  }
			}
		});
		contentLayout.addView(agreeBox);

		// terms link
		RelativeLayout.LayoutParams agreeTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		agreeTextParams.addRule(RelativeLayout.RIGHT_OF, agreeBoxId);
		agreeTextParams.addRule(RelativeLayout.ALIGN_BASELINE, agreeBoxId);
		agreeTextParams.setMargins(Translator.dptopx(1), 0, 0, 0);

		String htmlString = "<u>" + "使用條款與隱私政策" + "</u>";
		linkText = new TextView(this);
		linkText.setLayoutParams(agreeTextParams);
		linkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		linkText.setId(agreeTextId);
		linkText.setTextColor(Color.parseColor("#3578ff"));
		linkText.setText(Html.fromHtml(htmlString));
		linkText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Shows the terms page in a dialog; see openWebDialog.
				openWebDialog();
			}
		});
		contentLayout.addView(linkText);
        
        // send button
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.BELOW, agreeBoxId);
        buttonLayoutParams.setMargins(0, Translator.dptopx(20), 0, 0);
		sendSMSButton = Translator.createButton(this, "送出", buttonLayoutParams, sendSMSId, 
				Color.parseColor("#f7e235"), Color.parseColor("#eebd2c"));
        sendSMSButton.setTextColor(Color.parseColor("#A7A7A7"));
        // Disabled until the agree box is checked.
        sendSMSButton.setEnabled(false);
		sendSMSButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	if(countryCode == null){
            		LoginUtils.showAlert(EntryPhoneActivity.this, "輸入錯誤", ErrMsg.CHECK_COUNTRY_CODE);
            	}else{
            		final String phone_number = phoneText.getText().toString();
            		// The text, including any pre-filled prefix, must be longer than 5 characters
            		// and reach the country's limit. Because the LengthFilter caps input at that
            		// limit, a positive limit of 10 accepts only exactly 10 characters. A limit of
            		// 0 lets any length above 5 pass.
            		if(phone_number.length() > 5 && 
            				phone_number.length() >= countryCode.getLimitLength()){
            			// progress dialog
                		if(progress == null){
                			progress = ProgressDialog.show(EntryPhoneActivity.this, "", "Wait", true);
        				}                		
                		// Prevents a second request until the callback re-enables the button.
                		sendSMSButton.setEnabled(false);
                		
                		TWMSession session = TWMSession.getActiveSession();
            			Request req = Request.newPostRequest(session, session.getServerUrl(), 
            					RequestBehavior.ENTRY_PHONE, requestCallBack);
            			Bundle para = new Bundle();
            			// The sent number is the dial code joined with the typed text, with every
            			// "+886" occurrence removed. For example, dial code "+1" and text
            			// "5551234" give "+15551234". The callback rebuilds the same value for
            			// VerifySmsActivity, so the two expressions must stay in step.
            			para.putString("phoneNumber",(countryCode.getDialCode()+phone_number).replace("+886", ""));
            			req.setParameters(para);
        				req.startRequest();        				
            		}else{
            			LoginUtils.showAlert(EntryPhoneActivity.this, "輸入錯誤", ErrMsg.ENTRY_CORRECT_NUMBER);
            		}
            	}
            }
        });
		contentLayout.addView(sendSMSButton);
		
		setContentView(scrollView);
    }
    
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK counts as verified. The flag is set before finish so that onDestroy skips
        // the unverified report, and the session is then told the first login succeeded.
        if(resultCode == Activity.RESULT_OK){
        	verified = true;
    		L.d("Login verify success!!!");
    		setResult(Activity.RESULT_OK);
    		finish();
    		TWMSession.getActiveSession().runFirstLoginSuccess();
    	}else if(resultCode == RequestCode.COUNTRY_CODE.getRequestCode())
        {
    		L.d("back from activity!!!");
    		countryCode = (CountryCode) data.getExtras().getSerializable("countryCode");
    		countryCodeButton.setText(countryCode.getName() + "\n" + countryCode.getDialCode());
    		// Resets the field to the new prefix, records its length for the delete guard, and
    		// puts the cursor after it.
    		phoneText.setText(countryCode.getPrefix());
    		prefixedPhoneLength = countryCode.getPrefix().length();
    		phoneText.setSelection(prefixedPhoneLength);
    		
    		// Replacing the filters with an empty array when there is no positive limit removes
    		// the previous country's cap.
    		if(countryCode != null && countryCode.getLimitLength() > 0)
    		 	phoneText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(countryCode.getLimitLength())});
    		else
    			phoneText.setFilters(new InputFilter[] {});
    		
        }else{
        	// Any other result, such as backing out of verification, resets the field to the
        	// prefix, or empties it when there is none.
        	L.d("Login verify Cancel!!!");
        	if(countryCode != null && !countryCode.getPrefix().isEmpty())
        		phoneText.setText(countryCode.getPrefix());
        	else
        		phoneText.setText("");
        }
		// Runs after every result, undoing the unclickable state set in the country button's click
		// listener.
		countryCodeButton.setClickable(true);
    }

    
	private void openWebDialog(){
		// The dialog is built inside a Runnable handed with mHandler to LoginUtils.runWithHandler.
		// It loads the server's "info/service" page, and the back key may close it.
		Runnable closure = new Runnable() {
			public void run() {
				agreeDialog = new WebDialog(EntryPhoneActivity.this, TWMSession.getActiveSession().getServerUrl(), "info/service", null, TWMSession.getActiveSession().isStaging(), android.R.style.Theme_Translucent_NoTitleBar, null);
				agreeDialog.setAllowBack(true);
				agreeDialog.show();
			}
		};
		LoginUtils.runWithHandler(mHandler, closure);

	}
	
	/**
	 * Receives the ENTRY_PHONE request's result and posts all handling to mHandler, so dialogs and
	 * views are updated on the main thread.
	 */
	Request.Callback requestCallBack = new Request.Callback() {
		public void onCompleted(final Response response, final Behavior behavior) {
			// Process the return object.
			mHandler.post(new Runnable() {
				
				public void run() {
					try {
						// The progress dialog is dismissed and the send button re-enabled before
						// any outcome is examined, so every path leaves the screen usable again.
						if (progress != null) {
							progress.dismiss();
							progress = null;
						}
						sendSMSButton.setEnabled(true);
						sendSMSButton.setTextColor(Color.parseColor("#363636"));
						// A transport-level error is shown with its message, and the body is not
						// parsed.
						if (response.getError() != null) {
							LoginUtils.showAlert(EntryPhoneActivity.this, "Connection Error", response.getError()
									.getMessage());
						} else {
							RequestBehavior requestBehavior = (RequestBehavior) behavior;
							// The tokenizer accepts any JSON value, but only an object is
							// processed. Anything else, such as an array or a bare string, falls
							// through to the RETURN_INFO_FAIL alert at the end.
							JSONTokener jsonTokener = new JSONTokener(response.getRawResponse());
							Object responseValue = jsonTokener.nextValue();
							
							if (responseValue instanceof org.json.JSONObject) {
								ReturnCode returnCode;
								JSONObject jsonObject = new JSONObject(responseValue.toString());
								// Maps the "returnCode" string onto the ReturnCode enum; a missing
								// key raises JSONException, which is handled below.
								returnCode = EnumUtils.getEnumByValue(ReturnCode.class, jsonObject
										.getString("returnCode"));

								if(returnCode == ReturnCode.OK){
									Intent intent;
									// Defaults to false when the key is absent or JSON null.
									boolean allowKeyAuthCode = false;
									if(!jsonObject.isNull("allowKeyAuthCode"))
										allowKeyAuthCode = jsonObject.getBoolean("allowKeyAuthCode");
									// Only ENTRY_PHONE opens the verification screen and returns.
									// Any other behavior with an OK code falls through to the
									// failure alert.
									switch (requestBehavior) {
									case ENTRY_PHONE:
										// go to the confirm
										intent = new Intent(EntryPhoneActivity.this, VerifySmsActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("phoneNumber",
												(countryCode.getDialCode()+phoneText.getText().toString()).replace("+886", ""));
										bundle.putBoolean("allowKeyAuthCode", allowKeyAuthCode);
										intent.putExtras(bundle);
										// The verification result comes back through
										// onActivityResult, where RESULT_OK completes the login.
										startActivityForResult(intent, RequestCode.VERIFY_SMS.getRequestCode());
										return;
									default:
										break;
									}
								}else{
									// A non-OK code shows the server's own "returnDesc" text.
									LoginUtils.showAlert(EntryPhoneActivity.this, "簡訊錯誤", jsonObject.getString("returnDesc"));
									return;
								}
							} 
							LoginUtils.showAlert(EntryPhoneActivity.this, "Connection Error", ErrMsg.RETURN_INFO_FAIL);
						}
					}  catch (JSONException e) {
						L.e(e.getMessage(), e);
						LoginUtils.showAlert(EntryPhoneActivity.this, "格式錯誤", e.getMessage());
					}  catch (Exception e) {
						L.e(e.getMessage(), e);
						LoginUtils.showAlert(EntryPhoneActivity.this, "Exception", e.getMessage());
					}
				}
			});
		}

	};
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps a dialog from outliving its activity window when the screen closes
		// mid-request.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
		// Without verification, the pending request's verify type is reset to NONE. The session is
		// then handed a LOGIN result with RESULT_OK and null data, as if returned from an
		// activity.
		if(!verified){
			if(TWMSession.getActiveSession().getPendingARequest() != null){
				TWMSession.getActiveSession().getPendingARequest().setVerifyType(IdentityType.NONE);
			}
			TWMSession.getActiveSession().onActivityResult(this, RequestCode.LOGIN.getRequestCode(), 
					Activity.RESULT_OK, null);
		}
		
	}

	
	
}
