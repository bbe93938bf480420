package net.zalvovan.crash.impl;

import java.lang.reflect.Constructor;

/**
 * Reflection helpers.
 */
class ReflectionUtils {

    /** The class's constructor with these parameter types ("int" or class names), or null. */
    static Constructor findConstructor(String className, String[] paramTypeNames) {
        try {
            Class[] types = new Class[paramTypeNames.length];
            for (int i = 0; i < types.length; i++) {
                // Only "int" maps to a primitive; other primitive names fail the lookup and give
                // null.
                types[i] = "int".equals(paramTypeNames[i]) ? int.class : Class.forName(paramTypeNames[i]);
            }
            // Non-public constructors are found too.
            return Class.forName(className).getDeclaredConstructor(types);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        }
    }
}
