/*
 * Process-wide static ad settings, defaulting to false and 0 until assigned.
 */
package com.garrevik.videodownloaderfree;

public class GlobalClass {

    public static boolean isRemoveAds;

    public static int adsMainMenuTime;
    public static int adsMainActivityTime;

}
