/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the Google+ account API.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {
    public void clearDefaultAccount(GoogleApiClient client) {
    }

    public String getAccountName(GoogleApiClient client) {
        return null;
    }
}
