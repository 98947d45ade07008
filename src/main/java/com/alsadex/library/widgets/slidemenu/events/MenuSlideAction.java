/*
 * Action-bar button that shows and hides a slide menu by scrolling a horizontal scroll view,
 * tracking the state in one flag. It also plays a short overlay animation on its own action-bar
 * slot when a favourite is added or removed. performAction needs the four-argument constructor.
 * The favourite methods need setActionBar to have been called first, because they use the bar and
 * the context.
 */
package com.alsadex.library.widgets.slidemenu.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.models.Module;
import com.alsadex.orthotec.R;

public class MenuSlideAction extends ActionBar.StyledAction
{
	private View menu;
	private HorizontalScrollView scrollView;
	/**
	 * Flipped by each performAction call, and also by toggleMenuOut when another element scrolls
	 * the view back to 0 itself.
	 */
	private boolean menuOut = false;
	private Context mContext;
	private ActionBar bar;

	public MenuSlideAction(int drawable, Module design)
	{
		super(drawable, design);
	}

	public MenuSlideAction(int drawable, Module design,
			HorizontalScrollView scrollView, View menu)
	{
		super(drawable, design);
		this.menu = menu;
		this.scrollView = scrollView;
	}

	public void setActionBar(ActionBar bar, Context context)
	{
		this.bar = bar;
		mContext = context;
	}

	@Override
	public void performAction(View view)
	{
		// The measured width is only meaningful once the menu has been laid out. Before that it is
		// 0, and both branches scroll to 0.
		int menuWidth = menu.getMeasuredWidth();

		// The offset alternates between 0 and the menu's width. For a 240-pixel menu, presses
		// scroll to 240, then 0, then 240.
		if (menuOut)
		{
			scrollView.smoothScrollTo(0, 0);
		}
		else
		{
			scrollView.smoothScrollTo(menuWidth, 0);
		}

		menuOut = !menuOut;
	}

	public void toggleMenuOut()
	{
		menuOut = !menuOut;
	}

	/**
	 * Inflates the overlay and attaches it to this action's own layout in the bar, found by its
	 * position. The listener then hides it when the animation ends. Each call adds a new child
	 * view.
	 */
	public void addFavoris()
	{
		RelativeLayout item = bar.getAction(getPosition());
		
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.plus_one_item, null);		
		RelativeLayout mLayout = (RelativeLayout) v.findViewById(R.id.plus_one_layout);
		
		item.addView(mLayout);		

		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.plus_one);
		animation.setAnimationListener(new CustomAnimationListener(mLayout));
		mLayout.startAnimation(animation);
	}
	
	/**
	 * Same steps as addFavoris, but with the removal layout. It looks up the same overlay id and
	 * plays the same animation.
	 */
	public void deleteFavoris()
	{
		RelativeLayout item = bar.getAction(getPosition());
		
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.moins_one_item, null);		
		RelativeLayout mLayout = (RelativeLayout) v.findViewById(R.id.plus_one_layout);
		
		item.addView(mLayout);		

		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.plus_one);
		animation.setAnimationListener(new CustomAnimationListener(mLayout));
		mLayout.startAnimation(animation);
	}

	/**
	 * Sets the animated overlay to GONE when its animation ends, so it stops covering the button.
	 */
	private class CustomAnimationListener implements Animation.AnimationListener
	{
		private RelativeLayout view;
		
		public CustomAnimationListener(RelativeLayout layout)

		{
			view = layout;
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			view.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationStart(Animation animation)
		{

		}
	}
}
