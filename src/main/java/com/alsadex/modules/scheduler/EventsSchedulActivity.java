/*
 * Lists scheduled events for a date and a category passed in the launching intent, loading them
 * from the database cache off the UI thread and showing them either by time or by place. onCreate
 * builds the slide menu and action bar, then starts a load by hour. The slide menu's sort entry
 * opens a dialog whose choice starts either ListHour or ListPlaces. Each task shows the loading
 * screen, queries a cursor in the background, records its order in type, then installs a matching
 * adapter and click listener. Tapping an event opens FicheSchedulActivity and stores the row,
 * which onRestart uses to reload in the same order and scroll back near it.
 */
package com.alsadex.modules.scheduler;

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
import com.alsadex.adapters.modulescache.DBSchedulerCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.scheduler.adapters.EventDateAdapter;
import com.alsadex.modules.scheduler.adapters.PlaceAdapter;
import com.alsadex.orthotec.R;

public class EventsSchedulActivity extends ModuleActivity {
	private SlideMenu menuSlide;
	private MenuSlideAction visite;
	private com.alsadex.models.Module design;
	private AlertDialog menuOrder;
	private FrameLayout loading;
	private ListView mListView;
	/**
	 * Read from the "date" extra and passed, with category, to every events query.
	 */
	private long mDate;
	private int category;
	/**
	 * Holds "hour" or "place" once a load's background step has run and is null before that; it is
	 * written on the worker thread and read in onRestart.
	 */
	private String type;
	/**
	 * Last tapped row, 0 until a tap, which is why the loads skip restoring the scroll in that
	 * case.
	 */
	private int position;
	private AdapterView.OnItemClickListener goFiche = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			EventScheduler event = (EventScheduler) mListView.getAdapter()
					.getItem(position);
			// Null items and events without a date do not open the detail screen.
			if (event != null && event.getDate() != null) {
				Intent goFiche = new Intent(EventsSchedulActivity.this,
						FicheSchedulActivity.class);
				goFiche.putExtra(
						"com.alsadex.models.scheduler.EventSchedul",
						event);
				// Needs the qualified form because the listener's own position parameter shadows
				// the field.
				EventsSchedulActivity.this.position = position;
				startActivity(goFiche);
			}
		}
	};
	/**
	 * The index matches the items built in Triage: 0 is hour and 1 is places; any other index only
	 * shows a toast.
	 */
	private DialogInterface.OnClickListener switchOrder = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int pos) {
			switch (pos) {
			case 0:
				new ListHour().execute();
				dialog.dismiss();
				break;
			case 1:
				new ListPlaces().execute();
				dialog.dismiss();
				break;
			default:
				Toast.makeText(EventsSchedulActivity.this, "Choix inconnu",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Chargement de l'activité
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before the content view is set, so it stays ahead of the
		// layout setup below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window w = getWindow();
		w.setFormat(PixelFormat.OPAQUE);
		w.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		// A NullPointerException anywhere in setup, such as missing extras, ends the activity. If
		// the menu or design in ModuleContainer is null, it also sets the GoomeoApp close and
		// RESTART_BUG flags.
		try {
			menuSlide = new SlideMenu(this, R.layout.module_info_partners);
			View root = menuSlide.getView();

			Bundle params = getIntent().getExtras();
			// Bundle returns 0 for a missing long or int key, so absent values query with 0
			// instead of failing.
			mDate = params.getLong("date");
			category = params.getInt("idCate");
			// The title comes from a static field on CategoryActivity, so it shows whatever value
			// was stored there last.
			String title = CategoryActivity.title;

			design = ModuleContainer.getModDesign();

			loading = (FrameLayout) root.findViewById(R.id.loadingScreen);

			mListView = (ListView) root.findViewById(R.id.listviewperso);

			LinearLayout backgroundScreen = (LinearLayout) root
					.findViewById(R.id.screen_background);
			ActionBar bar = (ActionBar) root.findViewById(R.id.actionbar);
			bar.setTitle(title);
			setModuleDesign(bar, backgroundScreen, design);

			bar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent
					.createIntent(this), R.drawable.ic_title_home_default));

			setHomeButtonStyle(bar, design);

			visite = new MenuSlideAction(R.drawable.ic_title_slide_default,
					design, menuSlide.getScrollView(), menuSlide.getMenu());

			visite.setActionBar(bar, this);

			// The index returned by addAction is passed to initSlide to tie the slide to that
			// action button.
			int i = bar.addAction(visite);
			menuSlide.initSlide(bar, i);

			menuSlide.addSeparator(getString(R.string.actions));
			menuSlide.addElement(R.drawable.ic_menu_slide_order,
					getString(R.string.order), new Triage());

			menuSlide.initMenu();

			// The inherited database field must be set before any load runs, because
			// doInBackground builds the cache adapter from it.
			database = DatabaseManager.getDB(this);

			setModuleId(2);
			setAdvertLayout(backgroundScreen);

			// The first load always orders by hour; the sort dialog can switch it later.
			new ListHour().execute();

		} catch (NullPointerException e) {
			if (ModuleContainer.getMenu() == null
					|| ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}

	public static void majScheduler(EventScheduler sch, int pos) {
	}

	/**
	 * Rechargement de la liste au retour sur l'activité
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		// Fetched again before reloading, since both tasks read this field.
		database = DatabaseManager.getDB(this);
		// type is set only inside doInBackground, so if no load has reached that point yet, it is
		// null and nothing is reloaded.
		if ("hour".equals(type)) {
			new ListHour().execute();
		}
		if ("place".equals(type)) {
			new ListPlaces().execute();
		}
		System.gc();
	}

	/**
	 * Chargement des évènements triés par lieu
	 */
	public class ListPlaces extends AsyncTask<Object, Object, Cursor> {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		@Override
		protected Cursor doInBackground(Object... params) {

			DBSchedulerCacheAdapter schDB = new DBSchedulerCacheAdapter(
					database);
			// Orders by place, then date, then name; the other query differs only in leaving out
			// place and in the boolean argument.
			Cursor cur = schDB
					.getEventsCursor(GoomeoApp.getEventId(), mDate, category,
							"s.sch_place ASC, s.sch_date ASC, s.sch_name ASC",
							true, null);
			type = "place";
			return cur;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// Init du resultat
			try {
				// The activity then manages the cursor across its lifecycle, so it is not closed
				// here.
				startManagingCursor(result);
				PlaceAdapter adapter = new PlaceAdapter(
						EventsSchedulActivity.this, result, design);

				adapter.setVisiteAction(visite);
				mListView.setAdapter(adapter);
				showListCursor(result);
				mListView.setOnItemClickListener(goFiche);

				// Scrolls to two rows above the last tapped one, e.g. a tap on row 10 reopens with
				// row 8 at the top.
				if (position > 0) {
					mListView.setSelection(position - 2);
				}
			} catch (Exception e) {
				GoomeoApp.logException("Erreur BDD");
			}
			// Runs after the try in every case, so the loading screen is always hidden once the
			// task ends.
			loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads events ordered by date and then name into an EventDateAdapter, following the same
	 * show, query, bind and reveal steps as ListPlaces.
	 */
	public class ListHour extends AsyncTask<Object, Object, Cursor> {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		@Override
		protected Cursor doInBackground(Object... params) {
			DBSchedulerCacheAdapter schDB = new DBSchedulerCacheAdapter(
					database);
			Cursor cur = schDB.getEventsCursor(GoomeoApp.getEventId(), mDate,
					category, "s.sch_date ASC, s.sch_name ASC", false, null);
			// Marks this order so that onRestart reloads by hour.
			type = "hour";
			return cur;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// Init du resultat
			try {
				startManagingCursor(result);
				EventDateAdapter dates = new EventDateAdapter(
						EventsSchedulActivity.this, result, design);

				dates.setVisiteAction(visite);

				mListView.setAdapter(dates);
				showListCursor(result);
				mListView.setOnItemClickListener(goFiche);

				// Restores the scroll to two rows above the last tapped event, matching the place
				// list.
				if (position > 0) {
					mListView.setSelection(position - 2);
				}
			} catch (Exception e) {
				GoomeoApp.logException("Erreur BDD");
			}
			loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the slide menu and scrolls it back to the top before showing the sort dialog. A new
	 * dialog is built on each click and kept in menuOrder.
	 */
	private class Triage extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View v) {
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					EventsSchedulActivity.this);
			builder.setTitle(getString(R.string.order));
			CharSequence[] items = { getString(R.string.hour),
					getString(R.string.places) };
			builder.setItems(items, switchOrder);
			menuOrder = builder.create();
			menuOrder.show();
		}
	}

}
