package com.alsadex.library.goomeo.tool;

import android.content.res.Resources;
import android.util.TypedValue;

import com.alsadex.library.goomeo.app.GoomeoApp;

public class Measures {
	/**
	 * Return the value in pixels corresponding to the value in Dp
	 * @param DpValue
	 */
	public static int DpToPx(int DpValue) {
		Resources r = GoomeoApp.getContext().getResources();
		// The result is truncated to an int, not rounded; for example 1.5 px becomes 1.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DpValue, r.getDisplayMetrics());
		return px;
	}
	
	/**
	 * Return the value in Sp value corresponding to a value in pixels
	 * @param px
	 */
	public static float PxToSp(float px)
	{
	    // scaledDensity includes the user's font scale, so the result changes with the system font
	    // setting.
	    float fontScale = GoomeoApp.getContext().getResources().getDisplayMetrics().scaledDensity;
	    return (px / fontScale);
	}
	
	/**
	 * Retourne la valeur en pixels correspondant à un sp value
	 * @param SpValue
	 */
	public static float SpToPx(float SpValue) {
		// The value is truncated to an int before it is returned as a float, so the fraction is
		// lost.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SpValue, GoomeoApp.getContext().getResources().getDisplayMetrics());
		return px;
	}
}
