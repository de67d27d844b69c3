// Stand-in for Unity Ads: ad services are not rebuilt. Each report reaches the listener later on the main
// looper: initialize reports the placement ready; show plays it through and reports it ready again.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final String PLACEMENT_ID = "video";
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        report(new Runnable() {
            public void run() {
                listener.onUnityAdsReady(PLACEMENT_ID);
            }
        });
    }

    /**
     * This stub ignores the activity and never displays anything or reports an error. Unity Ads
     * opens a full-screen ad, which can fail.
     */
    public static void show(Activity activity) {
        report(new Runnable() {
            public void run() {
                listener.onUnityAdsStart(PLACEMENT_ID);
                listener.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
                listener.onUnityAdsReady(PLACEMENT_ID);
            }
        });
    }

    private static void report(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
