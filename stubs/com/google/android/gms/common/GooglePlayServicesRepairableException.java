/*
 * Stand-in for Google Play services (a sign-in and games service, not rebuilt): services that need an update.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
