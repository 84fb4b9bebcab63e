/*
 * A TextureView subclass with only the constructor that layout inflation calls, taking its
 * attributes from the XML.
 */
package custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView of the camera screen (texture_view in the layout) that shows the preview drawn
 * by the render thread.
 */
public class CustomTexture extends TextureView {

	public CustomTexture(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
