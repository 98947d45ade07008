/*
 * An action-bar button that opens VisitMenuActivity, taking its icon from menu button 7 either as
 * a URL or as a drawable resource. performAction starts that activity with the menu title for the
 * same slot as the "title" extra. addFavoris and deleteFavoris lay a short animated badge over
 * this action's view in the bar and hide it when the animation ends. Both need the ActionBar given
 * to the three-argument constructor.
 */
package com.alsadex.library.goomeo.tool.action;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.models.MenuButton;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.visit.VisitMenuActivity;
import com.alsadex.orthotec.R;

public class MyVisitAction extends ActionBar.StyledAction {
	
	private Context mContext;
	/**
	 * Set only when the menu button has an icon URL. Otherwise the icon goes through setDrawable,
	 * and this stays null for getDrawableUrl.
	 */
	private String drawableUrl;
	private ActionBar bar;
	
	public MyVisitAction(int drawable, com.alsadex.models.Module design, Context c){
		super(drawable, design);
		mContext = c;
	}
	
	public MyVisitAction(com.alsadex.models.Module design, Context c){
		super(0, design);
		// A non-null icon URL takes precedence over the resource icon, so only one of the two is
		// ever applied.
		MenuButton bouton = ModuleContainer.getMenu().getBoutonModule(7);
		if(bouton.getUrlIcon() != null){
			drawableUrl = bouton.getUrlIcon();
		}else{
			setDrawable(bouton.getIcon());
		}
		
		mContext = c;
	}
	
	/**
	 * This is the only constructor that sets bar, which addFavoris and deleteFavoris dereference.
	 */
	public MyVisitAction(com.alsadex.models.Module design, Context c, ActionBar bar){
		super(0, design);
		MenuButton bouton = ModuleContainer.getMenu().getBoutonModule(7);
		if(bouton.getUrlIcon() != null){
			drawableUrl = bouton.getUrlIcon();
		}else{
			setDrawable(bouton.getIcon());
		}
		mContext = c;
		this.bar = bar;
	}
	
	@Override
	public String getDrawableUrl() {
		return drawableUrl;
	}

	@Override
	public void performAction(View view) {
		// The base action runs first, then mContext launches the visit menu.
		super.performAction(view);
		
		Intent visit = new Intent(mContext, VisitMenuActivity.class);
		visit.putExtra("title", ModuleContainer.getMenu().getTitleModule(7));
		mContext.startActivity(visit);

	}
	
	public void addFavoris(){
		// getPosition locates this action's layout in the bar. The badge is inflated without a
		// parent and added on top of it.
		RelativeLayout item = bar.getAction(getPosition());
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		View layout = inflater.inflate(R.layout.plus_one_item,null);
        RelativeLayout plusOne = (RelativeLayout) layout.findViewById(R.id.plus_one_layout);
        item.addView(plusOne);
         
        Animation an = AnimationUtils.loadAnimation(mContext, R.anim.plus_one);
        an.setAnimationListener(new CustomAnimationListener(plusOne));
        plusOne.startAnimation(an);
	}
	
	public void deleteFavoris(){
		RelativeLayout item = bar.getAction(getPosition());
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.moins_one_item,null);
		RelativeLayout plusOne = (RelativeLayout) layout.findViewById(R.id.plus_one_layout);
        item.addView(plusOne);
         
        Animation an = AnimationUtils.loadAnimation(mContext, R.anim.plus_one);
        an.setAnimationListener(new CustomAnimationListener(plusOne));
        plusOne.startAnimation(an);
	}
	
	/**
	 * When the animation ends, this sets the badge to GONE but leaves it attached to the action
	 * layout.
	 */
	private class CustomAnimationListener implements Animation.AnimationListener{
		private RelativeLayout view;
		 
	    public CustomAnimationListener(RelativeLayout t) {
	    	view = t;
	    }
	 
	    @Override
	    public void onAnimationEnd(Animation animation) {
	    	view.setVisibility(View.GONE);    
	    }
	 
	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    	
	    }
	 
	    @Override
	    public void onAnimationStart(Animation animation) {
	    	   
	    }
	     
	}
	
}
