/*
 * Drives the exhibitor, product and search screens through Robolectric as a user would, starting
 * from the dashboard and following each started activity. The helpers chain: openList opens a
 * module and waits for its list, exhibitors and product walk category, sub-category and list, and
 * sheet opens one exhibitor. Screen content is read as the visible texts of freshly built row
 * views, and dialogs as the latest AlertDialog after the main looper is idled. Stored state is
 * checked with raw queries on the app's own database.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.images.ZoomActivity;
import com.alsadex.models.Geoloc;
import com.alsadex.models.Map;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.product.Product;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.exhibitor.ListCategorie;
import com.alsadex.modules.exhibitor.ListExhibitors;
import com.alsadex.modules.map.LocationActivity;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.modules.product.ProductCategoriesActivity;
import com.alsadex.modules.product.ProductFicheActivity;
import com.alsadex.modules.product.ProductListActivity;
import com.alsadex.modules.search.SearchableActivity;
import com.alsadex.modules.search.SuggestionProvider64;
import com.alsadex.orthotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exposants (module 9), produits (module 14) et recherche globale.
 */
public class ExhibitorProductSearchTest extends AppTestCase {

	/** Les vérifications de mise à jour lancées par l'écran finissent avant le test suivant. */
	/** Tableau de bord -> le module du titre donné. */
	private <T extends Activity> T openList(String title) {
		// The list's adapter can be set after setup returns, so the helper loops until it exists.
		T a = openModule(title);
		final ListView list = a.findViewById(R.id.listviewperso);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	/** Les textes de chaque ligne de la liste, telles que la liste les dessine. */
	private static List<String> rows(ListView l) {
		// Each row view is built fresh with no recycled view and all its visible texts are kept,
		// so one row can add several strings, such as a label and its count "(3)".
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			out.addAll(texts(l.getAdapter().getView(i, null, l)));
		}
		return out;
	}

	/** Touche la ligne dont le texte est donné. */
	private static void tap(ListView l, String text) {
		// Only an exact match among a row's texts counts; the first such row is clicked with
		// position and id both set to its index, and a missing text fails the test.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (texts(l.getAdapter().getView(i, null, l)).contains(text)) {
				l.performItemClick(null, i, i);
				return;
			}
		}
		fail(text);
	}


	/**
	 * Waits for an adapter and a visible list, which also covers a list that is hidden while it
	 * reloads after a re-sort.
	 */
	private <T extends Activity> T loaded(T a) {
		final ListView list = a.findViewById(R.id.listviewperso);
		waitFor(() -> list.getAdapter() != null && list.getVisibility() == ListView.VISIBLE);
		return a;
	}

	/** Exposants -> Orthodontie -> Tous. */
	private ListExhibitors exhibitors() {
		ListCategorie cats = openList("Exposants");
		ListView list = cats.findViewById(R.id.listviewperso);
		tap(list, "Orthodontie");
		// Tapping a parent category pushes its sub-category list into the flipper, so the current
		// view is that new list.
		tap((ListView) ((ViewFlipper) cats.findViewById(R.id.liste_elements)).getCurrentView(), "Tous");
		return loaded((ListExhibitors) follow(cats));
	}

	private FicheExhibitor sheet(String name) {
		ListExhibitors l = exhibitors();
		tap((ListView) l.findViewById(R.id.listviewperso), name);
		return follow(l);
	}

	private ProductFicheActivity product() {
		ProductCategoriesActivity cats = openList("Produits");
		tap((ListView) cats.findViewById(R.id.listviewperso), "Aligneurs");
		tap((ListView) ((ViewFlipper) cats.findViewById(R.id.liste_elements)).getCurrentView(), "Tous");
		ProductListActivity l = loaded((ProductListActivity) follow(cats));
		tap((ListView) l.findViewById(R.id.listviewperso), "Gouttière Clear");
		return follow(l);
	}

	private static SQLiteDatabase db() {
		return DatabaseManager.getDB(RuntimeEnvironment.getApplication());
	}

	/** fav, note /5, note écrite, note audio enregistrées pour l'élément. */
	private static List<Object> stored(String table, String prefix, int id) {
		// Column names come from the prefix: for table exhibitors, prefix exh and id 303, the
		// query reads exh_fav, exh_rating, exh_note_m and exh_note_a of that row, which must
		// exist.
		Cursor c = db().rawQuery("SELECT " + prefix + "_fav, " + prefix + "_rating, " + prefix + "_note_m, " + prefix
				+ "_note_a FROM " + table + " WHERE " + prefix + "_id = ?", new String[] { String.valueOf(id) });
		assertTrue(c.moveToFirst());
		// The ints are boxed as Integer, so the result compares equal to lists such as
		// Arrays.asList(1, 4, "A rappeler").
		List<Object> r = Arrays.<Object> asList(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3));
		c.close();
		return r;
	}

	private static AlertDialog dialog() {
		// Slide menu clicks post their dialog, so the looper is idled before the latest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Note /5, note écrite et note audio par le menu glissant de la fiche ouverte. */
	private static void notes(Activity a) {
		// Rates 4 and writes "A rappeler". For audio, the first click starts recording and
		// relabels the button Stop, the second click stops it, and confirming saves the note.
		slide(a, "Noter la fiche");
		AlertDialog d = dialog();
		((RatingBar) d.findViewById(R.id.ratingbar)).setRating(4);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		slide(a, "Note écrite");
		d = dialog();
		((EditText) d.findViewById(R.id.commentaire)).setText("A rappeler");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		slide(a, "Note audio");
		d = dialog();
		d.findViewById(R.id.rec).performClick();
		assertEquals("Stop", ((TextView) d.findViewById(R.id.rec)).getText().toString());
		d.findViewById(R.id.rec).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This idle lets anything posted by the save run before the caller queries the database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** « Tous » (id 0) en tête puis catégories par nom ; une catégorie mère ouvre ses sous-catégories. */
	@Test
	public void exhibitorCategoriesAndSubCategories() {
		ListCategorie cats = openList("Exposants");
		ListView list = cats.findViewById(R.id.listviewperso);
		// Rows alternate label and count, with Tous first carrying the total of 3.
		assertEquals(Arrays.asList("Tous", "(3)", "Imagerie", "(1)", "Orthodontie", "(2)"), rows(list));

		tap(list, "Orthodontie");
		ViewFlipper flipper = cats.findViewById(R.id.liste_elements);
		ListView sub = (ListView) flipper.getCurrentView();
		// Aligneurs compte un exposant et ouvre sa liste ; Brackets, sans nombre, n'ouvre rien
		assertEquals(Arrays.asList("Tous", "(2)", "Aligneurs", "(1)", "Brackets", "(0)"), rows(sub));
		// Brackets has a count of 0, so tapping it starts nothing, while Aligneurs starts the
		// exhibitor list.
		tap(sub, "Brackets");
		assertEquals(null, shadowOf(cats).getNextStartedActivity());
		tap(sub, "Aligneurs");
		assertEquals(ListExhibitors.class.getName(), shadowOf(cats).getNextStartedActivity().getComponent().getClassName());

		// Retour : la liste des catégories revient, l'écran reste ouvert
		cats.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(list, flipper.getCurrentView());
		assertEquals(1, flipper.getChildCount());
		assertFalse(cats.isFinishing());

		tap(list, "Orthodontie");
		tap((ListView) flipper.getCurrentView(), "Tous");
		Intent i = shadowOf(cats).getNextStartedActivity();
		assertEquals(ListExhibitors.class.getName(), i.getComponent().getClassName());
		// Tous under Orthodontie passes the parent's id 1 as idCate; 0 would mean the extra is
		// absent.
		assertEquals(1, i.getIntExtra("idCate", 0));
	}

	/** VIP puis nom ; le tri par champ extra groupe les exposants sous la valeur du champ. */
	@Test
	public void exhibitorListSortedByNameThenByExtraField() {
		ListExhibitors l = exhibitors();
		ListView list = l.findViewById(R.id.listviewperso);
		List<String> alpha = rows(list);
		// The stored name _Aligno is shown without its prefix and still sorts first; Radix 3D is
		// in the other category and is absent.
		assertTrue(alpha.indexOf("Aligno") < alpha.indexOf("Brackets & Co"));
		assertFalse(alpha.contains("Radix 3D"));

		slide(l, "Trier");
		shadowOf(dialog()).clickOnItem(1); // Spécialité
		// Choosing a sort reloads the list, so loaded waits again; the rows then gain a heading
		// Brackets before Brackets & Co, but no heading for the VIP exhibitor.
		loaded(l);
		// Le VIP n'ouvre pas de groupe ; Brackets & Co sous « Brackets »
		assertEquals(Arrays.asList("Aligno", "Brackets", "Brackets & Co"), rows(list));
	}

	/** La fiche montre les champs de l'exposant ; les lignes de contact appellent, écrivent, ouvrent. */
	@Test
	public void exhibitorSheetShowsFieldsAndContactRows() {
		FicheExhibitor f = sheet("Aligno");
		assertEquals("Aligno", ((TextView) f.findViewById(R.id.titre)).getText().toString());
		assertTrue(((TextView) f.findViewById(R.id.description)).getText().toString().startsWith("Aligno SA\nHall 1"));
		ListView infos = f.findViewById(R.id.listviewInfos);
		List<String> rows = rows(infos);
		// The description row is the second row and is padded with spaces, hence the trim.
		assertEquals("Aligneurs transparents sur mesure.", rows.get(1).trim());
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Société", "Adresse",
				"Téléphone", "0140000000", "contact@aligno.test", "Contact", "Julie Bernard", "Responsable commerciale",
				"Documentations", "Document 1")));
		assertFalse(rows.contains("Fax"));

		// getNextStartedActivity pops the intent it returns, so each tap is checked on its own and
		// the final null check sees only the last tap.
		tap(infos, "0140000000");
		Intent call = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0140000000"), call.getData());
		tap(infos, "contact@aligno.test");
		assertEquals(Uri.parse("mailto:contact@aligno.test"), shadowOf(f).getNextStartedActivity().getData());
		tap(infos, "Document 1");
		Intent doc = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, doc.getAction());
		assertEquals(host + "/data/1/schedule/files/programme.pdf", doc.getDataString());
		// Une ligne sans action n'ouvre rien
		tap(infos, "Julie Bernard");
		assertEquals(null, shadowOf(f).getNextStartedActivity());
	}

	/** Favori, note /5, note écrite et note audio sont enregistrés ; la fiche rouverte les montre. */
	@Test
	public void exhibitorFavouriteRatingAndNotesAreStored() {
		FicheExhibitor f = sheet("Brackets & Co");
		// The checkbox toggles exh_fav in place for exhibitor 303: 1 after the first click, 0
		// after the second.
		f.findViewById(R.id.favorite_button).performClick();
		assertEquals(1, stored("exhibitors", "exh", 303).get(0));
		f.findViewById(R.id.favorite_button).performClick();
		assertEquals(0, stored("exhibitors", "exh", 303).get(0));

		notes(f);
		// After the notes the stored favourite flag reads 1 again and the checkbox is checked,
		// although it was switched off just before.
		List<Object> s = stored("exhibitors", "exh", 303);
		assertEquals(Arrays.<Object> asList(1, 4, "A rappeler"), s.subList(0, 3));
		// The audio note is stored as a path ending in media/record/ followed by table name,
		// underscore, id and .3gp.
		assertTrue(((String) s.get(3)).endsWith("/media/record/exhibitors_303.3gp"));
		assertTrue(((CheckBox) f.findViewById(R.id.favorite_button)).isChecked());

		// La fiche rouverte reprend la note écrite enregistrée
		FicheExhibitor again = Robolectric.buildActivity(FicheExhibitor.class, f.getIntent()).setup().get();
		// A new activity built from the same intent reads its state back from the database.
		assertTrue(((CheckBox) again.findViewById(R.id.favorite_button)).isChecked());
		slide(again, "Note écrite");
		assertEquals("A rappeler", ((EditText) dialog().findViewById(R.id.commentaire)).getText().toString());
	}

	/** Localiser ouvre le plan de l'exposant avec sa position ; avec deux plans, on choisit le plan. */
	@SuppressWarnings("unchecked")
	@Test
	public void exhibitorLocatedOnItsMap() {
		FicheExhibitor f = sheet("Aligno");
		slide(f, "Localiser sur le plan");
		Intent loc = shadowOf(f).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), loc.getComponent().getClassName());
		assertEquals("Hall 1", ((Map) loc.getSerializableExtra("map")).getTitle());
		Geoloc g = ((ArrayList<Geoloc>) loc.getSerializableExtra("geolocs")).get(0);
		assertEquals(80, g.getX());
		assertEquals(80, g.getY());

		// Un exposant sur deux plans : la boîte liste les plans, le choix ouvre celui-ci
		db().execSQL("UPDATE t_exhibitors SET exh_json = replace(exh_json, '\"mps\":[{', '\"mps\":[{\"id\":\"2\",\"xy\":\"5,6\"},{') WHERE exh_id = 301");
		FicheExhibitor two = Robolectric.buildActivity(FicheExhibitor.class, f.getIntent()).setup().get();
		slide(two, "Localiser sur le plan");
		ListView maps = dialog().findViewById(R.id.contentList);
		// The dialog lists Hall 1 before Hall 2 even though the inserted entry is first in the
		// JSON; choosing Hall 2 passes that map and x 5.
		assertEquals(Arrays.asList("Hall 1", "Hall 2"), rows(maps));
		tap(maps, "Hall 2");
		loc = shadowOf(two).getNextStartedActivity();
		assertEquals("Hall 2", ((Map) loc.getSerializableExtra("map")).getTitle());
		assertEquals(5, ((ArrayList<Geoloc>) loc.getSerializableExtra("geolocs")).get(0).getX());
	}

	/** Le stand de l'exposant devient départ ou arrivée ; les deux posés, l'itinéraire s'ouvre. */
	@Test
	public void routeFromAndToExhibitorBooths() {
		FicheExhibitor f = sheet("Aligno");
		slide(f, "Itinéraire depuis ce stand");
		// The start booth is kept in the static TestActivity.dialog, so a later sheet still sees
		// it.
		assertEquals(f.getString(R.string.map_start_point_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("Aligno  (A12)", TestActivity.dialog.getStartCase().getPrintPF());

		FicheExhibitor b = Robolectric.buildActivity(FicheExhibitor.class,
				new Intent(f, FicheExhibitor.class).putExtra("com.alsadex.models.Exhibitor", new Exhibitor(303, "Brackets & Co", 0, null, null, null, null)))
				.setup().get();
		// A second sheet, built from an Exhibitor object for 303, sets the end booth in the same
		// static state that already holds the start.
		slide(b, "Itinéraire vers ce stand");
		assertEquals("A20", TestActivity.dialog.getEndCase().getName());
		// With both points set, showing the route starts TestActivity on map 3 with calculPF true.
		slide(b, b.getString(R.string.map_show_route));
		Intent route = shadowOf(b).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(3, route.getIntExtra("mapId", 0));
		assertTrue(route.getBooleanExtra("calculPF", false));
	}

	/** Catégories de produits triées ; une catégorie mère ouvre ses sous-catégories. */
	@Test
	public void productCategoriesAndSubCategories() {
		ProductCategoriesActivity cats = openList("Produits");
		ListView list = cats.findViewById(R.id.listviewperso);
		List<String> rows = rows(list);
		assertTrue(rows.indexOf("Aligneurs") < rows.indexOf("Imagerie"));

		tap(list, "Aligneurs");
		ListView sub = (ListView) ((ViewFlipper) cats.findViewById(R.id.liste_elements)).getCurrentView();
		assertEquals("Tous", rows(sub).get(0));
		assertTrue(rows(sub).contains("Gouttières"));
		tap(sub, "Tous");
		// Tous in the Aligneurs sub-list passes idCate 1.
		assertEquals(1, shadowOf(cats).getNextStartedActivity().getIntExtra("idCate", 0));
	}

	/** La liste d'une catégorie ne montre que ses produits, aussi triée par champ extra ; un produit ouvre sa fiche. */
	@Test
	public void productListShowsCategoryProducts() {
		ProductCategoriesActivity cats = openList("Produits");
		// Imagerie opens its product list directly, so the started activity is followed at once.
		tap((ListView) cats.findViewById(R.id.listviewperso), "Imagerie");
		ProductListActivity l = loaded((ProductListActivity) follow(cats));
		ListView list = l.findViewById(R.id.listviewperso);
		assertTrue(rows(list).contains("Scanner Radix"));
		assertFalse(rows(list).contains("Gouttière Clear"));

		slide(l, "Trier");
		shadowOf(dialog()).clickOnItem(1); // Marque
		loaded(l);
		// After the brand sort the list shows only the product row, with no group heading.
		assertEquals(Arrays.asList("Scanner Radix"), rows(list));

		tap(list, "Scanner Radix");
		Intent sheet = shadowOf(l).getNextStartedActivity();
		assertEquals(ProductFicheActivity.class.getName(), sheet.getComponent().getClassName());
		// The product travels as a Serializable extra named product, checked here by its id.
		assertEquals(402, ((Product) sheet.getSerializableExtra("product")).getId());
	}

	/** Fiche produit : prix, contact, exposant lié (ouvre sa fiche) et galerie (ouvre le zoom). */
	@Test
	public void productSheetShowsInfosExhibitorAndGallery() {
		ProductFicheActivity p = product();
		assertEquals("Gouttière Clear", ((TextView) p.findViewById(R.id.titre)).getText().toString());
		ListView infos = p.findViewById(R.id.listviewInfos);
		List<String> rows = rows(infos);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Prix", "120 €", "Julie Bernard", "Exposants", "Aligno", "Photos")));

		// The linked exhibitor opens its sheet with the Exhibitor passed as a Parcelable extra, id
		// 301.
		tap(infos, "Aligno");
		Intent exh = shadowOf(p).getNextStartedActivity();
		assertEquals(FicheExhibitor.class.getName(), exh.getComponent().getClassName());
		assertEquals(301, ((Exhibitor) exh.getParcelableExtra("com.alsadex.models.Exhibitor")).getId());

		Gallery g = p.findViewById(R.id.gridview);
		assertEquals(1, g.getAdapter().getCount());
		// The single gallery image opens ZoomActivity with its full URL on the test server host.
		g.performItemClick(null, 0, 0);
		Intent zoom = shadowOf(p).getNextStartedActivity();
		assertEquals(ZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(host + "/data/1/product/clear.png", zoom.getStringExtra("image"));
	}

	/** Favori et notes du produit enregistrés ; la note audio se réécoute à la réouverture. */
	@Test
	public void productFavouriteAndNotesAreStoredAndAudioPlaysBack() {
		ProductFicheActivity p = product();
		p.findViewById(R.id.favorite_button).performClick();
		assertEquals(1, stored("products", "pdt", 401).get(0));

		notes(p);
		List<Object> s = stored("products", "pdt", 401);
		assertEquals(Arrays.<Object> asList(1, 4, "A rappeler"), s.subList(0, 3));
		String file = (String) s.get(3);
		assertTrue(file.endsWith("/media/record/products_401.3gp"));

		// Réécoute de la note enregistrée : 3 s de son
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ProductFicheActivity again = Robolectric.buildActivity(ProductFicheActivity.class, p.getIntent()).setup().get();
		slide(again, "Note audio");
		AlertDialog d = dialog();
		d.findViewById(R.id.play_pause).performClick();
		assertEquals("Stop", ((TextView) d.findViewById(R.id.play_pause)).getText().toString());
		// The progress maximum is 3, the 3000 ms duration counted in seconds; a second click stops
		// playback and the label returns to Lire.
		assertEquals(3, ((ProgressBar) d.findViewById(R.id.progress)).getMax());
		d.findViewById(R.id.play_pause).performClick();
		assertEquals("Lire", ((TextView) d.findViewById(R.id.play_pause)).getText().toString());
	}

	private SearchableActivity search(String query) {
		// The app is started first so the database is filled, and the search screen is then built
		// directly from an ACTION_SEARCH intent carrying the query.
		startApp();
		Intent i = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchableActivity.class)
				.putExtra(SearchManager.QUERY, query);
		return loaded(Robolectric.buildActivity(SearchableActivity.class, i).setup().get());
	}

	/** Un mot trouve l'exposant et le produit qui le portent, et eux seuls ; chaque résultat ouvre sa fiche. */
	@Test
	public void globalSearchFindsMatchingExhibitorAndProduct() {
		SearchableActivity s = search("radix");
		ListView list = s.findViewById(R.id.listviewperso);
		// The lower-case query matches names containing Radix, and results are grouped under one
		// heading per type.
		assertEquals(Arrays.asList("Exposants", "Radix 3D", "Produits", "Scanner Radix"), rows(list));

		tap(list, "Radix 3D");
		Intent exh = shadowOf(s).getNextStartedActivity();
		assertEquals(302, ((Exhibitor) exh.getParcelableExtra("com.alsadex.models.Exhibitor")).getId());
		tap(list, "Scanner Radix");
		assertEquals(402, ((Product) shadowOf(s).getNextStartedActivity().getSerializableExtra("product")).getId());
	}

	/** La requête est gardée et revient en suggestion dans la recherche système. */
	@Test
	public void searchedQueryComesBackAsSuggestion() {
		search("Radix");
		// Suggestions are read through the provider's query path; the selection " ?" takes the
		// typed prefix rad as its argument.
		Uri uri = Uri.parse("content://" + SuggestionProvider64.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		final List<String> found = new ArrayList<String>();
		// The saved query may appear later, so the lookup repeats, clearing earlier results on
		// each pass, until something is found.
		waitFor(() -> {
			found.clear();
			Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] { "rad" }, null);
			while (c != null && c.moveToNext()) {
				found.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
			return !found.isEmpty();
		});
		// Exactly one suggestion comes back, keeping the case of the original query.
		assertEquals(Arrays.asList("Radix"), found);
	}
}
