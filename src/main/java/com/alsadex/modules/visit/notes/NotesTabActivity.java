/*
 * Builds a tab screen of note lists, adding one tab for each enabled menu module among ids 9, 2,
 * 11 and 14. Each tab's intent carries the "title" extra read from the launching intent. If none
 * of those modules is enabled, the activity finishes. Otherwise it records a statistics entry and
 * commits the tabs. The static context and title fields are overwritten on every onCreate and can
 * be read from other classes.
 */
package com.alsadex.modules.visit.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ScrollableTabActivity;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

public class NotesTabActivity extends ScrollableTabActivity {
	
	/**
	 * Holds the most recently created instance of this activity, set at the start of onCreate.
	 */
	public static Context context;
	public static String title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setDelegate(new SliderBarActivityDelegateImpl());		
		setDefaultShade(0, 1);
		
		try {
			// If the launching intent has no extras, getExtras() returns null and the
			// NullPointerException is caught below, so no tab is added or committed.
			title = (String)getIntent().getExtras().get("title");
			Tools.logHeap(getClass());
				
		    // Tabs are added in the order of these checks (9, 2, 11, 14), which sets the index
		    // passed to onTabChanged; with only modules 2 and 14 enabled, index 0 is the scheduler
		    // tab and index 1 is the products tab.
		    if (ModuleContainer.getMenu().hasModule(9)) {    	
		    	final Intent Exhib = new Intent(this, NotesExhibitorActivivity.class);
		    	Exhib.putExtra("title", title);
				addTab(ModuleContainer.getMenu().getTitleModule(9), R.drawable.ic_tabhost_exhibitors, Exhib);
		    }
		    
		    if (ModuleContainer.getMenu().hasModule(2)) {    	
		    	final Intent Schedul = new Intent(this, NotesSchedulerActivity.class);
		    	Schedul.putExtra("title", title);
				addTab(ModuleContainer.getMenu().getTitleModule(2), R.drawable.ic_tabhost_scheduler, Schedul);
		    }
		    
		    if (ModuleContainer.getMenu().hasModule(11)) {    	
		    	final Intent Spk = new Intent(this, NotesSpeakerActivity.class);
		    	Spk.putExtra("title", title);
				addTab(ModuleContainer.getMenu().getTitleModule(11), R.drawable.ic_tabhost_speaker, Spk);
		    }
		    
		    if (ModuleContainer.getMenu().hasModule(14)) {    	
		    	final Intent Spk = new Intent(this, NotesProductActivity.class);
		    	Spk.putExtra("title", title);
				addTab(ModuleContainer.getMenu().getTitleModule(14), R.drawable.ic_tabhost_products, Spk);
		    }
		    
		    // no tab was added: nothing to show
		    if(!(ModuleContainer.getMenu().hasModule(2) || ModuleContainer.getMenu().hasModule(9) || ModuleContainer.getMenu().hasModule(11) || ModuleContainer.getMenu().hasModule(14))) {
				finish();
			}else {
				// Runs only when at least one tab was added; the result of the save is only
				// logged.
				if(StatEngine.save("MNVST", "null")){
										GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module Ma visite : onglet exposant)");
									}
									else
										GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module Ma visite : onglet exposant)");
				System.gc();
				// Called after every addTab, and only in the branch where at least one module is
				// enabled.
				commit();
			}
		    
		} catch (NullPointerException npe) {
			
		}
	}
	
	private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate {

		@Override
		protected void onTabChanged(int index) {
			Log.d("onTabChanged", Integer.toString(index));
		}
		
	}
	
}
