package com.alsadex.library.images;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Resizer{
	
	/**
	 * Width and height are scaled independently, so the aspect ratio is not kept. For example,
	 * 200x100 to 100x100 uses scales 0.5 and 1.0.
	 */
	public static Bitmap absoluteResize( Bitmap img, int nouvWidth, int nouvHeight ) {
		
		int ancWidth = img.getWidth();
		int ancHeight = img.getHeight();
		float scaleWidth = ((float) nouvWidth) / ancWidth;
		float scaleHeight = ((float) nouvHeight) / ancHeight;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap (le zoom)
		Bitmap resizedBitmap = Bitmap.createBitmap(img, 0, 0, ancWidth, ancHeight, matrix, true);

		// finally return the modified bitmap
		return resizedBitmap;

	}
}
