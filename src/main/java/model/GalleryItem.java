package model;

import android.net.Uri;

/** One picture of the creations grid. */
public class GalleryItem {
    public Uri uri;
}
