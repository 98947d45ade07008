/*
 * Turns touch events on a tile map into pan, pinch-zoom and click calls. ACTION_DOWN resets the
 * gesture and a second finger switches to pinch mode. ACTION_MOVE then either zooms by the ratio
 * of finger distances or, once the finger passes the touch slop, pans by the pixel delta. The zoom
 * control must be set before any move arrives. The click adaptor and zoom state are optional, and
 * a click is sent only when an adaptor is set.
 */
package com.alsadex.library.widgets.tilemap.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alsadex.library.widgets.tilemap.vector.adaptor.VectorClickAdaptor;

/**
 * Gestes sur la carte : un doigt la déplace (en pixels), deux doigts la zooment autour de leur
 * milieu, et une touche brève sans mouvement est un clic sur la carte vectorielle.
 */
public class MovementListener implements View.OnTouchListener {

    private final int mTouchSlop;
    private DynamicZoomControl mZoomControl;
    private ZoomState mState;
    private VectorClickAdaptor mClickAdaptor;

    private float mX;
    private float mY;
    private float mDist;
    /**
     * mPinch is true while two fingers drive the zoom. mMoved marks the gesture as a drag or
     * pinch, so lifting the finger no longer counts as a click.
     */
    private boolean mPinch = false;
    private boolean mMoved = false;

    public MovementListener(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setZoomControl(DynamicZoomControl control) {
        mZoomControl = control;
    }

    public void setZoomState(ZoomState state) {
        mState = state;
    }

    public void setClickAdaptor(VectorClickAdaptor adaptor) {
        mClickAdaptor = adaptor;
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
                // Once a pinch starts, the gesture can no longer end in a click, even if the
                // fingers barely move.
                mMoved = true;
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // Le doigt restant reprend le déplacement depuis sa position
            mPinch = false;
            final int reste = event.getActionIndex() == 0 ? 1 : 0;
            mX = event.getX(reste);
            mY = event.getY(reste);
            break;

        case MotionEvent.ACTION_MOVE:
            if (mPinch && event.getPointerCount() >= 2) {
                final float dist = distance(event);
                // The factor is relative to the previous event, since mDist is updated each time:
                // fingers going from 100 to 120 px apart give a zoom of 1.2 around their midpoint.
                // A zero distance is skipped so the ratio never divides by zero.
                if (mDist > 0 && dist > 0) {
                    mZoomControl.zoom(dist / mDist, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                mDist = dist;
            } else if (!mPinch && (mMoved || Math.abs(mX - x) > mTouchSlop || Math.abs(mY - y) > mTouchSlop)) {
                mMoved = true;
                mZoomControl.pan(x - mX, y - mY);
                mX = x;
                mY = y;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (!mMoved && mClickAdaptor != null) {
                mClickAdaptor.click(x, y, mState);
            }
            break;

        default:
            break;
        }
        return true;
    }
}
