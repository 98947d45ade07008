package com.alsadex.modules.visit.product;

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
import com.alsadex.adapters.modulescache.DBProductsAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.product.Product;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.product.ProductCategoriesActivity;
import com.alsadex.modules.product.ProductFicheActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

public class ProductVisiteActivity extends ModuleActivity {

    private FrameLayout loading;

    /**
     * Module colors and styles from ModuleContainer, used for the action bar, the slide button and
     * every list row through the adapter.
     */
    private com.alsadex.models.Module design;
    private SlideMenu menuSlide;
    private MenuSlideAction slideBtn;
    private Context mContext;
    /**
     * This instance's list view, read by the click listener.
     */
    private ListView mListView;

    /**
     * Opens the product sheet for the tapped row; the item comes from the adapter's getItem, which
     * builds a fresh Product from that cursor row.
     */
    private AdapterView.OnItemClickListener mClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Product evt = (Product) mListView.getAdapter().getItem(position);
            // Rows whose id is 0 or negative are ignored, so no sheet opens for them.
            if (evt.getId() > 0) {
                Intent intent = new Intent(mContext, ProductFicheActivity.class);
                intent.putExtra("title", ModuleContainer.getMenu()
                        .getTitleModule(14));
                intent.putExtra("product", evt);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setFormat(PixelFormat.OPAQUE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        mContext = this;

        // Records a visit for this screen under the MPVST key; the result is only logged and never
        // stops the screen from opening.
        if (StatEngine.save("MPVST", "null")) {
            GoomeoApp.logInformation("Données statistiques sauvegardées avec succès");
        } else {
            GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques");
        }

        // Any NullPointerException during setup, such as from missing intent extras, lands in the
        // catch below.
        try {
            menuSlide = new SlideMenu(this, R.layout.module_info_partners);
            final View app = menuSlide.getView();

            final Bundle extras = getIntent().getExtras();

            design = ModuleContainer.getModDesign();

            final String title = extras.getString("title");

            loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
            mListView = (ListView) app.findViewById(R.id.listviewperso);
            final LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);
            final ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);

            // Title
            actionBar.setTitle(title);

            setModuleDesign(actionBar, layout, design);

            actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this),
                    R.drawable.ic_title_home_default));

            setHomeButtonStyle(actionBar, design);

            // The slide button gets the menu's scroll view and menu so tapping it can slide the
            // menu in and out; initSlide then links the menu to the action-bar slot that addAction
            // returned.
            slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design,
                    menuSlide.getScrollView(), menuSlide.getMenu());
            final int idSlide = actionBar.addAction(slideBtn);
            menuSlide.initSlide(actionBar, idSlide);

            menuSlide.addSeparator(getString(R.string.actions));
            menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_add),
                    getString(R.string.menu_add_element), new AddAction());

            menuSlide.initMenu();

            setAdvertLayout(layout);
            setModuleId(7);

            // Starts the first load; the list stays hidden behind the loading overlay until the
            // task's onPostExecute.
            new TodoListe().execute();

        } catch (NullPointerException e) {
            // When the shared menu or design is missing, the app is flagged to close and restart
            // rather than only leaving this screen; in every case the activity finishes.
            if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
            finish();
        }
    }

    /**
     * Reruns the favorites query each time the activity comes back to the foreground, so the list
     * matches the database at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new TodoListe().execute();
    }

    /**
     * Slide-menu entry that closes the menu, scrolls it back to the top and opens the category
     * browser.
     */
    private class AddAction extends SlideElement.SlideElementAction {

        @Override
        public void onClick(View view) {
            slideBtn.toggleMenuOut();
            menuSlide.getScrollView().smoothScrollTo(0, 0);

            Intent intent = new Intent(mContext, ProductCategoriesActivity.class);
            intent.putExtra("title", ModuleContainer.getMenu().getTitleModule(14));
            startActivity(intent);
        }
    } 
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and swap the loading overlay and the
     * list; only doInBackground runs off it.
     */
    public class TodoListe extends AsyncTask<Object, Object, Cursor> {

        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        @Override
        protected Cursor doInBackground(Object... params) {
            database = DatabaseManager.getDB(mContext);
            final DBProductsAdapter pdtDB = new DBProductsAdapter(database);
            final Cursor cur = pdtDB.getFavoriteProducts(GoomeoApp.getEventId());
            return cur;
        }

        protected void onPostExecute(Cursor result) {
            try {
                // startManagingCursor hands the cursor to the activity, which then handles it
                // across stop, restart and destroy.
                startManagingCursor(result);
                final ProductVisiteAdapter adapter = new ProductVisiteAdapter(mContext, design,
                        result);
                mListView.setAdapter(adapter);
                showListCursor(result);
                mListView.setOnItemClickListener(mClickEvent);

            } catch (Exception e) {
                // A failure while binding is only logged; the overlay is still hidden below, so
                // the list shows whatever adapter it had before.
                GoomeoApp.logException("Erreur BDD");
            }

            loading.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
