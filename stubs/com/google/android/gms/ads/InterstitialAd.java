// Stand-in for Google Mobile Ads' InterstitialAd: ad services are not rebuilt. A load completes later on
// the main looper and reports onAdLoaded to the listener set by then; show() logs the ad unit it shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener = new AdListener();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and a load never fails here, unlike Google Mobile Ads, which can
     * report onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            public void run() {
                adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        Log.i("InterstitialAd", "showing the interstitial of ad unit " + adUnitId);
    }
}
