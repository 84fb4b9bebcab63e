/*
 * Shows the saved picture with a row of share buttons and a banner ad. onCreate puts
 * appState.bitmap in the preview and reads the file path from the "Path" extra. Each share tap
 * turns that path into a content URI through FileProvider and sends it in an ACTION_SEND intent,
 * together with a store link built from getPackageName. Three buttons each target one app by
 * package name and check first that it is installed; moreButton opens the system chooser instead.
 * Leaving through backButton or the back key first calls appState.showAdIfReady with false, while
 * onCreate calls it with true.
 */
package com.garnobex.photolabeffect3d;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.cameraeffect3d.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener {

	LinearLayout mainLayout;
	FrameLayout topBar, imageFrame, adBar;
	ImageView backButton, closeButton, previewImage;
	TextView titleText;
	ProgressBar progressBar;

	LinearLayout facebookButton, whatsappButton, instagramButton, moreButton;
	ImageView facebookIcon, whatsappIcon, instagramIcon, moreIcon;
	TextView facebookText, whatsappText, instagramText, moreText;
	LinearLayout buttonLayout;

	String imagePath;
	AdView adView;
	/**
	 * Shared AdManager; supplies the screen size, the text scale and the bitmap shown as the
	 * preview.
	 */
	AdManager appState = AdManager.getInstance();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.save_dialog);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		appState.showAdIfReady(getApplicationContext(), true);
		initViews();
		progressBar.setVisibility(View.GONE);
		previewImage.setImageBitmap(appState.bitmap);
		// The starting intent must carry extras holding a "Path" string; with no extras getExtras
		// returns null and this line throws.
		imagePath = getIntent().getExtras().getString("Path");

		try {
			adView = new AdView(this,
					getResources().getString(R.string.banner_id_fb), AdSize.BANNER_HEIGHT_50);
			adBar.addView(adView);
			adView.loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		mainLayout = (LinearLayout) findViewById(R.id.main_linear);
		topBar = (FrameLayout) findViewById(R.id.top_linear);
		backButton = (ImageView) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		closeButton = (ImageView) findViewById(R.id.close);
		imageFrame = (FrameLayout) findViewById(R.id.image_frame);
		previewImage = (ImageView) findViewById(R.id.image);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		adBar = (FrameLayout) findViewById(R.id.adbar);
		buttonLayout = (LinearLayout) findViewById(R.id.button_linear);

		facebookButton = (LinearLayout) findViewById(R.id.share_btn1);
		facebookIcon = (ImageView) findViewById(R.id.shareicon1);
		facebookText = (TextView) findViewById(R.id.sharetext1);

		whatsappButton = (LinearLayout) findViewById(R.id.share_btn2);
		whatsappIcon = (ImageView) findViewById(R.id.shareicon2);
		whatsappText = (TextView) findViewById(R.id.sharetext2);

		instagramButton = (LinearLayout) findViewById(R.id.share_btn3);
		instagramIcon = (ImageView) findViewById(R.id.shareicon3);
		instagramText = (TextView) findViewById(R.id.sharetext3);

		moreButton = (LinearLayout) findViewById(R.id.share_btn4);
		moreIcon = (ImageView) findViewById(R.id.shareicon4);
		moreText = (TextView) findViewById(R.id.sharetext4);

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(40));
		facebookText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(25));
		whatsappText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(25));
		instagramText
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(25));
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(25));

		layoutViews();

		facebookButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Sizes views against a 720x1280 reference. On 1080x1920 the top bar is 1920*100/1280 = 150
	 * tall, each icon is 1080*80/720 = 120 square with 7 below (7.5 truncated), imageFrame fills
	 * the spare height by weight 1 with 7 margins, the button row has 22 above and 7 below, and
	 * backButton is 150 square with a left margin of 15.
	 */
	private void layoutViews() {
		int height = appState.screenHeight * 100 / 1280;
		LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		topBar.setLayoutParams(parameters);

		int size = appState.screenWidth * 80 / 720;
		// The four icons share this one params object, so changing it later resizes all of them.
		parameters = new LinearLayout.LayoutParams(size, size);
		parameters.bottomMargin = appState.screenWidth * 5 / 720;
		facebookIcon.setLayoutParams(parameters);
		whatsappIcon.setLayoutParams(parameters);
		instagramIcon.setLayoutParams(parameters);
		moreIcon.setLayoutParams(parameters);

		parameters = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		parameters.setMargins(appState.screenWidth * 5 / 720,
				appState.screenWidth * 5 / 720, appState.screenWidth * 5 / 720,
				appState.screenWidth * 5 / 720);
		imageFrame.setLayoutParams(parameters);

		parameters = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		parameters.topMargin = appState.screenHeight * 15 / 1280;
		parameters.bottomMargin = appState.screenHeight * 5 / 1280;
		buttonLayout.setLayoutParams(parameters);

		int buttonSize = appState.screenHeight * 100 / 1280;
		FrameLayout.LayoutParams buttonParameters = new FrameLayout.LayoutParams(
				buttonSize, buttonSize, Gravity.LEFT);
		buttonParameters.leftMargin = appState.screenWidth * 10 / 720;
		backButton.setLayoutParams(buttonParameters);
	}

	@Override
	public void onClick(View v) {
		// The three targeted branches differ only in package name and message text; isAppInstalled
		// runs first, so a missing app gets a toast and no intent is sent.
		if (v == facebookButton) {
			String packageName = "com.facebook.katana";
			if (isAppInstalled(packageName)) {
				try {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("image/text");
					// setPackage restricts delivery to that one app; if it has no matching
					// activity, startActivity throws ActivityNotFoundException, which is shown as
					// the not-installed toast.
					shareIntent.setPackage(packageName);
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"http://play.google.com/store/apps/details?id="
											+ getPackageName());
					// getUriForFile needs a provider with authority packageName + ".fileprovider"
					// and a path configuration covering the file; otherwise it throws
					// IllegalArgumentException and the generic failure toast appears. new File
					// also throws when imagePath is null.
					shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
							getPackageName() + ".fileprovider", new File(imagePath)));
					// Lets the receiving app read the content URI; without this grant the target
					// cannot open the picture.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(shareIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							e instanceof ActivityNotFoundException ? "Facebook is not installed"
									: "Could not share the picture", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Facebook is not installed", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v == whatsappButton) {
			String packageName = "com.whatsapp";
			if (isAppInstalled(packageName)) {
				try {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("image/text");
					shareIntent.setPackage(packageName);
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"http://play.google.com/store/apps/details?id="
											+ getPackageName());
					shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
							getPackageName() + ".fileprovider", new File(imagePath)));
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(shareIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							e instanceof ActivityNotFoundException ? "Whatsapp is not installed"
									: "Could not share the picture", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Whatsapp is not installed", Toast.LENGTH_SHORT).show();
			}
		} else if (v == instagramButton) {
			String packageName = "com.instagram.android";
			if (isAppInstalled(packageName)) {
				try {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("image/text");
					shareIntent.setPackage(packageName);
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"http://play.google.com/store/apps/details?id="
											+ getPackageName());
					shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
							getPackageName() + ".fileprovider", new File(imagePath)));
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(shareIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							e instanceof ActivityNotFoundException ? "Instagram is not installed"
									: "Could not share the picture", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Instagram is not installed", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (v == moreButton) {
			// No package is set, so every app that accepts the intent is offered, and no install
			// check is needed.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("image/text");
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					"http://play.google.com/store/apps/details?id="
							+ getPackageName());
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
					getPackageName() + ".fileprovider", new File(imagePath)));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The chooser asks the user each time instead of using a saved default app.
			startActivity(Intent.createChooser(shareIntent, "Share Image by..."));
		} else if (v == backButton) {
			appState.showAdIfReady(getApplicationContext(), false);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// adView is null only if its creation in onCreate threw before assignment.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		appState.showAdIfReady(getApplicationContext(), false);
		super.onBackPressed();
	}

	/**
	 * Looks the package up with GET_ACTIVITIES: NameNotFoundException means not installed, and any
	 * other result counts as installed. On Android 11 and later this lookup also depends on the
	 * manifest declaring package visibility.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
