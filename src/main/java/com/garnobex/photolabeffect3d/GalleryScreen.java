/*
 * Loads the photo named in the launching intent, shows a half-size copy filtered through a GPU
 * shader, and saves a full-size filtered PNG before opening ShareActivity with its path. Layout
 * sizes are computed in onCreate from the screen size held by the AdManager singleton, and a row
 * of gradient thumbnails is built from a list of color pairs. The direction buttons, the seek bar
 * and the thumbnails each change the shared fields effectMode, startColor and endColor and then
 * call updatePreview. The capture button runs SaveAndShareTask, which renders the same parameters
 * on the full-size bitmap off the main thread and writes the file.
 */
package com.garnobex.photolabeffect3d;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.cameraeffect3d.R;

import filter.EffectParams;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import model.ColorPair;
import model.RgbColor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import utils.BitmapUtils;
import utils.PreferenceManager;

public class GalleryScreen extends Activity implements OnClickListener {
	/**
	 * adBar stays hidden until the ad handler receives AD_LOADED.
	 */
	FrameLayout topFrame, adBar;
	LinearLayout mainLayout;
	FrameLayout photoFrame;
	ImageView previewImage;
	// horizontalview of Effects
	HorizontalScrollView horizontalScroll;
	LinearLayout scrollLayout;
	// back and save button
	ImageView backButton, saveButton;
	// one horizontalview bottom layout
	LinearLayout bottomLayout;
	// effect item
	FrameLayout[] frameItems;
	/**
	 * Both arrays are parallel to frameItems and colorPairs: index i in each refers to the same
	 * thumbnail item.
	 */
	ImageView[] objectImages;
	ImageView[] downloadImages;
	// data field
	AdManager config = AdManager.getInstance();

	/**
	 * Colors used before any thumbnail is tapped, red to cyan. They equal the second color pair,
	 * though no thumbnail is highlighted at start.
	 */
	RgbColor startColor = new RgbColor(1, 0, 0);
	RgbColor endColor = new RgbColor(0, 1, 1);

	/**
	 * Filled once by loadColorPairs. The order fixes thumbnail positions and which items are
	 * locked, since index 12 onward needs a purchase.
	 */
	ArrayList<ColorPair> colorPairs = new ArrayList<ColorPair>();

	FrameLayout drawFrame;

	/**
	 * 0 is left-right, 1 diagonal and 2 up-down, as set by selectDirection; both render methods
	 * read it to choose which shift the seek bar drives.
	 */
	int effectMode = 0;

	/**
	 * Written by saveResultImage on the background thread and read by onPostExecute afterwards;
	 * null means the write failed.
	 */
	String savedPath;

	/**
	 * Full-resolution image from the intent; only the save path filters it.
	 */
	Bitmap sourceBitmap;
	/**
	 * Half-width, half-height copy of sourceBitmap (a quarter of the pixels) used for every live
	 * preview render.
	 */
	Bitmap previewBitmap;
	Bitmap resultBitmap;

	ProgressDialog progressDialog;
	ProgressBar progressBar;

	TextView titleText;
	TextView leftRightText, diagonalText, upDownText;

	LinearLayout captureButton, leftRightButton, diagonalButton,
			upDownButton;
	ImageView leftRightIcon, diagonalIcon, upDownIcon, captureIcon;
	TextView captureText;
	Handler handler;

	/**
	 * Its progress, divided by 100 and multiplied by a per-mode rate, gives the shift strength.
	 */
	SeekBar effectSeekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main22);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		config.showAdIfReady(getApplicationContext(), true);

		bindViews();

		progressDialog = new ProgressDialog(this);
		progressBar.setVisibility(View.GONE);

		selectDirection(0, false);

		// Any failure here, such as missing extras making b null, is caught and printed, which
		// leaves both bitmaps null and no preview shown.
		try {
			Bundle b = getIntent().getExtras();
			String appTempPath = b.getString("path");
			int orientation = b.getInt("orientation");
			sourceBitmap = BitmapUtils.loadBitmap(this, appTempPath,
					orientation);
			// Passing false skips bilinear filtering. A 2000x1500 source gives a 1000x750 preview.
			previewBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, false);

			updatePreview();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		setupAdBanner();

	}

	private void bindViews() {
		mainLayout = (LinearLayout) findViewById(R.id.main_linear);
		backButton = (ImageView) findViewById(R.id.back_btn);
		saveButton= (ImageView) findViewById(R.id.save_btn);
		photoFrame = (FrameLayout) findViewById(R.id.photo_frame);
		horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalview);
		scrollLayout = (LinearLayout) findViewById(R.id.linear_scroll);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
		adBar=(FrameLayout) findViewById(R.id.adbar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		topFrame = (FrameLayout) findViewById(R.id.top_frame);

		titleText = (TextView) findViewById(R.id.title);

		captureButton = (LinearLayout) findViewById(R.id.capture_btn);
		captureIcon = (ImageView) findViewById(R.id.capture_icon);
		captureText = (TextView) findViewById(R.id.capture_text);

		leftRightButton = (LinearLayout) findViewById(R.id.left_right_btn);
		leftRightIcon = (ImageView) findViewById(R.id.left_right_icon);
		leftRightText = (TextView) findViewById(R.id.left_right_text);

		diagonalButton = (LinearLayout) findViewById(R.id.diagonal_btn);
		diagonalIcon = (ImageView) findViewById(R.id.diagonal_icon);
		diagonalText = (TextView) findViewById(R.id.diagonal_text);

		upDownButton = (LinearLayout) findViewById(R.id.up_down_btn);
		upDownIcon = (ImageView) findViewById(R.id.up_down_icon);
		upDownText = (TextView) findViewById(R.id.up_down_text);

		effectSeekBar = (SeekBar) findViewById(R.id.seekBar);

		drawFrame = (FrameLayout) findViewById(R.id.cfdraw);
		previewImage = (ImageView) findViewById(R.id.iv_image);

		// The save button is hidden; saving goes through the capture button instead.
		saveButton.setVisibility(View.GONE);

		applyLayoutSizes();

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		leftRightButton.setOnClickListener(this);
		diagonalButton.setOnClickListener(this);
		upDownButton.setOnClickListener(this);

		// Text sizes scale from a 720-pixel reference width: on a 1080-wide screen the title is
		// 42*1080/720 = 63 px.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenWidth * 42 / 720);

		captureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenWidth * 30 / 720);

		leftRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenWidth * 20 / 720);

		diagonalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenWidth * 20 / 720);

		upDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.screenWidth * 20 / 720);

		createEffectItems();




		// Dragging re-renders the preview on each progress change unless a render is already
		// flagged in progress. The final position is always rendered on release, so a skipped
		// intermediate value is never left showing.
		effectSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (!isUpdating) {
							updatePreview();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview();
					}

				});
	}

	/**
	 * Every size is a fraction of a 720x1280 reference, with heights scaled by screenHeight and
	 * widths by screenWidth. Integer division truncates: a 1920-high screen gives a scroll height
	 * of 140*1920/1280 = 210 px.
	 */
	private void applyLayoutSizes() {
		int scrollHeight = config.screenHeight * 140 / 1280;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, scrollHeight);
		horizontalScroll.setLayoutParams(params);

		int btnWidth = config.screenHeight * 80 / 1280;

		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
				btnWidth, btnWidth, Gravity.LEFT | Gravity.TOP);
		fParams.leftMargin = config.screenHeight * 10 / 1280;
		fParams.topMargin = config.screenHeight * 10 / 1280;
		backButton.setLayoutParams(fParams);

		fParams = new FrameLayout.LayoutParams(btnWidth, btnWidth,
				Gravity.RIGHT | Gravity.TOP);
		fParams.rightMargin = config.screenHeight * 10 / 1280;
		fParams.topMargin = config.screenHeight * 10 / 1280;
		saveButton.setLayoutParams(fParams);

		int progressWidth = config.screenWidth * 120 / 720;
		FrameLayout.LayoutParams pParams = new FrameLayout.LayoutParams(
				progressWidth, progressWidth, Gravity.CENTER);
		progressBar.setLayoutParams(pParams);

		// photo frame layout
		int photoWidth = config.screenWidth * 720 / 720;
		FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(
				photoWidth, photoWidth, Gravity.CENTER_HORIZONTAL);

		photoFrame.setLayoutParams(photoParams);

		photoFrame.setPadding(0, config.screenWidth * 5 / 720, 0,
				config.screenWidth * 5 / 720);

		// top frame layout

		int topFrameHeight = config.screenHeight * 100 / 1280;
		LinearLayout.LayoutParams tFrameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, topFrameHeight);

		topFrame.setLayoutParams(tFrameParams);

		// seek bar parameter

		int seekbarWidth = config.screenWidth * 700 / 720;
		LinearLayout.LayoutParams seekbarParams = new LinearLayout.LayoutParams(
				seekbarWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		seekbarParams.topMargin = config.screenHeight * 10 / 1280;
		seekbarParams.bottomMargin = config.screenHeight * 10 / 1280;

		seekbarParams.gravity = Gravity.CENTER_HORIZONTAL;

		effectSeekBar.setLayoutParams(seekbarParams);

		effectSeekBar.setPadding(config.screenWidth * 30 / 720, 0,
				config.screenWidth * 30 / 720, 0);

		// capture button parameter
		int captureWidth = config.screenWidth * 250 / 720;
		// The capture button keeps a 250:60 ratio, so a 720-wide screen gives 250x60; its icon is
		// 45/375 of the width, 250*45/375 = 30 px.
		int captureHeight = captureWidth * 60 / 250;

		LinearLayout.LayoutParams captureParams = new LinearLayout.LayoutParams(
				captureWidth, captureHeight);
		captureParams.gravity = Gravity.CENTER_HORIZONTAL;
		captureButton.setLayoutParams(captureParams);

		int cIconWidth = captureWidth * 45 / 375;
		LinearLayout.LayoutParams cIconParams = new LinearLayout.LayoutParams(
				cIconWidth, cIconWidth);
		cIconParams.rightMargin = config.screenWidth * 7 / 720;
		captureIcon.setLayoutParams(cIconParams);

		// direction buttons

		int dButtonWidth = config.screenWidth * 200 / 720;
		// Direction buttons are 200x60 on a 720-wide screen, with icons 200*45/200 = 45 px square.
		int dButtonHeight = dButtonWidth * 60 / 200;
		LinearLayout.LayoutParams dButtonParams = new LinearLayout.LayoutParams(
				dButtonWidth, dButtonHeight);
		dButtonParams.leftMargin = config.screenWidth * 7 / 720;
		dButtonParams.rightMargin = config.screenWidth * 7 / 720;

		// All three buttons get the same LayoutParams instance, so any later change to
		// dButtonParams affects all of them.
		leftRightButton.setLayoutParams(dButtonParams);
		diagonalButton.setLayoutParams(dButtonParams);
		upDownButton.setLayoutParams(dButtonParams);

		int dIconWidth = dButtonWidth * 45 / 200;
		LinearLayout.LayoutParams dIconParams = new LinearLayout.LayoutParams(
				dIconWidth, dIconWidth);
		dIconParams.rightMargin = config.screenWidth * 7 / 720;
		leftRightIcon.setLayoutParams(dIconParams);
		diagonalIcon.setLayoutParams(dIconParams);
		upDownIcon.setLayoutParams(dIconParams);

	}

	/**
	 * Counts interactions. Once the count exceeds clickLimit it resets to 0 and an ad is
	 * requested: with a limit of 3, the fourth call triggers it.
	 */
	private void recordUsage() {
		config.clickCount = config.clickCount + 1;
		if (config.clickCount > config.clickLimit) {
			config.clickCount = 0;
			config.showAdIfReady(getApplicationContext(), false);
		}
	}

	@Override
	public void onBackPressed() {
		config.showAdIfReady(getApplicationContext(), false);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton || v == saveButton) {
			// back and save buttons have no action here
		} else if (v == captureButton) {

			// A new task is created on every tap because an AsyncTask instance can be executed
			// only once.
			new SaveAndShareTask().execute();
		} else if (v == leftRightButton) {
			selectDirection(0, true);
		} else if (v == diagonalButton) {
			selectDirection(1, true);
		} else if (v == upDownButton) {
			selectDirection(2, true);
		}
	}

	private void setupAdBanner() {
		// ad handler
		adBar.setVisibility(View.GONE);
		// Only AD_LOADED reveals the banner. Returning false leaves the message unconsumed, and
		// other message codes change nothing.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == AdManager.AD_LOADED)
					adBar.setVisibility(View.VISIBLE);
				return false;
			}

		});

		config.loadBanner(getApplicationContext(), adBar, handler);
	}

	/**
	 * doInBackground runs off the main thread. onPostExecute runs on it after the file is written
	 * and is the only place that starts ShareActivity; when the file could not be written it says
	 * so instead.
	 */
	private class SaveAndShareTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Saving...");
			// A non-cancelable dialog blocks taps on the direction buttons and thumbnails while
			// the save runs.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// Views are drawn on the UI thread, before the background part starts.
			captureView(drawFrame);
		}

		@Override
		protected String doInBackground(String... params) {
			// Filtering and file writing both happen on this background thread, which is why
			// savedPath and isUpdating are set from here.
			saveResultImage();
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			progressDialog.dismiss();
			if (savedPath == null) {
				Toast.makeText(getApplicationContext(), "Could not save the picture",
						Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// From KitKat on, only the new file is scanned. Older versions broadcast
				// MEDIA_MOUNTED for the whole Pictures directory.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(new File(savedPath));
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				} else {
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://"
									+ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// ShareActivity receives the file location under the key "Path".
			Intent intent = new Intent(getApplicationContext(),ShareActivity.class);
			intent.putExtra("Path", savedPath);

			startActivity(intent);

		}
	}

	private void saveResultImage() {
		// While this is true, seek bar progress changes skip their preview render.
		isUpdating = true;
		float horizontalShift = 0f;
		float verticalShift = 0f;

		// Same mapping as updatePreview. Mode 0 drives only the horizontal shift, mode 2 only the
		// vertical one, and mode 1 both at a lower 0.16 rate. Any other mode leaves both at 0.
		if (effectMode == 0) {
			horizontalShift = effectSeekBar.getProgress() * 0.2f / 100;
		} else if (effectMode == 1) {
			horizontalShift = effectSeekBar.getProgress() * 0.16f / 100;
			verticalShift = effectSeekBar.getProgress() * 0.16f / 100;
		} else if (effectMode == 2) {
			verticalShift = effectSeekBar.getProgress() * 0.2f / 100;
		}

		// The filter is applied to sourceBitmap, not previewBitmap, so the saved image has the
		// full resolution.
		GPUImage gpuImage = new GPUImage(this);

		gpuImage.setFilter(new EffectParams(horizontalShift, verticalShift, startColor.getRed(),
				startColor.getGreen(), startColor.getBlue(), endColor.getRed(), endColor.getGreen(),
				endColor.getBlue()));

		resultBitmap = gpuImage.getBitmapWithFilterApplied(sourceBitmap);

		isUpdating = false;

		// save

		config.bitmap = resultBitmap;

		File directory;

		// The file goes into a "3D Effect" folder under the public Pictures directory. The mkdirs
		// result is not checked, so a folder that cannot be created shows up as the
		// FileNotFoundException below.
		directory = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "3D Effect");

		if (!directory.exists()) {
			directory.mkdirs();
		}

		// The name has one-second resolution, so two saves within the same second produce the same
		// path, and the second overwrites the first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		String dateTaken = sdf.format(date);

		String filename = "3d_effect_" + dateTaken + ".png";

		String _path = directory.getPath() + File.separator + filename;

		// savedPath is set to null when writing fails.
		savedPath = _path;

		// The try-with-resources closes the stream on every path. PNG is lossless, so the quality
		// value 100 has no effect on the output.
		try (FileOutputStream out = new FileOutputStream(_path)) {

			// compress answers false when a write fails, e.g. on a full storage.
			if (!config.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("PNG not written: " + _path);
			}
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			savedPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			savedPath = null;
		} catch (Exception e) {
			e.printStackTrace();
			savedPath = null;
		}

	}

	/**
	 * Draws the view at its current size into a new ARGB_8888 bitmap. The view must already be
	 * laid out, because a zero width or height makes createBitmap throw IllegalArgumentException.
	 */
	public Bitmap captureView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Re-applies the view's current bounds before drawing, so it draws at its on-screen size.
		view.layout(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * Every button is first reset to unselected and then one is highlighted. An index outside 0 to
	 * 2 leaves all three unselected, and both renderers then use zero shifts.
	 */
	private void selectDirection(int index, boolean flag) {

		effectMode = index;

		leftRightButton.setBackgroundResource(R.drawable.unselect_btn);
		diagonalButton.setBackgroundResource(R.drawable.unselect_btn);
		upDownButton.setBackgroundResource(R.drawable.unselect_btn);
		if (index == 0) {
			leftRightButton.setBackgroundResource(R.drawable.capture_btn);
		} else if (index == 1) {
			diagonalButton.setBackgroundResource(R.drawable.capture_btn);
		} else if (index == 2) {
			upDownButton.setBackgroundResource(R.drawable.capture_btn);
		}

		// flag is false only at startup, so the first selection neither counts as a click nor
		// renders.
		if (flag) {
			recordUsage();
			updatePreview();
		}
	}

	/**
	 * Set for the length of a render by updatePreview on the UI thread and by saveResultImage on
	 * the task thread.
	 */
	boolean isUpdating = false;

	/**
	 * Creates a fresh GPUImage on each call and filters the half-size previewBitmap on the UI
	 * thread, so each seek bar step costs one GPU pass.
	 */
	public void updatePreview() {

		isUpdating = true;

		float horizontalShift = 0f;
		float verticalShift = 0f;

		// This progress-to-parameter mapping must stay identical to the one in saveResultImage, or
		// the saved image will differ from the preview. At progress 50, mode 0 gives a horizontal
		// shift of 0.1, mode 1 gives 0.08 for both shifts, and mode 2 gives a vertical shift of 0.1.
		if (effectMode == 0) {
			horizontalShift = effectSeekBar.getProgress() * 0.2f / 100;
		} else if (effectMode == 1) {
			horizontalShift = effectSeekBar.getProgress() * 0.16f / 100;
			verticalShift = effectSeekBar.getProgress() * 0.16f / 100;
		} else if (effectMode == 2) {
			verticalShift = effectSeekBar.getProgress() * 0.2f / 100;
		}

		GPUImage gpuImage = new GPUImage(this);

		gpuImage.setFilter(new EffectParams(horizontalShift, verticalShift, startColor.getRed(),
				startColor.getGreen(), startColor.getBlue(), endColor.getRed(), endColor.getGreen(),
				endColor.getBlue()));
		previewImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(previewBitmap));

		isUpdating = false;

	}

	/**
	 * Builds 22 pairs, each followed by the same two colors in reverse order. All components are
	 * floats from 0 to 1, either literal or converted from hex by parseHexColor.
	 */
	private void loadColorPairs() {
		ColorPair pair1 = new ColorPair();
		pair1.setStartColor(new RgbColor(0f, 1f, 1f));
		pair1.setEndColor(new RgbColor(1f, 0f, 0f));
		colorPairs.add(pair1);

		ColorPair pair2 = new ColorPair();
		pair2.setStartColor(new RgbColor(1f, 0f, 0f));
		pair2.setEndColor(new RgbColor(0f, 1f, 1f));
		colorPairs.add(pair2);

		ColorPair pair3 = new ColorPair();
		pair3.setStartColor(new RgbColor(1f, 1f, 0f));
		pair3.setEndColor(new RgbColor(0f, 0f, 1f));
		colorPairs.add(pair3);

		ColorPair pair4 = new ColorPair();
		pair4.setStartColor(new RgbColor(0f, 0f, 1f));
		pair4.setEndColor(new RgbColor(1f, 1f, 0f));
		colorPairs.add(pair4);

		ColorPair pair5 = new ColorPair();
		pair5.setStartColor(new RgbColor(1f, 0f, 1f));
		pair5.setEndColor(new RgbColor(0f, 1f, 0f));
		colorPairs.add(pair5);

		ColorPair pair6 = new ColorPair();
		pair6.setStartColor(new RgbColor(0f, 1f, 0f));
		pair6.setEndColor(new RgbColor(1f, 0f, 1f));
		colorPairs.add(pair6);

		ColorPair pair7 = new ColorPair();
		pair7.setStartColor(parseHexColor("#000fff"));
		pair7.setEndColor(parseHexColor("#fff000"));
		colorPairs.add(pair7);

		ColorPair pair8 = new ColorPair();
		pair8.setStartColor(parseHexColor("#fff000"));
		pair8.setEndColor(parseHexColor("#000fff"));
		colorPairs.add(pair8);

		ColorPair pair9 = new ColorPair();
		pair9.setStartColor(parseHexColor("#ff000f"));
		pair9.setEndColor(parseHexColor("#00fff0"));
		colorPairs.add(pair9);

		ColorPair pair10 = new ColorPair();
		pair10.setStartColor(parseHexColor("#00fff0"));
		pair10.setEndColor(parseHexColor("#ff000f"));
		colorPairs.add(pair10);

		ColorPair pair11 = new ColorPair();
		pair11.setStartColor(parseHexColor("#f000ff"));
		pair11.setEndColor(parseHexColor("#0fff00"));
		colorPairs.add(pair11);

		ColorPair pair12 = new ColorPair();
		pair12.setStartColor(parseHexColor("#0fff00"));
		pair12.setEndColor(parseHexColor("#f000ff"));
		colorPairs.add(pair12);

		ColorPair pair13 = new ColorPair();
		pair13.setStartColor(parseHexColor("#f0f000"));
		pair13.setEndColor(parseHexColor("#0f0fff"));
		colorPairs.add(pair13);

		ColorPair pair14 = new ColorPair();
		pair14.setStartColor(parseHexColor("#0f0fff"));
		pair14.setEndColor(parseHexColor("#f0f000"));
		colorPairs.add(pair14);

		ColorPair pair15 = new ColorPair();
		pair15.setStartColor(parseHexColor("#00f0f0"));
		pair15.setEndColor(parseHexColor("#ff0f0f"));
		colorPairs.add(pair15);

		ColorPair pair16 = new ColorPair();
		pair16.setStartColor(parseHexColor("#ff0f0f"));
		pair16.setEndColor(parseHexColor("#00f0f0"));
		colorPairs.add(pair16);

		ColorPair pair17 = new ColorPair();
		pair17.setStartColor(parseHexColor("#000ff0"));
		pair17.setEndColor(parseHexColor("#fff00f"));
		colorPairs.add(pair17);

		ColorPair pair18 = new ColorPair();
		pair18.setStartColor(parseHexColor("#fff00f"));
		pair18.setEndColor(parseHexColor("#000ff0"));
		colorPairs.add(pair18);

		ColorPair pair19 = new ColorPair();
		pair19.setStartColor(parseHexColor("#0ff000"));
		pair19.setEndColor(parseHexColor("#f00fff"));
		colorPairs.add(pair19);

		ColorPair pair20 = new ColorPair();
		pair20.setStartColor(parseHexColor("#f00fff"));
		pair20.setEndColor(parseHexColor("#0ff000"));
		colorPairs.add(pair20);

		ColorPair pair21 = new ColorPair();
		pair21.setStartColor(parseHexColor("#f0000f"));
		pair21.setEndColor(parseHexColor("#0ffff0"));
		colorPairs.add(pair21);

		ColorPair pair22 = new ColorPair();
		pair22.setStartColor(parseHexColor("#0ffff0"));
		pair22.setEndColor(parseHexColor("#f0000f"));
		colorPairs.add(pair22);

	}

	/**
	 * On return, for example from RemoveActivity, lock badges are hidden if a purchase flag is now
	 * set. Badges are never shown again here, even if the flags are cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (PreferenceManager.isPurchased()
				|| PreferenceManager.isProUnlocked()) {
			for (int i = 0; i < frameItems.length; i++) {
				if (downloadImages[i] != null) {
					downloadImages[i].setVisibility(View.GONE);

				}
			}
		}
	}

	/**
	 * colorPairs must be filled before the arrays are sized, because their length comes from
	 * colorPairs.size().
	 */
	private void createEffectItems() {
		loadColorPairs();

		frameItems = new FrameLayout[colorPairs.size()];
		objectImages = new ImageView[colorPairs.size()];
		downloadImages = new ImageView[colorPairs.size()];

		// Thumbnail items are 120 px square on a 720-wide screen, with 7 px side margins and 10 px
		// padding at that width.
		int objWidth = config.screenWidth * 120 / 720;

		for (int i = 0; i < frameItems.length; i++) {
			View view = getLayoutInflater().inflate(
					R.layout.frame_list_item, null);
			frameItems[i] = (FrameLayout) view.findViewById(R.id.frame);
			objectImages[i] = (ImageView) view.findViewById(R.id.object_image);
			downloadImages[i] = (ImageView) view
					.findViewById(R.id.download_image);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					objWidth, objWidth, Gravity.CENTER);
			params.leftMargin = config.screenWidth * 7 / 720;
			params.rightMargin = config.screenWidth * 7 / 720;
			frameItems[i].setLayoutParams(params);

			int objPadding = config.screenWidth * 10 / 720;
			frameItems[i].setPadding(objPadding, objPadding, objPadding,
					objPadding);

			// Each thumbnail is a 200 px gradient bitmap, which the ImageView scales to the item
			// size.
			objectImages[i].setImageBitmap(createGradientThumbnail(200,
					colorPairs.get(i).getStartColor(), colorPairs.get(i).getEndColor()));

			if (PreferenceManager.isProUnlocked()
					|| PreferenceManager.isPurchased()
					) {
				downloadImages[i].setVisibility(View.GONE);

			} else {
				// Without a purchase, indices 12 to 21 (the last ten pairs) get a lock badge. This
				// matches the i < 12 test in thumbClickListener.
				if (i > 11) {
					downloadImages[i].setVisibility(View.VISIBLE);
					downloadImages[i].setBackgroundResource(R.drawable.lock);

				}
			}
			// One listener serves every thumbnail and finds the tapped item by view identity.
			objectImages[i].setOnClickListener(thumbClickListener);

			scrollLayout.addView(view);

		}

	}

	/**
	 * -1 means no thumbnail is selected. Tapping the already selected item returns early, with no
	 * click count and no render.
	 */
	int selectedIndex = -1;

	private OnClickListener thumbClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only one objectImages entry can equal v, so at most one index is handled per tap.
			for (int i = 0; i < frameItems.length; i++) {
				if (v == objectImages[i]) {
					if (i == selectedIndex) {
						return;
					}
					// items after the first twelve are locked until unlocked
					boolean success = (PreferenceManager.isProUnlocked()
							|| PreferenceManager.isPurchased()
							|| i < 12);

					// A locked item opens RemoveActivity and leaves the selection, colors and
					// highlight unchanged.
					if (success) {
						selectedIndex = i;

						recordUsage();
						startColor = colorPairs.get(i).getStartColor();
						endColor = colorPairs.get(i).getEndColor();
						updatePreview();
						// Every frame is cleared to transparent before the chosen one is colored,
						// so only one item stays highlighted.
						for (int j = 0; j < frameItems.length; j++) {
							frameItems[j].setBackgroundColor(Color.TRANSPARENT);
						}

						frameItems[i].setBackgroundColor(getResources()
								.getColor(R.color.top_color));

					} else {

						startActivity(new Intent(getApplicationContext(),
								RemoveActivity.class));
					}

				}
			}

		}
	};

	/**
	 * Fills a square with a left-to-right gradient from the start color at x=0 to the end color at
	 * x=objSize, so MIRROR tiling never shows inside it. Components are scaled to 0 to 255 and
	 * truncated: 0.5 becomes 127.
	 */
	private Bitmap createGradientThumbnail(float objSize, RgbColor startRgb,
			RgbColor endRgb) {
		Bitmap bitmap = Bitmap.createBitmap((int) objSize, (int) objSize,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		Paint linearPaint = new Paint();
		Shader shader = new LinearGradient(0, 0, objSize, 0, Color.rgb(
				(int) (255 * startRgb.getRed()), (int) (255 * startRgb.getGreen()),
				(int) (255 * startRgb.getBlue())), Color.rgb((int) (255 * endRgb.getRed()),
				(int) (255 * endRgb.getGreen()), (int) (255 * endRgb.getBlue())),
				TileMode.MIRROR);

		linearPaint.setShader(shader);

		canvas.drawRect(0, 0, objSize, objSize, linearPaint);
		return bitmap;
	}

	private RgbColor parseHexColor(String hexValue) {
		// Color.parseColor throws IllegalArgumentException on a malformed string. Each channel is
		// divided by 255, so 0xff gives 1.0 and 0x0f gives about 0.059.
		int color = Color.parseColor(hexValue);
		float red = Color.red(color) / 255.0f;
		float green = Color.green(color) / 255.0f;
		float blue = Color.blue(color) / 255.0f;

		return new RgbColor(red, green, blue);
	}

}
