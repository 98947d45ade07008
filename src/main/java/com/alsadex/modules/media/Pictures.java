/*
 * Shows one picture album as a grid of thumbnails and opens a tapped picture in ZoomActivity.
 * onCreate builds the slide-menu layout, picks the bar title, styles the action bar from the
 * shared module design, derives the cell colour and then starts LoadList. LoadList hides the grid
 * behind the loading screen, reads the album from the launch extras and builds a PicturesAdapter.
 * Back on the UI thread it fills the album header, attaches the adapter and click listener, and
 * shows the grid.
 */
package com.alsadex.modules.media;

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

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.images.ZoomActivity;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.media.Album;
import com.alsadex.models.media.Picture;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

public class Pictures extends ModuleActivity{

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
		    SlideMenu menuSlide = new SlideMenu(this,R.layout.module_media_pictures_grid);
		    View app = menuSlide.getView();
			
		    b = getIntent().getExtras();
		    design = ModuleContainer.getModDesign();
		    
		    String title = TabHostMedia.title;
		    
		    // TabHostMedia sets the static title; when it is null, this activity's own "title"
		    // extra is used instead, and a null b at this point throws into the catch below.
		    if (title == null)
		    	title = b.getString("title");
		    
		    // The same colour rule as in Movies: the first two characters of the list colour are
		    // dropped and '#' is prefixed before parsing.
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
		    
		    // Module id 6, the same value TabHostMedia loads as MODULE_ID.
		    setModuleId(6);
	    
		    setAdvertLayout(linear);
		    
		    // Must come after the assignments above, since LoadList reads b, bck, design, loading
		    // and grid.
		    new LoadList().execute();
	    }
	    catch (NullPointerException e) {
    			// Reached by any null during setup. A missing shared menu or design sets the
    			// app-wide close and restart flags, and the activity finishes in every case.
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
	}
		
	private AdapterView.OnItemClickListener selImg = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View view, int position, long id) {
			// The cast holds because PicturesAdapter.getItem returns Picture. ZoomActivity
			// receives the full image link, the picture name and the static title, not the
			// fallback title chosen in onCreate.
			Picture img = (Picture)grid.getAdapter().getItem(position);
            Intent intent = new Intent(Pictures.this, ZoomActivity.class);
            intent.putExtra("image", img.getLink());
            intent.putExtra("imgName", img.getName());
            intent.putExtra("title", TabHostMedia.title);
            startActivity(intent);
		}
	};
		
	private class LoadList extends AsyncTask<Object, Object, PicturesAdapter>{
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask always runs
		 * afterwards.
		 */
		private Album ap;
		
		
    	protected void onPreExecute(){
    		loading.setVisibility(View.VISIBLE);
    		grid.setVisibility(View.GONE);
    	}
    	
		@Override
		protected PicturesAdapter doInBackground(Object... arg0) {
			ap = (Album)b.get("com.alsadex.models.media.Album");
			
			PicturesAdapter adapter = new PicturesAdapter(Pictures.this, ap.getItems(), bck);
			
			return adapter;
		}
	    
	    protected void onPostExecute(PicturesAdapter result){

     	   TextView titleAlbum = (TextView)findViewById(R.id.titrealbum);
     	   TextView subTitreAlbum = (TextView)findViewById(R.id.nbElems);
    	   LinearLayout bckTitre = (LinearLayout)findViewById(R.id.titre_album_bck);
    	   bckTitre.setBackgroundColor(bck);
    	   
    	   String name  = ap.getName();
    	   // A null name passes through as it is; names over 40 characters are cut to 40 with no
    	   // ellipsis.
    	   if(name != null && name.length() > 40 ){// si le titre est trop long
    		   name = name.substring(0, 40);
    	   }
    	   titleAlbum.setTextColor(Color.parseColor("#" + design.getTxtColor()));
    	   titleAlbum.setText(name);
    	   subTitreAlbum.setTextColor(Color.parseColor("#" + design.getTxtColor()));
    	   // The album's element count fills the placeholder of the localized x_pictures string.
    	   subTitreAlbum.setText(String.format(getString(R.string.x_pictures), ap.getNbElements())); 
	    	
    	   grid.setAdapter(result);
    	   grid.setOnItemClickListener(selImg);
    	   
    	   loading.setVisibility(View.GONE);
    	   grid.setVisibility(View.VISIBLE);
	    }
	}
	


}
