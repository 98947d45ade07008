/*
 * Shows the exhibitors of one category in a list screen with a slide-out menu, and lets the user
 * re-sort that list. onCreate reads the category and the optional sort-field labels from the
 * intent, builds the action bar, the slide menu and the sort dialog, then starts the default load.
 * Each load is an AsyncTask that queries the exhibitor cache on a background thread, then on the
 * UI thread installs a cursor adapter, hides the loading overlay and records in typeTri which kind
 * of list is showing. Tapping a row opens the exhibitor detail screen and remembers the row, and
 * onRestart uses typeTri, xtra and search to rebuild the same list near that row.
 */
package com.alsadex.modules.exhibitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

public class ListExhibitors extends ModuleActivity {
    private static ExponentAdapteur adapter;
    private com.alsadex.models.Module design;
    /**
     * Category id read from the "idCate" extra; it is the first query argument of every load.
     */
    private int mCategory;
    /**
     * Sort-field slot of the last extra-field load (1 to 3 when chosen from the dialog); onRestart
     * reuses it and it is forwarded to the detail screen.
     */
    private int xtra;
    private ListView mList;
    /**
     * Index of the last tapped row; 0 means no reselection after a reload.
     */
    private int position = 0;
    private MenuSlideAction visite;
    /**
     * Created only when usable sort labels arrive in the extras, in the same branch that adds the
     * menu entry that opens it.
     */
    private AlertDialog menuOrder;
    private SlideMenu menuSlide;
    private String search;
    private FrameLayout loading;
    protected static final int SUB_ACTIVITY_REQUEST_CODE = 0;
    /**
     * Holds "alpha", "xtra" or "search" once a load has finished, and null before that.
     */
    private String typeTri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFormat(PixelFormat.OPAQUE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // Fetched before any task starts, because every task builds its DBExhibitorCacheAdapter
        // from this field.
        this.database = DatabaseManager.getDB(this);
        try {
            menuSlide = new SlideMenu(this, R.layout.module_info_partners);
            View app = menuSlide.getView();
            // Without extras, b is null and the next line throws a NullPointerException; the catch
            // below then finishes the activity. A missing "extras" array fails the same way at the
            // length check.
            Bundle b = getIntent().getExtras();
            mCategory = b.getInt("idCate");
            String title = ListCategorie.title;
            design = ModuleContainer.getModDesign();
            mList = (ListView) app.findViewById(R.id.listviewperso);
            String extras[] = b.getStringArray("extras");
            loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
            LinearLayout layout = (LinearLayout) app
                    .findViewById(R.id.screen_background);
            ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
            actionBar.setTitle(title);
            setModuleDesign(actionBar, layout, design);
            actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent
                    .createIntent(this), R.drawable.ic_title_home_default));
            setAdvertLayout(layout);
            setModuleId(9);
            setHomeButtonStyle(actionBar, design);
            visite = new MenuSlideAction(R.drawable.ic_title_slide_default,
                    design, menuSlide.getScrollView(),
                    menuSlide.getMenu());
            visite.setActionBar(actionBar, this);
            // addAction returns the button's index, and initSlide needs it to tie the slide menu
            // to that action bar button.
            int index = actionBar.addAction(visite);
            menuSlide.initSlide(actionBar,index);
            // The sort entry is added only when at least one extra exists and the first is neither
            // empty nor exactly a pair of double-quote characters. Example: a first extra of
            // "\"Stand\"" adds the entry, while "\"\"" leaves the menu without sorting.
            if (extras.length > 0 && !(extras[0].matches("\\\"\\\"") || extras[0].length() == 0)) {
                menuSlide.addSeparator(getString(R.string.actions));
                menuSlide.addElement(R.drawable.ic_menu_slide_order,
                        getString(R.string.order), new Triage());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.order));
                // Slot 0 is always the alphabetical sort, so extra field i is shown at slot i + 1.
                // That slot number is the sort field later passed to generateSeparatorListExtra.
                // An empty extra leaves its slot blank.
                CharSequence champsTri[] = new CharSequence[extras.length + 1];
                champsTri[0] = (getString(R.string.alphanum));
                for (int i = 0; i < extras.length; i++) {
                    if (extras[i].length() > 0) {
                        // Strips every double-quote character, so "\"Stand\"" is listed as Stand.
                        champsTri[i + 1] = extras[i].replaceAll("\\\"", "");
                    } else {
                        champsTri[i + 1] = "";
                    }
                }
                builder.setItems(champsTri, switchOrder);
                menuOrder = builder.create();
            }
            // Runs after every element and separator has been added.
            menuSlide.initMenu();
            generateSeparatorListAlpha();// Tri par défaut
            System.gc();
        } catch (NullPointerException e) {
            // The exception may come from missing extras or from lost shared module state. Only
            // when ModuleContainer has no menu or no design is the app flagged to close and
            // restart; the activity finishes in every case.
            if (ModuleContainer.getMenu() == null
                    || ModuleContainer.getModDesign() == null) {
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
            finish();

        }
    }

    private AdapterView.OnItemClickListener goFicheExpo = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            // Taken from whichever adapter is current, so the item follows the sort now on screen.
            Exhibitor item = (Exhibitor) mList.getAdapter().getItem(position);
            ListExhibitors.this.position = position;
            if (item != null) {
                Intent ficheExhib = new Intent(ListExhibitors.this,
                        FicheExhibitor.class);
                ficheExhib.putExtra("com.alsadex.models.Exhibitor", item);
                ficheExhib.putExtra("position", ListExhibitors.this.position);
                // Forwards the current sort kind, search text and sort field along with the tapped
                // exhibitor.
                ficheExhib.putExtra("type", typeTri);
                ficheExhib.putExtra("search", search);
                ficheExhib.putExtra("xtra", xtra);
                startActivity(ficheExhib);

            }

        }
    };

    @SuppressWarnings("deprecation")
    public void generateSeparatorListAlpha() {
        LoadAlpha loader = new LoadAlpha();
        // The list stays hidden behind the overlay until the task's onPostExecute swaps them back.
        mList.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loader.execute(mCategory);
    }

    @SuppressWarnings("deprecation")
    public void generateSeparatorListExtra(int typeTri) {
        LoadTri loader = new LoadTri();
        mList.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // Two parameters: the task reads the category as ints[0] and the sort field as ints[1].
        loader.execute(mCategory, typeTri);
    }

    private DialogInterface.OnClickListener switchOrder = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int item) {
            // The item index equals the champsTri slot: 0 is the alphabetical load and 1 to 3 pass
            // that slot as the sort field. With four or more extras, slots 4 and up fall to the
            // default branch and only show a toast.
            switch (item) {
                case 0:
                    generateSeparatorListAlpha();
                    dialog.dismiss();
                    break;
                case 1:
                    generateSeparatorListExtra(1);
                    dialog.dismiss();
                    break;
                case 2:
                    generateSeparatorListExtra(2);
                    dialog.dismiss();
                    break;
                case 3:
                    generateSeparatorListExtra(3);
                    dialog.dismiss();
                    break;
                default:
                    Toast.makeText(ListExhibitors.this, "Choix inconnu",
                            Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
            }
        }
    };

    public static void majExhib(Exhibitor exh, final int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        design = null;
        // The static field belongs to the class rather than to this instance, so its image
        // loader's bitmaps are recycled and the reference is cleared here.
        if (adapter != null && adapter.imageLoader != null) {
            adapter.imageLoader.recycleBitmaps();
        }
        if (adapter != null && adapter.getCount() > 0) {
            adapter.clear();
        }
        adapter = null;
        mList.destroyDrawingCache();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        // The database is fetched again before super.onRestart. An IllegalStateException from
        // super is only printed, so the reload below still runs.
        this.database = DatabaseManager.getDB(this);
        try {
            super.onRestart();
        } catch (IllegalStateException e) {
            System.err.println("Erreur BDD");
        }
        try {
            // typeTri is set only when a load task finishes. If the activity restarts before any
            // load completes, typeTri is still null and nothing is reloaded.
            if ("alpha".equals(typeTri)) {
                generateSeparatorListAlpha();
            }
            if ("xtra".equals(typeTri)) {
                generateSeparatorListExtra(xtra);
            }
            if ("search".equals(typeTri)) {
                // A search is replayed from the stored query text.
                new SearchExhibs().execute(search);
            }
            System.gc();
        } catch (NullPointerException e) {
            if (ModuleContainer.getMenu() == null
                    || ModuleContainer.getModDesign() == null) {
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
            finish();

        }
    }

    // Tris
    private class Triage extends SlideElement.SlideElementAction {

        @Override
        public void onClick(View view) {
            // Closes the slide menu and scrolls it back to the top before showing the dialog.
            // menuOrder is set here because Triage is only added in the branch that creates it.
            visite.toggleMenuOut();
            menuSlide.getScrollView().smoothScrollTo(0, 0);
            menuOrder.show();
        }
    }

    public class LoadAlpha extends AsyncTask<Integer, Object, Cursor> {

        /**
         * @param ints identifiant de la catégorie
         * @return Cursor résultat de la requête
         */
        @Override
        protected Cursor doInBackground(Integer... ints) {

            DBExhibitorCacheAdapter exhibDB = new DBExhibitorCacheAdapter(
                    database);
            // Orders VIP exhibitors first, then names ascending ignoring case. The last argument
            // is null where SearchExhibs passes its search text.
            Cursor c = exhibDB.getExhibitors(GoomeoApp.getEventId(), ints[0],
                    "e.exh_vip DESC, UPPER(e.exh_name) ASC", null);

            return c;
        }

        /**
         * Activité principale, reprise à la fin de la tâche
         *
         * @param c
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Cursor c) {
            try {
                // Hands the cursor to the activity so the framework manages it with the activity
                // lifecycle.
                startManagingCursor(c);
                ExhibitorAlphaAdapter adapter = new ExhibitorAlphaAdapter(
                        ListExhibitors.this, c, design);

                adapter.setVisiteAction(visite);
                mList.setAdapter(adapter);
                showListCursor(c);
                mList.setOnItemClickListener(goFicheExpo);
                // Reselects near the last tapped row, leaving about three rows above it: position
                // 10 selects row 7. The index refers to the new adapter, so after a sort change it
                // may hold a different exhibitor.
                if (position > 0) {
                    mList.setSelection(position - 3);
                }
            }
            catch (Exception e) {
                // Any failure while binding is only logged; the list is still made visible and the
                // overlay hidden below.
                GoomeoApp.logException("Erreur BDD");
            }

            typeTri = "alpha";// Set le type de tri pour le onRestart();
            mList.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            // Only the alphabetical load starts the module update check, using the same id 9 given
            // to setModuleId in onCreate, plus this activity.
            if (!stopMaj) {
                checkMaj = new CheckMajModuleTask();
                Object[] params = {9, ListExhibitors.this};
                checkMaj.execute(params);
            }

        }
    }

    public class LoadTri extends AsyncTask<Integer, Object, Cursor> {

        /**
         * @param ints identifiant de la catégorie, puis champ de tri
         * @return Cursor résultat de la requête
         */
        @Override
        protected Cursor doInBackground(Integer... ints) {

            DBExhibitorCacheAdapter exhibDB = new DBExhibitorCacheAdapter(
                    database);
            // ints[0] is the category and ints[1] the sort field.
            Cursor c = exhibDB.getXtraExhibitors(GoomeoApp.getEventId(),
                    ints[0], ints[1]);
            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // after doInBackground returns, so the adapter receives the field that was just
            // queried.
            xtra = ints[1];
            return c;
        }

        /**
         * Activité principale, reprise à la fin de la tâche
         *
         * @param c
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Cursor c) {
            // Set before the try, so onRestart repeats this sort even if binding the adapter
            // fails.
            typeTri = "xtra"; // Set le type de tri pour le onRestart();
            try {
                startManagingCursor(c);
                ExhibitorXtraAdapter adapter = new ExhibitorXtraAdapter(
                        ListExhibitors.this, c, design, xtra);

                adapter.setVisiteAction(visite);
                mList.setAdapter(adapter);
                showListCursor(c);
                mList.setOnItemClickListener(goFicheExpo);
                if (position > 0) {
                    mList.setSelection(position - 3);
                }
            }
            catch (Exception e) {
                GoomeoApp.logException("Erreur BDD");
            }
            // Unlike LoadAlpha, no update check is started after this load.
            mList.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

        }
    }

    public class SearchExhibs extends
            AsyncTask<String, Object, Cursor> {
        @Override
        protected void onPreExecute() {
            // This task hides the list itself because no generate method wraps it the way the two
            // other loads are wrapped.
            mList.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }

        /**
         * @param search texte recherché
         * @return Cursor résultat de la requête
         */
        @Override
        protected Cursor doInBackground(String... search) {

            DBExhibitorCacheAdapter exhibDB = new DBExhibitorCacheAdapter(
                    database);

            // Same ordering as the alphabetical load, with the search text as the filter argument;
            // the category is read from the field, not from the task parameters.
            Cursor c = exhibDB.getExhibitors(GoomeoApp.getEventId(), mCategory,
                    "e.exh_vip DESC, UPPER(e.exh_name) ASC", search[0]);

            ListExhibitors.this.search = search[0]; // Garde la recherche pour
            // le onRestart();
            return c;
        }

        /**
         * Activité principale, reprise à la fin de la tâche
         *
         * @param c
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Cursor c) {
            // Set before the try, like the extra-field load, so a later restart replays the
            // search.
            typeTri = "search";
            try {

                ExhibitorAlphaAdapter adapter = new ExhibitorAlphaAdapter(
                        ListExhibitors.this, c, design);
                adapter.setVisiteAction(visite);
                mList.setAdapter(adapter);
                mList.setOnItemClickListener(goFicheExpo);
                if (position > 0) {
                    mList.setSelection(position - 3);
                }
            }
            catch (Exception e) {
                GoomeoApp.logException("Erreur BDD");
            }
            mList.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

        }
    }
}
