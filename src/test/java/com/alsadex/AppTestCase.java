package com.alsadex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.models.MenuButton;
import com.alsadex.modules.MenuEvent;
import com.alsadex.orthotec.R;
import com.alsadex.stub.BackEnd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base des tests : le back end de remplacement (stubs/server) tourne sur un port libre avec
 * l'événement d'exemple (stubs/event), et GoomeoApp pointe sur lui.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

	/** Un seul serveur pour toute la JVM : twitter4j ne lit sa configuration qu'une fois. */
	protected static BackEnd server;
	/**
	 * Set together with the server, so it never changes for the rest of the JVM and stays valid
	 * for the twitter4j property.
	 */
	protected static String host;

	static {
		// La connexion Twitter ne peut pas joindre Twitter ici : elle échoue sur une adresse locale fermée.
		System.setProperty("twitter4j.oauth.requestTokenURL", "http://127.0.0.1:1/oauth/request_token");
	}

	/**
	 * Order matters: the server and twitter4j properties come first, then the database reset, then
	 * the hosts, so each test starts from the sample event whatever the previous one repointed.
	 */
	@Before
	public void pointAtStandIn() throws Exception {
		// Port 0 asks for a free port, and the actual one is read back through port().
		if (server == null) {
			server = BackEnd.start(0, new File("stubs/event"));
			host = "http://127.0.0.1:" + server.port();
			// Set only on the first run because twitter4j reads its configuration once, and the
			// host never changes after that.
			System.setProperty("twitter4j.searchBaseURL", host + "/");
		}
		// chaque test a sa propre base : on oublie celle du test précédent
		DatabaseManager.closeDb();
		// closeDb alone leaves the static helper in place, so it is also cleared and nothing from
		// the previous test's database gets reused.
		setStatic(DatabaseManager.class, "sHelper", null);
		// l'appareil a un identifiant, comme un vrai téléphone
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		// Tests may repoint to their own or a closed server, so the default host is put back
		// before every test.
		pointAt(host);
		// chaque test part de l'événement autonome
		GoomeoApp.setEventId(1);
	}

	/** GoomeoApp passe par ce serveur. */
	protected static void pointAt(String url) throws Exception {
		// All three host fields get the same URL, so whichever one the app uses reaches this
		// server.
		for (String name : new String[] { "sHost", "sSecureHost", "sDemoHost" }) {
			setStatic(GoomeoApp.class, name, url);
		}
	}

	/** GoomeoApp passe par un port où plus aucun serveur n'écoute. */
	protected static void pointAtClosedServer() throws Exception {
		// The port was free a moment ago and nothing listens once the server stops, so requests
		// there fail to connect.
		BackEnd gone = BackEnd.start(0, new File("stubs/event"));
		pointAt("http://127.0.0.1:" + gone.port());
		gone.stop();
	}

	/**
	 * Passing null as the target works only for static fields; private ones are reachable through
	 * setAccessible.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Main -> LoadEvent -> MenuEvent, comme l'utilisateur. */
	protected MenuEvent startApp() {
		// setup() takes Main through create, start and resume, as a real launch would.
		return load(Robolectric.buildActivity(Main.class).setup().get());
	}

	/** Le LoadEvent que {@code from} lance, jusqu'au tableau de bord : un avertissement éventuel est accepté. */
	protected MenuEvent load(final Activity from) {
		// Main starts LoadEvent in the background, so the main loop is run until the start is
		// recorded.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		final Activity load = follow(from);
		// A dialog still showing is clicked again on each round until LoadEvent starts the
		// dashboard.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) {
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			return shadowOf(load).peekNextStartedActivity() != null;
		});
		return follow(load);
	}

	/** Tableau de bord -> le premier écran du module de ce titre. */
	protected <T extends Activity> T openModule(String title) {
		MenuEvent menu = startApp();
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The first exact title match is opened; with no match the test fails with the title
			// as its message.
			if (title.equals(((MenuButton) grid.getAdapter().getItem(i)).getTitle())) {
				grid.performItemClick(null, i, i);
				return follow(menu);
			}
		}
		throw new AssertionError(title);
	}

	/** Touche l'entrée de ce libellé dans le menu coulissant de l'écran. */
	protected static void slide(Activity a, String label) {
		ListView slide = (ListView) a.findViewById(R.id.listSlide);
		for (int i = 0; i < slide.getAdapter().getCount(); i++) {
			if (label.equals(((SlideElement) slide.getAdapter().getItem(i)).getLabel())) {
				slide.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(label);
	}

	/** Une copie de l'événement d'exemple, qu'un test peut modifier. */
	protected static Path copyOfSample() throws IOException {
		// The temporary copy is not deleted afterwards.
		Path dst = Files.createTempDirectory("evt");
		copy(Paths.get("stubs/event"), dst);
		return dst;
	}

	/** Copie l'arbre {@code src} sous {@code dst}. */
	protected static void copy(Path src, Path dst) throws IOException {
		// Files.walk yields a directory before its contents, so each folder exists before its
		// files are copied. The root maps onto dst itself, and createDirectories accepts an
		// existing one.
		try (Stream<Path> s = Files.walk(src)) {
			for (Path p : s.collect(Collectors.toList())) {
				Path t = dst.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(t);
				} else {
					// Files.copy refuses an existing target, so dst must not already hold these
					// files.
					Files.copy(p, t);
				}
			}
		}
	}

	/** Les tâches de fond d'un test finissent avant le suivant. */
	@After
	public void backgroundTasksDone() {
		// A task counts as finished only once it is neither running nor still queued.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Démarre, comme Android, l'activité que {@code from} vient de lancer. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from) {
		// getNextStartedActivity consumes the recorded start, unlike the peek calls above, so each
		// start can be followed only once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("aucune activité lancée par " + from, i);
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			T a = (T) Robolectric.buildActivity(c, i).setup().get();
			// Idling runs main-thread work posted during setup before the activity is returned.
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Fait tourner la boucle principale pendant que les tâches de fond travaillent, jusqu'à ce que la
	 * condition tienne ; la borne, large, ne coupe qu'un vrai blocage (machine chargée).
	 */
	protected void waitFor(BooleanSupplier condition) {
		// 5 * 60 * 1000 = 300000 ms, which is five minutes.
		long end = System.currentTimeMillis() + 5 * 60 * 1000;
		while (true) {
			// In PAUSED mode, results posted back to the main thread are delivered only when the
			// looper idles, so this happens before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that holds just at the
			// deadline still passes.
			if (System.currentTimeMillis() > end) {
				fail("délai dépassé");
			}
			try {
				// The 20 ms pause leaves background threads time to progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Les textes visibles sous {@code v}, dans l'ordre de l'arbre. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out, so the list holds only texts that can be seen.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
