/*
 * Shows how to reach the event. A map is centered on the event's coordinates with a marker, and a
 * text panel gives the event address followed by access HTML taken from the intent extra "access".
 * onCreate records a statistics visit, builds the action bar and a slide menu with two actions:
 * one toggles the text panel and one recenters the map. The event and design come from
 * ModuleContainer. The GeoPoint p is computed once in onCreate and is shared by centerToLocation,
 * the Location action and MapOverlay's drawing. Any NullPointerException during setup ends the
 * activity.
 */
package com.alsadex.modules.infos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.MapModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Event;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.List;

public class AccessInfo extends MapModuleActivity {
	/** Description du design */
	private com.alsadex.models.Module design;
	/** Event courant */
	private Event event;

	// -- gestion de la carte --
	/** Latitude du centre de la carte */
	private int latitude;
	/** Longitude du centre de la carte */
	private int longitude;
	/** Point GPS */
	private GeoPoint p;
	/** Gestion du zoom de la carte */
	private MapController mc;
	/** Carte Google Maps */
	private MapView mapView;

	// -- div --
	private LinearLayout cadreAccess;

	// Gestion du menu slide
	private MenuSlideAction slideBtn;
	private SlideMenu menuSlide;

	/** Création de l'activité */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing event, design, extras bundle or view inside this block raises a
		// NullPointerException that the catch below handles.
		try {
			// Enregistrement des stats utiliseur
			if (StatEngine.save("TINFOA", "null"))
				GoomeoApp.logInformation("Donn\u00e9es statistiques sauvegard\u00e9es avec succ\u00e8s (visite du module informations, onglet acc\u00e8s)");
			else
				GoomeoApp.logException("Erreur lors de la sauvegarde des donn\u00e9es statistiques (visite du module informations, onglet acc\u00e8s)");

			/*
			 * Gestion du menuSlide
			 */
			menuSlide = new SlideMenu(this, R.layout.module_info_access);
			View app = menuSlide.getView();
			// Id du module
			mModId = 3;
			mLayout = (View) app.findViewById(R.id.screen_background);

			Bundle b = getIntent().getExtras();

			// Récupération des extras (transferts)
			design = ModuleContainer.getModDesign();
			event = ModuleContainer.getEvt();
			String title = TabHostInfo.title;
			// If the intent has no extras, b is null, this line throws, and the activity finishes
			// through the catch.
			String access = (String) b.get("access");

			// récupération des coordonnées
			latitude = (int) (event.getEvt_lat() * 1E6);
			longitude = (int) (event.getEvt_long() * 1E6);

			cadreAccess = (LinearLayout) app.findViewById(R.id.cadre_access);

			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			setModuleDesign(actionBar, design);
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this),
					R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, design);

			/*
			 * We display the slide menu button
			 */
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(),
					menuSlide.getMenu());

			// addAction returns the button's index in the bar, which initSlide needs in order to
			// link the menu to that button.
			int index = actionBar.addAction(slideBtn);

			menuSlide.initSlide(actionBar, index);

			menuSlide.addSeparator(getString(R.string.actions));
			menuSlide.addElement(R.drawable.ic_menu_slide_direction, getString(R.string.access), new Access());
			menuSlide.addElement(R.drawable.ic_menu_slide_location, getString(R.string.location), new Location());

			// Called after every element is added, so the menu is built with the separator and
			// both actions.
			menuSlide.initMenu();

			// Gestion de la carte
			mapView = (MapView) app.findViewById(R.id.mapview);
			mapView.setBuiltInZoomControls(true);
			mc = mapView.getController();
			p = new GeoPoint(latitude, longitude);
			// The View argument is not read, so null is passed for the first centering.
			centerToLocation(null);

			// Nettoyage des variables
			System.gc();

			// Affichage directe des coordonnées
			cadreAccess.setVisibility(View.VISIBLE);

			// The address is wrapped as an HTML paragraph with line breaks, and the access text is
			// appended after it before Html.fromHtml renders both.
			String address = "<p>" + event.getEvt_lieuDit() + "<br />" + event.getEvt_address() + "<br />"
					+ event.getEvt_city() + "<br />" + event.getEvt_country() + "</p>";

			TextView accessTxt = (TextView) app.findViewById(R.id.access_event);
			// LinkMovementMethod makes links in the rendered HTML clickable.
			accessTxt.setMovementMethod(LinkMovementMethod.getInstance());
			accessTxt.setText(Html.fromHtml(address + access));
		} catch (NullPointerException error) {
			// The restart flags are set only when the shared menu or design is missing; in other
			// cases the screen just closes.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				// Réinitialisation des vérifications logiciels (menu null)
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Centre la carte sur la position de l'événement
	 * 
	 * @param v
	 */
	public void centerToLocation(View v) {
		// Gestion de la carte
		mc.animateTo(p);
		// Zoom level 17 is applied every time the map is centered.
		mc.setZoom(17);
		MapOverlay mapOverlay = new MapOverlay();
		List<Overlay> listOfOverlays = mapView.getOverlays();
		// Existing overlays are cleared first, so repeated centering keeps a single marker
		// overlay.
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);
		mapView.invalidate();
	}

	/**
	 * Closes the slide menu, scrolls it to the top, then switches the panel between INVISIBLE and
	 * VISIBLE.
	 */
	private class Access extends SlideElement.SlideElementAction {

		@Override
		public void onClick(View view) {
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			if (cadreAccess.getVisibility() == View.INVISIBLE) {
				cadreAccess.setVisibility(View.VISIBLE);
			} else {
				cadreAccess.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Closes the slide menu, then repeats the steps of centerToLocation to recenter on the event
	 * with a single marker.
	 */
	private class Location extends SlideElement.SlideElementAction {

		@Override
		public void onClick(View view) {
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			// Gestion de la carte
			mc.animateTo(p);
			mc.setZoom(17);
			MapOverlay mapOverlay = new MapOverlay();
			List<Overlay> listOfOverlays = mapView.getOverlays();
			listOfOverlays.clear();
			listOfOverlays.add(mapOverlay);
			mapView.invalidate();
		}
	}

	/*
	 * Overlay affichant le marqueur de l'événement
	 */
	public class MapOverlay extends com.google.android.maps.Overlay {

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);

			// ---translate the GeoPoint to screen pixels---
			Point screenPts = new Point();
			// Converts the event's GeoPoint into screen pixels for the current projection.
			mapView.getProjection().toPixels(p, screenPts);

			// ---add the marker---
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
			// The marker's bottom center sits on the point: a 40x60 bitmap at (200,300) is drawn
			// from (180,240).
			canvas.drawBitmap(bmp, screenPts.x - bmp.getWidth() / 2, screenPts.y - bmp.getHeight(), null);

			Bitmap shadow1 = BitmapFactory.decodeResource(getResources(), R.drawable.shadow);
			// The shadow's left edge and bottom sit on the point, so it extends right of the
			// marker's tip.
			canvas.drawBitmap(shadow1, screenPts.x, screenPts.y - shadow1.getHeight(), null);

			Paint paint = new Paint();
			paint.setDither(true);
			paint.setColor(Color.RED);
			return true;
		}
	}

}
