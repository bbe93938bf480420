package net.zalvovan.crash.impl;

/**
 * The device and app helpers under the name the NDK support and the senders use: DeviceInfoUtils,
 * plus the APK folder of this device's native libraries.
 */
class CrashUtils extends DeviceInfoUtils {

    /** The APK folder of the native libraries for this CPU, as "lib/&lt;abi&gt;". */
    static String getLibraryDirectory() {
        // On an arm64-v8a device this gives "lib/arm64-v8a".
        return "lib/" + getCpuAbi();
    }
}
