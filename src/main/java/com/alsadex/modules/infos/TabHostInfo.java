/*
 * Tab host for module 3. It reads the module's cached content and adds a description tab and an
 * access tab, each launched with its part of the content as an intent extra. A partners tab is
 * added only when there is at least one partner. After commit it starts a CheckMajModuleTask for
 * the module unless stopMaj is set. The static title is read by PartnersInfo, so this host has to
 * be created first.
 */
package com.alsadex.modules.infos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.ScrollableTabActivity;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.info.Info;
import com.alsadex.models.info.Partner;
import com.alsadex.orthotec.R;

import java.util.HashMap;

public class TabHostInfo extends ScrollableTabActivity {

	private static final int MODULE_ID = 3;
	/**
	 * Shared with the tab activities; PartnersInfo reads it for its action bar title.
	 */
	public static String title;
	public static Context context;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// The delegate only logs the index of each tab change.
		setDelegate(new SliderBarActivityDelegateImpl());
		setDefaultShade(0, 1);

		try {
			title = (String) getIntent().getExtras().get("title");
			Tools.logHeap(getClass());
			
			@SuppressWarnings("unchecked")
			HashMap<String,Object> content = (HashMap<String,Object>) JCacheEngine.getModule(MODULE_ID, null);
			Info infos = (Info) content.get("infos");
			Partner[] partners = (Partner[]) content.get("partners");
			
			Intent Desc = new Intent(this, DescriptionInfo.class);
			Desc.putExtra("description", infos.getDescription());
			addTab(getString(R.string.description), R.drawable.ic_tabhost_info,
					Desc);
			
			Intent Acces = new Intent(this, AccessInfo.class);
			Acces.putExtra("access", infos.getAccess());
			addTab(getString(R.string.mapAccess), R.drawable.ic_tabhost_compass,
					Acces);

			
			// The partners tab is skipped for a null or empty array, so a module without partners
			// shows two tabs.
			if (partners != null && partners.length > 0) {

				Intent Partners = new Intent(this,
						PartnersInfo.class);
				Partners.putExtra("com.alsadex.models.Partner[]", partners);
				addTab(getString(R.string.partners),
						R.drawable.ic_tabhost_fiche, Partners);

			}

			
			// garbage collector
			System.gc();
			
			// commit runs after every addTab call, so the tabs it receives are the final set.
			commit();
			
			if(!stopMaj){
				mCheckMaj = new CheckMajModuleTask();
				// The task gets the module id and this activity's context as its two parameters.
				Object[] params={MODULE_ID,context};
				mCheckMaj.execute(params);
			}

		} catch (NullPointerException e) {
			finish();
		}

	}

	
	private class SliderBarActivityDelegateImpl extends SliderBarActivityDelegate {
		
		@Override
		protected void onTabChanged(int tabIndex) {
			Log.d("onTabChanged", Integer.toString(tabIndex));
		}
	}

}
