/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the Google+ account API.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.PlayServices;

public class Account {
    public void clearDefaultAccount(GoogleApiClient client) {
        PlayServices.check(client, Plus.API);
        PlayServices.signIn(null, null);
    }

    public String getAccountName(GoogleApiClient client) {
        PlayServices.check(client, Plus.API);
        return PlayServices.accountName;
    }
}
