/*
 * Turns touch events on an image into pan and pinch-zoom calls on a DynamicZoomControl, giving
 * positions and deltas as fractions of the view size rather than pixels. One finger pans once past
 * the touch slop. Two fingers zoom by the ratio of their distances, around their midpoint.
 * setZoomControl must be called before a move arrives.
 */
package com.alsadex.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alsadex.library.images.zoom.DynamicZoomControl;

/**
 * Gestes sur une image : un doigt la déplace, deux doigts la zooment autour de leur milieu.
 */
public class PinchZoomListener implements View.OnTouchListener {

	private final int mTouchSlop;
	private DynamicZoomControl mZoomControl;

	private float mX;
	private float mY;
	private float mDist;
	private boolean mPinch = false;
	private boolean mMoved = false;

	public PinchZoomListener(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomControl(DynamicZoomControl control) {
		mZoomControl = control;
	}

	private static float distance(MotionEvent event) {
		final float dx = event.getX(0) - event.getX(1);
		final float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = x;
			mY = y;
			mPinch = false;
			mMoved = false;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mDist = distance(event);
				mPinch = true;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Le doigt restant reprend le déplacement depuis sa position
			mPinch = false;
			// After a pinch, the remaining finger pans at once, without crossing the slop again.
			mMoved = true;
			final int reste = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(reste);
			mY = event.getY(reste);
			break;

		case MotionEvent.ACTION_MOVE:
			if (mPinch && event.getPointerCount() >= 2) {
				final float dist = distance(event);
				if (mDist > 0 && dist > 0) {
					final float midX = (event.getX(0) + event.getX(1)) / 2;
					final float midY = (event.getY(0) + event.getY(1)) / 2;
					// The midpoint is divided by the view size: in a 400 px wide view, a midpoint
					// at x=200 becomes 0.5.
					mZoomControl.zoom(dist / mDist, midX / v.getWidth(), midY / v.getHeight());
				}
				mDist = dist;
			} else if (!mPinch) {
				// The delta is previous minus current, the reverse of the finger's motion: moving
				// right by 40 px in a 400 px view gives dx = -0.1.
				final float dx = (mX - x) / v.getWidth();
				final float dy = (mY - y) / v.getHeight();
				if (mMoved || Math.abs(mX - x) > mTouchSlop || Math.abs(mY - y) > mTouchSlop) {
					mMoved = true;
					mZoomControl.pan(dx, dy);
					mX = x;
					mY = y;
				}
			}
			break;

		default:
			// Any other action, such as ACTION_UP or ACTION_CANCEL, ends pinch mode.
			mPinch = false;
			break;
		}
		return true;
	}
}
