/*
 * Lists the files saved in the "3D Effect" folder under the public Pictures directory as a grid
 * and opens ViewActivity when one is tapped. onCreate reaches loadImages through initViews and
 * layoutViews; loadImages refills the shared appState.imagePaths, reverses it and attaches
 * ImageAdapter, or shows emptyText when the folder is empty. The adapter reads appState.imagePaths
 * on every call, so the list must stay unchanged while the grid shows it, and the INDEX extra it
 * sends is a position in that list. adBar starts hidden and becomes visible when AdManager sends
 * AD_LOADED to the handler set up in initAdHandler.
 */
package com.garnobex.photolabeffect3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnobex.cameraeffect3d.R;
import com.squareup.picasso.Picasso;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.Collections;

public class StorageActivity extends Activity implements View.OnClickListener {

	ImageView  homeButton;
	TextView titleText, emptyText;
	FrameLayout adBar, topBar;
	GridView gridView;
	ImageAdapter adapter;
	/**
	 * Created in initAdHandler during onCreate, so it delivers messages on the main thread.
	 */
	Handler handler;
	
	AdManager appState = AdManager.getInstance();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.storage);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		appState.showAdIfReady(getApplicationContext(), true);
		initViews();

		try {
			AdView adView = new AdView(this,
					getResources().getString(R.string.banner_id_fb), AdSize.BANNER_HEIGHT_50);
			// Find the Ad Container
			FrameLayout adContainer = (FrameLayout) findViewById(R.id.adbar_facebook);
			// Add the ad view to the activity layout
			adContainer.addView(adView);
			adView.loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}

		initAdHandler();
	}

	private void initViews() {
		topBar = (FrameLayout) findViewById(R.id.top_linear);
		homeButton = (ImageView) findViewById(R.id.home);
		titleText = (TextView) findViewById(R.id.title);
		adBar = (FrameLayout) findViewById(R.id.adbar);
		gridView = (GridView) findViewById(R.id.gridView1);
		emptyText = (TextView) findViewById(R.id.nodata);
		layoutViews();
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(40));
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appState.scale(40));
		homeButton.setOnClickListener(this);
	}

	/**
	 * On 1080x1920 the top bar is 1920*100/1280 = 150 tall, homeButton is 150 square with a 15
	 * right margin, and grid rows are 15 apart.
	 */
	private void layoutViews() {
		LinearLayout.LayoutParams parameters;
		int topHeight = appState.screenHeight * 100 / 1280;
		parameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				topHeight);
		topBar.setLayoutParams(parameters);

		int size = appState.screenHeight * 100 / 1280;
		FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(size,
				size, Gravity.LEFT);
		homeParams.rightMargin = appState.screenWidth * 10 / 720;
		homeButton.setLayoutParams(homeParams);

		gridView.setVerticalSpacing(appState.screenHeight * 10 / 1280);

		// Runs here because gridView and emptyText have already been found.
		loadImages();
	}

	@Override
	public void onBackPressed() {
		appState.showAdIfReady(getApplicationContext(), false);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == homeButton) {
			appState.showAdIfReady(getApplicationContext(), false);
			finish();
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return appState.imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position alone; getView looks up the path in
			// appState.imagePaths.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// New rows are inflated and sized once; recycled rows reuse the holder kept in their
			// tag, which skips the lookups and the layout work.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.storage_list, parent, false);
				holder = new ViewHolder();
				holder.mainFrame = (FrameLayout) convertView
						.findViewById(R.id.main_frame);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.videoFrame = (FrameLayout) convertView
						.findViewById(R.id.video_frame);
				holder.videoIcon = (ImageView) convertView
						.findViewById(R.id.video_icon);
				FrameLayout.LayoutParams params = null;
				// Tiles are screenWidth/2.1 square, truncated: 1080/2.1 gives 514, so two tiles
				// take 1028 of 1080 pixels.
				int width = (int) (appState.screenWidth / 2.1d);
				params = new FrameLayout.LayoutParams(width, width,
						Gravity.CENTER);
				holder.mainFrame.setLayoutParams(params);

				int size = appState.screenWidth * 40 / 720;
				params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				params.leftMargin = appState.screenWidth * 8 / 720;
				holder.videoIcon.setLayoutParams(params);

				params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				// All four margins come from the screen height: 1920*4/1280 = 6 pixels each.
				params.topMargin = appState.screenHeight * 4 / 1280;
				params.bottomMargin = appState.screenHeight * 4 / 1280;
				params.leftMargin = appState.screenHeight * 4 / 1280;
				params.rightMargin = appState.screenHeight * 4 / 1280;
				holder.image.setLayoutParams(params);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// fit() waits until the ImageView is measured and decodes at that size, which keeps
			// memory low for full-size photos. A recycled view shows the right picture because
			// Picasso drops its earlier request for the same ImageView.
			Picasso.with(getApplicationContext())
					.load(new File(appState.imagePaths.get(position))).fit().centerCrop().into(holder.image);
			holder.videoIcon.setVisibility(View.GONE);

			// A new listener on every bind captures the current position, so a recycled row never
			// opens its old index.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StorageActivity.this,
							ViewActivity.class);
					intent.putExtra("INDEX", position);
					startActivity(intent);
				}
			});
			return convertView;
		}

		// Views Holder
		private class ViewHolder {
			ImageView image, videoIcon;
			FrameLayout mainFrame, videoFrame;
		}
	}

	/**
	 * Adds the absolute path of every entry in the folder, subfolders included, then reverses the
	 * order that listFiles returned. A missing folder or a null or empty listing leaves the list
	 * empty and shows emptyText.
	 */
	private void loadImages() {
		appState.imagePaths.clear();
		File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "3D Effect");
		
		if (file.isDirectory()) {
			File[] listFile = file.listFiles();
			if (listFile != null && listFile.length > 0) {
				for (int i = 0; i < listFile.length; i++) {
					String path = listFile[i].getAbsolutePath();
					appState.imagePaths.add(path);
				}
			} 
		}
		
		if(appState.imagePaths.size()>0) {
			Collections.reverse(appState.imagePaths);
			gridView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			adapter = new ImageAdapter();
			gridView.setAdapter(adapter);
		} else {
			gridView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * adBar stays hidden until AD_LOADED arrives and other messages are ignored; returning false
	 * also lets Handler run its own handleMessage.
	 */
	private void  initAdHandler() {
		adBar.setVisibility(View.GONE);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == AdManager.AD_LOADED) {
					adBar.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		
		appState.loadBanner(getApplicationContext(), adBar, handler);
	}

}
