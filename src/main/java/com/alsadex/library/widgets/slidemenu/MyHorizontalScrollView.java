package com.alsadex.library.widgets.slidemenu;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

/**
 * Défilement horizontal qui porte l'écran de l'application et le menu glissant côte à côte.
 * L'utilisateur ne le fait pas défiler au doigt : seul le bouton du menu le déplace.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * Place les vues dans le conteneur (premier enfant) ; leur taille est donnée par le
	 * callback une fois la mise en page connue, puis la vue d'indice scrollToIdx est affichée.
	 */
	public void initViews(View[] children, int scrollToIdx, SizeCallback sizeCallback) {
		// Children go into the first child of this view, which must already be a ViewGroup. They
		// start invisible so nothing shows at the wrong size before the first layout pass.
		ViewGroup parent = (ViewGroup) getChildAt(0);
		for (int i = 0; i < children.length; i++) {
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}
		// Sizes depend on this view's measured width and height. These are known only after
		// layout, so the real placement waits for the global layout callback.
		getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener(parent, children, scrollToIdx, sizeCallback));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here and in onInterceptTouchEvent means a finger swipe never scrolls.
		// Only scrollBy from code moves the view.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private ViewGroup mParent;
		private View[] mChildren;
		private int mScrollToIdx;
		private int mScrollToPos = 0;
		private SizeCallback mSizeCallback;

		MyOnGlobalLayoutListener(ViewGroup parent, View[] children, int scrollToIdx, SizeCallback sizeCallback) {
			mParent = parent;
			mChildren = children;
			mScrollToIdx = scrollToIdx;
			mSizeCallback = sizeCallback;
		}

		public void onGlobalLayout() {
			// Removed first so it runs once. The addView calls below start another layout pass
			// that would otherwise call it again.
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
			mSizeCallback.onGlobalLayout();
			// Takes out the children added by initViews so they can be added back with explicit
			// sizes.
			mParent.removeViewsInLayout(0, mChildren.length);

			final int w = getMeasuredWidth();
			final int h = getMeasuredHeight();
			int[] dims = new int[2];
			mScrollToPos = 0;
			for (int i = 0; i < mChildren.length; i++) {
				mSizeCallback.getViewSize(i, w, h, dims);
				mChildren[i].setVisibility(View.VISIBLE);
				mParent.addView(mChildren[i], dims[0], dims[1]);
				// The offset is the sum of the widths before the target. With widths 480 and 420
				// and scrollToIdx 1, it scrolls to 480.
				if (i < mScrollToIdx) {
					mScrollToPos += dims[0];
				}
			}
			// Posted so the scroll runs after the layout started by the addView calls above.
			new Handler().post(new Runnable() {
				public void run() {
					scrollBy(mScrollToPos, 0);
				}
			});
		}
	}

	/**
	 * Donne la taille de chaque vue du défilement
	 */
	public interface SizeCallback {
		/**
		 * Called once, before any getViewSize, so sizes can rely on other views' measurements.
		 */
		void onGlobalLayout();

		void getViewSize(int idx, int w, int h, int[] dims);
	}
}
