/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): the client of its APIs.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.PlayServices;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        /**
         * Ignores the context, which Play services uses to reach its service.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        /**
         * Ignores the scope, unlike Play services.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
    private final Set<Api> apis = new HashSet<Api>();
    private boolean connected = false;

    public boolean isConnected() {
        return connected;
    }

    /** Whether the client is connected and was built with api. */
    public boolean isConnected(Api api) {
        return connected && apis.contains(api);
    }

    /**
     * Connects on the main looper: with the services there and a default account, the callbacks
     * hear onConnected; without an account, the failure listeners hear SIGN_IN_REQUIRED with the
     * account picker as its resolution; without the services, their error code.
     */
    public void connect() {
        PlayServices.onMainLooper(new Runnable() {
            public void run() {
                if (connected)
                    return;
                ConnectionResult failure = null;
                if (PlayServices.availability != ConnectionResult.SUCCESS)
                    failure = new ConnectionResult(PlayServices.availability, null);
                else if (PlayServices.accountName == null)
                    failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"));
                if (failure != null) {
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners))
                        listener.onConnectionFailed(failure);
                    return;
                }
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks))
                    callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connected = false;
    }
}
