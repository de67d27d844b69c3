// Stand-in for Google Mobile Ads' AdView: ad services are not rebuilt. The app only declares a field of it.
package com.google.android.gms.ads;

public class AdView {
}
