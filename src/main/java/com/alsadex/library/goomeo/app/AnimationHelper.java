package com.alsadex.library.goomeo.app;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations de glissement des pages d'un ViewFlipper (liste de catégories / sous-catégories).
 */
public class AnimationHelper {

	/**
	 * Duration in milliseconds, shared by all four slides.
	 */
	private static final int DURATION = 350;

	public static Animation inFromRightAnimation() {
		// Values are fractions of the parent's width: 1.0 starts one full page to the right, and
		// 0.0 ends in place.
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * Translation horizontale, en largeur du parent (1.0 = une page à droite)
	 */
	private static Animation slide(float fromX, float toX) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(DURATION);
		// Accelerates through the move, so the page starts slowly and arrives fast.
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}
}
