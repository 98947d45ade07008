package com.alsadex.library.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Animates a horizontal sprite strip: the bitmap holds frameCount equal-width frames side by side,
 * and one frame at a time is drawn at (mX, mY).
 */
public class DotLocation {
	
	private static final String TAG = DotLocation.class.getSimpleName();
	private Bitmap mBitmap; // Mon image animation
	private Rect mSourceRect; // The rectangle to be drawn from the
	// spritesheet
	private int mFrameNr; // nombre d'images dans l'animation
	private int mCurrentFrame; // le num d'image actuel
	private long mFrameTicker;
	private int mFramePeriod; // Milliseconds between successive frames
	private int mSpriteWidth; // la longeur de 'limage source
	private int mSpriteHeight; // la haurteur de l'image source
	private int mX; // La position du sprite dans la vue
	private int mY;
	
	/**
	 * Constructor de la classe
	 * @param bmp L'image dans l'animation
	 * @param x position x du sprite dans l'écran
	 * @param y position y du sprite dans l'écran
	 * @param fps Frames per seconds.
	 * @param frameCount Nombre d'images
	 */
	public DotLocation(Bitmap bmp, int x, int y, int width, int height, int fps, int frameCount) {
		mBitmap = bmp;
		setX(x);
		setY(y);
		mCurrentFrame = 0;
		mFrameNr = frameCount;
		// Each frame is a slice of the strip, e.g. 400 px wide with 4 frames gives 100 px per
		// frame. Integer division drops any leftover columns, and a frameCount of 0 throws
		// ArithmeticException.
		mSpriteWidth = mBitmap.getWidth() / frameCount;
		mSpriteHeight = mBitmap.getHeight();
		mSourceRect = new Rect(0, 0, mSpriteWidth, mSpriteHeight);
		// This gives whole milliseconds per frame, e.g. 25 fps gives 40 ms. An fps of 0 throws
		// ArithmeticException, and above 1000 the period becomes 0.
		mFramePeriod = 1000 / fps;
		mFrameTicker = 0l;
	}

	/**
	 * L'update techniquement permet de gérer l'affichage des images
	 * @param gameTime uses to control the fps of an animation.
	 */
	public void update(long gameTime) {
		// The comparison is strict and the ticker starts at 0, so the first frame change needs a
		// gameTime greater than mFramePeriod. Timing restarts from the call that advanced, not
		// from the scheduled time.
		if (gameTime > mFrameTicker + mFramePeriod) {
			mFrameTicker = gameTime;
			// change frame
			mCurrentFrame++;
			if (mCurrentFrame >= mFrameNr) {
				mCurrentFrame = 0;
			}
		}
		// define the rectangle to cut out sprite
		mSourceRect.left = mCurrentFrame * mSpriteWidth;
		mSourceRect.right = mSourceRect.left + mSpriteWidth;

	}

	/**
	 * afficher le sprite
	 * @param canvas le canvas dans lequel dessiner
	 */
	public void draw(Canvas canvas) {
		// define the rect to draw into
		Rect destRect = new Rect(getX(), getY(), getX() + mSpriteWidth, getY() + mSpriteHeight);
		// draw the image
		canvas.drawBitmap(mBitmap, mSourceRect, destRect, null);
	}

	public void setX(int x) {
		this.mX = x;
	}

	public int getX() {
		return mX;
	}

	public void setY(int y) {
		this.mY = y;
	}

	public int getY() {
		return mY;
	}

}
