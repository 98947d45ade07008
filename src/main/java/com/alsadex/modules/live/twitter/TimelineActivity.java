/*
 * Shows a Twitter search timeline for a live's tags on a slide-menu screen. onCreate records a
 * stat visit, builds the views, creates the tag filter adapter, and adds refresh and, when tags
 * exist, filter entries to the slide menu, then starts QueryTask. QueryTask joins the tags not
 * excluded in adapterChoice into one OR query, searches off the main thread and installs a
 * TwitterAdapter on the list. Refresh and every filter tap start a new QueryTask, and
 * adapterChoice's excluded positions are the state the dialog and the query share.
 */
package com.alsadex.modules.live.twitter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.live.Live;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

public class TimelineActivity extends ModuleActivity {
	/**
	 * This instance's list view; QueryTask reaches it through the enclosing instance.
	 */
	private ListView mListView;
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;
	private Context mContext;
	private com.alsadex.models.Module design;
	private Live live;
	private TagsChoiceAdapter adapterChoice;
	private FrameLayout loading;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//Stats
        if(StatEngine.save("TLIVET", "null")){
        	GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module Live : onglet twitter)");
        }else{
        	GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module Live : onglet twitter)");
        }
		
		// Any NullPointerException during setup, such as missing extras, a missing view or a null
		// live, finishes the activity; if the module container has also lost its menu or design,
		// the app is flagged to close and restart.
		try {
			menuSlide = new SlideMenu(this, R.layout.module_info_partners);

			View app = menuSlide.getView();
			mContext = this;
			Bundle b = getIntent().getExtras();

			design = ModuleContainer.getModDesign();
			String title = b.getString("title");

			this.live = (Live) b.get("live");

			this.loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
			mListView = (ListView) app.findViewById(R.id.listviewperso);

			LinearLayout layout = (LinearLayout) app
					.findViewById(R.id.screen_background);
			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);

			setModuleDesign(actionBar, layout, design);

			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent
					.createIntent(this), R.drawable.ic_title_home_default));

			setHomeButtonStyle(actionBar, design);

			setAdvertLayout(layout);
			setModuleId(4);
			
			// Built once per activity, so exclusions picked in the filter dialog persist across
			// refreshes and later dialog openings.
			this.adapterChoice = new TagsChoiceAdapter(mContext, android.R.layout.select_dialog_multichoice, android.R.id.text1, this.live.getTwitterTag());
			this.slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide
					.getScrollView(), menuSlide.getMenu());
			int index = actionBar.addAction(slideBtn);

			menuSlide.initSlide(actionBar, index);

			menuSlide.addSeparator(getString(R.string.actions));

			menuSlide
					.addElement(
							R.drawable.ic_menu_slide_refresh,
							getString(R.string.refresh),
							new RefreshAction());
			
			// The filter entry is added only when the live has at least one tag.
			if (this.live.getTwitterTag().size() > 0) {
				menuSlide
						.addElement(
								R.drawable.ic_menu_slide_funnel,
								getString(R.string.live_twitter_filtre),
								new ChoiceTagAction());
			}

			menuSlide.initMenu();

			new QueryTask().execute();
		} catch (NullPointerException exception) {
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}

	private class QueryTask extends
			AsyncTask<String, Object, TwitterAdapter> {
		
		 /**
		  * Shows the loading screen in place of the list while the search runs.
		  */
		 protected void onPreExecute() {
			 loading.setVisibility(View.VISIBLE);
			 mListView.setVisibility(View.GONE);
         }

		@Override
		protected TwitterAdapter doInBackground(String... query) {
			// Sets the default time zone for the whole process, not just this task.
			TimeZone.setDefault(GoomeoApp.getSystemTimeZone());

			Twitter twitter = new TwitterFactory().getInstance();
			TwitterAdapter adapter = null;
			boolean test = false;
			List<Tweet> tweets = null;

			try {
				String requete = "";
				ArrayList<String> tags = TimelineActivity.this.live
						.getTwitterTag();
				// Tags whose position is in adapterChoice's excluded list are skipped; a tag
				// starting with @ expands to from, to and mention terms. Tags [a, @b] with none
				// excluded give "a OR from:b OR to:b OR @b".
				for (int i = 0; i < tags.size(); i++) {
					boolean checked = true;
					for(int j=0; j<TimelineActivity.this.adapterChoice.getChecked().size(); j++) {
						if (TimelineActivity.this.adapterChoice.getChecked().get(j) == i) {
							checked = false;
							break;
						}
					}
					
					if (checked) {
						// test records whether the last included tag appended a trailing " OR ",
						// which happens when it is not the final tag overall.
						test = false;
						String tag = tags.get(i);
						if (tag.startsWith("@")) {
							tag = tag.substring(1);
							requete += "from:" + tag + " OR to:" + tag
									+ " OR @" + tag;
						} else {
							requete += tag;
						}

						if (i != (tags.size() - 1)) {
							test = true;
							requete += " OR ";
						}
					}
				}
				
				// Strips the four characters of a dangling " OR ": tags [a, b, c] with c excluded
				// build "a OR b OR ", trimmed to "a OR b". With b excluded instead, c is final,
				// test stays false and "a OR c" is kept.
				if (test) {
					requete = requete.substring(0, requete.length() - 4);
				}

				// When every tag is excluded the query is empty, so an empty adapter clears the
				// list instead of searching.
				if (requete.length() > 0) {
					QueryResult result = twitter.search(new Query(requete));
					tweets = result.getTweets();
					adapter = new TwitterAdapter(TimelineActivity.this,
							design, tweets);
				} else {
					tweets = new ArrayList<Tweet>();
					adapter = new TwitterAdapter(TimelineActivity.this,
							design, tweets);
				}
				
			} catch (TwitterException te) {
				// On failure adapter stays null, and onPostExecute then leaves whatever the list
				// showed before.
				te.printStackTrace();
				System.out.println("Failed to search tweets: "
						+ te.getMessage());

			}

			return adapter;
		}

		protected void onPostExecute(TwitterAdapter result) {
			 loading.setVisibility(View.GONE);
			 mListView.setVisibility(View.VISIBLE);
			// A null result keeps the previous adapter, but the list is shown again either way.
			if (result != null) {
				mListView.setAdapter(result);
			}

		}

	}

	private class ChoiceTagAction extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View view) {
			// Closes the slide menu and scrolls it back to the top before opening the dialog.
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(TimelineActivity.this.getString(R.string.live_twitter_filtre));
            builder.setAdapter(TimelineActivity.this.adapterChoice, new DialogInterface.OnClickListener() {
                
            	// Each tap toggles that tag's exclusion and reruns the search at once.
            	public void onClick(DialogInterface dialog, int pos) {
            		TimelineActivity.this.adapterChoice.setChecked(pos);
            		new QueryTask().execute();
            	}
            });
            
            builder.setNegativeButton(TimelineActivity.this.getString(R.string.close), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            
            builder.show();
		}
	}

	/**
	 * Closes the slide menu, then reruns the search with the current exclusions.
	 */
	private class RefreshAction extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View view) {
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			
			new QueryTask().execute();
		}
	}
}
