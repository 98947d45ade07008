/*
 * Draws page dots for a ViewFlow: one outlined circle per page and a filled circle whose position
 * follows the flow's horizontal scroll. ViewFlow calls onScrolled on each scroll change and
 * onSwitched when the pages or the current page change. The indicator reads only the page count
 * and the flow's width.
 */
package com.alsadex.library.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alsadex.orthotec.R;

/**
 * Indicateur de pages d'une ViewFlow : un cercle vide par page, un cercle plein qui suit le
 * défilement.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private float mRadius;
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;
	private int mCurrentScroll = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int fillColor = a.getColor(R.styleable.CircleFlowIndicator_fillColor, 0xFFFFFFFF);
		int strokeColor = a.getColor(R.styleable.CircleFlowIndicator_strokeColor, 0xFFFFFFFF);
		// The default radius is 4 dp converted to pixels.
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4.0f * getResources().getDisplayMetrics().density);
		a.recycle();
		mPaintInactive.setStyle(Paint.Style.STROKE);
		mPaintActive.setStyle(Paint.Style.FILL);
		setColors(fillColor, strokeColor);
	}

	/**
	 * Couleur du cercle de la page affichée et couleur du contour des autres
	 */
	public void setColors(int fillColor, int strokeColor) {
		mPaintActive.setColor(fillColor);
		mPaintInactive.setColor(strokeColor);
		invalidate();
	}

	private int getCount() {
		// Gives zero without a flow, so nothing is drawn and only the padding is measured.
		return mViewFlow != null ? mViewFlow.getViewsCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// une seule page : rien à indiquer
		if (count < 2) {
			return;
		}
		// Each dot takes 3 radii: a 2r diameter plus an r gap, so a row of count dots is count*3r
		// - r wide, and left is the center of the first dot. For example, with r 4, 3 dots and
		// width 100: step 12, row 32, left = 34 + 4 = 38, so the dots sit at 38, 50 and 62.
		final float step = 3 * mRadius;
		final float left = (getWidth() - (count * step - mRadius)) / 2 + mRadius;
		final float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaintInactive);
		}
		int flowWidth = mViewFlow.getWidth();
		// Scrolling one page width moves the filled dot one step: a scroll of 480 in a 480-wide
		// flow gives 12, the second dot. A zero width, before layout, keeps it on the first dot.
		float cx = flowWidth == 0 ? 0 : mCurrentScroll * step / flowWidth;
		canvas.drawCircle(left + cx, cy, mRadius, mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width allows one step per dot plus one pixel lost to truncation; the height is one
		// diameter plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		invalidate();
	}

	public void onSwitched(View view, int position) {
		// The page count may have changed, so the size is measured again, not only redrawn.
		requestLayout();
		invalidate();
	}
}
