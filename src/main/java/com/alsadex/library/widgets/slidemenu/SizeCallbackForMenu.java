package com.alsadex.library.widgets.slidemenu;

import android.widget.RelativeLayout;

/**
 * Tailles du menu glissant : l'écran de l'application prend toute la largeur, le menu (seconde
 * vue) laisse visible la largeur du bouton qui l'ouvre.
 */
public class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {

	private static final int MENU_IDX = 1;
	private RelativeLayout mActionButton;
	private int mButtonWidth;

	public SizeCallbackForMenu(RelativeLayout actionButton) {
		mActionButton = actionButton;
	}

	public void onGlobalLayout() {
		// Read here because the button's width is measured only once layout has happened.
		mButtonWidth = mActionButton.getMeasuredWidth();
	}

	public void getViewSize(int idx, int w, int h, int[] dims) {
		dims[0] = w;
		dims[1] = h;
		// With w 480 and a 60-wide button, the menu is 420 wide, which leaves the button visible.
		if (idx == MENU_IDX) {
			dims[0] = w - mButtonWidth;
		}
	}
}
