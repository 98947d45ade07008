/*
 * A three-level schedule browser: a list of dates, then the categories of the chosen date, then
 * the subcategories of the chosen category, each level a ListView added to a ViewFlipper. onCreate
 * builds the slide menu layout and action bar and starts LoadDateList, which reads the dates from
 * the database off the main thread. Click listeners start LoadCateList and LoadSubCateList, each
 * of which puts an "all" entry first, and choosing a category that has events opens
 * EventsSchedulActivity with its date and category id. mScreen holds the current depth, 0, 1 or 2,
 * so the back key steps up one level before leaving.
 */
package com.alsadex.modules.scheduler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBSchedulCategoryAdapter;
import com.alsadex.comparators.EventSchedulsComparators;
import com.alsadex.library.goomeo.app.AnimationHelper;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.scheduler.CategoryScheduler;
import com.alsadex.models.scheduler.DateItem;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryActivity extends ModuleActivity {

	/**
	 * Passed to setModuleId and to the update check task.
	 */
	private final static int MODULE_ID = 2;

	/**
	 * Dates sorted in LoadDateList; LoadCateList looks an entry up by the clicked position, so it
	 * must keep the same order as the dates list adapter.
	 */
	private ArrayList<DateItem> mModSchedul;
	/**
	 * Static, so it is overwritten each time an instance runs onCreate.
	 */
	public static String title;
	private FrameLayout mLoading;
	private Context context;
	private ListView mListView;
	private ViewFlipper mViewFlipper;
	private ListView mSubListView;
	private ListView mSubSubListView;
	private com.alsadex.models.Module design;
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;
	/**
	 * Starts at 0 on the dates screen; the loaders set it to 1 or 2 and onKeyDown lowers it.
	 */
	private int mScreen;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);


		try {


			menuSlide = new SlideMenu(this, R.layout.module_scheduler_list_categories);
			View app = menuSlide.getView();

			// The outcome of saving the visit statistic is only logged and does not stop setup.
			if(StatEngine.save("SCHE", "null"))
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module agenda)"); 
			else
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module agenda)");

			Window window = getWindow();
			window.setFormat(PixelFormat.OPAQUE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

			// on récupère les informations du module
			Bundle extras = getIntent().getExtras();
			// If the intent has no extras this throws NullPointerException, which the catch at the
			// end of onCreate absorbs, leaving the rest of the setup undone.
			title = (String) extras.get("title");

			// design du module
			design = ModuleContainer.getModDesign();

			this.mLoading = (FrameLayout) app.findViewById(R.id.loadingScreen);

			this.mViewFlipper = (ViewFlipper) app.findViewById(R.id.liste_elements);
			this.mListView = (ListView) app.findViewById(R.id.listviewperso);

			LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);

			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);

			setModuleDesign(actionBar, layout, design);

			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), 
					R.drawable.ic_title_home_default));

			setHomeButtonStyle(actionBar, design);

			// The slide button's index in the action bar is needed by initSlide, and initMenu runs
			// after it.
			this.slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu()); 
			int slidBtnIndex = actionBar.addAction(slideBtn);
			menuSlide.initSlide(actionBar, slidBtnIndex);
			menuSlide.initMenu();

			setAdvertLayout(layout);
			setModuleId(MODULE_ID);

			// The date list is loaded in the background; the dates list stays hidden behind the
			// loading screen until onPostExecute.
			new LoadDateList().execute();


		} catch (NullPointerException e) {

		}


	}

	private AdapterView.OnItemClickListener selectDate = new AdapterView.OnItemClickListener() {

		@Override

		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

			// The position is passed on as well, so LoadCateList can read the same date's epoch
			// and count from mModSchedul.
			DateItem date = (DateItem) mListView.getAdapter().getItem(position);

			new LoadCateList().execute(date.getCategories(), position);
		}
	};



	private AdapterView.OnItemClickListener selectCate = new AdapterView.OnItemClickListener() {

		@Override

		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

			// A category with subcategories goes one level deeper; otherwise the events screen
			// opens only when it holds at least one event.
			CategoryScheduler cate = (CategoryScheduler) mSubListView.getAdapter().getItem(position);

			// si la catégorie a d'autres sous-catégories, alors
			if(cate.getSubCategories().size()>0) new LoadSubCateList().execute(cate);

			// sinon, on ouvre la liste des événements filtrée
			else{

				// on ne parcourt la catégorie que s'il y a des événements
				if(cate.getNbElem() > 0){

					Intent listEvents = new Intent(CategoryActivity.this, EventsSchedulActivity.class);
					listEvents.putExtra("date", cate.getDate());
					listEvents.putExtra("idCate", cate.getId());
					startActivity(listEvents);

				}

			}

		}
	};



	private AdapterView.OnItemClickListener selectSubCate = new AdapterView.OnItemClickListener() {

		@Override

		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

			// The last level always opens events when there are any and never goes deeper.
			CategoryScheduler cate = (CategoryScheduler) mSubSubListView.getAdapter().getItem(position);

			// on ne parcourt la catégorie que s'il y a des événements
			if(cate.getNbElem() > 0){

				Intent listEvents = new Intent(CategoryActivity.this, EventsSchedulActivity.class);
				listEvents.putExtra("date", cate.getDate());
				listEvents.putExtra("idCate", cate.getId());
				startActivity(listEvents);

			}
		}
	};


	public class LoadDateList extends AsyncTask<Object, Object, DatesAdapter> {

		@Override
		protected void onPreExecute() {

			mLoading.setVisibility(View.VISIBLE);
			mViewFlipper.setVisibility(View.GONE);
		}

		@Override
		protected DatesAdapter doInBackground(Object... params) {

			// Runs on a worker thread and fills mModSchedul, which the click handler and
			// LoadCateList read later; the sort uses the natural ordering of DateItem.
			database = DatabaseManager.getDB(context);

			DBSchedulCategoryAdapter catesDB = new DBSchedulCategoryAdapter(database);
			mModSchedul = catesDB.getCategoriesDates(GoomeoApp.getEventId());

			Collections.sort(mModSchedul);

			DatesAdapter customAdapter = new DatesAdapter(CategoryActivity.this, mModSchedul, design);

			return customAdapter;
		}

		@Override
		protected void onPostExecute(DatesAdapter liste) {

			mListView.setAdapter(liste);

			mListView.setOnItemClickListener(selectDate);

			mLoading.setVisibility(View.GONE);
			mViewFlipper.setVisibility(View.VISIBLE);

			// Once the dates are shown, an update check for this module starts unless stopMaj is
			// set.
			if(!stopMaj){
		        checkMaj = new CheckMajModuleTask();
		        Object[] params = new Object[]{MODULE_ID, context, new int[]{5, 11}};
		        checkMaj.execute(params);
			}
		}

	}


	public class LoadCateList extends AsyncTask<Object, Object, ArrayList<CategoryScheduler>> {

		@Override
		protected ArrayList<CategoryScheduler> doInBackground(Object... params) {

			// params[0] is the clicked date's category list and params[1] its position in
			// mModSchedul; the list is changed in place.
			ArrayList<CategoryScheduler> liste = (ArrayList<CategoryScheduler>) params[0];
			int positionDate = (Integer) params[1];

			if(liste.size() > 0){

				// A leading id 0 entry is dropped so it is neither sorted among the names nor
				// doubled when "all" is added below. Example: [0, 7 "B", 3 "A"] becomes [3 "A", 7
				// "B"], then [0 "all", 3 "A", 7 "B"].
				if(liste.get(0).getId() == 0)
					liste.remove(0);

				try {

					Collections.sort(liste, new EventSchedulsComparators.CategoryNameComparator());

				} catch (ArrayIndexOutOfBoundsException e) {

					// A failed sort is only logged, and the list keeps whatever order it had.
					GoomeoApp.logException("Erreur ArrayIndexOutOfBoundsException");
				}
			}


			DateItem selection = mModSchedul.get(positionDate);

			// The "all" entry takes id 0 with the date's epoch and event count, so choosing it
			// lists every event of that date.
			CategoryScheduler all = new CategoryScheduler(0, getString(R.string.all), selection.getDateEpoch(), selection.getNbElem());

			liste.add(0, all);



			return liste;
		}

		@Override
		protected void onPostExecute(ArrayList<CategoryScheduler> liste) {

			// A size of 1 means only the "all" entry is left, so the category screen is skipped
			// and the events for the whole date open at once.
			if(liste.size() == 1) {

				Intent listEvents = new Intent(CategoryActivity.this, EventsSchedulActivity.class);
				listEvents.putExtra("date", liste.get(0).getDate());
				listEvents.putExtra("idCate", liste.get(0).getId());
				startActivity(listEvents);

			} else {

				// 3 dp converted to pixels for this screen's padding.
				float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

				CategorySchedulAdapter customAdapter = new CategorySchedulAdapter(CategoryActivity.this, liste, design);

				mSubListView = new ListView(CategoryActivity.this);
				// Transparent cache hint and divider; the 5-pixel divider height only adds spacing
				// between rows.
				mSubListView.setCacheColorHint(Color.parseColor("#00000000"));
				mSubListView.setPadding((int)pixels, (int)pixels, (int)pixels, (int)pixels);
				mSubListView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
				mSubListView.setDividerHeight(5);
				mSubListView.setAdapter(customAdapter);

				mSubListView.setOnItemClickListener(selectCate);

				mViewFlipper.addView(mSubListView);

				mViewFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
				mViewFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());

				// showNext moves to the view just added, the last child, and mScreen records the
				// new depth.
				mViewFlipper.showNext();
				mScreen = 1;

			}

		}

	}


	public class LoadSubCateList extends AsyncTask<Object, Object, ArrayList<CategoryScheduler>> {

		@Override
		protected ArrayList<CategoryScheduler> doInBackground(Object... params) {

			CategoryScheduler catePere = (CategoryScheduler) params[0];

			ArrayList<CategoryScheduler> sousCates = catePere.getSubCategories();


			if(sousCates.size() > 0){

				// A first entry carrying the parent's own id is dropped before sorting. The "all"
				// entry reuses the parent id, date and count, so choosing it lists every event of
				// the parent category.
				if(sousCates.get(0).getId() == catePere.getId())
					sousCates.remove(0);


				Collections.sort(sousCates, new EventSchedulsComparators.CategoryNameComparator());

				CategoryScheduler all = new CategoryScheduler(catePere.getId(), getString(R.string.all), catePere.getDate(), catePere.getNbElem());

				sousCates.add(0, all);

			}


			// An empty list comes back without an "all" entry, but selectCate starts this task
			// only when subcategories exist.
			return sousCates;
		}

		@Override
		protected void onPostExecute(ArrayList<CategoryScheduler> liste) {

			CategorySchedulAdapter customAdapter = new CategorySchedulAdapter(CategoryActivity.this, liste, design);

			float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

			mSubSubListView = new ListView(CategoryActivity.this);
			mSubSubListView.setCacheColorHint(Color.parseColor("#00000000"));
			mSubSubListView.setPadding((int)pixels, (int)pixels, (int)pixels, (int)pixels);
			mSubSubListView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
			mSubSubListView.setDividerHeight(5);
			mSubSubListView.setAdapter(customAdapter);

			mSubSubListView.setOnItemClickListener(selectSubCate);

			mViewFlipper.addView(mSubSubListView);


			mViewFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
			mViewFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());

			mViewFlipper.showNext();
			mScreen = 2;

		}

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press is handled here; auto-repeated presses go to the default
		// handling at the end.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {


			// The checks run in the order 0, 1, 2, so lowering mScreen in one block never triggers
			// an earlier check in the same press, and each press goes up exactly one level.
			if(mScreen == 0){

				this.onDestroy();
				super.onKeyDown(keyCode, event);	

			}

			if(mScreen == 1){

				this.mViewFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());

				this.mViewFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());

				this.mViewFlipper.showPrevious();

				// The list is removed after going back, so each descent builds a new ListView.
				this.mViewFlipper.removeView(mSubListView);

				this.mSubListView.destroyDrawingCache();

				mScreen = 0;
			}

			if(mScreen == 2){

				this.mViewFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());

				this.mViewFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());

				this.mViewFlipper.showPrevious();

				this.mViewFlipper.removeView(mSubSubListView);

				this.mSubSubListView.destroyDrawingCache();

				mScreen = 1;
			}

			// The back key is consumed at every depth, including depth 0 after the default
			// handling has run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	public static void setSchedulModule(EventScheduler evt){

	}

}
