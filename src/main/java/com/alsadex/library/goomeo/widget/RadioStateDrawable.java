/*
 * Draws one tab cell. It fills the cell with the tint chosen from SHADES, centres the icon
 * horizontally above the label, and draws the label in white near the bottom. The static width is
 * set by the tab host before the buttons are built, and serves as both the fallback drawing width
 * and the intrinsic width.
 */
package com.alsadex.library.goomeo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Dessin d'un onglet de barre : fond teinté (teinte éteinte ou allumée), icône centrée et libellé
 * dessous.
 */
public class RadioStateDrawable extends Drawable {

	/** Largeur d'un onglet, en pixels */
	public static int width;
	/** Largeur de l'écran, en pixels */
	public static int screen_width;

	/** Couleurs des teintes : 0 gris, 1 bleu */
	private static final int[] SHADES = { Color.rgb(60, 60, 60), Color.rgb(40, 90, 170) };

	private final Bitmap mIcon;
	private final String mLabel;
	private final int mShade;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadioStateDrawable(Context context, int iconId, String label, int shade) {
		mIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
		mLabel = label;
		// The modulo wraps the index, e.g. 2 maps to SHADES[0] and 3 to SHADES[1].
		mShade = SHADES[shade % SHADES.length];
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		// Zero-width bounds fall back to the shared tab width.
		int w = getBounds().width() > 0 ? getBounds().width() : width;
		int h = getBounds().height();
		canvas.drawColor(mShade);
		// The baseline sits 2 pixels above the descent so that descenders stay inside the cell.
		float textY = h - mPaint.descent() - 2;
		if (mIcon != null) {
			// Vertically centred in the space above the label, and clamped at 0 so that a tall
			// icon starts at the top edge.
			canvas.drawBitmap(mIcon, (w - mIcon.getWidth()) / 2f, Math.max(0, (textY - mPaint.getTextSize() - mIcon.getHeight()) / 2f), null);
		}
		mPaint.setColor(Color.WHITE);
		canvas.drawText(mLabel, w / 2f, textY, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		// Icon height plus two text sizes of room for the label.
		return (mIcon != null ? mIcon.getHeight() : 0) + (int) (mPaint.getTextSize() * 2);
	}
}
