/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): a call's result to come.
 */
package com.google.android.gms.common.api;

import standin.PlayServices;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** The callback hears the result on the main looper. */
    public void setResultCallback(final ResultCallback<R> callback) {
        PlayServices.onMainLooper(new Runnable() {
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
