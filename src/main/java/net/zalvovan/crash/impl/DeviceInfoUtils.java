package net.zalvovan.crash.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers that gather device, storage and app details for crash reports; failures yield
 * sentinel values such as -1, null or 50 rather than exceptions.
 */
class DeviceInfoUtils {
	private static final long BYTES_PER_MB = 1048576L;

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Reads the sticky battery broadcast by registering a null receiver, so nothing stays
	 * registered afterwards.
	 */
	public static int getBatteryLevel(Context paramContext) {
		Intent localIntent = paramContext.registerReceiver(null,
				new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		int i = localIntent.getIntExtra("level", -1);
		int j = localIntent.getIntExtra("scale", -1);
		// Falls back to 50 when level or scale is missing. Example: level 37, scale 50 gives
		// 37/50*100 = 74.
		int k = 50;
		if ((i != -1) && (j != -1))
			k = (int) ((float) i / j * 100.0F);
		return k;
	}

	public static int getScreenOrientation(Context paramContext) {
		// 1 for portrait, 0 for anything else
		return paramContext.getResources().getConfiguration().orientation != 1 ? 0 : 1;
	}

	public static long getAvailableMemoryMb(Context paramContext) {
		ActivityManager localActivityManager = (ActivityManager) paramContext
				.getSystemService("activity");
		ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
		localActivityManager.getMemoryInfo(localMemoryInfo);
		// availMem is divided by 1048576, so 3,221,225,472 bytes reports as 3072 MB; -1 is
		// returned only if the field is absent at runtime.
		try {
			long l = localMemoryInfo.availMem / 1048576L;
			return l;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}
		return -1L;
	}

	public static long getTotalMemoryMb(Context paramContext) {
		ActivityManager localActivityManager = (ActivityManager) paramContext
				.getSystemService("activity");
		ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
		localActivityManager.getMemoryInfo(localMemoryInfo);
		// totalMem may be missing on older platforms, which surfaces as NoSuchFieldError and
		// yields -1.
		try {
			long l = localMemoryInfo.totalMem / 1048576L;
			return l;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}
		return -1L;
	}

	public static String getDeviceId(Context paramContext) {
		String str = null;
		// Any RuntimeException, including a permission denial, is logged and returns null, so
		// callers must accept null.
		try {
			str = ((TelephonyManager) paramContext
					.getSystemService("phone")).getDeviceId();
		} catch (RuntimeException localRuntimeException) {
			CrashLogger.error(
					"Couldn't retrieve DeviceId for : "
							+ paramContext.getPackageName(),
					localRuntimeException, new Object[0]);
		}
		return str;
	}

	public static String getFilesDirPath(Context paramContext) {
		String str = "";
		File localFile = paramContext.getFilesDir();
		if (localFile != null) {
			str = localFile.getAbsolutePath();
		} else {
			CrashLogger.info("Couldn't retrieve ApplicationFilePath for : "
					+ paramContext.getPackageName());
			// Callers get a readable placeholder instead of null when the files directory is
			// unavailable.
			str = "Couldn't retrieve ApplicationFilePath";
		}
		return str;
	}

	public static boolean hasPermission(Context paramContext,
			String paramString) {
		PackageManager localPackageManager = paramContext.getPackageManager();
		if (localPackageManager != null)
			try {
				// Zero is PackageManager.PERMISSION_GRANTED; a missing manager or any runtime
				// error counts as not granted.
				if (localPackageManager.checkPermission(paramString,
						paramContext.getPackageName()) == 0)
					return true;
			} catch (RuntimeException localRuntimeException) {
			}
		return false;
	}

	public static PackageInfo getPackageInfo(Context paramContext) {
		PackageInfo localPackageInfo = null;
		PackageManager localPackageManager = paramContext.getPackageManager();
		if (localPackageManager != null)
			try {
				// Returns null when the package manager is absent, the name is not found, or a
				// runtime error occurs.
				localPackageInfo = localPackageManager.getPackageInfo(
						paramContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
				CrashLogger.warn(
						"Failed to find PackageInfo for current App : "
								+ paramContext.getPackageName(),
						new Object[0]);
			} catch (RuntimeException localRuntimeException) {
			}
		return localPackageInfo;
	}

	/**
	 * true measures external storage and false the data partition. The long product is cast to int
	 * after dividing by 1 MB, so sizes above about 2 PB would overflow.
	 */
	public static int getStorageTotalMb(boolean paramBoolean) {
		int i = -1;
		try {
			StatFs localStatFs = getStatFs(paramBoolean);
			int j = (int) (localStatFs.getBlockCountLong()
					* localStatFs.getBlockSizeLong() / 1048576L);
			i = j;
		} catch (NoSuchMethodError localNoSuchMethodError) {
		}
		return i;
	}

	/**
	 * Counts only blocks available to the app, and returns -1 when the long-returning StatFs
	 * methods do not exist.
	 */
	public static int getStorageFreeMb(boolean paramBoolean) {
		int i = -1;
		try {
			StatFs localStatFs = getStatFs(paramBoolean);
			int j = (int) (localStatFs.getAvailableBlocksLong()
					* localStatFs.getBlockSizeLong() / 1048576L);
			i = j;
		} catch (NoSuchMethodError localNoSuchMethodError) {
		}
		return i;
	}

	private static StatFs getStatFs(boolean paramBoolean) {
		String str;
		if (paramBoolean)
			str = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			str = Environment.getDataDirectory().getPath();
		StatFs localStatFs = new StatFs(str);
		return localStatFs;
	}

	/**
	 * Reports true on test-keys build tags, on any known su binary path, or when "which su" prints
	 * a line; any failure of the probe counts as not rooted.
	 */
	public static boolean isDeviceRooted() {
		String str = Build.TAGS;
		if ((str != null) && (str.contains("test-keys")))
			return true;
		String[] arrayOfString = { "/system/app/Superuser.apk", "/sbin/su",
				"/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
				"/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su" };
		int i = arrayOfString.length;
		for (int j = 0;; j++) {
			if (j >= i)
				break;
			if (new File(arrayOfString[j]).exists())
				return true;
		}
		Process localProcess = null;
		try {
			BufferedReader localBufferedReader = new BufferedReader(
					new InputStreamReader(
							(localProcess = Runtime.getRuntime().exec(
									new String[] { "/system/xbin/which", "su" }))
									.getInputStream()));
			boolean bool = localBufferedReader.readLine() != null;
			// Destroys the child process on both the success and failure paths so it never
			// lingers.
			if (localProcess != null)
				localProcess.destroy();
			return bool;
		} catch (Throwable localThrowable) {
			if (localProcess != null)
				localProcess.destroy();
		}
		return false;
	}

	public static String getTimeZoneOffset() {
		Calendar localCalendar = Calendar.getInstance();
		Date localDate = localCalendar.getTime();
		// "Z" yields a form like +0900, and the split turns it into +09:00; this relies on exactly
		// five characters.
		String str = new SimpleDateFormat("Z", Locale.US).format(localDate);
		StringBuilder localStringBuilder = new StringBuilder(String.valueOf(
				str.substring(0, 3))).append(":");
		return localStringBuilder.append(str.substring(3)).toString();
	}

	/**
	 * Only distinguishes armv7, aarch64 and a plain armeabi default; every other architecture, x86
	 * included, reports armeabi.
	 */
	public static String getCpuAbi() {
		String str = "armeabi";
		String pCpuAbi = System.getProperty("os.arch");
		if (pCpuAbi.contains("v7")) {
			str = new StringBuilder(String.valueOf(str)).append("-v7a")
					.toString();
		} else if (pCpuAbi.contains("aarch64")) {
			str = "arm64-v8a";
		}
		return str;
	}

	public static byte[] gzipCompress(String paramString) {
		byte[] result = null;
		try {
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(
					paramString.length());
			GZIPOutputStream localGZIPOutputStream = new GZIPOutputStream(
					localByteArrayOutputStream);
			localGZIPOutputStream.write(paramString.getBytes());
			// The gzip stream must be closed before reading the buffer, or the trailer is missing
			// and the output is truncated.
			localGZIPOutputStream.close();
			result = localByteArrayOutputStream.toByteArray();
			localByteArrayOutputStream.close();
		} catch (IOException localIOException) {
		}
		return result;
	}

	/**
	 * Maps each .so file name to its MD5. Files with the same name in different folders overwrite
	 * each other, and unreadable files are skipped.
	 */
	public static Map computeSoFileHashes(File paramFile) {
		List localList = findSoFiles(paramFile);
		HashMap localHashMap = new HashMap();
		Iterator localIterator = localList.iterator();
		while (localIterator.hasNext()) {
			File localFile = (File) localIterator.next();
			String str = computeMd5(localFile);
			if (!TextUtils.isEmpty(str)) {
				localHashMap.put(localFile.getName(), str);
			}
		}
		return localHashMap;
	}

	private static List findSoFiles(File paramFile) {
		ArrayList localArrayList = new ArrayList();
		// listFiles returns null for missing or unreadable directories, which hold no files here.
		File[] arrayOfFile = paramFile.listFiles();
		if (arrayOfFile == null)
			return localArrayList;
		int i = arrayOfFile.length;
		for (int j = 0; j < i; j++) {
			File localFile = arrayOfFile[j];
			if (localFile.isDirectory())
				localArrayList.addAll(findSoFiles(localFile));
			else if (localFile.getName().endsWith(".so"))
				localArrayList.add(localFile);
		}
		return localArrayList;
	}

	/**
	 * Returns a lowercase 32-character hex MD5, or null when the algorithm is missing, the file
	 * cannot be opened, or a read fails.
	 */
	public static String computeMd5(File paramFile) {
		Object digestOrHash;
		try {
			digestOrHash = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			digestOrHash = null;
			return (String) digestOrHash;
		}
		Object inputStream;
		try {
			inputStream = new FileInputStream(paramFile);
		} catch (FileNotFoundException localFileNotFoundException) {
			return null;
		}
		byte[] arrayOfByte = new byte[8192];
		try {
			int i;
			while ((i = ((InputStream) inputStream).read(arrayOfByte)) > 0) {
				((MessageDigest) digestOrHash).update(arrayOfByte, 0, i);
			}
			byte[] pDigest = ((MessageDigest) digestOrHash).digest();
			// BigInteger drops leading zero bytes, so padding to 32 characters restores them. For
			// example, "abc" becomes "00000000000000000000000000000abc".
			digestOrHash = String.format("%32s",
					new Object[] { new BigInteger(1, pDigest).toString(16) })
					.replace(' ', '0');
			return ((String) digestOrHash);
		} catch (IOException localIOException) {
		} finally {
			try {
				((InputStream) inputStream).close();
			} catch (IOException closeException) {
			}
		}
		return null;
	}
}
