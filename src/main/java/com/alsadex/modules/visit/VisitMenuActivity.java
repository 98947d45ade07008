/*
 * Builds the visit module's main menu. onCreate builds a slide-menu container, records an access
 * statistic, sets up the action bar and slide button, then starts LoadList. LoadList reads
 * favourite counts from the database off the UI thread and builds one ItemsVisite entry per
 * enabled feature, each tagged with a type code. It hands the entries to VisiteMenuAdapter, and
 * onPostExecute shows the list. The click listener dispatches on that type code to the matching
 * activity. onRestart reopens the database and reloads the list, so counts changed in child
 * screens appear on return.
 */
package com.alsadex.modules.visit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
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

import com.alsadex.adapters.DBEncountersAdapter;
import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.library.zxing.Contents;
import com.alsadex.models.visit.ReportContent;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.modules.visit.card.FormCardActivity;
import com.alsadex.modules.visit.card.ShowTagActivity;
import com.alsadex.modules.visit.encounter.EncounterListActivity;
import com.alsadex.modules.visit.exhibitor.ExhibitorsVisiteActivity;
import com.alsadex.modules.visit.notes.NotesTabActivity;
import com.alsadex.modules.visit.product.ProductVisiteActivity;
import com.alsadex.modules.visit.scheduler.SchedulersVisiteActivity;
import com.alsadex.modules.visit.speakers.SpeakerVisiteActivity;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class VisitMenuActivity extends ModuleActivity {

	private static final int MODULE_ID = 7;
	private ListView mListView;
	private com.alsadex.models.Module design;
	private String title;
	/**
	 * Set once the update check has started, so reloading the list in onRestart does not start a
	 * second check.
	 */
	private boolean isMaj = false;
	/**
	 * Guards against adding the report email action to the slide menu more than once when LoadList
	 * runs again.
	 */
	private boolean hasRepport = false;
	private Context mContext;
	private com.alsadex.library.widgets.slidemenu.menu.SlideMenu menuSlide;
	private com.alsadex.library.widgets.slidemenu.events.MenuSlideAction slideBtn;
	private FrameLayout loading;
	private ActionBar actionBar;
	/**
	 * Cached visit report. It is written by LoadList on the background thread and read by the
	 * click listener and RepportAction, which pass it on as an extra.
	 */
	private ReportContent visite;


    /**
     * Loads the visit menu entries in the background, then shows them in the list
     */
	private class LoadList extends AsyncTask<Object, Object, VisiteMenuAdapter> {

		/**
		 * Runs on the UI thread before loading: the spinner replaces the list until onPostExecute
		 * swaps them back.
		 */
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		/**
		 * Each enabled module adds one counted entry in a fixed order: schedulers (2), exhibitors
		 * (9), speakers (11) and products (14). An encounters entry follows if the report enables
		 * networking. A Notes entry without a count always follows, then a business card entry
		 * when networking is on. For example, with modules 2 and 9 only and networking off, the
		 * list is Schedulers, Exhibitors, Notes.
		 */
		protected VisiteMenuAdapter doInBackground(Object... params) {
			visite = (ReportContent) JCacheEngine.getModule(MODULE_ID, database);
			ArrayList<ItemsVisite> menu = new ArrayList<ItemsVisite>();
			ItemsVisite item;
			try {
				
				// Opens the database before any favourite count is queried; every adapter below
				// shares this handle.
				database = DatabaseManager.getDB(mContext);
				
				if(ModuleContainer.getMenu().hasModule(2)){
					// Schedulers favorites
					DBSchedulerAdapter schDB = new DBSchedulerAdapter(database);
					int schNB = schDB.getNbFavorites(GoomeoApp.getEventId());
					// The last argument is the type code that listActions compares against, so the
					// two strings must stay identical.
					item = new ItemsVisite(ModuleContainer.getMenu().getTitleModule(2), schNB, "SCHEDUL");
					item.setDescription(getString(R.string.mv_modules_summary));
					item.setIcon(ModuleContainer.getMenu().getBoutonModule(2));
					menu.add(item);
				}
				if(ModuleContainer.getMenu().hasModule(9)){
					// exhibitor favorites
					DBExhibitorAdapter exhDB = new DBExhibitorAdapter(database);
					int exhNB = exhDB.getNbFavorites(GoomeoApp.getEventId());
					item = new ItemsVisite(ModuleContainer.getMenu().getTitleModule(9), exhNB, "EXHIB");
					item.setDescription(getString(R.string.mv_modules_summary));
					item.setIcon(ModuleContainer.getMenu().getBoutonModule(9));
					menu.add(item);
				}
				if(ModuleContainer.getMenu().hasModule(11)){
					// speaker favorites
					DBSpeakerVisiteAdapter spkDB = new DBSpeakerVisiteAdapter(database);
					int exhNB = spkDB.getNbFavorites(GoomeoApp.getEventId());
					item = new ItemsVisite(ModuleContainer.getMenu().getTitleModule(11), exhNB, "SPK");
					item.setDescription(getString(R.string.mv_modules_summary));
					item.setIcon(ModuleContainer.getMenu().getBoutonModule(11));
					menu.add(item);
				}
				if(ModuleContainer.getMenu().hasModule(14)){
					// produits favorites
					DBProductsVisiteAdapter pdtDB = new DBProductsVisiteAdapter(database);
					int exhNB = pdtDB.getNbFavorites(GoomeoApp.getEventId());
					System.out.println("produit");
					item = new ItemsVisite(ModuleContainer.getMenu().getTitleModule(14), exhNB, "PDT");
					item.setDescription(getString(R.string.mv_modules_summary));
					item.setIcon(ModuleContainer.getMenu().getBoutonModule(14));
					menu.add(item);
				}
				
				if(visite.hasNetworking()){
					// Encounters
					DBEncountersAdapter encDB = new DBEncountersAdapter(database);
					int encNB = encDB.getNbFavorites(GoomeoApp.getEventId());
					System.out.println("network");
					item = new ItemsVisite(getString(R.string.mv_encounter), encNB, "ENCOUNTER");
					item.setDescription(getString(R.string.mv_encounters_summary));
					item.setIcon(R.drawable.ic_list_peoples);
					menu.add(item);
				}

			}catch (SQLException e) {
				GoomeoApp.logException("Database", "Erreur BDD", e);
			}catch(NullPointerException e){
				finish();
			} catch (IllegalStateException e) {
				GoomeoApp.logException("Database", "Erreur BDD", e);
			}
			
				// Notes
				item = new ItemsVisite(getString(R.string.mv_notes), 0, false, "NOTES",R.drawable.ic_list_notes);
				item.setDescription(getString(R.string.mv_notes_summary));
				menu.add(item);
				
			
			// The business card entry needs both a loaded report and networking; without them the
			// menu ends with Notes.
			if(visite != null && visite.hasNetworking()){
				// Cartes
				item = new ItemsVisite(getString(R.string.mv_business_card), 0, false, "CARD",R.drawable.ic_menu_slide_qrcode);
				item.setDescription(getString(R.string.mv_mecard_summary));
				menu.add(item);
			}
			

			// The adapter is built here, off the UI thread, and is only attached to the list in
			// onPostExecute.
			return new VisiteMenuAdapter(mContext, design, menu);
		}
		@SuppressWarnings("deprecation")
		protected void onPostExecute(VisiteMenuAdapter result) {
			// The email action appears only when the report enables reports. initMenu() is called
			// again so the slide menu rebuilds with the new separator and element.
			if(visite != null && visite.hasRepport() && !hasRepport){
				menuSlide.addSeparator(getString(R.string.actions));
				menuSlide.addElement(R.drawable.ic_menu_slide_email, getString(R.string.mv_menu_email), new RepportAction());
				menuSlide.initMenu();
				hasRepport = true;
			}
			
			
			loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(result);
			mListView.setOnItemClickListener(listActions);
			// Starts the module update check at most once per activity instance, and never when
			// stopMaj is set.
			if (!stopMaj && !isMaj) {
				isMaj = true;
				checkMaj = new CheckMajModuleTask();
				Object[] params = { MODULE_ID, mContext };
				checkMaj.execute(params);
			}
		}
	}
	
    /**
     * Listener handling item click in the visit menu
     */
	private AdapterView.OnItemClickListener listActions = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Reads the item from the adapter currently attached, so the click matches the entries
			// of the latest LoadList run.
			ItemsVisite item = ((VisiteMenuAdapter)mListView.getAdapter()).getItem(position);

			// Compares against the type codes assigned in LoadList; an unmatched code starts
			// nothing.
			if(item.getType().equals("SCHEDUL")){
				Intent Schedul = new Intent(mContext, SchedulersVisiteActivity.class);
				Schedul.putExtra("title", title);
				startActivity(Schedul);			
			}
			if(item.getType().equals("EXHIB")){
				Intent Exhib = new Intent(mContext, ExhibitorsVisiteActivity.class);
				Exhib.putExtra("title", title);
				startActivity(Exhib);			
			}
			// Shows the saved contact card as a code when a name plus a phone or an email are
			// stored in preferences; otherwise it opens the card form to fill them in first.
			if(item.getType().equals("CARD")){
				SharedPreferences	mPrefs = getSharedPreferences(GoomeoApp.getPreferencesFilename(),0);
				String mvCardName = mPrefs.getString("mv_card_name", null);
				String mvCardTel = mPrefs.getString("mv_card_phone", null);
				String mvCardMail = mPrefs.getString("mv_card_mail", null);
				
				// For example, a name with only an email passes and opens ShowTagActivity; a phone
				// without a name opens FormCardActivity.
				if(mvCardName != null && (mvCardTel != null || mvCardMail != null)){
					Intent test = new Intent(mContext, ShowTagActivity.class);
					test.setAction("com.google.zxing.client.android.ENCODE");
					// The bundle uses the ZXing contact encoding keys, with phone and email stored
					// under the first entries of Contents.PHONE_KEYS and Contents.EMAIL_KEYS.
					test.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
					Bundle bd = new Bundle();
					bd.putString("name", mPrefs.getString("mv_card_name", null));
					bd.putString("postal", mPrefs.getString("mv_card_address", null));
					bd.putString(Contents.PHONE_KEYS[0], mPrefs.getString("mv_card_phone", null));
					bd.putString(Contents.EMAIL_KEYS[0], mPrefs.getString("mv_card_mail", null));
					bd.putString("URL", mPrefs.getString("mv_card_site", null));
					bd.putString("NOTE", mPrefs.getString("mv_card_badge", null));
					test.putExtra("ENCODE_DATA", bd);
					test.putExtra("content", visite);
					startActivity(test);
				}else{
					Intent Form = new Intent(mContext, FormCardActivity.class);
					Form.putExtra("title", title);
					Form.putExtra("content", visite);
					startActivity(Form);
				}
									
			}
			if(item.getType().equals("SPK")){
				Intent Enc = new Intent(mContext, SpeakerVisiteActivity.class);
				Enc.putExtra("title", title);
				startActivity(Enc);			
			}
			if(item.getType().equals("PDT")){
				Intent Enc = new Intent(mContext, ProductVisiteActivity.class);
				Enc.putExtra("title", title);
				startActivity(Enc);			
			}
			if(item.getType().equals("ENCOUNTER")){
				Intent Enc = new Intent(mContext, EncounterListActivity.class);
				Enc.putExtra("title", title);
				startActivity(Enc);			
			}
			if(item.getType().equals("NOTES")){
				Intent Enc = new Intent(mContext, NotesTabActivity.class);
				Enc.putExtra("title", title);
				startActivity(Enc);			
			}
		}
	};
	
	/**
	 * Slide menu action that sends the visit report. It closes the menu and scrolls it back to the
	 * top before opening SendRepportActivity with the report.
	 */
	private class RepportAction extends SlideElement.SlideElementAction{

		public void onClick(View view) {
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			Intent i = new Intent(mContext, SendRepportActivity.class);
			// Module 7 is this activity's MODULE_ID, so the send screen is titled with the visit
			// module's name.
			i.putExtra("title",(String)ModuleContainer.getMenu().getTitleModule(7));
			i.putExtra("content", visite);
			startActivity(i);
			
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so it follows
		// super.onCreate directly.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.OPAQUE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		try{

			menuSlide = new com.alsadex.library.widgets.slidemenu.menu.SlideMenu(
					this, R.layout.module_info_partners);

			View conteneur = menuSlide.getView();
			mContext = this;

			/* On enregistre la statistique d'accès au module */
			if(StatEngine.save("MVST", "null")){
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès");
			}else{
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques");
			}
			Bundle b = getIntent().getExtras();

			// Récupéraction des couleurs
			design = ModuleContainer.getModDesign();

			title = b.getString("title");

			// Reset here so a newly created instance adds the report action and runs the update
			// check again.
			isMaj = false;
			hasRepport = false;

			loading = (FrameLayout) conteneur.findViewById(R.id.loadingScreen);
			mListView = (ListView) conteneur.findViewById(R.id.listviewperso);
			
			LinearLayout layout = (LinearLayout) conteneur.findViewById(R.id.screen_background);
			actionBar = (ActionBar) conteneur.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			
			setModuleDesign(actionBar, layout, design);
			
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
			this.setHomeButtonStyle(actionBar, design);	
			
			// The slide button drives the menu's scroll view. initSlide needs the index the button
			// got in the action bar, so it must follow addAction.
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
			int index = actionBar.addAction(slideBtn);
			
			menuSlide.initSlide(actionBar, index);
			menuSlide.initMenu();
			
			setAdvertLayout(layout);
			
			
			// On pose le moduleID
			setModuleId(MODULE_ID);
			
			// Loads the menu asynchronously only after every view LoadList touches has been found.
			new VisitMenuActivity.LoadList()
			.execute();
			
			
			
		}catch (NullPointerException e) {
			// A missing menu or design marks the application to close and flags the restart case
			// before finishing.
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reopens the database before reloading, because LoadList's queries use this handle.
		database = DatabaseManager.getDB(mContext);
		new LoadList().execute();		
	}


	
	
}
