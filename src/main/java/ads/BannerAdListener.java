/*
 * Logs failed banner loads and ignores every other MaxAdListener callback; the activity passed in
 * only supplies the log tag.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * The banner listener of every screen. A banner refreshes by itself, so the callbacks only log.
 */
public class BannerAdListener implements MaxAdListener {
    public final Activity activity;

    public BannerAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {}

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {}

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // getLocalClassName gives the activity's class name relative to the app package, so each
        // screen's failures carry its own name.
        Log.d(activity.getLocalClassName(), "banner not loaded: " + adUnitId);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
}
