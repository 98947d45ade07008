package com.alsadex.modules.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.images.ZoomActivity;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Map;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

/*
* Classe extends ModuleActivity, elle nous affiche l'ensemble des Plans d'un évènement.
* Un clic sur un plan ouvre ZoomActivity si son imgName est renseigné,
* sinon TestActivity.
*
*/

public class MapsActivity extends ModuleActivity {

	private MenuSlideAction slideBtn;
	private FrameLayout mLoading;
	private GridView mGrid;
	private String mTitle;
	private com.alsadex.models.Module mDesign;
	private SlideMenu menuSlide;
	private int mBck;
	private Context context;

	// constante static
	// c'est l'id du module, transmis avec setModuleId()
	// et à la vérification des mises à jour
	private static final int MODULE_ID=5;

	// fonction onCreate, elle définit les attributs de la classe, instancie les objets,
	// initialise le slide menu et lance le chargement de la liste des plans
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// On dit que l'activité ne possède aucun titre
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// On sauvegarde les statistiques, visite du module
		if(StatEngine.save("MAP", "null")) {
			GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module plan)");
		} else {
			GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module plan)");
		}

		Window window = getWindow();
		window.setFormat(PixelFormat.OPAQUE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		try {
			menuSlide = new SlideMenu(this, R.layout.module_media_movie_grid);
			View app = menuSlide.getView();
			
			Bundle b = getIntent().getExtras();
			mDesign = ModuleContainer.getModDesign();
			// getExtras() returning null lands in the NullPointerException handler below, which
			// closes this screen.
			mTitle = b.getString("title");
			// getListPair() must hold at least two characters; the first two are dropped and the
			// rest becomes the hex colour after "#". For example, a 10-character value keeps the
			// last 8 characters as the colour. A shorter value throws before the grid is set up.
			mBck = Color.parseColor("#"+mDesign.getListPair().substring(2, mDesign.getListPair().length()));
			mLoading = (FrameLayout) app.findViewById(R.id.loadingScreen);
			mGrid = (GridView) app.findViewById(R.id.gridview);
			
			LinearLayout mScreenBck = (LinearLayout) app.findViewById(R.id.screen_background);
			ActionBar mActionBar = (ActionBar) app.findViewById(R.id.actionbar);

			mActionBar.setTitle(mTitle);
			setModuleDesign(mActionBar, mScreenBck, mDesign);

			/**
			 * Set home action
			 */
			ActionBar.IntentAction action = new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default);
			mActionBar.setHomeAction(action);
			setHomeButtonStyle(mActionBar, mDesign);
			
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, mDesign,menuSlide.getScrollView(), menuSlide.getMenu() );
			int index = mActionBar.addAction(slideBtn);
			menuSlide.initSlide(mActionBar, index);

			menuSlide.initMenu();
			setAdvertLayout(mScreenBck);
			setModuleId(MODULE_ID);

			/**
			 * Chargement des plans en background
			 */
			LoadList mLoadList = new LoadList();
			// The grid stays hidden behind the loading screen until onPostExecute installs the
			// adapter.
			mLoadList.execute();

		} catch(NullPointerException npe){

			//On regarde si le menu ou le module est null
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}

			//On ferme l'activité sans restart
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mGrid != null) {
			MapsAdapter adapt = (MapsAdapter) mGrid.getAdapter();
			
			if (adapt != null) {
				adapt.imageLoader.recycleBitmaps();
			}
		}
	}

	// Class AsyncTask qui charge la liste des Plans d'un évènement depuis la base de donnée
	// et l'affiche dans le GridView
	private class LoadList extends AsyncTask<Object, Object, MapsAdapter>{
		
		@Override
		protected void onPreExecute() {
			mLoading.setVisibility(View.VISIBLE);
			mGrid.setVisibility(View.GONE);
		}
		
		// charge la liste
		@Override
		protected MapsAdapter doInBackground(Object... params) {
			// This runs off the UI thread and writes the inherited database field, which other
			// code in the activity may also use.
			database = DatabaseManager.getDB(context);
			DBMapsAdapter mDBMaps = new DBMapsAdapter(database);
			ArrayList<Map>          maps;
			
			maps 	= mDBMaps.getAllMapsById(GoomeoApp.getEventId());
			return new MapsAdapter(MapsActivity.this, maps, mBck);
		}
		
		@Override
		protected void onPostExecute(MapsAdapter adapt) {
			
			// The header views are looked up on the activity, not on the slide menu view, so they
			// must belong to the content that SlideMenu installed.
			TextView titre = (TextView) findViewById(R.id.titrealbum);
			TextView nbElems = (TextView) findViewById(R.id.nbElems);
			LinearLayout layentete = (LinearLayout) findViewById(R.id.titre_album_bck);
			
			layentete.setBackgroundColor(mBck);
			titre.setVisibility(View.GONE);
			nbElems.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
			nbElems.setText(String.format(getString(R.string.x_maps), adapt.getCount()));
			
			mGrid.setAdapter(adapt);
			mGrid.setOnItemClickListener(selImg);
			
			mLoading.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
			
			// The update check starts only after the list is shown, using the same module id that
			// setModuleId received, and only while stopMaj is unset.
			if(!stopMaj) {
				checkMaj = new CheckMajModuleTask();
				Object[] params = new Object[2] ;
				params[0] = MODULE_ID;
				params[1] = context ;
				checkMaj.execute(params);
			}	
		}
	}

	// Onclick réalisé sur une image du GridView, ouvre le ZoomActivity
	// si l'imgName est renseigné et sinon TestActivity
	private AdapterView.OnItemClickListener selImg = new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The item is read back from the grid's current adapter, so the click position must
			// index the same list that the adapter was built from.
			Map mMap = ((Map) mGrid.getAdapter().getItem(position));
			GoomeoApp.logInformation("Image du plan sélectionné : "+mMap.getImg());
			
			// A null or empty image name opens the interactive map screen with only the map id;
			// otherwise the static image opens in the zoom viewer.
			if(mMap.getImgName()!=null && mMap.getImgName().length()>0) {
				Intent i = new Intent(MapsActivity.this, ZoomActivity.class);
				i.putExtra("image", mMap.getImg());
				// ZoomActivity receives the map title under "imgName", not the image name itself.
				i.putExtra("imgName", mMap.getTitle());
				i.putExtra("title", mTitle);
				i.putExtra("maps", true);
				
				// Both branches record the same "PLAN" statistic with the map id before starting
				// their screen.
				String cote = Integer.toString(mMap.getId());
	            if(StatEngine.save("PLAN", cote)) {
	            	GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du plan "+cote+")");
	            } else {
	            	GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du plan "+cote+")");
	            }
				startActivity(i);
			}
			else {
				
				Intent i = new Intent(MapsActivity.this, TestActivity.class);
				i.putExtra("mapId", mMap.getId());
				
				String cote = Integer.toString(mMap.getId());
	            if(StatEngine.save("PLAN", cote)) {
	            	GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du plan "+cote+")");
	            } else {
	            	GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du plan "+cote+")");
	            }
	            startActivity(i);
			}
		}
	};
}
