/*
 * Checks the data layer against the sample event served by the test back end. One test starts the
 * app so the event is written to SQLite, then reads it back through the adapters the screens use.
 * It covers exhibitor queries by category with ordering and search, a product with its category
 * and exhibitor links, a booth joined to an exhibitor, and an encounter round trip. The other test
 * builds the event list screen with a protected event and checks that only the password matching
 * the stored hash starts loading.
 */
package com.alsadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.alsadex.adapters.DBEncountersAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.adapters.modulescache.DBProductsAdapter;
import com.alsadex.adapters.modulescache.maps.DBBoothAdapter;
import com.alsadex.models.Event;
import com.alsadex.models.product.Product;
import com.alsadex.models.visit.Encounter;
import com.alsadex.orthotec.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * L'application, sa base et ses modèles.
 */
public class CoreTest extends AppTestCase {

	/** Ce que le démarrage enregistre se relit par les requêtes des écrans (filtres, tri, jointures). */
	@Test
	public void eventContentIsStoredAndReadBack() {
		// Starting the app runs Main, LoadEvent and MenuEvent, which fill the database that every
		// query below reads.
		startApp();
		SQLiteDatabase db = DatabaseManager.getDB(RuntimeEnvironment.getApplication());
		DBExhibitorCacheAdapter exh = new DBExhibitorCacheAdapter(db);
		// Sorting the VIP flag in descending order puts VIP exhibitors first; names then compare
		// case-insensitively.
		String order = "e.exh_vip DESC, UPPER(e.exh_name) ASC";
		// Catégorie 1 avec ses sous-catégories, VIP (préfixé "_") en tête ; puis recherche dans la catégorie
		assertEquals(Arrays.asList("_Aligno", "Brackets & Co"), column(exh.getExhibitors(1, 1, order, null), 1));
		// The search text "co" keeps Brackets & Co and drops _Aligno, whose name has no "co".
		assertEquals(Arrays.asList("Brackets & Co"), column(exh.getExhibitors(1, 1, order, "co"), 1));
		assertEquals(Arrays.asList("Radix 3D"), column(exh.getExhibitors(1, 2, order, null), 1));

		Product p = new DBProductsAdapter(db).getProduct(1, 401);
		assertEquals("Gouttière Clear", p.getName());
		// Categories are stored as a comma-wrapped list, so each id, here 1 and 11, sits between
		// commas.
		assertEquals(",1,11,", p.getCategories());
		assertArrayEquals(new int[] { 301 }, p.getExhibitors());

		// Les ids des stands arrivent en texte et se joignent aux ids entiers des liens exposant-stand
		assertEquals("A12", new DBBoothAdapter(db).getBoothsForExhib(1, 301).get(0).getName());

		new DBEncountersAdapter(db).add(1, new Encounter("Zoé", "0600", "z@test", "", "", "", "1900000000"));
		Cursor enc = new DBEncountersAdapter(db).getEncounters(1, "UPPER(enc_name) ASC");
		// moveToFirst positions on the single added row before column 9 is read as the expected
		// date string.
		enc.moveToFirst();
		assertEquals("2030-03-17", enc.getString(9));
	}

	/** Un événement protégé ne s'ouvre qu'avec le mot de passe dont le MD5 est celui de l'événement. */
	@Test
	public void protectedEventOpensOnlyWithItsPassword() throws Exception {
		ObjectNode json = (ObjectNode) new ObjectMapper().readTree(new File("stubs/event/1/event.json"));
		json.put("h", "e6b86cf24078fac6cef34ed82b266677"); // md5("orthotec")
		ArrayList<Event> list = new ArrayList<Event>();
		list.add(new Event(json));
		ListEvents a = Robolectric.buildActivity(ListEvents.class, new Intent().putExtra("listEvents", list)).setup().get();

		// The same word with a capital letter is refused: an error toast appears and no activity
		// is started.
		password(a, "Orthotec");
		assertEquals(a.getString(R.string.passwordError), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).peekNextStartedActivity());

		password(a, "orthotec");
		// The right password may start LoadEvent later, so the test waits for the started intent
		// rather than checking at once.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoadEvent.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Taps the first event, types into the dialog's password field and confirms, then idles the
	 * main looper so the resulting toast or start is processed.
	 */
	private void password(ListEvents a, String text) {
		shadowOf((ListView) a.findViewById(R.id.listviewperso)).performItemClick(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.password_event)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Collects one column from every row and closes the cursor; an empty cursor gives an empty
	 * list.
	 */
	private static List<String> column(Cursor c, int index) {
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(index));
		}
		c.close();
		return out;
	}
}
