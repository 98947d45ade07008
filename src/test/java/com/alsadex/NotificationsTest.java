/*
 * Tests push messages, background polls, notifications, usage statistics and crash reports against
 * the test server inherited from the base class. c2dm fakes the broadcasts the push service would
 * send. poll starts a polling service as its alarm would and checks the exact number of
 * notifications it posts. posted looks for a form field among the requests the server has received
 * for a path. A test that expects a further request records the current count before acting and
 * waits for that count to grow.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.widget.GridView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.MenuButton;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.live.LiveTabHost;
import com.alsadex.modules.live.notification.NewsNotificationLoading;
import com.alsadex.modules.live.notification.NotificationService;
import com.alsadex.modules.poll.msges.MsgesLoading;
import com.alsadex.modules.poll.msges.MsgesService;
import com.alsadex.modules.scheduler.FicheSchedulActivity;
import com.alsadex.modules.visit.VisitMenuActivity;
import com.alsadex.orthotec.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Push, sondages, notifications, statistiques et rapports de plantage.
 */
public class NotificationsTest extends AppTestCase {

	/**
	 * Prefix of the push intents' actions; REGISTER, UNREGISTER, REGISTRATION or RECEIVE is
	 * appended to it.
	 */
	private static final String C2DM = "com.google.android.c2dm.intent.";

	/** Le jeton reçu à l'inscription part au serveur ; couper les notifications le retire. */
	@Test
	public void pushRegistrationIsSentAndRemoved() {
		startApp();
		// Starting the app must already have requested a push registration; the application's
		// shadow keeps the started service intent.
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(C2DM + "REGISTER", register.getAction());
		assertEquals(GoomeoApp.getContactEmail(), register.getStringExtra("sender"));

		// Fakes the registration reply carrying a token, which the app must then post to
		// /mapi/event/push.
		c2dm("REGISTRATION", "registration_id", "jeton-n1");
		waitFor(() -> posted("/mapi/event/push", "token", "jeton-n1"));

		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		Preference p = s.findPreference("notif_activate");
		// The change listener is called directly with false, as when the option is unticked; its
		// return value is ignored.
		p.getOnPreferenceChangeListener().onPreferenceChange(p, false);
		assertEquals(C2DM + "UNREGISTER", shadowOf(s).getNextStartedService().getAction());
		// Counting the earlier nopush posts makes the wait below pass only on a request sent after
		// the unregistration reply.
		int before = server.posted("/mapi/event/nopush").size();
		// The "unregistered" extra marks this broadcast as the reply to the unregister request.
		c2dm("REGISTRATION", "unregistered", "com.alsadex.orthotec");
		waitFor(() -> server.posted("/mapi/event/nopush").size() > before);
	}

	/** Un push sur une session s'affiche et ouvre la fiche de cette session. */
	@Test
	public void pushOnASessionOpensItsSheet() {
		startApp();
		// Extras are given as name/value pairs: the scheduler module, the message text and the
		// target session id 102.
		c2dm("RECEIVE", "module", "scheduler", "msge", "L'atelier commence", "idtarget", "102");
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		// The notification's PendingIntent keeps the intent it wraps, so starting the loading
		// screen with it does what tapping the notification would.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		Activity loading = Robolectric.buildActivity(MsgesLoading.class, open).setup().get();
		// peek waits for the first started activity but leaves it queued, so the read below still
		// finds it.
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent sheet = shadowOf(loading).getNextStartedActivity();
		assertEquals(FicheSchedulActivity.class.getName(), sheet.getComponent().getClassName());
		// The sheet must receive the session with id 102 under the model's class-name key.
		assertEquals(102, ((EventScheduler) sheet.getExtras().get("com.alsadex.models.scheduler.EventSchedul")).getId());
	}

	/** Un sondage trouve une news plus récente que la dernière vue, le suivant rien ; la notification ouvre le live. */
	@Test
	public void newsPollNotifiesOnceAndOpensLive() {
		startApp();
		// With 16 as the last seen news id, the poll finds a newer item, notifies once and stores
		// 17.
		prefs().edit().putInt("id_news_push", 16).commit();
		poll(NotificationService.class, 1);
		Notification news = notifications().get(0);
		assertEquals(17, prefs().getInt("id_news_push", 0));
		// The text is the news-count string with 1 filled in for %d.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_x_news).replace("%d", "1"),
				news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Nothing is newer than 17 any more, so this second poll must post no notification.
		poll(NotificationService.class, 0);

		Activity loading = Robolectric.buildActivity(NewsNotificationLoading.class,
				shadowOf(news.contentIntent).getSavedIntent()).setup().get();
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent live = shadowOf(loading).getNextStartedActivity();
		assertEquals(LiveTabHost.class.getName(), live.getComponent().getClassName());
		assertTrue(live.getBooleanExtra("notif", false));
	}

	/** Un sondage des messages pose une notification par message nouveau, le suivant aucune. */
	@Test
	public void messagePollNotifiesEachNewMessageOnce() {
		// Resetting the last-poll mark makes both served messages new; the first poll must advance
		// the mark, after which a second poll posts nothing.
		prefs().edit().putLong("poll_msges_last", 0).commit();
		poll(MsgesService.class, 2);
		assertEquals(1900075200L, prefs().getLong("poll_msges_last", 0));
		poll(MsgesService.class, 0);
	}

	/** L'installation est déclarée, et les écrans vus partent au serveur quand l'application passe en arrière-plan. */
	@Test
	public void statsReachTheServer() {
		// L'identité de l'appareil (part de l'hôte) ; l'installation n'est déclarée qu'une fois par processus
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "appareil-a1");
		GoomeoApp.setTerminalID(null);
		MenuEvent menu = startApp();
		// Starting the app must already have declared the install under the device id set above.
		assertTrue(posted("/mapi/stats/dl", "idPhone", "appareil-a1"));

		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Module 7 opens the visit menu, which the follow below checks; its grid position is
			// looked up rather than fixed.
			if (((MenuButton) grid.getAdapter().getItem(i)).getIdModule() == 7) {
				shadowOf(grid).performItemClick(i);
			}
		}
		VisitMenuActivity visit = follow(menu);
		// Stopping the visit screen and then the dashboard puts the app in the background, which
		// is when the screens viewed are sent.
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(visit);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(menu);
		waitFor(() -> {
			for (Map<String, String> f : server.posted("/mapi/stats/event")) {
				// A screen view is matched by its code entry in the stats text, sent under the
				// same device id.
				if (f.get("stats").contains("code:MVST,") && "appareil-a1".equals(f.get("idPhone"))) {
					return true;
				}
			}
			return false;
		});
	}

	/** Un plantage part à /mapi/bug/mail avec sa pile. */
	@Test
	public void crashIsReported() throws Exception {
		// The exception is left uncaught on a separate thread; join ensures the thread has died
		// before the wait starts.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("plantage de test");
		});
		t.start();
		t.join();
		waitFor(() -> {
			for (Map<String, String> f : server.posted("/mapi/bug/mail")) {
				// The report must carry the exception and its message in the stack trace, and
				// event id 1.
				if (f.get("stacktrace").contains("IllegalStateException: plantage de test") && "1".equals(f.get("idEvent"))) {
					return true;
				}
			}
			return false;
		});
	}

	/** Diffuse ce qu'enverrait le service C2DM (champs en texte). */
	private void c2dm(String action, String... extras) {
		// The category is the app package. Extras come in name/value pairs, so an odd count would
		// read past the array's end.
		Intent i = new Intent(C2DM + action).addCategory("com.alsadex.orthotec");
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Idling the main looper runs the receivers before the caller inspects the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean posted(String path, String field, String value) {
		for (Map<String, String> f : server.posted(path)) {
			// Calling equals on value means a form that lacks the field does not match.
			if (value.equals(f.get(field))) {
				return true;
			}
		}
		return false;
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the file name comes from the app, so the test reads the same
		// preferences the services write.
		return RuntimeEnvironment.getApplication().getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** Lance le service comme son alarme ; il pose {@code expected} notifications. */
	private void poll(Class<? extends Service> service, int expected) {
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The messages service polls its own address, and every other service polls the news
		// address.
		String path = service == MsgesService.class ? "/mapi/live/pollmsgandroid" : "/mapi/live/pollandroid";
		// Counting the earlier requests makes the wait below pass only once this run has reached
		// the server.
		int before = server.posted(path).size();
		// Flags 0 and start id 1, like a single start by the system.
		Robolectric.buildService(service).create().startCommand(0, 1);
		waitFor(() -> server.posted(path).size() > before);
		// With expected 0 this passes at once. The half-second wait after it gives a stray
		// notification time to appear before the exact count is checked.
		waitFor(() -> notifications().size() >= expected);
		long settle = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settle);
		assertEquals(expected, notifications().size());
	}
}
