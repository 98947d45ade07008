/*
 * A button that cycles through three custom drawable states. Each click moves a counter 0→1→2→0
 * and calls refreshDrawableState. Android then calls onCreateDrawableState, which appends
 * state_one, state_two or state_three, and the background selector uses that state to pick its
 * drawable.
 */
package com.alsadex.library.goomeo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.alsadex.orthotec.R;

/**
 * Bouton favori à trois états (state_one, state_two, state_three du styleable
 * CustomButtonState) : chaque clic passe à l'état suivant, que le fond (sélecteur) affiche.
 */
public class TriToggleFavButton extends Button {

	/**
	 * One-element state arrays that mergeDrawableStates appends as-is; they match states 0, 1 and
	 * 2 of mState.
	 */
	private static final int[] STATE_ONE_SET = { R.attr.state_one };
	private static final int[] STATE_TWO_SET = { R.attr.state_two };
	private static final int[] STATE_THREE_SET = { R.attr.state_three };

	private int mState = 0;

	public TriToggleFavButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		// The modulo wraps 2 back to 0, so the third click returns to state_one.
		mState = (mState + 1) % 3;
		refreshDrawableState();
		return super.performClick();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot for the single custom state merged below, so mergeDrawableStates
		// has room for it.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		switch (mState) {
			case 1:
				mergeDrawableStates(drawableState, STATE_TWO_SET);
				break;
			case 2:
				mergeDrawableStates(drawableState, STATE_THREE_SET);
				break;
			default:
				mergeDrawableStates(drawableState, STATE_ONE_SET);
				break;
		}
		return drawableState;
	}
}
