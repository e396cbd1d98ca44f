// Stand-in for the ad SDK: no ad service is reached. loadAd answers onAdLoaded on the main thread,
// show answers onInterstitialDisplayed; each writes one log line so a run can see the ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "InterstitialAd";

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "loaded " + placementId);
                listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public void show() {
        Log.i(TAG, "shown " + placementId);
        listener.onInterstitialDisplayed(this);
    }
}
