/*
 * Robolectric tests of the "Ma visite" module, driven through the dashboard list: each row is read
 * as its joined text, and a row is opened by clicking the one whose text starts with a label, then
 * starting the activity that click requested. Most tests start the app, seed favourites, notes or
 * encounters directly through the database adapters, then check the counts on the dashboard and
 * the screens it opens. The menu field is the shared state: the database is reached through it, so
 * it must be set before db() is called, and visit() only starts the app if no test has yet. Other
 * tests cover cursor replacement on return, the business card form with its QR code, and the
 * e-mailed report posted to the test server.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsadex.adapters.DBEncountersAdapter;
import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ScrollableTabActivity;
import com.alsadex.models.visit.Encounter;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.visit.VisitMenuActivity;
import com.alsadex.modules.visit.card.FormCardActivity;
import com.alsadex.modules.visit.notes.NotesExhibitorActivivity;
import com.alsadex.modules.visit.card.ShowTagActivity;
import com.alsadex.orthotec.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Ma visite (module 7) : favoris, notes, rencontres, carte de visite et rapport, contre l'événement
 * d'exemple.
 */
public class VisitTest extends AppTestCase {

	/**
	 * Menu activity started by startApp; it is the Context for the database and for every intent,
	 * and stays null until a test or visit() starts the app.
	 */
	private MenuEvent menu;

	/**
	 * Needs menu to be set, which is why every test that seeds data calls startApp first.
	 */
	private SQLiteDatabase db() {
		return DatabaseManager.getDB(menu);
	}

	/** Le tableau de bord ouvre Ma visite, et la liste est chargée. */
	private VisitMenuActivity visit() {
		// Keeps an already started menu, so data seeded by the test is read from the same
		// database.
		if (menu == null) {
			menu = startApp();
		}
		VisitMenuActivity visit = Robolectric.buildActivity(VisitMenuActivity.class,
				new Intent(menu, VisitMenuActivity.class).putExtra("title", "Ma visite")).setup().get();
		// The adapter is only set once loading finishes; rows read before this could come back
		// empty.
		waitFor(() -> list(visit).getAdapter() != null);
		return visit;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listviewperso);
	}

	/** Le texte de chaque ligne affichée. */
	private static List<String> rows(ListView list) {
		// Each row view is built fresh with no convertView and its texts joined by single spaces,
		// so a dashboard row reads as title then subtitle, e.g. "Exposants Vos favoris (1)"; a
		// null adapter gives an empty list.
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
		}
		return rows;
	}

	/** Touche la ligne qui commence par ce texte et démarre l'écran qu'elle ouvre. */
	private <T extends Activity> T open(Activity a, String row) {
		List<String> rows = rows(list(a));
		for (int i = 0; i < rows.size(); i++) {
			// Prefix match, so the first row starting with the label is clicked; position and id
			// are both i and the view is null.
			if (rows.get(i).startsWith(row)) {
				list(a).performItemClick(null, i, i);
				return follow(a);
			}
		}
		// The rows found go into the failure message so a missing label shows what was listed
		// instead.
		throw new AssertionError(row + " absent de " + rows);
	}


	/**
	 * Accepts the most recently shown dialog through its positive button; it fails if no dialog
	 * has been shown.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void favouriteSetOnAnExhibitorSheetIsCountedAndListed() {
		menu = startApp();
		// Exhibitor 301 of the current event is read from the cache and passed under the model's
		// class name as the extra key.
		Intent i = new Intent(menu, FicheExhibitor.class).putExtra("com.alsadex.models.Exhibitor",
				new DBExhibitorCacheAdapter(db()).getExhibitor(GoomeoApp.getEventId(), 301));
		FicheExhibitor sheet = Robolectric.buildActivity(FicheExhibitor.class, i).setup().get();
		sheet.findViewById(R.id.favorite_button).performClick();

		VisitMenuActivity visit = visit();
		// The single favourite set on the sheet must appear as a count of exactly 1.
		assertTrue(rows(list(visit)).contains("Exposants Vos favoris (1)"));
		Activity favourites = open(visit, "Exposants");
		waitFor(() -> rows(list(favourites)).contains("Aligno"));
	}

	@Test
	public void favouriteSessionsSpeakersAndProductsAreListed() {
		menu = startApp();
		// The second argument is the event: the test for ids kept under another event passes 2
		// there and 1 for the current one.
		new DBSchedulerAdapter(db()).addFavoris(102, 1, 1);
		new DBSpeakerVisiteAdapter(db()).addFavoris(201, 1, 1);
		new DBProductsVisiteAdapter(db()).addFavoris(402, 1, 1);

		VisitMenuActivity visit = visit();
		String[][] expected = { { "Programme", "Atelier aligneurs" }, { "Intervenants", "Dr Claire Martin" },
				{ "Produits", "Scanner Radix" } };
		// The dashboard list is re-read on each pass, as the favourites screen opens as a separate
		// activity.
		for (String[] module : expected) {
			assertTrue(rows(list(visit)).contains(module[0] + " Vos favoris (1)"));
			Activity favourites = open(visit, module[0]);
			waitFor(() -> rows(list(favourites)).stream().anyMatch(r -> r.startsWith(module[1])));
		}
	}

	/** Revenir sur une liste de favoris la recharge : le curseur remplacé est fermé. */
	@Test
	@SuppressWarnings("unchecked")
	public void returningToFavouritesClosesTheReplacedCursor() throws Exception {
		VisitMenuActivity visit = visit();
		// Instead of open(), the started activity is built here from its intent so the test keeps
		// an ActivityController and can drive its lifecycle.
		for (String module : new String[] { "Exposants", "Programme", "Intervenants", "Produits", "Mes rencontres" }) {
			List<String> rows = rows(list(visit));
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).startsWith(module)) {
					list(visit).performItemClick(null, i, i);
				}
			}
			Intent i = shadowOf(visit).getNextStartedActivity();
			ActivityController<? extends Activity> screen = Robolectric
					.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
			ListView list = list(screen.get());
			// Background work must finish before the first cursor is captured, or the cursor
			// compared later could be a placeholder.
			backgroundTasksDone();
			waitFor(() -> list.getAdapter() != null);
			Cursor first = ((CursorAdapter) list.getAdapter()).getCursor();
			// Pause, stop and restart make the screen reload; the test waits for the adapter to
			// hold a different cursor, then requires the first one closed, naming the module on
			// failure.
			screen.pause().stop().restart().start().resume();
			waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != first);
			assertTrue(module, first.isClosed());
		}
	}

	/** Un identifiant déjà gardé sous un autre événement : le favori de celui-ci est enregistré aussi. */
	@Test
	public void favouriteOfAnIdKeptUnderAnotherEventIsSaved() {
		menu = startApp();
		// Each id is saved first under event 2, then under event 1; both inserts must succeed, and
		// the dashboard of event 1 must still count one per module.
		assertTrue(new DBExhibitorAdapter(db()).addFavoris(301, 2, 1));
		assertTrue(new DBExhibitorAdapter(db()).addFavoris(301, 1, 1));
		assertTrue(new DBSchedulerAdapter(db()).addFavoris(102, 2, 1));
		assertTrue(new DBSchedulerAdapter(db()).addFavoris(102, 1, 1));
		assertTrue(new DBSpeakerVisiteAdapter(db()).addFavoris(201, 2, 1));
		assertTrue(new DBSpeakerVisiteAdapter(db()).addFavoris(201, 1, 1));
		assertTrue(new DBProductsVisiteAdapter(db()).addFavoris(402, 2, 1));
		assertTrue(new DBProductsVisiteAdapter(db()).addFavoris(402, 1, 1));
		assertTrue(rows(list(visit())).containsAll(Arrays.asList("Exposants Vos favoris (1)", "Programme Vos favoris (1)",
				"Intervenants Vos favoris (1)", "Produits Vos favoris (1)")));
	}

	@Test
	public void deletedNoteIsGone() {
		menu = startApp();
		new DBExhibitorAdapter(db()).addCommentaire(301, 1, "Rappeler pour un devis");

		ScrollableTabActivity notes = open(visit(), "Mes notes");
		// L'onglet des exposants, que l'hôte des onglets intègre (LocalActivityManager)
		Activity exhibitors = Robolectric.buildActivity(NotesExhibitorActivivity.class,
				new Intent(notes, NotesExhibitorActivivity.class).putExtra("title", "Ma visite")).setup().get();
		waitFor(() -> rows(list(exhibitors)).stream().anyMatch(r -> r.contains("Rappeler pour un devis")));
		ListView list = list(exhibitors);
		// The delete button of the row at position 1 is clicked and the dialog accepted;
		// afterwards no row may mention the exhibitor.
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
		confirm();
		waitFor(() -> rows(list(exhibitors)).stream().noneMatch(r -> r.contains("Aligno")));
	}

	@Test
	public void encountersSortByNameOrDateAndCanBeDeleted() {
		menu = startApp();
		DBEncountersAdapter encounters = new DBEncountersAdapter(db());
		// The two encounters differ in the last value, 1700000000 against 1700086400, which the
		// date sort uses.
		encounters.add(1, new Encounter("Zoé Petit", "0611111111", null, null, null, null, "1700000000"));
		encounters.add(1, new Encounter("albert Roux", null, "albert@roux.test", null, null, null, "1700086400"));

		VisitMenuActivity visit = visit();
		assertTrue(rows(list(visit)).contains("Mes rencontres Les contacts dont vous avez scanné la carte (2)"));
		Activity list = open(visit, "Mes rencontres");
		// Default order is by name ignoring case: plain code-point order would put "Zoé" first,
		// since 'Z' is 90 and 'a' is 97.
		waitFor(() -> names(list).equals(Arrays.asList("albert Roux", "Zoé Petit")));

		slide(list, "Trier");
		// Option 1 of the sort dialog orders by date, which puts the encounter with the smaller
		// last value first.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		waitFor(() -> names(list).equals(Arrays.asList("Zoé Petit", "albert Roux")));

		ListView view = list(list);
		// After the date sort, row 0 is the first encounter, so deleting it must leave only the
		// other.
		view.getAdapter().getView(0, null, view).findViewById(R.id.delete).performClick();
		confirm();
		waitFor(() -> names(list).equals(Arrays.asList("albert Roux")));
	}

	private static List<String> names(Activity list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list(list).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Null items are skipped; every other item is cast to Encounter, so a row of another
			// type would fail the cast.
			if (adapter.getItem(i) != null) {
				names.add(((Encounter) adapter.getItem(i)).getName());
			}
		}
		return names;
	}

	@Test
	public void businessCardIsKeptAndItsQrCodeReadsBack() throws Exception {
		FormCardActivity form = open(visit(), "Ma carte de visite");
		((EditText) form.findViewById(R.id.name)).setText("Jeanne Morel");
		((EditText) form.findViewById(R.id.phone)).setText("0611223344");
		form.findViewById(R.id.button1).performClick();
		// A valid card closes the form.
		assertTrue(form.isFinishing());

		// With a card now saved, the same row leads to the card screen rather than the form.
		ShowTagActivity card = open(visit(), "Ma carte de visite");
		Bitmap image = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.image_view)).getDrawable()).getBitmap();
		// The QR image is decoded with ZXing, and its text must start with a MECARD holding the
		// typed name and phone.
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance(image)))).getText();
		assertTrue(read, read.startsWith("MECARD:N:Jeanne Morel;TEL:0611223344;"));

		// The action bar item reopens the form, which must come prefilled with the saved values.
		card.findViewById(R.id.actionbar_actions).findViewById(R.id.actionbar_item).performClick();
		FormCardActivity again = follow(card);
		assertEquals("Jeanne Morel", ((EditText) again.findViewById(R.id.name)).getText().toString());
		assertEquals("0611223344", ((EditText) again.findViewById(R.id.phone)).getText().toString());
	}

	/**
	 * One byte per pixel keeps the low 8 bits of each ARGB int, the blue channel; for a black and
	 * white code this equals the grey level, e.g. white 0xFFFFFFFF gives 0xFF and black 0xFF000000
	 * gives 0x00.
	 */
	private static LuminanceSource luminance(Bitmap image) {
		final int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		final byte[] grey = new byte[w * h];
		for (int i = 0; i < pixels.length; i++) {
			grey[i] = (byte) (pixels[i] & 0xFF);
		}
		return new LuminanceSource(w, h) {
			public byte[] getRow(int y, byte[] row) {
				// Row y is the slice from y*w to (y+1)*w; the row buffer passed in is ignored and
				// a new array returned each time.
				return Arrays.copyOfRange(grey, y * w, (y + 1) * w);
			}

			public byte[] getMatrix() {
				// The backing array itself is returned, in row-major order.
				return grey;
			}
		};
	}

	@Test
	public void cardFormRefusesAMissingNameOrContact() {
		FormCardActivity form = open(visit(), "Ma carte de visite");
		String empty = form.getString(R.string.validator_empty);
		EditText name = (EditText) form.findViewById(R.id.name);
		EditText phone = (EditText) form.findViewById(R.id.phone);

		((EditText) form.findViewById(R.id.email)).setText("");
		phone.setText("0611223344");
		form.findViewById(R.id.button1).performClick();
		// E-mail emptied and only a phone given, so a missing name must be flagged with the
		// empty-field message.
		assertEquals(empty, String.valueOf(name.getError()));

		name.setText("Jeanne Morel");
		phone.setText("");
		form.findViewById(R.id.button1).performClick();
		// Then a name with neither phone nor e-mail must flag the phone field.
		assertEquals(empty, String.valueOf(phone.getError()));

		// Neither failed attempt may close the form or store a card name in preferences.
		assertFalse(form.isFinishing());
		SharedPreferences prefs = form.getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
		assertNull(prefs.getString("mv_card_name", null));
	}

	@Test
	public void reportSentReachesTheBackEndWithFavouritesAndNotes() {
		menu = startApp();
		new DBExhibitorAdapter(db()).addFavoris(301, 1, 1);
		new DBExhibitorAdapter(db()).addCommentaire(301, 1, "Rappeler pour un devis");
		new DBEncountersAdapter(db()).add(1, new Encounter("Zoé Martin", "0611223344", "zoe@cabinet.test", "Lyon", "B-77", "", "1900000000"));

		VisitMenuActivity visit = visit();
		slide(visit, "Recevoir le rapport par e-mail");
		Activity report = follow(visit);
		((EditText) report.findViewById(R.id.masterMail)).setText("visiteur@salon.test");
		report.findViewById(R.id.okcancelbar_ok).performClick();

		// The report is posted in the background, so the test waits for at least one post and
		// checks the latest.
		waitFor(() -> !server.posted("/mapi/event/report").isEmpty());
		List<Map<String, String>> reports = server.posted("/mapi/event/report");
		Map<String, String> sent = reports.get(reports.size() - 1);
		// The address is sent followed by ";true".
		assertEquals("visiteur@salon.test;true", sent.get("mymail"));
		// The note travels keyed under exhibitor 301.
		assertEquals("Rappeler pour un devis", sent.get("exhibitors[301][1]"));
		// le contact : nom, e-mail et téléphone à leur place, les parts sans colonne vides
		assertEquals(Arrays.asList("Zoé Martin", "", "zoe@cabinet.test", "0611223344", "", ""), Arrays.asList(sent.get("networking[0][0]"),
				sent.get("networking[0][1]"), sent.get("networking[0][2]"), sent.get("networking[0][3]"), sent.get("networking[0][4]"),
				sent.get("networking[0][5]")));
	}
}
