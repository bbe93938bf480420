/*
 * Runs a web-based payment screen inside an Activity and reports its outcome to a caller-supplied
 * callback. startSelfPay validates the transaction data, stores the callback in a static map under
 * a generated id and starts this Activity with the data, environment, id and remain prefix as
 * extras. onCreate reads those extras, builds the web view helper with a JavaScript bridge, then
 * runs the stored unpaid-items flow before loading the front page. The page drives purchases and
 * closing through the bridge, and purchase results go back to the page as JavaScript calls.
 * finishedActivity delivers the final response code to the mapped callback and removes it, so each
 * id is answered at most once.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.helper.WvHelperListener;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * 유저 결제 복귀, 미지급 결제 복귀 동작을 위한 Activity.
 */
public class PayView extends Activity {
	private static final String TAG = "PayView";
	
	/**
	 * Static so a callback registered by startSelfPay before the Activity exists can be found by
	 * the new instance through its id; entries are removed only in finishedActivity.
	 */
	private static Map<Long, OnPayCallback> vPayCallbacks = new HashMap<Long, OnPayCallback>();
	
	/**
	 * Default used when the extras carry no "remain" value; passed unchanged to startRemainFlow.
	 */
	private char mRemainPrefix = '0';
	private long mIdentifer = 0;
	/**
	 * Guards onPaymentFinish so the web view is added to the layout once even if the page finishes
	 * loading several times.
	 */
	private boolean isLaunched = false;
	/**
	 * Set only by finishedActivity; onDestroy reads it to tell a normal close from any other
	 * destruction.
	 */
	private boolean isNormalClose = false;
	
	private PayEnvironment mEnvironment;
	private PayTransaction mPayTransaction;
	private TransactionData mTransactionData;
	
	private PaymentBridge mBridge;
	private HelperListener mHelperListener;
	private WvHelper mHelper;
	
	/**
	 * Intent로 전달된 거래 정보와 환경 정보를 읽어오는 메소드.
	 * @param bundle Intent extras.
	 * @return 필요한 정보를 모두 읽었으면 true.
	 */
	private boolean checkingIntentData(Bundle bundle) {
		boolean bResult = false;
		try {
			String sJsonData = bundle.getString("tdata");
			// Both a non-empty "tdata" JSON string and a non-null "env" are required; any
			// exception while parsing or casting also yields false.
			if (sJsonData != null && sJsonData.length() > 0) {
				mTransactionData = TransactionData.getObject(sJsonData);
				mEnvironment = (PayEnvironment) bundle.getSerializable("env");
				
				if (mEnvironment == null) {
					bResult = false;
				} else {
					mRemainPrefix = bundle.getChar("remain", '0');
					mIdentifer = bundle.getLong("id");
					bResult = true;
				}
			}
		} catch (Exception e) {
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * 결제뷰의 모든 동작을 종료하는 메소드.
	 * @param responseCode 종료 이유.
	 */
	private void finishedActivity(int responseCode) {
		// If no callback is mapped to this id, nothing is reported but the Activity still
		// finishes.
		if (vPayCallbacks.get(mIdentifer) != null) {
			IAPResult result = new IAPResult(responseCode, IAPResult.IAPResponse.getMessage(responseCode));
			vPayCallbacks.get(mIdentifer).onPay(result);
			vPayCallbacks.remove(mIdentifer);
		}
		// Set before finish() so onDestroy sees a normal close and does not exit the process.
		isNormalClose = true;
		finish();
	}
	
	/**
	 * 홈 화면으로 이동한 뒤 잠시 후 앱 프로세스를 종료하는 메소드.
	 */
	private void finishedApp() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		// The 300 ms wait runs off the UI thread, letting the home screen launch before the
		// process is killed.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).start();
	}
	
	/**
	 * 로컬에 저장된 미지급 건 처리.
	 */
	private void launchPayFlow() {
		// The remain result is only logged; launchPayView runs whatever the outcome, so the page
		// always loads after remain processing.
		mPayTransaction.startRemainFlow(PayView.this, mTransactionData, mRemainPrefix, new OnPayCallback() {
			@Override
			public void onPay(IAPResult result) {
				IAP.logIAP(TAG, "reamain : " + result.getMessage());
				launchPayView();
			}
		});
	}
	
	/**
	 * 결제화면을 로드하는 메소드.
	 */
	private void launchPayView() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("gameCd", mTransactionData.getGameCode());
		param.put("userAccount", mTransactionData.getPlatformId());
		param.put("storeType", mTransactionData.getStoreType());
		param.put("osCd", "AOS");
		
		String sLanguage = DeviceManager.getDeviceInfo(PayView.this).getDeviceLanguage();
		param.put("languageCd", sLanguage);
		
		// Only exactly SCREEN_ORIENTATION_LANDSCAPE gives "L"; any other requested value,
		// including unspecified, gives "P".
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			param.put("orientaion", "L");
		} else {
			param.put("orientaion", "P");
		}
		mHelper.purchaseWithGetData(mEnvironment.getFrontUrl(), param);
	}
	
	/**
	 * PayView 준비를 위한 메소드.
	 */
	private void prepareActivty() {
		try {
			// The bridge is registered under the JavaScript name "IAP" after the helper is
			// initialised; the helper's view is not attached here but in onPaymentFinish.
			mPayTransaction = PayTransaction.newInstance(mEnvironment);
			mHelper = new WvHelper(PayView.this);
			mBridge = new PaymentBridge(PayView.this);
			mHelperListener = new HelperListener();
			mHelper.init(PayView.this, mHelperListener, false, true);
			mHelper.enableJavascriptInterface(mBridge, "IAP");
			
			LinearLayout layRoot = new LinearLayout(PayView.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layRoot.setLayoutParams(params);
			setContentView(layRoot);
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure ends the screen and reports EXCEPTION_OCCURE to the mapped
			// callback.
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}
	}
	
	/**
	 * 결제처리.
	 * @param base64SKU 결제 상품 id.
	 * @param PayloadInfo 추가 정보.
	 */
	private void purchase(String base64SKU, String PayloadInfo) {
		// Stored in the transaction data so responsePay can echo the same value back to the page.
		mTransactionData.addParam("fraudTid", PayloadInfo);
		mPayTransaction.startPayFlow(PayView.this, mTransactionData, base64SKU, new OnPayCallback() {
			
			@Override
			public void onPay(IAPResult result) {
				IAP.logIAP(TAG, "pay : " + result.getMessage());
				// Result mapping: success gives "SDK.PS", BILL_VERIFY_ERROR gives "SDK.PF_01", any
				// other failure gives "SDK.PF".
				if (result.isSuccess()) {
					responsePay("SDK.PS");
				} else {
					if (result.getResponse() == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
						responsePay("SDK.PF_01");
					} else {
						responsePay("SDK.PF");
					}
				}
			}
		});
	}
	
	/**
	 * 결제 결과를 프론트에 전달하는 메소드.
	 * @param payResult 결제 결과.
	 */
	private void responsePay(String payResult) {
		try {
			String sCpTransData = mTransactionData.getParam("fraudTid");
			// A missing value becomes an empty string, so the page's responsePay always receives
			// two arguments.
			if (sCpTransData == null) sCpTransData = "";
			mHelper.execJavaScript("responsePay", payResult, sCpTransData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 외부에서 전달된 메시지를 프론트에 표시 하기 위한 메소드.
	 * @param message
	 */
	private void showMessage(String message) {
		try {
			mHelper.execJavaScript("showMessage", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 결제 화면 호출.
	 * @param context 패키지 정보를 포함하는 context.
	 * @param environment 결제 화면 호출을 위한 동작 정보.
	 * @param transactionData 결제 거래 정보.
	 * @param remainPrefix prefix 정보를 포함하는 미지급 거래건인 경우 사용.
	 * @param callback 결제 결과 수신 콜백.
	 */
	public static void startSelfPay(Activity context, PayEnvironment environment
									, TransactionData transactionData, char remainPrefix
									, OnPayCallback callback) {
		long identifer = Utility.generateTransactionId();
		// The callback is mapped before validation; on a validation failure it is called directly
		// below instead of through finishedActivity.
		vPayCallbacks.put(identifer, callback);
		try {
			boolean bParammeter = true;
			// All four fields must be non-empty; every check runs, and any failure makes the
			// launch invalid.
			if (Utility.isEmpty(transactionData.getStoreType())) bParammeter = false;
			if (Utility.isEmpty(transactionData.getGameCode())) bParammeter = false;
			if (Utility.isEmpty(transactionData.getPlatformId())) bParammeter = false;
			if(Utility.isEmpty(transactionData.getPlatformCode())) bParammeter = false;
			
			if (bParammeter) {
				Intent intent = new Intent(context, PayView.class);
				intent.putExtra("tdata", transactionData.toJSONString());
				intent.putExtra("env", environment);
				intent.putExtra("id", identifer);
				intent.putExtra("remain", remainPrefix);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				if (callback != null) {
					callback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
					IAP.logIAP(TAG, "transactionData parameter error.");
				}
			}
		} catch (Exception e) {
			// Exceptions, such as a null transactionData failing at the first getter, are reported
			// as INITIALIZE_FAIL.
			if (callback != null) {
				callback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL));
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// When the environment is not closable the back key is ignored.
		if (mEnvironment.isClosable()) {
			finishedActivity(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "PayView onCreate");
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (checkingIntentData(bundle)) {
				prepareActivty();
				launchPayFlow();
			}
		} else {
			// Missing extras end the screen with PARAMETER_INVALIDATE.
			finishedActivity(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPayTransaction.finalize();
		mPayTransaction = null;
		
		// A non-closable screen destroyed without going through finishedActivity also terminates
		// the process.
		if (!mEnvironment.isClosable() && !isNormalClose) System.exit(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Native 객체와 HTML 객체간의 Interface 클래스.
	 */
	public class PaymentBridge {
		/**
		 * Created on the thread that builds the bridge (the UI thread in prepareActivty);
		 * JavaScript interface calls arrive on a WebView background thread, so each one is posted
		 * here to run on the UI thread.
		 */
		private final Handler handler = new Handler();
		private Context mContext;
		
		PaymentBridge(Context context) {
			mContext = context;
		}
		
		@JavascriptInterface
		public void closeApp() {
			handler.post(new Runnable() {
				public void run() {
					IAP.logIAP(TAG, "closeApp form javascript");
					finishedApp();
				}
			});
		}
		
		@JavascriptInterface
		public void closeView() {
			handler.post(new Runnable() {
				public void run() {
					IAP.logIAP(TAG, "closeView form javascript");
					finishedActivity(IAPResult.IAPResponse.RESPONSE_OK.getResponse());
				}
			});
		}
		
		@JavascriptInterface
		public void requestPay(final String gids, final String cpTransData) {
			handler.post(new Runnable() {
				public void run() {
					purchase(gids, cpTransData);
				}
			});
		}
	}
	
	/**
	 * WvHelper와의 Interface 클래스.
	 */
	private class HelperListener implements WvHelperListener {

		@Override
		public void onInitialize(final WvHelperResponse response, String data) {
			IAP.logIAP(TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());
		}

		@Override
		public void onPaymentComplete(WvHelperResponse response, String data) {}

		@Override
		public void onPaymentError(final WvHelperResponse response, String data) {
			IAP.logIAP(TAG, "Payment Error " + response.getResponse() + "|" + response.getMessage());
			// Any page error ends the screen with EXCEPTION_OCCURE.
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}

		@Override
		public void onPaymentFinish(WvHelperResponse response, String data) {
			IAP.logIAP(TAG, "Payment finish : " + data);
			if (!isLaunched) {
				addContentView(mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				isLaunched = true;
			}
		}
	}
}
