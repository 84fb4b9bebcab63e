/*
 * Opens one android.hardware.Camera at a time and streams its preview into a SurfaceTexture handed
 * in from outside. The setters and updateSurfaceSize must come before openCamera. openCamera turns
 * the preview upright for the view's display, picks the supported size nearest the surface and
 * records the on-screen ratio that the render thread reads. openCamera first closes any camera it
 * holds, so at most one Camera is ever held in camera.
 */
package camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.util.List;

/**
 * A view-less fragment that runs the camera (android.hardware.Camera) and previews it into the
 * renderer's preview texture.
 */
public class CameraFragment extends Fragment {

	private static final String TAG = "CameraFragment";

	private int cameraId;
	private TextureView textureView;
	private SurfaceTexture previewTexture;
	/**
	 * Both stay 0 until updateSurfaceSize, and while either is 0 the camera keeps its own default
	 * preview size.
	 */
	private int surfaceWidth, surfaceHeight;
	private Camera camera;
	/**
	 * Volatile because openCamera writes it on the caller's thread while the render thread reads
	 * it; closeCamera leaves the last value in place.
	 */
	private volatile float previewAspectRatio;

	public static CameraFragment newInstance() {
		return new CameraFragment();
	}

	/** The camera that openCamera opens. */
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	/** The view the preview is shown in; its display's rotation sets the preview orientation. */
	public void setTextureView(TextureView textureView) {
		this.textureView = textureView;
	}

	/** The texture the camera previews into. */
	public void setPreviewTexture(SurfaceTexture previewTexture) {
		this.previewTexture = previewTexture;
	}

	/** The size of the surface shown; the next openCamera picks the preview size nearest it. */
	public void updateSurfaceSize(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	/**
	 * Width over height of the preview as it appears on screen, or 0 before a camera has opened.
	 * Read by the render thread.
	 */
	public float getPreviewAspectRatio() {
		return previewAspectRatio;
	}

	/** Opens the set camera and starts its preview into the preview texture. */
	public void openCamera() {
		// Closing first means a repeated call never tries to open a camera this fragment still
		// holds.
		closeCamera();
		if (previewTexture == null) {
			Log.w(TAG, "openCamera without a preview texture");
			return;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot open camera " + cameraId, e);
			return;
		}
		if (camera == null) {
			Log.e(TAG, "no camera " + cameraId);
			return;
		}
		try {
			int orientation = displayOrientation();
			camera.setDisplayOrientation(orientation);
			// At 90 or 270 degrees the sensor's width lies along the screen's height, so sizes are
			// matched and the ratio is taken with the sides swapped.
			boolean rotated = orientation % 180 != 0;

			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = nearestPreviewSize(parameters.getSupportedPreviewSizes(), rotated);
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
			}
			// Read back after setParameters, so the ratio follows the size the camera really uses,
			// also when no size was chosen; 1280x720 rotated gives 720/1280 = 0.5625.
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			if (previewSize != null && previewSize.width > 0 && previewSize.height > 0) {
				previewAspectRatio = rotated ? (float) previewSize.height / previewSize.width
						: (float) previewSize.width / previewSize.height;
			}

			camera.setPreviewTexture(previewTexture);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "cannot start the preview of camera " + cameraId, e);
			// Closing here means a failed start leaves no camera held.
			closeCamera();
		}
	}

	/** Stops the preview and releases the camera; does nothing when none is open. */
	public void closeCamera() {
		if (camera == null) {
			return;
		}
		try {
			// A failing stopPreview is only logged, so release still runs and the field is always
			// cleared.
			camera.stopPreview();
		} catch (RuntimeException e) {
			Log.w(TAG, "stopPreview failed", e);
		}
		camera.release();
		camera = null;
	}

	/** Switches between the back and the front camera, reopening if a camera was open. */
	public void swapCamera() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		int facing = cameraInfo(cameraId).facing;
		// Used only when every camera faces the same way: the next id in turn, wrapping from the
		// last to 0.
		int next = (cameraId + 1) % count;
		// Otherwise the lowest id facing the other way wins; with back 0 and front 1, swapping
		// from 0 picks 1 and from 1 picks 0.
		for (int id = 0; id < count; id++) {
			if (cameraInfo(id).facing != facing) {
				next = id;
				break;
			}
		}
		// Only a camera that was open is reopened; swapping while closed just changes the id.
		boolean wasOpen = camera != null;
		closeCamera();
		cameraId = next;
		if (wasOpen) {
			openCamera();
		}
	}

	/** The preview rotation that shows the camera upright on the texture view's display. */
	private int displayOrientation() {
		Display display = textureView != null ? textureView.getDisplay() : null;
		// Without an attached view or display, the screen counts as unrotated.
		int rotation = display != null ? display.getRotation() : Surface.ROTATION_0;
		int degrees = rotation * 90; // the ROTATION_ constants are 0..3 quarter turns
		Camera.CameraInfo info = cameraInfo(cameraId);
		// Example: a back camera mounted at 90 on a display turned to ROTATION_90 gives (90 - 90 +
		// 360) % 360 = 0; a front camera at 270 on an unturned display gives (360 - 270) % 360 =
		// 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front preview is mirrored, so it turns the other way.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/** The supported size nearest the surface, compared as shown on screen; null if none known. */
	private Camera.Size nearestPreviewSize(List<Camera.Size> sizes, boolean rotated) {
		if (sizes == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
			return null;
		}
		Camera.Size nearest = null;
		int nearestDistance = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			int shownWidth = rotated ? size.height : size.width;
			int shownHeight = rotated ? size.width : size.height;
			// Distance is the sum of the width and height differences; a surface of 1080x1920 and
			// rotated size 1920x1080, shown as 1080x1920, give 0. The strict test keeps the first
			// listed size on ties.
			int distance = Math.abs(shownWidth - surfaceWidth) + Math.abs(shownHeight - surfaceHeight);
			if (distance < nearestDistance) {
				nearest = size;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	private static Camera.CameraInfo cameraInfo(int id) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		return info;
	}
}
