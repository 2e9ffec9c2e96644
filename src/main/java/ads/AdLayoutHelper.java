package ads;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Sizes a banner for the LinearLayout ad_view_container that every screen adds it to.
 */
public class AdLayoutHelper {
    public static void applyLayout(int width, int height, int gravity, View adView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = gravity;
        adView.setLayoutParams(params);
    }
}
