/*
 * Stand-in for the AppLovin ad SDK, an ad service that is not rebuilt here: only the members this app calls.
 * It serves no ads: initialisation answers at once, and every load fails, so the app's no-ad paths run.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdListener;

/** An empty banner view. */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** No ad ever fills: the listener hears a load failure on the main thread. */
    public void loadAd() {
        MaxInterstitialAd.failLoad(adUnitId, listener);
    }
}
