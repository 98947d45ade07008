/*
 * Drives the Live module from the dashboard through its four tabs (news, wall, Twitter timeline,
 * interactive conferences) and checks both what each list shows and what the stub server received.
 * Each test opens the module, then tab clicks a bottom-menu button and waits for that child
 * activity's list to get an adapter. The dialog and fill helpers work on the most recent
 * AlertDialog, and last reads the newest form posted to a server path through the inherited
 * server. The PostingWebView shadow makes WebView.postUrl send real requests, so conference pages
 * show up in the server's record.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.live.News;
import com.alsadex.models.live.Wall;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.modules.interactive.conference.ConferenceActivity;
import com.alsadex.modules.live.interactive.conference.ConferenceListActivity;
import com.alsadex.modules.live.news.NewsActivity;
import com.alsadex.modules.live.twitter.TimelineActivity;
import com.alsadex.modules.live.wall.WallActivity;
import com.alsadex.orthotec.R;
import com.alsadex.stub.BackEnd;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import twitter4j.Tweet;

/**
 * Live (module 4) : news, mur, fil Twitter et conférences interactives, depuis le tableau de bord.
 */
@Config(shadows = LiveTest.PostingWebView.class)
public class LiveTest extends AppTestCase {

	/** Le postUrl du WebView envoie vraiment le formulaire au serveur. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Sends postData as a form-encoded body; calling getResponseCode makes the request go out
		 * and waits for the reply before disconnecting.
		 */
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(postData);
				c.getResponseCode();
				c.disconnect();
			} catch (IOException e) {
				// A failed post fails the test rather than being dropped.
				throw new AssertionError(e);
			}
		}
	}

	private ActivityGroup openLive() {
		return openModule("Live");
	}

	/** L'onglet n du live, une fois sa liste chargée. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T tab(ActivityGroup host, int n) {
		((RadioButton) host.findViewById(R.id.bottomMenu).findViewById(n)).performClick();
		// The child shown after the click is the group's current activity; the cast is unchecked,
		// so a wrong T fails only at the caller's assignment.
		final T child = (T) host.getLocalActivityManager().getCurrentActivity();
		// Lists load asynchronously, so the tab counts as ready only once its adapter is set;
		// child must be final for the lambda.
		waitFor(() -> list(child).getAdapter() != null);
		return child;
	}

	/**
	 * Every Live tab puts its rows in the same list id.
	 */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listviewperso);
	}


	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Saisit text dans le champ id de la boîte ouverte et la valide. */
	private static void fill(int id, String text) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(id)).setText(text);
		// After the positive click, idling the main looper runs the posted work, so toasts and
		// started requests can be asserted right away.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Map<String, String> last(String path) {
		List<Map<String, String>> l = server.posted(path);
		// Newest posted form for the path; with nothing posted, get(-1) throws and the test fails.
		return l.get(l.size() - 1);
	}

	/** Mur : connexion par pseudo (menu de connexion, puis pseudo). */
	private void signInAsPseudo(WallActivity wall, String pseudo) {
		slide(wall, wall.getString(R.string.sign_in));
		// The first item of the sign-in menu is the pseudo choice, which opens the username box.
		shadowOf(dialog()).clickOnItem(0);
		fill(R.id.username, pseudo);
	}

	/** Mur : "Message", choix de l'identité puis la boîte de message. */
	private void compose(WallActivity wall) {
		slide(wall, wall.getString(R.string.live_wall_msg));
		shadowOf(dialog()).clickOnItem(0);
	}

	/** Les news les plus récentes d'abord, 15 par page ; "précédentes" demande la page plus ancienne. */
	@Test
	public void newsNewestFirstAndPreviousFetchesOlderPage() {
		final NewsActivity news = tab(openLive(), 0);
		final ListAdapter a = list(news).getAdapter();
		// 15 news plus one extra row at position 15 whose title is the "previous" label.
		assertEquals(16, a.getCount());
		assertEquals("Le salon ouvre ses portes", ((News) a.getItem(0)).getTitle());
		assertEquals("Nouvel exposant : Aligno", ((News) a.getItem(14)).getTitle());
		assertEquals(news.getString(R.string.live_news_previous), ((News) a.getItem(15)).getTitle());

		list(news).performItemClick(null, 15, 15);
		// Clicking the extra row fetches an older page; 17 rows means one older news was added,
		// found at index 16.
		waitFor(() -> list(news).getAdapter().getCount() == 17);
		assertEquals("Ouverture des inscriptions", ((News) list(news).getAdapter().getItem(16)).getTitle());
		assertEquals("3", last("/mapi/live/getmsgnews").get("until"));
	}

	/** Un message posté sous un pseudo est gardé par le serveur et revient au rafraîchissement. */
	@Test
	public void wallMessagePostedAppearsOnRefresh() {
		final WallActivity wall = tab(openLive(), 1);
		assertEquals("[L'atelier aligneurs commence à 14 h en salle B., Bienvenue à tous sur le mur du salon !, "
				+ "Merci, à tout à l'heure au stand A12.]", contents(list(wall).getAdapter()).toString());
		// A refresh installs a new adapter, so a change of identity is the signal that the list
		// reloaded.
		final ListAdapter before = list(wall).getAdapter();

		signInAsPseudo(wall, "Julie");
		compose(wall);
		fill(R.id.msg_wall, "Rendez-vous au stand A12");
		waitFor(() -> list(wall).getAdapter() != before);

		assertEquals("Julie", last("/mapi/live/addmsgwall").get("name"));
		assertEquals("Rendez-vous au stand A12", contents(list(wall).getAdapter()).get(0));
	}

	private static List<String> contents(ListAdapter a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((Wall) a.getItem(i)).getContent());
		}
		return out;
	}

	/** Un pseudo ou un message de moins de 2 caractères est refusé, rien n'est envoyé. */
	@Test
	public void shortPseudoAndEmptyMessageAreRefused() {
		WallActivity wall = tab(openLive(), 1);
		signInAsPseudo(wall, "J");
		assertEquals(String.format(wall.getString(R.string.live_wall_lenght_error), wall.getString(R.string.live_wall_pseudo)),
				ShadowToast.getTextOfLatestToast());
		// A refused pseudo must not be stored under live_pseudo in the app preferences.
		assertEquals(null, wall.getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0).getString("live_pseudo", null));

		// Counts the earlier posts so the check below proves the empty message sent nothing.
		int posted = server.posted("/mapi/live/addmsgwall").size();
		signInAsPseudo(wall, "Julie");
		compose(wall);
		fill(R.id.msg_wall, "");
		assertEquals(String.format(wall.getString(R.string.live_wall_lenght_error), wall.getString(R.string.live_wall_msg)),
				ShadowToast.getTextOfLatestToast());
		assertEquals(posted, server.posted("/mapi/live/addmsgwall").size());
	}

	/** Avec Twitter et Facebook permis, la connexion Twitter finit sur son erreur ; sans session, aucun partage n'est offert. */
	@Test
	public void twitterAndFacebookSignInsEndWithoutSession() throws Exception {
		Path dst = copyOfSample();
		File f = dst.resolve("1/modules/live.json").toFile();
		ObjectNode live = (ObjectNode) new ObjectMapper().readTree(f);
		// Allows four sign-in kinds, adding twitter and facebook to the sample's settings.
		live.put("wa", "pseudo,name,twitter,facebook");
		new ObjectMapper().writeValue(f, live);
		// Port 0 lets the second back end take any free port; the app is pointed at it, and it is
		// stopped in finally even if an assertion fails.
		BackEnd variant = BackEnd.start(0, dst.toFile());
		try {
			pointAt("http://127.0.0.1:" + variant.port());
			final WallActivity wall = tab(openLive(), 1);
			slide(wall, wall.getString(R.string.sign_in));
			// Item 2 is the Twitter sign-in; it ends with its error toast, so no Twitter session
			// exists afterwards.
			shadowOf(dialog()).clickOnItem(2);
			waitFor(() -> wall.getString(R.string.twitter_auth_error).equals(ShadowToast.getTextOfLatestToast()));

			// sans session, la boîte de message n'offre aucun partage
			signInAsPseudo(wall, "Julie");
			compose(wall);
			// Without a Twitter or Facebook session, both share options stay hidden in the message
			// box.
			assertEquals(View.GONE, dialog().findViewById(R.id.send_twitter).getVisibility());
			assertEquals(View.GONE, dialog().findViewById(R.id.send_facebook).getVisibility());
		} finally {
			variant.stop();
		}
	}

	/** Le fil ne montre que les tweets des tags choisis. */
	@Test
	public void timelineShowsOnlyChosenTags() {
		final TimelineActivity timeline = tab(openLive(), 2);
		// Three tweet authors before filtering, in list order.
		assertEquals("[labodent, cmartin, orthotec]", users(list(timeline).getAdapter()).toString());

		final ListAdapter before = list(timeline).getAdapter();
		slide(timeline, timeline.getString(R.string.live_twitter_filtre));
		// Choosing filter item 2 rebuilds the list with two of the three authors.
		shadowOf(dialog()).clickOnItem(2);
		waitFor(() -> list(timeline).getAdapter() != before);
		assertEquals("[cmartin, orthotec]", users(list(timeline).getAdapter()).toString());
	}

	private static List<String> users(ListAdapter a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((Tweet) a.getItem(i)).getFromUser());
		}
		return out;
	}

	/** La séance choisie, après son mot de passe, demande ses pages avec son id. */
	@Test
	public void conferencePageRequestedWithSessionId() {
		ConferenceListActivity sessions = tab(openLive(), 3);
		// pos stays -1 when session 102 is missing, and the assertion below reports it; if the id
		// appeared twice, the last match would win.
		int pos = -1;
		for (int i = 0; i < list(sessions).getAdapter().getCount(); i++) {
			if (((EventScheduler) list(sessions).getAdapter().getItem(i)).getId() == 102) {
				pos = i;
			}
		}
		assertTrue("séance 102 absente de la liste", pos >= 0);
		list(sessions).performItemClick(null, pos, pos);
		// "0000" is a wrong password: the test expects a toast and no started activity.
		fill(R.id.password, "0000");
		assertEquals(sessions.getString(R.string.live_conference_password_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sessions).peekNextStartedActivity());

		list(sessions).performItemClick(null, pos, pos);
		fill(R.id.password, "1234");
		// With "1234" the conference activity starts, and its page is posted through
		// PostingWebView.
		ConferenceActivity conf = follow(sessions);
		// The question page request carries the session id as idConf.
		assertEquals("102", last("/api/confi/htmlquestion").get("idConf"));
		((RadioButton) conf.findViewById(R.id.bottomMenu).findViewById(2)).performClick();
		// Switching to bottom-menu tab 2 loads the feedback page, which must carry the same id.
		assertEquals("102", last("/api/confi/htmlfeedback").get("idConf"));
	}
}
