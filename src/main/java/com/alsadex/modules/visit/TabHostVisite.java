/*
 * Shows the visit module as a tabbed host with one tab per enabled module. An Exhibitors tab is
 * added when module 9 is present and a Schedulers tab when module 2 is present, and each tab
 * intent carries the title and the cached visit report. All tabs must be added before commit()
 * applies them. If neither module is enabled, the activity finishes instead. After commit, an
 * update check task starts unless the inherited stopMaj flag is set.
 */
package com.alsadex.modules.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.ScrollableTabActivity;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.visit.ReportContent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.visit.exhibitor.ExhibitorsVisiteActivity;
import com.alsadex.modules.visit.scheduler.SchedulersVisiteActivity;
import com.alsadex.orthotec.R;

public class TabHostVisite extends ScrollableTabActivity {

	private static final int MODULE_ID = 7;
	/**
	 * Static and overwritten in each onCreate, so it refers to the most recently created host; it
	 * is handed to the update check task.
	 */
	public static Context context  = null;
	public static String title;

	/**
	 * Fonction onCreate()
	 * Creation de la vue, ajout des tabs
	 * @return void
	 * @param b Bundle Parametre enregistré lors de sauvegarde d'interruption d'activité
	 */
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		context = this;
		setDelegate(new SliderBarActivityDelegateImpl());
		setDefaultShade(0,1);
		try{
			// Throws NullPointerException when the intent has no extras; the catch at the end
			// swallows it, so no tab is added and nothing is committed.
			title = (String) getIntent().getExtras().get("title");

			Tools.logHeap(this.getClass()); // Suivi de la mémoire


			// Passing null instead of a database handle reads the report from the cache; the same
			// object is attached to both tabs.
			ReportContent visite = (ReportContent) JCacheEngine.getModule(MODULE_ID, null);

			if(ModuleContainer.getMenu().hasModule(9)){
				Intent Exhib = new Intent(TabHostVisite.this, ExhibitorsVisiteActivity.class);
				Exhib.putExtra("title", title);
				Exhib.putExtra("visite", visite);
				addTab(ModuleContainer.getMenu().getTitleModule(9), R.drawable.ic_tabhost_exhibitors, Exhib);
			}
			if(ModuleContainer.getMenu().hasModule(2)){
				Intent Schedul = new Intent(TabHostVisite.this, SchedulersVisiteActivity.class);
				Schedul.putExtra("title",title);
				Schedul.putExtra("visite", visite);
				addTab(ModuleContainer.getMenu().getTitleModule(2), R.drawable.ic_tabhost_scheduler, Schedul);				
			}

			// This test repeats the two module checks above, so finishing here means no tab was
			// added.
			if(!ModuleContainer.getMenu().hasModule(2) && !ModuleContainer.getMenu().hasModule(9)){// Si rien, on quitte
				finish();
			}else{
				System.gc();

				commit();// execution de la mise à jour des parametres

				// On check les mises à jours
				if(!stopMaj){
					mCheckMaj = new CheckMajModuleTask();
					Object[] params = {MODULE_ID, context };
					mCheckMaj.execute(params);
				}

			}
		}catch (NullPointerException e) {
		}
	}

	/**
	 * Tab change callback for the slider bar; it only logs the new tab index.
	 */
	private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate
	 {
		@Override
		protected void onTabChanged(int currentTab)
		 {
			Log.d("onTabChanged", Integer.toString(currentTab));

		}
	}
}
