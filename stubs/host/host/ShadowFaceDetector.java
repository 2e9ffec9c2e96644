/*
 * Stand-in for the platform face detector's native part, which Robolectric does not have (there,
 * android.media.FaceDetector never finds a face). Registered for every Robolectric run in
 * robolectric.properties.
 *
 * The rule: the background is the colour of the top-left pixel; the face is the bounding box of
 * the pixels whose brightness differs from it by more than 48 (of 255). Fewer than 1% such pixels
 * means no face. For a face box w wide, the eyes are w/3 apart, and the point between them lies on
 * the box's middle column, two eye distances below the box's top; Face reports these two values as
 * the platform's does. At most one face is found.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    private float midX, midY, eyesDistance;

    @Implementation
    protected int fft_initialize(int width, int height, int maxFaces) {
        return 0;
    }

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int background = brightness(bitmap.getPixel(0, 0));
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(brightness(bitmap.getPixel(x, y)) - background) > 48) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count * 100 < width * height) {
            return 0;
        }
        float boxWidth = right - left + 1;
        eyesDistance = boxWidth / 3;
        midX = left + boxWidth / 2;
        midY = top + eyesDistance * 2;
        return 1;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face face, int i) {
        ReflectionHelpers.setField(face, "mMidPointX", midX);
        ReflectionHelpers.setField(face, "mMidPointY", midY);
        ReflectionHelpers.setField(face, "mEyesDist", eyesDistance);
        ReflectionHelpers.setField(face, "mConfidence", 0.5f);
    }

    private static int brightness(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }
}
