/*
 * Shows exhibitor categories for the current event and routes the user to their exhibitors.
 * onCreate builds the layout through SlideMenu, records a statistics visit, styles the action bar
 * from the module design, and starts LoadCategory. LoadCategory reads the categories off the main
 * thread, sorts them by name, moves id 0 to the front, and loads the module extras. Its
 * onPostExecute either opens the only category directly or fills the main list. Tapping a category
 * that has subcategories pushes a second list into the ViewFlipper (mScreen 1), which back pops;
 * any other tap on a non-empty category opens ListExhibitors with the category id and extras.
 */
package com.alsadex.modules.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBCateExhibsAdapter;
import com.alsadex.comparators.ModExhibitorComparator;
import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.AnimationHelper;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.adapter.CategoryAdapter;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Module;
import com.alsadex.models.exhibitor.CategoryExhibitor;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.Collections;

public class ListCategorie extends ModuleActivity{

	public static String title;
	public static final int MODULE_ID = 9; 
	public static String[] extras;
	/**
	 * Static reference set in onCreate; onPostExecute passes it to the update-check task.
	 */
	public static Context context;
	
	// VARIABLES GLOBALES AU MODULE
	private int mScreen = 0;
	/**
	 * Filled by LoadCategory in the background only when categories exist, then forwarded as the
	 * "extras" intent extra; it stays null until then.
	 */
	private String[] mExtras;
	private ListView mListView, mSubListView;
	private Module mDesign;
	private ViewFlipper mViewFlipper;
	private FrameLayout mLoading; // Ecran d'attente chargement BDD
	
	// SLIDEMENU
	private MenuSlideAction slideBtn; // Bouton du slide menu
	private SlideMenu menuSlide;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			// SlideMenu inflates the module layout, and every view below is looked up from the
			// layout it returns.
			menuSlide = new SlideMenu(this,R.layout.module_exhibitor_liste);
			View layout = menuSlide.getView();
			
			// Donnees statistiques
	    	if(StatEngine.save("EXHIB", "null") == true) {
	    		GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module exposant)");
	    	} else {
	    		GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module exposant)");
	    	}
			
	    	// Applique un format opaque a la fenetre
			Window w = getWindow(); 
			w.setFormat(PixelFormat.OPAQUE);
			w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
			
			// If the intent has no extras Bundle, this throws a NullPointerException, which the
			// catch below handles by finishing the activity.
			title = (String) getIntent().getExtras().get("title");
			mDesign = ModuleContainer.getModDesign();
			GoomeoApp.logHeap(this.getClass());
			
			mViewFlipper = (ViewFlipper) layout.findViewById(R.id.liste_elements);
			mLoading = (FrameLayout) layout.findViewById(R.id.loadingScreen);
			LinearLayout mLayout = (LinearLayout) layout.findViewById(R.id.screen_background);
			
			ActionBar actionBar = (ActionBar) layout.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			// Applique le design du module
			setModuleDesign(actionBar, mLayout, mDesign);
			actionBar.setHomeAction(new ActionBar.IntentAction(this,MenuEvent.createIntent(this),R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, mDesign);
			
			// Boutton : slide menu
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, mDesign, menuSlide.getScrollView(), menuSlide.getMenu());
			int slideBtnIndex = actionBar.addAction(slideBtn);
			menuSlide.initSlide(actionBar, slideBtnIndex);
			menuSlide.initMenu();
	    	
			setAdvertLayout(mLayout);
			setModuleId(MODULE_ID);

			// Started after every view and mDesign are set, because onPostExecute uses mLoading,
			// mViewFlipper and mDesign.
			new LoadCategory().execute();
			
		} catch (NullPointerException e) {
			// The close and restart flags are set only when the module container has lost its menu
			// or design; in every NullPointerException case the activity finishes.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}					
			finish();
		}
	}
	
	/**
	 * Affiche la liste des exposants d'une categorie
	 * @param category
	 */
	private void viewExhibitors(CategoryExhibitor category){
		// Categories with zero elements are ignored, so tapping them does nothing.
		if(category.getNbElements()>0){
			Intent exhib = new Intent(this,ListExhibitors.class);
			exhib.putExtra("idCate", category.getId());
			exhib.putExtra("extras", mExtras);
			startActivity(exhib);
		}
	}
	
	/**
	 * Affiche la liste des sous categories
	 * @param cate
	 */
	private void viewSubCateList(CategoryExhibitor cate){
		
		ArrayList<CategoryExhibitor> liste = cate.getSubCategories();
		// The synthetic "all" entry reuses the parent's id and count, so choosing it lists every
		// exhibitor of the parent category.
		CategoryExhibitor all = new CategoryExhibitor(cate.getId(),getString(R.string.all));
		all.setNbElements(cate.getNbElements());
		
		// Tri par nom
		Collections.sort(liste, new ModExhibitorComparator.CategorieName());
		// Recherche la position de la categorie parente
		for(int i=0; i < liste.size(); i++){
			CategoryExhibitor categorie = liste.get(i);
			if(categorie.getId() == cate.getId()){
				liste.remove(i);
			}
		}
		liste.add(0,all);
		
		int size = 3;
		Resources r = getResources();
		// Converts 3dp to pixels; for example, density 2.0 gives 6.0, truncated to 6 for the
		// padding.
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
		
		mSubListView = new ListView(this);
		// A transparent cache hint and divider make the 5px gaps between rows show the background.
		mSubListView.setCacheColorHint(Color.parseColor("#00000000"));
		mSubListView.setPadding((int)pixels, (int)pixels, (int)pixels, (int)pixels);
		mSubListView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
		mSubListView.setDividerHeight(5);
		mSubListView.setAdapter(new CategoryAdapter(this, liste, mDesign));
		mSubListView.setOnItemClickListener(SelectSubCategorie);
		//Gestion de la transition
		mViewFlipper.addView(mSubListView);
		mViewFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
		mViewFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
		mViewFlipper.showNext();
		// Marks the pushed screen so back slides to the main list instead of leaving.
		mScreen = 1;
	}
	
	/* LISTENERS */
	private AdapterView.OnItemClickListener SelectCategorie = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			CategoryExhibitor cate = (CategoryExhibitor) mListView.getItemAtPosition(position);
			if(cate.getSubCategories().size()>0){
				// SI UNE SOUS CATEGORIE
				viewSubCateList(cate);
			}else{
				// SI AUCUNE SOUS CATEGORIE
				viewExhibitors(cate);
			}
		}
    };
    
    private AdapterView.OnItemClickListener SelectSubCategorie = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			CategoryExhibitor cate = (CategoryExhibitor) mSubListView.getItemAtPosition(position);
			
			if(cate.getNbElements()>0){
				viewExhibitors(cate);
			}
		}
    };
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat events from a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mScreen == 0){
				onDestroy();
				super.onKeyDown(keyCode, event);
			}
			if(mScreen == 1){
				mViewFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
				mViewFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());
				mViewFlipper.showPrevious();
				// The sub-list is removed after sliding back, so the next category adds a fresh
				// one and the flipper holds only the main list again.
				mViewFlipper.removeView(mSubListView);
				mScreen = 0;
			}
			// Back is consumed on both screens.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDesign = null;
		
		// libere la memoire
		if(mListView != null){
			mListView.destroyDrawingCache();
		}
		if(mSubListView != null){
			mSubListView.destroyDrawingCache(); 
		}
	}
	
	/**
	 * pour ajouter un favoris auprès de l'exposant
	 * @param exhib
	 */
	public static void setExhibModule(Exhibitor exhib){
		
	}
	
	
	/* ASYNC */
	public class LoadCategory extends AsyncTask<Object, Object, ArrayList<CategoryExhibitor>> {
		@Override
		protected ArrayList<CategoryExhibitor> doInBackground(Object... params) {
			
			database = DatabaseManager.getDB(ListCategorie.this);
			// ****CATEGORIES**** 
			DBCateExhibsAdapter catDB = new DBCateExhibsAdapter(database);
			ArrayList<CategoryExhibitor> liste = catDB.getCategories(GoomeoApp.getEventId());
			
			if(liste.size() > 0){
				// Trie
				Collections.sort(liste, new ModExhibitorComparator.CategorieName());
				// Premiere position
				for(int i=0; i < liste.size(); i++){
					CategoryExhibitor cate = liste.get(i);
					// Moves the first category with id 0 to the front after sorting; for example,
					// [Alpha id 4, Beta id 0, Gamma id 2] becomes [Beta, Alpha, Gamma].
					if(cate.getId()==0){
						liste.remove(i);
						liste.add(0,cate);
						break;
					}
				}
				// ****EXTRAS****
				mExtras = (String[]) JCacheEngine.getModule(MODULE_ID,database);
				return liste;
			}else{
				return liste;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<CategoryExhibitor> result) {
			System.gc();
			// With exactly one category, the user goes straight to its exhibitors and this screen
			// finishes; if that category has no elements, nothing opens and the activity simply
			// finishes. An empty result goes to the else branch and shows an empty list.
			if(result.size() == 1){
				viewExhibitors(result.get(0));
				finish();
			}else{
				mListView = (ListView) findViewById(R.id.listviewperso);
				mListView.setAdapter(new CategoryAdapter(ListCategorie.this, result, mDesign));
				mListView.setOnItemClickListener(SelectCategorie);
				mLoading.setVisibility(View.GONE);
				mViewFlipper.setVisibility(View.VISIBLE);
			}

			// Runs after either branch unless stopMaj is set, passing the module id and the static
			// context to the update check.
			if(!stopMaj){
	    		// Verifie les mises a jour eventuelles du module
				checkMaj = new CheckMajModuleTask();			
				Object[] args = new Object[]{ MODULE_ID, ListCategorie.context };
				checkMaj.execute(args);
	    	}
		}
	}


}
