/*
 * Drives the live camera screen end to end. freshState resets the shared AdManager and registers a
 * back camera as id 0 and a front camera as id 1. openCameraScreen walks from the home screen's
 * camera icon to an open camera and sets the controller and activity fields that the tests and
 * shutDownRenderer share. The tests then check the effect, the camera swap, pausing and saving.
 * The screen's render thread is a real thread, so every test ends by pausing the activity and
 * waiting for that thread.
 */
package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.b.a.d_2;

import java.io.File;

import gpu.ShadowGPUImage;
import renderer.CameraRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

	private ActivityController<CameraScreen> controller;
	private CameraScreen activity;

	@Before
	public void freshState() {
		// Clearing the singleton before initialize gives each test a fresh AdManager, so bitmaps
		// or paths from an earlier test cannot leak in.
		AdManager.instance = null;
		AdManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		ShadowGPUImage.lastFilter = null;
		d_2.setOwnedForTest();
		// The ids matter: the screen is expected to open id 0, the back camera, first, and id 1,
		// the front camera, after a swap.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** No render thread may outlive its test. */
	@After
	public void shutDownRenderer() throws InterruptedException {
		// activity is null when a test failed before the screen was built, and renderer is null
		// before the surface became available; either way there is no thread to stop.
		CameraRenderer renderer = activity == null ? null : activity.renderer;
		if (renderer != null) {
			controller.pause();
			// The wait is bounded at five seconds, so a render thread that never ends cannot hang
			// the suite.
			renderer.join(5000);
		}
	}

	/** MainActivity's camera icon -> CameraScreen, whose surface then becomes available. */
	private Camera openCameraScreen() throws InterruptedException {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.cameraIcon.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(CameraScreen.class, intent).setup();
		activity = controller.get();
		// The host's part: a device's TextureView gets its surface from the window and then calls
		// the listener; Robolectric's does neither, so the test does both.
		SurfaceTexture surface = new SurfaceTexture(0);
		activity.textureView.setSurfaceTexture(surface);
		activity.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 320, 320);
		// Both must already hold when the listener call returns: the GL renderer exists and the
		// render thread has started.
		assertNotNull(activity.glRenderer);
		assertTrue(activity.renderer.isAlive());
		// onRendererAttached posts the camera's opening from the render thread to the UI thread.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Camera camera = ReflectionHelpers.getField(activity.cameraFragment, "camera");
			if (camera != null) {
				return camera;
			}
			Thread.sleep(10);
		}
		fail("the camera never opened");
		// fail always throws; the return only satisfies the compiler.
		return null;
	}

	@Test
	public void liveCameraAppliesTheEffectSwapsAndStopsOnPause() throws InterruptedException {
		Camera back = openCameraScreen();
		assertNotNull(activity.renderer.getPreviewTexture());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isPreviewing());

		// The seek bar sets the strength, the direction button picks up-down and thumbnail 2 picks
		// the colour pair; the array read afterwards reflects all three.
		activity.seekBar.setProgress(50);
		activity.upDownButton.performClick();
		activity.objectImages[2].performClick();
		// horizontal, vertical, start RGB, end RGB: up-down at 50 shifts 0.1 vertically, pair 2.
		float[] effect = ReflectionHelpers.getField(activity.glRenderer, "effect");
		assertArrayEquals(new float[] { 0f, 0.1f, 1f, 1f, 0f, 0f, 0f, 1f }, effect, 1e-6f);

		// Swapping releases the back camera, then opens the front one, id 1, and starts its
		// preview.
		activity.swapCameraButton.performClick();
		Camera front = ReflectionHelpers.getField(activity.cameraFragment, "camera");
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isReleased());
		assertTrue(shadowOf(front).isPreviewing());

		CameraRenderer renderer = activity.renderer;
		// Pausing releases the front camera and lets the render thread end; the join waits at most
		// five seconds before the test checks that it has.
		controller.pause();
		assertTrue(shadowOf(front).isReleased());
		renderer.join(5000);
		assertFalse(renderer.isAlive());
	}

	@Test
	public void captureSavesThePictureAndOpensShare() throws InterruptedException {
		openCameraScreen();
		// Background work runs on a real worker thread here, so the probe check below can tell the
		// UI thread from the save's worker.
		SaveTasks.runOnAWorkerThread();
		SaveTasks.DrawProbe probe = new SaveTasks.DrawProbe(activity.drawFrame);
		activity.captureButton.performClick();
		// Idling runs what the save posted back to the main looper, including the start of the
		// share screen.
		shadowOf(Looper.getMainLooper()).idle();
		// The overlay and the preview frame are read on the UI thread.
		assertSame(Looper.getMainLooper().getThread(), probe.drawnOn);

		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		File saved = new File(share.getStringExtra("Path"));
		File folder = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "3D Effect");
		assertEquals(folder, saved.getParentFile());
		// The name is 3d_effect_, then eight digits, an underscore, six digits and .png.
		assertTrue(saved.getName().matches("3d_effect_\\d{8}_\\d{6}\\.png"));
		// Robolectric has no GPU: the frame is what its TextureView hands back (no camera pixels)
		// and the blend is the GPUImage stand-in's pass-through, so only the path, the file and
		// its size can be checked, not the picture.
		assertTrue(saved.length() > 0);
		// Decoding proves the file is a readable image whose width equals the texture view's.
		assertEquals(activity.textureView.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void aCaptureThatCannotBeSavedIsNotShared() throws Exception {
		openCameraScreen();
		// With AsyncTasks run inline, the failed save is complete as soon as the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SaveTasks.blockTheSaveFolder();
		activity.captureButton.performClick();
		SaveTasks.assertNothingShared(activity);
	}
}
