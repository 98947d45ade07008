package com.alsadex.library.goomeo.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.models.Module;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.adverts.ThreadAdvert;
import com.alsadex.modules.stats.StatEngine;
import com.google.android.maps.MapActivity;

/**
 * Activité de base des modules affichant une carte Google : même suivi statistique et même
 * publicité que ModuleActivity, pour le module mModId et dans le fond mLayout.
 */
public abstract class MapModuleActivity extends MapActivity {

	/** Id du module (publicités) */
	protected int mModId;
	/** Fond de l'écran (design et publicités) */
	protected View mLayout;

	private ThreadAdvert mThreadAdv;

	/**
	 * Every start increments and every stop decrements StatEngine, so the calls stay paired for
	 * each screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// initialisation du tracking (Stats)
		StatEngine.increment();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Also stopped here, not only in onPause, so no advert thread outlives the visible
		// activity.
		stopAdvert();
		// arret du tracking (Stats)
		StatEngine.decrement();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Adverts run only once a subclass has set mLayout. Each resume starts a new thread at
		// minimum priority, which is stopped on pause.
		if (mLayout != null) {
			mThreadAdv = new ThreadAdvert(this, mModId, mLayout);
			mThreadAdv.setPriority(Thread.MIN_PRIORITY);
			mThreadAdv.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopAdvert();
	}

	private void stopAdvert() {
		if (mThreadAdv != null) {
			mThreadAdv.stopThread();
			mThreadAdv = null;
		}
	}

	/**
	 * Applique le design du module au fond mLayout et au header
	 */
	public void setModuleDesign(ActionBar actionBar, Module design) {
		// Any null here, whether the design, the layout or a colour, is treated as lost shared
		// data and closes the screen.
		try {
			if (design.hasbackImage()) {
				mLayout.setBackgroundDrawable(design.getBackgroundImage());
			} else if (design.hasGradient()) {
				mLayout.setBackgroundDrawable(new GradientDrawable(Orientation.TOP_BOTTOM, design.getGradient()));
			} else {
				// Colours are stored as hex without '#'. For example, "FF0000" becomes "#FF0000".
				mLayout.setBackgroundColor(Color.parseColor("#" + design.getBackgroundColor()));
			}
			if (design.hasHeadGradient()) {
				actionBar.setBackgroundDrawable(new GradientDrawable(Orientation.TOP_BOTTOM, design.getHeadGradient()));
			} else {
				actionBar.setBackgroundColor(Color.parseColor("#" + design.getHeadBgColor()));
			}
			actionBar.setTextColor(Color.parseColor("#" + design.getHeadTxtColor()));
		} catch (NullPointerException e) {
			closeOnLostData();
		}
	}

	/**
	 * Permet de parametrer le bouton home du header
	 */
	public void setHomeButtonStyle(ActionBar actionbar, Module design) {
		try {
			ImageButton home = actionbar.getHomeButton();
			Drawable background;
			Drawable selector;
			if (design.hasHeadGradient()) {
				background = new GradientDrawable(Orientation.TOP_BOTTOM, design.getHeadGradient());
				selector = new GradientDrawable(Orientation.TOP_BOTTOM, design.getInvertHeadGradient());
			} else {
				background = new ColorDrawable(Color.parseColor("#" + design.getHeadBgColor()));
				selector = new ColorDrawable(design.getPressedHeadUniColor());
			}
			StateListDrawable states = new StateListDrawable();
			// Selected and pressed share the inverted look. The empty state set goes last because
			// StateListDrawable uses the first entry that matches.
			states.addState(new int[] { android.R.attr.state_selected }, selector);
			states.addState(new int[] { android.R.attr.state_pressed }, selector);
			states.addState(new int[] {}, background);
			actionbar.setHomeSeparator(background);
			home.setBackgroundDrawable(states);
		} catch (NullPointerException e) {
			closeOnLostData();
		}
	}

	/** Données partagées perdues : l'application est marquée pour redémarrer et l'écran se ferme */
	private void closeOnLostData() {
		// The application is flagged to close and restart only when the shared menu or design is
		// gone. Otherwise only this screen finishes.
		if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
			GoomeoApp.setCloseApplication(true);
			GoomeoApp.RESTART_BUG = true;
		}
		finish();
	}
}
