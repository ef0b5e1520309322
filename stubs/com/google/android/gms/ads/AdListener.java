package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (no ad service is rebuilt here).
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
