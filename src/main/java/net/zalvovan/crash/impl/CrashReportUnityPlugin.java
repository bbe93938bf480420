/*
 * Static entry points for the game engine layer, each forwarding to CrashReporter or
 * CrashReporterImpl, mostly after a debug log. initialize sets the logger tag and debug level and
 * turns NDK support off before initializing the reporter. The configuration setters reach the same
 * configuration through the context. The _log methods accept exceptions as a Throwable or as
 * parallel arrays of class, method, file and line values. They wrap arrays in ThrowableUnity for
 * handleException when isNmCrashEnabled, and also pass the raw arrays to the bridge when that is
 * active.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.location.Location;

import java.lang.reflect.Array;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;

public class CrashReportUnityPlugin
{
  public static synchronized void initialize(Context context, String gamecode, String appid)
  {
    CrashLogger.setTag("CrashReporter");
    CrashLogger.setLevel(LogLevel.D);
    CrashLogger.debug("CrashReportUnityPlugin.initialize(context, gameCode, crittercismAppId) called:  " + gamecode+" "+appid);
    // Set before initialize so the reporter starts with NDK support off.
    CrashReporter.getConfiguration(context).setNDKSupport(false);
    CrashReporter.initialize(context, gamecode, appid);
  }

  public static void setUnityVersion(Context context, String unityVersion) {
    CrashReporter.getConfiguration(context).setUnityVersion(unityVersion);
  }

  public static void setLogging(Context context, boolean logging) {
    CrashReporter.getConfiguration(context).setLogging(logging);
  }

  public static void setPopup(Context context, boolean popup) {
    CrashReporter.getConfiguration(context).setLastCrashReportPopup(popup);
  }

  public static boolean getOptOutStatus() {
    CrashLogger.debug("CrashReportUnityPlugin.getOptOutStatus called: " );
    return CrashReporter.getOptOutStatus();
  }
  public static void setOptOutStatus(boolean optOutStatus) {
    CrashLogger.debug("CrashReportUnityPlugin.setOptOutStatus called: " + optOutStatus);
    CrashReporter.setOptOutStatus(optOutStatus);
  }
  
  public static void setMetadata(JSONObject metadata) {
    // metadata must be non-null, because toString is called on it before it is forwarded.
    CrashLogger.debug("CrashReportUnityPlugin.setMetadata called: " + metadata.toString());
    CrashReporter.setMetadata(metadata);
  }

  public static void setUserKey(String userKey) {
    CrashLogger.debug("CrashReportUnityPlugin.setUserKey called: " + userKey);
    CrashReporter.setUserKey(userKey);
  }

  public static void leaveBreadcrumb(String breadcrumb) {
    CrashLogger.debug("CrashReportUnityPlugin.leaveBreadcrumb called: " + breadcrumb);
    CrashReporter.leaveBreadcrumb(breadcrumb);
  }

  public static void logHandledException(Throwable throwable) {
    CrashLogger.debug("CrashReportUnityPlugin.logHandledException(throwable) called: ");
    CrashReporter.logHandledException(throwable);
  }
  
  
  public static void beginTransaction(String name) {
    CrashLogger.debug("CrashReportUnityPlugin.beginTransaction called: " + name);
    CrashReporter.beginTransaction(name);
  }
  public static void endTransaction(String name) {
    CrashLogger.debug("CrashReportUnityPlugin.endTransaction called: " + name);
    CrashReporter.endTransaction(name);
  }
  public static void failTransaction(String name) {
    CrashLogger.debug("CrashReportUnityPlugin.failTransaction called: " + name);
    CrashReporter.failTransaction(name);
  }
  public static int getTransactionValue(String name) {
    CrashLogger.debug("CrashReportUnityPlugin.getTransactionValue called: " + name);
    return CrashReporter.getTransactionValue(name);
  }
  public static void setTransactionValue(String name, int value) {
    CrashLogger.debug("CrashReportUnityPlugin.getTransactionValue called: " + name + " " + value);
    CrashReporter.setTransactionValue(name, value);
  }

  public static void updateLocation(Location curLocation)
  {
    CrashLogger.debug("CrashReportUnityPlugin.updateLocation called: " + curLocation);
    CrashReporter.updateLocation(curLocation);
  }

  public static int checkAPI() {
    CrashLogger.debug("CrashReportUnityPlugin.checkAPI called: " );
    return CrashReporterImpl.getInstance().getApiLevel();
  }
  
  public static void _logCrashException(Throwable throwable) {
    try {
      // A null throwable fails here and is swallowed by the catch below, so nothing is reported.
      CrashLogger.debug("CrashReportUnityPlugin._logCrashException(throwable) called with throwable: " + throwable.getMessage());
      
      if (CrashReporterImpl.getInstance().isNmCrashEnabled()) {
        CrashReporterImpl.getInstance().handleException(
            Thread.currentThread(), throwable,
            CrashType.UNITY_UNCHECKED, true, false);
      }
    } catch (ThreadDeath td) {
      // ThreadDeath is rethrown so stopping the thread still works; every other error is swallowed
      // so logging never throws to the caller.
      throw td;
    } catch (Throwable t) {
    }
  }

  public static void _logCrashException(String name, String msg, String[] classStackElems,
      String[] methodStackElems, String[] fileStackElems, int[] lineNumberStackElems) {
    try {
      CrashLogger.debug("CrashReportUnityPlugin._logCrashException(String, String, String[], String[], String[], int[]) called: " + name + " " + msg);

      // All six arguments must be non-null and the four arrays equally long. If either check
      // fails, the call only logs and reports nothing. This variant catches every Throwable,
      // ThreadDeath included.
      if ((name == null) || (msg == null)
          || (classStackElems == null) || (methodStackElems == null)
          || (fileStackElems == null) || (lineNumberStackElems == null))
        CrashLogger.debug("Unable to handle application crash. Missing parameters");
      else if (!allArraysSameLength(new Object[] { classStackElems, methodStackElems,
          fileStackElems, lineNumberStackElems })) {
        CrashLogger.debug("Unable to handle application crash. Missing stack elements");
      } else {
        if (CrashReporterImpl.getInstance().isNmCrashEnabled()) {
          CrashReporterImpl.getInstance().handleException(
              Thread.currentThread(),
              new ThrowableUnity(name, msg, classStackElems, methodStackElems,
                  fileStackElems, lineNumberStackElems),
              CrashType.UNITY_UNCHECKED, true, false);
        }

        // The bridge gets the raw arrays. Its first argument is 0 here and 1 in
        // _logHandledException.
        if (CrashReporterImpl.getInstance().isCrittercismActive())
          CrittercismBridge.invokeCrittercism(
              0,
              new Object[] { name, msg,
                  classStackElems, methodStackElems,
                  fileStackElems, lineNumberStackElems },
              CrittercismTarget.CRITTERCISM_UNITY);
      }
    } catch (Throwable t) {
    }
  }

  public static void _logHandledException(String name, String msg, String[] classStackElems,
      String[] methodStackElems, String[] fileStackElems, int[] lineNumberStackElems) {
    try {
      CrashLogger.debug("CrashReportUnityPlugin._logHandledException(name, msg, classes, methods, files, lines) called: " + name);

      // Only name, msg and the class array are checked. The other arrays go to ThrowableUnity
      // unchecked, and unequal lengths are not rejected here.
      if ((name == null) || (msg == null) || (classStackElems == null)) {
        CrashLogger.debug("Calling logHandledException with null parameter(s). Nothing will be report");
      } else {
        if (CrashReporterImpl.getInstance().isNmCrashEnabled()) {
          CrashReporterImpl.getInstance().handleException(
              Thread.currentThread(),
              new ThrowableUnity(name, msg, classStackElems, methodStackElems,
                  fileStackElems, lineNumberStackElems), CrashType.UNITY_CHECKED, true, false);
        }

        if (CrashReporterImpl.getInstance().isCrittercismActive())
          CrittercismBridge.invokeCrittercism(
              1,
              new Object[] { name, msg,
                  classStackElems, methodStackElems,
                  fileStackElems, lineNumberStackElems },
              CrittercismTarget.CRITTERCISM_UNITY);
      }
    } catch (ThreadDeath td) {
      throw td;
    } catch (Throwable t) {
    }
  }

  /**
   * Uses reflective Array.getLength so int[] and String[] can be compared inside one Object[].
   * Example: lengths 4,4,4,4 give true, while 4,4,3,4 stops at index 2 and gives false. An empty
   * outer array or a null first element gives false.
   */
  private static boolean allArraysSameLength(Object[] arrays) {
    boolean result = false;
    if ((arrays.length > 0) && (arrays[0] != null)) {
      boolean sameLength = true;
      int length = Array.getLength(arrays[0]);
      for (int i = 1; i < arrays.length; i++)
        if (arrays[i] == null) {
          sameLength = false;
          break;
        }
        else if (Array.getLength(arrays[i]) != length) {
          sameLength = false;
          break;
        }

      result = sameLength;
    }

    return result;
  }
}
