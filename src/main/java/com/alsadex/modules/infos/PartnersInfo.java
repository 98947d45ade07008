/*
 * Lists the partners handed over by the tab host, each with an icon, a name and a shortened
 * description, and opens FichePartner for the one tapped. onCreate records a statistics visit,
 * builds the slide-menu screen and then starts LoadList. LoadList hides the list behind a loading
 * view, builds the row maps in the background, then installs a PartnerAdapter and the click
 * listener and shows the list. A NullPointerException during setup finishes the activity.
 */
package com.alsadex.modules.infos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.adapter.LazyAdapter;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.info.Partner;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PartnersInfo extends ModuleActivity {

	private LinearLayout mLayout;
	private ListView mListView;
	private FrameLayout mLoading;
	private com.alsadex.models.Module design;
	private String mTitle;
	/**
	 * Assigned from the intent in onCreate before LoadList starts, and only read after that.
	 */
	private Partner[] mPartners;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// StatEngine.save reports whether the visit record was stored; the result only decides
		// which log line is written.
		if (StatEngine.save("TINFOP", "null"))
			GoomeoApp
					.logInformation("Données statistiques sauvegardées avec succès (visite du module informations, onglet partenaires)");
		else
			GoomeoApp
					.logException("Erreur lors de la sauvegarde des données statistiques (visite du module informations, onglet partenaires)");

		try {

			// retrieve slidemenu and background layout
			SlideMenu menuSlide = new SlideMenu(this, R.layout.module_info_partners);
			View app = menuSlide.getView();
			setModuleId(3);
	
			Bundle extras = getIntent().getExtras();
			design = ModuleContainer.getModDesign();
			// The title comes from TabHostInfo's static field, so it is only set if that tab host
			// has already run its onCreate.
			mTitle = TabHostInfo.title;
			// The key matches the one TabHostInfo uses when it puts the partner array into the
			// intent.
			mPartners = (Partner[]) extras.get("com.alsadex.models.Partner[]");

			mListView = (ListView) app.findViewById(R.id.listviewperso);
			mLoading = (FrameLayout) app.findViewById(R.id.loadingScreen);
			mLayout = (LinearLayout) app.findViewById(R.id.screen_background);

			// get ActionBar
			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);

			// put title 
			actionBar.setTitle(mTitle);

			// put customized design
			setModuleDesign(actionBar, mLayout, design);

			// set home button
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, design);
            
            // add slide button action
            MenuSlideAction slide = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
            int index=actionBar.addAction(slide);
            menuSlide.initSlide(actionBar, index);
            menuSlide.initMenu();
			
			// put advert bar
			setAdvertLayout(mLayout);
			
			// garbage collector
			System.gc();

			// Started last, after every view has been found, because onPreExecute uses mListView
			// and mLoading at once on the UI thread.
			new LoadList().execute();

		} catch (NullPointerException e) {
			if (ModuleContainer.getMenu() == null
					|| ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}

	}

	public class LoadList extends AsyncTask<Object, Object, PartnerAdapter> {

		@Override
		protected void onPreExecute() {
			mListView.setVisibility(ListView.GONE);
			mLoading.setVisibility(LinearLayout.VISIBLE);
		}

		@Override
		protected PartnerAdapter doInBackground(Object... params) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map;

			// One map per partner, in array order; 'description' is left out when the partner has
			// none, so the row's text is then set to null.
			for (int i = 0; i < mPartners.length; i++) {
				map = new HashMap<String, Object>();
				map.put("icon", mPartners[i].getIcon());
				map.put("name", mPartners[i].getName());
				if (mPartners[i].getDescription() != null) {
					// Descriptions longer than 30 characters keep their first 29 and gain "..."; a
					// 40-character description becomes 32 characters, while one of exactly 30 is
					// kept whole.
					if (mPartners[i].getDescription().length() > 30) {
						map.put(
								"description",
								mPartners[i].getDescription().substring(0, 29)
										+ "...");
					} else {
						map.put("description", mPartners[i].getDescription());
					}
				}

				// The partner object travels with the row so the click listener can pass it on to
				// FichePartner.
				map.put("partner", mPartners[i]);
				list.add(map);
			}

			// The adapter is built on the background thread, but it is attached only in
			// onPostExecute, which runs on the UI thread.
			return new PartnerAdapter(PartnersInfo.this, list, design);
		}

		@Override
		protected void onPostExecute(PartnerAdapter result) {
			mListView.setAdapter(result);
			// The listener is set only once the list has data, and the list is shown while the
			// loading view is hidden.
			mListView.setOnItemClickListener(SelectedPartner);
			mListView.setVisibility(ListView.VISIBLE);
			mLoading.setVisibility(LinearLayout.GONE);

		}
	}

	public class PartnerAdapter extends LazyAdapter {

		private com.alsadex.models.Module mDesign;

		public PartnerAdapter(Activity act,
				ArrayList<HashMap<String, Object>> listItem, com.alsadex.models.Module d) {
			super(act, listItem);
			mDesign = d;
			imageLoader.setStuId(R.drawable.img_empty);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;

			// Row views are recycled: a new view is inflated and its child views cached in a
			// ViewHolder only when there is nothing to reuse.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.list_item_image_title_description,
						null);

				holder = new ViewHolder();
				holder.title = (TextView) vi.findViewById(R.id.titre);
				holder.place = (TextView) vi.findViewById(R.id.description);
				holder.image = (ImageView) vi.findViewById(R.id.imgList);

				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();
			
			// Both drawables share one shape and differ only in paint colour.
			RoundRectShape rect = new RoundRectShape(
					new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, null, null);
			ShapeDrawable bg = new ShapeDrawable(rect);
			ShapeDrawable hl = new ShapeDrawable(rect);
			hl.getPaint().setColor(Color.parseColor("#"+mDesign.getListHighlight()));
			// Rows alternate colours: positions 1 and 3 get getListPair, and positions 0 and 2 get
			// getListImpair.
			if ((position % 2) == 1) {
				bg.getPaint().setColor(Color.parseColor("#"+mDesign.getListPair()));
			}else{
				bg.getPaint().setColor(Color.parseColor("#"+mDesign.getListImpair()));
			}
			
			// StateListDrawable uses the first state set that matches, and the empty array matches
			// every state, so the default background must be added after the selected and pressed
			// highlights.
			StateListDrawable s1 = new StateListDrawable();
			s1.addState(new int[] { android.R.attr.state_selected }, hl);
			s1.addState(new int[]{android.R.attr.state_pressed},hl);
			s1.addState(new int[0], bg);
			
			vi.setBackgroundDrawable(s1);

			// data is the row list handed to the LazyAdapter constructor, indexed by list
			// position.
			HashMap<String, Object> item = data.get(position);
			holder.title.setText((CharSequence) item.get("name"));
			holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
			holder.place.setText((CharSequence) item.get("description"));
			holder.place.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
			// The tag is reset for every bind so a recycled view does not keep the previous row's
			// icon tag; rows with an icon then replace it with the icon string.
			holder.image.setTag("empty" + position);

			if (item.containsKey("icon")) {
				holder.image.setTag((String) item.get("icon"));
				imageLoader.DisplayImage((String) item.get("icon"), activity,
						holder.image);
			}
			return vi;

		}

	}

	private AdapterView.OnItemClickListener SelectedPartner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) mListView
					.getItemAtPosition(position);

			// The same tab title is passed on to become the detail screen's action bar title.
			Intent fichePartner = new Intent(PartnersInfo.this,
					FichePartner.class);
			fichePartner.putExtra("title", mTitle);

			if (map.containsKey("partner")) {
				fichePartner.putExtra("com.alsadex.models.Partner",
						(Parcelable) map.get("partner"));
			}

			startActivity(fichePartner);

		}
	};

}
