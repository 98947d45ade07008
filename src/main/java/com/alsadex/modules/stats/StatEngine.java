/*
 * Collects usage records in a per-event file of unsent statistics and uploads them once the app's
 * last tracked activity stops. Activities call init, then increment and decrement; when decrement
 * brings the counter to zero it closes the database and starts SendTask, which appends one record
 * from each of four adapters through save and then calls sendAll. readLines consumes and deletes
 * the file and writeLines rewrites it in full, so save and a failed send both depend on writing
 * back what they read. The static fields set by init must be filled before any file or send call.
 */
package com.alsadex.modules.stats;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.requester.SecureRequester;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatEngine extends Thread {

	private static final String TAG_RUNNING_ACTIVITIES = GoomeoApp.getApplicationName() + ".runningActivities";
	/**
	 * Count of activities between increment and decrement calls; only decrement reaching zero
	 * starts an upload.
	 */
	private static int runningActivities = 0;
	/**
	 * Folder of the unsent file; null until init, and readLines and writeLines build their path
	 * from it.
	 */
	private static File directory = null;
	private static String url = null;
	/**
	 * Session start subtracted in sendAll; if init never ran, that subtraction throws a
	 * NullPointerException, which sendAll catches and turns into a failed send.
	 */
	private static Timestamp startDate = null;
	private final static String UNSENT = "UNSENT";

	/**
	 * Runs the save-then-send sequence in the background; onPostExecute only logs the boolean that
	 * sendAll returned.
	 */
	public static class SendTask extends AsyncTask<Object, Object, Boolean> {

		public SendTask() {
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Tags the adapter queries; save takes its file name from GoomeoApp.getEventId
			// separately.
			int idEvent = GoomeoApp.getEventId();

			// On enregistre les stats des exposants favoris avant de les envoyer
			SQLiteDatabase sqlBase = DatabaseManager.getDB(GoomeoApp.getContext());
			// Each adapter gets a handle from DatabaseManager.getDB just before its query, and the
			// database is closed only after the fourth save.
			DBExhibitorAdapter dbExhibitor = new DBExhibitorAdapter(sqlBase);
			String stats = dbExhibitor.getIdStatsFavotires(idEvent);
			if (StatEngine.save("MYVEXH", stats)) {
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module agenda)");
			} else {
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module agenda)");
			}

			// On enregistre les stats des intervenants favoris avant de les envoyer
			sqlBase = DatabaseManager.getDB(GoomeoApp.getContext());
			DBSpeakerVisiteAdapter dbSpeaker = new DBSpeakerVisiteAdapter(sqlBase);
			stats = dbSpeaker.getIdStatsFavotires(idEvent);
			if (StatEngine.save("MYVSPK", stats)) {
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module agenda)");
			} else {
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module agenda)");
			}

			// On enregistre les stats du module agenda avant de les envoyer
			sqlBase = DatabaseManager.getDB(GoomeoApp.getContext());
			DBSchedulerAdapter dbScheduler = new DBSchedulerAdapter(sqlBase);
			stats = dbScheduler.getIdStatsFavotires(idEvent);
			if (StatEngine.save("MYVSCH", stats)) {
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module agenda)");
			} else {
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module agenda)");
			}

			// On enregistre les stats des produits favoris avant de les envoyer
			sqlBase = DatabaseManager.getDB(GoomeoApp.getContext());
			DBProductsVisiteAdapter dbProducts = new DBProductsVisiteAdapter(sqlBase);
			stats = dbProducts.getIdStatsFavotires(idEvent);
			if (StatEngine.save("MYVPDT", stats)) {
				GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module agenda)");
			} else {
				GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module agenda)");
			}

			// On ferme la bdd
			DatabaseManager.closeDb();

			// False either when the request fails or when sendAll catches a NullPointerException.
			return StatEngine.sendAll();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				GoomeoApp.logInformation("Les données statistiques de la session on bien été communiquées");
			} else {
				GoomeoApp.logException("Une erreur s'est produite lors de l'envoi des données statistiques de la session");
			}
		}
	}

	public static int getRunningActivities(){
		return runningActivities;
	}

	/**
	 * Each call resets the counter and the session start, while url and directory are filled only
	 * on the first call.
	 */
	public static void init() {
		if (url == null) {
			url = GoomeoApp.getSecureCurrentHost();
		}

		if (directory == null) {
			directory = GoomeoApp.getContext().getFilesDir();
		}
		startDate = new Timestamp(Calendar.getInstance().getTime().getTime());

		runningActivities = 0;

		GoomeoApp.logInformation(TAG_RUNNING_ACTIVITIES, "Initialisation");
		GoomeoApp.logInformation(TAG_RUNNING_ACTIVITIES, "Nombre d'activités lancées : " + runningActivities);
	}

	public static void increment() {
		runningActivities++;
		GoomeoApp.logInformation(TAG_RUNNING_ACTIVITIES, "Nombre d'activités lancées : " + runningActivities);
	}

	public static void decrement() {
		runningActivities--;
		GoomeoApp.logInformation(TAG_RUNNING_ACTIVITIES, "Nombre d'activités lancées : " + runningActivities);
		// Only an exact return to zero sends; more decrements than increments make the count
		// negative and send nothing.
		if (runningActivities == 0) {
			try {
				DatabaseManager.closeDb();
			} catch (SQLiteException e) {
				GoomeoApp.logException("Erreur Database", e);
			}
			new SendTask().execute();
		}
	}

	public static int getNbRunActivities() {
		return runningActivities;
	}

	/**
	 * Example: at 125,000 ms, save("MYVEXH", "abc") appends "code:MYVEXH,date:125,data:abc;", with
	 * the date in whole seconds.
	 */
	public static boolean save(String code, String data) {
		Timestamp now = new Timestamp(Calendar.getInstance().getTime().getTime());
		boolean result = true;
		// La ligne de statistique à ajouter
		String stats = "code:" + code + ",date:" + Long.toString(now.getTime() / 1000) + ",data:" + data + ";";
		// On lit les statistiques non-envoyées (si elles existent)
		ArrayList<String> data_lines = readLines();
		// On l'ajoute à la liste des données statistiques
		data_lines.add(stats);
		// On réécrit le fichier des statistiques non-envoyées
		result = writeLines(data_lines);
		if (!result) {
			GoomeoApp.logException("Les données statistiques n'ont pas pu être sauvegardées");
		}

		return result;
	}

	/**
	 * Reads every unsent record, joins them into one string, adds the session duration and posts
	 * it all in a single request.
	 */
	private static boolean sendAll() {
		String idPhone = GoomeoApp.getTerminalID();
		String idEvent = Integer.toString(GoomeoApp.getEventId());
		String lang = Locale.getDefault().getLanguage();
		// An empty or null terminal id falls back to Installation.id with no window, which may
		// itself send a request and create an installation file.
		if (idPhone == null || idPhone.length() == 0) {
			idPhone = Installation.id(GoomeoApp.getContext(), null, GoomeoApp.getEventId());
		}
		Timestamp now;
		boolean resultat = true;
		try {
			now = new Timestamp(Calendar.getInstance().getTime().getTime());

			// Example: start at 10,000 ms and send at 12,999 ms gives 2 seconds; under one second
			// gives 0, so no TIME record is added.
			long sessionTime = (now.getTime() - startDate.getTime()) / 1000;
			ArrayList<String> data_lines = readLines();
			String stats = "";
			for (int i = 0; i < data_lines.size(); i++) {
				stats += data_lines.get(i);
			}
			// Si le temps passé sur les écrans est supérieur à 0, on rajoute la
			// ligne avec ce temps à la fin des données
			if (sessionTime > 0) {
				// The TIME record goes only into the request string, not into data_lines, so a
				// failed send writes back the other records without it.
				stats += "code:TIME,date:" + Long.toString(now.getTime() / 1000) + "," + "data:" + Long.toString(sessionTime) + ";";
			}

			GoomeoApp.logInformation("Envoi des données statistiques de la session (temps passé : " + Long.toString(sessionTime) + " secondes)");
			GoomeoApp.logInformation("Données : " + stats);

			String cible = "/mapi/stats/event";
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("idPhone", idPhone));
			parameters.add(new BasicNameValuePair("idEvent", idEvent));
			parameters.add(new BasicNameValuePair("lang", lang));
			parameters.add(new BasicNameValuePair("stats", stats));
			parameters.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
			// readLines already deleted the file, so a successful request leaves nothing unsent;
			// only a failure writes the lines back.
			resultat = SecureRequester.request(cible, parameters);
			if (!resultat) {
				writeLines(data_lines);
			}
		} catch (NullPointerException e) {
			resultat = false;
		}
		return resultat;
	}

	/**
	 * Returns the records of the current event's unsent file, one entry per stored line, or an
	 * empty list when the file is absent or unreadable.
	 */
	private static ArrayList<String> readLines() {
		String idEvent = Integer.toString(GoomeoApp.getEventId());
		File sendouille = new File(directory, UNSENT + "_" + idEvent);
		ArrayList<String> data = new ArrayList<String>();
		if (sendouille.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(sendouille);
				BufferedInputStream bis = new BufferedInputStream(fis, 8192);
				DataInputStream dis = new DataInputStream(bis);

				char entree;
				String buffer;

				// Reads two-byte chars, matching writeChars, until a newline or the end of the
				// file; the newline is dropped, so "ab\n" stored as six bytes gives "ab".
				while (dis.available() != 0) {
					buffer = "";
					entree = dis.readChar();
					while (entree != '\n' && dis.available() != 0) {
						buffer = buffer + entree;
						entree = dis.readChar();
					}
					data.add(buffer);
				}

				dis.close();
				bis.close();
				fis.close();
				// Deleting here makes the read destructive: a caller keeps records only by passing
				// them to writeLines.
				sendouille.delete();

			} catch (FileNotFoundException e) {
				GoomeoApp.logException("FileNotFound lors de la récupération des statistiques non-envoyées", e);
				// On a read error the partial list is discarded and the file stays in place,
				// because the delete comes after the loop.
				data = new ArrayList<String>();
			} catch (IOException e) {
				GoomeoApp.logException("IOException lors de la récupération des statistiques non-envoyées", e);
				data = new ArrayList<String>();
			}
		}
		return data;
	}

	/**
	 * Replaces the current event's unsent file with the given lines and returns false if opening
	 * or writing fails.
	 */
	private static boolean writeLines(ArrayList<String> data) {
		boolean result = true;
		String idEvent = Integer.toString(GoomeoApp.getEventId());
		File sendouille = new File(directory, UNSENT + "_" + idEvent);

		FileOutputStream fis;
		try {
			// Opening the stream truncates the file, so an empty list leaves an empty file that
			// readLines returns as no records.
			fis = new FileOutputStream(sendouille);
			DataOutputStream dis = new DataOutputStream(fis);
			for (int i = 0; i < data.size(); i++) {
				// Each record is written with a trailing newline as the separator that readLines
				// splits on.
				dis.writeChars(data.get(i).concat("\n"));
			}
			dis.close();
			fis.close();
		} catch (FileNotFoundException e) {
			GoomeoApp.logException("FileNotFound lors de la sauvegarde des statistiques non-envoyées", e);
			result = false;
		} catch (IOException e) {
			GoomeoApp.logException("IOException lors de la sauvegarde des statistiques non-envoyées", e);
			result = false;
		}

		return result;
	}
}
