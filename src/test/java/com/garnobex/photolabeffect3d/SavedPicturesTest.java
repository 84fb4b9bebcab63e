/*
 * Tests the saved-pictures flow. freshState makes sharing behave as on a device, resets AdManager
 * and empties the "3D Effect" folder. savePicture writes 4x4 PNGs there, openSaved reaches
 * StorageActivity through the home screen's saved button, and tapItem clicks one grid item. The
 * tests check the empty state, the paths listed in AdManager.imagePaths, and a viewer opened from
 * a tap's intent, with its paging, sharing and home button.
 */
package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedPicturesTest {

	private File folder;

	@Before
	public void freshState() {
		AdManager.instance = null;
		AdManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		// Called before the folder is resolved, so the folder lies under the redirected Pictures
		// directory.
		ShareActivityTest.shareAsOnADevice();
		folder = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "3D Effect");
		folder.mkdirs();
		// Emptying the folder keeps pictures from earlier tests out of the counts below.
		for (File f : folder.listFiles()) {
			f.delete();
		}
	}

	private String savePicture(String name) throws Exception {
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The absolute path is the form compared with AdManager.imagePaths.
		return file.getAbsolutePath();
	}

	private StorageActivity openSaved() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.savedButton.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
	}

	/** Taps a grid item the way a user does and returns the intent it fires. */
	private Intent tapItem(StorageActivity storage, int position) {
		// Idling first lets anything the screen posted while loading run before the adapter is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// getView with no recycled view builds a fresh item view with its click handling, and
		// clicking it fires what a tap fires.
		storage.gridView.getAdapter().getView(position, null, storage.gridView).performClick();
		return shadowOf(storage).getNextStartedActivity();
	}

	@Test
	public void savedButtonListsPicturesAndOpensOne() throws Exception {
		StorageActivity empty = openSaved();
		// With the folder empty, the text shows and the grid is hidden.
		assertEquals(View.VISIBLE, empty.emptyText.getVisibility());
		assertEquals(View.GONE, empty.gridView.getVisibility());

		String a = savePicture("3d_effect_1.png");
		String b = savePicture("3d_effect_2.png");
		StorageActivity storage = openSaved();
		assertEquals(View.VISIBLE, storage.gridView.getVisibility());
		assertEquals(View.GONE, storage.emptyText.getVisibility());
		assertEquals(2, storage.gridView.getAdapter().getCount());
		// Compared as sets, since the order in which the folder lists its files is not fixed.
		assertEquals(new HashSet<>(Arrays.asList(a, b)),
				new HashSet<>(AdManager.getInstance().imagePaths));

		Intent open = tapItem(storage, 1);
		assertEquals(ViewActivity.class.getName(), open.getComponent().getClassName());
		// INDEX carries the tapped position.
		assertEquals(1, open.getIntExtra("INDEX", -1));
	}

	@Test
	public void viewerPagesSharesAndGoesHome() throws Exception {
		savePicture("3d_effect_1.png");
		savePicture("3d_effect_2.png");
		Intent open = tapItem(openSaved(), 0);
		ViewActivity view = Robolectric.buildActivity(ViewActivity.class, open).setup().get();
		assertEquals(0, view.pager.getCurrentItem());

		view.nextButton.performClick();
		assertEquals(1, view.pager.getCurrentItem());

		view.moreButton.performClick();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The send carries a content URI from the app's file provider under "saved", built from
		// the current page's file name, since shareAsOnADevice makes a file: URI fatal.
		assertEquals(Uri.parse("content://com.garnobex.cameraeffect3d.fileprovider/saved/"
				+ new File(AdManager.getInstance().imagePaths.get(1)).getName()),
				send.getParcelableExtra(Intent.EXTRA_STREAM));

		view.homeButton.performClick();
		assertTrue(view.isFinishing());
	}
}
