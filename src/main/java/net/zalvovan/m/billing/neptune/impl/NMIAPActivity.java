/*
 * Runs an in-app payment inside a web page hosted by a WvHelper view, and reports the outcome to
 * an OnNMIAPListener. onCreate picks a server base from manifest meta-data and builds the helper
 * and a JavaScript bridge. Callers then call initializeIAP and one of the protected purchase
 * overloads, which post purchase data to the main or fallback page. The page calls back through
 * PaymentBridge to ask for the phone number, device type, an SMS code or a phone call, and the
 * helper's listener turns completion, error or close into an NMIAPResult. A transaction saved
 * before a phone call can later be resumed through the flashback path.
 */
package net.zalvovan.m.billing.neptune.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.HashMap;

import net.zalvovan.m.billing.neptune.helper.DataManager;
import net.zalvovan.m.billing.neptune.helper.DeviceInfo;
import net.zalvovan.m.billing.neptune.helper.DeviceManager;
import net.zalvovan.m.billing.neptune.helper.SmsReceiver;
import net.zalvovan.m.billing.neptune.helper.SmsReceiverListener;
import net.zalvovan.m.billing.neptune.helper.Utility;
import net.zalvovan.m.billing.neptune.helper.WvHelper;
import net.zalvovan.m.billing.neptune.helper.WvHelperListener;
import net.zalvovan.m.billing.neptune.listener.OnNMIAPListener;
import net.zalvovan.m.billing.neptune.protocol.ProtocolInformation;
import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NMIAPActivity extends Activity {
    
    private final static String TAG = "NMIAPActivity";
    private final static String VERSION = "1.0.2";
    /**
     * Base URLs for the release, dev and alpha servers; setEnvironment joins one of them with each
     * path below.
     */
    private final static String ZONE_REL = "https://nmpay.zalvovan.net";
    private final static String ZONE_DEV = "https://nmpay-dev.zalvovan.net";
    private final static String ZONE_ALP = "https://nmpay-alpha.zalvovan.net";
    
    private final static String URL_MAIN = "/Service/Payment/Main.aspx";
    private final static String URL_FBAK = "/Service/Payment/AutoTransferPayment.aspx";
    private final static String URL_SUCC = "/Service/Payment/Success.aspx";
    
    public static String getVersion() { return VERSION; }
    
    /**
     * Built in prepareActivty and exposed to the page under the name "NMIAP"; the helper, its
     * listener and the SMS receiver are built there too.
     */
    private PaymentBridge mBridge;
    private WvHelper mHelper;
    private HelperListener mHelperListener;
    private SmsReceiver mReceiver;
    private SmsReceiverListener mSmsReceiverListener;
    
    /**
     * Set by the public purchase overloads only after their checks pass, and read by every result
     * path; callbacks assume it is non-null.
     */
    private OnNMIAPListener mPurchaseListener;
    
    /**
     * Full page URLs derived in setEnvironment; mUrlSuccess must exist before mHelper.init, which
     * is why setEnvironment runs first in onCreate.
     */
    private String mUrlMain;
    private String mUrlFBack;
    private String mUrlSuccess;
    
    /**
     * Copied from the ProtocolInformation in purchase, then reused by onResume and passed to the
     * notice page.
     */
    private boolean mLandscape = false;
    
    /**
     * Only initializeIAP sets this, so it must run before purchase, which copies it into the
     * ProtocolInformation.
     */
    private String applicationId;
    /**
     * Start from the caller's data, but the flashback path replaces both with the saved record;
     * onPaymentComplete checks the server's reply against these values.
     */
    private long transactionId;
    private String productId;
    
    /**
     * Static, so it outlives the instance: onCreate fills it only when empty, and the one-argument
     * isFlashbackTransaction relies on an earlier onCreate or the two-argument overload having set
     * it.
     */
    private static Context mContext = null;
    
    private String marketTid;
    
    /**
     * Request codes handed to requestPermissions; onRequestPermissionsResult tells the answers
     * apart by them.
     */
    private final static int PERMISSIONS_REQUEST_CALL_PHONE = 1024;
    private final static int PERMISSIONS_REQUEST_RECEIVE_SMS = 1025;
    private final static int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1026;
    
    /**
     * Slots 0 and 2 follow CALL_PHONE and slot 1 follows RECEIVE_SMS; all start true and are
     * cleared in checkRuntimePermission.
     */
    private boolean[] isAllowPerm = {true, true, true};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utility.logIAP(TAG, "NMIAPActivity onCreate");
        
        super.onCreate(savedInstanceState);
        if(mContext == null) {
        	mContext = this;
        }
        // Must run before prepareActivty, which hands mUrlSuccess to the helper.
        setEnvironment();
        prepareActivty();
    }
    
    private void setEnvironment() {
        String zoneUrl = ZONE_REL;
        String env = Utility.getMetaData(this, "net.zalvovan.m.billing.neptune.env");
        
        // Only the exact values "dev" and "alpha" switch servers; a missing, empty or other value
        // keeps the release base.
        if(env != null && env.length() > 0 && env.equals("dev")) {
            zoneUrl = ZONE_DEV;
        } else if(env != null && env.length() > 0 && env.equals("alpha")) {
            zoneUrl = ZONE_ALP;
        }
        
        mUrlMain = zoneUrl + URL_MAIN;
        mUrlFBack = zoneUrl + URL_FBAK;
        mUrlSuccess = zoneUrl + URL_SUCC;
    }
    
    private void prepareActivty() {
    	// The content view is an empty full-screen LinearLayout here; the helper view itself is
    	// added later, in HelperListener.onInitialize.
    	mHelper = new WvHelper(this);
        mHelperListener = new HelperListener();
        
        mBridge = new PaymentBridge(this);
        
        // SMS that the receiver passes on are sent to deliverMobileAuthNumber, which forwards the
        // code to the page.
        mSmsReceiverListener = new SmsReceiverListener() {
            @Override
            public void onReceive(String sender, String message) {
                deliverMobileAuthNumber(message);
            }
        };
        mReceiver = new SmsReceiver(mSmsReceiverListener);
        
    	mHelper.init(this, mHelperListener, null, mUrlSuccess);
    	mHelper.enableJavascriptInterface(mBridge, "NMIAP");
    	
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        this.setContentView(layout);
    }
    
    /**
     * Takes the text inside the second bracket pair: "x[a] y[123456] z" splits on "[" into "x",
     * "a] y", "123456] z", and element 2 cut at "]" gives "123456".
     */
    private void deliverMobileAuthNumber(final String message) {
        try {
            String authCode = message.split("\\[")[2].split("\\]")[0];
            Utility.logIAP(TAG, "deliver authCoder");
            
            mHelper.execJavaScript("CallBackMobileSMS", authCode);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Formats the device's number with dashes and hands it to the page's
     * CallBackMobilePhoneNumber; an empty or null number sends nothing.
     */
    private void deliverMobilePhoneNumber() {
        DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(this);
        String phoneNumber = deviceInfo.getPhoneNumber();
        
        Utility.logIAP(TAG, "phone number : "+phoneNumber);
        
        if(phoneNumber != null && phoneNumber.length() > 0) {
            try {
                // A number with "+" loses its first three characters and gains a leading 0:
                // "+821012345678" becomes "01012345678".
                if(phoneNumber.contains("+")) {
                    phoneNumber = phoneNumber.substring(3, phoneNumber.length());
                    phoneNumber = "0"+phoneNumber;
                }
                
                String makeNumber = phoneNumber.substring(0, 3)+"-";
                
                // Eleven or more digits use a 3-4-4 split ("01012345678" gives "010-1234-5678");
                // ten digits use 3-3-4 ("0311234567" gives "031-123-4567"). The last group is
                // always the final four characters.
                if(phoneNumber.length() > 10) {
                    makeNumber += phoneNumber.substring(3, 7)+"-";
                } else {
                    makeNumber += phoneNumber.substring(3, 6)+"-";
                }
                
                makeNumber += phoneNumber.substring(phoneNumber.length()-4, phoneNumber.length());
                
                Utility.logIAP(TAG, "deliver phoneNumber : "+makeNumber);
                
                mHelper.execJavaScript("CallBackMobilePhoneNumber", makeNumber);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void deliverMobileDeviceType() {
        String deviceType = "phone";
        
        // Reports "tablet" only when both DeviceManager checks agree; otherwise the page is told
        // "phone".
        if(DeviceManager.isTabletDevice(this)) {
            if(DeviceManager.isTablet(this)) {
                deviceType = "tablet";
            }
        }
        
        mHelper.execJavaScript("CallBackDeviceType", deviceType);
    }
    
    /**
     * Shared by both purchase overloads after their checks: it fixes screen orientation, then
     * loads either the main page with the caller's data or the fallback page with the saved
     * record.
     */
    private void purchase(ProtocolInformation pi) {
        Utility.logIAP(TAG, "purchase");
    	pi.setApplicationId(applicationId);
    	
        transactionId = pi.getTransactionId();
        productId = pi.getProductId();
        mLandscape = pi.isLandscape();
        
        pi.setBuildVersion(Build.VERSION.SDK_INT);
        
        // The sensor variants allow either landscape, or either portrait, direction; below
        // Gingerbread no orientation is requested at all.
        if(mLandscape == true) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        
        if(pi.isFlashback() == true) {
            // Reads the record that requestPhoneCall stored through DataManager.saveTransaction;
            // none stored means the listener gets PARAMETER_INVALIDATE and no page loads.
            String data = DataManager.getTransactions(mContext, applicationId);
            
            if(data == null) {
            	NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);
            	mPurchaseListener.onPurchase(result, null);
            } else {
                HashMap<String, String> mapData = new HashMap<String, String>();
                
                try {
                    JSONObject jData = new JSONObject(data);
                    
                    // The saved tid and pid replace the fields so that onPaymentComplete checks
                    // the reply against the resumed transaction, not the caller's.
                    transactionId = jData.getLong("tid");
                    productId = jData.getString("pid");
                    data = jData.getString("data");
                    
                    mapData.put("GameTID", Long.toString(transactionId));
                    mapData.put("ItemNumber", productId);
                    mapData.put("Data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed saved record ends the call here, with no page loaded and no
                    // listener callback.
                    return ;
                }
                
                mHelper.purchaseWithPostData(mUrlFBack, mapData);
            }
        } else {
            mHelper.purchaseWithPostData(mUrlMain, pi.toMapData());
        }
    }
    
    /**
     * Requests CALL_PHONE and RECEIVE_SMS separately, each under its own request code, and shows a
     * toast asking for them unless a rationale should be shown for both.
     */
    private void checkRuntimePermission() {
        if(!checkPermission(Manifest.permission.CALL_PHONE)) {
            isAllowPerm[0] = false;
            isAllowPerm[2] = false;
            System.out.println("permission : android.permission.CALL_PHONE");
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
        }
        
        if(!checkPermission(Manifest.permission.RECEIVE_SMS)) {
            isAllowPerm[1] = false;
            System.out.println("permission : android.permission.RECEIVE_SMS");
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSIONS_REQUEST_RECEIVE_SMS);
        }
        
        // Requests are asynchronous, so the flags still show the state before the user answers;
        // the toast depends only on that and on the rationale checks.
        if(!isAllowPerm[0] || !isAllowPerm[1] || !isAllowPerm[2]) {
            if(shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE) &&
                    shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                
            } else {
                Utility.showToast(this, "결제를 위해 전화 걸기 및 관리 작업 수행 또는 SMS 수신 권한이 필요합니다.");
            }
        }
    }
    
    /**
     * Before Android M, permissions are granted at install, so this returns true there without
     * asking the system.
     */
    private boolean checkPermission(String permission) {
        int buildVersion = Build.VERSION.SDK_INT;
        
        if (buildVersion >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(permission);
            
            if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        System.out.println("onRequestPermissionsResult");
        
        // Only single-permission answers are handled, matching the one-permission requests above;
        // a denial leaves the flag false.
        if(grantResults.length == 1) {
            if((requestCode == PERMISSIONS_REQUEST_CALL_PHONE) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                isAllowPerm[0] = true;
                isAllowPerm[2] = true;
                System.out.println("CALL_PHONE Allowed");
            } else if((requestCode == PERMISSIONS_REQUEST_RECEIVE_SMS) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                isAllowPerm[1] = true;
                System.out.println("RECEIVE_SMS Allowed");
            }
        }
    }
    
    /**
     * Returns false for a null or empty id and stores nothing; otherwise it keeps the id, sets
     * logging and, on M and later, starts the permission requests.
     */
    protected boolean initializeIAP(final String applicationId, final boolean debuggable) {
    	boolean result = true;
    	
    	if(applicationId == null || applicationId.length() == 0) {
    		result = false;
    	} else {
    		this.applicationId = applicationId;
    		
    		Utility.setDebuggable(debuggable);
    		
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkRuntimePermission();
            }
    	}
    	
    	return result;
    }
    
    /// Check if flashback is possible
    protected static boolean isFlashbackTransaction(final String applicationId) {
        // Uses the static context, so it needs an earlier onCreate or a call to the two-argument
        // overload.
        return DataManager.isTransactions(mContext, applicationId);
    }
    
    protected static boolean isFlashbackTransaction(final Context context, final String applicationId) {
    	// Replaces the shared static context with the given one before asking DataManager.
    	mContext = context;
    	return DataManager.isTransactions(mContext, applicationId);
    }
    
    /***
     * 결제 정보 문자열을 이용한 결제 요청
     * 
     * @param transactionId - 결제 고유번호
     * @param purchaseInfo - 결제 데이터 
     * @param listener - 결제 진행 및 최종 결과 Listener
     */
    protected void purchase(long transactionId, String purchaseInfo, OnNMIAPListener listener) {
        // Parses purchaseInfo into a ProtocolInformation; a JSON error is reported to this
        // listener as PARAMETER_INVALIDATE.
        ProtocolInformation pi;
        
        try {
            pi = new ProtocolInformation(transactionId, purchaseInfo);
        } catch(JSONException e) {
            NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);
            listener.onPurchase(result, null);
            return ;
        } 
        
        // A zero transactionId is rejected unless the request is a flashback, whose ids come from
        // the saved record instead.
        if(pi.isFlashback() == false && transactionId == 0) {
            NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);
            listener.onPurchase(result, null);
            return ;
        }
        
        mPurchaseListener = listener;
        
        purchase(pi);
    }
    
    /***
     * ProtocolInformation을 이용한 결제 요청
     * 
     * @param transactionId - 결제 고유번호
     * @param pi - 결제 데이터 
     * @param listener - 결제 진행 및 최종 결과 Listener
     */
    protected void purchase(long transactionId, ProtocolInformation pi, OnNMIAPListener listener) {
    	if(pi.isFlashback() == false && transactionId == 0) {
            NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PARAMETER_INVALIDATE);
            listener.onPurchase(result, null);
            return ;
        }
    	
    	// Written into the ProtocolInformation before purchase reads it back into the
    	// transactionId field.
    	pi.setTransactionId(transactionId);
        
        mPurchaseListener = listener;
        
        purchase(pi);
    }
    
    /**
     * BackKey를 동작 
     *  @param  keyCode 눌려진 키에 대한 코드로 KeyEvent의 상수값을 사용한다.( 백키 : 4)
     * @param  event 키 이벤트에 대한 상세 정보. getRepeatCount(), getAction() 등이 있음
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports PURCHASE_CANCELD, then lets the superclass handle the key, which by default
        // finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Utility.logIAP(TAG, "Back Key Event");
            
            DataManager.getTransactions(mContext, applicationId);
            NMIAPResult result = new NMIAPResult(NMIAPResult.NMIAPResponse.PURCHASE_CANCELD);
            mPurchaseListener.onPurchase(result, null);
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        // Requested orientations are the sensor variants, which never equal
        // SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT, so the request is issued
        // again on every resume.
        if((mLandscape == true) && (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else if((mLandscape == false) && (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        
        super.onResume();
    }
    
    /////////////////////////////////////////////////////////
    //
    // HelperListener
    //
    private class HelperListener implements WvHelperListener {
    	@Override
        public void onInitialize(WvHelperResponse response, String message) {
            Utility.logIAP(TAG, "Payment init "+response.getResponse()+"|"+response.getMessage());
            // The helper view fills the screen only once it reports initialization.
            addContentView(mHelper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    	
    	@Override
        public void onPaymentError(WvHelperResponse response, String message) {
            Utility.logIAP(TAG, "Payment Error "+response.getResponse()+"|"+response.getMessage());
            
            // The helper is disposed before the result is built, on every error path.
            mHelper.dispose();
            
            NMIAPResult result = null;
            
            // Only PAYMENT_CANCEL maps to a cancellation; every other error response is reported
            // as MARKET_ERROR.
            if(response == WvHelperResponse.PAYMENT_CANCEL) {
            	result = new NMIAPResult(NMIAPResult.NMIAPResponse.PURCHASE_CANCELD);
            } else {
            	result = new NMIAPResult(NMIAPResult.NMIAPResponse.MARKET_ERROR);
            }
            
            DataManager.getTransactions(mContext, applicationId);
            mPurchaseListener.onPurchase(result, null);
        }
    	
    	@Override
        public void onPaymentComplete(WvHelperResponse response, String message) {
            Utility.logIAP(TAG, "Payment Complete "+response.getResponse()+"|"+response.getMessage());
            
            mHelper.dispose();
            
            DataManager.getTransactions(mContext, applicationId);
            
            NMIAPPurchase purchase = null;
            NMIAPResult result = null;
            
            String displayMsg = "";
            String jsonString = "";
            
            // Keeps everything after the first '=': "r=%7B%7D" yields "%7B%7D", and a message
            // without '=' is kept whole because indexOf returns -1.
            String respData = message.substring(message.indexOf('=')+1, message.length());
            Utility.logIAP(TAG, "Payment encoding : "+respData);
            
            try {
                jsonString = URLDecoder.decode(respData, "utf-8");
            } catch(Exception e) {
                result = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);
                mPurchaseListener.onPurchase(result, null);
                return ;
            }
            try {
                JSONObject jObj = new JSONObject(jsonString);
                
                // A missing or non-numeric transactionId throws here and falls through to
                // EXCEPTION_OCCURE in the catch below.
                long tid = Long.parseLong(jObj.optString("transactionId"));
                String pid = jObj.optString("productId");
                
                // The reply must carry the same transaction id and, ignoring case, the same
                // product id as the request; a mismatch is reported as EXCEPTION_OCCURE with no
                // purchase.
                if(transactionId != tid || productId.equalsIgnoreCase(pid) != true) {
                	result = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);
                    mPurchaseListener.onPurchase(result, null);
                    return ;
                }
                
                purchase = new NMIAPPurchase(transactionId, productId, jObj.optDouble("amount"), 
                        jObj.optString("transactionIdOnMarket"), jObj.optString("signature"));
                
                result = new NMIAPResult(NMIAPResult.NMIAPResponse.RESPONSE_OK);
                
                displayMsg = jObj.optString("displaymsg");
            } catch(Exception e) {
            	purchase = null;
            	result = new NMIAPResult(NMIAPResult.NMIAPResponse.EXCEPTION_OCCURE);
            }
            
            mPurchaseListener.onPurchase(result, purchase);
            
            // Runs after the listener call; on a parse failure displayMsg is still the empty
            // string.
            Utility.showToast(NMIAPActivity.this, displayMsg);
        }
    	
    	@Override
        public void onPaymentFinish(WvHelperResponse response, String message) {
            Utility.logIAP(TAG, "Payment Finished "+response.getResponse()+"|"+response.getMessage());
        }
    }
    
    ////////////////////////////////////////////////////
    //
    // JavascriptInterface for Payment Page
    //
    public class PaymentBridge {
        /**
         * Holds the activity given to the constructor; it hides the outer class's static context,
         * so the methods below use this one.
         */
        private Context mContext;
        /**
         * JavaScript interface methods run on a thread other than the UI thread; each method posts
         * its work to this handler, which was made on the thread that built the bridge in
         * onCreate.
         */
        private final Handler handler = new Handler();
        
        PaymentBridge(Context context) {
            mContext = context;
        }
        
        /**
         * 공지사항 페이지 열기
         * @param url - url
         */
        @JavascriptInterface
        public void openPaymentBrowser(final String url) {
            // Opens the notice activity with the page URL and the current orientation;
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking another.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.logIAP(TAG, "openPaymentBrowser : "+url);
                    
                    Intent noticeIntent = new Intent(mContext, NMNoticeActivity.class);
                    noticeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    noticeIntent.putExtra("url", url);
                    noticeIntent.putExtra("landscape", mLandscape);
                    
                    startActivity(noticeIntent);
                }
            });
        }
        
        /**
         * 결제 종료
         * @param errcode - 에러코드
         * @param errorMsg - 에러메시지
         */
        @JavascriptInterface
        public void closePaymentBrowser(final String errcode, final String errorMsg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.logIAP(TAG, "closePaymentBrowser : "+errcode+" | "+errorMsg);
                    
                    NMIAPResult result = null;
                    
                    try {
                        // The page's numeric code and message become the result; a non-numeric
                        // code is reported as MARKET_ERROR. Either way the activity then finishes.
                        result = new NMIAPResult(Integer.parseInt(errcode), errorMsg);
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                        
                        result = new NMIAPResult(NMIAPResult.NMIAPResponse.MARKET_ERROR);
                    }
                    
                    DataManager.getTransactions(mContext, applicationId);
                    mPurchaseListener.onPurchase(result, null);
                    finish();
                }
            });
        }
        
        /** 
         * 휴대폰 번호 요청
         */
        @JavascriptInterface
        public void requestPhoneNumber() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The number is sent only when CALL_PHONE and READ_SMS both pass
                        // checkPermission; otherwise the page gets no callback.
                        if(checkPermission(Manifest.permission.CALL_PHONE) && checkPermission(Manifest.permission.READ_SMS)) {
                            Utility.logIAP(TAG, "requestPhoneNumber");
                            
                            deliverMobilePhoneNumber();
                        } else {
                            Utility.logIAP(TAG, "READ_SMS & READ_PHONE_STATE permission not allowed");
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        
        /** 
         * 단말기 타입(Phone, Tablet) 요청
         */
        @JavascriptInterface
        public void requestDeviceType() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.logIAP(TAG, "requestDeviceType");
                    
                    try {
                        deliverMobileDeviceType();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        
        /**
         * 콜백하기 위한 메시지 요청
         * @param sender - 휴대폰번호
         */
        @JavascriptInterface
        public void requestSMS(final String sender) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without RECEIVE_SMS, no sender is registered, so no code can reach the
                        // page through deliverMobileAuthNumber.
                        if(!checkPermission(Manifest.permission.RECEIVE_SMS)) {
                            Utility.logIAP(TAG, "RECEIVE_SMS permission not allowed");
                        } else {
                            Utility.logIAP(TAG, "requestSMS : "+sender);
                            
                            if(mReceiver != null) {
                                // Registers the sender to watch; a matching SMS reaches the
                                // listener made in prepareActivty.
                                mReceiver.addCatchSender(sender);
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        
        /** 
         * 로딩페이지 메시지 변경
         * @param msg - 메시지
         */
        @JavascriptInterface
        public void requestChangeLoadingMsg(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.logIAP(TAG, "requestChangeLoadingMsg : "+msg);
                    
                    try {
                        mHelper.changeLodingDisplayMsg(msg);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        
        /**
         * 결제 정보 저장 후 전화 걸기
         * @param phoneNumber - 휴대폰번호
         * @param productId - 상품 고유번호
         * @param data - 결제 데이터
         * @param expireMinute - 만료시간(분)
         */
        @JavascriptInterface
        public void requestPhoneCall(final String phoneNumber, final String productId, final String data, final String expireMinute) {
            // Saves the transaction first so that a later flashback purchase can resume it, then
            // dials the number directly if CALL_PHONE is granted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.logIAP(TAG, "requestPhoneCall : "+phoneNumber+"|"+transactionId+"|"+productId+"|"+data+"|"+expireMinute);
                    
                    try {
                        // The productId parameter hides the field here, while transactionId is the
                        // outer field; a non-numeric expireMinute throws before saving, so nothing
                        // is stored and no call is placed.
                        DataManager.saveTransaction(mContext, applicationId, transactionId, productId, data, Integer.parseInt(expireMinute));
                        
                        if(!checkPermission(Manifest.permission.CALL_PHONE)) {
                            Utility.logIAP(TAG, "CALL_PHONE permission not allowed");
                            
                            // The record is already saved by this point, even though the call is
                            // not placed.
                            Utility.showToast(NMIAPActivity.this, "통화를 위해 전화 걸기 및 관리 작업 수행 권한이 필요합니다.");
                        } else {
                            try {
                                Intent dial = new Intent(Intent.ACTION_CALL);
                                dial.setData(Uri.parse("tel:"+phoneNumber));
                                startActivity(dial);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
