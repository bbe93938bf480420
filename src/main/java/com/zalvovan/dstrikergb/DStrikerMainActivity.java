/*
 * Runs the game's main Unity activity and connects it to platform services. Lifecycle callbacks
 * drive the GooglePlayHelper, the NmssSa instance, IgawCommon sessions and the local alarms. The
 * helper reports back through the onGP listener methods, and each of these forwards a result to
 * the PlatformHelper game object through InvokeUnity, joining several values with "$". Public
 * static methods cover device queries, the web view, the clipboard, the push registration ID and
 * local alarm control. They all reach the activity through s_Activity, which only onCreate sets,
 * so they depend on onCreate having run.
 */
package com.zalvovan.dstrikergb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import kr.co.cashslide.Cashslide;

import net.zalvovan.NMUnityPlayerActivity;
import net.zalvovan.util.Utils;

import nmss.app.NmssSa;

public class DStrikerMainActivity extends NMUnityPlayerActivity implements GooglePlayHelper.GooglePlayHelperListener{
	/**
	 * These are method names on the PlatformHelper game object that InvokeUnity targets, so
	 * renaming a method on the Unity side means changing the matching string here.
	 */
	private static final String UnityJNI_GooglePlay_Signin = "OnResultGameCenterSignIn";
	private static final String UnityJNI_GooglePlay_QuestReward = "OnResultGameCenterQuestReward";
	private static final String UnityJNI_GooglePlay_GIFT_REQUEST_FAILED = "OnResultGameCenterGiftRequestFailed";
	private static final String UnityJNI_GooglePlay_GIFT_SEND_FAILED = "OnResultGameCenterGiftSendFailed";
	private static final String UnityJNI_GooglePlay_GIFT_Inbox_FAILED = "OnResultGameCenterGiftInboxFailed";
	private static final String UnityJNI_GooglePlay_GIFT_Received  = "OnResultGameCenterGiftReceived";
	private static final String UnityJNI_GooglePlay_GIFT_COUNT = "OnResultGameCenterUpdateGiftCountInInbox";
	private static final String UnityJNI_GooglePlay_Request_Received = "OnResultGameCenterRequestReceived";
	private static final String UnityJNI_GooglePlay_SignOutFromLeaderBoard = "OnSignOutFromLeaderBoard";
	private static final String UnityJNI_GooglePlay_SHOWMESSAGEBOX = "OnResultGameCenterShowMessagebox";
	private static final String UnityJNI_CLOSE_SYSTEM_DIALOG ="OnCloseSystemDialog";
	private static final String UnityJNI_GameObject = "PlatformHelper";
	
	/**
	 * WebViewInit creates this plugin, and the other WebView methods dereference it, so
	 * WebViewInit must be called before any of them.
	 */
	private static WebViewPlugin _webView;
	/**
	 * Holds the last activity whose onCreate ran; every static method below reaches the activity
	 * only through this field.
	 */
	private static DStrikerMainActivity s_Activity = null;
	private GooglePlayHelper googlePlayHelper = null;
	private static final String TAG = "DStrikerMainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is assigned before the SDK calls below because they are passed s_Activity rather
		// than this.
		s_Activity = this;
		// The first call to getGooglePlayHelper creates the helper, and this activity is passed in
		// as the GooglePlayHelperListener that it implements.
		getGooglePlayHelper().setup(this);
		LocalGameAlaram.OnCreate(s_Activity);
		NmssSa.getInstObj().init(s_Activity, null);
		
		//Cash Slide
		Cashslide myCashSlide = new Cashslide(this, getString(Utils.getResourceId(this, "string", "cashslide_Id")));
		myCashSlide.appFirstLaunched();
		
		//IGAWORKS
		IgawCommon.startApplication(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		getGooglePlayHelper().onStart(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		// The helper sees the result before the superclass does; getGooglePlayHelper creates the
		// helper if none exists yet.
		if(getGooglePlayHelper() != null)
			getGooglePlayHelper().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		// NmssSa is resumed before the IgawCommon session starts and before super.onResume;
		// onPause keeps the same order, pausing NmssSa first.
		resumeApkCert();
		IgawCommon.startSession(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		pauseApkCert();
		IgawCommon.endSession();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// The helper's onStop is paired with onDestroy, while its onStart runs on every onStart of
		// the activity.
		if(getGooglePlayHelper() != null)
			getGooglePlayHelper().onStop();
		
		super.onDestroy();
	}
	
	/**
	 * The helper is created lazily, so every caller after the first gets the same instance and no
	 * caller receives null.
	 */
	private GooglePlayHelper getGooglePlayHelper()
	{
		if(googlePlayHelper == null)
		{
			googlePlayHelper = new GooglePlayHelper(this);
		}
		return googlePlayHelper;
	}
	
	public void NotifyConnectGooglePlay()
	{
		Log.i(TAG,  "NotifyConnectGooglePlay");
		getGooglePlayHelper().NotifyConnectGooglePlay();
	}
	
	public void onGPSignInSucceededListener() {
		Log.i(TAG,  "Googleplay signin succeeded");
		InvokeUnity( UnityJNI_GooglePlay_Signin, "Successed" );
	}

	public void onGPSignInFailedListener() {
		Log.i(TAG,  "Googleplay signin failed");
		InvokeUnity( UnityJNI_GooglePlay_Signin, "Failed" );
	}
	
	public void onGPQuestCompletedListener(String rewardData_, String questName_)
	{
		Log.i(TAG,  "Googleplay onQuestCompleted");
		Log.i(TAG, "Data" + rewardData_);
		Log.i(TAG, "Name" + questName_);
		
		// Reward data and quest name travel as one string, for example "gold100" and "Daily"
		// become "gold100$Daily".
		InvokeUnity( UnityJNI_GooglePlay_QuestReward, rewardData_ + "$" + questName_);
	}
	
	public void onGPGiftRequestFailedListener()
	{
		Log.i(TAG,  "onGPGiftRequestFailedListener");
		InvokeUnity( UnityJNI_GooglePlay_GIFT_REQUEST_FAILED, "" );
	}
	
	public void onGPGiftSendFailedListener()
	{
		Log.i(TAG,  "onGPGiftSendFailedListener");
		InvokeUnity( UnityJNI_GooglePlay_GIFT_SEND_FAILED, "" );
	}
	
	public void onGPGiftInBoxOpenFailedListener()
	{
		Log.i(TAG,  "onGPGiftInBoxOpenFailedListener");
		InvokeUnity( UnityJNI_GooglePlay_GIFT_Inbox_FAILED, "" );
	}
	
	public void onGPGiftReceiveListener(int count_)
	{
		Log.i(TAG,  "onGPGiftReceiveListener: " + count_);
		// Unity messages carry only strings, so the count is sent as its decimal text, for example
		// 3 becomes "3".
		InvokeUnity( UnityJNI_GooglePlay_GIFT_Received, Integer.toString( count_ ) );
	}
	
	public void onGPGiftCountInInboxListener(int count_)
	{
		Log.i(TAG,  "onGPGiftCountInInboxListener: " + count_);
		InvokeUnity( UnityJNI_GooglePlay_GIFT_COUNT , Integer.toString( count_ ));
	}
	
	public void onGPGiftShowMessageBox(int type_, String data_, int nGiftCount_)
	{
		Log.i(TAG,  "onGPGiftShowMessageBox");
		Log.i(TAG,  "Type: " + type_);
		Log.i(TAG,  "Data: " + data_);
		
		// Three values are joined with "$", for example type 1, data "hi" and count 3 become
		// "1$hi$3".
		InvokeUnity( UnityJNI_GooglePlay_SHOWMESSAGEBOX , Integer.toString(type_) + "$" + data_ + "$" + Integer.toString(nGiftCount_) );
	}
	
	public void onGPRequestReceiveListener(int count_)
	{
		Log.i(TAG, "onGPRequestReceiveListener: " + count_);
		InvokeUnity( UnityJNI_GooglePlay_Request_Received,  Integer.toString( count_ ));
	}
	
	public void onGPSignOutFromLeaderBoardListener()
	{
		Log.i(TAG, "onGPSignOutFromLeaderBoardListener");
		InvokeUnity( UnityJNI_GooglePlay_SignOutFromLeaderBoard,  "" );
	}
	
	public void DisplayAchievements()
	{
		getGooglePlayHelper().DisplayAchievements();
	}
	
	public void UnlockAchievement(String achievementID_)
	{
		getGooglePlayHelper().UnlockAchievement(achievementID_);
	}
	
	public void DisplayLeaderboard()
	{
		getGooglePlayHelper().DisplayLeaderboard();
	}
	
	public void SubmitScore(long score_, String leaderbardID_)
	{
		getGooglePlayHelper().SubmitScore(score_, leaderbardID_);
	}
	
	public void DisplayQuest()
	{
		getGooglePlayHelper().DisplayQuest();
	}
	
	public void UpdateQuest(String eventID_, int amount_)
	{
		getGooglePlayHelper().UpdateQuest(eventID_, amount_);
	}
	
	public void DisplayGiftSend(String desc_)
	{
		// Gift type 1 is used for sending; DisplayGiftRequest differs only by passing 2.
		getGooglePlayHelper().DisplayGift(1, desc_);
	}
	
	public void DisplayGiftRequest(String desc_)
	{
		getGooglePlayHelper().DisplayGift(2, desc_);
	}
	
	public void DisplayGiftInbox()
	{
		getGooglePlayHelper().DisplayGiftInbox();
	}
	
	public void UpdateGiftCountInInbox()
	{
		Log.i(TAG,  "UpdateGiftCountInInbox");
		// The inbox gift count is refreshed by asking the helper to update its request counts.
		getGooglePlayHelper().UpdateRequestCounts();
	}
	
	public void AcceptGiftRequests()
	{
		getGooglePlayHelper().AcceptGiftRequests();
	}
	
	public void AcceptGiftRequestsWithCount(int nCount_)
	{
		getGooglePlayHelper().AcceptGiftRequestsWithCount(nCount_);
	}
	
	public void GooglePlusLogout()
	{
		getGooglePlayHelper().signOut();
	}
	
	//////////////////////////////////void InvokeUnity(String, String)///////////////////////////////////////
	public void InvokeUnity(String strMethodeName_, String strValue_){
		// Every result goes to the single game object PlatformHelper, and the method name selects
		// which script method receives strValue_.
		UnityPlayer.UnitySendMessage(UnityJNI_GameObject, strMethodeName_, strValue_);
	}
	//////////////////////////////////boolean IsInternetOk()///////////////////////////////////////
	public static boolean IsInternetOk() {
		// Evaluation short-circuits, so Wi-Fi is checked only when mobile data is neither
		// connected nor connecting, and a connecting state counts as online.
		return s_Activity.getNetworkState() || s_Activity.getWifiState();
	}
	//////////////////////////////////boolean getNetworkState()///////////////////////////////////////
	private boolean getNetworkState() {
		ConnectivityManager connect = (ConnectivityManager)s_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(connect!=null) {
			// getNetworkInfo returns null when the device does not support mobile data, which
			// gives false.
			NetworkInfo result = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(result!=null) {
				return result.isConnectedOrConnecting();
			} else
				return false;
		}
		return false;
	}
	//////////////////////////////////boolean getWifiState()///////////////////////////////////////
	private boolean getWifiState() {
		ConnectivityManager connect = (ConnectivityManager)s_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo result = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return result != null && result.isConnectedOrConnecting();
	}
	
	public static String GetPushRegisterationID() {
		// This stays the empty string until GCMCustomIntentService records a registration.
		return GCMCustomIntentService.registerationID;
	}
	
	public static String GetBuildVersion() {
		// The result stays null when the package lookup throws NameNotFoundException.
		String ret = null;
        try {
            PackageInfo packageInfo = s_Activity.getPackageManager()
                    .getPackageInfo(s_Activity.getPackageName(), 0);
            ret = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
	}

	public static String GetInstalledApkBuildDate() {
		// Any exception below is swallowed, and the method then returns this empty string.
		String appBuildDate = "";
		try {
			PackageManager pm = s_Activity.getPackageManager();
			try {
				pm.getPackageInfo( s_Activity.getPackageName(),
						0);

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// HH is the 24-hour field, so morning and evening times differ.
			appBuildDate = DateUtil.getDate( "yyyy/MM/dd HH:mm:ss.SSS",
							DateUtil.getBuildDate(s_Activity) );
			
			Log.i(TAG, "appBuildDate = " + appBuildDate);
		} catch (Exception e) {
		}
		
		return appBuildDate;
	}
	
	public static String GetDeviceLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	
	public static String GetDeviceCountry()
	{
		return Locale.getDefault().getCountry();
	}
	
	public static boolean IsLowRamDevice()  {
		// Total memory is read from the Linux /proc/meminfo file.
		String path = "/proc/meminfo";
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// first line is "MemTotal: <kB> kB"
			String line = bufferedReader.readLine();
			// Splitting on runs of whitespace turns "MemTotal:   1843200 kB" into ["MemTotal:",
			// "1843200", "kB"], so words[1] is the kB count.
			String[] words = line.split("\\s+");
			for (String word : words) {
				// Each token is logged with the whole first line used as the log tag.
				Log.i(line, word + "\t");
			}

			// Dividing kB by 1000 gives an approximate MB figure: 1843200 becomes 1843, which is
			// not low, while 1433600 becomes 1433, which is below 1500 and so counts as low.
			long total = (Integer.valueOf(words[1]).intValue()) / 1000;
			bufferedReader.close();

			return total < 1500;
		} catch (IOException e) {
			// If the file cannot be read, the device is reported as not low on RAM.
			return false;
		}
	}

	//Web view
	public static void WebViewInit() {
		_webView = new WebViewPlugin();
		// The plugin receives the fixed string "Unity" and the current activity.
		_webView.Init("Unity", s_Activity);
	}
	
	public static void WebViewDestroy() {
		_webView.Destroy();
	}
	
	public static void WebViewSetMargins( int left, int top, int right, int bottom) {
		_webView.SetMargins(left, top, right, bottom);
	}
	
	
	public static void WebViewSetVisibility( boolean v) {
		_webView.SetVisibility(v);
	}
	
	public static void WebViewLoadURL( String url ) {
		_webView.LoadURL(url);
	}

    public static void OpenGoogleUrl( String url ) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any app that handles ACTION_VIEW for the parsed URI opens it, and it is started from
        // s_Activity.
        intent.setData(Uri.parse(url));
        s_Activity.startActivity(intent);
    }
    
    public static void SetClipboardText(final String txt)
    {
		// 클립보드 복사 (Looper를 준비한 별도 쓰레드에서 실행)
    	(new Thread(new Runnable() {
			public void run() {
				// The clipboard service is fetched on a background thread that has prepared its
				// own Looper.
				Looper.prepare();
				ClipboardManager clipboard = (ClipboardManager) s_Activity.getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText( txt );

				// The looper ends once its pending messages are handled, and the thread with it.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		})).start();
    }

	/////////////////////////////////// APK Certification /////////////
	public static void InitApkCert(){
	}
	
	void resumeApkCert(){
		// All NmssSa calls in this class go through the instance returned by getInstObj.
		NmssSa.getInstObj().onResume();
	}
	
	void pauseApkCert(){
		NmssSa.getInstObj().onPause();
	}
	
	public static void SetCDNForApkCert(String urlSSV_, String urlSSD_){
		NmssSa.getInstObj().setSu(urlSSV_, urlSSD_);
	}

	public static void RunApkCert(String userid){
		NmssSa.getInstObj().run(userid);
	}
	
	public static String GetApkCertValue(String token){
		String strCertValue = NmssSa.getInstObj().getCertValue(token);
		// A null value becomes "" so that callers always get a string.
		if(strCertValue==null)
			strCertValue = "";
		return strCertValue;
	}
	
	public static void DetectAppFalsification(){
		NmssSa.getInstObj().detectApkIntgError(true, true);
	}
	
	////////////////////////// 로컬 푸시 /////////////////////////////
	public static void AddGameLocalAlarm(String from_, String message_, long time_, int type_)
	{
		Log.i(TAG, "AddGameLocalAlarm");
		Log.i(TAG, "from: " + from_);
		Log.i(TAG, "message: " + message_);
		Log.i(TAG, "Time: " + time_);
		Log.i(TAG, "Type: " + type_);
		
		
		// The alarm fires time_ milliseconds from now, cut to whole seconds; for example, time_
		// 90500 adds 90 seconds to the current time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, (int)(time_/1000));
		
		// The stored time is an absolute epoch time in milliseconds, not the delay that was passed
		// in.
		LocalGameAlaram.AddAlarmToDataDB(s_Activity, from_, message_, calendar.getTimeInMillis(), type_);
	}
	
	public static void ReleaseGameLocalAlarm(int type_)
	{
		Log.i(TAG, "ReleaseGameLocalAlarm");
		Log.i(TAG, "Type: " + type_);
		
		// Alarms are released by their type code.
		LocalGameAlaram.ReleaseAlarm(s_Activity, type_, true);
	}
	
	public static void EnableGameLocalAlarm()
	{
		Log.i(TAG, "EnableGameLocalAlarm");
		LocalGameAlaram.StartAlarm(s_Activity);
	}
	
	public static void DisableGameLocalAlarm()
	{
		Log.i(TAG, "DisableGameLocalAlarm");
		LocalGameAlaram.StopAlarm(s_Activity);
	}
	
	public static void ClearAllLocalAlaram()
	{
		Log.i(TAG, "ClearAllLocalAlaram");
		LocalGameAlaram.ClearAllAlarm(s_Activity);
	}
}
