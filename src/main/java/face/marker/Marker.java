/*
 * A draggable marker, drawn with its bitmap centred on centerX/centerY; selected marks the one
 * being dragged.
 */
package face.marker;

import android.graphics.Bitmap;

public class Marker
{
    public float centerX;
    public float centerY;
    public boolean selected;
    public Bitmap bitmap;

    public Marker(Bitmap bm, float x, float y)
    {
        this.bitmap = bm;
        this.centerX = x;
        this.centerY = y;
    }
}
