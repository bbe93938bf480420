package net.zalvovan.crash.impl;

/**
 * Which reflected method table of the optional Crittercism SDK a call goes to.
 */
enum CrittercismTarget {
    CRITTERCISM,
    CRITTERCISM_CONFIG,
    CRITTERCISM_UNITY
}
