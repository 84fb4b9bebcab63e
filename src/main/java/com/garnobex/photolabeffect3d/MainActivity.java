/*
 * Runs the start screen of a photo-effect app. It sizes every view from the screen dimensions,
 * wires its buttons to the camera, the gallery picker, saved images, sharing and store pages, and
 * shows a banner plus two promoted app tiles. Screen width and height are stored on the shared
 * AdManager in onCreate before init and applyLayoutParams read them, and every size is scaled from
 * a 720 by 1280 design. A gallery pick comes back through onActivityResult, which resolves the
 * picked Uri to a file path and an EXIF rotation and hands all three to GalleryScreen. When the
 * network is up, AppListTask fetches replacement tile data in the background, and updateAppViews
 * redraws the tiles on the UI thread.
 */
package com.garnobex.photolabeffect3d;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.cameraeffect3d.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utils.CryptoUtils;
import utils.HttpRequester;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for the camera result; when that result comes back OK, onActivityResult opens
     * the gallery screen with the mImageUri already stored.
     */
    private final int requestCamera = 100;

    /**
     * Request code for the ACTION_GET_CONTENT image picker started from onClick; its result
     * carries the picked Uri in data.getData().
     */
    private final int requestGallery = 200;
    /**
     * Container for the banner; it is hidden in onCreate and made visible only when adHandler
     * receives the loaded message.
     */
    FrameLayout adBar;
    Handler adHandler;
    LinearLayout app1Layout;
    ImageView app1Icon;
    TextView app1Name;
    LinearLayout app2Layout;
    ImageView app2Icon;
    TextView app2Name;
    /**
     * Index 0 feeds the first promoted tile and index 1 the second. Packages start as defaults set
     * in onCreate, and AppListTask may replace entries in all three arrays.
     */
    String[] appPackages = new String[2];
    String[] appLogos = new String[2];
    String[] appNames = new String[2];
    /**
     * Shared singleton; the screenWidth and screenHeight stored on it drive every pixel size
     * computed in this class.
     */
    AdManager appConfig = AdManager.getInstance();
    /**
     * Name of the asset that readAssetFile opens. It is assigned just before each read, so every
     * caller must set it first.
     */
    public String assetFileName;
    ImageView cameraIcon;
    Dialog exitDialog;
    TextView appName;
    TextView downloadTitle;
    LinearLayout galleryLayout;
    ImageView galleryIcon;
    TextView savedText;
    TextView shareText;
    TextView rateText;
    TextView moreText;
    LinearLayout bottomRow;
    LinearLayout savedButton;
    ImageView savedIcon;
    LinearLayout shareButton;
    ImageView shareIcon;
    ImageView moreIcon;
    ImageView rateIcon;
    LinearLayout rateButton;
    LinearLayout moreButton;
    /**
     * Used by AppListTask on its background thread to send the POST request.
     */
    HttpRequester httpRequester = new HttpRequester();
    /**
     * Text sent by the share button; onCreate appends the store link for this package to it.
     */
    String shareMessage = "Hey, Look at this:\n";
    LinearLayout appFrame;
    FrameLayout topFrame;
    /**
     * Image Uri handed to GalleryScreen; it is set from the picker result before openGalleryScreen
     * reads it.
     */
    private Uri mImageUri;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen hides the status bar over this layout, and the title bar was removed just
        // above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        AdManager.packageName = getPackageName();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored before init runs, since init and applyLayoutParams scale by these values over 720
        // and 1280; if they were zero, every computed size would be zero.
        this.appConfig.screenHeight = metrics.heightPixels;
        this.appConfig.screenWidth = metrics.widthPixels;
        this.appConfig.loadAdmobInterstitial(getApplicationContext());
        this.appConfig.initialize(getApplicationContext());

        // The message ends with a blank line and then the store details link built from this app's
        // own package id.
        this.shareMessage = this.shareMessage + "\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
        init();

        // GONE takes no layout space, so the bar stays collapsed while no banner has loaded.
        adBar.setVisibility(View.GONE);
        // Message 123 tells that the banner is ready to be shown
        this.adHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == AdManager.AD_LOADED) {
                    adBar.setVisibility(View.VISIBLE);
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing here.
                return false;
            }
        });

        // Loads the banner into adBar and passes adHandler so the bar can be shown once loading
        // finishes.
        this.appConfig.loadBanner(getApplicationContext(), adBar, this.adHandler);
        // These defaults appear at once; AppListTask may later overwrite the names, icons and
        // packages.
        this.downloadTitle.setText("Download our lovely apps");
        this.app1Name.setText("Monster Land\nPhoto Editor");
        this.app2Name.setText("Cartoon Camera\nLive Effect");
        this.app1Icon.setBackgroundResource(R.drawable.icon_monster);
        this.app2Icon.setBackgroundResource(R.drawable.icon_cartoon_camera_live);
        this.appPackages[0] = "com.garnobex.monster";
        this.appPackages[1] = "com.camera.effect.cameraeffect";
        // Without a network the tiles keep these defaults and the task never starts.
        if (this.appConfig.isNetworkAvailable(getApplicationContext())) {
            new AppListTask().execute();
        }
    }

    /**
     * Finds every view, registers this activity as the click listener for the eight tappable
     * views, sets text sizes and then calls applyLayoutParams. onClick matches views by reference,
     * so these fields must be assigned before any click can arrive.
     */
    private void init() {
        this.topFrame = (FrameLayout) findViewById(R.id.top_frame);
        this.appFrame = (LinearLayout) findViewById(R.id.app_frame);
        this.app1Layout = (LinearLayout) findViewById(R.id.app1);
        this.app1Icon = (ImageView) findViewById(R.id.icon1);
        this.app1Name = (TextView) findViewById(R.id.name1);
        this.app2Layout = (LinearLayout) findViewById(R.id.app2);
        this.app2Icon = (ImageView) findViewById(R.id.icon2);
        this.app2Name = (TextView) findViewById(R.id.name2);
        this.downloadTitle = (TextView) findViewById(R.id.download_title);
        this.appName = (TextView) findViewById(R.id.app_name);
        this.galleryLayout = (LinearLayout) findViewById(R.id.linear1);
        this.galleryIcon = (ImageView) findViewById(R.id.gallery_icon);
        this.cameraIcon = (ImageView) findViewById(R.id.camera_icon);
        this.bottomRow = (LinearLayout) findViewById(R.id.linear2);
        this.savedButton = (LinearLayout) findViewById(R.id.saved_btn);
        this.savedIcon = (ImageView) findViewById(R.id.saved_icon);
        this.savedText = (TextView) findViewById(R.id.saved_text);
        this.shareButton = (LinearLayout) findViewById(R.id.share_btn);
        this.shareIcon = (ImageView) findViewById(R.id.share_icon);
        this.shareText = (TextView) findViewById(R.id.share_text);
        this.rateButton = (LinearLayout) findViewById(R.id.rate_btn);
        this.rateIcon = (ImageView) findViewById(R.id.rate_icon);
        this.rateText = (TextView) findViewById(R.id.rate_text);
        this.moreButton = (LinearLayout) findViewById(R.id.more_btn);
        this.moreIcon = (ImageView) findViewById(R.id.more_icon);
        this.moreText = (TextView) findViewById(R.id.more_text);
        this.adBar = (FrameLayout) findViewById(R.id.adbar);
        this.galleryIcon.setOnClickListener(this);
        this.cameraIcon.setOnClickListener(this);
        this.app1Layout.setOnClickListener(this);
        this.app2Layout.setOnClickListener(this);
        this.savedButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.rateButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        // Text sizes in pixels, scaled from a 720-wide design. For example, a 1080-wide screen gives
        // 1080*25/720 = 37 px, since integer division drops the .5.
        this.downloadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 25) / 720);
        this.app1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 25) / 720);
        this.app2Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 25) / 720);
        // The title uses 60 on the 720 scale, so a 1080-wide screen gives 90 px.
        this.appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 60) / 720);
        this.savedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 25) / 720);
        this.shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 25) / 720);
        this.rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 25) / 720);
        this.moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 25) / 720);
        applyLayoutParams();
    }

    /**
     * Sets absolute pixel sizes for the header, tiles, main buttons and bottom bar. Heights scale
     * by screenHeight over 1280 and widths by screenWidth over 720, except where noted. On a 1080
     * by 1920 screen the top frame is 1920*267/1280 = 400 px, since integer division drops the
     * fraction.
     */
    private void applyLayoutParams() {
        int i = (this.appConfig.screenHeight * 267) / 1280;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, i);
        this.topFrame.setLayoutParams(layoutParams);
        int upheight = (this.appConfig.screenHeight * 70) / 1280;
        FrameLayout.LayoutParams layoutParamsUpBar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, upheight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        this.downloadTitle.setLayoutParams(layoutParamsUpBar);
        // Each tile is 355 of 720 wide and keeps a 355:250 shape; at width 1080 that is 532 px
        // wide and 532*250/355 = 374 px high.
        int width = (355 * this.appConfig.screenWidth) / 720;
        int height = (width * 250) / 355;
        LinearLayout.LayoutParams layoutParamsApp1 = new LinearLayout.LayoutParams(width, height);
        // A 5-unit margin on the inner side of each tile leaves a gap between the two tiles.
        layoutParamsApp1.rightMargin = (this.appConfig.screenWidth * 5) / 720;
        this.app1Layout.setLayoutParams(layoutParamsApp1);
        LinearLayout.LayoutParams layoutParamsApp2 = new LinearLayout.LayoutParams(width, height);
        layoutParamsApp2.leftMargin = (this.appConfig.screenWidth * 5) / 720;
        this.app2Layout.setLayoutParams(layoutParamsApp2);
        // Tile icons are square and sized from height, 90 of 1280, so they are 135 px on a
        // 1920-high screen.
        int height2 = (this.appConfig.screenHeight * 90) / 1280;
        LinearLayout.LayoutParams layoutParamsAppIcon = new LinearLayout.LayoutParams(height2, height2);
        layoutParamsAppIcon.topMargin = (this.appConfig.screenHeight * 60) / 1280;
        this.app1Icon.setLayoutParams(layoutParamsAppIcon);
        // Both icons share one params object, so a later change to it affects both.
        this.app2Icon.setLayoutParams(layoutParamsAppIcon);
        // Gallery and camera buttons are squares 211 of 720 of the width, 316 px at width 1080,
        // with 25 units of margin on each side.
        int mainButtonSize = (211 * this.appConfig.screenWidth) / 720;
        LinearLayout.LayoutParams layoutParamsGallery = new LinearLayout.LayoutParams(mainButtonSize, mainButtonSize);
        layoutParamsGallery.leftMargin = layoutParamsGallery.rightMargin = (this.appConfig.screenWidth * 25) / 720;
        this.galleryIcon.setLayoutParams(layoutParamsGallery);
        this.cameraIcon.setLayoutParams(layoutParamsGallery);
        // Bottom buttons are square and sized from width, and the bar height equals one button:
        // 167*1080/720 = 250 px.
        int buttonsize = (this.appConfig.screenWidth * 167) / 720;
        LinearLayout.LayoutParams layoutParamsButtonsize = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonsize);
        layoutParamsButtonsize.bottomMargin = (this.appConfig.screenHeight * 10) / 1280;
        this.bottomRow.setLayoutParams(layoutParamsButtonsize);
        // The first three buttons share one params object with a right margin; the last gets its
        // own without one, so the row ends flush.
        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(buttonsize, buttonsize);
        layoutParamsButton.rightMargin = (this.appConfig.screenWidth * 10) / 720;
        this.savedButton.setLayoutParams(layoutParamsButton);
        this.shareButton.setLayoutParams(layoutParamsButton);
        this.rateButton.setLayoutParams(layoutParamsButton);
        LinearLayout.LayoutParams layoutParamsMoreButton = new LinearLayout.LayoutParams(buttonsize, buttonsize);
        this.moreButton.setLayoutParams(layoutParamsMoreButton);
        // Bottom icons are 80 of 720, so 120 px at width 1080.
        int icon = (this.appConfig.screenWidth * 80) / 720;
        LinearLayout.LayoutParams layoutParamsIcon = new LinearLayout.LayoutParams(icon, icon);
        layoutParamsIcon.bottomMargin = (this.appConfig.screenHeight * 5) / 1280;
        this.savedIcon.setLayoutParams(layoutParamsIcon);
        this.shareIcon.setLayoutParams(layoutParamsIcon);
        this.rateIcon.setLayoutParams(layoutParamsIcon);
        this.moreIcon.setLayoutParams(layoutParamsIcon);
        LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTextView.bottomMargin = (this.appConfig.screenHeight * 100) / 1280;
        this.appName.setLayoutParams(layoutParamsTextView);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.galleryIcon) {
            // The picker starts only while external storage is mounted; otherwise the tap has no
            // effect.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                // onActivityResult matches on requestGallery.
                startActivityForResult(i, requestGallery);
            }
        } else if (v == this.cameraIcon) {
            // The camera opens CameraScreen without asking for a result, and
            // overridePendingTransition(0, 0) turns off the switch animation.
            startActivity(new Intent(getApplicationContext(), CameraScreen.class));
            overridePendingTransition(0, 0);
        } else if (v == this.app1Layout) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.appPackages[0])));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.appPackages[0])));
            }
        } else if (v == this.app2Layout) {
            // Same store-first fallback, for the second tile's package.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.appPackages[1])));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.appPackages[1])));
            }
        } else if (v == this.savedButton) {
            startActivity(new Intent(getApplicationContext(), StorageActivity.class));
        } else if (v == this.shareButton) {
            // Plain-text share through the system chooser; the toast appears if no app can take
            // the intent.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, this.shareMessage);
            try {
                startActivity(Intent.createChooser(shareIntent, "Share App by..."));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "No Application can found", Toast.LENGTH_SHORT).show();
            }
        } else if (v == this.rateButton) {
            try {
                // Opens the store page for this app's own package id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (v == this.moreButton) {
            try {
                // Opens a publisher search in the store rather than a single app's page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example%20Studio")));
            }
        }
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For requestCamera, openGalleryScreen reads mImageUri as it is already stored; nothing is
        // taken from data.
        if (requestCode == requestCamera) {
            if (resultCode == RESULT_OK) {
                try {
                    openGalleryScreen(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == requestGallery) {
            try {
                this.mImageUri = data.getData();
                openGalleryScreen(2);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Resolves a file path and rotation from mImageUri and passes the Uri string, the path and the
     * orientation as extras. The path may be null when the Uri can't be resolved, and the
     * orientation is then 0.
     */
    private void openGalleryScreen(int imageFrom) {
        String imagePath = getRealPathFromUri(getApplicationContext(), this.mImageUri);
        int orientation = getImageOrientation(getApplicationContext(), this.mImageUri, imagePath);
        Intent intent = new Intent(getApplicationContext(), GalleryScreen.class);
        intent.putExtra("imageUri", this.mImageUri.toString());
        intent.putExtra("path", imagePath);
        intent.putExtra("orientation", orientation);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Maps a Uri to a file system path, or returns null when no rule matches. Document Uris on
     * KitKat and later are split by provider authority; other Uris go by scheme, with content read
     * through the _data column and file taken from its path.
     */
    private String getRealPathFromUri(Context context, Uri uri) {
        String path = null;
        String[] split;
        String type;
        Uri contentUri;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // Ids have the form volume:relative path, so primary:DCIM/a.jpg gives the external
                // storage directory plus /DCIM/a.jpg; any other volume leaves the path null.
                String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(idParts[0])) {
                    path = String.valueOf(Environment.getExternalStorageDirectory()) + "/" + idParts[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // A numeric id is a row of the public downloads. Newer devices give "raw:" ids that
                // hold the file path itself, or "msf:" ids of a media row.
                String id = DocumentsContract.getDocumentId(uri);
                if (id.startsWith("raw:")) {
                    path = id.substring(4);
                } else if (id.startsWith("msf:")) {
                    // For an id such as msf:42, the external Files table is queried for the row
                    // with _id 42.
                    path = queryDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[] { id.substring(4) });
                } else {
                    // A non-numeric id makes Long.valueOf throw NumberFormatException, which
                    // propagates up to the catch in onActivityResult.
                    path = queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue()), null, null);
                }
            } else if (isMediaDocument(uri)) {
                // Media ids have the form type:row id; image:42, for example, selects the images
                // table with _id 42. Types other than image, video or audio leave contentUri null.
                split = DocumentsContract.getDocumentId(uri).split(":");
                type = split[0];

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                }
                String selection = "_id=?";
                String[] selectionArgs = {
                        split[1]
                };

                path = queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Returns the _data value of the first matching row. Returns null when there is no cursor, no
     * row or no _data column, or the query fails.
     */
    private String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };
        String str;
        try {
            // The projection asks only for _data, and with a null sort order the first row is
            // whichever one the provider returns first.
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider doesn't expose _data; the path is
                // then null.
                str = cursor.getString(cursor.getColumnIndexOrThrow(column));
                if (cursor != null) {
                    cursor.close();
                }
                return str;
            }
            if (cursor != null) {
                cursor.close();
            }
            str = null;
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            str = null;
        }
        return str;
    }

    /**
     * These three helpers choose the branch in getRealPathFromUri by comparing the Uri authority
     * with a system documents provider; a null authority gives false.
     */
    private boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the rotation in degrees from the file's EXIF orientation tag: 90, 180 or 270, and 0
     * otherwise, including flipped or unknown tags and any error. A null filePath makes new File
     * throw, which the catch below absorbs, so the result is 0.
     */
    private int getImageOrientation(Context context, Uri photoUri, String filePath) {
        int rotation = 0;
        try {
            // Notifies observers registered for this Uri that its content changed; the EXIF read
            // below uses only the file path.
            context.getContentResolver().notifyChange(photoUri, null);
            ExifInterface exif = new ExifInterface(new File(filePath).getAbsolutePath());
            // A missing tag reads as ORIENTATION_NORMAL and therefore gives 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the exit button in the dialog calls finish.
        showExitDialog();
    }

    /**
     * Builds the dialog once, keeps it in exitDialog and reuses the same views and listeners on
     * later back presses. Sizes follow the 720 by 1280 scale; on a 1080 by 1920 screen the title
     * and the button row are 150 px tall and the row is 1005 px wide.
     */
    private void showExitDialog() {
        if (this.exitDialog == null) {
            this.exitDialog = new Dialog(this, R.style.Theme_Transparent);
            this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.exitDialog.setContentView(R.layout.exit);
            this.exitDialog.setCancelable(true);
            LinearLayout mainLinear = (LinearLayout) this.exitDialog.findViewById(R.id.main_linear);
            TextView title = (TextView) this.exitDialog.findViewById(R.id.title);
            TextView desc = (TextView) this.exitDialog.findViewById(R.id.desc);
            LinearLayout buttonLinear = (LinearLayout) this.exitDialog.findViewById(R.id.button_linear);
            TextView exit = (TextView) this.exitDialog.findViewById(R.id.exit);
            TextView rate = (TextView) this.exitDialog.findViewById(R.id.rate);
            TextView later = (TextView) this.exitDialog.findViewById(R.id.later);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 45) / 720);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 35) / 720);
            exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 33) / 720);
            rate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 33) / 720);
            later.setTextSize(TypedValue.COMPLEX_UNIT_PX, (this.appConfig.screenWidth * 33) / 720);
            int h = (this.appConfig.screenHeight * 100) / 1280;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
            layoutParams.bottomMargin = (this.appConfig.screenHeight * 15) / 1280;
            title.setLayoutParams(layoutParams);
            int w = (this.appConfig.screenWidth * 670) / 720;
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(w, h);
            layoutParams2.bottomMargin = (this.appConfig.screenHeight * 15) / 1280;
            layoutParams2.topMargin = (this.appConfig.screenHeight * 55) / 1280;
            buttonLinear.setLayoutParams(layoutParams2);
            // Exit and later each take weight 1 in the row; rate gets the same weight plus 20-unit
            // margins on both sides.
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            exit.setLayoutParams(layoutParams3);
            later.setLayoutParams(layoutParams3);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams4.leftMargin = layoutParams4.rightMargin = (this.appConfig.screenWidth * 20) / 720;
            rate.setLayoutParams(layoutParams4);
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            layoutParams5.leftMargin = layoutParams5.rightMargin = (this.appConfig.screenWidth * 10) / 720;
            mainLinear.setLayoutParams(layoutParams5);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // Dismissed before finish so no dialog window stays open while the activity
                    // closes.
                    if (MainActivity.this.exitDialog != null && MainActivity.this.exitDialog.isShowing()) {
                        MainActivity.this.exitDialog.dismiss();
                    }
                    MainActivity.this.finish();
                }
            });
            rate.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    if (MainActivity.this.exitDialog != null && MainActivity.this.exitDialog.isShowing()) {
                        MainActivity.this.exitDialog.dismiss();
                    }
                    try {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName())));
                    }
                }
            });
            // Later only dismisses the dialog; it stays built for the next back press.
            later.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    if (MainActivity.this.exitDialog != null && MainActivity.this.exitDialog.isShowing()) {
                        MainActivity.this.exitDialog.dismiss();
                    }
                }
            });
        }
        // Shown only when not already visible, so repeated back presses do not call show again.
        if (this.exitDialog != null && !this.exitDialog.isShowing()) {
            this.exitDialog.show();
        }
    }

    /**
     * Returns CryptoUtils.encrypt of the given text with a fixed key, or an empty string if that
     * throws. Callers use the result as a URL or as a URL prefix.
     */
    public String encrypt(String key) {
        String value = "";
        try {
            value = CryptoUtils.encrypt("YourSecKey", key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads the whole asset named by assetFileName as UTF-8 text, sizing the buffer from
     * available(), and returns an empty string on IOException.
     */
    public String readAssetFile(Context context) {
        InputStream is;
        String json = "";
        try {
            is = context.getAssets().open(assetFileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Runs on the UI thread from onPostExecute after a fetch has succeeded. It shows the fetched
     * names and loads each logo with Picasso from a base built by encrypting the array2.json
     * asset, followed by the logo value, with the loader drawable shown meanwhile. The callbacks
     * are empty, so a failed load gets no handling here.
     */
    void updateAppViews() {
        try {
            this.app1Name.setText(this.appNames[0]);
            this.app2Name.setText(this.appNames[1]);
            // Must be set before the readAssetFile calls below, which open whatever name this
            // field holds at that moment.
            assetFileName = "array2.json";

            // The asset is read and encrypted again for each logo, so both tiles get the same base
            // prefix.
            Picasso.with(getApplicationContext()).load(encrypt(readAssetFile(getApplicationContext())) + this.appLogos[0]).placeholder(R.drawable.loader).into(this.app1Icon, new Callback() {
                @Override // com.squareup.picasso.Callback
                public void onSuccess() {
                }

                @Override // com.squareup.picasso.Callback
                public void onError() {
                }
            });
            Picasso.with(getApplicationContext()).load(encrypt(readAssetFile(getApplicationContext())) + this.appLogos[1]).placeholder(R.drawable.loader).into(this.app2Icon, new Callback() {
                @Override // com.squareup.picasso.Callback
                public void onSuccess() {
                }

                @Override // com.squareup.picasso.Callback
                public void onError() {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when appConfig.isNetworkAvailable() is true. It replaces the two promoted entries with
     * server data and refreshes the tiles.
     */
    private class AppListTask extends AsyncTask<String, Integer, String> {
        /**
         * Set only after every field has been parsed; onPostExecute checks it, so partly parsed
         * data never reaches the views.
         */
        boolean loaded = false;

        /**
         * Posts the package name under the key app to the URL built from the array1.json asset,
         * then parses the reply. It always returns null, and the outcome is carried by loaded
         * instead. A null response makes contains throw, which is caught, leaving loaded false.
         */
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("app", MainActivity.this.getPackageName()));
                String response = null;
                // Set before readAssetFile so that the request URL comes from array1.json.
                MainActivity.this.assetFileName = "array1.json";
                response = MainActivity.this.httpRequester.makeHttpRequest(encrypt(readAssetFile(getApplicationContext())), "POST", nameValuePairs);

                // The response must hold a "data" array with at least two objects, each with name,
                // package and logo. A missing second object or field throws before the packages,
                // which the tiles open, are stored, so loaded stays false and the tiles keep their
                // defaults.
                if (response.contains("data")) {
                    // Each field parses the whole response again. The name and logo at index 0 may
                    // already be written when a later field throws, but the views are refreshed
                    // only when loaded is true.
                    MainActivity.this.appNames[0] = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("name");
                    String package0 = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("package");
                    MainActivity.this.appLogos[0] = new JSONObject(response).getJSONArray("data").getJSONObject(0).getString("logo");
                    MainActivity.this.appNames[1] = new JSONObject(response).getJSONArray("data").getJSONObject(1).getString("name");
                    String package1 = new JSONObject(response).getJSONArray("data").getJSONObject(1).getString("package");
                    MainActivity.this.appLogos[1] = new JSONObject(response).getJSONArray("data").getJSONObject(1).getString("logo");
                    MainActivity.this.appPackages[0] = package0;
                    MainActivity.this.appPackages[1] = package1;
                    this.loaded = true;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so the views can be touched here; nothing
         * happens when loading failed.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (this.loaded) {
                MainActivity.this.updateAppViews();
            }
        }

    }
}
