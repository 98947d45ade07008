/*
 * Checks event download against a local BackEnd. A full start must fill the event, the
 * eleven-button menu, each module's tables and the visit and qrcode caches.
 * JCacheEngine.checkMajModule must rebuild a module only when its served version changes. Tests
 * that edit JSON serve a private copy through ownEvent, which also sets the event id that count
 * and rowIds filter on, so those helpers read the right event only after it has run. The private
 * back end is held in own and stopped by restore after each test.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.cache.JCacheReader;
import com.alsadex.json.JCacheEngine;
import com.alsadex.json.JRequester;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.info.Info;
import com.alsadex.models.live.Live;
import com.alsadex.models.media.Media;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.stub.BackEnd;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Téléchargement d'un événement : LoadEvent remplit le cache et les tables de chaque
 * module ; une version inchangée ne reconstruit rien, une version changée reconstruit ; sans
 * serveur ou sans corps de réponse, rien n'est récupéré (et rien ne tourne sans fin).
 */
public class EventDownloadTest extends AppTestCase {

	/**
	 * Set only by ownEvent; JUnit builds a fresh instance for each test, so it stays null in tests
	 * that use the shared server.
	 */
	private BackEnd own;

	@After
	public void restore() throws Exception {
		// Skipped when the test never called ownEvent.
		if (own != null) {
			own.stop();
		}
	}

	@Test
	public void startDownloadsEveryModule() {
		startApp();
		assertEquals("Salon Orthotec", ModuleContainer.getEvt().getEvt_name());
		assertEquals(11, ModuleContainer.getMenu().getBoutons().length);

		SQLiteDatabase db = DatabaseManager.getDB(RuntimeEnvironment.getApplication());
		// Each count pairs by position with a table name in the second list, all filtered on the
		// current event id: for example 3 exhibitors, 3 maps, 4 booths and 3 exhibitor-booth
		// links.
		assertEquals(Arrays.asList(4, 4, 3, 5, 2, 2, 3, 3, 4, 3, 2), Arrays.asList(count(db, "t_schedulers"),
				count(db, "t_schedulers_categories"), count(db, "t_exhibitors"), count(db, "t_exhibitors_categories"),
				count(db, "t_speakers"), count(db, "t_products"), count(db, "t_products_categories"), count(db, "t_maps"),
				count(db, "t_booths"), count(db, "a_exhib_booths"), count(db, "t_adverts")));
		assertTrue(info(db).getDescription().contains("Salon Orthotec"));
		// Module ids 4, 6, 10 and 3 must come back as the types these casts expect: a Live, a
		// Media, a String holding the web page address and a Map with an "infos" entry.
		assertEquals(Arrays.asList("@orthotec", "#orthotec", "#dentaire"), ((Live) JCacheEngine.getModule(4, db)).getTwitterTag());
		Media media = (Media) JCacheEngine.getModule(6, db);
		assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(media.getPictures().size(), media.getMovies().size(), media.getFiles().size()));
		assertTrue(((String) JCacheEngine.getModule(10, db)).contains(host + "/data/1/web/index.html"));
		for (String cache : new String[] { "visit", "qrcode" }) {
			// Both caches are looked up under event "1", and open must succeed for each of them.
			JCacheReader r = new JCacheReader("1", cache);
			assertTrue(cache, r.open());
			r.close();
		}

		// The body of the last getevent post names event 1 and the cjson format.
		Map<String, String> sent = last("/mapi/event/getevent", server);
		assertEquals("1", sent.get("idEvent"));
		assertEquals("cjson", sent.get("format"));
	}

	@Test
	public void onlyChangedVersionsAreRebuilt() throws Exception {
		// Event 7 is a private copy, so the edits below touch no other test's data.
		Path evt = ownEvent(7);
		SQLiteDatabase db = DatabaseManager.getDB(RuntimeEnvironment.getApplication());
		Context c = RuntimeEnvironment.getApplication();

		// A first check of modules 9 and 3 builds them; an immediate second check finds the same
		// served version and returns false.
		assertTrue(JCacheEngine.checkMajModule(9, c, db));
		assertTrue(JCacheEngine.checkMajModule(3, c, db));
		List<Integer> rows = rowIds(db, "t_exhibitors");
		assertFalse(JCacheEngine.checkMajModule(9, c, db));
		assertFalse(JCacheEngine.checkMajModule(3, c, db));
		// The check sends the version the client holds, here the sample's "1".
		assertEquals("1", last("/mapi/event/getmodule", own).get("version"));
		// An equal _id list, read in _id order, means the exhibitor rows were not deleted and
		// inserted again.
		assertEquals(rows, rowIds(db, "t_exhibitors"));

		// Each edit also bumps "v":"1" to "v":"2", so the changed content arrives under a new
		// version.
		edit(evt.resolve("modules/exhibitor.json"), "\"nm\":\"Aligno\"", "\"nm\":\"Alignéo\"");
		edit(evt.resolve("modules/info.json"), "réunit", "rassemble");
		assertTrue(JCacheEngine.checkMajModule(9, c, db));
		assertTrue(JCacheEngine.checkMajModule(3, c, db));
		// A rebuild inserts the rows again, so the _id list changes; the renamed exhibitor 301
		// shows that the new content was read.
		assertNotEquals(rows, rowIds(db, "t_exhibitors"));
		Cursor cur = db.rawQuery("SELECT exh_name FROM t_exhibitors WHERE evt_id = ? AND exh_id = ?", new String[] { "7", "301" });
		assertTrue(cur.moveToFirst());
		assertEquals("Alignéo", cur.getString(0));
		cur.close();
		assertTrue(info(db).getDescription().contains("rassemble"));
	}

	/** Une mise à jour des plans qui échoue en route garde les plans d'avant ; un style de stands incomplet ne l'arrête pas. */
	@Test
	public void failedMapUpdateKeepsTheOldMaps() throws Exception {
		Path map = ownEvent(8).resolve("modules/map.json");
		SQLiteDatabase db = DatabaseManager.getDB(RuntimeEnvironment.getApplication());
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(JCacheEngine.checkMajModule(5, c, db));
		// Map, booth and exhibitor-booth counts after the first build, the same numbers the sample
		// gives in startDownloadsEveryModule.
		List<Integer> maps = Arrays.asList(3, 4, 3);

		// un stand dont l'identifiant n'est pas un nombre arrête la lecture : rien n'est remplacé
		edit(map, "{\"id\":\"2\",\"name\":\"A20\"", "{\"id\":\"A20\",\"name\":\"A20\"");
		// The result is not checked, because only the stored rows matter; the edit has also moved
		// the file to "v":"2", so a rebuild is attempted.
		JCacheEngine.checkMajModule(5, c, db);
		assertEquals(maps, Arrays.asList(count(db, "t_maps"), count(db, "t_booths"), count(db, "a_exhib_booths")));

		// Starts again from the sample file at "v":"1"; the first edit below turns it into "v":"2"
		// and the second into "v":"3", a version unlike both earlier ones, so the check rebuilds
		// from a file without the fill attribute.
		Files.copy(Paths.get("stubs/event/1/modules/map.json"), map, StandardCopyOption.REPLACE_EXISTING);
		edit(map, "\"fill\":\"BDD7EE\",", "");
		edit(map, "\"v\":\"2\"", "\"v\":\"3\"");
		assertTrue(JCacheEngine.checkMajModule(5, c, db));
		assertEquals(maps, Arrays.asList(count(db, "t_maps"), count(db, "t_booths"), count(db, "a_exhib_booths")));
	}

	/**
	 * Ce que LoadEvent enchaîne (LoadStandAlone puis LoadEventTask) : sans événement ni menu en cache,
	 * il montre son alerte réseau (essayée par StartTest).
	 */
	@Test
	public void noServerOrEmptyBodyFetchesNothing() throws Exception {
		// Nothing answers at the address, so the event list request yields null and every later
		// fetch fails.
		pointAtClosedServer();
		GoomeoApp.setEventId(98);
		assertNull(JRequester.getEvents(null));
		assertNothingFetched();

		// Événement inconnu du serveur : réponse sans corps
		pointAt(host);
		// The shared server has no event 99 and answers without a body; the geteventstand post
		// shows the request still went out with that id.
		GoomeoApp.setEventId(99);
		assertNothingFetched();
		assertEquals("99", last("/mapi/event/geteventstand", server).get("idEvent"));
	}

	/**
	 * Runs the fetches in LoadEvent's order (standalone event, then its content, then one module
	 * check) and expects each to leave nothing for the current event id.
	 */
	private static void assertNothingFetched() {
		Context c = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = DatabaseManager.getDB(c);
		JRequester.getEventSA();
		assertNull(JCacheEngine.getEvent());
		JRequester.getEventContent(db);
		assertNull(JCacheEngine.getMenuEvent());
		assertFalse(JCacheEngine.checkMajModule(9, c, db));
		assertEquals(0, count(db, "t_exhibitors"));
	}

	/** L'événement d'exemple sous cet identifiant, servi par un back end propre au test ; rend son dossier. */
	private Path ownEvent(int id) throws Exception {
		// Copies sample event 1 under the given id into a new temporary folder, starts a back end
		// on port 0 and points the app at the port that back end reports.
		Path data = Files.createTempDirectory("evt");
		copy(Paths.get("stubs/event/1"), data.resolve(String.valueOf(id)));
		own = BackEnd.start(0, data.toFile());
		pointAt("http://127.0.0.1:" + own.port());
		// From here on, count and rowIds read this event's rows.
		GoomeoApp.setEventId(id);
		return data.resolve(String.valueOf(id));
	}

	private static void edit(Path file, String from, String to) throws Exception {
		// Always applies the version bump first, then replaces every occurrence of from. When from
		// is absent, only the version changes; a file already past "v":"1" keeps its version.
		String s = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		Files.write(file, s.replace("\"v\":\"1\"", "\"v\":\"2\"").replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	private static Info info(SQLiteDatabase db) {
		// Module 3 comes back as a map whose "infos" entry is the Info object.
		return (Info) ((Map<String, Object>) JCacheEngine.getModule(3, db)).get("infos");
	}

	private static Map<String, String> last(String path, BackEnd b) {
		// Expects at least one recorded post to the path; when there are several, the last one is
		// returned.
		List<Map<String, String>> l = b.posted(path);
		return l.get(l.size() - 1);
	}

	private static int count(SQLiteDatabase db, String table) {
		// The table name is concatenated into the query, and only the event id is bound.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE evt_id = ?", new String[] { String.valueOf(GoomeoApp.getEventId()) });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static List<Integer> rowIds(SQLiteDatabase db, String table) {
		List<Integer> ids = new ArrayList<Integer>();
		// Ordering by _id lets two lists be compared with equals.
		Cursor c = db.rawQuery("SELECT _id FROM " + table + " WHERE evt_id = ? ORDER BY _id", new String[] { String.valueOf(GoomeoApp.getEventId()) });
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}
}
