/*
 * Stand-in for the AppLovin ad SDK, an ad service that is not rebuilt here: only the members this app calls.
 * It serves no ads: initialisation answers at once, and every load fails, so the app's no-ad paths run.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** No ad ever fills: the listener hears a load failure on the main thread. */
    public void loadAd() {
        failLoad(adUnitId, listener);
    }

    static void failLoad(final String adUnitId, final MaxAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError() {});
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** Nothing is ready, so there is nothing to show. */
    public void showAd() {
    }
}
