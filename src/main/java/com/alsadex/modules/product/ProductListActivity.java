/*
 * Shows the products of one category in a list, loaded from the local database off the UI thread
 * and sorted either by name or by one of up to three extra fields picked from a dialog in the
 * slide menu. onCreate reads the category id and the extra field labels from the launching intent,
 * builds the action bar and slide menu, and starts the alphabetical load. Each load hides the list
 * behind a loading screen, runs its query in an AsyncTask, then installs the matching adapter and
 * scrolls back near the last tapped row. typeTri and xtra remember the current sort so onRestart
 * can reload the same way.
 */
package com.alsadex.modules.product;

import android.app.Activity;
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
import com.alsadex.modules.product.adapter.ProductAlphaAdapter;
import com.alsadex.modules.product.adapter.ProductXtraAdapter;
import com.alsadex.orthotec.R;

/**
 * Page en charge de présenter la liste de nos produits classés par catégories
 */
public class ProductListActivity extends ModuleActivity {
	protected static final int SUB_ACTIVITY_REQUEST_CODE = 0;

	private Activity mContext;
	/**
	 * Category id from the "idCate" intent extra, passed to every product query.
	 */
	private int mCategory;
	private ListView mList;
	private com.alsadex.models.Module design;

	private SlideMenu menuSlide;
	private AlertDialog menuOrder;
	private MenuSlideAction visite;

	/**
	 * Sort last applied, "alpha" or "xtra", set when a load finishes; while it is still null
	 * onRestart reloads nothing.
	 */
	private String typeTri;
	/**
	 * Number of the extra field used by the last extra sort, written by LoadTri and read by
	 * onRestart and ProductXtraAdapter.
	 */
	private int xtra;

	/**
	 * List position of the last tapped row; after a reload the list is scrolled so the row three
	 * above it is at the top, keeping the tapped row in view.
	 */
	private int position = 0;

	/**
	 * Loading overlay shown in place of the list while a query runs.
	 */
	private FrameLayout loading;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = this.getWindow();
		window.setFormat(PixelFormat.OPAQUE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		try {

			// The slide menu wraps the module layout, so every view below is looked up from the
			// slide menu's view.
			menuSlide = new SlideMenu(this, R.layout.module_info_partners);
			View app = menuSlide.getView();

			mContext = this;

			// The intent must carry extras; a missing bundle throws NullPointerException, which
			// the catch below handles by finishing the activity.
			final Bundle b = getIntent().getExtras();
			mCategory = b.getInt("idCate");
			final String title = ProductCategoriesActivity.title;

			design = ModuleContainer.getModDesign();

			mList = app.findViewById(R.id.listviewperso);

			// Labels of the extra sort fields, possibly absent; they decide whether the sort entry
			// and dialog exist.
			final String[] extras = b.getStringArray("extras");

			loading = app.findViewById(R.id.loadingScreen);

            final LinearLayout layout = app.findViewById(R.id.screen_background);

            final ActionBar actionBar = app.findViewById(R.id.actionbar);
            actionBar.setTitle(title);
            setModuleDesign(actionBar, layout, design);
            actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
            setAdvertLayout(layout);

			// 14 is the module id, also sent to the update check started in LoadAlpha.
			setModuleId(14);

			database = DatabaseManager.getDB(mContext);

            setHomeButtonStyle(actionBar, design);


			//init
			this.visite = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
			visite.setActionBar(actionBar, mContext);
			int menuSlideId = actionBar.addAction(visite);
			menuSlide.initSlide(actionBar, menuSlideId);

			//on remplit le menu déroulant par les extras s'il y en a
			if (extras!=null && extras.length > 0 && !extras[0].matches("\\\"\\\"") && !extras[0].equals("")) {
				menuSlide.addSeparator(getString(R.string.actions));
				menuSlide.addElement(R.drawable.ic_menu_slide_order, getString(R.string.order), new Triage());

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.order));
				// Slot 0 is the alphabetical sort and slot i+1 is extra i, matching the positions
				// switchOrder expects; two extras give three items.
				final CharSequence[] items = new CharSequence[extras.length+1];

				items[0] = getString(R.string.alphanum);
				for (int i=0; i<extras.length; i++) {
					// An empty extra gets an empty label so its slot keeps its position in the items array.
					if (extras[i].length() > 0){
						// Every double-quote character is removed from the label.
						items[i+1] = extras[i].replaceAll("\\\"","");
					} else {
						items[i+1] = "";
					}
				}
				builder.setItems(items, switchOrder);
				menuOrder = builder.create();
			}

			menuSlide.initMenu();
			//on remplit la liste sur base de l'ordre alpha
			generateSeparatorListAlpha();
			System.gc();
		} catch (NullPointerException e){
			e.printStackTrace();
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
			finish();
		}
	}

	/***
	 * Permet de selectionner le style de tri par lequel on veut ordonner nos produits
	 */
	private DialogInterface.OnClickListener switchOrder = new DialogInterface.OnClickListener() {
		// Position 0 sorts by name and 1 to 3 sort by the extra of that number; any further item,
		// present when more than three extras are given, only shows a toast.
		public void onClick(DialogInterface dialog, int position) {
			switch (position) {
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
				Toast.makeText(ProductListActivity.this, "Choix inconnu", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			}
		}
	};


	/**
	 * Création et remplissage du viewadapter de tri alphabétique
	 */
	public void generateSeparatorListAlpha () {
		// The list stays hidden behind the loading screen until LoadAlpha.onPostExecute swaps them
		// back.
		LoadAlpha load = new LoadAlpha();
		mList.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);	
		load.execute(mCategory);
	}

	/***
	 * Création et remplissage du viewadapter de tri sur un champ extra
	 * @param position : N° du extra utilisé pour le tri
	 */
	public void generateSeparatorListExtra(int position) {
		// Same flow as the alphabetical load, with the extra number passed as the second task
		// parameter.
		LoadTri load = new LoadTri();
		mList.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);	
		load.execute(mCategory, position);
	}

	@Override public void onRestart(){
		super.onRestart();
		database = DatabaseManager.getDB(mContext);
		// Reloads with the sort remembered in typeTri, so the list reflects database changes made
		// while the activity was stopped.
		if ("alpha".equals(typeTri))
			generateSeparatorListAlpha();
		if ("xtra".equals(typeTri))
			generateSeparatorListExtra(xtra);
		System.gc();
	}




    private AdapterView.OnItemClickListener goFiche = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int pos,long id) {
            // ProductAlphaAdapter returns null for section header rows, so a tap on a header
            // records its position but opens nothing.
            Product item = (Product) mList.getAdapter().getItem(pos);
            position    = pos;
            if (item != null) {
                Intent ficheExhib = new Intent(ProductListActivity.this,ProductFicheActivity.class);
                ficheExhib.putExtra("product", item);
                startActivity(ficheExhib);
            }
        }
    };



	/**
	 * Classe héritée de SlideElement.SlideElementAction et permettant de savoir si l'élément a été cliqué
	 * Ici on déclenchera la fonctionnalité d'affichage du menu déroulant de tri
	 *
	 */
	private class Triage extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View view) {
			// Closes the slide menu and resets its scroll before showing the sort dialog;
			// menuOrder exists here because this element is only added together with it.
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);

			menuOrder.show();
		}
	}

	/**
	 * Classe AsyncTask permettant de remplir la liste de facon alphabétique sans saturer le thread de la hui
	 */
	public class LoadAlpha extends AsyncTask<Integer, Object, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... params) {
			DBProductsAdapter exhibDB;

			exhibDB = new DBProductsAdapter(database);
			// VIP products come first, then names compared in upper case; ProductAlphaAdapter
			// indexes column 1 of this cursor.
			Cursor c = exhibDB.getProducts(GoomeoApp.getEventId(), params[0], "e.pdt_vip DESC, UPPER(e.pdt_name) ASC", null);
			return c;

		}

		@Override
		protected void onPostExecute(Cursor c) {
			ProductListActivity.this.typeTri = "alpha";
			try {	
				// Handing the cursor to the activity ties its deactivation and requery to the
				// activity lifecycle.
				startManagingCursor(c);

				ProductAlphaAdapter adapter = new ProductAlphaAdapter(mContext, c, design);
				adapter.setVisiteAction(visite);
				mList.setAdapter(adapter);
				showListCursor(c);

				mList.setOnItemClickListener(goFiche);
				
				if (position>0)
					mList.setSelection(position-3);
			} catch (Exception e) {
				// A failure while binding is only logged; the list is still shown with whatever
				// adapter it had.
				GoomeoApp.logException("Erreur BDD");
			}
			mList.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			// After the alphabetical load only, and unless stopMaj is set, a background update
			// check for module 14 is started.
			if(!stopMaj) {
				checkMaj = new CheckMajModuleTask();
				Object[] params = {14, mContext};
				checkMaj.execute(params);
			}
		}
	}

	/**
	 * Classe AsyncTask de tri sur extra - Idem au tri alpha
	 *
	 */
	public class LoadTri extends AsyncTask<Integer, Object, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... params) {
			DBProductsAdapter exhibDB;

			exhibDB = new DBProductsAdapter(database);
			Cursor c = exhibDB.getXtraProducts(GoomeoApp.getEventId(), params[0], params[1]);
			// xtra is set here on the background thread and read in onPostExecute to build the
			// adapter.
			xtra = params[1];
			return c;

		}

		@Override
		protected void onPostExecute(Cursor result) {
			ProductListActivity.this.typeTri = "xtra";
			

			try {
				startManagingCursor(result);

				ProductXtraAdapter adapter = new ProductXtraAdapter(mContext, result, design, xtra);
				adapter.setVisiteAction(visite);
				mList.setAdapter(adapter);
				showListCursor(result);

				mList.setOnItemClickListener(goFiche);

				if (position>0)
					mList.setSelection(position-3);

			} catch (Exception e) {
				GoomeoApp.logException("Erreur BDD");
			}
			
			mList.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}
	}

}
