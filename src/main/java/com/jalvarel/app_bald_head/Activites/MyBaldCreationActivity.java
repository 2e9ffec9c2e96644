/*
 * Shows the images stored in a "Make me bald" folder as a two-column grid, once storage
 * permissions are granted. onCreate starts the AppLovin SDK, then adds a banner and loads an
 * interstitial whose listener is a CreationInterstitialListener given this activity. Tapping a
 * tile stores its position in selectedPosition, then either shows the ready interstitial or opens
 * ViewBaldImageActivity with the tile's Uri and position. The grid is filled in onCreate if
 * permissions are already granted, or in onRequestPermissionsResult after a grant.
 */
package com.jalvarel.app_bald_head.Activites;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.bumptech.glide.Glide;
import com.jalvarel.app_bald_head.R;

import java.io.File;
import java.util.ArrayList;

import ads.AdLayoutHelper;
import ads.BannerAdListener;
import ads.CreationInterstitialListener;
import model.GalleryItem;

public class MyBaldCreationActivity extends AppCompatActivity {
    public MaxInterstitialAd interstitialAd;
    public MaxAdView bannerAd;
    public RecyclerView galleryView;
    public static final int DEFAULT_POSITION = 0;
    /**
     * Position of the last tapped tile. It is set before the ad is shown, and being public it
     * stays readable once the ad closes.
     */
    public int selectedPosition;
    public int permissionRequestCode = 1;
    public String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Inner, not static, so its holders can reach the activity's interstitialAd and
     * selectedPosition. It keeps the list reference it was given.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageViewHolder> {

        public ArrayList<GalleryItem> items;

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            /**
             * The click listener is set once per holder. getLayoutPosition is read at click time,
             * so a recycled holder reports the tile it currently shows.
             */
            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.myImg);
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (interstitialAd != null && interstitialAd.isReady()) {
                            selectedPosition=getLayoutPosition();
                            interstitialAd.showAd();
                        } else {
                            selectedPosition=getLayoutPosition();
                            Intent intent = new Intent(MyBaldCreationActivity.this, ViewBaldImageActivity.class);
                            // The Uri is passed as a string under "Uri" and the position as an int
                            // under "pos".
                            intent.putExtra("Uri", items.get(selectedPosition).uri.toString());
                            intent.putExtra("pos", selectedPosition);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        public GalleryAdapter(ArrayList<GalleryItem> imageList) {
            super();
            items = imageList;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the view itself. The parent is
            // still passed so the layout's params resolve against it.
            View v = getLayoutInflater().inflate(R.layout.custom_gallery_view, parent, false);
            return new ImageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(GalleryAdapter.ImageViewHolder holder, int position) {
            Uri uri = items.get(position).uri;
            // Glide decodes each image at 500×500 and center-crops it to fill the tile, so a large
            // photo is not loaded at full size.
            Glide.with(holder.thumbnail.getContext())
                    .load(uri)
                    .override(500, 500)
                    .centerCrop()
                    .into(holder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }


    /**
     * Below API 29 this reads a top-level public folder; from API 29 on, a folder of the same name
     * under Pictures. Both walk the listing from the last entry to the first. A missing folder is
     * created and reported with a toast, and the list stays empty.
     */
    public final ArrayList<GalleryItem> loadGalleryImages() {
        ArrayList<GalleryItem> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File direct = Environment.getExternalStoragePublicDirectory("/Make me bald");
            if (direct.exists()) {
                File[] files = direct.listFiles();
                // Reverse walk. Example: a listing [a, b, c] becomes the items c, b, a, so the
                // grid shows the listing's last entry first.
                for (int i = files.length - 1; i >= 0; i--) {
                    File file = files[i];
                    GalleryItem item = new GalleryItem();
                    item.uri = Uri.fromFile(file);
                    list.add(item);
                }
            } else {
                try {
                    direct.mkdir();
                    Toast.makeText(getApplicationContext(), "Source Not Found", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        } else {
            File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES+File.separator+"Make me bald");
            if (direct.exists()) {
                File[] files = direct.listFiles();
                try {
                    for (int i = files.length - 1; i >= 0; i--) {
                        File file = files[i];
                        GalleryItem item = new GalleryItem();
                        item.uri = Uri.fromFile(file);
                        list.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    direct.mkdir();
                    Toast.makeText(getApplicationContext(), "Source Not Found", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }


        return list;
    }


    @Override
    public void onBackPressed() {
        // Starts a new MainActivity and finishes this one, rather than returning to whatever
        // screen lies below.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }


    /**
     * Same rule as the main screen's check: true below API 23 or with a null context or array, and
     * otherwise true only if every permission is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    public int retryCount = 0;
    /**
     * Retries and any step after the ad are left to CreationInterstitialListener, which receives
     * this activity.
     */
    private void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getResources().getString(R.string.interstitial), this);
        interstitialAd.setListener(new CreationInterstitialListener(MyBaldCreationActivity.this));
        interstitialAd.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // Ads are built only in the ready callback, so interstitialAd stays null until then, and a
        // tile tap before that opens the image directly.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads
                bannerAd = new MaxAdView(getResources().getString(R.string.banner), MyBaldCreationActivity.this);
                bannerAd.setListener(new BannerAdListener(MyBaldCreationActivity.this));
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                AdLayoutHelper.applyLayout(width, height, Gravity.BOTTOM, bannerAd);
                bannerAd.setBackgroundColor(Color.WHITE);
                LinearLayout rootView = findViewById(R.id.ad_view_container);
                rootView.addView(bannerAd);
                bannerAd.loadAd();
                loadInterstitialAd();
            }
        });

        ImageView back=findViewById(R.id.onBack);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The application context is enough for the check, but the request needs this Activity to
        // show the dialog.
        if (!hasPermissions(getApplicationContext(),requiredPermissions)) {
            ActivityCompat.requestPermissions(this,requiredPermissions,permissionRequestCode);
        }

        galleryView = findViewById(R.id.recyclerView);
        // Two columns. setHasFixedSize tells the RecyclerView that changes to its items never
        // resize the view itself.
        RecyclerView.LayoutManager mGalleryLayout = new GridLayoutManager(MyBaldCreationActivity.this, 2);
        galleryView.setLayoutManager(mGalleryLayout);
        galleryView.setHasFixedSize(true);

        // The adapter is attached here if permissions were already granted when the activity was
        // created; a grant from the dialog above fills the grid in onRequestPermissionsResult.
        if(hasPermissions(MyBaldCreationActivity.this, requiredPermissions)) {
            GalleryAdapter galleryAdapter = new GalleryAdapter(loadGalleryImages());
            galleryView.setAdapter(galleryAdapter);
        }else{
            Toast.makeText(this, "Storage Permission Denied!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks every required permission instead of reading grantResults, so granting only
        // one of the two leaves the grid empty. A full grant builds a new adapter from a fresh
        // scan of the folder.
        if (requestCode == permissionRequestCode && hasPermissions(this, requiredPermissions)) {
            galleryView.setAdapter(new GalleryAdapter(loadGalleryImages()));
        }
    }
}
