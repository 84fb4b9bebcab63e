/*
 * Tests the share screen that a save opens. shareAsOnADevice, also used by SavedPicturesTest, puts
 * Pictures inside external storage, makes exposing a file: URI fatal and clears FileProvider's
 * cached roots. The test then opens ShareActivity for a path in the "3D Effect" folder and checks
 * each button in turn.
 */
package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Before
	public void freshState() {
		AdManager.instance = null;
		AdManager.getInstance().initialize(RuntimeEnvironment.getApplication());
	}

	/**
	 * The host as a device is for sharing: Pictures lies in the external storage (Robolectric keeps
	 * the two apart), an app that targets API 24 or later may hand out no file: URI, and the file
	 * provider reads its roots afresh, in this test's folders.
	 */
	static void shareAsOnADevice() {
		// Points the public directory at the external storage root, so Pictures sits inside
		// external storage as on a device.
		ShadowEnvironment.setExternalStoragePublicDirectory(
				Environment.getExternalStorageDirectory().toPath());
		// enableDeathOnFileUriExposure is hidden, so it is called by reflection; afterwards,
		// handing out a file: URI throws.
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		// Clearing sCache forces FileProvider to read its roots again, now against this test's
		// folders.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	@Test
	public void sharesThePictureWithInstalledAppsOrTheChooser() {
		shareAsOnADevice();
		String path = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "3D Effect/3d_effect_20240101_120000.png").getPath();
		Uri picture = Uri.parse(
				"content://com.garnobex.cameraeffect3d.fileprovider/saved/3d_effect_20240101_120000.png");
		// The picture file is never written; the test checks only the intents built from its path.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
						.putExtra("Path", path)).setup().get();

		// With no Facebook package installed, the button only shows a toast and starts nothing.
		share.facebookButton.performClick();
		assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());

		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		// Installing a package named com.whatsapp is enough for the button to target it.
		shadowOf(share.getPackageManager()).installPackage(whatsapp);
		share.whatsappButton.performClick();
		Intent send = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The read grant lets the receiving app open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		share.moreButton.performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the same send with the same content URI.
		Intent wrapped = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, wrapped.getAction());
		assertEquals(picture, wrapped.getParcelableExtra(Intent.EXTRA_STREAM));

		share.backButton.performClick();
		assertTrue(share.isFinishing());
	}
}
