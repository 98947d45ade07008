package com.alsadex.modules.stats;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.requester.SecureRequester;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Resolves this install's device id once per process and caches it. The id file is
 * INSTALLATION_<eventId> in the app files dir, so eventId 42 uses INSTALLATION_42.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	/**
	 * Null means not resolved yet in this process. Once set, the same value is returned for any
	 * eventId until reinitSId() is called.
	 */
	private static String sID = null;

	// Retourne l'id du téléphone, en le récupérant à partir du fichier, ou depuis
	// le téléphone directement et en le sauvegardant dans le fichier
	public static String id(Context context, WindowManager window, int eventId) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		ContentResolver resolver = context.getContentResolver();

		// Si l'id du téléphone n'a pas encore été récupéré depuis le début de l'éxécution de l'application
		if (sID == null) {
			GoomeoApp.logInformation("L'instance de l'application n'a pas encore d'ID, vérification du fichier...");

			// On récupère la résolution d'écran
			if (window != null) {
				DisplayMetrics dm = new DisplayMetrics();
				window.getDefaultDisplay().getMetrics(dm);
				
				// On sauvegarde la densité
				GoomeoApp.setScreenDensity(dm.densityDpi);
				
				// On sauvegarde la taille de l'écran
				GoomeoApp.setScreenSize(Integer.toString(dm.widthPixels) + "x" + Integer.toString(dm.heightPixels));
			}

			// Le fichier contenant l'id de l'instance
			File installation = new File(context.getFilesDir(), INSTALLATION + "_" + Integer.toString(eventId));
			// Stays true when the file already exists, so an existing id is read back without
			// sending stats again.
			boolean fichierReconnu = true;
			try {
				if (!installation.exists()) {
					GoomeoApp.logInformation("Le téléphone n'a pas encore de fichier d'identification, tentative de création");

					// On envoie les données du téléphone à usage statistique et on enregistre l'id dans le fichier
					fichierReconnu = writeInstallationFile(installation, telephony, resolver, window, eventId);
				}
				GoomeoApp.logInformation("Tentative de récupération de l'ID du téléphone depuis le fichier");

				// On récupère l'id depuis le fichier
				if (fichierReconnu) {
					// When the write step reports failure, sID stays null and the next call tries
					// the whole sequence again.
					sID = readInstallationFile(installation);
				}
			} catch (Exception e) {
				GoomeoApp.logException("Erreur lors de la tentative de création/récupération de l'ID du téléphone...");
				// Any I/O or other failure surfaces as an unchecked exception to the caller.
				throw new RuntimeException(e);
			}
		}

		// Si l'identifiant récupéré à partir du fichier est vide, on recrée le fichier
		if (sID != null && sID.length() == 0) {
			try {
				File installation = new File(context.getFilesDir(), INSTALLATION + "_" + Integer.toString(eventId));
				GoomeoApp.logInformation("Le téléphone n'a pas encore de fichier d'identification, tentative de création");

				// On envoie les données du téléphone à usage statistique et on enregistre l'id dans le fichier
				boolean fichierReconnu = writeInstallationFile(installation, telephony, resolver, window, eventId);
				GoomeoApp.logInformation("Tentative de récupération de l'ID du téléphone depuis le fichier");

				if (fichierReconnu) {
					sID = readInstallationFile(installation);
				}
			} catch (Exception e) {
				GoomeoApp.logException("Erreur lors de la tentative de création/récupération de l'ID du téléphone...");
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	// Renvoie l'id d'instance à partir du fichier qui contient l'id
	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// Reads the whole file as one string in the platform default charset. The length is cast
		// to int, so the file is expected to be small.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	// Envoie les données du téléphone à usage statistique et sauvegarde l'id dans le fichier ;
	// renvoie true si l'id a été récupéré et les données envoyées
	private static boolean writeInstallationFile(File installation, TelephonyManager telephony, ContentResolver resolver, WindowManager window, int eventId) throws IOException {
		// On ouvre le flux pour écrire dedans
		FileOutputStream out = null;
		try {
			// Opening the stream creates or truncates the file before anything is sent. If opening
			// fails, out stays null: the request still goes out, but the id is not persisted.
			out = new FileOutputStream(installation);
		} catch (FileNotFoundException e) {
			GoomeoApp.logException("Erreur FileOutPuStream", e);
		}
		// On récupère l'id du téléphone
		String id = telephony.getDeviceId();
		// Falls back to ANDROID_ID when the telephony device id is unavailable.
		if (id == null) {
			id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		}
		GoomeoApp.logInformation("Préparation des données du téléphone (ID : " + id + ") à usage statistique");

		// On récupère la résolution d'écran
		String screen = "";
		if (window != null) {
			DisplayMetrics dm = new DisplayMetrics();
			window.getDefaultDisplay().getMetrics(dm);
			screen = Integer.toString(dm.widthPixels) + "x" + Integer.toString(dm.heightPixels);
		}

		// On récupère le nom et la marque du téléphone et la version d'os
		String phoneName = Build.MODEL;
		String brandName = Build.MANUFACTURER;

		String osVersion = Build.VERSION.RELEASE;

		// On récupère la lat/long
		LocationManager lm = (LocationManager) GoomeoApp.getContext().getSystemService(Context.LOCATION_SERVICE);
		LocationProvider lp = lm.getProvider(LocationManager.NETWORK_PROVIDER);
		Location loc = null;
		if (lm != null && lp != null) {
			loc = lm.getLastKnownLocation(lp.getName());
		}
		String latLong = "";
		if (loc != null) {
			// Sent as "lat|long", for example "48.85|2.35". It stays empty when no last known
			// network location exists.
			latLong = String.valueOf(loc.getLatitude()) + "|" + String.valueOf(loc.getLongitude());
		}
		GoomeoApp.logInformation("LatLong :" + latLong);

		GoomeoApp.logInformation("Envoi des données du téléphone à usage statistique");

		// On tente d'envoyer les données
		String cible = "/mapi/stats/dl";
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("idPhone", id));
		parameters.add(new BasicNameValuePair("idEvent", Integer.toString(eventId)));
		parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		parameters.add(new BasicNameValuePair("OSVersion", osVersion));
		parameters.add(new BasicNameValuePair("model", phoneName));
		parameters.add(new BasicNameValuePair("screen", screen));
		parameters.add(new BasicNameValuePair("GPS", latLong));
		parameters.add(new BasicNameValuePair("marque", brandName));
		parameters.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
		// A failed request nulls the id, so nothing is written and false is returned. The
		// truncated file is left empty.
		boolean envoi = SecureRequester.request(cible, parameters);
		if (!envoi) {
			id = null;
		}

		// Si l'id a été récupéré, que les données ont été envoyées et que le flux est ouvert,
		// alors on sauvegarde l'id dans le fichier
		if (out != null) {
			try {
				if (id != null) {
					out.write(id.getBytes());
				}
			} finally {
				out.close();
			}
		}

		// On renvoie si l'id a bien été récupéré et si les données ont bien été envoyées
		return id != null;
	}

	/**
	 * Forces the next id() call to resolve the id again from the file or the device.
	 */
	public static void reinitSId() {
		sID = null;
	}
}
