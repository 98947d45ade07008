/*
 * Shows a horizontal row of small star images: mMaxStars stars in all, with the first mNbStars
 * shown filled and the rest empty. The constructor reads both counts from XML, and each setter
 * rebuilds the whole row through draw.
 */
package com.alsadex.library.goomeo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsadex.orthotec.R;

public class SmallRatingBar extends LinearLayout {
	private int mMaxStars;
	private int mNbStars;
	
	public SmallRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ok_cancel_bar, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SmallRatingBar, 0, 0);

        // max stars, then number of filled stars
        mMaxStars = a.getInt(0, 5);
        mNbStars = a.getInt(1, 0);
        a.recycle();
        
        draw();
	}
	
	public void setNbStar(int nbStar) {
		mNbStars = nbStar;
		
		draw();
	}
	
	public void setMaxStars(int max) {
		mMaxStars = max;
		draw();
	}
	
	/**
	 * Clears all children and adds one 12dp square ImageView per star, so a count above the
	 * maximum fills every star and a maximum of 0 or less shows none.
	 */
	private void draw() {
		removeAllViews();
		
		float scale = getResources().getDisplayMetrics().density;
		// Converts 12dp to pixels rounded to the nearest: at density 2.0, 12 * 2.0 + 0.5 = 24.5,
		// which truncates to 24.
		int dppx = (int) (12 * scale + 0.5f);
		
		for(int i = 0; i < mMaxStars; i++){
			ImageView iv = new ImageView(getContext());
			LayoutParams params = new LayoutParams(dppx, dppx);
			iv.setLayoutParams(params);
			if (i < mNbStars) {
				iv.setImageResource(R.drawable.ic_small_star_on);
			} else {
				iv.setImageResource(R.drawable.ic_small_star_off);
			}
			addView(iv);
		}
	}
}
