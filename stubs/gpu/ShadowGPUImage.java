/*
 * Stand-in for the GPU under Robolectric, which has no OpenGL: a shadow of GPUImage that keeps the
 * filter it is given and hands the picture back unchanged, so the effect's pixels are not
 * computed. robolectric.properties in the tests names it; the app itself uses the real GPUImage.
 */
package gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GPUImage.class)
public class ShadowGPUImage {

	/** The filter most recently given to any GPUImage. */
	public static GPUImageFilter lastFilter;

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected void setFilter(GPUImageFilter filter) {
		lastFilter = filter;
	}

	@Implementation
	protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		// Hands back the same Bitmap object, while GPUImage returns a new filtered one.
		return bitmap;
	}

	@Resetter
	public static void reset() {
		lastFilter = null;
	}
}
