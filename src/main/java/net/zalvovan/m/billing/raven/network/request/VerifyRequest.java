/*
 * Reuses RegistRequest's sending and reply handling for verification, adapting the verify callback
 * to the regist one.
 */
package net.zalvovan.m.billing.raven.network.request;

import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * Sends purchases for verification: RegistRequest's identity fields with the applicationId and
 * the purchases JSON, answered with RegistRequest's result codes.
 */
public class VerifyRequest extends RegistRequest {

    public VerifyRequest(String url, final OnVerifyCallback listener) {
        // A null listener passes a null callback up, rather than an adapter that would call
        // through null.
        super(url, listener == null ? null : new OnRegistCallback() {
            @Override
            public void onRegist(int code, String result) {
                listener.onVerify(code, result);
            }
        });
    }

    public void setParameters(String applicationId, TransactionData transactionData, String purchasesJson) {
        // Fills the shared identity fields first, then swaps the itemId entry for applicationId
        // and the purchases JSON.
        setParameters(null, transactionData);
        content.remove("itemId");
        content.put("applicationId", applicationId);
        content.put("purchases", purchasesJson);
    }
}
