/*
 * Shows a paged list of live news inside a sliding-menu layout, and records a statistics visit
 * when created. onCreate builds the screen and starts a RequestTask for the first page. Each
 * RequestTask fetches news off the UI thread, then either creates the shared NewsAdapter or
 * appends an older page to it. The adapter field is the shared state: null means "show the loading
 * screen and build a fresh list", which is how the refresh menu entry reloads from scratch.
 * Tapping the entry whose id is 0 requests the page older than the entry just above it.
 */
package com.alsadex.modules.live.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.live.News;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.live.LiveRequester;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class NewsActivity extends ModuleActivity {

	/**
	 * Set by onCreate to this instance's newly inflated list.
	 */
	private ListView mListView;
	private NewsAdapter mAdapter;
		
	private com.alsadex.models.Module design;
	
	private FrameLayout loading;
	
	private Context mContext;
	
	/** Left sliding menu **/
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
        
        /** SENDS THE STATISTICS **/
        if(StatEngine.save("TLIVEN", "null"))
    		GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module Live : onglet news)");
    	else
    		GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module Live : onglet news)");
        /** END SENDS OF THE STATISTICS **/
        
		try {
			
			// The slide menu inflates the layout and owns the root view, and every widget below is
			// looked up from that root, so it must be created first.
			menuSlide = new SlideMenu(this, R.layout.module_info_partners);
			View root = menuSlide.getView();

			// If the intent carries no extras, extras.getString throws NullPointerException, and
			// the catch below turns that into finishing the activity.
			final Bundle extras = getIntent().getExtras();	 
		 
			mContext = this;
			design = ModuleContainer.getModDesign();
			
			// Get the title passed by the caller
			String title = extras.getString("title");
		 
		    /** setting body **/
		    loading = ((FrameLayout)root.findViewById(R.id.loadingScreen));
		    mListView = ((ListView)root.findViewById(R.id.listviewperso));
		    LinearLayout screenBackground= (LinearLayout)root.findViewById(R.id.screen_background);
		    
		    ActionBar actionBar = (ActionBar) root.findViewById(R.id.actionbar);
		    actionBar.setTitle(title);
		    
		    setModuleDesign(actionBar, screenBackground, design);
		    
		    actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
		    setHomeButtonStyle(actionBar, design);
		    
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
			// addAction returns the slide button's index in the action bar, and initSlide needs
			// that index to attach the menu to the button.
			int indexPosition = actionBar.addAction(slideBtn);
			menuSlide.initSlide(actionBar, indexPosition);
			
			menuSlide.addSeparator(getString(R.string.actions));
			menuSlide.addElement(R.drawable.ic_refresh_default, getString(R.string.refresh), new RefreshAction());
			
			menuSlide.initMenu();
		    
		    setAdvertLayout(screenBackground);
		    setModuleId(4);
		    
		    // The three values go to LiveRequester.getNews in order. The third, 15, is the page
		    // size the adapter compares against to decide whether older news may exist. The second
		    // slot is where paging later passes the id of the oldest shown item.
		    new RequestTask().execute(0, 999999999, 15);
		    
		} catch (NullPointerException e) {
			// A missing menu or module design is flagged to GoomeoApp for closing the application.
			// In every case the activity finishes.
			if(ModuleContainer.getMenu()==null || ModuleContainer.getModDesign()==null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}
	
	private class RefreshAction extends SlideElement.SlideElementAction {

		@Override
		public void onClick(View v) {
			
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			
			// Clearing the adapter makes onPreExecute show the loading screen and makes
			// onPostExecute build a new adapter instead of appending.
			mAdapter = null;
			new RequestTask().execute(0, 999999999, 15);
		}
		
	}
	
	private AdapterView.OnItemClickListener mclickAncien = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
        	News current =(News) mAdapter.getItem(position);
 
        	// the "previous news" entry has id 0: load the older page
        	if(current.getId() == 0){        	
        		// Example: with a first page of 15 news, the id-0 entry sits at position 15.
        		// Position 14 holds the oldest news, and its id is sent as the second request
        		// value.
        		News previous =(News) mAdapter.getItem(position-1);
            	int prevId = previous.getId();
            	new RequestTask().execute(0,prevId,15);
            	// The entry stays in the list, relabelled as loading, until onPostExecute, where
            	// addPreviousElements replaces it with the older page.
            	current.setTitle(getString(R.string.live_news_loading));  	        	
            	mAdapter.setItem(position,current);
            	mListView.invalidateViews();
            	mListView.setSelection(position);
            }        	
        }
    };
	
	private class RequestTask extends AsyncTask<Integer, Object, ArrayList<News>> {
		
		private int mPageSize;
		
		@Override
		protected void onPreExecute() {
			// Only the first load or a refresh hides the list. While paging, the current list
			// stays visible.
			if (mAdapter == null) {
				loading.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<News> doInBackground(Integer... params) {				
			// TimeZone.setDefault changes the default zone for the whole process, not just this
			// task.
			TimeZone.setDefault(GoomeoApp.getSystemTimeZone());
			ArrayList<News> news =  LiveRequester.getNews(params[0], params[1], params[2]);

			// The adapter is created or changed in onPostExecute, on the UI thread.
			mPageSize = params[2];
			
			return news;
		}

		@Override
		protected void onPostExecute(ArrayList<News> news) {
			if (mAdapter == null)
				mAdapter = new NewsAdapter(mContext, design, news, mPageSize);
			else if (news.size()> 0) {
				mAdapter.addPreviousElements(news);
			}
			
			loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			// setSelection scrolls to getPrevId(). This is 0 for a new adapter, or the position of
			// the last news before the appended page, for example 14 after the first page of 15 is
			// extended.
			mListView.setAdapter(mAdapter);
			mListView.setSelection(mAdapter.getPrevId());
			mListView.setOnItemClickListener(mclickAncien);
		}
		
	}
}
