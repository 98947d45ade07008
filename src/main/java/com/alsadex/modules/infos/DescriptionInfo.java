/*
 * Shows the event's description screen. It has a header in a rounded box colored by the module
 * design, with the event icon, name, dates, city and country. Below it comes a body rendered from
 * HTML taken from the intent extra "description". The statistics visit is saved before the try
 * block, so it is recorded even when setup later fails. As on the access tab, a
 * NullPointerException during setup finishes the activity, and the application is flagged for
 * restart when ModuleContainer has no menu or design.
 */
package com.alsadex.modules.infos;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.LoaderImageView;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Event;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

public class DescriptionInfo extends ModuleActivity {

	private Event evt;
	private LinearLayout layout;

	/**
	 * Création de l'activité
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enregistrement des stats utiliseur
		if (StatEngine.save("TINFOD", "null"))
			GoomeoApp.logInformation("Donn\u00e9es statistiques sauvegard\u00e9es avec succ\u00e8s (visite du module informations, onglet description)");
		else
			GoomeoApp.logException("Erreur lors de la sauvegarde des donn\u00e9es statistiques (visite du module informations, onglet description)");

		// A missing extras bundle, event, design or view within this block raises a
		// NullPointerException handled by the catch.
		try {
			/*
			 * Gestion du menuSlide
			 */
			SlideMenu menuSlide = new SlideMenu(this, R.layout.module_info_description);

			View app = menuSlide.getView();

			// Id du module
			setModuleId(3);

			Bundle b = getIntent().getExtras();
			String description = (String) b.get("description");

			// Récupération des extras (transferts)
			com.alsadex.models.Module design = ModuleContainer.getModDesign();
			evt = ModuleContainer.getEvt();
			String title = TabHostInfo.title;

			layout = ((LinearLayout) app.findViewById(R.id.screen_background));

			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			setModuleDesign(actionBar, layout, design);
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this),
					R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, design);

			/*
			 * We display the slide menu button
			 */
			MenuSlideAction slide = new MenuSlideAction(R.drawable.ic_title_slide_default, design,
					menuSlide.getScrollView(), menuSlide.getMenu());
			// The returned action index lets initSlide tie the slide menu to this button.
			int index = actionBar.addAction(slide);

			menuSlide.initSlide(actionBar, index);
			menuSlide.initMenu();

			// The same root layout used for the design is handed over for the advert area.
			setAdvertLayout(layout);

			LinearLayout cadreTitre = ((LinearLayout) findViewById(R.id.detail_event));

			// Eight radii give each of the four corners an x and y radius of 8 pixels.
			RoundRectShape rect = new RoundRectShape(new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, null, null);
			ShapeDrawable bg = new ShapeDrawable(rect);
			// The header box is filled with the design's AVG color.
			bg.getPaint().setColor(design.getAVGColor());
			cadreTitre.setBackgroundDrawable(bg);

			LoaderImageView icon = (LoaderImageView) app.findViewById(R.id.logo_evt);
			TextView titleEvt = (TextView) app.findViewById(R.id.titreEvent);
			TextView dateEvt = (TextView) app.findViewById(R.id.dateEvent);

			TextView lieuEvt = (TextView) app.findViewById(R.id.lieuEvent);

			icon.setImageDrawable(evt.getEvt_icon());

			titleEvt.setText(evt.getEvt_name());
			// Design colors are stored without a leading '#', which is added before parsing, so
			// "FFFFFF" becomes "#FFFFFF"; a value parseColor rejects throws
			// IllegalArgumentException, which the NullPointerException catch does not handle.
			titleEvt.setTextColor(Color.parseColor("#" + design.getHeadTxtColor()));
			dateEvt.setText(evt.getEvt_dates());
			dateEvt.setTextColor(Color.parseColor("#" + design.getHeadTxtColor()));
			// The place is shown as city, then country in parentheses.
			lieuEvt.setText(evt.getEvt_city() + " (" + evt.getEvt_country() + ")");
			lieuEvt.setTextColor(Color.parseColor("#" + design.getHeadTxtColor()));

			TextView desc = (TextView) app.findViewById(R.id.description_event);
			desc.setMovementMethod(LinkMovementMethod.getInstance());
			// The description is rendered as HTML, and LinkMovementMethod makes its links
			// clickable.
			desc.setText(Html.fromHtml(description));

			desc.setTextColor(Color.parseColor("#" + design.getTxtColor()));

			desc.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (NullPointerException error) {
			// The restart flags are set only when the shared menu or design is missing; otherwise
			// the screen just closes.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				// Réinitialisation des vérifications logiciels (menu null)
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}

	}
}
