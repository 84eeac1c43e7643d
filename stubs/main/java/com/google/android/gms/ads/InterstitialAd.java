// Stand-in for the ad service's interstitial: a() tells whether an ad is loaded (never), b() shows it.
package com.google.android.gms.ads;

public class InterstitialAd {

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
