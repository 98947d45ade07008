/*
 * Drives the scheduler and speaker screens of the sample event from the dashboard. rows reads a
 * list through its adapter, tap picks a row by its visible text, and day builds the session list
 * from the intent that the program screen recorded. Ratings, written notes, audio notes and
 * favourites are saved on one detail screen and read again on a newly opened one, so they must be
 * stored, not only shown. BusyMicrophone replaces MediaRecorder.start for the test where recording
 * must fail.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ViewFlipper;

import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.models.Map;
import com.alsadex.modules.map.LocationActivity;
import com.alsadex.modules.scheduler.CategoryActivity;
import com.alsadex.modules.scheduler.EventsSchedulActivity;
import com.alsadex.modules.scheduler.FicheSchedulActivity;
import com.alsadex.modules.scheduler.adapters.PlaceAdapter;
import com.alsadex.modules.speaker.SpeakerFicheActivity;
import com.alsadex.modules.speaker.SpeakerListActivity;
import com.alsadex.orthotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Programme (module 2) et intervenants (module 11), depuis le tableau de bord, avec l'événement
 * d'exemple : 101 et 102 le premier jour, 103 et 104 le second.
 */
public class SchedulerSpeakerTest extends AppTestCase {

	/** Tableau de bord -> le module de ce titre. */
	/** Les textes de chaque ligne de la liste, tels que l'adaptateur les montre. */
	private static List<String> rows(ListView l) {
		// Each row is the texts of a newly built row view joined with " | ", so a category row
		// reads like "Tous | (2)".
		List<String> out = new ArrayList<String>();
		ListAdapter a = l.getAdapter();
		// getView with no recycled view builds a new view on each call, so the result follows the
		// adapter's data rather than what is laid out on screen.
		for (int i = 0; i < a.getCount(); i++) {
			out.add(String.join(" | ", texts(a.getView(i, null, l))));
		}
		return out;
	}

	/** Touche la première ligne qui montre ce texte. */
	private static void tap(ListView l, String text) {
		// Matching uses contains on the joined row, so the first row holding the text anywhere
		// wins, header rows included.
		List<String> r = rows(l);
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).contains(text)) {
				// No view is passed, and the position also serves as the id.
				l.performItemClick(null, i, i);
				return;
			}
		}
		// The failure message lists every row, to show what was there instead.
		throw new AssertionError(text + " absent de " + r);
	}

	/** Position de l'entrée de ce libellé dans le menu latéral, -1 sans elle. */
	private static int slideIndex(Activity a, String label) {
		ListView menu = a.findViewById(R.id.listSlide);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (label.equals(((SlideElement) menu.getAdapter().getItem(i)).getLabel())) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * The latest dialog built, whether or not it is still showing.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** La liste à l'écran du programme (niveau courant du ViewFlipper). */
	private static ListView level(CategoryActivity a) {
		// Each level of the program is a separate ListView child of the flipper, and the level on
		// screen is the flipper's current child.
		return (ListView) ((ViewFlipper) a.findViewById(R.id.liste_elements)).getCurrentView();
	}

	private CategoryActivity program() {
		final CategoryActivity a = (CategoryActivity) openModule("Programme");
		// The first level's adapter is set some time after opening, so callers wait for it.
		waitFor(() -> level(a).getAdapter() != null);
		return a;
	}

	/** Touche la ligne et attend le niveau suivant du programme. */
	private void down(CategoryActivity a, String text) {
		// Keeps the current list so that the wait ends when the flipper shows a different ListView
		// instance.
		ListView before = level(a);
		tap(before, text);
		waitFor(() -> level(a) != before);
	}

	private static void back(Activity a) {
		// Only the key-down event is sent, directly to the activity's onKeyDown.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Programme -> jour -> « Tous » : la liste des séances de ce jour, par heure. */
	private ActivityController<EventsSchedulActivity> day(String dayNumber) {
		CategoryActivity a = program();
		down(a, dayNumber);
		// The "Tous" row of a date opens that date's sessions in another activity; its intent is
		// taken here and that activity is built and set up.
		tap(level(a), a.getString(R.string.all));
		Intent i = shadowOf(a).getNextStartedActivity();
		ActivityController<EventsSchedulActivity> c = Robolectric.buildActivity(EventsSchedulActivity.class, i).setup();
		// The session list is filled after setup, so the wait holds until its adapter exists.
		waitFor(() -> ((ListView) c.get().findViewById(R.id.listviewperso)).getAdapter() != null);
		return c;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Les jours, puis catégories et sous-catégories, avec leurs nombres de séances. */
	@Test
	public void parcoursDatesCategories() {
		CategoryActivity a = program();
		List<String> jours = rows(level(a));
		// Two dates, each with two sessions, shown by the trailing "(2)".
		assertEquals(2, jours.size());
		assertTrue(jours.get(0), jours.get(0).contains("18") && jours.get(0).endsWith("(2)"));
		assertTrue(jours.get(1), jours.get(1).contains("19") && jours.get(1).endsWith("(2)"));

		down(a, "18");
		// Date 18 has the "Tous" row and one category; Conférences splits into two sub-categories
		// of one session each, 1 + 1 = 2.
		assertEquals(Arrays.asList("Tous | (2)", "Conférences | (2)"), rows(level(a)));
		down(a, "Conférences");
		assertEquals(Arrays.asList("Tous | (2)", "Ateliers | (1)", "Plénières | (1)"), rows(level(a)));
		// Retour : un niveau par appui ; la même date rouverte n'a toujours qu'un « Tous »
		back(a);
		assertEquals(Arrays.asList("Tous | (2)", "Conférences | (2)"), rows(level(a)));
		// Two back presses from the sub-category level reach the date list.
		back(a);
		assertEquals(2, rows(level(a)).size());
		down(a, "18");
		down(a, "Conférences");
		// Reopening the same path still gives a single "Tous" row, not one more per visit.
		assertEquals(Arrays.asList("Tous | (2)", "Ateliers | (1)", "Plénières | (1)"), rows(level(a)));

		tap(level(a), "Plénières");
		// A leaf sub-category opens the session list holding only its own sessions.
		EventsSchedulActivity l = follow(a);
		waitFor(() -> list(l, R.id.listviewperso).getAdapter() != null);
		List<String> r = rows(list(l, R.id.listviewperso));
		assertEquals(1, r.size());
		assertTrue(r.get(0), r.get(0).contains("Ouverture du salon"));
	}

	/** Un jour montre ses propres séances par heure, puis par lieu ; une séance ouvre sa fiche. */
	@Test
	public void seancesParHeureEtParLieu() {
		EventsSchedulActivity l = day("19").get();
		List<String> r = rows(list(l, R.id.listviewperso));
		assertEquals(2, r.size());
		// Rows read hour | title | room, sorted by hour, with day 19's sessions only.
		assertTrue(r.get(0), r.get(0).startsWith("10h | Imagerie 3D au cabinet | Salle A"));
		assertTrue(r.get(1), r.get(1).startsWith("18h | Cocktail des exposants | Salle B"));

		slide(l, l.getString(R.string.order));
		// Item 1 of the order dialog switches to the place adapter, whose rows start with the
		// room.
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> list(l, R.id.listviewperso).getAdapter() instanceof PlaceAdapter);
		r = rows(list(l, R.id.listviewperso));
		assertTrue(r.get(0), r.get(0).startsWith("Salle A | Imagerie 3D au cabinet"));
		assertTrue(r.get(1), r.get(1).startsWith("Salle B | Cocktail des exposants"));

		tap(list(l, R.id.listviewperso), "Cocktail");
		FicheSchedulActivity f = follow(l);
		assertTrue(texts(f.findViewById(R.id.encar_titre_fiche)).contains("Cocktail des exposants"));
	}

	/** La fiche d'une séance liste son fichier et ses intervenants ; une fiche sans fichier n'en montre pas. */
	@Test
	public void ficheSeanceFichiersIntervenants() {
		EventsSchedulActivity l = day("18").get();
		tap(list(l, R.id.listviewperso), "Ouverture du salon");
		FicheSchedulActivity f = follow(l);
		ListView infos = list(f, R.id.listviewInfos);
		// The description keeps its two trailing line breaks; the file title "Programme" sits
		// under Fichiers, before the speakers.
		assertEquals(Arrays.asList("Description | Discours d'ouverture et présentation du programme.\n\n", "Fichiers", "Programme",
				"Intervenants", "Dr Claire Martin | Professeur d'orthodontie - CHU de Paris"), rows(infos));
		tap(infos, "Programme");
		// The file row opens the file's address on the test host with ACTION_VIEW.
		Intent doc = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, doc.getAction());
		assertEquals(host + "/data/1/schedule/files/programme.pdf", doc.getDataString());

		// 102 n'a pas de fichier
		tap(list(l, R.id.listviewperso), "Atelier aligneurs");
		// The session list l is still live, so it can open a second detail screen.
		FicheSchedulActivity g = follow(l);
		List<String> r = rows(list(g, R.id.listviewInfos));
		assertFalse(r.toString(), r.contains("Fichiers"));
		// Without a file section, the last row is still the speaker.
		assertEquals("Dr Paul Durand | Orthodontiste - Cabinet Durand", r.get(r.size() - 1));
	}

	/** Un intervenant de la séance ouvre sa fiche, qui liste ses séances, qui ouvrent la leur. */
	@Test
	public void seanceVersIntervenantEtRetour() {
		EventsSchedulActivity l = day("19").get();
		tap(list(l, R.id.listviewperso), "Imagerie 3D");
		FicheSchedulActivity f = follow(l);
		List<String> r = rows(list(f, R.id.listviewInfos));
		assertTrue(r.toString(), r.containsAll(Arrays.asList("Intervenants", "Dr Claire Martin | Professeur d'orthodontie - CHU de Paris",
				"Dr Paul Durand | Orthodontiste - Cabinet Durand")));

		tap(list(f, R.id.listviewInfos), "Dr Paul Durand");
		SpeakerFicheActivity s = follow(f);
		assertTrue(texts(s.findViewById(R.id.encar_titre_fiche)).containsAll(Arrays.asList("Dr Paul Durand", "Orthodontiste - Cabinet Durand")));
		r = rows(list(s, R.id.listviewInfos));
		assertEquals("Programme", r.get(0));
		assertEquals(3, r.size());
		// The speaker's two sessions follow the "Programme" header in no fixed order, so each
		// title is accepted at index 1 or 2; Atelier aligneurs also shows its room.
		assertTrue(r.toString(), r.get(1).startsWith("Atelier aligneurs | Salle B") || r.get(2).startsWith("Atelier aligneurs | Salle B"));
		assertTrue(r.toString(), r.get(1).startsWith("Imagerie 3D au cabinet") || r.get(2).startsWith("Imagerie 3D au cabinet"));

		tap(list(s, R.id.listviewInfos), "Atelier aligneurs");
		FicheSchedulActivity g = follow(s);
		assertTrue(texts(g.findViewById(R.id.encar_titre_fiche)).contains("Atelier aligneurs"));
	}

	/** La note /5 et la note écrite d'une séance sont gardées, la cochent en favori et se revoient. */
	@Test
	public void noteEtCommentaireDeSeance() {
		ActivityController<EventsSchedulActivity> c = day("18");
		EventsSchedulActivity l = c.get();
		tap(list(l, R.id.listviewperso), "Ouverture du salon");
		FicheSchedulActivity f = follow(l);
		slide(f, f.getString(R.string.mv_note_sheet));
		((RatingBar) dialog().findViewById(R.id.ratingbar)).setRating(4);
		// ok confirms the rating; the written note below is saved the same way.
		ok(dialog());
		slide(f, f.getString(R.string.mv_manuscrit));
		((EditText) dialog().findViewById(R.id.commentaire)).setText("Très clair");
		ok(dialog());
		// Once the rating and the written note are saved, the favourite box is checked.
		assertTrue(((CheckBox) f.findViewById(R.id.favorite_button)).isChecked());

		// retour à la liste, rechargée, et nouvelle ouverture de la fiche
		f.finish();
		// Cycling the list activity through pause, stop, restart, start and resume makes it
		// reload, and the loading screen turning GONE marks the end of the reload.
		c.pause().stop().restart().start().resume();
		waitFor(() -> l.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
		// Row 0, built again from the adapter, must show the favourite left by the notes.
		assertTrue(((CheckBox) list(l, R.id.listviewperso).getAdapter().getView(0, null, null).findViewById(R.id.favorite_button)).isChecked());
		tap(list(l, R.id.listviewperso), "Ouverture du salon");
		FicheSchedulActivity g = follow(l);
		assertTrue(((CheckBox) g.findViewById(R.id.favorite_button)).isChecked());
		slide(g, g.getString(R.string.mv_note_sheet));
		// Exact match: the stored rating is 4 out of 5.
		assertEquals(4f, ((RatingBar) dialog().findViewById(R.id.ratingbar)).getRating(), 0f);
		slide(g, g.getString(R.string.mv_manuscrit));
		assertEquals("Très clair", ((EditText) dialog().findViewById(R.id.commentaire)).getText().toString());
	}

	/** La note audio s'enregistre au micro, est gardée à la fermeture et se relit ensuite. */
	@Test
	public void noteAudioDeSeance() {
		ActivityController<EventsSchedulActivity> c = day("18");
		EventsSchedulActivity l = c.get();
		tap(list(l, R.id.listviewperso), "Atelier aligneurs");
		FicheSchedulActivity f = follow(l);

		slide(f, f.getString(R.string.mv_audio));
		AlertDialog d = dialog();
		Button rec = d.findViewById(R.id.rec);
		rec.performClick();
		// The record button reads stop while recording and goes back to rec once stopped.
		assertEquals(f.getString(R.string.stop), rec.getText().toString());
		rec.performClick();
		assertEquals(f.getString(R.string.rec), rec.getText().toString());
		ok(d);
		assertTrue(((CheckBox) f.findViewById(R.id.favorite_button)).isChecked());

		// le fichier gardé est celui de la séance ; il se relit (7,5 s sur le haut-parleur simulé)
		f.finish();
		c.pause().stop().restart().start().resume();
		waitFor(() -> l.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
		tap(list(l, R.id.listviewperso), "Atelier aligneurs");
		FicheSchedulActivity g = follow(l);
		// The saved file is named after session 102, Atelier aligneurs, under media/record on
		// external storage.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/record/agenda_102.3gp";
		// ShadowMediaPlayer needs media info for a data source before it can play that source;
		// 7500 is the length in milliseconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(7500, 0));
		slide(g, g.getString(R.string.mv_audio));
		AlertDialog e = dialog();
		Button play = e.findViewById(R.id.play_pause);
		play.performClick();
		assertEquals(g.getString(R.string.stop), play.getText().toString());
		// The progress bar counts whole seconds, so 7500 ms gives a maximum of 7.
		assertEquals(7, ((ProgressBar) e.findViewById(R.id.progress)).getMax());
		play.performClick();
		assertEquals(g.getString(R.string.play), play.getText().toString());
	}

	/** Le micro pris par une autre application. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		/**
		 * Each call to start throws IllegalStateException before any recording begins.
		 */
		@Implementation
		protected void start() {
			throw new IllegalStateException("micro occupé");
		}
	}

	/** Micro occupé : l'enregistrement ne démarre pas, et la fermeture ne garde aucune note. */
	@Test
	@Config(shadows = BusyMicrophone.class)
	public void noteAudioMicroOccupe() {
		EventsSchedulActivity l = day("18").get();
		tap(list(l, R.id.listviewperso), "Atelier aligneurs");
		FicheSchedulActivity f = follow(l);

		slide(f, f.getString(R.string.mv_audio));
		AlertDialog d = dialog();
		Button rec = d.findViewById(R.id.rec);
		rec.performClick();
		// The failed start leaves the button on rec.
		assertEquals(f.getString(R.string.rec), rec.getText().toString());
		ok(d);
		// No note was saved, so the favourite box stays unchecked.
		assertFalse(((CheckBox) f.findViewById(R.id.favorite_button)).isChecked());
	}

	/** « Localisation » ouvre le plan de la séance avec sa position ; une séance sans position n'a pas l'entrée. */
	@Test
	public void localiserSeance() {
		EventsSchedulActivity l = day("18").get();
		tap(list(l, R.id.listviewperso), "Ouverture du salon");
		FicheSchedulActivity f = follow(l);
		slide(f, f.getString(R.string.location));
		// The location entry starts LocationActivity with the map and the session's positions as
		// serializable extras.
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("Hall 1", ((Map) i.getSerializableExtra("map")).getTitle());
		// One position for this session, on the map Hall 1.
		assertEquals(1, ((ArrayList<?>) i.getSerializableExtra("geolocs")).size());

		tap(list(l, R.id.listviewperso), "Atelier aligneurs");
		FicheSchedulActivity g = follow(l);
		// A result of -1 from slideIndex means the session has no location entry.
		assertEquals(-1, slideIndex(g, g.getString(R.string.location)));
	}

	private SpeakerListActivity speakers() {
		final SpeakerListActivity a = (SpeakerListActivity) openModule("Intervenants");
		// The speaker list is filled after opening, like the program.
		waitFor(() -> list(a, R.id.listviewperso).getAdapter() != null);
		return a;
	}

	/** La liste des intervenants (le VIP en tête, sections), puis la fiche avec contacts et documents. */
	@Test
	public void listeEtFicheIntervenant() {
		SpeakerListActivity a = speakers();
		List<String> r = rows(list(a, R.id.listviewperso));
		// The four rows include section headers: "D" at index 2 heads Durand's row.
		assertEquals(4, r.size());
		assertEquals("Dr Claire Martin | Professeur d'orthodontie - CHU de Paris", r.get(1));
		assertEquals("D", r.get(2));
		assertEquals("Dr Paul Durand | Orthodontiste - Cabinet Durand", r.get(3));

		tap(list(a, R.id.listviewperso), "Dr Claire Martin");
		SpeakerFicheActivity s = follow(a);
		ListView infos = list(s, R.id.listviewInfos);
		r = rows(infos);
		assertTrue(r.toString(), r.containsAll(Arrays.asList("Contact", "Adresse | 1 avenue Claude Vellefaux, Paris",
				"Téléphone | 0142000000", "E-mail | c.martin@chu.test", "Documentations", "Programme")));
		// The phone row starts ACTION_CALL with a tel: URI, the e-mail row a mailto: URI, and the
		// document row the file's address.
		tap(infos, "Téléphone");
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0142000000", call.getDataString());
		tap(infos, "E-mail");
		assertEquals("mailto:c.martin@chu.test", shadowOf(s).getNextStartedActivity().getDataString());
		tap(infos, "Document 1");
		assertEquals(host + "/data/1/schedule/files/programme.pdf", shadowOf(s).getNextStartedActivity().getDataString());
	}

	/** Favori depuis la liste ; note /5 et note écrite de l'intervenant gardées et revues. */
	@Test
	public void favoriEtNotesIntervenant() {
		SpeakerListActivity a = speakers();
		ListView l = list(a, R.id.listviewperso);
		// Index 3 is Durand's row. Clicking the box on one built view and then reading a newly
		// built view at the same index shows that the favourite was stored.
		CheckBox fav = l.getAdapter().getView(3, null, l).findViewById(R.id.favorite_button);
		fav.performClick();
		assertTrue(((CheckBox) l.getAdapter().getView(3, null, l).findViewById(R.id.favorite_button)).isChecked());

		tap(l, "Dr Paul Durand");
		SpeakerFicheActivity s = follow(a);
		// The detail screen reads the same stored favourite.
		assertTrue(((CheckBox) s.findViewById(R.id.favorite_button)).isChecked());
		slide(s, s.getString(R.string.mv_note_sheet));
		((RatingBar) dialog().findViewById(R.id.ratingbar)).setRating(3);
		ok(dialog());
		slide(s, s.getString(R.string.mv_manuscrit));
		((EditText) dialog().findViewById(R.id.commentaire)).setText("À revoir");
		ok(dialog());

		// The list activity is still live; a second tap opens a new detail screen whose dialogs
		// must read back the saved values.
		tap(l, "Dr Paul Durand");
		SpeakerFicheActivity t = follow(a);
		slide(t, t.getString(R.string.mv_note_sheet));
		assertEquals(3f, ((RatingBar) dialog().findViewById(R.id.ratingbar)).getRating(), 0f);
		slide(t, t.getString(R.string.mv_manuscrit));
		assertEquals("À revoir", ((EditText) dialog().findViewById(R.id.commentaire)).getText().toString());
	}
}
