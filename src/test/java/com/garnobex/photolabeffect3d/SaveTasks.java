/*
 * Helpers shared by the camera and editor save tests. One makes AsyncTask background work run on a
 * separate thread, and one records which thread draws a screen's overlay frame. Another makes the
 * save folder impossible to create, and the last checks what a failed save leaves behind.
 */
package com.garnobex.photolabeffect3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** What the editor's and the camera's save tests share. */
final class SaveTasks {

	/** AsyncTasks run their background part on a worker thread, as on a device. */
	static void runOnAWorkerThread() {
		// Starting a thread and joining it makes execute return only after the background part
		// ends, yet that part runs off the main thread; what it posts back still needs the main
		// looper idled.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread worker = new Thread(task);
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		});
	}

	/** A view laid over a screen's overlay frame that notes the thread drawing it. */
	static class DrawProbe extends View {
		Thread drawnOn;

		DrawProbe(FrameLayout frame) {
			super(frame.getContext());
			// Measured and laid out by hand to the frame's current size, so the probe has bounds
			// as soon as it is added.
			frame.addView(this);
			measure(View.MeasureSpec.makeMeasureSpec(frame.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(frame.getHeight(), View.MeasureSpec.EXACTLY));
			layout(0, 0, frame.getWidth(), frame.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			drawnOn = Thread.currentThread();
		}
	}

	/** A file stands where the "3D Effect" folder would be made, so no picture can be written. */
	static void blockTheSaveFolder() throws IOException {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs creates Pictures itself; a plain file under the folder's name then makes creating
		// the folder fail.
		pictures.mkdirs();
		new File(pictures, "3D Effect").createNewFile();
	}

	/** After a failed save the screen says so and opens no share screen. */
	static void assertNothingShared(Activity screen) {
		// Idling first runs what the failed save posted, including its toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
	}
}
