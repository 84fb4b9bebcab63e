/*
 * Loads a picture from a file path and turns it upright by a given angle when that angle isn't 0.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtils {

	/**
	 * Decodes the picture at path and turns it clockwise by degrees (the EXIF rotation: 0, 90, 180
	 * or 270). Returns null when the file can't be decoded.
	 */
	public static Bitmap loadBitmap(Context context, String path, int degrees) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// postRotate turns clockwise on Android's y-down canvas; the copy is filtered, and at 90
		// or 270 its width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}
}
