// A small stand-in for the ad service library used by this app, written from the app's calls. No ad ever loads.
package com.google.android.gms.ads.purchase;

/**
 * Told about in-app purchases started from an ad. The stand-in never calls it.
 */
public interface PlayStorePurchaseListener {
    boolean isValidPurchase(String productId);

    void onInAppPurchaseFinished(InAppPurchaseResult result);
}
