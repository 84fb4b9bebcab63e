/*
 * The order of calls is fixed. Start the thread, then call getRenderHandler, which waits until run
 * has made the Looper's handler. run then builds EGL and the preview texture and calls
 * onRendererAttached; only after that can getPreviewTexture be given to the camera. Each camera
 * frame arrives on this thread, is cropped in drawFrame, drawn by the subclass and swapped to
 * screen. sendShutdown ends the loop, and run frees the subclass's program, then the texture, then
 * EGL, before calling onRendererRestored.
 */
package renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import camera.CameraFragment;

/**
 * The render thread behind the camera preview. It runs a Looper, owns an EGL context whose window
 * surface is the TextureView's SurfaceTexture, and creates the preview texture (a SurfaceTexture
 * on an external OES texture) that the camera fills. Each camera frame is drawn on this thread by
 * the subclass through {@link #draw(int, float[])}.
 */
public abstract class CameraRenderer extends Thread {

	/** Told, from the render thread, when the renderer is ready and when it has shut down. */
	public interface RenderCallback {
		/** The EGL context and the preview texture exist; the camera can be opened. */
		void onRendererAttached();

		/** The thread has left its loop and released the preview texture and EGL. */
		void onRendererRestored();
	}

	/** Handler of the render thread's Looper; the main thread uses it to stop the thread. */
	public static class RenderHandler extends Handler {
		/**
		 * The only message handleMessage acts on; messages with any other what are ignored.
		 */
		private static final int MSG_SHUTDOWN = 1;

		RenderHandler(Looper looper) {
			super(looper);
		}

		/** Asks the render thread to leave its loop, release everything and report back. */
		public void sendShutdown() {
			sendEmptyMessage(MSG_SHUTDOWN);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHUTDOWN) {
				// Quitting makes Looper.loop in run return, so the teardown runs on this thread,
				// where the EGL context is current.
				getLooper().quit();
			}
		}
	}

	private static final String TAG = "CameraRenderer";

	private final SurfaceTexture surface;
	private final int width, height;
	/**
	 * Guards the hand-over of renderHandler from run to the threads waiting in getRenderHandler.
	 */
	private final Object handlerLock = new Object();
	/**
	 * The three matrices are reused on every frame and are touched only on the render thread.
	 */
	private final float[] textureMatrix = new float[16];
	private final float[] cropMatrix = new float[16];
	private final float[] drawMatrix = new float[16];

	/**
	 * These are written on one thread and read on another: the first two by the render thread,
	 * previewTexture by the camera side.
	 */
	private volatile CameraFragment cameraFragment;
	private volatile RenderCallback renderCallback;
	private volatile SurfaceTexture previewTexture;
	private RenderHandler renderHandler;

	/**
	 * They start as the EGL14 none values, so releaseEgl can tell what was created.
	 */
	private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	private int textureId;

	/**
	 * @param context not needed by the render thread itself
	 * @param surface the TextureView's SurfaceTexture, drawn into through EGL
	 * @param width the surface width, used as the viewport
	 * @param height the surface height, used as the viewport
	 */
	public CameraRenderer(Context context, SurfaceTexture surface, int width, int height) {
		super(TAG);
		this.surface = surface;
		this.width = width;
		this.height = height;
	}

	/** The fragment whose preview size decides how the frame is cropped to the viewport. */
	public void setCameraFragment(CameraFragment cameraFragment) {
		this.cameraFragment = cameraFragment;
	}

	public void setRenderCallback(RenderCallback renderCallback) {
		this.renderCallback = renderCallback;
	}

	/** The SurfaceTexture the camera fills; null before onRendererAttached and after shutdown. */
	public SurfaceTexture getPreviewTexture() {
		return previewTexture;
	}

	/** Blocks until the started thread has made its handler. */
	public RenderHandler getRenderHandler() {
		// Never returns if the thread was not started. An interrupt does not end the wait; it is
		// remembered and set again afterwards, so the caller still sees it.
		boolean interrupted = false;
		synchronized (handlerLock) {
			while (renderHandler == null) {
				try {
					handlerLock.wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return renderHandler;
	}

	@Override
	public void run() {
		// The Looper must exist before a Handler can be made for it.
		Looper.prepare();
		RenderHandler handler = new RenderHandler(Looper.myLooper());
		// The handler is published before EGL setup, so getRenderHandler can return while the
		// setup goes on.
		synchronized (handlerLock) {
			renderHandler = handler;
			handlerLock.notifyAll();
		}

		// EGL goes first because a current context is needed to create the texture and to attach
		// the SurfaceTexture to it.
		setupEgl();
		textureId = createExternalTexture();
		SurfaceTexture texture = new SurfaceTexture(textureId);
		// Passing handler makes the frame callbacks run on this thread, the only one with the
		// context current.
		texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
			@Override
			public void onFrameAvailable(SurfaceTexture st) {
				drawFrame();
			}
		}, handler);
		// Published only after the listener is set, so no frame reaches the texture without being
		// drawn.
		previewTexture = texture;
		// The viewport is set once, from the constructor size, and is not changed afterwards.
		GLES20.glViewport(0, 0, width, height);
		onSetupComplete();

		RenderCallback callback = renderCallback;
		if (callback != null) {
			callback.onRendererAttached();
		}

		Looper.loop();

		// onRelease comes before releaseEgl so the subclass deletes its GL objects while the
		// context is still current. previewTexture is cleared before the texture is released, so
		// getPreviewTexture stops handing it out.
		onRelease();
		previewTexture = null;
		texture.setOnFrameAvailableListener(null);
		texture.release();
		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		releaseEgl();

		callback = renderCallback;
		if (callback != null) {
			callback.onRendererRestored();
		}
	}

	/** Called on the render thread once EGL and the preview texture exist: build the GL program. */
	protected abstract void onSetupComplete();

	/**
	 * Draws one camera frame, on the render thread.
	 *
	 * @param textureId the external OES texture holding the frame
	 * @param textureMatrix maps the quad's texture coordinates (0..1, origin bottom left) to the
	 *            frame, including the SurfaceTexture transform and the crop to the viewport
	 */
	protected abstract void draw(int textureId, float[] textureMatrix);

	/** Called on the render thread before EGL is released: free the GL program. */
	protected abstract void onRelease();

	private void drawFrame() {
		// Read once into a local, so the whole frame works on one texture.
		SurfaceTexture texture = previewTexture;
		try {
			texture.updateTexImage();
		} catch (RuntimeException e) {
			// Happens when EGL could not be made current; the frame is skipped.
			Log.e(TAG, "updateTexImage failed", e);
			return;
		}
		// The transform is fetched after updateTexImage, so it matches the frame just latched.
		texture.getTransformMatrix(textureMatrix);
		setCropMatrix();
		// multiplyMM puts textureMatrix on the left, so the crop acts on the quad's coordinates
		// first and the SurfaceTexture transform after it.
		Matrix.multiplyMM(drawMatrix, 0, textureMatrix, 0, cropMatrix, 0);
		draw(textureId, drawMatrix);
		// The swap shows the drawn frame in the TextureView; a failed swap is only logged.
		if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
			Log.w(TAG, "eglSwapBuffers failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
		}
	}

	/** Centre crop, so the preview keeps its shape whatever the viewport's shape. */
	private void setCropMatrix() {
		// Identity is the fallback: before a camera opens the ratio is 0, and the whole frame is
		// stretched over the viewport.
		Matrix.setIdentityM(cropMatrix, 0);
		CameraFragment fragment = cameraFragment;
		float previewAspect = fragment != null ? fragment.getPreviewAspectRatio() : 0f;
		if (previewAspect <= 0f || width <= 0 || height <= 0) {
			return;
		}
		float viewAspect = (float) width / height;
		float scaleX = 1f, scaleY = 1f;
		// Example: a 1080x1920 viewport has aspect 0.5625, and a 0.75 preview is wider. So scaleX
		// = 0.5625 / 0.75 = 0.75 and x is offset by (1 - 0.75) / 2 = 0.125, keeping x from 0.125
		// to 0.875. Equal ratios give scaleY = 1 and no crop.
		if (previewAspect > viewAspect) {
			scaleX = viewAspect / previewAspect;
		} else {
			scaleY = previewAspect / viewAspect;
		}
		// translateM followed by scaleM gives translate times scale, so coordinates are scaled
		// first and then moved to the centre.
		Matrix.translateM(cropMatrix, 0, (1f - scaleX) / 2f, (1f - scaleY) / 2f, 0f);
		Matrix.scaleM(cropMatrix, 0, scaleX, scaleY, 1f);
	}

	private void setupEgl() {
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// Failures here and below are only logged; setup carries on regardless.
		if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
			Log.e(TAG, "eglInitialize failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
		}
		// Asks for 8 bits per RGBA channel and a config that can render OpenGL ES 2.
		int[] configAttributes = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] configCount = new int[1];
		// Only the first matching config is asked for and used.
		if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, configCount, 0)
				|| configCount[0] == 0) {
			Log.e(TAG, "eglChooseConfig found no config");
		}
		// Client version 2 is what the GLES20 calls in this class and in the subclass need.
		int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
				contextAttributes, 0);
		// The window surface draws into the TextureView's SurfaceTexture, which is how
		// eglSwapBuffers puts frames on screen.
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface,
				new int[] { EGL14.EGL_NONE }, 0);
		// Binds the context and surface to this thread; every later GL call relies on this
		// binding.
		if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
		}
	}

	private void releaseEgl() {
		if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) {
			return;
		}
		// Unbinding first lets the surface and context be destroyed rather than kept alive while
		// current.
		EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
				EGL14.EGL_NO_CONTEXT);
		if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
			EGL14.eglDestroySurface(eglDisplay, eglSurface);
		}
		if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
			EGL14.eglDestroyContext(eglDisplay, eglContext);
		}
		EGL14.eglReleaseThread();
		EGL14.eglTerminate(eglDisplay);
		// Resetting to the none values makes a second call return at once.
		eglDisplay = EGL14.EGL_NO_DISPLAY;
		eglContext = EGL14.EGL_NO_CONTEXT;
		eglSurface = EGL14.EGL_NO_SURFACE;
	}

	private static int createExternalTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		// Camera frames need the external OES target. Such textures have no mipmaps and allow only
		// clamp-to-edge wrapping, so linear filtering and these wrap modes are the settings used.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
				GLES20.GL_CLAMP_TO_EDGE);
		// Left unbound here; draw binds it when it needs it.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		return textures[0];
	}
}
