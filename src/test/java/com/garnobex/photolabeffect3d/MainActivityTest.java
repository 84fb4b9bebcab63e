package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshState() {
		AdManager.instance = null;
	}

	@Test
	public void homeScreenShowsItsButtonsAndTiles() {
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
}
