/*
 * Drives the creations screen's interstitial through that screen's public fields. A load resets
 * retryCount, a failure raises it and schedules another load, and a hidden ad requests the next ad
 * before opening the picture chosen in the grid. selectedPosition must already hold the tapped
 * index when the ad closes.
 */
package ads;

import android.content.Intent;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.jalvarel.app_bald_head.Activites.MyBaldCreationActivity;
import com.jalvarel.app_bald_head.Activites.ViewBaldImageActivity;

import java.util.concurrent.TimeUnit;

import model.GalleryItem;

/**
 * The creations grid's interstitial: once it is hidden, the picture at selectedPosition opens.
 */
public class CreationInterstitialListener implements MaxAdListener {
    public final MyBaldCreationActivity activity;

    public CreationInterstitialListener(MyBaldCreationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Resetting here makes the next run of failures start again from the 2 s wait.
        activity.retryCount = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {
        // A shown interstitial is not reused, so the following one is requested before leaving the
        // screen.
        activity.interstitialAd.loadAd();
        MyBaldCreationActivity.GalleryAdapter adapter = (MyBaldCreationActivity.GalleryAdapter) activity.galleryView.getAdapter();
        // selectedPosition indexes the adapter's items directly, so an index outside the list
        // throws.
        GalleryItem item = adapter.items.get(activity.selectedPosition);
        Intent intent = new Intent(activity, ViewBaldImageActivity.class);
        intent.putExtra("Uri", item.uri.toString());
        intent.putExtra("pos", activity.selectedPosition);
        activity.startActivity(intent);
    }

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The same back-off as the home screen: 2 s, 4 s, ... up to 64 s.
        activity.retryCount++;
        // After the third failure retryCount is 3, so the wait is 2^3 = 8 s = 8000 ms; from the
        // sixth failure on the exponent stays at 6 and every wait is 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, activity.retryCount)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
}
