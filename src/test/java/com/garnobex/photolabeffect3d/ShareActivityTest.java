package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Before
	public void freshState() {
		AdManager.instance = null;
		AdManager.getInstance().initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void sharesThePictureWithInstalledAppsOrTheChooser() {
		String path = "/sdcard/Pictures/3D Effect/3d_effect_20240101_120000.png";
		Uri picture = Uri.parse("file:///" + path);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
						.putExtra("Path", path)).setup().get();

		share.facebookButton.performClick();
		assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());

		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(share.getPackageManager()).installPackage(whatsapp);
		share.whatsappButton.performClick();
		Intent send = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));

		share.moreButton.performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent wrapped = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, wrapped.getAction());
		assertEquals(picture, wrapped.getParcelableExtra(Intent.EXTRA_STREAM));

		share.backButton.performClick();
		assertTrue(share.isFinishing());
	}
}
