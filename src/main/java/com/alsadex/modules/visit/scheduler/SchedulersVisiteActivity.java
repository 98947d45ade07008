package com.alsadex.modules.visit.scheduler;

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
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.adapters.modulescache.DBSchedulerCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Geoloc;
import com.alsadex.models.Map;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.map.LocationActivity;
import com.alsadex.modules.map.adapters.MapDialogListAdapter;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.modules.scheduler.CategoryActivity;
import com.alsadex.modules.scheduler.FicheSchedulActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class SchedulersVisiteActivity extends ModuleActivity {

    private ListView               mListView;
    private FrameLayout            loading;
    private SchedulersVisiteAdapter mAdapter;
	private Context                mContext;
	private MenuSlideAction        slideBtn;
	private SlideMenu              menuSlide;
    /**
     * Module styling read in onCreate and passed to the adapter for row colours.
     */
    private com.alsadex.models.Module design;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFormat(PixelFormat.OPAQUE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        mContext           = this;

        // Records a visit under the key "MSVST"; success or failure is only logged and does not
        // change the screen.
        if(StatEngine.save("MSVST", "null")){
            GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module Ma visite : onglet exposant)");
        }else{
            GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module Ma visite : onglet exposant)");
        }

        // If ModuleContainer has lost its menu or design, the close and restart flags are set; any
        // NullPointerException in the setup finishes the activity either way.
        try {
            menuSlide = new SlideMenu(this, R.layout.module_info_partners);

            View app = menuSlide.getView();
            // The launching intent must carry a "title" extra; with no extras at all, b.getString
            // throws and the catch below finishes the activity.
            Bundle b = getIntent().getExtras();
            design  = ModuleContainer.getModDesign();
            String  title = b.getString("title");
            loading = (FrameLayout)app.findViewById(R.id.loadingScreen);
            mListView = (ListView)  app.findViewById(R.id.listviewperso);
            LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);
            ActionBar actionBar = (ActionBar)app.findViewById(R.id.actionbar);

            actionBar.setTitle(title);
            setModuleDesign(actionBar, layout, design);

            actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent
                    .createIntent(this), R.drawable.ic_title_home_default));
            setHomeButtonStyle(actionBar, design);
            slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
            // addAction returns the slide button's position in the action bar, and initSlide needs
            // it to attach the menu to that button.
            int index = actionBar.addAction(slideBtn);
            menuSlide.initSlide(actionBar, index);

            menuSlide.addSeparator(getString(R.string.actions));

            menuSlide.addElement(R.drawable.ic_menu_slide_add, getString(R.string.menu_add_element), new AddAction());
            menuSlide.addElement(R.drawable.ic_menu_slide_location, getString(R.string.mv_menu_location), new ParcoursAction());

            menuSlide.initMenu();
            setAdvertLayout(layout);
            setModuleId(7);

        }catch (NullPointerException nup){
            if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
            finish();
        }
    }
	
	@Override
	protected void onResume(){
		super.onResume();
        // Runs on every resume, so the list is queried again when the user comes back from a
        // screen opened here.
        new TodoListe().execute();
	}
	
	private class AddAction extends SlideElement.SlideElementAction{

		@Override
		public void onClick(View v) {
			// Closes the slide menu and scrolls it back to the top before leaving, so it is closed
			// and reset on return.
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0,0);

			Intent i = new Intent(SchedulersVisiteActivity.this, CategoryActivity.class);
			i.putExtra("title", ModuleContainer.getMenu().getTitleModule(2));
			
			startActivity(i);
		}		
	}

    private class ParcoursAction extends SlideElement.SlideElementAction{

        @Override
        public void onClick(View v) {
            slideBtn.toggleMenuOut();
            menuSlide.getScrollView().smoothScrollTo(0, 0);

            // Geolocations of the unchecked events, grouped by map id
            SparseArray<ArrayList<Geoloc>> geolocs = new SparseArray<ArrayList<Geoloc>>();
            SQLiteDatabase database = DatabaseManager.getDB(mContext);
            DBMapsAdapter mapDB = new DBMapsAdapter(database);

            // Nothing happens if no list has loaded yet or the list is empty.
            if(mAdapter != null && mAdapter.getCount() > 0){
                Cursor c = mAdapter.getCursor();
                c.moveToFirst();
                while(c.isAfterLast() == false) {
                    EventScheduler exhib = null;

                    // Uses the same cursor layout as the adapter's getItem: column 2 holds the
                    // entry's JSON and column 7 its checked flag.
                    String json = c.getString(2);
                    int checked = c.getInt(7);

                    JsonFactory    jf              = new JsonFactory();
                    ObjectMapper   mapper;

                    // A row whose JSON cannot be parsed or read leaves exhib null and is skipped.
                    try {
                        mapper = new ObjectMapper();
                        JsonParser jp = jf.createJsonParser(json);
                        JsonNode ma = mapper.readTree(jp);
                        jp.close();

                        exhib = new EventScheduler(ma);
                        exhib.setChecked(checked);

                    } catch (JsonParseException e) {
                        GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON", e);

                    } catch (IOException e) {
                        GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON", e);
                    }

                    // Only entries not yet checked off (checked == 0) contribute locations.
                    if (exhib != null && exhib.getChecked() == 0) {

                        SparseArray<Object> geolocE = exhib.getGeolocs();

                        for(int j = 0; j < geolocE.size(); j++){
                            // Each value is cast to a list of Geoloc, keyed by map id.
                            ArrayList<Geoloc> ligne = (ArrayList<Geoloc>)geolocE.valueAt(j);
                            int map = geolocE.keyAt(j);
                            // The first list seen for a map id is stored as is, and later lists
                            // for the same id are appended to it. Example: entry A has map 3 →
                            // [g1] and entry B has map 3 → [g2, g3], giving geolocs {3: [g1, g2,
                            // g3]}.
                            if(geolocs.get(map) == null){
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

                // Several maps: let the user pick one first
                if (geolocs.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    final View dialogView = inflater.inflate(R.layout.dialog_list, null);
                    final ListView liste = (ListView) dialogView.findViewById(R.id.contentList);
                    // Map ids are collected in key order so findMapsIn can load the matching Map
                    // rows for the dialog.
                    Integer[] maps = new Integer[geolocs.size()];
                    for(int j = 0; j < geolocs.size(); j++){
                        maps[j] = geolocs.keyAt(j);
                    }
                    builder.setView(dialogView);
                    builder.setCancelable(true);
                    builder.setTitle("Sélectionnez map");

                    final AlertDialog dialog = builder.show();

                    ((ViewGroup)dialogView.getParent()).setPadding(0, 0, 0, 0);
                    liste.setAdapter(new MapDialogListAdapter(mContext, mapDB.findMapsIn(maps), true));
                    liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            // Looks up the locations collected under the chosen map's id, opens
                            // the map screen, then closes the dialog.
                            Map map = ((MapDialogListAdapter)liste.getAdapter()).getMap(pos);
                            ArrayList<Geoloc> listeGeo = geolocs.get(map.getId());
                            startGeoloc(listeGeo, map);
                            dialog.cancel();
                        }
                    });
                } else if(geolocs.size() == 1){
                    // For a single map, the map is fetched by the current event id and its one
                    // key.
                    Map map = mapDB.getMap(GoomeoApp.getEventId(), geolocs.keyAt(0));
                    ArrayList<Geoloc> listeGeo = geolocs.valueAt(0);
                    startGeoloc(listeGeo, map);
                }
            }
        }

        /**
         * When the map's image name is non-null but empty, TestActivity is opened with only the
         * map id. Otherwise, including a null name, LocationActivity gets the whole Map. Both
         * receive the location list as an extra.
         */
        private void startGeoloc(ArrayList<Geoloc> geolocs, Map map){
            if(map.getImgName() != null && map.getImgName().length() <= 0) {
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
	 * Loads the list cursor in the background and shows the loading screen while it runs. The pre
	 * and post steps run on the UI thread and switch between the loading view and the list.
	 */
	public class TodoListe extends AsyncTask<Object, Object, Cursor> {

        @Override
        protected void onPreExecute(){
            loading.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        @Override
		protected Cursor doInBackground(Object... params) {
            database = DatabaseManager.getDB(mContext);
            DBSchedulerCacheAdapter schDB = new DBSchedulerCacheAdapter(database);
			// Returns the cursor for the current event id; columns 2 to 7 are read by the
			// adapter's getItem.
			return schDB.getFavoriteEvents(GoomeoApp.getEventId());
		}
		
		@Override
        protected void onPostExecute(Cursor result) {
        	try{
        		// Ties the cursor to the activity's lifecycle, so the activity deactivates,
        		// requeries and closes it along with itself.
        		startManagingCursor(result);

                mAdapter = new SchedulersVisiteAdapter(mContext, design, result);

                mListView.setAdapter(mAdapter);
                showListCursor(result);
                mListView.setOnItemClickListener(mClickEvent);

        	}catch(Exception e){
				GoomeoApp.logException("Erreur BDD");
        	}

            loading.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
	}
	
	private AdapterView.OnItemClickListener mClickEvent = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        	// getItem returns null when a row's JSON fails to parse; a null entry or a
        	// non-positive id makes the tap do nothing.
        	EventScheduler evt = (EventScheduler)mListView.getAdapter().getItem(position);
        	if(evt != null && evt.getId() > 0){
        		Intent intent = new Intent(SchedulersVisiteActivity.this, FicheSchedulActivity.class);
                intent.putExtra("com.alsadex.models.scheduler.EventSchedul", evt);
                intent.putExtra("title", ModuleContainer.getMenu().getTitleModule(2));

        		startActivity(intent);
        	}
        }
    };

}
