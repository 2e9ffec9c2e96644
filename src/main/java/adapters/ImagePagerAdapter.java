/*
 * Gives each ImageModel in images its own page of a ViewPager. instantiateItem builds an ImageView
 * for the position, adds it to the container and returns that view as the page key. Because the
 * key is the view itself, isViewFromObject can compare by identity and destroyItem can cast the
 * key back to a View to remove it.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import models.ImageModel;

/** One page a picture, shown whole. */
public class ImagePagerAdapter extends PagerAdapter {
    public Context context;
    public ArrayList<ImageModel> images;

    public ImagePagerAdapter(Context context, ArrayList<ImageModel> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_CENTER scales the picture to fit inside the page with its aspect ratio kept, so
        // nothing is cropped.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageURI(images.get(position).image);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
