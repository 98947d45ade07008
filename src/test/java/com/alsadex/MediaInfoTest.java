/*
 * Checks the media, info and web-link modules by opening each one from its title, switching tabs
 * and tapping list items. It then reads what the screens list and which intents the taps start.
 * tab clicks a bottom-menu button of an ActivityGroup host and returns the child activity that
 * host now shows. names turns a list's adapter items into strings, tap clicks one position, and
 * nextUrl takes the next started activity off the shadow's queue and checks its action. Expected
 * addresses are built from the inherited host value, so they follow whatever server the base class
 * points at.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alsadex.library.images.ZoomActivity;
import com.alsadex.models.media.Album;
import com.alsadex.models.media.File;
import com.alsadex.modules.infos.AccessInfo;
import com.alsadex.modules.infos.DescriptionInfo;
import com.alsadex.modules.infos.FichePartner;
import com.alsadex.modules.infos.PartnersInfo;
import com.alsadex.modules.media.AlbumPictures;
import com.alsadex.modules.media.Files;
import com.alsadex.modules.media.Movies;
import com.alsadex.modules.media.Pictures;
import com.alsadex.modules.weblink.WebLinkActivity;
import com.alsadex.orthotec.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Médias (module 6), infos (module 3) et lien web (module 10), depuis le tableau de bord.
 */
public class MediaInfoTest extends AppTestCase {

	/** Tableau de bord -> le module de ce titre. */
	/** L'onglet n de l'hôte, une fois sa liste (ou sa grille) chargée. */
	private <T extends Activity> T tab(ActivityGroup host, int n, final int listId) {
		((RadioButton) host.findViewById(R.id.bottomMenu).findViewById(n)).performClick();
		// The cast to T is unchecked, so a wrong tab number surfaces as a ClassCastException where
		// the caller assigns the result, not here.
		@SuppressWarnings("unchecked")
		final T child = (T) host.getLocalActivityManager().getCurrentActivity();
		// A listId of 0 means the tab has no list to wait for; the description and access tabs
		// pass 0. Otherwise the child is returned only once its list or grid has an adapter, since
		// names and tap read that adapter.
		waitFor(() -> listId == 0 || ((AdapterView<?>) child.findViewById(listId)).getAdapter() != null);
		return child;
	}

	private void tap(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// No row view is passed and the position doubles as the item id, so a listener that reads
		// either argument sees the same index.
		list.performItemClick(null, position, position);
	}

	/** Ce que la liste montre : le nom de chaque élément de son adaptateur. */
	private static List<String> names(Activity a, int listId) {
		// The adapter must already be set; tab or an explicit wait ensures that beforehand.
		Adapter adapter = ((AdapterView<?>) a.findViewById(listId)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			// An album shows its element count: "Le salon" with 2 elements gives "Le salon (2)". A
			// file shows its name. Any other item must be a map with a "name" entry, or the cast
			// fails.
			out.add(o instanceof Album ? ((Album) o).getName() + " (" + ((Album) o).getNbElements() + ")"
					: o instanceof File ? ((File) o).getName() : (String) ((Map<?, ?>) o).get("name"));
		}
		return out;
	}

	private String nextUrl(Activity from, String action) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call in
		// the same test sees the next launch, not this one.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(action, i.getAction());
		// Returns the data URI as a string, such as a tel: number or a web address.
		return i.getDataString();
	}

	/** L'album touché montre ses photos, la photo touchée s'ouvre en zoom. */
	@Test
	public void albumShowsItsPicturesAndPictureOpensZoom() {
		ActivityGroup media = openModule("Médias");
		AlbumPictures albums = tab(media, 0, R.id.listviewperso);
		// The album list shows two albums in server order, each followed by its picture count.
		assertEquals(Arrays.asList("Le salon (2)", "La soirée (1)"), names(albums, R.id.listviewperso));

		// Position 1 is the second album, the one holding a single picture.
		tap(albums, R.id.listviewperso, 1);
		final Pictures pictures = follow(albums);
		// The picture grid gets its adapter after the activity starts, so the adapter is awaited
		// before the title and names are read.
		waitFor(() -> ((GridView) pictures.findViewById(R.id.gridview)).getAdapter() != null);
		assertEquals("La soirée", texts(pictures.findViewById(R.id.titre_album_bck)).get(0));
		assertEquals(Arrays.asList("Le cocktail"), names(pictures, R.id.gridview));

		tap(pictures, R.id.gridview, 0);
		Intent zoom = shadowOf(pictures).getNextStartedActivity();
		assertEquals(ZoomActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom screen receives the full image URL and the picture name as extras.
		assertEquals(host + "/data/1/medias/images/p3.png", zoom.getStringExtra("image"));
		assertEquals("Le cocktail", zoom.getStringExtra("imgName"));
	}

	/** Un album unique s'ouvre directement ; vidéo et document partent vers le lecteur externe. */
	@Test
	public void videoAndDocumentOpenInOutsideViewer() {
		ActivityGroup media = openModule("Médias");
		// Tab 1 is the video grid and tab 2 the file grid; a tap in either starts an ACTION_VIEW
		// intent on the file's URL.
		Movies movies = tab(media, 1, R.id.gridview);
		assertEquals(Arrays.asList("Présentation du salon", "Ouverture"), names(movies, R.id.gridview));
		tap(movies, R.id.gridview, 1);
		// Position 1 is the second video, so its file is the one opened.
		assertEquals(host + "/data/1/medias/videos/ouverture.mp4", nextUrl(movies, Intent.ACTION_VIEW));

		Files files = tab(media, 2, R.id.gridview);
		assertEquals(Arrays.asList("Programme", "Plan d'accès"), names(files, R.id.gridview));
		tap(files, R.id.gridview, 0);
		assertEquals(host + "/data/1/schedule/files/programme.pdf", nextUrl(files, Intent.ACTION_VIEW));
	}

	/** La description de l'événement. */
	@Test
	public void descriptionShowsTheEvent() {
		ActivityGroup infos = openModule("Infos");
		// The description tab has no list, hence the 0 list id.
		DescriptionInfo desc = tab(infos, 0, 0);
		String text = String.join("\n", texts(desc.findViewById(R.id.screen_background)));
		assertTrue(text, text.contains("Salon Orthotec") && text.contains("réunit pendant deux jours"));
	}

	/** L'adresse, et la carte centrée sur l'événement avec son marqueur. */
	@Test
	public void accessCentresMapOnTheEvent() {
		ActivityGroup infos = openModule("Infos");
		AccessInfo access = tab(infos, 1, 0);
		MapView map = (MapView) access.findViewById(R.id.mapview);
		assertEquals(1, map.getOverlays().size());
		// The map needs a size before its projection can give pixels; 200 by 200 puts the centre
		// at (100, 100).
		map.layout(0, 0, 200, 200);
		// l'événement au centre ; au zoom 17, un millième de degré de longitude vaut 93 pixels
		Point centre = map.getProjection().toPixels(new GeoPoint(48878000, 2283000), null);
		assertEquals(new Point(100, 100), centre);
		// GeoPoint takes microdegrees, so 2284000 is 0.001 degree east of the centre: 100 + 93 =
		// 193, with one pixel of tolerance for rounding.
		assertEquals(193, map.getProjection().toPixels(new GeoPoint(48878000, 2284000), null).x, 1);
		// Drawing onto an off-screen bitmap runs the map and its single overlay through a full
		// draw; the test fails if that throws.
		map.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		String text = String.join("\n", texts(access.findViewById(R.id.access_event)));
		assertTrue(text, text.contains("2 place de la Porte Maillot") && text.contains("Métro ligne 1"));
	}

	/** La liste des partenaires, la fiche, puis appel et site. */
	@Test
	public void partnerSheetCallsAndOpensSite() {
		ActivityGroup infos = openModule("Infos");
		PartnersInfo partners = tab(infos, 2, R.id.listviewperso);
		assertEquals(Arrays.asList("Aligno", "Société d'orthodontie"), names(partners, R.id.listviewperso));

		tap(partners, R.id.listviewperso, 0);
		FichePartner sheet = follow(partners);
		ListView rows = (ListView) sheet.findViewById(R.id.listviewInfos);
		// The sheet has four rows; row 1 calls the partner's number and row 3 opens its site.
		assertEquals(4, rows.getAdapter().getCount());
		tap(sheet, R.id.listviewInfos, 1);
		// The intent is ACTION_CALL, not ACTION_DIAL, so the number is called rather than only
		// shown in the dialer.
		assertEquals("tel:0140000000", nextUrl(sheet, Intent.ACTION_CALL));
		tap(sheet, R.id.listviewInfos, 3);
		assertEquals(host + "/data/1/web/index.html", nextUrl(sheet, Intent.ACTION_VIEW));
	}

	/** La page du module dans la vue web, ou dans le navigateur depuis le menu coulissant. */
	@Test
	public void weblinkLoadsModuleUrl() {
		WebLinkActivity web = openModule("Site du salon");
		// The web view's shadow records the last URL it loaded, which must be the module's page.
		assertEquals(host + "/data/1/web/index.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// The sliding-menu entry is named by the open-in-browser string resource; it must relaunch
		// the same page through ACTION_VIEW.
		slide(web, web.getString(R.string.on_browser));
		assertEquals(host + "/data/1/web/index.html", nextUrl(web, Intent.ACTION_VIEW));
	}
}
