// Stand-in for the ad SDK: no ad service is reached. loadAd answers onAdLoaded on the main thread,
// show answers onInterstitialDisplayed; each writes one log line so a run can see the ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Both arguments are ignored, unlike the real SDK.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("InterstitialAd", "loaded");
            listener.onAdLoaded(this);
        });
    }

    public void show() {
        Log.i("InterstitialAd", "shown");
        listener.onInterstitialDisplayed(this);
    }
}
