/*
 * Lists the product notes of the current event through NotesAdapter. onCreate sets up the screen,
 * action bar and module design, then launches TriAlpha. TriAlpha hides the list behind a loading
 * frame, runs the query off the main thread and binds the result. The adapter gets the tag "PDT",
 * which it passes on to the listeners of every row.
 */
package com.alsadex.modules.visit.notes;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBProductsAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.models.Module;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

public class NotesProductActivity extends ModuleActivity {

    /**
     * This instance's list view, set by onCreate.
     */
    private ListView mListView;

    private Context mContext;

    private Module design;
    private FrameLayout loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_info_partners);

        // Extras are required: getExtras() is used directly, and its "title" value titles the
        // action bar.
        Bundle b = this.getIntent().getExtras();
        this.design = ModuleContainer.getModDesign();
        String title = b.getString("title");

        this.mContext = this;

        loading = (FrameLayout) findViewById(R.id.loadingScreen);

        mListView = (ListView) findViewById(R.id.listviewperso);
        // Design
        LinearLayout layout = (LinearLayout) findViewById(R.id.screen_background);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(title);
        this.setModuleDesign(actionBar, layout, design);


        actionBar.setHomeAction(new ActionBar.IntentAction(this,
                MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
        this.setHomeButtonStyle(actionBar, design);
        setAdvertLayout(layout);

        setModuleId(7);

        // The task is started last, once the list and the loading frame it toggles exist.
        new TriAlpha().execute();

    }

    private class TriAlpha extends AsyncTask<Object, Object, Cursor> {


        @Override
        protected void onPreExecute() {

            mListView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Cursor doInBackground(Object... params) {
            Cursor c = null;
            try {
                // Stored in the activity's database field rather than in a local.
                database = DatabaseManager.getDB(mContext);
                DBProductsAdapter spkDB = new DBProductsAdapter(database);
                c = spkDB.getNotesProducts(GoomeoApp.getEventId());
                // Managed by the activity from here on, so the cursor is not closed in this class.
                startManagingCursor(c);
            } catch (SQLException e) {
                GoomeoApp.logException("Database", "Erreur BDD", e);
            } catch (Exception e) {
                // Errors are only logged; c stays null if the query threw, and that null reaches
                // onPostExecute.
                GoomeoApp.logException("Erreur BDD");
            }
            return c;
        }

        @Override
        protected void onPostExecute(Cursor result) {

            try {
                // Built on the main thread, since the adapter's constructor walks the whole cursor
                // to lay out its sections.
                NotesAdapter adapter = new NotesAdapter(NotesProductActivity.this, result, design, "PDT");

                mListView.setAdapter(adapter);
            } catch (Exception e) {
                GoomeoApp.logException("Erreur BDD");
            }

            // Runs after the try block, so the loading frame goes away even if no adapter was set.
            mListView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
    }
}
