/*
 * Covers the home screen. The tests check its labels, and the gallery pick that opens
 * GalleryScreen with a file path and the EXIF rotation. They also check picks from a downloads
 * provider and from a provider that gives only a name, the share, rate and tile links, the
 * app-list task that runs only when online, and the exit dialog. HttpRequester is checked against
 * a local server. freshState clears the AdManager singleton and makes AsyncTasks run inline on the
 * calling thread. Helpers build a JPEG with a 90-degree EXIF tag, set the mobile and Wi-Fi network
 * state together, and read a request body.
 */
package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import com.garnobex.cameraeffect3d.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import utils.HttpRequester;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The web store prefix; the share text and the rate button's web fallback end with it plus a
	 * package name.
	 */
	private static final String STORE = "http://play.google.com/store/apps/details?id=";

	@Before
	public void freshState() {
		AdManager.instance = null;
		// AsyncTasks run where they are started, so their result is there once the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void homeScreenShowsItsButtonsAndTiles() {
		// setupActivity takes the activity to resumed, so these are the texts after onCreate and
		// layout have run.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, activity.galleryIcon.getVisibility());
		assertEquals(View.VISIBLE, activity.cameraIcon.getVisibility());
		assertEquals("Monster Land\nPhoto Editor", activity.app1Name.getText().toString());
		assertEquals("Cartoon Camera\nLive Effect", activity.app2Name.getText().toString());
		assertEquals("Saved", activity.savedText.getText().toString());
		assertEquals("Share", activity.shareText.getText().toString());
		assertEquals("Rate", activity.rateText.getText().toString());
		assertEquals("More", activity.moreText.getText().toString());
	}

	@Test
	public void galleryPickOpensTheEditorWithThePathAndRotation() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		// With storage unmounted, the gallery icon starts nothing, so no picker is pending.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.galleryIcon.performClick();
		assertNull(shadow.getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.galleryIcon.performClick();
		// With storage mounted, the icon asks for any image through ACTION_GET_CONTENT and waits
		// for a result.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		File picture = pictureTakenAt90Degrees(activity);
		// The result carries a file: URI; the editor should receive its plain path and the
		// rotation read from EXIF, 90.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		Intent editor = shadow.getNextStartedActivity();
		assertEquals(GalleryScreen.class.getName(), editor.getComponent().getClassName());
		assertEquals(picture.getPath(), editor.getStringExtra("path"));
		// The -1 default tells a missing extra apart from a real 0.
		assertEquals(90, editor.getIntExtra("orientation", -1));
	}

	@Test
	public void picksFromOtherProvidersOpenTheEditorWithTheirFileOrNoPath() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Registering the downloads authority with the documents-provider filter lets the picked
		// URI be recognised as a document URI of that authority.
		String downloads = "com.android.providers.downloads.documents";
		ProviderInfo provider = new ProviderInfo();
		provider.authority = downloads;
		provider.packageName = downloads;
		provider.name = "Documents";
		shadowOf(activity.getPackageManager()).addOrUpdateProvider(provider);
		shadowOf(activity.getPackageManager()).addIntentFilterForProvider(
				new ComponentName(downloads, "Documents"),
				new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		File picture = pictureTakenAt90Degrees(activity);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Newer devices name a picked download by its file path rather than by a number.
		Intent editor = pickInTheGallery(activity,
				DocumentsContract.buildDocumentUri(downloads, "raw:" + picture.getPath()));
		assertEquals(picture.getPath(), editor.getStringExtra("path"));
		assertEquals(90, editor.getIntExtra("orientation", -1));

		// A provider that names its pictures but gives no file path maps to no file.
		Uri named = Uri.parse("content://com.example.pictures/7");
		// The cursor has only a display-name column, so no file path can be found and the editor
		// opens with no path extra.
		RoboCursor row = new RoboCursor();
		row.setColumnNames(List.of("_display_name"));
		row.setResults(new Object[][] { { "picked.jpg" } });
		shadowOf(activity.getContentResolver()).setCursor(named, row);
		editor = pickInTheGallery(activity, named);
		assertEquals(GalleryScreen.class.getName(), editor.getComponent().getClassName());
		assertNull(editor.getStringExtra("path"));
	}

	/** Picks the picture at uri through the home screen's gallery icon; returns what it opens. */
	private static Intent pickInTheGallery(MainActivity activity, Uri uri) {
		// The picker intent is taken from the started-activity queue and answered with uri; the
		// next started activity is then the one the pick leads to.
		activity.galleryIcon.performClick();
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(uri));
		return shadow.getNextStartedActivity();
	}

	@Test
	public void shareRateAndTilesOpenTheirPages() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		// Share wraps an ACTION_SEND in a chooser; its text ends with this app's web store link.
		activity.shareButton.performClick();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith(STORE + "com.garnobex.cameraeffect3d"));

		// Robolectric leaves checkActivities off by default, so these market: intents start even
		// though no installed app handles them.
		activity.rateButton.performClick();
		assertEquals("market://details?id=com.garnobex.cameraeffect3d",
				shadow.getNextStartedActivity().getDataString());

		activity.app1Layout.performClick();
		assertEquals("market://details?id=com.garnobex.monster",
				shadow.getNextStartedActivity().getDataString());
		activity.app2Layout.performClick();
		assertEquals("market://details?id=com.camera.effect.cameraeffect",
				shadow.getNextStartedActivity().getDataString());
	}

	@Test
	public void rateOpensTheWebStoreWhenNoAppTakesMarketLinks() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Only a browser is installed: market: links find no activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse(STORE + "com.garnobex.cameraeffect3d"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);

		activity.rateButton.performClick();
		// The fallback opens the same store page over http.
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void appListTaskRunsOnlyWhenOnlineAndTheTilesKeepTheirBuiltInEntries() {
		setNetworkConnected(false);
		MainActivity offline = Robolectric.setupActivity(MainActivity.class);
		// Offline, the task never runs, so assetFileName stays null.
		assertNull(offline.assetFileName);

		setNetworkConnected(true);
		MainActivity online = Robolectric.setupActivity(MainActivity.class);
		// Idling delivers the inline task's result to the UI thread before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The task read the list address from its asset, which is not shipped, so the request
		// failed and the built-in tiles stay.
		assertEquals("array1.json", online.assetFileName);
		assertEquals("Monster Land\nPhoto Editor", online.app1Name.getText().toString());
		// The built-in tile packages match the market: links checked in
		// shareRateAndTilesOpenTheirPages.
		assertEquals("com.garnobex.monster", online.appPackages[0]);
		assertEquals("com.camera.effect.cameraeffect", online.appPackages[1]);
	}

	@Test
	public void httpRequesterSendsItsParamsAndReturnsTheBody() throws Exception {
		List<String> received = new ArrayList<>();
		// Port 0 binds any free loopback port, and a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/apps", exchange -> {
			// Records the method, the raw query and the body of each request; both requests get
			// the same JSON body back.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
					+ " " + read(exchange.getRequestBody()));
			byte[] body = "{\"data\":[]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps";
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("app", "com.garnobex.cameraeffect3d"));
			// "a b&c" checks form encoding: the space becomes + and the & becomes %26.
			params.add(new BasicNameValuePair("q", "a b&c"));
			HttpRequester requester = new HttpRequester();

			assertEquals("{\"data\":[]}", requester.makeHttpRequest(url, "POST", params));
			assertEquals("{\"data\":[]}", requester.makeHttpRequest(url, "GET", params));
			// POST sends the params in the body with no query, so getRawQuery gives null; GET puts
			// them in the query with an empty body, which leaves the trailing space.
			assertEquals("POST null app=com.garnobex.cameraeffect3d&q=a+b%26c", received.get(0));
			assertEquals("GET app=com.garnobex.cameraeffect3d&q=a+b%26c ", received.get(1));
		} finally {
			// stop(0) shuts the server at once, even after a failed assertion.
			server.stop(0);
		}
	}

	@Test
	public void backAsksBeforeExiting() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// The first back press shows the dialog; "later" dismisses it and keeps the activity open.
		activity.onBackPressed();
		Dialog dialog = activity.exitDialog;
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.later).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A second back press shows exitDialog again; the exit button dismisses it and finishes
		// the activity.
		activity.onBackPressed();
		assertTrue(activity.exitDialog.isShowing());
		dialog.findViewById(R.id.exit).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	private static void setNetworkConnected(boolean connected) {
		// Both network types get the same state, so the activity sees it whichever network it asks
		// about.
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// The arguments are the detailed state, the type, subtype 0, available, and the plain
			// state.
			shadowOf(manager).setNetworkInfo(type,
					ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
		}
	}

	/** A JPEG whose EXIF orientation says it was taken turned by 90 degrees. */
	private static File pictureTakenAt90Degrees(Context context) throws java.io.IOException {
		// A blank 4x2 JPEG. The orientation tag is added after the image is written, and
		// saveAttributes stores it in the same file.
		File picture = new File(context.getCacheDir(), "picked.jpg");
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(picture.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION,
				String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return picture;
	}

	private static String read(InputStream in) throws java.io.IOException {
		// Reads the whole stream; an empty body gives "", as the recorded GET shows.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}
}
