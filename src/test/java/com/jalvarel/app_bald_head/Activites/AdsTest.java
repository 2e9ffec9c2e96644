/*
 * Checks the interstitial paths by pulling each screen's ad listener out of its interstitialAd and
 * calling it directly. A hidden ad on My creations must open the picture at selectedPosition, and
 * a hidden ad on the home screen must start the screen named in pendingAction. Failed loads on
 * both screens must follow the same 2 s, 4 s back-off.
 */
package com.jalvarel.app_bald_head.Activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.IntSupplier;

/**
 * The interstitial paths. The ad stand-in never fills, so the test plays the ad SDK and
 * calls the listeners that the screens hand it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static MaxAdListener listenerOf(Object ad) {
        // Reads the field named listener by reflection, so the test depends on the ad object
        // keeping that field name.
        return ReflectionHelpers.getField(ad, "listener");
    }

    @Test
    public void hiddenCreationsAdOpensTheChosenPicture() throws Exception {
        File[] pictures = CreationsTest.savePictures(CreationsTest.creationsFolder(), 3);
        CreationsTest.grantStorage();
        MyBaldCreationActivity creations = Robolectric.buildActivity(MyBaldCreationActivity.class).setup().get();
        creations.selectedPosition = 2;
        // The creations listener ignores its ad argument, so null is enough.
        listenerOf(creations.interstitialAd).onAdHidden(null);
        Intent intent = shadowOf(creations).getNextStartedActivity();
        assertEquals(ViewBaldImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(pictures[2]).toString(), intent.getStringExtra("Uri"));
        assertEquals(2, intent.getIntExtra("pos", -1));
    }

    @Test
    public void hiddenHomeAdGoesWhereTheClickWanted() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.pendingAction = "HowToUse";
        listenerOf(home.interstitialAd).onAdHidden(null);
        assertEquals(HowToUse.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first failure comes at once; the retry waits 2 s, the next one 4 s. */
    static void assertBackOff(IntSupplier retries) {
        // Right after setup one load has failed, so retryCount is 1. At 1999 ms the 2000 ms retry
        // has not run; at 2000 ms it runs and fails, giving 2. The next retry waits 4000 ms, so
        // 3999 ms more still reads 2 and one more ms reads 3.
        int[] waits = {1999, 1, 3999, 1};
        int[] expected = {1, 2, 2, 3};
        assertEquals(1, retries.getAsInt());
        for (int i = 0; i < waits.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waits[i]));
            assertEquals(expected[i], retries.getAsInt());
        }
    }

    @Test
    public void failedLoadsRetryAfterTheBackOff() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertBackOff(() -> home.retryCount);
        MyBaldCreationActivity creations = Robolectric.buildActivity(MyBaldCreationActivity.class).setup().get();
        assertBackOff(() -> creations.retryCount);
    }
}
