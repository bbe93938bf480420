package net.zalvovan.crash.impl;

/**
 * The kind of a report; its type name is the report's "type".
 */
enum CrashType {
    /**
     * The type name is what a report carries as "type", so renaming one changes what servers
     * receive.
     */
    JAVA_UNCHECKED("Crash"),
    JAVA_CHECKED("HandledException"),
    UNITY_UNCHECKED("UnityCrash"),
    UNITY_CHECKED("UnityHandledException"),
    NDK("NDK"),
    ANR("ANR");

    private final String typeName;

    private CrashType(String typeName) {
        this.typeName = typeName;
    }

    static String getTypeName(CrashType type) {
        return type.typeName;
    }
}
