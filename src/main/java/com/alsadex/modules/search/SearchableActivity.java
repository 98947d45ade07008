/*
 * Runs a search over cached event data and lists the results. A search intent, at creation or
 * through onNewIntent, records the query in recent suggestions, titles the action bar and starts a
 * SearchTask; onResume starts another with the stored query. SearchTask queries the database off
 * the UI thread and hands the cursor to a SearchAdapter and a SearchClickListener on the list,
 * swapping the loading screen for the list around the work. Layout, menu and design come from a
 * slide menu and ModuleContainer; a NullPointerException during setup finishes the activity.
 */
package com.alsadex.modules.search;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

/**
 * <p>Activité de gestion de la recherche de données</p>
 *
 */
public class SearchableActivity extends ModuleActivity {
    private com.alsadex.models.Module design;
    private FrameLayout loading;
    public static String title;
    private ModuleActivity mContext;
    private ActionBar actionBar;
    private ListView mListView;
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before SlideMenu builds the view, because window features must be set before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = this.getWindow();
        window.setFormat(PixelFormat.OPAQUE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        try {
            // The slide menu wraps the given layout; its view is the root searched for the list,
            // loading screen, background and action bar.
            SlideMenu menuSlide = new SlideMenu(this, R.layout.module_info_partners);

            View app = menuSlide.getView();
            mContext = this;

            design = ModuleContainer.getModDesign();
            loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
            mListView = (ListView) app.findViewById(R.id.listviewperso);
            LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);

            actionBar = (ActionBar) app.findViewById(R.id.actionbar);
            setModuleDesign(actionBar, layout, design);
            actionBar.setHomeAction(new ActionBar.IntentAction(this,
                    MenuEvent.createIntent(this),
                    R.drawable.ic_title_home_default));
            setHomeButtonStyle(actionBar, design);

            // Actionbar
            MenuSlideAction slide = new MenuSlideAction(
                    R.drawable.ic_title_slide_default, design,
                    menuSlide.getScrollView(), menuSlide.getMenu());

            int index = actionBar.addAction(slide);

            // initSlide receives the index at which the slide action was added to the action bar.
            menuSlide.initSlide(actionBar, index);
            menuSlide.initMenu();

            // Runs last because handleIntent writes the action bar title, so actionBar must
            // already be set.
            handleIntent(getIntent());
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (ModuleContainer.getMenu() == null
                    || ModuleContainer.getModDesign() == null) {
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this new search rather than the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents other than ACTION_SEARCH are ignored and leave query unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);

            // Saves the query through SuggestionProvider64's authority and mode, so it appears in
            // the search box's recent history.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    SuggestionProvider64.AUTHORITY, SuggestionProvider64.MODE);
            suggestions.saveRecentQuery(query, null);

            actionBar.setTitle("Recherche : " + query);

            new SearchTask().execute(query);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, with whatever query
        // handleIntent last stored.
        new SearchTask().execute(query);
    }

    private class SearchTask extends AsyncTask<String, Object, Cursor> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the query, hiding the list behind the loading screen.
            mListView.setVisibility(ListView.GONE);
            loading.setVisibility(FrameLayout.VISIBLE);
        }

        @Override
        protected Cursor doInBackground(String... params) {
            String query = params[0];
            // The global search takes the current event id and the raw query; the cursor it
            // returns must match the column layout that SearchAdapter.getItem reads.
            database = DatabaseManager.getDB(mContext);
            DBExhibitorCacheAdapter adapter = new DBExhibitorCacheAdapter(database);
            Cursor req = adapter.getGlobalSearch(GoomeoApp.getEventId(), query);
            return req;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // Any failure while building the adapter is logged, and the visibility swap below
            // still runs, so the loading screen is always removed.
            try {
                SearchAdapter adapter = new SearchAdapter(mContext, result, design);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new SearchClickListener(mContext, adapter));
            } catch (Exception e) {
                GoomeoApp.logException("Erreur BDD");
            }

            mListView.setVisibility(ListView.VISIBLE);
            loading.setVisibility(FrameLayout.GONE);
        }
    }
}
