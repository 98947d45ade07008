/*
 * Builds a sliding side menu. The constructor inflates a horizontal scroll container, the menu
 * layout and the app layout, makes the container the activity's content view and seeds the default
 * entries. Callers then add elements, call initMenu (or invalidate) to bind the list to an adapter
 * and a click handler, and call initSlide to place the app view and the menu into the container.
 * The element list is shared by the adapter and the click listener, which looks up the clicked
 * position in it.
 */
package com.alsadex.library.widgets.slidemenu.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.MyHorizontalScrollView;
import com.alsadex.library.widgets.slidemenu.SizeCallbackForMenu;
import com.alsadex.library.widgets.slidemenu.events.VisiteElementAction;
import com.alsadex.library.widgets.slidemenu.menu.adapters.SlideMenuAdapter;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class SlideMenu {

	private ArrayList<SlideElement>	listElements;
	private View					menu;
	private ListView				list;

	private View					appView;

	private Activity				mContext;

	private MyHorizontalScrollView	scrollView;

	public SlideMenu(Activity context, int layout_app_id) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Views are inflated with a null parent, so they are attached only when initSlide hands
		// them to the scroll view.
		scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horizontal_slider, null);

		menu = inflater.inflate(R.layout.slide_menu, null);
		appView = inflater.inflate(layout_app_id, null);

		list = (ListView) menu.findViewById(R.id.listSlide);
		listElements = new ArrayList<SlideElement>();

		mContext.setContentView(scrollView);

		initBaseMenu();
	}

	private void initBaseMenu() {
		try {
			// 7 : module "visite"
			if (ModuleContainer.getMenu().hasModule(7)) {
				addSeparator(mContext.getString(R.string.quick_nav));
				addElement(Integer.valueOf(ModuleContainer.getMenu().getBoutonModule(7).getIcon()), ModuleContainer.getMenu().getTitleModule(7), new VisiteElementAction(mContext));
			}
			setSearchLabel(mContext.getString(R.string.menu_global_search));
		} catch (NullPointerException e) {
			GoomeoApp.logException("ModuleContainter vide : Android a tout vidé");
		}
	}

	public void addElement(SlideElement element) {
		listElements.add(element);
	}

	public void addElement(Object img, String label, SlideElement.SlideElementAction action) {
		listElements.add(new SlideElement(img, label, action));
	}

	public void addElement(Object img, String label) {
		listElements.add(new SlideElement(img, label));
	}

	public void addSeparator(SlideElement element) {
		listElements.add(element);
	}

	public void addSeparator(String label) {
		listElements.add(new SlideElement(label));
	}

	public void initMenu() {
		// Each call builds a new adapter around the current list object, so entries added since
		// the last call appear only after this runs again.
		SlideMenuAdapter adapter = new SlideMenuAdapter(mContext, listElements);
		list.setAdapter(adapter);

		menu.invalidate();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				// The listener reads the field at click time, so the position indexes whatever
				// list the field holds then.
				SlideElement.SlideElementAction action = listElements.get(pos).getAction();
				if (action != null) {
					action.onClick(v);
				}
			}
		});

		initSearchElement();
	}

	private void initSearchElement() {
		TextView search = (TextView) menu.findViewById(R.id.searchSlide);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContext.onSearchRequested();
			}
		});
	}

	public View getMenu() {
		return menu;
	}

	public View getView() {
		return appView;
	}

	public MyHorizontalScrollView getScrollView() {
		return scrollView;
	}

	public void initSlide(ActionBar actionbar, int actionreference) {
		// The app view is passed first and the menu second, and the size callback is built from
		// the action bar item at actionreference.
		View[] children = { appView, menu };
		scrollView.initViews(children, 0, new SizeCallbackForMenu(actionbar.getAction(actionreference)));

	}

	public void hideSearch() {
		Button search = (Button) menu.findViewById(R.id.searchSlide);
		search.setVisibility(View.GONE);
	}

	public void showSearch() {
		Button search = (Button) menu.findViewById(R.id.searchSlide);
		search.setVisibility(View.VISIBLE);
	}

	public void setSearchLabel(String label) {
		Button search = (Button) menu.findViewById(R.id.searchSlide);
		search.setText(label);
	}

	public void clearMenu() {
		// A fresh list replaces the old one, but the current adapter keeps the old object, so
		// initMenu or invalidate must follow before the ListView shows the change.
		listElements = new ArrayList<SlideElement>();
		initBaseMenu();
	}

	/**
	 * Permet d'actualiser le menus en tenant compte des nouveaux ajouts
	 */
	public void invalidate() {
		initMenu();
	}

	public boolean hasElementWithTitle(String title) {
		for (int i = 0; i < listElements.size(); i++) {
			// Matching ignores case, so a title of "VISITE" finds an element labelled "Visite";
			// the first match returns true.
			if (listElements.get(i).getLabel().equalsIgnoreCase(title)) {
				return true;
			}
		}
		return false;
	}

}
