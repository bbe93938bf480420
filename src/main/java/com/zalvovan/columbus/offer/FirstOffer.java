package com.zalvovan.columbus.offer;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.columbus.Columbus;

/**
 * The account's first offer (tier -1). It is never kept, so cancelling it leaves no kept offer.
 */
public final class FirstOffer extends PackageOffer {
    FirstOffer(OfferController controller) {
        super(controller);
    }

    @Override
    public void onCancel(final Columbus.KeptOfferCallback callback) {
        // The callback is posted to the main thread, so it never runs before onCancel returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // null: cancelling the first offer leaves no kept offer, and no click log is sent.
                callback.onResponse(null);
            }
        });
    }
}
