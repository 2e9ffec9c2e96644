/*
 * Shows the images saved in the app's public "Make me bald" folder in a swipeable pager, with
 * buttons to share, delete or leave, and a bottom banner ad that loads once the AppLovin SDK
 * finishes initialising. A folder listing from loadImages fills both the images field and the
 * pager adapter. The static currentPosition picks the entry that share and delete act on; it
 * starts from the "pos" extra and the page listener updates it. Delete resolves the file first and
 * then asks for confirmation; when the delete succeeds it opens MyBaldCreationActivity and
 * finishes this screen.
 */
package com.jalvarel.app_bald_head.Activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.jalvarel.app_bald_head.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import adapters.ImagePagerAdapter;
import ads.AdLayoutHelper;
import ads.BannerAdListener;
import models.ImageModel;

public class ViewBaldImageActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this activity shares the value and it outlives the activity
     * within the process; onCreate overwrites it from the intent each time.
     */
    public static int currentPosition = 0;
    public ArrayList<ImageModel> images;
    /**
     * Set by the delete button before the dialog opens and read later by the dialog's Yes handler.
     */
    public File imageFile = null;
    public String imagePath;

    public MaxAdView adView;

    /**
     * The folder depends on API level: below Q it is "/Make me bald" under the public external
     * storage root, and from Q up it is "Make me bald" under Pictures. Each file becomes a file
     * Uri. The list is empty when the folder is missing.
     */
    public final ArrayList<ImageModel> loadImages() {
        ArrayList<ImageModel> images = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File Dir = Environment.getExternalStoragePublicDirectory("/Make me bald");
            if (Dir.exists()) {
                File[] files = Dir.listFiles();
                // Counts down from length to 1 and reads index i-1, so the listing is reversed:
                // listFiles giving [a, b, c] yields [c, b, a].
                for (int i = files.length; i >0; i--) {
                    File outFile = files[i-1];
                    ImageModel image = new ImageModel();
                    image.image = Uri.fromFile(outFile);
                    images.add(image);
                }
            }
        } else {
            File Dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "Make me bald");
            if (Dir.exists()) {
                File[] files = Dir.listFiles();
                for (int i = files.length; i > 0; i--) {
                    File outFile = files[i - 1];
                    ImageModel image = new ImageModel();
                    image.image = Uri.fromFile(outFile);
                    images.add(image);
                }
            }
        }
        return images;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);


        // The mediation provider is set before initializeSdk so that MAX ad units are used for
        // this session.
        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized, start loading ads
                adView = new MaxAdView( getResources().getString(R.string.banner), ViewBaldImageActivity.this );
                // The listener is attached before loadAd so that callbacks from the first load
                // reach it.
                adView.setListener( new BannerAdListener(ViewBaldImageActivity.this) );

                // The view gets full width, its own height and bottom gravity.
                AdLayoutHelper.applyLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, adView);

                adView.setBackgroundColor( Color.WHITE );
                LinearLayout mAdViewContainer = findViewById(R.id.ad_view_container);
                mAdViewContainer.addView( adView );
                // The view is attached to the container before loading, so a filled ad appears in
                // place.
                adView.loadAd();
            }
        });


        // Falls back to the first image when the extra is absent.
        currentPosition = getIntent().getIntExtra("pos", 0);

        // An empty VmPolicy replaces the active one and drops checks such as the
        // FileUriExposedException thrown when a file Uri leaves the app.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        // Share and delete index this list, while the pager gets its own listing at setAdapter;
        // the two match by index only while the folder is unchanged between the calls.
        images = loadImages();

        ImageView share = findViewById(R.id.share);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_SEND);
                in.setType("image/*");
                // Requires an entry at currentPosition, which the page listener keeps in step with
                // the pager. The receiver gets a content Uri from the app's FileProvider, with leave
                // to read it.
                File picture = new File(images.get(currentPosition).image.getPath());
                // The authority must be the package name plus ".fileprovider" to match the
                // provider entry; getUriForFile throws IllegalArgumentException for a file outside
                // the provider's configured paths.
                in.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ViewBaldImageActivity.this, getPackageName() + ".fileprovider", picture));
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(in, "Select"));
            }
        });

        final ViewPager viewpager = findViewById(R.id.viewPager);
        viewpager.setAdapter(new ImagePagerAdapter(ViewBaldImageActivity.this, loadImages()));
        // Opens on the page the caller passed, with smooth scrolling.
        viewpager.setCurrentItem(currentPosition, true);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Also runs mid-drag, where position is the left-most visible page, so
                // currentPosition can change before a page is selected.
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // code for delete button
        ImageView delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The file Uri is turned into its string form, then parsed into a java.net.URI so
                // that File(URI) can rebuild the path; File(URI) needs an absolute, hierarchical
                // file-scheme URI.
                imagePath = String.valueOf(images.get(currentPosition).image);
                try {
                    imageFile = new File(new URI(imagePath));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    // A parse error is shown as a toast, and the dialog still opens.
                    Toast.makeText(ViewBaldImageActivity.this, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Not cancelable, so the dialog closes only through Yes or No.
                AlertDialog alertBox = new AlertDialog.Builder(ViewBaldImageActivity.this)
                        .setCancelable(false)
                        .setMessage("Really want to delete?")


                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // code for delete file from folder
                                        if (imageFile.exists()) {

                                            if(imageFile.delete())
                                            {
                                                // On success this screen goes to
                                                // MyBaldCreationActivity and finishes, so the pager
                                                // holding the stale list is not shown again.
                                                Intent intent = new Intent(getApplicationContext(),MyBaldCreationActivity.class);
                                                startActivity(intent);
                                                ViewBaldImageActivity.this.finish();
                                                Toast.makeText(ViewBaldImageActivity.this, "BaldImage Deleted", Toast.LENGTH_SHORT).show();
                                                // let the media scanner drop the deleted file
                                                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                // imageFile still holds the path after deletion, so
                                                // the scan request names the removed file.
                                                scanIntent.setData(Uri.fromFile(imageFile));
                                                sendBroadcast(scanIntent);
                                            }
                                            else
                                            {
                                                // File.delete returned false, so the file stays and
                                                // the activity remains open.
                                                Toast.makeText(ViewBaldImageActivity.this, "BaldImage not deleted", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        // The dialog is dismissed whether or not the file existed.
                                        dialog.dismiss();
                                    }

                                }
                        )

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertBox.show();
            }


        });


        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only finishes; no state is saved.
                ViewBaldImageActivity.this.finish();
            }
        });
    }
}
