package net.zalvovan.crash.impl;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * The device's network country and address.
 */
class DeviceNetworkInfo {

    /** The mobile network's country code in capitals, or null when there is none. */
    static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = (telephony == null) ? null : telephony.getNetworkCountryIso();
        // The ISO code comes in lowercase, so "us" becomes "US". Locale.US makes the case change
        // the same under every device locale.
        return TextUtils.isEmpty(country) ? null : country.toUpperCase(Locale.US);
    }

    /** The first IPv4 address that isn't the loopback, or "" when there is none. */
    static String getIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, and interfaces are taken in the order the system
                    // lists them.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            CrashLogger.debug("no network interface : " + e);
        }
        return "";
    }
}
