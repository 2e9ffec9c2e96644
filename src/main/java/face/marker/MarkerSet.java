/*
 * Ordered markers, plus the index of the one being dragged (-1 for none) and the context used to
 * decode marker bitmaps; getMarker returns null at or past the end.
 */
package face.marker;

import android.content.Context;

import java.util.ArrayList;

public class MarkerSet
{
    public Context context;
    public ArrayList<Marker> markers = new ArrayList<>();
    public int selectedIndex = -1;

    public MarkerSet (Context context)
    {
        this.context = context;
    }

    public Marker getMarker(int index)
    {
        if (index < markers.size())
        {
            return markers.get(index);
        }

        return null;
    }
}
