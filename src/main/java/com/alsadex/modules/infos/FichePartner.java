/*
 * Shows the detail screen of one partner passed in the launching intent. It builds the slide-menu
 * screen with its action bar, home button and slide button. It then fills a rounded header with
 * the partner's logo and name, and lists the description, phone, email and website that are
 * present. Each contact row carries an intent that the click listener starts. A
 * NullPointerException during setup finishes the activity, and also raises the app's close and
 * restart flags when the shared menu or design is gone.
 */
package com.alsadex.modules.infos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.LoaderImageView;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.info.Partner;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FichePartner extends ModuleActivity {
	private ListView mInfos;
	private LinearLayout layout;
	/**
	 * Colours of the current module, read from ModuleContainer in onCreate; the view binder reads
	 * it as well, so it has to be set before the adapter binds any row.
	 */
	private com.alsadex.models.Module design;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is set, so it comes ahead of building
		// the SlideMenu.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window window = getWindow();
		window.setFormat(PixelFormat.OPAQUE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		try {
			Bundle extras = getIntent().getExtras();
			design = ModuleContainer.getModDesign();
			// When the intent carries no extras, extras is null; the NullPointerException that
			// follows is caught below and ends the activity.
			Partner partner = (Partner) extras.getParcelable("com.alsadex.models.Partner");
			String title = (String) extras.get("title");
			// 3 is the same module id that TabHostInfo and PartnersInfo use.
			setModuleId(3);

			// retrieve slidemenu and background layout
			SlideMenu menuSlide = new SlideMenu(this, R.layout.module_info_partner_fiche);
			View app = menuSlide.getView();
			layout = (LinearLayout) app.findViewById(R.id.screen_background);
			
			// get ActionBar
			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
	        
            // insert title 
			actionBar.setTitle(title);

			// put customized design
			setModuleDesign(actionBar, layout, design);

			// set home button
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, design);
						
            // add slide button action
            MenuSlideAction slide = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
            // addAction returns the slide button's position in the bar, and initSlide needs that
            // position to link the button to the menu.
            int index=actionBar.addAction(slide);
            menuSlide.initSlide(actionBar, index);
            menuSlide.initMenu();
			
			setAdvertLayout(layout);

			LinearLayout cadreTitre = (LinearLayout) app.findViewById(R.id.detail_event);
			// Eight radii give an x and a y radius of 8 to each of the four corners; with no inset
			// or inner radii the shape is drawn filled.
			RoundRectShape rect = new RoundRectShape(new float[] { 8, 8, 8, 8, 8,
					8, 8, 8 }, null, null);
			ShapeDrawable bg = new ShapeDrawable(rect);
			bg.getPaint().setColor(design.getAVGColor());
			cadreTitre.setBackgroundDrawable(bg);

			LoaderImageView icon = (LoaderImageView) app.findViewById(R.id.logo);
			TextView name = (TextView) app.findViewById(R.id.titre);
			
			// Design colours are stored without a '#', so it is prefixed before parsing; for
			// example "FFFFFF" becomes "#FFFFFF".
			name.setTextColor(Color.parseColor("#" + design.getTxtColor()));
			name.setText(partner.getName());

			icon.setImageDrawable(partner.getIcon());

			// Each map is one list row: 'title' and 'content' fill the row's two text views, and
			// the optional 'intent' is what a click launches. A field that is null gets no row, so
			// a partner with only a phone and a website shows two rows.
			ArrayList<HashMap<String, Object>> listInfos = new ArrayList<HashMap<String, Object>>();

			if (partner.getDescription() != null) {
				HashMap<String, Object> map;
				map = new HashMap<String, Object>();
				map.put("title", getString(R.string.description));
				map.put("content", partner.getDescription());
				listInfos.add(map);
			}

			if (partner.getTel() != null) {
				HashMap<String, Object> map;
				map = new HashMap<String, Object>();
				Uri telUri = Uri.parse("tel:" + partner.getTel());
				// ACTION_CALL places the call straight away rather than opening the dialer with
				// the number filled in.
				Intent intent = new Intent(Intent.ACTION_CALL, telUri);
				map.put("title", getString(R.string.telephone));
				map.put("content", partner.getTel());
				map.put("intent", intent);
				listInfos.add(map);
			}

			if (partner.getEmail() != null) {
				HashMap<String, Object> map;
				map = new HashMap<String, Object>();
				Uri emailUri = Uri.parse("mailto:"+ partner.getEmail());
				// ACTION_SENDTO with a mailto: URI is answered by email apps, with the partner's
				// address as recipient.
				Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
				map.put("title", getString(R.string.email));
				map.put("content", partner.getEmail());
				map.put("intent", intent);
				listInfos.add(map);

			}
			if (partner.getWebsite() != null) {
				HashMap<String, Object> map;
				map = new HashMap<String, Object>();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri websiteUri = Uri.parse(partner.getWebsite());
				intent.setData(websiteUri);
				map.put("title", getString(R.string.site));
				map.put("content", partner.getWebsite());
				map.put("intent", intent);
				listInfos.add(map);

			}

			mInfos = (ListView) app.findViewById(R.id.listviewInfos);
			// The from and to arrays pair up by index: 'title' goes to R.id.titre and 'content'
			// goes to R.id.description.
			SimpleAdapter mSchedule = new SimpleAdapter(
					this.getBaseContext(), listInfos,
					R.layout.list_item_title_description, new String[] { "title",
							"content" }, new int[] { R.id.titre,
							R.id.description });
			mSchedule.setViewBinder(mViewBinder);
			mInfos.setAdapter(mSchedule);

			mInfos.setOnItemClickListener(SelectedInfos);


		} catch (NullPointerException e) {
			if (ModuleContainer.getMenu() == null
					|| ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}

	private AdapterView.OnItemClickListener SelectedInfos = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) mInfos
					.getItemAtPosition(position);

			// Only contact rows hold an intent, so tapping the description row does nothing. If no
			// installed app handles the intent, the exception is caught and the tap has no effect.
			if (map.containsKey("intent")) {
				try {
					startActivity((Intent) map.get("intent"));
				} catch (ActivityNotFoundException e) {
				}
			} 
			
		}
	};
	
	private final SimpleAdapter.ViewBinder mViewBinder = new SimpleAdapter.ViewBinder() {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			// Only the colour is changed here; returning false makes SimpleAdapter still set the
			// text with its default binding.
			if (view instanceof TextView) {
				((TextView) view).setTextColor(
						Color.parseColor("#"+design.getTxtColor()));
			}
			return false;
		}
	};

}
