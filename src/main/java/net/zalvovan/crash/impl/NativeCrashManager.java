/*
 * Sends app-load reports and batches of network-request logs to URLs from GameCodeManager, keeping
 * unsent data as files under the app files directory. For load reports, sendCrashReport builds or
 * resends the JSON, LoadReportCallback saves a failed fresh one, and resendSavedReport reads it
 * back while hasPendingLoad is set. For network logs, saveNetworkEvent writes each event to its
 * own numbered file and schedules a NetworkLogSendTask after retryDelay unless sendScheduled is
 * set. sendNetworkLogs then posts a batch, and RetryAfterCallback deletes sent files, adjusts
 * retryDelay or the enable flag, and clears sendScheduled.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NativeCrashManager {

	/**
	 * Per-process counter for network file name suffixes, starting at 0.
	 */
	private AtomicInteger fileSequence = new AtomicInteger();
	/**
	 * Set while a send timer is pending and cleared by sendNetworkLogs or its callback, so events
	 * arriving meanwhile don't start more timers.
	 */
	AtomicBoolean sendScheduled = new AtomicBoolean(false);
	private String loadDirName = "/nmscrash//load/";
	private String networkDirName = "/nmscrash//network/";
	boolean hasPendingLoad = false;
	/**
	 * Milliseconds to wait before the next scheduled send; RetryAfterCallback sets it from a
	 * Retry-When header given in seconds.
	 */
	long retryDelay = 0;

	public static NativeCrashManager getInstance() {
		return NativeCrashManagerHolder.INSTANCE;
	}

	/*
	* @method name : sendCrashReport
	* @param data : saved load report to resend, or null to build a new one from device data
	* */
	public void sendCrashReport(JSONObject data) {
		// A fresh report replaces any saved one, so old load files are deleted first.
		if (data == null) {
			deleteLoadFiles();
		}

		String url = GameCodeManager.getInstance().getAppLoadUrl();

		// Without an app-load URL nothing is sent, and a fresh report is not saved for later.
		if (TextUtils.isEmpty(url)) {
			url = GameCodeManager.getInstance().getAppLoadUrl();
		} else {
			HttpRequest req = new HttpRequest(url, "POST");

			JSONObject obj = new JSONObject();
			if (data == null) {
				try{
					obj.put("gameCd", GameCodeManager.getInstance().getGameCode());
					obj.put("appVersion", GameCodeManager.getInstance().getAppVersion());
					obj.put("deviceOs", "android");
					obj.put("deviceModel", GameCodeManager.getInstance().getDeviceModel());
					obj.put("deviceOsVer", GameCodeManager.getInstance().getOsVersion());
					obj.put("geoLocation", GameCodeManager.getInstance().getGeoLocation());
					obj.put("userKey", GameCodeManager.getInstance().getPlayerId());
					obj.put("carrier", GameCodeManager.getInstance().getCarrier());
					obj.put("sdkVersion", "v1.1.1");
					obj.put("reportDatetime", GameCodeManager.getInstance().getTimestamp());
				} catch (JSONException e) {
					return;
				}
			}

			// obj is the payload saved on failure. When resending, obj stays empty and the
			// callback ignores it because data is non-null.
			SendListener listener = new LoadReportCallback(this, data, obj);
			if (data != null) {
				// Resending Saved Report
				req.send(CrashUtils.gzipCompress(data.toString()), listener);
			} else {
				req.send(CrashUtils.gzipCompress(obj.toString()), listener);
			}
		}
	}

	/**
	 * @method name : sendNetworkLogs
	 * @param : void
	 * @return : void
	 */
	public synchronized void sendNetworkLogs() {

		// networklog_count sets the batch size, default 1; a non-numeric value throws
		// NumberFormatException.
		int MAX_COUNT = Integer.parseInt(CrashReporterImpl.getInstance().getConfigValue("networklog_count", "1"));

		File[] files = listNetworkFiles();
		// Example: a count of 5 with 3 files sends nothing and clears the flag, so the next saved
		// event schedules another try.
		if(files.length < MAX_COUNT) {
			sendScheduled.set(false);
		} else {
			String url = GameCodeManager.getInstance().getLatencyUrl();
			if(TextUtils.isEmpty(url)) {
				sendScheduled.set(false);
			} else {
				HttpRequest req = new HttpRequest(url, "POST");
				JSONArray data = new JSONArray();
				for(int i=0; i < MAX_COUNT; i++)
				{
					JSONArray fileArray;
					try {
						// Reads the first MAX_COUNT listed files in reverse order, each holding
						// one event array. A file that does not parse is skipped but is still
						// deleted with the batch.
						fileArray = new JSONArray(CrashFileUtils.readFile(files[MAX_COUNT - 1 - i]));
						data.put(fileArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The files read into this batch are deleted once the server takes the batch.
				File[] batchFiles = Arrays.copyOf(files, MAX_COUNT);
				JSONObject obj = new JSONObject();
				try {
					obj.put("gameCd", GameCodeManager.getInstance().getGameCode());
					obj.put("version", GameCodeManager.getInstance().getAppVersion());
					obj.put("deviceOs", "android");
					obj.put("deviceOsVer", GameCodeManager.getInstance().getOsVersion());
					obj.put("deviceModel", GameCodeManager.getInstance().getDeviceModel());
					obj.put("geoLocation", GameCodeManager.getInstance().getGeoLocation());
					obj.put("carrier", GameCodeManager.getInstance().getCarrier());
					obj.put("ip", GameCodeManager.getInstance().getIp());
					obj.put("userKey", GameCodeManager.getInstance().getPlayerId());
					obj.put("data", data);
				} catch (JSONException e) {
					return;
				}

				// The callback deletes the batch's files, clears sendScheduled and may change
				// retryDelay or disable logging.
				SendListener listener = new RetryAfterCallback(this, batchFiles);

				req.send(CrashUtils.gzipCompress(obj.toString()), listener);
			}
		}
	}

	/*
	* @method name : saveLoadReport
	* @param : load report
	* @return : void
	* */
	public void saveLoadReport(JSONObject data) {
		// The file is named by unique id, so each save overwrites the previous load report.
		String reportName = GameCodeManager.getInstance().getUniqueId();
		if (!TextUtils.isEmpty(reportName)) {
			File file = new File(GameCodeManager.getInstance().getContext().getFilesDir(), loadDirName + reportName);
			CrashFileUtils.writeToFile(file, data);
		}
	}

	/*
	* @method name : resendSavedReport
	* @param : void
	* @return : void
	* */
	public void resendSavedReport() {
		// Set only by LoadReportCallback after a fresh report fails. Saved text that does not
		// parse deletes the load files instead of being sent.
		if (hasPendingLoad) {
			String reportName = GameCodeManager.getInstance().getUniqueId();
			if (!TextUtils.isEmpty(reportName)) {
				File file = new File(GameCodeManager.getInstance().getContext().getFilesDir(), loadDirName + reportName);
				String jsonStr = CrashFileUtils.readFile(file);

				JSONObject jObj = null;
				try {
					jObj = new JSONObject(jsonStr);
					sendCrashReport(jObj);
				} catch (JSONException e) {
					deleteLoadFiles();
				}
			}
		}
	}

	/*
	* @method name : deleteLoadFiles
	* @param : void
	* @return : void
	* */
	private void deleteLoadFiles() {
		File file = new File(GameCodeManager.getInstance().getContext().getFilesDir(), loadDirName);
		File files[] = file.listFiles();
		if ((files == null) || (files.length == 0)) {
			return;
		}

		for (int j = 0; j < files.length; j++) {
			files[j].delete();
		}
	}

	/**
	 * @method name : logNetworkRequest
	 * @param : method, url, responseTime, bytesRead, bytesSent, responseCode, error
	 * @return : void
	 */
	public void logNetworkRequest(String method, URL url, long responseTime, long bytesRead, long bytesSent, int responseCode, Exception error) {
		String protocol = url.getProtocol();
		String host = url.getHost();
		String path = url.getPath();

		// No country code, header or cookie is available here, so empty strings are passed.
		saveNetworkEvent(protocol, host, path, method, responseCode, "", responseTime, bytesSent, bytesRead, error, "", "");
	}

	/**
	 * @method name : saveNetworkEvent
	 * @param : protocol, host, path, method, responseCode, countryCode, responseTime, sendBytes, receiveBytes, e, header, cookie
	 * @return : void
	 */
	public synchronized void saveNetworkEvent(String protocol, String host, String path, String method, int responseCode,
											  String countryCode, long responseTime, long sendBytes, long receiveBytes,
											  Exception e, String header, String cookie) {
		// Cleared after a Retry-When of "never"; events are then dropped, not stored.
		if (!GameCodeManager.getInstance().isEnabled()) {
			return;
		}

		String reportName = null;
		reportName = GameCodeManager.getInstance().getUniqueId();

		if (!TextUtils.isEmpty(reportName)) {
			// Array layout: method, protocol, host, path, code, empty string, response time, bytes
			// sent, bytes received, carrier, timestamp, header, cookie.
			JSONArray data = new JSONArray();
			data.put(method);
			data.put(protocol);
			data.put(host);
			data.put(path);
			if (e != null) {
				// An exception replaces the response code with a code from NetworkErrorCodes,
				// keyed by its canonical class name, or with 1 if unmapped.
				Integer errorCode = (Integer) NetworkErrorCodes.CODES.get(e.getClass().getCanonicalName());
				int errorResponseCode;
				if (errorCode != null) {
					errorResponseCode = errorCode.intValue();
					data.put(errorResponseCode);
				} else {
					// unknown exception type
					data.put(1);
				}
			} else {
				data.put(responseCode);
			}
			data.put("");
			data.put(responseTime);
			data.put(sendBytes);
			data.put(receiveBytes);
			data.put(GameCodeManager.getInstance().getCarrier());
			data.put(GameCodeManager.getInstance().getTimestamp());
			data.put(header);							// header
			data.put(cookie);        					// cookie

			// The name is the unique id, a dot and the sequence padded to three digits: id "u"
			// with sequence 7 gives "u.007". Past 999 the suffix grows to four digits.
			File file = new File(GameCodeManager.getInstance().getContext().getFilesDir(), networkDirName + reportName + "." +
					String.format("%03d", fileSequence.getAndIncrement()));
			CrashFileUtils.writeToFile(file, data);
			BreadcrumbManager.getInstance().addBreadcrumb(data, BreadcrumbType.BREADCRUMB_NETWORK_EVENT);
			NetworkLogSendTask task = new NetworkLogSendTask(this);
			// A task is built on every call but scheduled only when no send is pending; each
			// schedule creates a new Timer.
			if(!sendScheduled.get()) {
				Timer timer = new Timer();
				timer.schedule(task, retryDelay);
				sendScheduled.set(true);
			}

		}
	}

	private File[] listNetworkFiles() {
		File file = new File(GameCodeManager.getInstance().getContext().getFilesDir(), networkDirName);
		File files[] = file.listFiles();

		return files;
	}

	/**
	 * A null or empty array is a no-op; delete failures are ignored.
	 */
	void deleteFiles(File files[]) {
		if((files == null) || (files.length == 0))
		{
            return;
        }

		for(int i = 0; i < files.length; i++)
		{
			files[i].delete();
		}
	}
}
