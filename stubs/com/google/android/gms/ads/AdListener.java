// Stand-in for Google Mobile Ads' AdListener: ad services are not rebuilt. onAdLoaded does nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {}
}
