package com.alsadex.modules.visit.speakers;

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
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.speaker.SpeakerFicheActivity;
import com.alsadex.modules.speaker.SpeakerListActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

/**
 * Activité "Ma visite" : liste des intervenants mis en favoris
 */
public class SpeakerVisiteActivity extends ModuleActivity{

		private ListView mListView;
		private Context mContext;
		private MenuSlideAction slideBtn;
		private FrameLayout loading;
		/**
		 * Module colours, passed to the action bar styling and to every SpeakerVisiteAdapter the
		 * task creates.
		 */
		private com.alsadex.models.Module design;

		private SlideMenu menuSlide;

		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			// Window features must be requested before any content view is set, so this comes
			// before the slide menu builds the layout.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = getWindow();
			window.setFormat(PixelFormat.OPAQUE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

			this.mContext = this;
			
			// Logs whether the visit statistic was stored; the screen opens either way.
			if (StatEngine.save("MSPKVST", "null")) {
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module Ma visite : onglet exposant)");
			} else {
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module Ma visite : onglet exposant)");
			}

			try {
				menuSlide = new SlideMenu(this, R.layout.module_info_partners);
				View app = menuSlide.getView();
				// If the intent has no extras, b is null and the next getString throws the
				// NullPointerException handled below.
				Bundle b = getIntent().getExtras();
				design = ModuleContainer.getModDesign();
				String title = b.getString("title");
				
				loading = (FrameLayout)app.findViewById(R.id.loadingScreen);
		        mListView = (ListView)app.findViewById(R.id.listviewperso);

		        LinearLayout layout = (LinearLayout)app.findViewById(R.id.screen_background);
		        ActionBar actionBar = (ActionBar)app.findViewById(R.id.actionbar);
		        actionBar.setTitle(title);
		        setModuleDesign(actionBar,layout, design);
		        
		        actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
		        setHomeButtonStyle(actionBar, design);
		        slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
		        // initSlide needs the index the slide button received in the action bar, so the
		        // action is added first.
		        int index = actionBar.addAction(slideBtn);
		        menuSlide.initSlide(actionBar,index);

                menuSlide.addSeparator(getString(R.string.actions));

                menuSlide.addElement(R.drawable.ic_menu_slide_add, getString(R.string.menu_add_element), new AddAction());
		        // initMenu runs after all separators and elements are added.
		        menuSlide.initMenu();
		       
		        setAdvertLayout(layout);
		        
				setModuleId(7);
				// The task reads this handle, so it must be set before execute().
				database = DatabaseManager.getDB(mContext);
		        TodoListe todolisteTask = new TodoListe();
		  		todolisteTask.execute();
			} catch(NullPointerException e){
				// If the shared menu or design is missing, the app is flagged to close and restart
				// rather than show a half-built screen; the activity finishes in every case.
				if ( (ModuleContainer.getMenu() == null) || (ModuleContainer.getModDesign() == null) ){
					GoomeoApp.setCloseApplication(true);
					GoomeoApp.RESTART_BUG = true;
				}
				finish();
            }
		}
		
		@Override
		protected void onResume(){
		  super.onResume();
		  // Reloads on every return to the screen so favourites added from the speaker list
		  // appear.
		  database = DatabaseManager.getDB(mContext);
	      TodoListe todolisteTask = new TodoListe();
		  todolisteTask.execute();
		}

        /**
         * Closes the slide menu, scrolls it back to the top and opens the full speaker list, where
         * favourites are added.
         */
        private class AddAction extends SlideElement.SlideElementAction {
            @Override
            public void onClick(View view) {
                slideBtn.toggleMenuOut();
                menuSlide.getScrollView().smoothScrollTo(0, 0);

                Intent intent = new Intent(mContext, SpeakerListActivity.class);
                intent.putExtra("title", ModuleContainer.getMenu().getTitleModule(11));
                startActivity(intent);
            }
        }

		//Tâche de chargement pour Mes Speakers
	    public class TodoListe extends AsyncTask<Object, Object, Cursor>{
		    
	    	/**
	    	 * Action à lancer avant l'exécution de la requête
	    	 */
	        @Override
	        protected void onPreExecute(){
	        	// The spinner replaces the list until onPostExecute swaps them back.
	        	loading.setVisibility(View.VISIBLE);
	        	mListView.setVisibility(View.GONE);
	        }
	            //Action à lancer pendant la requête
	            @Override
	            protected Cursor doInBackground(Object... params){
	            	DBSpeakersAdapter schDB = new DBSpeakersAdapter(database);
	    			// Runs on a background thread and returns the favourites of the current event
	    			// as a cursor.
	    			Cursor  cur = schDB.getFavoriteSpeakers(GoomeoApp.getEventId());
	                return cur;
	            }
	            //Action à lancer après la requête
	            @Override
	            protected void onPostExecute(final Cursor result){
	            		try{                	
	            			// The activity then manages the cursor's lifecycle with its own, so it
	            			// is not closed here.
	            			startManagingCursor(result);
	        	    		SpeakerVisiteAdapter adapter=new SpeakerVisiteAdapter(mContext, design, result);
                            mListView.setAdapter(adapter);
                            showListCursor(result);
			            	mListView.setOnItemClickListener(mClickEvent);
	        	        }
	        	        catch(Exception e){
	        	        	// Any binding failure is only logged; the spinner is still hidden and
	        	        	// the list shown below, possibly empty.
	        	        	GoomeoApp.logException("Erreur BDD");
	        	        }
	            	loading.setVisibility(View.GONE);
	            	mListView.setVisibility(View.VISIBLE);
	            }
	        }
		
	    //Evénement au click sur un item de la liste
		private AdapterView.OnItemClickListener mClickEvent = new AdapterView.OnItemClickListener(){
			// The item is rebuilt from the cursor row at this position; only speakers with a
			// positive id open the detail page, which receives that id and the speaker module
			// title.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				Speaker evt = (Speaker)(mListView.getAdapter()).getItem(position);
				if (evt.getId()>0){
					Intent intent = new Intent(mContext, SpeakerFicheActivity.class);
		   	        intent.putExtra("title", ModuleContainer.getMenu().getTitleModule(11));
		   	        intent.putExtra("id", evt.getId());
					startActivity(intent);
				}
			}
		};
}
