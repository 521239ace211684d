// A small stand-in for the ad service library used by this app, written from the app's calls. No ad ever loads.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

/**
 * The outcome of an in-app purchase, as given to {@link PlayStorePurchaseListener}. The stand-in
 * makes none.
 */
public interface InAppPurchaseResult {
    int getResultCode();

    String getProductId();

    Intent getPurchaseData();

    void finishPurchase();
}
