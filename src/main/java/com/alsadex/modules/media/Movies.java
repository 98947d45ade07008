/*
 * Shows one video album as a grid and opens a tapped video in an external viewer. onCreate builds
 * the slide-menu layout, styles the action bar from the shared module design, derives the cell
 * colour and then starts LoadList. LoadList shows the loading screen and reads the album from the
 * launch extras into its field. It then builds a MoviesAdapter and, on the UI thread, fills the
 * album header, attaches the adapter and click listener, and swaps the loading screen for the
 * grid. onDestroy asks that adapter's image loader to recycle its bitmaps.
 */
package com.alsadex.modules.media;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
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

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.media.Album;
import com.alsadex.models.media.Movie;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

public class Movies extends ModuleActivity{

	private FrameLayout loading;
	private GridView grid;
	private Bundle b;
	private com.alsadex.models.Module design;
	private int bck;


    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    final Window window = getWindow();
	    window.setFormat(PixelFormat.OPAQUE);
	    window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    	
    	try {
    		SlideMenu menuSlide = new SlideMenu(this,R.layout.module_media_movie_grid);
    		View app = menuSlide.getView();
    		
    	    b = getIntent().getExtras();
    	    design = ModuleContainer.getModDesign();
    	    
    	    // Read from the static field that TabHostMedia sets; there is no fallback here, so the
    	    // bar shows whatever that field holds.
    	    String title = TabHostMedia.title;
    	    
    	    // Drops the first two characters of the design's list colour and prefixes '#', so
    	    // "xx336699" would parse as "#336699"; a value that is too short or not valid hex
    	    // throws, and only NullPointerException is caught below.
    	    bck = Color.parseColor("#" + design.getListPair().substring(2, design.getListPair().length()));
    	    
    	    loading = (FrameLayout)app.findViewById(R.id.loadingScreen);
    	    grid = (GridView)app.findViewById(R.id.gridview);
    	    
    	    LinearLayout linear = (LinearLayout)app.findViewById(R.id.screen_background);
    	    ActionBar actionBar = (ActionBar)app.findViewById(R.id.actionbar);
    	    actionBar.setTitle(title);
    	    setModuleDesign(actionBar, linear, design);
    	    
    		actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
    		setHomeButtonStyle(actionBar, design);

    	    MenuSlideAction slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
    	    int index = actionBar.addAction(slideBtn);
    	    menuSlide.initSlide(actionBar, index);
    	    
    	    menuSlide.initMenu();
    	    
    	    // The same module id 6 that TabHostMedia loads as MODULE_ID.
    	    setModuleId(6);
    	    
    	    setAdvertLayout(linear);
    	    
    	    // Started last, because LoadList reads b, bck, design, loading and grid, all of which
    	    // are assigned above.
    	    new LoadList().execute();    	    
    	}
    	catch (NullPointerException e) {
    			// Any null reached during setup lands here. If the shared menu or design is
    			// missing, the app-wide close and restart flags are set, and in every case the
    			// activity finishes.
    			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
    				GoomeoApp.setCloseApplication(true);
    				GoomeoApp.RESTART_BUG = true;
    			}
    		//Si jamais il arrive qqchose, on ferme l'activity
    		finish();
    	}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// grid is null if onCreate failed before finding it, and the adapter stays null until
		// LoadList's onPostExecute has run; either case throws here and is ignored.
		try{
			MoviesAdapter adapt = (MoviesAdapter)grid.getAdapter();
			adapt.imageLoader.recycleBitmaps();
		}catch (NullPointerException e) {}
	}
	
	private AdapterView.OnItemClickListener launchMovie = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View view, int position, long id) {
			Movie mov = (Movie)grid.getAdapter().getItem(position);
			
			// The link is handed to whatever app handles ACTION_VIEW for that URI; if none does,
			// the exception is swallowed and the tap has no effect.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mov.getLink()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	};
		
	private class LoadList extends AsyncTask<Object, Object, MoviesAdapter>{
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs those in that order, so
		 * the field is filled before it is used.
		 */
		private Album am;
		
		
    	protected void onPreExecute(){
    		loading.setVisibility(View.VISIBLE);
    		grid.setVisibility(View.GONE);
    	}
    	
		@Override
		protected MoviesAdapter doInBackground(Object... arg0) {
			
			am = (Album)b.get("com.alsadex.models.media.Album");
			MoviesAdapter adapter = new MoviesAdapter(Movies.this, am.getItems(), bck);
			
			return adapter;
		}
	    
	    protected void onPostExecute(MoviesAdapter result){

     	   TextView titleAlbum = (TextView)findViewById(R.id.titrealbum);
     	   TextView subTitreAlbum = (TextView)findViewById(R.id.nbElems);
    	   LinearLayout bckTitre = (LinearLayout)findViewById(R.id.titre_album_bck);
    	   bckTitre.setBackgroundColor(bck);
    	   titleAlbum.setTextColor(Color.parseColor("#" + design.getTxtColor()));
    	   String name = am.getName();
    	   // Album names over 40 characters are cut to 40 with no ellipsis.
    	   if(name.length() > 40 ){// si le titre est trop long
    		   name = name.substring(0, 40);
    	   }
    	   titleAlbum.setText(name);
    	   subTitreAlbum.setTextColor(Color.parseColor("#" + design.getTxtColor()));
    	   // The album's element count fills the format placeholder of the localized x_movies
    	   // string.
    	   subTitreAlbum.setText(String.format(getString(R.string.x_movies), am.getNbElements())); 
	    	
    	   grid.setAdapter(result);
    	   grid.setOnItemClickListener(launchMovie);
    	   
    	   loading.setVisibility(View.GONE);
    	   grid.setVisibility(View.VISIBLE);   
	    }
	}
}
