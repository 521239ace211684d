// A small stand-in for the ad service library used by this app, written from the app's calls. No ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ad service start-up; the stand-in has nothing to start.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
