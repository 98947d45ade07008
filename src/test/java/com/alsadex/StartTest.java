/*
 * Covers start-up through Main and LoadEvent, the dashboard, settings, credits, and the event list
 * and search, mostly against the shared back end and sample event 1. Altered samples are written
 * as files into a copy and served by a BackEnd; useVariant builds one such copy on first use and
 * keeps it in a static field. Dialogs are read through ShadowAlertDialog, and taps on them are
 * followed by idling the main looper. Networks are set through the shadow ConnectivityManager.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alsadex.json.JCacheEngine;
import com.alsadex.json.JRequester;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.OkCancelBar;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.models.Event;
import com.alsadex.models.MenuButton;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.infos.TabHostInfo;
import com.alsadex.modules.visit.VisitMenuActivity;
import com.alsadex.modules.weblink.WebLinkActivity;
import com.alsadex.orthotec.R;
import com.alsadex.stub.BackEnd;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Démarrage, tableau de bord, réglages et crédits.
 */
public class StartTest extends AppTestCase {

	/** Copie de l'événement d'exemple : menu en version 2, et un second événement au pack d'icônes 2. */
	private static BackEnd variant;

	/**
	 * Builds the served copy on the first call only and reuses it while the field is set; every
	 * call points the app at it again.
	 */
	private void useVariant() throws Exception {
		if (variant == null) {
			Path dst = copyOfSample();
			ObjectMapper om = new ObjectMapper();
			File f = dst.resolve("1/modules/menu.json").toFile();
			ObjectNode menu = (ObjectNode) om.readTree(f);
			menu.put("v", "2");
			om.writeValue(f, menu);
			// The copy is made after the menu bump, so event 2's menu is also at "v":"2".
			copy(dst.resolve("1"), dst.resolve("2"));
			f = dst.resolve("2/event.json").toFile();
			ObjectNode evt = (ObjectNode) om.readTree(f);
			// Event 2 gets "c" and "dt3" set to "2", and the name "Congrès Orthotec" under "k" and
			// "dt1".
			evt.put("c", "2");
			evt.put("k", "Congrès Orthotec");
			om.writeValue(f, evt);
			f = dst.resolve("2/modules/menu.json").toFile();
			menu = (ObjectNode) om.readTree(f);
			ObjectNode dt = (ObjectNode) menu.get("dt");
			dt.put("dt1", "Congrès Orthotec");
			dt.put("dt3", "2");
			om.writeValue(f, menu);
			// Started on port 0; the app is pointed at the port the back end reports.
			variant = BackEnd.start(0, dst.toFile());
		}
		pointAt("http://127.0.0.1:" + variant.port());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
	}

	private static AlertDialog shownDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that was dismissed counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	/** Tape un bouton de la fenêtre et laisse la boucle principale traiter la tape. */
	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Lets the tasks posted by the click run on the main thread before the test reads the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> titles(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Titles come from the adapter's MenuButton items, in grid order.
			out.add(((MenuButton) grid.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	/** Main finit sur le tableau de bord du menu d'exemple ; une icône ouvre son module. */
	@Test
	public void startShowsDashboardAndOpensModule() {
		MenuEvent menu = startApp();
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		List<String> titles = titles(grid);
		// The eleven dashboard titles in the sample menu's order, each of which must also be drawn
		// somewhere in the window.
		assertEquals(Arrays.asList("Programme", "Exposants", "Produits", "Intervenants", "Plans", "Infos", "Live",
				"Médias", "Ma visite", "Site du salon", "QR code"), titles);
		assertTrue(texts(menu.getWindow().getDecorView()).containsAll(titles));

		int infos = titles.indexOf("Infos");
		// Clicking at the Infos index opens TabHostInfo, which must show its description, access
		// and partners labels.
		grid.performItemClick(grid.getChildAt(infos), infos, 0);
		TabHostInfo tabs = follow(menu);
		assertFalse(tabs.isFinishing());
		List<String> shown = texts(tabs.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList(tabs.getString(R.string.description), tabs.getString(R.string.mapAccess),
				tabs.getString(R.string.partners))));
	}

	/** L'avertissement est demandé une fois par événement ; le refuser ferme l'application. */
	@Test
	public void disclaimerAskedOncePerEvent() {
		// follow takes the activity that Main asked to start; the disclaimer shows once that
		// activity has loaded.
		Activity load = follow(Robolectric.buildActivity(Main.class).setup().get());
		waitFor(() -> shownDialog() != null);
		AlertDialog d = shownDialog();
		assertEquals("Avertissement", shadowOf(d).getTitle());
		// Refusing finishes the loader and starts nothing else.
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(load.isFinishing());
		assertNull(shadowOf(load).getNextStartedActivity());

		startApp();
		// Once accepted, the choice is stored per event, here under disclaimer_1.
		assertTrue(prefs().getBoolean("disclaimer_1", false));
		// Clears the recorded dialogs so that a second start can be checked for no dialog at all.
		ShadowAlertDialog.reset();
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Le splash partenaire s'affiche, une tape ouvre le lien du sponsor, il revient par PartnersLoading. */
	@Test
	public void partnerSplashLinksToSponsor() {
		Activity load = follow(Robolectric.buildActivity(Main.class).setup().get());
		final ImageView splash = (ImageView) load.findViewById(R.id.SplashScreenImageView);
		// Each check accepts the disclaimer if it is showing, so the wait can reach the drawn
		// splash image.
		waitFor(() -> {
			if (shownDialog() != null) {
				shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			return splash.getDrawable() != null;
		});
		splash.performClick();
		// The tap opens the sponsor page; the loader then goes on to start MenuEvent by itself.
		Intent link = shadowOf(load).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(host + "/data/1/web/index.html", link.getDataString());
		waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		assertEquals(MenuEvent.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());

		// PartnersLoading opened on its own shows the image and then finishes itself.
		final PartnersLoading again = Robolectric.buildActivity(PartnersLoading.class).setup().get();
		final ImageView img = (ImageView) again.findViewById(R.id.SplashScreenImageView);
		waitFor(() -> img.getDrawable() != null);
		waitFor(() -> again.isFinishing());
	}

	/** Serveur injoignable : LoadEvent montre l'alerte réseau, et « Réessayer » relance le chargement. */
	@Test
	public void unreachableServerShowsTheNetworkAlert() throws Exception {
		pointAtClosedServer();
		GoomeoApp.setEventId(98);
		// Clearing the held event forces a real load for event 98, which fails at the closed
		// address.
		ModuleContainer.setEvt(null);
		Activity load = follow(Robolectric.buildActivity(Main.class).setup().get());
		waitFor(() -> shownDialog() != null);
		assertEquals(load.getString(R.string.InternetError), shadowOf(shownDialog()).getMessage());
		// Retry finishes the loader and starts a new LoadEvent.
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(load.isFinishing());
		assertEquals(LoadEvent.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}

	/** Sans image de splash partenaire sur le serveur, le chargement va jusqu'au tableau de bord. */
	@Test
	public void missingPartnerSplashStillLoadsTheEvent() throws Exception {
		Path dst = copyOfSample();
		// Deleting partners.png leaves the event without a partner splash image.
		Files.delete(dst.resolve("1/data/design/partners.png"));
		BackEnd sansSplash = BackEnd.start(0, dst.toFile());
		// The finally block stops this back end even when the start fails.
		try {
			pointAt("http://127.0.0.1:" + sansSplash.port());
			assertNotNull(startApp());
		} finally {
			sansSplash.stop();
		}
	}

	/** Le bouton d'accueil revient au tableau de bord existant et demande la vérification de MAJ. */
	@Test
	public void homeButtonReturnsToDashboard() {
		MenuEvent menu = startApp();
		shadowOf(menu).clickMenuItem(R.id.menu_credit);
		Credit credit = follow(menu);
		((ActionBar) credit.findViewById(R.id.actionbar)).getHomeButton().performClick();
		Intent home = shadowOf(credit).getNextStartedActivity();
		assertEquals(MenuEvent.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("homeButton", false));
		// CLEAR_TOP together with homeButton reuses the dashboard already in the stack.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Au retour à l'accueil, un menu plus récent sur le serveur est signalé (pas en GPRS). */
	@Test
	public void homeReportsMenuUpdateExceptOnGprs() throws Exception {
		MenuEvent menu = startApp();
		// startApp loaded menu "v":"1"; the variant now serves "v":"2", so a check on returning
		// home finds a newer menu.
		useVariant();
		network(ConnectivityManager.TYPE_MOBILE, "GPRS");
		// Returning home through createIntent starts the update check, here on a GPRS mobile
		// network.
		Robolectric.buildActivity(MenuEvent.class, MenuEvent.createIntent(menu)).setup();
		final boolean[] done = { false };
		// tâche lancée après la vérification : elle finit après elle
		new AsyncTask<Object, Object, Object>() {
			protected Object doInBackground(Object... p) {
				return null;
			}

			protected void onPostExecute(Object r) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
		// On GPRS the newer menu is not reported.
		assertNull(shownDialog());

		network(ConnectivityManager.TYPE_WIFI, "");
		// On Wi-Fi the same return shows the update message, and accepting it restarts the
		// dashboard with homeButton.
		final MenuEvent home = Robolectric.buildActivity(MenuEvent.class, MenuEvent.createIntent(menu)).setup().get();
		waitFor(() -> shownDialog() != null);
		AlertDialog d = shownDialog();
		assertEquals(home.getString(R.string.load_module_success), shadowOf(d).getMessage());
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("homeButton", false));
	}

	private static void network(int type, String subtype) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of the given type; the shadow factory takes no names, so the type
		// and subtype names are set by reflection.
		NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(n, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		ReflectionHelpers.setField(n, "mSubtypeName", subtype);
		// Becomes the network that ConnectivityManager reports as active.
		shadowOf(cm).setActiveNetworkInfo(n);
	}

	/** Réglages : identifiant, version, effacement de Ma visite, coupure des notifications. */
	@Test
	public void settingsShowDeviceAndSwitchNotifications() {
		// Set before start so that the settings screen shows this id as phone_id.
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "android-42");
		MenuEvent menu = startApp();
		shadowOf(menu).clickMenuItem(R.id.menu_pref);
		Settings settings = follow(menu);
		assertEquals("android-42", settings.findPreference("phone_id").getSummary());
		assertEquals("1.0", settings.findPreference("version").getSummary());
		assertTrue(settings.findPreference("clear_mv_db").isEnabled());
		// The notification refresh preference is absent from the screen.
		assertNull(settings.findPreference("notif_refresh"));
		CheckBoxPreference notif = (CheckBoxPreference) settings.findPreference("notif_activate");
		assertTrue(notif.isChecked());
		// Unchecking writes notif_status false to the app's preferences.
		notif.performClick(settings.getPreferenceScreen());
		assertFalse(notif.isChecked());
		assertFalse(prefs().getBoolean("notif_status", true));
	}

	/** Crédits : site web et courriel de l'éditeur. */
	@Test
	public void creditsOpenWebsiteAndMail() {
		MenuEvent menu = startApp();
		shadowOf(menu).clickMenuItem(R.id.menu_credit);
		Credit credit = follow(menu);
		OkCancelBar bar = (OkCancelBar) credit.findViewById(R.id.okCancelBar);
		// The ok button opens the contact website with ACTION_VIEW, and the cancel button writes
		// to the contact e-mail with ACTION_SENDTO.
		assertEquals("Site web", bar.getOkButton().getText().toString());
		bar.getOkButton().performClick();
		Intent web = shadowOf(credit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(GoomeoApp.getContactWebsite(), web.getDataString());
		bar.getCancelButton().performClick();
		Intent mail = shadowOf(credit).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + GoomeoApp.getContactEmail(), mail.getDataString());
	}

	/** La publicité du menu s'affiche en bas du tableau de bord et ouvre sa cible. */
	@Test
	public void dashboardShowsAdvert() {
		final MenuEvent menu = startApp();
		// The advert image arrives after start, so the wait holds until its view has a drawable.
		waitFor(() -> {
			ImageView v = (ImageView) menu.findViewById(R.id.adv_bottom);
			return v != null && v.getDrawable() != null;
		});
		menu.findViewById(R.id.adv_bottom).performClick();
		Intent target = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals(host + "/data/1/web/index.html", target.getDataString());
	}

	/** Le badge du menu ouvre sa fenêtre, qui refuse un numéro vide et garde le numéro saisi. */
	@Test
	public void badgeDialogRejectsEmptyNumber() {
		MenuEvent menu = startApp();
		Button badge = (Button) menu.findViewById(R.id.buttonBadge_bar);
		assertEquals("Mon badge", badge.getText().toString());
		badge.performClick();
		AlertDialog d = shownDialog();
		EditText number = (EditText) d.findViewById(R.id.badgeNumber);
		// An empty number sets the validator error on the field and keeps the dialog open.
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(d.isShowing());
		assertEquals(menu.getString(R.string.validator_empty), number.getError().toString());
		number.setText("1234");
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		// A valid number closes the dialog and is stored under mv_card_badge.
		assertEquals("1234", prefs().getString("mv_card_badge", null));
	}

	/** Le menu glissant d'un module s'ouvre par son bouton et mène à Ma visite. */
	@Test
	public void slideMenuOpensMyVisit() {
		MenuEvent menu = startApp();
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		// The web link module gives a screen with the slide menu.
		int web = titles(grid).indexOf("Site du salon");
		grid.performItemClick(grid.getChildAt(web), web, 0);
		final WebLinkActivity screen = follow(menu);
		ListView slide = (ListView) screen.findViewById(R.id.listSlide);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < slide.getAdapter().getCount(); i++) {
			labels.add(((SlideElement) slide.getAdapter().getItem(i)).getLabel());
		}
		// Headers count as rows, so "Ma visite" is at index 1, under "Navigation rapide".
		assertEquals(Arrays.asList("Navigation rapide", "Ma visite", "Actions", "Ouvrir dans le navigateur"), labels);

		ActionBar bar = (ActionBar) screen.findViewById(R.id.actionbar);
		// Action 0 opens the slide menu, which moves the content sideways.
		bar.getAction(0).findViewById(R.id.actionbar_item).performClick();
		final View decor = screen.getWindow().getDecorView();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Each check idles the main looper by 100 ms and draws the window into an offscreen
		// bitmap, so movement driven by drawing can advance; the wait ends once the content has
		// scrolled right.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			decor.draw(canvas);
			return scrollX(screen) > 0;
		});
		// Index 1 is "Ma visite", which opens VisitMenuActivity with that title.
		slide.performItemClick(null, 1, 1);
		Intent visit = shadowOf(screen).getNextStartedActivity();
		assertEquals(VisitMenuActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("Ma visite", visit.getStringExtra("title"));
	}

	private static int scrollX(Activity a) {
		// Reads scrollX of the first child of the content frame; a value above 0 means the menu
		// has pushed the content aside.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getScrollX();
	}

	/** Un événement dont l'image d'accueil manque : message réseau, et le fil qui la cherchait se termine. */
	@Test
	public void eventWhoseSplashIsMissingShowsTheNetworkMessage() throws Exception {
		Path dst = copyOfSample();
		ObjectMapper om = new ObjectMapper();
		File f = dst.resolve("1/event.json").toFile();
		ObjectNode evt = (ObjectNode) om.readTree(f);
		// "i" now names accueil.png, which the test expects to be missing from the copy.
		evt.put("i", "accueil.png");
		om.writeValue(f, evt);
		BackEnd own = BackEnd.start(0, dst.toFile());
		pointAt("http://127.0.0.1:" + own.port());
		JRequester.getEvents(null);
		// The list is fed the events fetched just before, read back from the cache.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ListEvents.class).putExtra("listEvents", JCacheEngine.getEvents(false));
		ListEvents list = Robolectric.buildActivity(ListEvents.class, i).setup().get();
		shadowOf((ListView) list.findViewById(R.id.listviewperso)).performItemClick(0);
		// The wait ends when a toast exists and no thread whose class is nested in ListEvents is
		// still alive, which means the thread that looked for the image has ended.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(ListEvents.class.getName() + "$")));
		assertEquals(list.getString(R.string.InternetError), ShadowToast.getTextOfLatestToast());
		own.stop();
	}

	/** La liste des événements du serveur ouvre l'événement choisi, dont le tableau de bord montre les icônes de son pack ; recherche. */
	@Test
	public void eventListOpensEventAndSearches() throws Exception {
		useVariant();
		JRequester.getEvents(null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ListEvents.class).putExtra("listEvents", JCacheEngine.getEvents(false));
		final ListEvents list = Robolectric.buildActivity(ListEvents.class, i).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listviewperso);
		// Index 1 is event 2 from the variant.
		assertEquals("Congrès Orthotec", ((Event) lv.getAdapter().getItem(1)).getEvt_name());
		shadowOf(lv).performItemClick(1);
		// load follows the choice through to the dashboard.
		MenuEvent menu = load(list);
		assertTrue(texts(menu.getWindow().getDecorView()).contains("Congrès Orthotec"));
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		for (int c = 0; c < grid.getAdapter().getCount(); c++) {
			// Every icon view must have a background, taken from event 2's icon pack.
			assertNotNull(grid.getAdapter().getView(c, null, grid).findViewById(R.id.icon).getBackground());
		}

		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "orthotec");
		final ListEvents found = Robolectric.buildActivity(ListEvents.class, search).setup().get();
		final ListView flv = (ListView) found.findViewById(R.id.listviewperso);
		waitFor(() -> flv.getAdapter() != null);
		// Both event names contain "Orthotec" with a capital letter, so the lowercase query
		// matching both shows that the search ignores case.
		assertEquals(2, flv.getAdapter().getCount());
		// The same intent is reused with a query that no event contains.
		search.putExtra(SearchManager.QUERY, "zzz");
		final ListEvents none = Robolectric.buildActivity(ListEvents.class, search).setup().get();
		final ListView nlv = (ListView) none.findViewById(R.id.listviewperso);
		waitFor(() -> nlv.getAdapter() != null);
		assertEquals(0, nlv.getAdapter().getCount());
	}
}
