/*
 * Static, stateless helpers that read device and app state (battery, orientation, memory, storage,
 * identifiers, package and permission info, root signs, time-zone offset, CPU ABI) and also gzip
 * text and MD5-hash native .so files. Most catch their expected failures and return a sentinel
 * instead: -1 for memory and storage, 50 for an unreadable battery level, null for ids, package
 * info, hashes or failed compression.
 */
package net.zalvovan.crash.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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

class DeviceInfoUtils {
	/**
	 * Integer division by this floors to whole MiB, e.g. 1,572,864 bytes becomes 1.
	 */
	private static final long BYTES_PER_MB = 1048576L;

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Registering a null receiver only returns the current sticky battery broadcast; level 37 with
	 * scale 50 gives 74, and a missing extra gives 50.
	 */
	public static int getBatteryLevel(Context context) {
		Intent intent = context.registerReceiver(null,
				new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		int level = intent.getIntExtra("level", -1);
		int scale = intent.getIntExtra("scale", -1);
		int percent = 50;
		if ((level != -1) && (scale != -1))
			percent = (int) ((float) level / scale * 100.0F);
		return percent;
	}

	public static int getScreenOrientation(Context context) {
		// 1 for portrait, 0 for anything else
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
	}

	/**
	 * A runtime lacking the field raises NoSuchFieldError at the read, which yields -1;
	 * getTotalMemoryMb does the same with totalMem.
	 */
	public static long getAvailableMemoryMb(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		try {
			return memoryInfo.availMem / BYTES_PER_MB;
		} catch (NoSuchFieldError e) {
		}
		return -1L;
	}

	public static long getTotalMemoryMb(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		try {
			return memoryInfo.totalMem / BYTES_PER_MB;
		} catch (NoSuchFieldError e) {
		}
		return -1L;
	}

	/**
	 * Logs and returns null when the telephony call throws a RuntimeException, such as a
	 * SecurityException without the phone-state permission.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			CrashLogger.error(
					"Couldn't retrieve DeviceId for : "
							+ context.getPackageName(),
					e);
		}
		return deviceId;
	}

	/**
	 * With no files directory the result is an error message rather than a path, so callers can
	 * tell the cases apart only by its text.
	 */
	public static String getFilesDirPath(Context context) {
		String path = "";
		File filesDir = context.getFilesDir();
		if (filesDir != null) {
			path = filesDir.getAbsolutePath();
		} else {
			CrashLogger.info("Couldn't retrieve ApplicationFilePath for : "
					+ context.getPackageName());
			path = "Couldn't retrieve ApplicationFilePath";
		}
		return path;
	}

	public static boolean hasPermission(Context context,
			String permission) {
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null)
			try {
				if (packageManager.checkPermission(permission,
						context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
					return true;
			} catch (RuntimeException e) {
			}
		return false;
	}

	/**
	 * Null when the package manager is missing, the package is not found (logged as a warning), or
	 * another RuntimeException occurs.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null)
			try {
				packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				CrashLogger.warn(
						"Failed to find PackageInfo for current App : "
								+ context.getPackageName(),
						new Object[0]);
			} catch (RuntimeException e) {
			}
		return packageInfo;
	}

	/**
	 * The product is taken in long before dividing, e.g. 1,000,000 blocks of 4096 bytes give 3906
	 * MiB; NoSuchMethodError from a runtime without the long StatFs methods yields -1.
	 */
	public static int getStorageTotalMb(boolean external) {
		int totalMb = -1;
		try {
			StatFs statFs = getStatFs(external);
			totalMb = (int) (statFs.getBlockCountLong()
					* statFs.getBlockSizeLong() / BYTES_PER_MB);
		} catch (NoSuchMethodError e) {
		}
		return totalMb;
	}

	public static int getStorageFreeMb(boolean external) {
		int freeMb = -1;
		try {
			StatFs statFs = getStatFs(external);
			freeMb = (int) (statFs.getAvailableBlocksLong()
					* statFs.getBlockSizeLong() / BYTES_PER_MB);
		} catch (NoSuchMethodError e) {
		}
		return freeMb;
	}

	private static StatFs getStatFs(boolean external) {
		String path;
		if (external)
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			path = Environment.getDataDirectory().getPath();
		return new StatFs(path);
	}

	/**
	 * Stops at the first sign found, in this order: test-keys in the build tags, an existing file
	 * at any listed su path, then a non-empty first output line from running which su. Any
	 * Throwable from the command gives false, and the process is destroyed on both paths.
	 */
	public static boolean isDeviceRooted() {
		String tags = Build.TAGS;
		if ((tags != null) && (tags.contains("test-keys")))
			return true;
		String[] suPaths = { "/system/app/Superuser.apk", "/sbin/su",
				"/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
				"/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su" };
		int count = suPaths.length;
		for (int j = 0;; j++) {
			if (j >= count)
				break;
			if (new File(suPaths[j]).exists())
				return true;
		}
		Process process = null;
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							(process = Runtime.getRuntime().exec(
									new String[] { "/system/xbin/which", "su" }))
									.getInputStream()));
			boolean found = reader.readLine() != null;
			if (process != null)
				process.destroy();
			return found;
		} catch (Throwable e) {
			if (process != null)
				process.destroy();
		}
		return false;
	}

	/**
	 * Pattern Z gives the offset without a colon, so one is inserted after sign and hours, e.g.
	 * "+0900" becomes "+09:00" and "-0530" becomes "-05:30".
	 */
	public static String getTimeZoneOffset() {
		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		String offset = new SimpleDateFormat("Z", Locale.US).format(now);
		StringBuilder builder = new StringBuilder(String.valueOf(
				offset.substring(0, 3))).append(":");
		return builder.append(offset.substring(3)).toString();
	}

	/**
	 * Matches os.arch by substring: "v7" gives "armeabi-v7a", "aarch64" gives "arm64-v8a", and
	 * anything else, including non-ARM values, gives "armeabi".
	 */
	public static String getCpuAbi() {
		String abi = "armeabi";
		String osArch = System.getProperty("os.arch");
		if (osArch.contains("v7")) {
			abi = new StringBuilder(String.valueOf(abi)).append("-v7a")
					.toString();
		} else if (osArch.contains("aarch64")) {
			abi = "arm64-v8a";
		}
		return abi;
	}

	/**
	 * Uses the platform default charset; the gzip stream is closed before the bytes are read so
	 * its trailer is included.
	 */
	public static byte[] gzipCompress(String text) {
		byte[] result = null;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(
					text.length());
			GZIPOutputStream gzipStream = new GZIPOutputStream(
					byteStream);
			gzipStream.write(text.getBytes());
			gzipStream.close();
			result = byteStream.toByteArray();
			byteStream.close();
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Keys are bare file names, so .so files with the same name in different subdirectories share
	 * one entry and the later one in traversal order wins; files whose hash is null are left out.
	 */
	public static Map computeSoFileHashes(File dir) {
		List soFiles = findSoFiles(dir);
		HashMap hashes = new HashMap();
		Iterator iterator = soFiles.iterator();
		while (iterator.hasNext()) {
			File file = (File) iterator.next();
			String md5 = computeMd5(file);
			if (!TextUtils.isEmpty(md5)) {
				hashes.put(file.getName(), md5);
			}
		}
		return hashes;
	}

	private static List findSoFiles(File dir) {
		ArrayList soFiles = new ArrayList();
		// listFiles returns null for missing or unreadable directories, which hold no files here.
		File[] files = dir.listFiles();
		if (files == null)
			return soFiles;
		int count = files.length;
		for (int j = 0; j < count; j++) {
			File file = files[j];
			if (file.isDirectory())
				soFiles.addAll(findSoFiles(file));
			else if (file.getName().endsWith(".so"))
				soFiles.add(file);
		}
		return soFiles;
	}

	/**
	 * BigInteger drops leading zero digits, so %32s pads on the left and the spaces become zeros,
	 * e.g. a digest starting with byte 0x0a prints 31 digits before padding restores its leading
	 * 0. Returns null if MD5 is unavailable, the file cannot be opened, or reading fails.
	 */
	public static String computeMd5(File file) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		InputStream inputStream;
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
		byte[] buffer = new byte[8192];
		try {
			int count;
			while ((count = inputStream.read(buffer)) > 0) {
				digest.update(buffer, 0, count);
			}
			byte[] hash = digest.digest();
			return String.format("%32s",
					new Object[] { new BigInteger(1, hash).toString(16) })
					.replace(' ', '0');
		} catch (IOException e) {
		} finally {
			try {
				inputStream.close();
			} catch (IOException closeException) {
			}
		}
		return null;
	}
}
