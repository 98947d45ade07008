/*
 * A horizontal pager built on AdapterView. loadViews creates every adapter item as a child,
 * onMeasure forces each child to the flow's width, and onLayout lines them up side by side, so
 * page i starts at i * width. Dragging scrolls the content; lifting the finger snaps to a page
 * with a Scroller animation, and computeScroll sets mCurrentScreen only once that animation ends.
 * Scroll changes and page switches are passed on to the FlowIndicator.
 */
package com.alsadex.library.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Vue horizontale à pages : chaque vue de l'adapter occupe toute la largeur, un glissement
 * horizontal passe à la page voisine et l'indicateur suit le défilement. Toutes les pages
 * restent chargées.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in pixels per second above which a release moves exactly one page, whatever the
	 * scroll position.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Adapter mAdapter;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mCurrentScreen;
	/**
	 * The target page of a running snap animation, or INVALID_SCREEN when none is running;
	 * computeScroll turns it into mCurrentScreen.
	 */
	private int mNextScreen = INVALID_SCREEN;
	/**
	 * The current page can only be scrolled into place once the width is known, so the next
	 * measure does it.
	 */
	private boolean mFirstLayout = true;
	private FlowIndicator mIndicator;

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any adapter change rebuilds every page.
			loadViews();
		}

		@Override
		public void onInvalidated() {
		}
	};

	/**
	 * Prévenu à chaque changement de page
	 */
	public static interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public int getViewsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// A new adapter always starts on the first page.
		mCurrentScreen = 0;
		loadViews();
	}

	private void loadViews() {
		removeAllViewsInLayout();
		for (int i = 0; i < getViewsCount(); i++) {
			// convertView is null, so the adapter must create a fresh view for each page.
			View child = mAdapter.getView(i, null, this);
			LayoutParams p = child.getLayoutParams();
			if (p == null) {
				p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, p, true);
		}
		// When the adapter shrinks, the current page is pulled back to the last remaining one, or
		// to 0 when empty.
		if (mCurrentScreen >= getViewsCount()) {
			mCurrentScreen = Math.max(0, getViewsCount() - 1);
		}
		mFirstLayout = true;
		requestLayout();
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentScreen);
		}
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		// The indicator keeps a reference back to this flow to read the page count and width.
		mIndicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return mCurrentScreen < getChildCount() ? getChildAt(mCurrentScreen) : null;
	}

	@Override
	public void setSelection(int position) {
		// Out-of-range positions are ignored. Otherwise any running animation is cancelled and the
		// jump happens at once, without animation.
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		mCurrentScreen = position;
		scrollTo(position * getWidth(), 0);
		switched();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child is measured at exactly the flow's width, which is what makes page i start at
		// i * width.
		final int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, heightMeasureSpec);
		}
		if (mFirstLayout) {
			scrollTo(mCurrentScreen * width, 0);
			mFirstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * Garde le geste pour lui dès qu'il devient un glissement horizontal : les tapes restent
	 * pour la page affichée
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A touch that lands during a snap animation is taken over right away, so the
			// animation can be stopped.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			obtainTracker(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			obtainTracker(ev);
			// Only horizontal travel beyond the touch slop turns a press into a swipe; smaller
			// moves stay with the child.
			if ((int) Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		obtainTracker(ev);
		final float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			final int scrollX = getScrollX();
			// Dragging right never scrolls below 0. Dragging left stops where the last page's
			// right edge meets the view's right edge.
			if (deltaX < 0 && scrollX > 0) {
				scrollBy(Math.max(-scrollX, deltaX), 0);
			} else if (deltaX > 0) {
				final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
				if (availableToScroll > 0) {
					scrollBy(Math.min(availableToScroll, deltaX), 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second, capped at the system maximum. A positive value is
			// a swipe to the right, which goes to the previous page.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			final int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				// A slow release goes to the nearest page.
				snapToDestination();
			}
			releaseTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			releaseTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void obtainTracker(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void releaseTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Adding half a width rounds to the nearest page: with width 480 and scrollX 250, (250 +
		// 240) / 480 = 1.
		snapToScreen(screenWidth == 0 ? mCurrentScreen : (getScrollX() + (screenWidth / 2)) / screenWidth);
	}

	private void snapToScreen(int whichScreen) {
		// The target is clamped to existing pages. The animation lasts 2 ms per pixel, so a 480 px
		// snap takes 960 ms.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		final int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The Scroller is polled on each frame, and postInvalidate asks for the next frame
			// until the animation finishes.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			// The page change is committed only after the animation ends, so the indicator sees
			// the final page.
			mCurrentScreen = mNextScreen;
			mNextScreen = INVALID_SCREEN;
			switched();
		}
	}

	private void switched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentScreen);
		}
	}
}
