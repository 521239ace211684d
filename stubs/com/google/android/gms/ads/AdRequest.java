// A small stand-in for the ad service library used by this app, written from the app's calls. No ad ever loads.
package com.google.android.gms.ads;

/**
 * A request for an ad, made by {@link Builder}.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Makes an {@link AdRequest}; test devices are taken and not used.
     */
    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
