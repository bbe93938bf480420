/*
 * Exposes the C2D_MESSAGE permission name as a string constant.
 */
package com.zalvovan.columbussdk;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.zalvovan.dstrikergb.permission.C2D_MESSAGE"; 
    } 
}
