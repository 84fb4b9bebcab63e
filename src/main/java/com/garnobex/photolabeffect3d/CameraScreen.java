/*
 * Runs a live camera preview through a GL renderer that shifts colour channels apart, and lets the
 * user pick the shift direction (three tabs), its strength (seek bar) and its colour pair (a
 * thumbnail strip), then capture, save and share the result. onCreate builds and sizes the layout,
 * prepares the surface listener, adds a headless CameraFragment and highlights tab 0. onResume
 * starts the preview once the TextureView has a surface; startPreview creates and starts a
 * GlRenderer, and its onRendererAttached callback hands the preview texture to the fragment and
 * opens the camera. selectedTab, the seek bar progress, startColor and endColor are the shared
 * state that updateFilter turns into one renderer call. onPause closes the camera and shuts the
 * renderer down.
 */
package com.garnobex.photolabeffect3d;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import camera.CameraFragment;

import com.garnobex.cameraeffect3d.R;

import renderer.CameraRenderer;
import renderer.GlRenderer;

import custom.CustomTexture;

import model.ColorPair;
import model.RgbColor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;

import utils.PreferenceManager;

/**
 * Serves as the click listener for its own buttons and as the renderer's callback. Both renderer
 * callbacks post their work with runOnUiThread before touching views or the camera fragment.
 */
public class CameraScreen extends AppCompatActivity implements View.OnClickListener, CameraRenderer.RenderCallback{

    LinearLayout mainLayout;
    ImageView backButton;
    ImageView saveButton;
    FrameLayout photoFrame;
    HorizontalScrollView horizontalScroll;
    LinearLayout frameListLayout;
    LinearLayout bottomLayout;
    /**
     * Shared singleton that supplies screen size, the ad click counter and limit, and the slot
     * that holds the last saved composite bitmap.
     */
    AdManager appSettings = AdManager.getInstance();
    FrameLayout adBar;
    ProgressBar progressBar;
    
	/**
	 * Created in setupAdBanner and passed to loadBanner, which reports back through it.
	 */
	Handler handler = null;
    FrameLayout topFrame;
    TextView title;
    ImageView swapCameraButton;
    LinearLayout captureButton;
    ImageView captureIcon;
    TextView captureText;
    LinearLayout leftRightButton;
    ImageView leftRightIcon;
    TextView leftRightText;
	LinearLayout diagonalButton;
	ImageView diagonalIcon;
	TextView diagonalText;
    LinearLayout upDownButton;
    ImageView upDownIcon;
	TextView upDownText;
    SeekBar seekBar;
    FrameLayout drawFrame;
    CustomTexture textureView;
    CameraFragment cameraFragment;
    CameraRenderer renderer;
    GlRenderer glRenderer;
    /**
     * Written by saveCapture on the background thread and read in onPostExecute. It is null when
     * saving failed.
     */
    String savedPath;
    ProgressDialog progressDialog;

    /**
     * Set by releaseRenderer before the renderer shuts down. onRendererRestored restarts the
     * preview only while this is true.
     */
    private boolean pendingRestart = false;


    /**
     * Red to cyan, the same colours as effectPairs index 1. The filter uses them until a thumbnail
     * is picked.
     */
    RgbColor startColor = new RgbColor(1.0f, 0.0f, 0.0f);
    RgbColor endColor = new RgbColor(0.0f, 1.0f, 1.0f);
    ArrayList<ColorPair> effectPairs = new ArrayList<ColorPair>();
    /**
     * 0 is left/right, 1 is diagonal, 2 is up/down. updateFilter maps each value to a pair of
     * shifts.
     */
    int selectedTab = 0;
    /**
     * True only while updateFilter runs. onProgressChanged skips its own call to updateFilter
     * while it is set.
     */
    boolean updatingFilter = false;
    private View.OnClickListener thumbnailClickListener;
    /**
     * These three arrays run parallel to effectPairs, so index i in each refers to the same
     * effect.
     */
    FrameLayout[] frameItems;
    ImageView[] objectImages;
    ImageView[] downloadImages;
    /**
     * -1 means no thumbnail is picked yet. Tapping the already selected index is ignored.
     */
    int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appSettings.showAdIfReady(getApplicationContext(), true);
        // Binds the views before progressBar is used on the next lines.
        findId();
        progressDialog  = new ProgressDialog(this);
        progressBar.setVisibility(View.GONE);

        // Must run before onResume, which may register surfaceListener when the texture is not yet
        // available.
        initSurface();

        setupCameraFragment();

        // applyChanges is false here because glRenderer does not exist until startPreview runs,
        // and updateFilter calls it directly.
        selectTab(0, false);

        setupAdBanner();
    }

    @Override
    public void onBackPressed() {
        appSettings.showAdIfReady(getApplicationContext(), false);
        super.onBackPressed();
    }

    /**
     * Binds the views, then sizes each one in proportion to the real screen against a 720 x 1280
     * reference. It also wires the click and seek listeners and builds the thumbnail strip.
     */
    private void findId() {
        mainLayout = (LinearLayout)findViewById(R.id.main_linear);
        backButton = (ImageView)findViewById(R.id.back_btn);
        saveButton = (ImageView)findViewById(R.id.save_btn);
        photoFrame = (FrameLayout)findViewById(R.id.photo_frame);
        horizontalScroll = (HorizontalScrollView)findViewById(R.id.horizontalview);
        frameListLayout = (LinearLayout)findViewById(R.id.linear_scroll);
        bottomLayout = (LinearLayout)findViewById(R.id.bottom_linear);
        adBar = (FrameLayout)findViewById(R.id.adbar);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        topFrame = (FrameLayout)findViewById(R.id.top_frame);
        title = (TextView)findViewById(R.id.title);
        swapCameraButton = (ImageView)findViewById(R.id.swap_camera);
        captureButton = (LinearLayout)findViewById(R.id.capture_btn);
        captureIcon = (ImageView)findViewById(R.id.capture_icon);
        captureText = (TextView)findViewById(R.id.capture_text);
        leftRightButton = (LinearLayout)findViewById(R.id.left_right_btn);
        leftRightIcon = (ImageView)findViewById(R.id.left_right_icon);
        leftRightText = (TextView)findViewById(R.id.left_right_text);
        diagonalButton = (LinearLayout)findViewById(R.id.diagonal_btn);
        diagonalIcon = (ImageView)findViewById(R.id.diagonal_icon);
        diagonalText = (TextView)findViewById(R.id.diagonal_text);
        upDownButton = (LinearLayout)findViewById(R.id.up_down_btn);
        upDownIcon = (ImageView)findViewById(R.id.up_down_icon);
        upDownText = (TextView)findViewById(R.id.up_down_text);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        drawFrame = (FrameLayout)findViewById(R.id.cfdraw);
        textureView = (CustomTexture) findViewById(R.id.texture_view);

        saveButton.setVisibility(View.GONE);
        
		FrameLayout.LayoutParams backButtonParams = null;
		FrameLayout.LayoutParams saveButtonParams = null;
		FrameLayout.LayoutParams photoFrameParams = null;
		LinearLayout.LayoutParams horizontalScrollParams = null;
		FrameLayout.LayoutParams progressBarParams = null;
		LinearLayout.LayoutParams topFrameParams = null;

		FrameLayout.LayoutParams swapCameraButtonParams = null;
		LinearLayout.LayoutParams captureButtonParams = null;
		LinearLayout.LayoutParams captureIconParams = null;
		LinearLayout.LayoutParams leftRightParams = null;
		LinearLayout.LayoutParams leftRightIconParams = null;
		LinearLayout.LayoutParams seekBarParams = null;

		// Both values scale with screen height. For a 1920 px screen, margin = 19200 / 1280 = 15
		// and buttonSize = 153600 / 1280 = 120.
		int margin = (appSettings.screenHeight * 10) / 1280;
		int buttonSize = (appSettings.screenHeight * 80) / 1280;
		backButtonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.LEFT | Gravity.TOP);
		backButtonParams.topMargin = margin; backButtonParams.leftMargin = margin;
		saveButtonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT);
		saveButtonParams.topMargin = margin; saveButtonParams.rightMargin = margin;
		
		// Multiplying by 720 and dividing by 720 gives the screen width, so the photo frame is a
		// square as wide as the screen.
		int photoFrameSize = (appSettings.screenWidth * 720) / 720;
		photoFrameParams = new FrameLayout.LayoutParams(photoFrameSize, photoFrameSize, Gravity.CENTER_HORIZONTAL);
		
		int scrollHeight = (appSettings.screenHeight * 140) / 1280;
		horizontalScrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, scrollHeight);
		
		int topFrameHeight = (appSettings.screenHeight * 100) / 1280;
		topFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topFrameHeight);

        // Seek bar layout params
        int seekBarWidth = (appSettings.screenWidth * 700) / 720;
        seekBarParams = new LinearLayout.LayoutParams(seekBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarParams.topMargin = (appSettings.screenHeight * 10) / 1280;
        seekBarParams.bottomMargin = (appSettings.screenHeight * 10) / 1280;
        seekBarParams.gravity = Gravity.CENTER_HORIZONTAL;
        seekBar.setLayoutParams(seekBarParams);
        seekBar.setPadding((appSettings.screenWidth * 30) / 720, 0, (appSettings.screenWidth * 30) / 720, 0);

        // Capture button layout params
        int captureButtonWidth = (appSettings.screenWidth * 250) / 720;
        // The height keeps a 250:60 ratio. For a width of 1080 the button is 375 wide and 375 * 60
        // / 250 = 90 high.
        int captureButtonHeight = (captureButtonWidth * 60) / 250;
        captureButtonParams = new LinearLayout.LayoutParams(captureButtonWidth, captureButtonHeight);
        captureButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
        captureButton.setLayoutParams(captureButtonParams);
        // The icon is 45/375 of the button width, so a 375 px button gets a 45 px icon.
        int captureIconSize = (captureButtonWidth * 45) / 375;
        captureIconParams = new LinearLayout.LayoutParams(captureIconSize, captureIconSize);
        captureIconParams.rightMargin = (appSettings.screenWidth * 7) / 720;
        captureIcon.setLayoutParams(captureIconParams);

        // Left/Right button layout params
        int leftRightButtonWidth = (appSettings.screenWidth * 200) / 720;
        // The height keeps a 200:60 ratio. A 1080 px screen gives 300 x 90.
        int leftRightButtonHeight = (leftRightButtonWidth * 60) / 200;
        leftRightParams = new LinearLayout.LayoutParams(leftRightButtonWidth, leftRightButtonHeight);
        leftRightParams.leftMargin = (appSettings.screenWidth * 7) / 720;
        leftRightParams.rightMargin = (appSettings.screenWidth * 7) / 720;
        leftRightButton.setLayoutParams(leftRightParams);
        // One LayoutParams instance is shared by all three tab buttons, so any later change to it
        // resizes all of them.
        diagonalButton.setLayoutParams(leftRightParams);
        upDownButton.setLayoutParams(leftRightParams);
        int leftRightIconSize = (leftRightButtonWidth * 45) / 200;
        leftRightIconParams = new LinearLayout.LayoutParams(leftRightIconSize, leftRightIconSize);
        leftRightIconParams.rightMargin = (appSettings.screenWidth * 7) / 720;
        leftRightIcon.setLayoutParams(leftRightIconParams);
        // The three tab icons also share one params object.
        diagonalIcon.setLayoutParams(leftRightIconParams);
        upDownIcon.setLayoutParams(leftRightIconParams);

        // Swap camera button layout params
        int swapCameraButtonWidth = (appSettings.screenWidth * 110) / 720;
        // Keeps a 110:80 ratio and takes the same top-right corner and margins as the save button
        // hidden above.
        int swapCameraButtonHeight = (swapCameraButtonWidth * 80) / 110;
        swapCameraButtonParams = new FrameLayout.LayoutParams(swapCameraButtonWidth, swapCameraButtonHeight, Gravity.TOP | Gravity.RIGHT);
        swapCameraButtonParams.topMargin = margin;
        swapCameraButtonParams.rightMargin = margin;
        swapCameraButton.setLayoutParams(swapCameraButtonParams);

		backButton.setLayoutParams(backButtonParams);
		saveButton.setLayoutParams(saveButtonParams);
		
		int progressSize = (appSettings.screenWidth * 120) / 720;
		progressBarParams = new FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER|Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		progressBar.setLayoutParams(progressBarParams);

		photoFrame.setLayoutParams(photoFrameParams);
		photoFrame.setPadding(0,  (appSettings.screenWidth * 5)/720, 0, (appSettings.screenWidth * 5)/720);
		horizontalScroll.setLayoutParams(horizontalScrollParams);

        topFrame.setLayoutParams(topFrameParams);

        // Text sizes in pixels, scaled to the screen width
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appSettings.screenWidth * 42) / 720);
        captureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appSettings.screenWidth * 30) / 720);
        leftRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appSettings.screenWidth * 20) / 720);
        diagonalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appSettings.screenWidth * 20) / 720);
        upDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (appSettings.screenWidth * 20) / 720);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        leftRightButton.setOnClickListener(this);
        diagonalButton.setOnClickListener(this);
        upDownButton.setOnClickListener(this);
        swapCameraButton.setOnClickListener(this);

        // Fills the thumbnail strip from effectPairs. It must run after the arrays' sizes can be
        // taken from the pairs it creates.
        populateFrameList();

		// Releasing the thumb always refreshes the filter. Each progress step refreshes it too,
		// unless updateFilter is already running.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				updateFilter();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (!updatingFilter) {
					updateFilter();
				}
			}
		});
	}


	/**
	 * Finds the tapped view by reference comparison against the bound views.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// no action
		} else if(v == saveButton){
			// no action
		} else if (v ==  captureButton) {
			// A fresh task is made on each tap because an AsyncTask instance can execute only
			// once.
			new CaptureTask().execute();
		} else if (v == leftRightButton) {
			// Passing true makes the tab change count toward the ad counter and pushes the new
			// direction to the renderer at once.
			selectTab(0, true);
		} else if (v == diagonalButton) {
			selectTab(1, true);
		} else if (v == upDownButton) {
			selectTab(2, true);
		} else if (v == swapCameraButton) {
			cameraFragment.swapCamera();
		}
	}


	/**
	 * The banner container stays hidden until the ad manager posts AD_LOADED through the handler.
	 */
	private void setupAdBanner() {
		adBar.setVisibility(View.GONE);

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 123 signals that the banner has loaded
				if (msg.what == AdManager.AD_LOADED) {
					adBar.setVisibility(View.VISIBLE);
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});

		appSettings.loadBanner(getApplicationContext(), adBar, handler);
	}

	/**
	 * Runs on the CaptureTask worker thread. It blends the overlay onto the preview frame, stores
	 * the result in appSettings.bitmap, writes it as a PNG, and leaves savedPath pointing at the
	 * file or null.
	 */
	private void saveCapture(Bitmap overlay, Bitmap backImage) {
		// The overlay is drawn from drawFrame, and the background is the preview frame currently
		// shown in textureView; CaptureTask takes both on the UI thread. The combined result is
		// kept in appSettings.bitmap.
		GPUImage gpuImage = new GPUImage(this);
		// The normal blend draws the overlay bitmap over backImage, using the overlay's alpha
		// where it is transparent.
		GPUImageNormalBlendFilter gpuWatermarkFilter = new GPUImageNormalBlendFilter();
		gpuWatermarkFilter.setBitmap(overlay);
		gpuImage.setFilter(gpuWatermarkFilter);
        appSettings.bitmap = gpuImage.getBitmapWithFilterApplied(backImage);

		// Files go in a "3D Effect" folder under the public Pictures directory. If the folder
		// cannot be created, opening the stream below fails and savedPath becomes null.
		File pictureFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(pictureFileDir, "3D Effect");
		if (!file.exists()) {
			file.mkdirs();
		}
	    // The yyyyMMdd_HHmmss pattern makes file names sort in time order.
	    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    Date date = new Date();
	    
	    
		// The name has one-second resolution, so two captures in the same second share a file name
		// and the later one overwrites the first. savedPath is set to null when writing fails.
		savedPath = file.getPath() + File.separator + "3d_effect_" + dateFormat.format(date) +".png";
		// try-with-resources closes the stream even when compress fails or throws.
		try (FileOutputStream fos = new FileOutputStream(savedPath)) {

			// PNG is lossless, so the quality value 100 has no effect on the output. compress
			// answers false when a write fails, e.g. on a full storage.
			if (!appSettings.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				throw new IOException("PNG not written: " + savedPath);
			}
			fos.flush();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			savedPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			savedPath = null;
		}
		
		catch (Exception e) {
			e.printStackTrace();
			savedPath = null;
		}

	}
	
    /**
     * Draws a view into a new ARGB_8888 bitmap of its current size. It re-lays the view out at its
     * existing bounds first. Bitmap.createBitmap throws if the view's width or height is zero.
     */
    public Bitmap captureView(View view) {
        Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        view.layout(view.getLeft(),view.getTop(),view.getRight(),view.getBottom());
        view.draw(c);
        return image;
    }


	/**
	 * Resets all three buttons to the unselected background, then highlights the chosen one. A tab
	 * outside 0–2 leaves none highlighted.
	 */
	private void selectTab(int tab, boolean applyChanges) {
		selectedTab = tab;
		leftRightButton.setBackgroundResource(R.drawable.unselect_btn);
		diagonalButton.setBackgroundResource(R.drawable.unselect_btn);
		upDownButton.setBackgroundResource(R.drawable.unselect_btn);
		if (selectedTab == 0) {
			leftRightButton.setBackgroundResource(R.drawable.capture_btn);
		} else if (selectedTab == 1) {
			diagonalButton.setBackgroundResource(R.drawable.capture_btn);
		}
		else if (selectedTab == 2) {
			upDownButton.setBackgroundResource(R.drawable.capture_btn);
		}

		if (applyChanges) {
            updateAdCounter();
			updateFilter();
		}
	}

    /**
     * Turns the seek bar progress into channel offsets for the current tab and sends them with the
     * chosen colours to glRenderer. This needs glRenderer to exist, and createRenderer sets it.
     */
    public void updateFilter() {
		updatingFilter = true;
		
		// Channel offsets: tab 0 shifts horizontally, tab 2 vertically, tab 1 both
		float horizontalShift = 0.0f;
		float verticalShift = 0.0f;
		if(selectedTab == 0){
			// At progress 50, tab 0 gives 50 * 0.2 / 100 = 0.1. Tab 1 uses the smaller factor 0.16
			// on both axes, giving 0.08 each.
			horizontalShift = seekBar.getProgress() * 0.2f / 100f;
			verticalShift = 0.0f;
		}else if(selectedTab == 1){
			horizontalShift = seekBar.getProgress() * 0.16f / 100f;
			verticalShift = seekBar.getProgress() * 0.16f / 100f;
		}else if(selectedTab == 2){
			horizontalShift = 0.0f;
			verticalShift = seekBar.getProgress() * 0.2f / 100f;
		}
		
		// The vertical shift is passed before the horizontal one, followed by the RGB of the start
		// colour and then the end colour.
		glRenderer.updateEffect(verticalShift, horizontalShift, startColor.getRed(), startColor.getGreen(), startColor.getBlue(), endColor.getRed(), endColor.getGreen(), endColor.getBlue());
		updatingFilter = false;
		
	}

    /**
     * Builds 22 colour pairs. In each pair the end colour is the per-channel complement of the
     * start. Entries come in adjacent couples, where the second reverses the first. List order
     * matters: indices 0–11 are free and 12–21 are locked.
     */
    private void initEffectPairs(){
		ColorPair colorPair = null;
		
		colorPair = new ColorPair();
		colorPair.setStartColor(new RgbColor(0.0f, 1.0f, 1.0f));
		colorPair.setEndColor(new RgbColor(1.0f, 0.0f, 0.0f));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(new RgbColor(1.0f, 0.0f, 0.0f));
		colorPair.setEndColor(new RgbColor(0.0f, 1.0f, 1.0f));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(new RgbColor(1.0f, 1.0f, 0.0f));
		colorPair.setEndColor(new RgbColor(0.0f, 0.0f, 1.0f));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(new RgbColor(0.0f, 0.0f, 1.0f));
		colorPair.setEndColor(new RgbColor(1.0f, 1.0f, 0.0f));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(new RgbColor(1.0f, 0.0f, 1.0f));
		colorPair.setEndColor(new RgbColor(0.0f, 1.0f, 0.0f));
		effectPairs.add(colorPair);
		
		colorPair = new ColorPair();
		colorPair.setStartColor(new RgbColor(0.0f, 1.0f, 0.0f));
		colorPair.setEndColor(new RgbColor(1.0f, 0.0f, 1.0f));
		effectPairs.add(colorPair);

		
		
		colorPair = new ColorPair();
		// These hex pairs go through parseHexColor, so each channel becomes a 0–1 float like the
		// literal RgbColor values above.
		colorPair.setStartColor(parseHexColor("#000fff"));
		colorPair.setEndColor(parseHexColor("#fff000"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#fff000"));
		colorPair.setEndColor(parseHexColor("#000fff"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#ff000f"));
		colorPair.setEndColor(parseHexColor("#00fff0"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#00fff0"));
		colorPair.setEndColor(parseHexColor("#ff000f"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#f000ff"));
		colorPair.setEndColor(parseHexColor("#0fff00"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#0fff00"));
		colorPair.setEndColor(parseHexColor("#f000ff"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#f0f000"));
		colorPair.setEndColor(parseHexColor("#0f0fff"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#0f0fff"));
		colorPair.setEndColor(parseHexColor("#f0f000"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#00f0f0"));
		colorPair.setEndColor(parseHexColor("#ff0f0f"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#ff0f0f"));
		colorPair.setEndColor(parseHexColor("#00f0f0"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#000ff0"));
		colorPair.setEndColor(parseHexColor("#fff00f"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#fff00f"));
		colorPair.setEndColor(parseHexColor("#000ff0"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#0ff000"));
		colorPair.setEndColor(parseHexColor("#f00fff"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#f00fff"));
		colorPair.setEndColor(parseHexColor("#0ff000"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#f0000f"));
		colorPair.setEndColor(parseHexColor("#0ffff0"));
		effectPairs.add(colorPair);

		colorPair = new ColorPair();
		colorPair.setStartColor(parseHexColor("#0ffff0"));
		colorPair.setEndColor(parseHexColor("#f0000f"));
		effectPairs.add(colorPair);
		
		
	}
	
	/**
	 * Creates the effect list, then inflates one thumbnail per pair. Each thumbnail gets a
	 * gradient preview, a lock marker when needed, and the shared click listener.
	 */
	private void populateFrameList() {

		initEffectPairs();
		
		frameItems = new FrameLayout[effectPairs.size()];
		objectImages = new ImageView[effectPairs.size()];
		downloadImages = new ImageView[effectPairs.size()];
		thumbnailClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the index of the tapped image by comparing references.
				for(int i = 0; i < frameItems.length; i++){
					if (v == objectImages[i]) {

						// Returning early means re-tapping the current effect neither counts an ad
						// click nor re-renders.
						if(i == selectedIndex){
							return;
						}

						// The first 12 effects are free; the rest need an unlock
						boolean isUnlocked = PreferenceManager.isUnlocked() || PreferenceManager.isPurchased();
						boolean purchased = isUnlocked;
						if (!isUnlocked) {
							// This limit matches the i > 11 lock icon test below, so the icon and
							// the behaviour agree.
							boolean withinFree = i <= 11;
							purchased = withinFree;
						}
						if(purchased){
							selectedIndex  = i;
                            updateAdCounter();
							// Copies the pair's colour references into the fields that
							// updateFilter reads, then applies them.
							startColor = effectPairs.get(selectedIndex).getStartColor();
							endColor = effectPairs.get(selectedIndex).getEndColor();
							updateFilter();
							
							// Clears every thumbnail's highlight before marking the new one, so
							// exactly one stays highlighted.
							for(int j = 0; j < frameItems.length; j++){
								frameItems[j].setBackgroundColor(Color.TRANSPARENT);
							}
							
							frameItems[i].setBackgroundColor(getResources().getColor(R.color.top_color));
						}else{

							// A locked effect opens RemoveActivity and leaves the current
							// selection unchanged.
							startActivity(new Intent(getApplicationContext(), RemoveActivity.class));
						}
					}
				}
			}
		};
		
		// Thumbnail side in pixels. A 1080 px wide screen gives 1080 * 120 / 720 = 180.
		int size = (appSettings.screenWidth * 120) / 720;
		for(int i = 0; i < frameItems.length; i++){
			// Inflated with a null parent, so the item's root layout params are replaced by the
			// ones set below.
			View itemView = getLayoutInflater().inflate(R.layout.frame_list_item, null);
			frameItems[i] = (FrameLayout)itemView.findViewById(R.id.frame);
			objectImages[i] = (ImageView)itemView.findViewById(R.id.object_image);
			downloadImages[i] = (ImageView)itemView.findViewById(R.id.download_image);
			
			FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			itemParams.leftMargin = (appSettings.screenWidth * 7) / 720;
			itemParams.rightMargin = (appSettings.screenWidth * 7) / 720;
			frameItems[i].setLayoutParams(itemParams);

			int padding = (appSettings.screenWidth * 10) / 720;
			frameItems[i].setPadding(padding, padding, padding, padding);
			
			// The preview bitmap is a fixed 200 px square whatever the thumbnail's size, and the
			// ImageView scales it.
			Bitmap bmp = createGradientPreview(200, effectPairs.get(i).getStartColor(), effectPairs.get(i).getEndColor());
			objectImages[i].setImageBitmap(bmp);

			// The lock icon shows only on indices 12 and up when neither flag is set. When a flag
			// is set, every icon is hidden. Free items below 12 keep the visibility from the
			// layout.
			if (!PreferenceManager.isUnlocked() && !PreferenceManager.isPurchased()) {
				if (i > 11) {
					downloadImages[i].setVisibility(View.VISIBLE);

					downloadImages[i].setBackgroundResource(R.drawable.lock);

				}
			} else {

				downloadImages[i].setVisibility(View.GONE);

			}
			
			objectImages[i].setOnClickListener(thumbnailClickListener);
			
			// Items are added in list order, so child position in the strip equals the effectPairs
			// index.
			frameListLayout.addView(itemView);
		}
	}

    /**
     * Fills a square with a horizontal gradient, from color1 at the left edge to color2 at the
     * right. Channel floats from 0 to 1 are scaled to 0–255 and truncated, so 0.5 becomes 127.
     * MIRROR tiling has no effect because the rectangle does not extend past the gradient's
     * length.
     */
    private Bitmap createGradientPreview(float sizePx, RgbColor color1, RgbColor color2) {
        Bitmap bmp = Bitmap.createBitmap((int) sizePx, (int) sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        
        Paint gradientPaint = new Paint();
        gradientPaint.setShader(new LinearGradient(0, 0, sizePx, 0, Color.rgb((int)(color1.getRed() * 255f), (int)(color1.getGreen() * 255f), (int)(color1.getBlue() * 255f)), Color.rgb((int)(color2.getRed() * 255f), (int)(color2.getGreen() * 255f), (int)(color2.getBlue() * 255f)), Shader.TileMode.MIRROR));
        canvas.drawRect(0, 0, sizePx, sizePx, gradientPaint);
        return bmp;
    }
	
    /**
     * Counts user actions in the shared manager. Once the count exceeds clickLimit, it resets to 0
     * and asks for an interstitial. With a limit of 5, the sixth call triggers it.
     */
    private void updateAdCounter() {
        appSettings.clickCount++;
        if (appSettings.clickCount > appSettings.clickLimit) {
            appSettings.clickCount = 0;
            appSettings.showAdIfReady(getApplicationContext(), false);
        }
    }

	private RgbColor parseHexColor(String hex){

		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		int color = Color.parseColor(hex);

		// Divides each 0–255 channel by 255. "#ff000f" gives 1.0, 0.0 and 15 / 255 ≈ 0.059.
		return new RgbColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker.
	 * The two bitmaps are captured in the first step and handed to the second.
	 */
	private class CaptureTask extends AsyncTask<String, String, String> {
		Bitmap overlay, backImage;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog.setMessage("Capturing...");

			progressDialog.setCancelable(false);

			progressDialog.setIndeterminate(true);

			progressDialog.show();

			// Views are read on the UI thread, before the background part starts.
			overlay = captureView(drawFrame);
			// TextureView.getBitmap returns the frame currently displayed, which already includes
			// the renderer's effect.
			backImage = textureView.getBitmap();
		}

		@Override
		protected String doInBackground(String... params) {

			saveCapture(overlay, backImage);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			progressDialog.dismiss();
			// A failed save stops here with a toast, so ShareActivity is never opened without a
			// file.
			if (savedPath == null) {
				Toast.makeText(getApplicationContext(), "Could not save the picture",
						Toast.LENGTH_SHORT).show();
				return;
			}

            try {
                // On KitKat and later, only the saved file is scanned. Older versions broadcast
                // MEDIA_MOUNTED for the whole Pictures directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(savedPath));
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))));
                }
            } catch (Exception e) {
                // A failed gallery broadcast is only logged, and the share screen still opens.
                e.printStackTrace();

            }

			Intent returnIntent = new Intent(getApplicationContext(), ShareActivity.class);

			// ShareActivity reads the file location from the "Path" extra.
			returnIntent.putExtra("Path", savedPath);
			
			startActivity(returnIntent);

		}
		
	}


    @Override
    protected void onPause() {
        super.onPause();
        // Passing false keeps pendingRestart off, so the renderer's restored callback does not
        // reopen the preview while paused.
        releaseRenderer(false);
        // Clearing the listener stops a surface that becomes available while paused from starting
        // the preview.
        textureView.setSurfaceTextureListener(null);
    }

    /**
     * Does nothing unless both the fragment and a running renderer exist. The camera is closed
     * before the renderer is told to shut down.
     */
    private void releaseRenderer(boolean shouldAutoRestart) {
        if (cameraFragment != null && renderer != null) {
            cameraFragment.closeCamera();
            // Set before sendShutdown so that onRendererRestored sees the intended value.
            pendingRestart = shouldAutoRestart;
            renderer.getRenderHandler().sendShutdown();
            // Clearing the field makes a second release call do nothing.
            renderer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface survived the pause, the preview restarts now. Otherwise surfaceListener
        // starts it once the surface appears.
        if (textureView.isAvailable()) {
            startPreview(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }


        // Hides lock icons if either flag has become set since the strip was built.
        if (PreferenceManager.isPurchased() || PreferenceManager.isUnlocked() ) {

            for(int i = 0; i < frameItems.length; i++){
                if (downloadImages[i] != null) {
                    downloadImages[i].setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * Adds the camera fragment only once, without a container view. It starts on camera id 0 and
     * renders into textureView.
     */
    private void setupCameraFragment() {
        if (cameraFragment == null || !cameraFragment.isAdded()) {
            cameraFragment = CameraFragment.newInstance();
            cameraFragment.setCameraId(0);
            cameraFragment.setTextureView(textureView);

            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.add(cameraFragment, "tag_camera_frag");
            tr.commit();
        }
    }

    /**
     * Creates the listener that onResume registers. It is stored in a field so the same instance
     * can be reattached after each pause.
     */
    private void initSurface() {

        surfaceListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview(surface, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Keeps the fragment's preview size in step with the view.
                cameraFragment.updateSurfaceSize(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };
    }

    private TextureView.SurfaceTextureListener surfaceListener;

    /**
     * Builds and starts a renderer on the surface, links it to the fragment and to this activity,
     * and reports the size. It then pushes the current effect settings. The camera opens later, in
     * onRendererAttached.
     */
    protected void startPreview(SurfaceTexture surface, int width, int height) {
        renderer = createRenderer(surface, width, height);
        renderer.setCameraFragment(cameraFragment);
        renderer.setRenderCallback(this);
        renderer.start();
        cameraFragment.updateSurfaceSize(width, height);
        // Safe to call here because createRenderer has just set glRenderer.
        updateFilter();
    }

    /**
     * Also stores the renderer as glRenderer, the reference updateFilter uses to send effect
     * values.
     */
    protected CameraRenderer createRenderer(SurfaceTexture surface, int width, int height) {
        glRenderer = new GlRenderer(this, surface, width, height);
        return glRenderer;
    }

    @Override
    public void onRendererRestored() {

        // Runs on the UI thread, where it reads the texture view and may start a new renderer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restarts only if the last release asked for it, then clears the flag so it
                // happens once.
                if (pendingRestart) {
                    startPreview(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
                    pendingRestart = false;
                }
            }
        });

    }

    @Override
    public void onRendererAttached() {

        // The preview texture is handed over before openCamera, so the camera has a target when it
        // starts streaming.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraFragment.setPreviewTexture(renderer.getPreviewTexture());
                cameraFragment.openCamera();
            }
        });

    }

}
