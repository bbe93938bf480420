/*
 * Reaches the optional Crittercism SDK only through reflection, so the app runs without it. A
 * static block resolves the SDK's methods once into three tables indexed by small integers.
 * Callers pass an index and a target; invokeCrittercism picks the matching table, invokes the
 * entry and returns its result, or null. The availability flags tell callers whether the lookups
 * succeeded.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.location.Location;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;

class CrittercismBridge {
    /**
     * The index-to-method mapping set by the static block is the contract that callers' integer
     * codes rely on; for example, 0 is initialize and 5 is setUsername.
     */
    private static Method[] crittercismMethods = new Method[15];
    private static Method[] configMethods = new Method[1];
    private static Method[] unityMethods = new Method[2];

    private static Class configClass;
    private static Object configInstance;
    private static Class crittercismClass;

    /**
     * Becomes true only when both classes and all sixteen lookups succeed; otherwise every invoke
     * returns null.
     */
    private static boolean crittercismLoaded = false;
    private static boolean unityLoaded = false;

    static {
        // If one lookup throws, the entries filled before it remain, but the loaded flag stays
        // false.
        try {
            crittercismClass = Class.forName("com.crittercism.app.Crittercism");
            configClass = Class.forName("com.crittercism.app.CrittercismConfig");

            // initialize & setting config
            crittercismMethods[0] = crittercismClass.getDeclaredMethod("initialize", Context.class, String.class, configClass);

            // lastCrash
            crittercismMethods[1] = crittercismClass.getDeclaredMethod("didCrashOnLastLoad");
            crittercismMethods[2] = crittercismClass.getDeclaredMethod("logHandledException", Throwable.class);
            crittercismMethods[3] = crittercismClass.getDeclaredMethod("leaveBreadcrumb", String.class);
            crittercismMethods[4] = crittercismClass.getDeclaredMethod("logNetworkRequest", String.class, URL.class, long.class, long.class, long.class, int.class, Exception.class);
            crittercismMethods[5] = crittercismClass.getDeclaredMethod("setUsername", String.class);

            crittercismMethods[6] = crittercismClass.getDeclaredMethod("setMetadata", JSONObject.class);
            crittercismMethods[7] = crittercismClass.getDeclaredMethod("getOptOutStatus");
            crittercismMethods[8] = crittercismClass.getDeclaredMethod("setOptOutStatus", boolean.class);
            crittercismMethods[9] = crittercismClass.getDeclaredMethod("beginTransaction", String.class);
            crittercismMethods[10] = crittercismClass.getDeclaredMethod("endTransaction", String.class);
            crittercismMethods[11] = crittercismClass.getDeclaredMethod("failTransaction", String.class);
            crittercismMethods[12] = crittercismClass.getDeclaredMethod("getTransactionValue", String.class);
            crittercismMethods[13] = crittercismClass.getDeclaredMethod("setTransactionValue", String.class, int.class);
            crittercismMethods[14] = crittercismClass.getDeclaredMethod("updateLocation", Location.class);

            configMethods[0] = configClass.getDeclaredMethod("setNdkCrashReportingEnabled", boolean.class);

            for (Method m : crittercismMethods) {
                if (m != null) {
                    m.setAccessible(true);
                }
            }
            for (Method m : configMethods) {
                if (m != null) {
                    m.setAccessible(true);
                }
            }

            crittercismLoaded = true;

        } catch (NoSuchMethodException | SecurityException | ClassNotFoundException e) {
            crittercismLoaded = false;
        }

        // Importing Unity-specific methods
        try {
            // The Unity lookups run whenever the main class was found, even if the other lookups
            // failed; invoking them still requires crittercismLoaded.
            if (crittercismClass != null) {
                unityMethods[0] = crittercismClass.getDeclaredMethod("_logCrashException",
                        String.class, String.class, String[].class, String[].class, String[].class, int[].class);
                unityMethods[1] = crittercismClass.getDeclaredMethod("_logHandledException",
                        String.class, String.class, String[].class, String[].class, String[].class, int[].class);
                for (Method m : unityMethods) {
                    if (m != null) {
                        m.setAccessible(true);
                    }
                }
                unityLoaded = true;
            }
        } catch (NoSuchMethodException e) {
            unityLoaded = false;
        }
    }

    public static boolean isCrittercismAvailable() {
        return crittercismLoaded;
    }

    public static boolean isUnityAvailable() {
        return unityLoaded;
    }

    /**
     * The one config instance, made on the first call, so that settings made through the
     * CRITTERCISM_CONFIG target reach the config given to initialize. Returns null when the class
     * cannot be instantiated.
     */
    public static Object getConfigInstance() {
        try {
            if (configInstance == null) {
                configInstance = configClass.newInstance();
            }
            return configInstance;

        } catch (InstantiationException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the SDK isn't loaded, when the Unity target is used without Unity methods,
     * or when the call fails. Access and target exceptions are logged with the method's name and
     * swallowed. method must be a valid index for the target's table, and params must match that
     * method's signature; a mismatch throws IllegalArgumentException to the caller.
     */
    public static Object invokeCrittercism(int method, Object[] params, CrittercismTarget target) {
        Object ret = null;

        if (crittercismLoaded) {
            try {
                switch (target) {
                    case CRITTERCISM:
                        // The class object is passed as the receiver, which Method.invoke ignores
                        // for static methods.
                        ret = crittercismMethods[method].invoke(crittercismClass, params);
                        break;
                    case CRITTERCISM_CONFIG:
                        // Config methods run on the shared instance, so their settings reach the
                        // config passed to initialize.
                        ret = configMethods[method].invoke(getConfigInstance(), params);
                        break;
                    case CRITTERCISM_UNITY:
                        if (unityLoaded) {
                            ret = unityMethods[method].invoke(crittercismClass, params);
                        }
                        break;
                }

            } catch (IllegalAccessException e) {
                CrashLogger.error("cause message : " + e.getCause() + " / method name : " + methodsOf(target)[method].getName());
                e.printStackTrace();

            } catch (InvocationTargetException e) {
                CrashLogger.error("cause message : " + e.getCause() + " / method name : " + methodsOf(target)[method].getName());
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Any target other than the first two maps to the Unity table; it is used only to name the
     * method in error logs.
     */
    private static Method[] methodsOf(CrittercismTarget target) {
        return (target == CrittercismTarget.CRITTERCISM) ? crittercismMethods
                : (target == CrittercismTarget.CRITTERCISM_CONFIG) ? configMethods : unityMethods;
    }
}
