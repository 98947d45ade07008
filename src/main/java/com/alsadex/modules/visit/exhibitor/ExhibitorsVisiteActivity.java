package com.alsadex.modules.visit.exhibitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Geoloc;
import com.alsadex.models.Map;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.exhibitor.ListCategorie;
import com.alsadex.modules.map.LocationActivity;
import com.alsadex.modules.map.adapters.MapDialogListAdapter;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class ExhibitorsVisiteActivity extends ModuleActivity {

	private ListView mListView;
	private Context mContext;
	private com.alsadex.models.Module design;
	private FrameLayout loading;
	private ExhibitorVisiteAdapter mAdapter;

	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;

	/**
	 * Only rows whose Exhibitor has a positive id open a detail screen; a null item or an id of 0
	 * or less is ignored. The screen title comes from module 9's menu title.
	 */
	private AdapterView.OnItemClickListener mClickExhib = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			Exhibitor exhib = (Exhibitor) mListView.getAdapter().getItem(position);
			if(exhib != null && exhib.getId() > 0) {
				Intent ficheExhib = new Intent(ExhibitorsVisiteActivity.this, FicheExhibitor.class);
				ficheExhib.putExtra("com.alsadex.models.Exhibitor", exhib);
				ficheExhib.putExtra("title", ModuleContainer.getMenu().getTitleModule(9));
				startActivity(ficheExhib);
			}
		}
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFormat(PixelFormat.OPAQUE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// The stats save result is only logged, and a failure does not stop the screen from
		// opening.
		if (StatEngine.save("MEVST", "null")) {
			GoomeoApp
			.logInformation("Données statistiques sauvegardées avec succès (visite du module Ma visite : onglet exposant)");
		} else {
			GoomeoApp
			.logException("Erreur lors de la sauvegarde des données statistiques (visite du module Ma visite : onglet exposant)");
		}
		// A NullPointerException anywhere in this setup ends the activity. For example, it is
		// thrown when the intent has no extras or a view id is missing from the layout. If the
		// shared menu or design is null, the application is also flagged to close and restart.
		try {
			this.menuSlide = new SlideMenu(this, R.layout.module_info_partners);
			View app = menuSlide.getView();
			mContext = this;
			Bundle b = getIntent().getExtras();

			this.design = ModuleContainer.getModDesign();

			String title = b.getString("title");

			this.loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
			mListView = (ListView) app.findViewById(R.id.listviewperso);

			LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);

			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			this.setModuleDesign(actionBar, layout, this.design);
			actionBar.setHomeAction(new ActionBar.IntentAction(this,
					MenuEvent.createIntent(this), R.drawable.ic_title_home_default));

			this.setHomeButtonStyle(actionBar, this.design);

			this.slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, this.design, this.menuSlide.getScrollView(), this.menuSlide.getMenu());

			// The action's index in the bar lets initSlide link the menu to that button.
			int index = actionBar.addAction(this.slideBtn);

			menuSlide.initSlide(actionBar, index);
			menuSlide.addSeparator(getString(R.string.actions));
			menuSlide.addElement(R.drawable.ic_menu_slide_add, getString(R.string.menu_add_element), new ChoiceAction());
			menuSlide.addElement(R.drawable.ic_menu_slide_location, getString(R.string.mv_menu_location), new ParcoursAction());
			menuSlide.initMenu();

			this.setAdvertLayout(layout);
			this.setModuleId(7);
			// The list is loaded off the UI thread. The loading frame stays visible until
			// onPostExecute swaps it for the list.
			new TodoListe().execute();
		} catch (NullPointerException npe) {
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the favourites query runs again here. Each
		// return to this screen reloads the rows from the database.
		new TodoListe().execute();
	}

	/**
	 * Closes the slide menu, scrolls it back to the top, then opens the category list to pick more
	 * exhibitors.
	 */
	private class ChoiceAction extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View v) {
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			Intent i = new Intent(ExhibitorsVisiteActivity.this, ListCategorie.class);
			i.putExtra("title", ModuleContainer.getMenu().getTitleModule(9));
			startActivity(i);
		}
	}

	private class ParcoursAction extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View v) {
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);

			final SparseArray<ArrayList<Geoloc>> geolocs = new SparseArray<ArrayList<Geoloc>>();

			SQLiteDatabase database = DatabaseManager.getDB(mContext);

			DBMapsAdapter mapDB = new DBMapsAdapter(database);

			// The count check ensures the cursor has at least one row before moveToFirst. The loop
			// walks every row of the same cursor the list displays.
			if (mAdapter != null && mAdapter.getCount() > 0) {
				int i;
				Cursor c = mAdapter.getCursor();
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Exhibitor exhib = null;
					// Lecture de la fiche correspondante au document
					String json = c.getString(1);
					// Etat coché de l'exposant
					int checked = c.getInt(6);
					JsonFactory jf = new JsonFactory();
					ObjectMapper mapper = new ObjectMapper();
					JsonParser jp;
					JsonNode ma;

					// If the JSON can't be parsed or read, exhib stays null and that row adds no
					// points.
					try {
						jp = jf.createJsonParser(json);
						ma = mapper.readTree(jp);
						jp.close();

						exhib = new Exhibitor(ma);
						exhib.setChecked(checked);
					} catch (JsonParseException e) {
						GoomeoApp
						.logException(
								"Erreur de parsing lors de la récupération en cache du JSON",
								e);
					} catch (IOException e) {
						GoomeoApp
						.logException(
								"Erreur de lecture lors de la récupération en cache du JSON",
								e);
					}

					// Only exhibitors with checked equal to 0 are added. Each map id keeps a
					// single list, and later exhibitors' points are appended to the list already
					// stored. Example: A has two points on map 3, and B has one point on map 3 and
					// one on map 5. This gives map 3 with three points and map 5 with one.
					if(exhib != null && exhib.getChecked() == 0) {	
						SparseArray<Object> geolocE = exhib.getGeolocs();
						for(i = 0; i < geolocE.size(); i++){
							ArrayList<Geoloc> ligne = (ArrayList<Geoloc>)geolocE.valueAt(i);
							int map = geolocE.keyAt(i);
							if(geolocs.get(map) == null) {
								geolocs.put(map, ligne);
							} else {
								ArrayList<Geoloc> contentLigne = geolocs.get(map);
								contentLigne.addAll(ligne);
								geolocs.put(map, contentLigne);
							}
						}
					}
					c.moveToNext();
				}

				// Several maps lead to a chooser dialog and exactly one opens directly. With no
				// points at all, nothing happens.
				if(geolocs.size() > 1){
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View dialogView = inflater.inflate(R.layout.dialog_list, null);
					final ListView liste = (ListView) dialogView.findViewById(R.id.contentList);

					// The collected map ids are what findMapsIn uses to fetch the Map rows shown
					// in the dialog.
					Integer[] maps = new Integer[geolocs.size()];
					for(i = 0; i < geolocs.size(); i++){
						maps[i] = geolocs.keyAt(i);
					}

					builder.setView(dialogView);
					builder.setCancelable(true);
					builder.setTitle("Sélectionnez map");
					// The dialog is shown before the padding change, because the view's parent
					// exists only once the dialog is displayed.
					final AlertDialog dialog = builder.show();

					((ViewGroup) dialogView.getParent()).setPadding(0, 0, 0, 0);
					liste.setAdapter(new MapDialogListAdapter(mContext, mapDB.findMapsIn(maps), true));

					liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

							Map map = ((MapDialogListAdapter) liste.getAdapter()).getMap(pos);
							// The chosen Map's id is the key used to find that map's merged point
							// list.
							ArrayList<Geoloc> listeGeo = geolocs.get(map.getId());

							startGeoloc(listeGeo, map);
							dialog.cancel();
						}
					});
				}
				else if (geolocs.size() == 1) {
					// For a single map, its Map row is loaded by the current event id and the only
					// key.
					Map map = mapDB.getMap(GoomeoApp.getEventId(), geolocs.keyAt(0));
					ArrayList<Geoloc> listeGeo = geolocs.valueAt(0);

					startGeoloc(listeGeo, map);
				}
			}
		}

		/**
		 * A non-null but empty image name opens TestActivity with only the map id. A null or
		 * non-empty image name opens LocationActivity with the whole Map. Both get the same point
		 * list.
		 */
		private void startGeoloc(ArrayList<Geoloc> geolocs, Map map) {
			if (map.getImgName() != null && map.getImgName().length() <= 0) {
				Intent loc = new Intent(mContext, TestActivity.class);
				loc.putExtra("mapId", map.getId());
				loc.putExtra("geolocs", geolocs);
				startActivity(loc);
			} else {
				Intent loc = new Intent(mContext, LocationActivity.class);
				loc.putExtra("map", map);
				loc.putExtra("geolocs", geolocs);
				startActivity(loc);
			}
		}
	}

	/**
	 * Loads the user's saved exhibitors for the current event and binds them to the list. The
	 * loading frame and the list swap visibility before and after the query.
	 */
	public class TodoListe extends AsyncTask<Object, Object, Cursor> {

		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		@Override
		protected Cursor doInBackground(Object... params) {
			// Récupère toutes les fiches enregistrees en base de donnees de
			// l'utilisateur de cet evenement

			database = DatabaseManager.getDB(mContext);
			DBExhibitorCacheAdapter schDB = new DBExhibitorCacheAdapter(
					database);

			Cursor cur = schDB.getFavoriteExhibitors(GoomeoApp.getEventId());

			return cur;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			try {
				// The activity then manages the cursor's lifecycle, so it is not closed here.
				startManagingCursor(result);

				// A new adapter is built on each load, which replaces the one ParcoursAction
				// reads.
				mAdapter = new ExhibitorVisiteAdapter(mContext, design, result);
				mListView.setAdapter(mAdapter);
				showListCursor(result);
				mListView.setOnItemClickListener(mClickExhib);
			} catch (Exception e) {
				GoomeoApp.logException("Erreur BDD");
			}

			loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

		}

	}


}
