/*
 * Shows the speaker list of the current event. onCreate builds a slide-menu screen, logs a module
 * visit to StatEngine, styles the action bar from the module design and then starts
 * LoadSpeakerList. The task reads a speaker cursor off the UI thread and hands it to a
 * SpeakerListAdapter that shares the slide-menu action, so favourite toggles in the list reach the
 * menu. Tapping a speaker row opens SpeakerFicheActivity with that speaker's id. Once the list is
 * shown, a module update check runs unless stopMaj is set.
 */
package com.alsadex.modules.speaker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBSpeakersAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

public class SpeakerListActivity extends ModuleActivity {

	private View app;
	/**
	 * Static so the click listener and the update task can reach the activity; onCreate sets it to
	 * the latest instance.
	 */
	public static Context context;
	private FrameLayout loading;
	private ListView mListView;
	private com.alsadex.models.Module design;
	public static String title;
	/**
	 * Module number passed both to setModuleId and to the update check.
	 */
	private static final int MODULE_ID = 11;
	/**
	 * Slide-menu action kept so the adapter can tell the menu when a favourite is added or
	 * removed.
	 */
	private MenuSlideAction visite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			final SlideMenu menuSlide = new SlideMenu(this, R.layout.module_info_partners);
			app = menuSlide.getView();
			context = this;
			Window window = getWindow();
			window.setFormat(PixelFormat.OPAQUE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
			if (StatEngine.save("SPE", "null")) {
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module speaker)");
			} else {
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module speaker)");
			}
			Bundle extra = getIntent().getExtras();
			// Title shown in the action bar; the launching intent has to supply it under "title".
			title = (String) extra.get("title");
			design = ModuleContainer.getModDesign();
			loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
			mListView = (ListView) app.findViewById(R.id.listviewperso);
			LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);
			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			setModuleDesign(actionBar, layout, design);
			ActionBar.IntentAction actionHome = new ActionBar.IntentAction(this, MenuEvent.createIntent(this),
					R.drawable.ic_title_home_default);
			actionBar.setHomeAction(actionHome);
			setHomeButtonStyle(actionBar, design);
			visite = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(),
					menuSlide.getMenu());
			visite.setActionBar(actionBar, context);
			// The action's index in the bar lets initSlide attach the sliding menu to that button.
			int index = actionBar.addAction(visite);
			menuSlide.initSlide(actionBar, index);
			menuSlide.initMenu();
			setModuleId(MODULE_ID);
			setAdvertLayout(layout);
			// Loading starts last, because the task's callbacks use loading, mListView, design and
			// visite, which are all set above.
			new LoadSpeakerList().execute();
		} catch (NullPointerException e) {
		}
	}

	private AdapterView.OnItemClickListener selectSpeaker = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// getItem returns null for section header rows, so only speaker rows open a detail
			// screen.
			Speaker selectedSpeaker = (Speaker) mListView.getAdapter().getItem(position);
			if (selectedSpeaker != null) {
				Intent fiche = new Intent(context, SpeakerFicheActivity.class);
				fiche.putExtra("id", selectedSpeaker.getId());
				startActivity(fiche);
			}
		}
	};

	public class LoadSpeakerList extends AsyncTask<Object, Object, Cursor> {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		@Override
		protected Cursor doInBackground(Object... params) {
			// Runs off the UI thread, and the query is limited to the current event's speakers.
			database = DatabaseManager.getDB(SpeakerListActivity.this);
			DBSpeakersAdapter spkDB = new DBSpeakersAdapter(database);
			Cursor c = spkDB.getSpeakerCursorList(GoomeoApp.getEventId());
			return c;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			try {
				// The activity takes over the cursor's lifecycle, so the cursor is deactivated and
				// closed along with the activity.
				startManagingCursor(result);
				SpeakerListAdapter adapter = new SpeakerListAdapter(SpeakerListActivity.this, result, design);
				adapter.setVisite(visite);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(selectSpeaker);
			} catch (Exception e) {
				GoomeoApp.logException("Erreur BDD");
			}
			// The list is revealed even when building the adapter failed.
			loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			// The update check for this module runs only after the list is on screen, with
			// MODULE_ID and the activity as its parameters.
			if(!stopMaj){
				checkMaj = new CheckMajModuleTask();
				Object[] params = {MODULE_ID, context};
				checkMaj.execute(params);
			}
		}
	}

}
