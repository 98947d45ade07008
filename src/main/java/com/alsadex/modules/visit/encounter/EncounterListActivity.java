/*
 * Shows the current event's encounters as a list inside a slide-menu screen and opens an
 * encounter's detail screen when a row is tapped. onCreate records a statistics hit, builds the
 * action bar and the slide menu with its sort and QR-code actions, then starts an alphabetical
 * load. The sort dialog starts either TriAlpha or TriDate. Each of these queries the database off
 * the UI thread and binds a matching adapter on the UI thread. The views, title and design saved
 * as fields in onCreate are shared by the tasks and listeners, so onCreate must succeed before any
 * of them run.
 */
package com.alsadex.modules.visit.encounter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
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

import com.alsadex.adapters.DBEncountersAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.visit.Encounter;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.qrcode.QRCodeActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

public class EncounterListActivity extends ModuleActivity {

	private ListView mListView;
	private FrameLayout loading;
	private AlertDialog menuOrder;
	private Context mContext;
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;
	private String title;
	private com.alsadex.models.Module design;

	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
		window.setFormat(PixelFormat.OPAQUE);
    	window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		mContext = this;

		// The result of saving the statistic is only logged; the screen loads the same way whether
		// it succeeds or fails.
		if (StatEngine.save("MENCVST", "null")) {
			GoomeoApp
					.logInformation("Données statistiques sauvegardées avec succès (visite du module Ma visite : onglet exposant)");
		} else {
			GoomeoApp
					.logException("Erreur lors de la sauvegarde des données statistiques (visite du module Ma visite : onglet exposant)");
		}
	    // All setup is inside one try, so any null during it (for example, an intent with no
	    // extras making getExtras() return null) ends in the catch below and finishes the
	    // activity.
	    try{
			// Every view below is looked up in the slide menu's inflated view, not in the
			// activity's own content.
			menuSlide = new SlideMenu(this, R.layout.module_info_partners);
	
			View slideView = menuSlide.getView();
			
			Bundle extras = getIntent().getExtras();
			design = ModuleContainer.getModDesign();
			title = extras.getString("title");
			
			loading = (FrameLayout) slideView.findViewById(R.id.loadingScreen);
			
			mListView = (ListView) slideView.findViewById(R.id.listviewperso);
			
			LinearLayout layout = (LinearLayout) slideView
					.findViewById(R.id.screen_background);
	
			ActionBar actionBar = (ActionBar) slideView
					.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
	
			// The module design is applied to the action bar and background before the home button
			// is styled from the same design.
			this.setModuleDesign(actionBar, layout, design);
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent
					.createIntent(this), R.drawable.ic_title_home_default));
			this.setHomeButtonStyle(actionBar, design);
	
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default,
					design, menuSlide.getScrollView(), menuSlide.getMenu());
	
			// addAction returns the slot of the slide button, and initSlide uses it to attach the
			// sliding panel to that button.
			int position = actionBar.addAction(slideBtn);
			menuSlide.initSlide(actionBar, position);
	
			menuSlide.addSeparator(getString(R.string.actions));
			menuSlide.addElement(R.drawable.ic_menu_slide_order,
					getString(R.string.order), new TriAction());
			menuSlide.addElement(R.drawable.ic_menu_slide_qrcode,
					getString(R.string.menu_scan_qr), new QRCodeAction());
	
			// initMenu runs after the separator and both elements are added, so it sees the
			// complete menu.
			menuSlide.initMenu();
			
			this.setAdvertLayout(layout);
			
			this.setModuleId(7);
			
			// The first load is always alphabetical.
			new TriAlpha().execute();
	    }catch (NullPointerException e){
	    	// The app is flagged to close and restart only when the shared menu or module design
	    	// is missing; the activity finishes in every case.
	    	if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
	    		GoomeoApp.setCloseApplication(true);
	    		GoomeoApp.RESTART_BUG = true;
	    	}
	    	finish();
	    }
	}

	/**
	 * Positions match the item array built in TriAction: 0 is the alphanumeric label and 1 is
	 * "Date".
	 */
	private DialogInterface.OnClickListener switchOrder = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int pos) {
			switch (pos) {
			case 0:
				new TriAlpha().execute();
				dialog.dismiss();
				break;
			case 1:
				new TriDate().execute();
				dialog.dismiss();
				break;
			// Any other position only shows a toast before closing the dialog.
			default:
				Toast.makeText(mContext, "Choix inconnu", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Coming back to this screen reloads the list alphabetically, even if the date order was
	 * chosen earlier.
	 */
	@Override
	public void onRestart(){
		super.onRestart();
		new TriAlpha().execute();
	}

	/**
	 * Closes the slide menu and scrolls it back to the top before showing the sort dialog, which
	 * is kept in menuOrder.
	 */
	private class TriAction extends SlideElement.SlideElementAction {

		@Override
		public void onClick(View v) {
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);

			AlertDialog.Builder menuBuilder = new AlertDialog.Builder(mContext);
			menuBuilder.setTitle(getString(R.string.order));
			CharSequence[] items = { getString(R.string.alphanum), "Date" };
			menuBuilder.setItems(items, switchOrder);

			menuOrder = menuBuilder.create();
			menuOrder.show();
		}

	}

	/**
	 * Opens the QR scanner with the same title and finishes this list, so going back from the
	 * scanner does not return here.
	 */
	private class QRCodeAction extends SlideElement.SlideElementAction {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, QRCodeActivity.class);
			intent.putExtra("title", title);

			startActivity(intent);
			finish();
		}

	}

	/**
	 * Hides the list behind the loading screen, queries on a background thread, then binds on the
	 * UI thread.
	 */
	private class TriAlpha extends AsyncTask<Object, Object, Cursor> {

		@Override
		protected void onPreExecute() {
			mListView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Cursor doInBackground(Object... params) {
			// If the query throws SQLException the cursor stays null, and onPostExecute keeps
			// whatever adapter the list already had.
			Cursor cursor = null;
			try {
				database = DatabaseManager.getDB(mContext);
				DBEncountersAdapter encDB = new DBEncountersAdapter(
						database);

				// Sorts case-insensitively by name and uses date to break ties: "apple" and
				// "Banana" compare as APPLE < BANANA, and two encounters with the same name come
				// out oldest first.
				cursor = encDB.getEncounters(GoomeoApp.getEventId(),
						"UPPER(enc_name) ASC, enc_date ASC");

			} catch (SQLException e) {
				GoomeoApp.logException("Database", "Erreur BDD", e);
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {

			if (result != null) {
				// The activity now manages the cursor's lifecycle, so it is not closed here.
				startManagingCursor(result);

				EncounterAlphaAdapter adapter = new EncounterAlphaAdapter(
						EncounterListActivity.this, result, design);

				mListView.setAdapter(adapter);
				showListCursor(result);
				mListView.setOnItemClickListener(itemChoose);
			}

			// The loading screen is removed even when the query failed.
			mListView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow as TriAlpha, but the date comes first and the name breaks ties.
	 */
	private class TriDate extends AsyncTask<Object, Object, Cursor> {

		@Override
		protected void onPreExecute() {
			mListView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Cursor doInBackground(Object... params) {
			Cursor cursor = null;
			try {
				database = DatabaseManager.getDB(mContext);
				DBEncountersAdapter encDB = new DBEncountersAdapter(
						database);

				// Two encounters on the same date are ordered by upper-cased name, so "zeta" comes
				// after "Alpha".
				cursor = encDB
						.getEncounters(GoomeoApp.getEventId(),
								"enc_date ASC, UPPER(enc_name) ASC");

			} catch (SQLException e) {
				GoomeoApp.logException("Database", "Erreur BDD", e);
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {

			// Any exception while binding is only logged, and the visibility lines below still
			// run.
			try {
				startManagingCursor(result);

				EncounterDateAdapter adapter = new EncounterDateAdapter(
						EncounterListActivity.this, result, design);

				mListView.setAdapter(adapter);
				showListCursor(result);
				mListView.setOnItemClickListener(itemChoose);
			} catch (Exception e) {
				GoomeoApp.logException("Erreur BDD");
			}

			mListView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the row's item from the list's current adapter and casts it to Encounter; a null item
	 * opens nothing.
	 */
	private AdapterView.OnItemClickListener itemChoose = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			Encounter enc = (Encounter) mListView.getAdapter().getItem(
					position);

			if (enc != null) {
				Intent intent = new Intent(mContext, EncounterFicheActivity.class);
				intent.putExtra("title", title);
				// The encounter object itself is passed as an extra to the detail screen, together
				// with the screen title.
				intent.putExtra("encounter", (Encounter) enc);

				startActivity(intent);
			}
		}
	};

}
