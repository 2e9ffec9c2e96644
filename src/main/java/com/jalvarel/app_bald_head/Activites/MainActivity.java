/*
 * Runs the home screen. On launch it asks for the storage and camera permissions and starts the
 * AppLovin SDK; once the SDK reports ready, it adds a bottom banner and loads an interstitial. The
 * creation, select-image and how-to-use buttons each either store a pendingAction tag and show the
 * ready interstitial, or go straight to their target when no ad is ready. The ad's hidden callback
 * then reads that tag to run the deferred step. A picked or captured image is kept in the static
 * imageUri, and a successful result opens FaceDetection.
 */
package com.jalvarel.app_bald_head.Activites;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.jalvarel.app_bald_head.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.TimeUnit;

import ads.AdLayoutHelper;
import ads.BannerAdListener;

public class MainActivity extends Activity {

    public MaxInterstitialAd interstitialAd;
    public MaxAdView bannerAd;
    /**
     * Names the step to run once the interstitial closes. The buttons set it just before showAd,
     * and only onAdHidden reads it. Its values match the switch cases there, and a value with no
     * matching case does nothing.
     */
    public String pendingAction;
    /**
     * Static, so a recreated MainActivity keeps the last image. Gallery picks, camera captures and
     * the camera-grant path write it, and being public it stays readable from other classes.
     */
    public static Uri imageUri;
    /**
     * Code for the full permission set. onRequestPermissionsResult here acts only on 100, so a
     * result for this code goes no further than the superclass. It does not clash with the camera
     * capture's request code 1, because results from permission requests and from activities
     * arrive through different callbacks.
     */
    public int permissionRequestCode = 1;
    /**
     * Checked together by hasPermissions. Opening MyBaldCreationActivity requires all three, and
     * onCreate asks for any that are missing at launch.
     */
    public String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public String TAG = "MainActivity";

    /**
     * Returns true below API 23, or when context or permissions is null, because then nothing is
     * checked. Otherwise it is true only if every entry is granted. Example: both storage
     * permissions granted but the camera not gives false at the third entry.
     */
    public boolean hasPermissions(@NonNull Context context, @Nullable String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // A single missing permission fails the whole set.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    //Backoff Model: Load Interstitial Ads
    public int retryCount = 0;
    /**
     * Builds a new interstitial for the ad unit id in the interstitial string resource, attaches
     * the listener that handles retries and deferred actions, and starts loading. It first runs
     * from the SDK-ready callback and then again each time an ad is hidden, so each shown ad is
     * followed by a newly loaded one.
     */
    public final void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getResources().getString(R.string.interstitial), this);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                // A fill ends the back-off, so a later failure starts again from 2 s.
                retryCount = 0;
            }
            @Override
            public void onAdDisplayed(final MaxAd maxAd) {}
            @Override
            public void onAdHidden(final MaxAd maxAd) {
                // Drops the spent ad before reloading. Until the new instance has loaded, a button
                // tap sees a null or not-ready ad and takes its direct path.
                interstitialAd = null;
                try {
                    loadInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The SelectImage, MyBaldCreationActivity and HowToUse cases repeat the no-ad
                // branch of the matching button, so the user reaches the same screen after the ad
                // closes.
                switch (pendingAction) {
                    case "SelectImage":
                    {
                        Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Code 100 sends the result to the gallery branch of onActivityResult,
                        // which reads the picked Uri from the result data.
                        startActivityForResult(picIntent, 100);
                        break;
                    }
                    case "TakePicture":
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // A missing camera grant is requested with code 100.
                            // onRequestPermissionsResult then starts the capture itself, so this
                            // path carries on without a second tap.
                            if (MainActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                MainActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                            } else {
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.Images.Media.TITLE, "MyPicture");
                                    values.put(MediaStore.Images.Media.DESCRIPTION, "Photo taken on " + System.currentTimeMillis());
                                    // The empty MediaStore row is inserted first so the camera app
                                    // has a content Uri to write into. The capture branch of
                                    // onActivityResult reads no Uri from its result, so the one
                                    // kept here is the only reference to the photo.
                                    imageUri = MainActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    // Code 1 marks a camera capture for onActivityResult.
                                    startActivityForResult(i, 1);
                                } catch (SecurityException e) {
                                    Toast.makeText(getApplicationContext(), "Some Problem Occurred ", Toast.LENGTH_SHORT).show();
                                    Log.d(TAG, "onAdHidden: " + e.getMessage());
                                }
                            }
                        }
                        break;
                    }
                    case "MyBaldCreationActivity":
                    {
                        if (hasPermissions(MainActivity.this, requiredPermissions)) {
                            MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MyBaldCreationActivity.class));
                        } else {
                            Toast.makeText(MainActivity.this, "Permission not Given", Toast.LENGTH_SHORT).show();
                            // The callback here does nothing further for code 1, so a grant only
                            // takes effect the next time the button is tapped.
                            ActivityCompat.requestPermissions(MainActivity.this, requiredPermissions, permissionRequestCode);
                        }
                        break;
                    }
                    case "FaceDetection":
                    {
                        try {
                            startActivity(new Intent(MainActivity.this.getApplicationContext(), FaceDetection.class));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainActivity.this, "Activity Not Found Exception ", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case "HowToUse":
                    {
                        startActivity(new Intent(MainActivity.this.getApplicationContext(), HowToUse.class));
                        break;
                    }
                }
            }
            @Override
            public void onAdClicked(final MaxAd maxAd) {}
            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Interstitial ad failed to load
                // Retry requesting an ad with a delay (in milliseconds)
                retryCount++;
                // Waits 2^min(6, retryCount) seconds. The first failure waits 2 s, the second 4 s,
                // and from the sixth failure on the wait stays at 64 s. Example: retryCount 3
                // gives 8000 ms.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // new Handler() binds to the looper of the calling thread. The retry reloads the
                // same instance rather than building a new one, so this listener stays attached
                // and keeps counting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }
            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {}
        });

        interstitialAd.loadAd();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK) {
            if (requestCode == 1) {
                Intent intent = new Intent(getApplicationContext(), FaceDetection.class);
                startActivity(intent);
            } else if (requestCode == 100) {
                imageUri = data.getData();
                Intent intent = new Intent(getApplicationContext(), FaceDetection.class);
                startActivity(intent);
            } else {
                Log.d(TAG, "onActivityResult: Please try once more");
                Toast.makeText(getApplicationContext(), "Please Try Once More", Toast.LENGTH_SHORT).show();
            }
        }else {
            if (requestCode == 1) {
                Toast.makeText(getApplicationContext(), "No Image Captured", Toast.LENGTH_SHORT).show();
            } else if (requestCode == 100) {
                Toast.makeText(getApplicationContext(), "No Image Selected", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(getApplicationContext(),FinishActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ConstraintLayout constraintLayout= findViewById(R.id.ln1);
        // Launch-time request for all three permissions, using code 1.
        if(!hasPermissions(this,requiredPermissions)){
            ActivityCompat.requestPermissions(this,requiredPermissions,permissionRequestCode);
        }
        // The MAX mediation provider is set before initialisation. No ad object exists until the
        // SDK-ready callback runs, which is why every button first checks interstitialAd for null.
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads
                bannerAd = new MaxAdView(getResources().getString(R.string.banner), MainActivity.this);
                bannerAd.setListener(new BannerAdListener(MainActivity.this));
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Full width, content height and bottom gravity are handed to AdLayoutHelper for
                // the banner before it is added to the container.
                AdLayoutHelper.applyLayout(width, height, Gravity.BOTTOM, bannerAd);
                bannerAd.setBackgroundColor(Color.WHITE);
                LinearLayout rootView = findViewById(R.id.ad_view_container);
                rootView.addView(bannerAd);
                bannerAd.loadAd();
                loadInterstitialAd();
            }
        });

        ImageView option=findViewById(R.id.menu_info);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });


        CircleImageView circleImageView=findViewById(R.id.defaultImageViewId);
        // Default value before the user picks or captures an image. It is replaced by any
        // successful pick, capture or camera-permission grant, and a recreated screen keeps it.
        if (imageUri == null) imageUri=Uri.parse("android.resource://com.example.makemebaled/2131231017");

//    myBaldCreationBtn
        LinearLayout myBaldCreationBtn=findViewById(R.id.myCreationBtnId);
        // With a ready ad, navigation waits for onAdHidden. Otherwise the storage and camera check
        // runs at once, and opening the creation screen depends on it either way.
        myBaldCreationBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    pendingAction = "MyBaldCreationActivity";
                    interstitialAd.showAd();
                } else {
                    if (hasPermissions(MainActivity.this, requiredPermissions)) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), MyBaldCreationActivity.class));
                    } else {
                        Toast.makeText(MainActivity.this, "Permission not Given", Toast.LENGTH_SHORT).show();
                        ActivityCompat.requestPermissions(MainActivity.this, requiredPermissions, permissionRequestCode);
                    }
                }
            }
        });

//      selectImageBtn
        LinearLayout selectImageButton=findViewById(R.id.selectImageBtnId);
        // With a ready ad, the gallery pick waits for onAdHidden. Otherwise it starts immediately
        // with code 100.
        selectImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    pendingAction = "SelectImage";
                    interstitialAd.showAd();
                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, 100);
                }
            }
        });

//      TakePictureBtn
        LinearLayout takePicture=findViewById(R.id.takePictureBtnID);
        // Opens the camera directly, with no interstitial. Without the camera grant it asks with
        // code 100, and the grant callback then starts the capture.
        takePicture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    } else {
                        try {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "MyPicture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "Photo taken on " + System.currentTimeMillis());

                            // camera intent
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(i, 1);
                        } catch (SecurityException e) {
                            Toast.makeText(getApplicationContext(), "Some Problem Occurred ", Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "takePicture: " + e.getMessage());
                        }
                }
            }
        });

        LinearLayout howToUseBtn=findViewById(R.id.howToUseBtnId);
        // With a ready ad, HowToUse opens after the ad closes. Otherwise it opens at once.
        howToUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    pendingAction = "HowToUse";
                    interstitialAd.showAd();
                } else {
                    startActivity(new Intent(getApplicationContext(), HowToUse.class));
                }
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera-only request uses code 100, so grantResults[0] is the camera permission.
        // An interrupted request brings no results and counts as a denial.
        if (requestCode == 100) {
            // Check if the permission was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with camera usage
                try {
                    // Beyond the toast, this repeats the take-picture button's capture steps, so
                    // the camera opens right after the user grants access.
                    Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "MyPicture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "Photo taken on " + System.currentTimeMillis());

                    // camera intent
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, 1);
                } catch (SecurityException e) {
                    Toast.makeText(getApplicationContext(), "Some Problem Occurred ", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onRequestPermissionsResult: " + e.getMessage());
                }
            } else {
                // Permission denied, handle accordingly (e.g., show a message)
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }
    //    side Menu Code
    public void showPopup(View v) {
        // Inflates side_menu into a popup anchored on the tapped icon. Only the privacy item has
        // an action, and returning true marks every item click as handled.
        PopupMenu popupMenu=new PopupMenu(this,v);
        MenuInflater inflater=popupMenu.getMenuInflater();
        inflater.inflate(R.menu.side_menu,popupMenu.getMenu());
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId()==R.id.privacyPolicyMenuItemId){
                    String link=getString(R.string.privacy_policy_link);
                    // Opens the link from the privacy_policy_link string with whatever app handles
                    // ACTION_VIEW for it.
                    Intent privacyIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(privacyIntent);
                }
                return true;
            }
        });
    }

}
