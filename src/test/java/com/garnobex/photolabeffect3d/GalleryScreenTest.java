/*
 * Tests the gallery editor. openEditor writes a 40x20 PNG and starts GalleryScreen with its path
 * and a 90-degree orientation, as MainActivity would. Each test then drives the editor's seek bar,
 * direction buttons and thumbnails. The applied effect is read back from
 * ShadowGPUImage.lastFilter, which holds the last filter given to GPUImage and is cleared in
 * freshState so that no earlier test's filter is seen. The tests cover a save and the share screen
 * it opens, a blocked save that opens none, and locked thumbnails unlocked through RemoveActivity.
 */
package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.b.a.d_2;
import com.garnobex.cameraeffect3d.R;

import filter.EffectParams;
import gpu.ShadowGPUImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import utils.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

	@Before
	public void freshState() {
		AdManager.instance = null;
		AdManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		ShadowGPUImage.lastFilter = null;
		d_2.setOwnedForTest();
	}

	/** Starts the editor as MainActivity does, on a 40x20 picture taken at 90 degrees. */
	private ActivityController<GalleryScreen> openEditor() throws IOException {
		// The PNG holds blank pixels; only its 40x20 size matters to the tests.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// "path" and "orientation" are the same extra keys MainActivityTest expects MainActivity
		// to send.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryScreen.class)
				.putExtra("path", picture.getPath()).putExtra("orientation", 90);
		return Robolectric.buildActivity(GalleryScreen.class, intent).setup();
	}

	/**
	 * If the editor applied nothing since lastFilter was cleared, this returns null and the
	 * caller's field read throws.
	 */
	private static EffectParams effect() {
		return (EffectParams) ShadowGPUImage.lastFilter;
	}

	private static void assertShift(float horizontal, float vertical) {
		assertEquals(horizontal, effect().horizontal, 1e-6f);
		assertEquals(vertical, effect().vertical, 1e-6f);
	}

	@Test
	public void editorTurnsThePictureAndAppliesThumbnailsAndDirections() throws IOException {
		GalleryScreen editor = openEditor().get();
		// Turning a 40-wide, 20-high picture by 90 degrees swaps the sides, giving 20 wide by 40
		// high.
		assertEquals(20, editor.sourceBitmap.getWidth());
		assertEquals(40, editor.sourceBitmap.getHeight());
		// The preview bitmap is half the turned size each way, 10x20, while the save test checks
		// the full 20x40.
		Bitmap shown = ((BitmapDrawable) editor.previewImage.getDrawable()).getBitmap();
		assertEquals(10, shown.getWidth());
		assertEquals(20, shown.getHeight());

		editor.effectSeekBar.setProgress(50); // re-renders in the starting left-right mode
		assertShift(0.1f, 0f);
		editor.objectImages[2].performClick();
		// Thumbnail 2 sets the start colour (1,1,0) and the end colour (0,0,1) together, and its
		// frame item takes the top_color background.
		assertArrayEquals(new float[] { 1, 1, 0 }, effect().startColor, 0f);
		assertArrayEquals(new float[] { 0, 0, 1 }, effect().endColor, 0f);
		assertEquals(editor.getResources().getColor(R.color.top_color),
				((ColorDrawable) editor.frameItems[2].getBackground()).getColor());

		// Each direction button re-renders with the strength already set: up-down gives 0.1
		// vertically, diagonal gives 0.08 both ways, and left-right gives 0.1 horizontally again.
		editor.upDownButton.performClick();
		assertShift(0f, 0.1f);
		editor.diagonalButton.performClick();
		assertShift(0.08f, 0.08f);
		editor.leftRightButton.performClick();
		assertShift(0.1f, 0f);

		// Thumbnail 12 is still locked here, so the editor opens RemoveActivity instead of
		// applying it.
		editor.objectImages[12].performClick();
		assertEquals(RemoveActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void captureSavesThePngAndSharesIt() throws IOException {
		SaveTasks.runOnAWorkerThread();
		GalleryScreen editor = openEditor().get();
		SaveTasks.DrawProbe probe = new SaveTasks.DrawProbe(editor.drawFrame);
		editor.effectSeekBar.setProgress(50);
		editor.upDownButton.performClick();
		editor.objectImages[2].performClick();
		// Cleared after the choices are made, so any filter seen after the capture can only come
		// from the save.
		ShadowGPUImage.lastFilter = null;
		editor.captureButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(Looper.getMainLooper().getThread(), probe.drawnOn); // views are drawn on the UI thread
		Intent next = shadowOf(editor).getNextStartedActivity();
		File saved = new File(next.getStringExtra("Path"));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "3D Effect"), saved.getParentFile());
		assertTrue(saved.getName(), saved.getName().matches("3d_effect_\\d{8}_\\d{6}\\.png"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		BitmapFactory.decodeFile(saved.getPath(), options);
		assertEquals("image/png", options.outMimeType);
		assertEquals(20, options.outWidth); // the full-size turned picture, not the preview
		assertEquals(40, options.outHeight);
		assertShift(0f, 0.1f); // saved with the effect chosen in the editor
		assertArrayEquals(new float[] { 1, 1, 0 }, effect().startColor, 0f);

		// Building the share screen from the same intent shows that it keeps the path and displays
		// AdManager's bitmap, the very same object.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
		assertEquals(saved.getPath(), share.imagePath);
		assertSame(AdManager.getInstance().bitmap,
				((BitmapDrawable) share.previewImage.getDrawable()).getBitmap());
	}

	@Test
	public void aPictureThatCannotBeSavedIsNotShared() throws IOException {
		// The inline executor completes the failed save within the click; assertNothingShared then
		// idles the looper and checks the toast.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SaveTasks.blockTheSaveFolder();
		GalleryScreen editor = openEditor().get();
		editor.captureButton.performClick();
		SaveTasks.assertNothingShared(editor);
	}

	@Test
	public void lockedThumbnailsUnlockOnceBought() throws IOException {
		ActivityController<GalleryScreen> controller = openEditor();
		GalleryScreen editor = controller.get();
		// The locked thumbnail starts RemoveActivity, which is built from that intent so the test
		// can act on the purchase.
		editor.objectImages[12].performClick();
		RemoveActivity remove = Robolectric.buildActivity(RemoveActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();

		// Before sku_unlock_filters is passed to d_2.setOwnedForTest, the unlock fails: a toast
		// appears, nothing is marked purchased, the screen stays open and thumbnail 12 keeps its
		// lock.
		remove.unlockButton.performClick();
		assertEquals("Purchase Fail", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.isPurchased());
		assertFalse(remove.isFinishing());
		assertEquals(View.VISIBLE, editor.downloadImages[12].getVisibility());

		d_2.setOwnedForTest("sku_unlock_filters");
		remove.unlockButton.performClick();
		assertTrue(PreferenceManager.isPurchased());
		assertTrue(remove.isFinishing());

		// Pausing and resuming, as when returning from RemoveActivity, is when the editor is
		// expected to drop every lock.
		controller.pause().resume(); // back in the editor
		for (ImageView lock : editor.downloadImages) {
			assertEquals(View.GONE, lock.getVisibility());
		}
		editor.objectImages[12].performClick();
		// Once unlocked, thumbnail 12 applies its own colour pair, written here as 0–255 channel
		// values divided by 255.
		assertArrayEquals(new float[] { 240 / 255f, 240 / 255f, 0 }, effect().startColor, 1e-6f);
		assertArrayEquals(new float[] { 15 / 255f, 15 / 255f, 1 }, effect().endColor, 1e-6f);
	}
}
