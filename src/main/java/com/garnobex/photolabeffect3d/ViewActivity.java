/*
 * Shows the images listed in AdManager.imagePaths as full-screen pages, starting at the INDEX
 * passed in the intent. It keeps the path of the page on screen so the share buttons can send that
 * file through a FileProvider content URI. Previous and next presses move the pager and count
 * toward an ad offer, while home and back offer an ad before closing. View sizes are computed from
 * the screen size against a 720 by 1280 reference. The bottom banner stays hidden until its load
 * message arrives on the handler.
 */
package com.garnobex.photolabeffect3d;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnobex.cameraeffect3d.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ViewActivity extends Activity implements View.OnClickListener {

	/**
	 * The shared instance supplies the image list, the screen size for scaling and the click
	 * counter.
	 */
	AdManager adManager = AdManager.getInstance();

	int currentIndex = 0;

	Handler handler;
	
	LinearLayout mainLayout;

	FrameLayout topLayout;
	ImageView homeButton;
	TextView titleView;

	FrameLayout imageFrame;
	ViewPager pager;
	
	FrameLayout adFrame;

	LinearLayout buttonLayout;

	LinearLayout facebookButton, whatsappButton, instagramButton, moreButton;
	ImageView facebookIcon, whatsappIcon, instagramIcon, moreIcon;
	TextView facebookText, whatsappText, instagramText, moreText;

	ImageView previousButton, nextButton;

	/**
	 * The file every share button sends; onPageSelected keeps it matching the visible page.
	 */
	String currentImagePath;

	ImagePagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is added, so this call
		// has to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.view);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initViews();
		
		// Passing true still depends on adReady and on showInterstitial's coin flip, so opening
		// the viewer shows an ad at most half the time.
		adManager.showAdIfReady(getApplicationContext(), true);

		adapter = new ImagePagerAdapter();
		pager.setAdapter(adapter);

		// A missing INDEX key yields 0, but an intent without extras makes getExtras return null
		// and this line throw. An index outside imagePaths throws on the get below.
		currentIndex = getIntent().getExtras().getInt("INDEX");
		pager.setCurrentItem(currentIndex);
		// The page listener is attached only after setCurrentItem, so the first selection is not
		// reported to it and the path has to be set here.
		currentImagePath = adManager.imagePaths.get(currentIndex);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				currentImagePath = adManager.imagePaths.get(currentIndex);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		
		initAds();

	}

	private void initViews() {
		
		mainLayout = (LinearLayout) findViewById(R.id.main_linear);

		topLayout = (FrameLayout) findViewById(R.id.top_linear);
		homeButton = (ImageView) findViewById(R.id.home);
		titleView = (TextView) findViewById(R.id.title);

		imageFrame = (FrameLayout) findViewById(R.id.image_frame);
		pager = (ViewPager) findViewById(R.id.pager);
		
		adFrame = (FrameLayout) findViewById(R.id.adbar);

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

		previousButton = (ImageView) findViewById(R.id.previous);
		nextButton = (ImageView) findViewById(R.id.next);

		// Sizes are given in pixels scaled from 720 width: the title is 40 px at 720 and 60 px at
		// 1080.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				adManager.scale(40));
		facebookText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				adManager.scale(25));
		whatsappText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				adManager.scale(25));
		instagramText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				adManager.scale(25));
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				adManager.scale(25));

		// Runs after every view above is found, because it sets layout params on them.
		setupLayoutSizes();
		
		facebookButton.setOnClickListener(this);
		whatsappButton.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
	}

	private void setupLayoutSizes() {
		
		// Heights scale against 1280 and widths against 720: at screenHeight 1920 the top bar is
		// 150 px tall.
		int top = (adManager.screenHeight * 100) / 1280;
		LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, top);
		topLayout.setLayoutParams(topParam);

		int size = (adManager.screenWidth * 80) / 720;
		// One params object is shared by all four icons, so changing it resizes all four. The
		// icons are 80 px at width 720 and 120 px at 1080.
		LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(
				size, size);
		iconParam.bottomMargin = (adManager.screenWidth * 5) / 720;
		facebookIcon.setLayoutParams(iconParam);
		whatsappIcon.setLayoutParams(iconParam);
		instagramIcon.setLayoutParams(iconParam);
		moreIcon.setLayoutParams(iconParam);

		// Weight 1 gives the image frame whatever height the top bar and the button row leave.
		LinearLayout.LayoutParams imageFrameParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		int margin = (adManager.screenWidth * 5) / 720;
		imageFrameParam.setMargins(margin, margin, margin, margin);
		imageFrame.setLayoutParams(imageFrameParam);

		int backSize = (adManager.screenHeight * 100) / 1280;
		FrameLayout.LayoutParams backButtonParam = new FrameLayout.LayoutParams(
				backSize, backSize, Gravity.LEFT);
		backButtonParam.rightMargin = (adManager.screenWidth * 10) / 720;
		homeButton.setLayoutParams(backButtonParam);

		// The arrows keep an 80:120 shape: at screenHeight 1920 they are 180 px tall and 180 * 80
		// / 120 = 120 px wide.
		int prevHeight = (adManager.screenHeight * 120) / 1280;
		int prevWidth = (prevHeight * 80) / 120;

		FrameLayout.LayoutParams prevParam = new FrameLayout.LayoutParams(
				prevWidth, prevHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		previousButton.setLayoutParams(prevParam);

		FrameLayout.LayoutParams nextParam = new FrameLayout.LayoutParams(
				prevWidth, prevHeight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		nextButton.setLayoutParams(nextParam);

		// Each params class has to match the type of the view's parent in the layout, LinearLayout
		// here and FrameLayout for the home and arrow buttons.
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParam.topMargin = (adManager.screenHeight * 15) / 1280;
		buttonParam.bottomMargin = (adManager.screenHeight * 5) / 1280;
		buttonLayout.setLayoutParams(buttonParam);
		
	}
	
	private void initAds()
	{
		adFrame.setVisibility(View.GONE);

		// the banner is shown only once it reports that an ad was loaded
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == AdManager.AD_LOADED)
				{
					adFrame.setVisibility(View.VISIBLE);
				}
				// Returning false lets the Handler's own handleMessage run as well after this
				// callback.
				return false;
			}
		});
		// The handler is created on the thread running onCreate, so its messages, and the
		// visibility change they cause, are handled on that thread.
		adManager.loadBanner(getApplicationContext(), adFrame, handler);
	}

	@Override
	public void onClick(View v) {
		// The first three buttons differ only in the target package and the toast text. The
		// install check is made first so that a missing app gives a toast. The catch shows the
		// same toast when no activity takes the share, and says sharing failed otherwise.
		if (v == facebookButton) {
			boolean installed = isAppInstalled("com.facebook.katana");
			if (installed) {
				try {
					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.setType("image/text");
					share.setPackage("com.facebook.katana");
					// EXTRA_TEXT carries a store link built from this app's package name; the same
					// extras are set in the other share branches.
					share.putExtra(
							Intent.EXTRA_TEXT,
							"http://play.google.com/store/apps/details?id="
									+ getPackageName());
					// The URI authority is the package name plus .fileprovider. getUriForFile
					// throws IllegalArgumentException when the file is not under a path that
					// provider is configured for, and the catch below turns that into the failure
					// toast.
					share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
							getPackageName() + ".fileprovider", new File(currentImagePath)));
					// The read grant lets the receiving app open the content URI without file
					// permissions of its own.
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(share);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							e instanceof ActivityNotFoundException ? "Facebook is not installed"
									: "Could not share the picture", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Facebook is not installed", Toast.LENGTH_SHORT).show();
			}
		} else if (v == whatsappButton) {
			boolean installed = isAppInstalled("com.whatsapp");
			if (installed) {
				try {
					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.setType("image/text");
					share.setPackage("com.whatsapp");
					share.putExtra(
							Intent.EXTRA_TEXT,
							"http://play.google.com/store/apps/details?id="
									+ getPackageName());
					share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
							getPackageName() + ".fileprovider", new File(currentImagePath)));
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(share);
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
			boolean installed = isAppInstalled("com.instagram.android");
			if (installed) {
				try {
					Intent share = new Intent();
					share.setAction(Intent.ACTION_SEND);
					share.setType("image/text");
					share.setPackage("com.instagram.android");
					share.putExtra(
							Intent.EXTRA_TEXT,
							"http://play.google.com/store/apps/details?id="
									+ getPackageName());
					share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
							getPackageName() + ".fileprovider", new File(currentImagePath)));
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(share);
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
			// No target package is set and no install check is made, since the chooser lists any
			// app that accepts the share.
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("image/text");
			share.putExtra(
					Intent.EXTRA_TEXT,
					"http://play.google.com/store/apps/details?id="
							+ getPackageName());
			share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
					getPackageName() + ".fileprovider", new File(currentImagePath)));
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(share, "Share Image by..."));
		}  else if(v == homeButton) {
			// Offers the ad with always false, so it is often skipped, and then closes the viewer.
			adManager.showAdIfReady(getApplicationContext(), false);
			finish();
		} else if (v == previousButton) {
			// The press is counted even on the first or last page, where ViewPager keeps the item
			// in range and the page does not change.
			countNavigation();
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		} else if (v == nextButton) {
			countNavigation();
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onBackPressed() {
		// The offer is made before super closes the activity.
		adManager.showAdIfReady(getApplicationContext(), false);
		super.onBackPressed();
	}
	
	// offers an ad once the number of page flips passes the limit
	private void countNavigation() {
		// With clickLimit 15, the 16th press makes the count exceed the limit, resets it to 0 and
		// offers an ad, which may still show nothing.
		adManager.clickCount++;
		if (adManager.clickCount > adManager.clickLimit) {
			adManager.clickCount = 0;
			adManager.showAdIfReady(getApplicationContext(), false);
		}
	}

	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// Only whether this throws matters; getPackageInfo throws NameNotFoundException when
			// the package is absent, and the returned info is not used.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	@SuppressWarnings("deprecation")
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reads the shared list on each call, so the page count follows its current size.
			return adManager.imagePaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container,
				final int position) {
			// A new page view is inflated each time the pager asks for a position.
			View view = getLayoutInflater().inflate(R.layout.storage_list,
					container, false);
			assert view != null;
			FrameLayout frameLayout = (FrameLayout) view
					.findViewById(R.id.main_frame);
			ImageView imgDisplay = (ImageView) view.findViewById(R.id.image);

			frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			// All four margins, the left and right ones too, are derived from the screen height: 7
			// px at 1280 and 10 px at 1920.
			param.topMargin = (adManager.screenHeight * 7) / 1280;
			param.bottomMargin = (adManager.screenHeight * 7) / 1280;
			param.leftMargin = (adManager.screenHeight * 7) / 1280;
			param.rightMargin = (adManager.screenHeight * 7) / 1280;
			imgDisplay.setLayoutParams(param);

			// fit waits until the ImageView is measured and decodes the file at that size;
			// centerCrop then fills the view and crops the overflow.
			Picasso.with(getApplicationContext())
					.load(new File(adManager.imagePaths.get(position)))
					.fit().centerCrop().into(imgDisplay);

			container.addView(view, 0);

			// The view itself is the key object, so isViewFromObject can compare it directly and
			// destroyItem can remove it as a View.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

	}

}
