/*
 * Installs and loads the native crash library when configuration enables NDK support, then
 * registers a dump directory with native code. installAndLoadCrashReportNDK drives the flow. It
 * removes legacy library files, then has loadNativeLibrary copy the library into the app's files
 * directory if absent and load it. On success it passes files/nmscrash to RegisterForNativeCrash.
 * onNativeCrashReport takes a dump path and forwards it to CrashReporterImpl.handleNativeCrash
 * only when that file exists.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.io.File;

import net.zalvovan.crash.CrashReporter;

public class CrashReportNDKSupport {

	private static final String NDK_DIR_NAME = "/nmscrash";
	private static final String libDirSuffix = NDK_DIR_NAME + "/lib/";
	private static final String libDirPath = "/nmscrash/lib/";
	/**
	 * Primary copy source: the directory comes from CrashUtils and the library file name is
	 * appended to it.
	 */
	private static final String remoteLibBase = CrashUtils.getLibraryDirectory() + "/";
	private static final String NATIVE_LIB_NAME = "libnmscrash64-v1.so";
	private static final String[] legacyLibNames = {
			"libcorkscrew.so",
			"libnmscrash.so",
			"libcorkscrew.txt",
			"libnmscrash.txt",
	};

	public static CrashReportNDKSupport getInstance() {
		return CrashReportNDKSupportHolder.INSTANCE;
	}

    public boolean installAndLoadCrashReportNDK(Context context) {
        boolean result = false;

        // Disabled NDK support counts as success, so callers get true without any file work.
        if (!CrashReporter.getConfiguration(context).isNDKSupport()) {
            CrashLogger.debug("NDK Install Skipped");
            result = true;
        } else {
            // Delete Legacy NDK libraries
            String baseDir = context.getFilesDir().getAbsolutePath();
            deleteLegacyLibraries(baseDir);

            result = loadNativeLibrary(context);
            if (!result) {
                CrashLogger.error("Native Crash Report Library Install Fail!");
            } else {
                CrashLogger.debug("Native Crash Report Library Install Success!");
                String filePath = context.getFilesDir().getAbsolutePath() + NDK_DIR_NAME;
                // Runs only after a successful load, since RegisterForNativeCrash is a native
                // method resolved from the loaded library.
                RegisterForNativeCrash(filePath);
            }
        }
        return result;
    }

    private void deleteLegacyLibraries(String baseDir) {
        String libDir = baseDir + libDirSuffix;
        for (String libName: legacyLibNames) {
            File file = new File(libDir + libName);
            if (file.exists()) {
                CrashLogger.debug("Legacy NDK Library " + libName + " will be deleted.");
                file.delete();
            }
        }
    }

    /**
     * Returns true only if the library file is in place and System.load succeeded.
     */
    private boolean loadNativeLibrary(Context context) {
        boolean libLoaded = true;

        File file = new File(context.getFilesDir() + libDirPath + NATIVE_LIB_NAME);
        File srcFile = new File(context.getApplicationInfo().dataDir + "/lib/" + NATIVE_LIB_NAME);

        // The library file already in the lib directory counts as installed.
        if (file.exists()) {
            libLoaded = true;
            CrashLogger.debug("Native Crash Report Library Has Already Installed.");
        } else {
            // Copies from the library directory first; if that copy fails, it falls back to the
            // copy in the lib folder under the app's data directory.
            libLoaded = CrashFileUtils.copyToFilesDir(context, remoteLibBase + NATIVE_LIB_NAME, libDirPath + NATIVE_LIB_NAME);
            if (!libLoaded) {
                File destFile = new File(context.getFilesDir() + libDirPath + NATIVE_LIB_NAME);
                libLoaded = CrashFileUtils.copyFile(srcFile, destFile);
            }
		}

  		if (libLoaded) {
            try {
                // An already present file is loaded as is; link errors and other exceptions become
                // false instead of propagating.
                System.load(context.getFilesDir().getAbsolutePath() + libDirPath + NATIVE_LIB_NAME);
            } catch (UnsatisfiedLinkError e) {
                libLoaded = false;
            } catch (Exception e) {
                libLoaded = false;
            }
        }
        return libLoaded;
    }

	public void onNativeCrashReport(String filePath) {
		CrashLogger.debug("onNativeCrashReport Called - path : " + filePath);

		File file = new File(filePath);
		if (file.exists()) {
			CrashReporterImpl.getInstance().handleNativeCrash(filePath);
		} else {
			CrashLogger.debug("onNativeCrashReport Skip : NDK Crash Dump File is not available");
		}
	}

  public native boolean RegisterForNativeCrash(String filePath);

}
