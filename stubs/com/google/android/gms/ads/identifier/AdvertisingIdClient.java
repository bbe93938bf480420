/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the advertising-id client.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import standin.PlayServices;

public class AdvertisingIdClient {
    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Unlike Play services, no main-thread check is made, and the id is always the fixed
        // PlayServices.ADVERTISING_ID.
        if (PlayServices.availability != ConnectionResult.SUCCESS)
            throw new GooglePlayServicesNotAvailableException(PlayServices.availability);
        return new Info(PlayServices.ADVERTISING_ID);
    }
}
