/*
 * Reports the kind of the active connection from ConnectivityManager, using the context
 * GameCodeManager holds. The checks run in order, so a network that has both Wi-Fi and cellular
 * transports reads as "wifi".
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The device's connection as a word: "wifi", "mobile", "connected", or "disconnected" and
 * "unknown" when offline.
 */
class NetworkStateProvider {
    private static final NetworkStateProvider INSTANCE = new NetworkStateProvider();

    static NetworkStateProvider getInstance() {
        return INSTANCE;
    }

    String getState() {
        ConnectivityManager connectivity = (ConnectivityManager) GameCodeManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline. A network whose capabilities can't be read gives
        // "unknown" instead.
        Network network = connectivity.getActiveNetwork();
        if (network == null) {
            return "disconnected";
        }
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
        if (capabilities == null) {
            return "unknown";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }
        // Any other transport, such as ethernet, falls through to "connected".
        return "connected";
    }
}
