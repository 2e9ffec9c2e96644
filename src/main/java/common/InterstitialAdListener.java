package common;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.jalvarel.app_bald_head.Activites.BaldImageResultActivity;

/**
 * The editor's interstitial: a shown ad is not reused, so a new one is loaded once it is hidden.
 */
public class InterstitialAdListener implements MaxAdListener {
    public final BaldImageResultActivity activity;

    public InterstitialAdListener(BaldImageResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {}

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {
        activity.interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {}

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
}
