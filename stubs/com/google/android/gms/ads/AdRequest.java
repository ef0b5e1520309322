package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (no ad service is rebuilt here).
 */
public class AdRequest {

    public static class Builder {

        /**
         * The device id is ignored; the real builder marks that device to get test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
