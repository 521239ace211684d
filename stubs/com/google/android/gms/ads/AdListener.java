// A small stand-in for the ad service library used by this app, written from the app's calls. No ad ever loads.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad; the app overrides the ones it needs. Never called here, as no ad loads.
 */
public class AdListener {

    public void onAdLoaded() {
    }
}
