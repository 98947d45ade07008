/*
 * Shows the product categories of the current event, loaded from the local database off the UI
 * thread, and opens ProductListActivity for the category the user picks. onCreate builds the
 * slide-menu layout, records a visit statistic, styles the action bar and starts LoadCategory.
 * LoadCategory's onPostExecute either opens the products at once when there is a single category
 * or fills the main list. Tapping a category that has subcategories pushes a second list into the
 * view flipper, and Back pops it again; mScreen tracks which level is shown.
 */
package com.alsadex.modules.product;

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
import com.alsadex.adapters.modulescache.DBProductsCategoriesAdapter;
import com.alsadex.comparators.ProductsComparator;
import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.AnimationHelper;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Module;
import com.alsadex.models.product.CategoryProduct;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.product.adapter.CategoriesAdapter;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.Collections;

public class ProductCategoriesActivity extends ModuleActivity {

	public static String title;
	private Context context;
	/**
	 * 0 while the main list is shown, 1 once the subcategory list has been added to the flipper;
	 * onKeyDown reads it to choose between leaving and going back a level.
	 */
	private int mScreen = 0;
	private Module mDesign;
	private ViewFlipper mViewFlipper;
	private ListView mListView;
	private ListView mSubListView;
	private FrameLayout mLoading;
	public static String[] extras;
	/**
	 * Set by LoadCategory from the module cache and passed as the "extras" extra on every product
	 * list launch.
	 */
	private String[] mExtras;
	public static final int MODULE_ID = 14;
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {

			menuSlide = new SlideMenu(this, R.layout.module_exhibitor_liste);
			View root = menuSlide.getView();
			
			// A failed statistic save is only logged; setup goes on either way.
			boolean statsOK = StatEngine.save("MPDT", "null");

			if (statsOK)
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module exposant)");
			else
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module exposant)");

			final Window window = getWindow();
			window.setFormat(PixelFormat.OPAQUE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

			// Title
			title = (String) getIntent().getExtras().get("title");

			mDesign = ModuleContainer.getModDesign();
			GoomeoApp.logHeap(getClass());

			mViewFlipper = (ViewFlipper) root.findViewById(R.id.liste_elements);
			mLoading = (FrameLayout) root.findViewById(R.id.loadingScreen);

			LinearLayout layout = (LinearLayout) root.findViewById(R.id.screen_background);

			ActionBar actionBar = (ActionBar) root.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			setModuleDesign(actionBar, layout, mDesign);
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent
					.createIntent(this), R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, mDesign);
			
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, mDesign, menuSlide.getScrollView(), menuSlide.getMenu());
			
			// addAction returns the button's index, which initSlide needs to tie the slide menu to
			// that button.
			int i = actionBar.addAction(slideBtn);
			menuSlide.initSlide(actionBar, i);
			menuSlide.initMenu();

			setAdvertLayout(layout);
			setModuleId(MODULE_ID);
			// The loading screen stays up until this task's onPostExecute hides it and shows the
			// list.
			new LoadCategory().execute();

		} catch (NullPointerException npex) {
			// Any null pointer during setup ends the activity; if the shared menu or design is
			// missing, the app is also flagged to close.
			if (ModuleContainer.getMenu() == null
					|| ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;

			}
			this.finish();
		}
	}

	/**
	 * Reads the event's categories and the cached module extras in the background, then builds the
	 * main list on the UI thread.
	 */
	public class LoadCategory extends
			AsyncTask<Object, Object, ArrayList<CategoryProduct>> {

		@Override
		protected ArrayList<CategoryProduct> doInBackground(Object... params) {
			database = DatabaseManager.getDB(context);
			DBProductsCategoriesAdapter catDB = new DBProductsCategoriesAdapter(
					database);
			ArrayList<CategoryProduct> liste = catDB
					.getCategories(GoomeoApp.getEventId());
			// After sorting by name, the first category with id 0 is moved to the front, e.g.
			// [A(3), B(0), C(5)] becomes [B, A, C].
			Collections.sort(liste, new ProductsComparator.CategorieName());

			// Move the category with id 0 to the top of the list
			for (int i = 0; i < liste.size(); i++) {
				CategoryProduct cate = liste.get(i);
				if (cate.getId() == 0) {
					liste.remove(i);
					liste.add(0, cate);
					break;
				}
			}
			mExtras = (String[]) JCacheEngine.getModule(MODULE_ID, database);
			return liste;
		}

		@Override
		protected void onPostExecute(ArrayList<CategoryProduct> result) {
			System.gc();
			// With one category the list is skipped; if that category has no elements, viewProduct
			// starts nothing, so the activity simply closes.
			if (result.size() == 1) {
				viewProduct(result.get(0));
				finish();
			} else {
				mListView = (ListView) findViewById(R.id.listviewperso);
				mListView.setAdapter(new CategoriesAdapter(context, result,
						mDesign));
				mListView.setOnItemClickListener(SelectCategorie);
				mLoading.setVisibility(View.GONE);
				mViewFlipper.setVisibility(View.VISIBLE);
			}

			// Unless stopMaj is set, the update check runs for this module once the categories are
			// handled.
			if (!stopMaj) {
				checkMaj = new CheckMajModuleTask();
				Object[] params2 = {MODULE_ID, context};				
				checkMaj.execute(params2);
			}
		}

	}

	private AdapterView.OnItemClickListener SelectCategorie = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CategoryProduct cate = (CategoryProduct) mListView
					.getItemAtPosition(position);
			// Categories with subcategories open the second level; the others go to viewProduct,
			// which ignores empty ones.
			if (cate.getSubCategories().size() > 0) {
				viewSubCateList(cate);
			} else {
				viewProduct(cate);
			}
		}
	};

	private void viewSubCateList(CategoryProduct cate) {
		ArrayList<CategoryProduct> liste = cate.getSubCategories();
		// The "all" entry reuses the parent's id and element count, so choosing it lists every
		// product of the parent category.
		CategoryProduct all = new CategoryProduct(cate.getId(), getString(R.string.all));
		all.setNbElements(cate.getNbElements());

		Collections.sort(liste, new ProductsComparator.CategorieName());

		// Subcategories carrying the parent's id are dropped here, before the "all" entry with
		// that id is put first.
		for (int i = 0; i < liste.size(); i++) {
			CategoryProduct categorie = liste.get(i);
			if (categorie.getId() == cate.getId()) {
				liste.remove(i);
			}
		}

		liste.add(0, all);

		// 3 dp converted to pixels for the padding, e.g. 6 px at a density of 2.0.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());

		mSubListView = new ListView(this);
		// Transparent cache hint and divider; the 5 here is in pixels, not dp.
		mSubListView.setCacheColorHint(Color.parseColor("#00000000"));
		mSubListView.setPadding((int) px, (int) px, (int) px, (int) px);
		mSubListView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
		mSubListView.setDividerHeight(5);
		mSubListView.setAdapter(new CategoriesAdapter(this, liste, mDesign));
		mSubListView.setOnItemClickListener(SelectSubCategorie);

		// The new list is appended to the flipper and slides in from the right.
		mViewFlipper.addView(mSubListView);

		mViewFlipper.setInAnimation(AnimationHelper.inFromRightAnimation());
		mViewFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation());
		mViewFlipper.showNext();

		mScreen = 1;
	}

	private AdapterView.OnItemClickListener SelectSubCategorie = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CategoryProduct cate = (CategoryProduct) mSubListView
					.getItemAtPosition(position);
			// Subcategories with no elements do nothing when tapped.
			if (cate.getNbElements() > 0) {
				viewProduct(cate);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retour = true;

		// Only the first Back event is handled; repeats from a held key are consumed without
		// effect, since retour stays true.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// On the main level, onDestroy is called directly and then the superclass handles
			// Back, which leaves the activity.
			if (mScreen == 0) {
				onDestroy();
				super.onKeyDown(keyCode, event);
			}

			// Reverses the slide animations, returns to the main list and removes the sub list, so
			// the next viewSubCateList adds a fresh one.
			if (mScreen == 1) {
				mViewFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation());
				mViewFlipper.setOutAnimation(AnimationHelper.outToRightAnimation());
				mViewFlipper.showPrevious();
				mViewFlipper.removeView(mSubListView);
				mScreen = 0;
			}

		} else {
			retour = super.onKeyDown(keyCode, event);
		}

		return retour;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both lists are null-checked because mListView exists only after loading and mSubListView
		// only after a subcategory list was opened.
		mDesign = null;
		if(mListView != null)
			mListView.destroyDrawingCache();
		if(mSubListView != null)
			mSubListView.destroyDrawingCache();

	}

	private void viewProduct(CategoryProduct categorie) {
		// Categories with zero elements open nothing; otherwise the category id goes as "idCate"
		// together with mExtras.
		if (categorie.getNbElements() > 0) {
			Intent listExhibs = new Intent(this, ProductListActivity.class);
			listExhibs.putExtra("idCate", categorie.getId());
			listExhibs.putExtra("extras", mExtras);
			startActivity(listExhibs);
		}
	}

}
