package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.RemainData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one payment: register, purchase, server verify, consume; or a recovery pass over
 * unfinished purchases. Results reach the caller only through OnPayCallback.
 */
public class PayTransaction {
    private static final String TAG = "PayTransaction";

    /**
     * Static so the remain guard covers every instance in the process, not just this one.
     */
    private static final Object locked = new Object();
    private static boolean isWorked = false;

    /** 결제 콜백 **/
    private OnPayCallback payCallback;

    private Activity mActivity;
    private PayEnvironment mEnvironment;
    private Network mNetwork;
    private TransactionData mTransactionData;
    private char mRemainPrefix = '0';

    private VerifyType mVerifyType;

    private static enum VerifyType {
        Purchase, Remain
    }//VerifyType

    public PayTransaction(PayEnvironment payEnvironment) {
        IAP.logIAP(TAG, "calling gc");
        // Runs when each instance is created, so an earlier instance can be finalized and release
        // the remain guard before this one needs it.
        System.gc();

        mEnvironment = payEnvironment;
        mNetwork = new Network();
    }

    /** PayTransaction 인스턴스를 생성 합니다.
     *
     * @param payEnvironment (필수)
     * <pre>
     *     -. 정상적인 {@link PayTransaction} 생성을 위해서 {@link PayEnvironment} 가 필요합니다.
     * </pre>
     */
    public static PayTransaction newInstance(PayEnvironment payEnvironment) {
        return new PayTransaction(payEnvironment);
    }

    /** 결제 Flow 를 시작합니다.
     * <pre>
     *      게임 클라이언트에서 결제 버튼에 따른 플로우를 시작 합니다.
     *
     *      Flow
     *          - 등록 요청 전송(네트워킹)
     *          - 등록 결과에 따른 Flow 관리(등록 요청 결과 -> 구매 -> 검증 -> consume)
     * </pre>
     * @param activity                       (필수) 현재 액티비티
     * @param transactionData                (필수) 거래 객체
     * @param itemId                         (필수) 결제하려는 아이템의 아이디
     * @param payCallback                    (필수) 결제 통지 콜백
     */
    public void startPayFlow(Activity activity, TransactionData transactionData, String itemId, OnPayCallback payCallback) {
        // These fields are shared by the callbacks below, so starting a new flow on the same
        // instance while one is still running redirects the older flow's results.
        mActivity = activity;
        mTransactionData = transactionData;
        this.payCallback = payCallback;

        purchase(itemId);
    }

    /** 미완료 건을 체크(잔여건, consume 안한 거래)하여 보정 진행을 합니다.
     *
     * @param activity (필수) 현재 액티비티
     * @param transactionData (필수) 거래 객체
     * @param prefix 거래 ID 의 첫 글자로 보정 대상을 거르는 prefix ('0' 이면 전체)
     * @param payCallback (필수) 결제 통지 콜백
     */
    public void startRemainFlow(Activity activity, final TransactionData transactionData,  char prefix, final OnPayCallback payCallback) {
        mActivity = activity;
        mTransactionData = transactionData;
        mRemainPrefix = prefix;
        this.payCallback = payCallback;

        getRemainTransactions(payCallback);
    }

    @Override
    public void finalize() {
        IAP.logIAP(TAG, "calling finalize()");
        // The remain guard is released only here, when the instance is collected, so no second
        // remain flow can start until the earlier instance is garbage-collected.
        checkGetRemainTransactions(true);
    }

    /** Remain 처리가 동시에 여러 번 진행되지 않도록 동작 상태를 확인하고 갱신한다.
     *
     * @param flag false : 동작 시작, true : 동작 해제
     * @return 현재 상태가 flag 와 같으면 true
     */
    private boolean checkGetRemainTransactions(boolean flag) {
        // With false it acts as a try-lock: true means this call set the guard. With true it
        // releases the guard.
        boolean result = true;
        synchronized (locked) {
            // Example: isWorked false and flag false gives true and sets the guard; a second call
            // with false then gets false because isWorked is now true.
            result = isWorked == flag ? true : false;

            if (!isWorked && !flag) {
                isWorked = true;
            } else if (isWorked && flag) {
                isWorked = false;
            }
        }
        return result;
    }

    /**
     * IAP SDK 초기화를 진행합니다.
     */
    private boolean createIAP() {
        // Called at the start of each flow; a false return ends the flow with INITIALIZE_FAIL.
        return IAP.createIAP(mTransactionData.getStoreType(), IAP.getZone().equalsIgnoreCase("dev"));
    }

    /** 시작 : 결제 **/
    /**
     * 상품(itemCode)에 대한 구매 요청을 진행합니다.
     *
     * @param itemId 구매 상품 등록코드
     */
    private void purchase(String itemId) {
        try {
            if (!createIAP()) {
                if (payCallback != null) {
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL));
                }
                return;
            }

            /// 결제 요청 등록
            /// 순서대로 진행하기 때문에, 나머지는 콜백을 통해서 진행
            mNetwork.sendRegist(mEnvironment.getProxyRegistUrl(), itemId, mTransactionData, registCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 등록 요청후 콜백 호출을 받습니다.
     */
    private OnRegistCallback registCallback = new OnRegistCallback() {
        /**
         *
         * @param code 0 : 정상 결과, 이외는 오류
         * @param result
         */
        @Override
        public void onRegist(int code, String result) {

            /// #. 등록 결과에 따른 분기
            if (code == 0) {
                try {
                    PurchaseData purchaseData = new PurchaseData(mTransactionData.getPlatformId(), mTransactionData.getPlatformCode(), result);
                    // A nonzero result in the registration body stops the flow before the store is
                    // called.
                    if (purchaseData.getResult() == 0) {
                        IAP.purchase(mActivity, purchaseData, purchaseListener);
                    } else {
                        if (payCallback != null) {
                            payCallback.onPay(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (payCallback != null) {
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.BILL_REGIST_ERROR));
                }
            }
        }
    };

    /**
     * {@link IAP#purchase(Activity, PurchaseData, OnPurchaseListener)} 호출 후 콜백으로 Billing Client 의 결과를 전달 받습니다.
     */
    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        @Override
        public void onPurchase(IAPResult iapResult, Purchase purchase) {
            try {
                if (iapResult.isSuccess() && purchase != null) {
                    IAP.logIAP(TAG, "Server verify purchases data : " + purchase.toJSONString());
                    // Set before sending so verifyCallback knows which kind of flow it is
                    // answering.
                    mVerifyType = VerifyType.Purchase;
                    List<Purchase> items = new ArrayList<>();
                    items.add(purchase);
                    String json = getPurchasesData(items);
                    mNetwork.sendVerify(mEnvironment.getProxyVerifyUrl(), purchase.getApplicationId(), mTransactionData, json, verifyCallback);
                } else {
                    if (payCallback != null) {
                        payCallback.onPay(iapResult);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /** 인앱결제 결과 리스트를 json 형태로 변환합니다
     *
     * @param items
     * @return
     */
    private String getPurchasesData(List<Purchase> items) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            try {
                jsonArray.put(new JSONObject(items.get(i).toJSONString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String json = jsonArray.toString();
        return json;
    }

    /**
     *  서버 Verify 응답 이후, Consume 정보가 없을 경우, 미완료 건(잔여건, consume 안된 거래건) 없음
     */
    private OnVerifyCallback verifyCallback = new OnVerifyCallback() {
        @Override
        public void onVerify(int code, String response) {

            // A purchase verify continues only on code 0. A remain verify continues on any code
            // but -999, the "no usable answer" value from parseResult. Failures are reported only
            // for purchases; remain failures are dropped silently.
            if (!(mVerifyType == VerifyType.Purchase && code == 0)
                    && !(mVerifyType == VerifyType.Remain && code != -999)) {
                if (mVerifyType == VerifyType.Purchase) {
                    if (payCallback != null) {
                        payCallback.onPay(new IAPResult(IAPResult.IAPResponse.BILL_VERIFY_ERROR));
                    }
                }
                return;
            }

            try {
                boolean isFirstRequest = mVerifyType == VerifyType.Purchase ? true : false;

                final ConsumeData consumeData = new ConsumeData(isFirstRequest, response);
                // An empty consume list ends a remain pass with no callback; for a purchase it
                // counts as a verify error.
                if (consumeData == null || consumeData.getConsumeData().size() <= 0) {
                    if (mVerifyType == VerifyType.Purchase) {
                        if (payCallback != null) {
                            payCallback.onPay(new IAPResult(IAPResult.IAPResponse.BILL_VERIFY_ERROR));
                        }
                    }
                    return;
                }

                // consume 은 ui 쓰레드에서 동작
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IAP.consumeItems(mActivity, consumeData, consumeListener);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 클라이언트에서 {@link IAP#consumeItems(Activity, ConsumeData, OnConsumeItemsListener)} 호출 후 콜백으로 결제 결과를 전달 받습니다.
     */
    private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {

        @Override
        public void onConsumeItems(IAPResult iapResult) {
            if (payCallback != null) {
                payCallback.onPay(iapResult);
            }
            return;
        }
    };
    /** 끝 : 결제 **/

    /**
     * Remain 상품 정보 획득
     *
     * {@link IAP#getRemainTransactions(Activity, OnGetRemainTransactionsListener)} 을 호출한다.
     * !!! 주의 : Remain 처리에 필요한 거래는 등록 없이 동작함.
     * @param payCallback 콜백 인터페이스
     */
    private void getRemainTransactions(final OnPayCallback payCallback) {
        // The guard is taken before createIAP, so a failed init keeps it held until finalize and
        // still reports INITIALIZE_FAIL.
        if (!checkGetRemainTransactions(false) || !createIAP()) {
            if (payCallback != null) {
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL));
            }
            return;
        }

        IAP.getRemainTransactions(mActivity, new OnGetRemainTransactionsListener() {

            @Override
            public void onGetRemainTransactions(IAPResult iapResult, List<Purchase> items) {
                try {
                    IAP.logIAP(TAG, "onGetRemainTransactions: " + iapResult.getResponse());
                    IAP.logIAP(TAG, "message: " + iapResult.getMessage());

                    if (iapResult.isSuccess() && items != null && items.size() > 0) {
                        RemainData remainData = new RemainData(mActivity, items);
                        List<Purchase> remainPurchases = remainData.getRemainData();

                        if (remainPurchases != null && remainPurchases.size() > 0) {
                            List<Purchase> redoPurchases = new ArrayList<>();
                            for (Purchase purchase : remainPurchases) {
                                // Compares the first decimal digit of the transaction ID; a prefix
                                // of '0' selects all purchases.
                                if (mRemainPrefix == '0' || Long.toString(purchase.getTransactionId()).charAt(0) == mRemainPrefix) {
                                    redoPurchases.add(purchase);
                                }
                            }

                            if (redoPurchases.size() > 0) {
                                // The payload holds every remaining purchase, not just the ones
                                // matching the prefix; the prefix only decides whether verify is
                                // sent at all.
                                String json = getPurchasesData(remainPurchases);
                                mVerifyType = VerifyType.Remain;
                                mNetwork.sendVerify(mEnvironment.getProxyVerifyUrl(), redoPurchases.get(0).getApplicationId(), mTransactionData, json, verifyCallback);
                                // When verify is sent the callback is skipped here; the outcome
                                // arrives through verifyCallback.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when there is nothing to redo or an exception was thrown, and it passes
                // on the raw getRemainTransactions result, which may be a success.
                if (PayTransaction.this.payCallback != null) {
                    PayTransaction.this.payCallback.onPay(iapResult);
                }
            }
        });
    }
}
