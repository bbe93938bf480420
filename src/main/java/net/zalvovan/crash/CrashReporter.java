package net.zalvovan.crash;

import android.content.Context;
import android.location.Location;

import java.net.URL;

import net.zalvovan.crash.impl.CrashReporterImpl;

import org.json.JSONObject;

/**
 * Static facade over the single CrashReporterImpl instance. Every call forwards there, so state
 * set through any method here is shared by the whole process.
 */
public final class CrashReporter {

  /**
   * Returns the current Crash Report library version.
   * @return current version as a string
   */
  public static String getVersion() {
    return CrashReporterImpl.getInstance().getVersion();
  }

  /**
   * Returns a Crash Report Configuration object to manage settings
   * @param context use main activity context or application context
   * @return configuration object
   */
  public static CrashReportConfiguration getConfiguration(Context context) {
    // Settings changed on this object before initialize are the ones initialize sees. The engine
    // plugin, for example, turns NDK support off here before it calls initialize.
    return CrashReporterImpl.getInstance().getConfiguration(context);
  }

  /**
   * Initial Crash Report
   * @param context use main activity context or application context
   * @param gameCode Game Code
   * @param crittercismAppId Crittercism App Id
   */
  public static void initialize(Context context, String gameCode, String crittercismAppId) {
    // Same as the four-argument overload with a null config object.
    CrashReporterImpl.getInstance().initialize(context, gameCode, crittercismAppId, null);
  }

  /**
   * Initial Crash Report
   * @param context use main activity context or application context
   * @param gameCode Game Code
   * @param crittercismAppId Crittercism App Id
   * @param crittercismConfig Crittercism Config
   */
  public static void initialize(Context context, String gameCode, String crittercismAppId, Object crittercismConfig) {
    CrashReporterImpl.getInstance().initialize(context, gameCode, crittercismAppId, crittercismConfig);
  }

  /**
   * Associate a User Key to the current session of the user.
   * @param userKey A string that distinguishes the active user on a device or across devices
   */
  public static void setUserKey(String userKey) {
    CrashReporterImpl.getInstance().setUserKey(userKey);
  }

  /**
   * The result comes entirely from the implementation's record of the previous run.
   */
  public static boolean didCrashOnLastLoad() {
    return CrashReporterImpl.getInstance().didCrashOnLastLoad();
  }

  /**
   * Logs a caught throwable.
   *
   * @param throwable The throwable you want to log.
   */
  public static void logHandledException(Throwable throwable) {
    CrashReporterImpl.getInstance().logHandledException(throwable);
  }

  /**
   * Create a breadcrumb record.
   * @param breadcrumb a string to identify the breadcrumb
   */
  public static void leaveBreadcrumb(String breadcrumb) {
    CrashReporterImpl.getInstance().leaveBreadcrumb(breadcrumb);
  }

  /**
   * Call this method with all of the required values to log a custom network request.
   *
   * @param method       HTTP verb - GET, POST, DELETE, PUT etc.
   * @param url          URL that was requested
   * @param responseTime response time of the request
   * @param bytesRead    bytes received
   * @param bytesSent    bytes sent to the server
   * @param responseCode HTTP response code for this request
   * @param error        exception raised by the request, or null
   */
  public static void logNetworkRequest(String method, URL url, long responseTime, long bytesRead, long bytesSent, int responseCode, Exception error) {
      // All values are passed through unchanged. Units and the meaning of a null error are decided
      // by the implementation.
      CrashReporterImpl.getInstance().logNetworkRequest(method, url, responseTime, bytesRead, bytesSent, responseCode, error);
  }

  /**
   * Sets a metadata JSONObject with additional data related to the user or application.
   * @param metadata A JSONObject with the metadata
   */
  public static void setMetadata(JSONObject metadata) {
    CrashReporterImpl.getInstance().setMetadata(metadata);
  }

  /**
   * Get whether the user has opted out of having their crash data gathered.
   * @return true if the user has opted out of having their crash data gathered, false otherwise.
   */
  public static boolean getOptOutStatus() {
    return CrashReporterImpl.getInstance().getOptOutStatus();
  }

  /**
   * Sets whether the user has opted out of having their crash data gathered.
   * @param optOutStatus - true if the user has opted out of crash data, false otherwise.
   */
  public static void setOptOutStatus(boolean optOutStatus) {
    // This only forwards the flag. What the opt-out stops is decided by the implementation.
    CrashReporterImpl.getInstance().setOptOutStatus(optOutStatus);
  }

  /**
   * Start a transaction.
   * @param name String name given to the transaction (i.e. login)
   */
  public static void beginTransaction(String name) {
    CrashReporterImpl.getInstance().beginTransaction(name);
  }

  /**
   * End a transaction.
   * @param name String name given to the transaction (i.e. login)
   */
  public static void endTransaction(String name) {
    CrashReporterImpl.getInstance().endTransaction(name);
  }

  /**
   * Mark a transaction that had a failure.
   * @param name String name given to the transaction (i.e. login)
   */
  public static void failTransaction(String name) {
    CrashReporterImpl.getInstance().failTransaction(name);
  }

  /**
   * Get the current user-defined value associated with a custom transaction
   * @param name transaction name
   * @return custom transaction value
   */
  public static int getTransactionValue(String name) {
    // The value is keyed by transaction name, the same name used with begin, end and fail.
    return CrashReporterImpl.getInstance().getTransactionValue(name);
  }

  /**
   * Set a custom transaction value.
   * @param name name of the custom transaction (i.e. login)
   * @param value The value of the custom transaction (i.e. 7)
   */
  public static void setTransactionValue(String name, int value) {
    CrashReporterImpl.getInstance().setTransactionValue(name, value);
  }

  /**
   * Updates the current location, this should be called when you have new location info to provide
   * @param curLocation the current location
   */
  public static void updateLocation(Location curLocation) {
    // Call again whenever a newer fix is available, because only the last location passed in is
    // forwarded.
    CrashReporterImpl.getInstance().updateLocation(curLocation);
  }

}
