/*
 * Builds a registration request from a TransactionData, POSTs it on a caller-supplied executor and
 * hands a result code plus the raw server response to an OnRegistCallback. setParameters must run
 * before send, or send passes a null content map to the network thread. The network callback turns
 * a transport code of 0 into the "resCode" read from the JSON body and otherwise passes the
 * transport code through. It then posts the listener call to a Handler made inside send, so the
 * listener runs on the thread that called send, which needs a Looper.
 */
package net.zalvovan.m.billing.raven.network.request;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistRequest {
    private static final String TAG = "REGIST";
    private String url;
    protected Map<String, String> content;
    private OnRegistCallback callback;
    private int resCode = -1;

    public RegistRequest(String url, OnRegistCallback listener) {
        this.url = url;
        this.callback = listener;
    }

    protected int parseResult(String result) {
        // Stays -999 when the response is null, empty, not JSON or has no "resCode" key; for
        // example {"resCode":3} yields 3.
        int resCode = -999;

        if (result != null && result.length() > 0){
            IAP.logIAP(TAG, "server response : " + result);
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONObject jsonData = jsonObj;
                if (jsonData.has("resCode"))
                    resCode = jsonData.optInt("resCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resCode;
    }

    /**
     *
     * @param jobExecutor
     * @return 등록 요청을 전송하고 결과를 콜백으로 전달합니다.<br/>true : 등록 요청 호출 정상, false: 등록 요청 호출 오류
     */
    public boolean send(ThreadPoolExecutor jobExecutor) {
        // Without a listener nothing is sent and the caller gets false.
        if (this.callback == null) {
            return false;
        }

        final Handler handler = new Handler();
        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void onReceive(int conResCode, final String sout) {
                // 서버와의 통신 성공
                if (conResCode == 0) {
                    // The resCode field is written on the network callback's thread and read later
                    // in the posted Runnable, so each send overwrites the value from the one
                    // before.
                    resCode = parseResult(sout);
                } else { // 서버와의 통신 실패
                    resCode = conResCode;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RegistRequest.this.callback.onRegist(resCode, sout);
                    }
                });
            }
        };
        NetworkEnvironment env = new NetworkEnvironment(url, "POST");
        NetworkThread nt = new NetworkThread(env, jobExecutor, callback);

        IAP.logIAP(TAG, "content: " + content);
        nt.start(content);

        return true;
    }

    public void setParameters(String productCode, TransactionData transactionData) {
        // Each call starts a new map, so values from an earlier call never carry over; with null
        // transactionData the map stays empty.
        content = new HashMap<>();
        if (transactionData != null) {
            content.put("storeType", transactionData.getStoreType());
            content.put("gameCode", transactionData.getGameCode());
            content.put("userType", transactionData.getPlatformCode());
            content.put("userKey", transactionData.getPlatformId());
            content.put("itemId", productCode);
            content.put("modeFlag", transactionData.getModeFlag());
        }

        Map<String, String> params = transactionData != null ? transactionData.getParams() : null;
        if (params != null) {
            // Extra params are copied last, so an entry whose key matches a fixed one replaces it;
            // for example a params entry "itemId" overrides productCode.
            for (Map.Entry<String, String> entry : params.entrySet())
                content.put(entry.getKey(), entry.getValue());
        }
    }
}
