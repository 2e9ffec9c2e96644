package models;

import android.net.Uri;

/** One page of the picture viewer. */
public class ImageModel {
    public Uri image;
}
