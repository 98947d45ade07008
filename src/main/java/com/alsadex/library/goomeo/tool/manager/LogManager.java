package com.alsadex.library.goomeo.tool.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static logger. It writes to the Android log only in developer mode and always appends the
 * message to a five-entry history in shared preferences. The level constants are plain
 * identifiers, not a severity order, and nothing filters by threshold.
 */
public class LogManager {

	/**
	 * Constante indiquant le niveau INFORMATION
	 */
	private static final int LEVEL_INFO = 0;
	/**
	 * Constante indiquant le niveau DEBUG
	 */
	private static final int LEVEL_DEBUG = 1;
	/**
	 * Constante indiquant le niveau ERREUR
	 */
	private static final int LEVEL_ERROR = 2;
	/**
	 * Constante indiquant le niveau VERBOSE
	 */
	private static final int LEVEL_VERBOSE = 3;
	/**
	 * Constante indiquant le niveau WARNING
	 */
	private static final int LEVEL_WARN = 4;

	private static final int LEVEL_WTF = 5;

	/**
	 * Indique s'il faut afficher les logs
	 */
	private static boolean developerMode;

	/**
	 * Contient le nom de l'application, utilisé dans certain cas comme tag
	 */
	private static String applicationName;

	static {
		// Until the first log call runs init(), logging behaves as developer mode.
		developerMode = true;
		applicationName = null;
	}
	
	/**
	 * Lazily copies settings from GoomeoApp on first use. applicationName serves as the
	 * "initialised" flag, so while it stays null both values are fetched again on every call.
	 */
	private static void init(){
		if(applicationName == null){
			developerMode = GoomeoApp.isDeveloperMode();
			applicationName = GoomeoApp.getApplicationName();
		}
	}

	/**
	 * Ecrit un message de log vers un niveau de log donné. Les niveaux possibles sont fournis par les constantes LEVEL_VERBOSE,
	 * LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARN, LEVEL_ERROR, LEVEL_WTF.
	 * 
	 * Cette méthode n'écrit les messages dans le log Android qu'en mode développeur. Toutefois, tous les messages sont également
	 * stockés dans les préférences (les 5 derniers sont conservés).
	 * 
	 * @param level
	 *            Constante indiquant le niveau recommandé pour le message.
	 * @param tag
	 *            Tag à utiliser pour le message
	 * @param message
	 *            Corps du message à loguer
	 */
	public static void log(int level, String tag, String message, Throwable ex) {
		init();

		// Si pas de tag n'est spécifié, on utilise la valeur par défaut pour
		// tous les messages : le nom de l'application.
		String tagToUse = applicationName;
		// A null tag falls back to the application name read in init().
		if (tag != null) {
			tagToUse = tag;
		}

		// Affichage de la trace si le mode développeur est activé.
		if (developerMode) {
			// Sélection du niveau de log
			switch (level) {
			case LEVEL_VERBOSE:
				if (ex != null)
					Log.v(tagToUse, message, ex);
				else
					Log.v(tagToUse, message);
				break;
			case LEVEL_INFO:
				if (ex != null)
					Log.i(tagToUse, message, ex);
				else
					Log.i(tagToUse, message);
				break;
			case LEVEL_WARN:
				if (ex != null)
					Log.w(tagToUse, message, ex);
				else
					Log.w(tagToUse, message);
				break;
			case LEVEL_ERROR:
				if (ex != null)
					Log.e(tagToUse, message, ex);
				else
					Log.e(tagToUse, message);
				break;
			case LEVEL_DEBUG:
				if (ex != null)
					Log.d(tagToUse, message, ex);
				else
					Log.d(tagToUse, message);
				break;
			case LEVEL_WTF:
				if (ex != null)
					Log.wtf(tagToUse, message, ex);
				else
					Log.wtf(tagToUse, message);
				break;
			default:
				// Unknown levels are logged as INFO under the tag already resolved above, so the
				// application name is not looked up again.
				log(LEVEL_INFO, tagToUse, message, null);
				break;
			}
		}

		// On stocke toujours le message
		writeLog(message);
	}

	/**
	 * Ecrit un message de log vers un niveau de log donné, sans exception associée.
	 * 
	 * @param level
	 *            Constante indiquant le niveau recommandé pour le message.
	 * @param tag
	 *            Tag à utiliser pour le message
	 * @param message
	 *            Corps du message à loguer
	 * @see #log(int, String, String, Throwable)
	 */
	public static void log(int level, String tag, String message) {
		log(level, tag, message, null);
	}

	/**
	 * Ecrit un message de log avec le niveau INFORMATION. Utilise la méthode {@link #log(int, String, String) log}, en utilisant le code
	 * LEVEL_INFO comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logInformation(String tag, String message) {
		log(LEVEL_INFO, tag, message);
	}

	/**
	 * Ecrit un message de log avec le niveau WARNING (attention). Utilise la méthode {@link #log(int, String, String) log}, en utilisant le
	 * code LEVEL_WARN comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logWarning(String tag, String message) {
		log(LEVEL_WARN, tag, message);
	}

	/**
	 * Ecrit un message de log avec le niveau DEBUG. Utilise la méthode {@link #log(int, String, String) log}, en utilisant le code
	 * LEVEL_DEBUG comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logDebug(String tag, String message) {
		log(LEVEL_DEBUG, tag, message);
	}

	/**
	 * Ecrit un message de log avec le niveau ERROR (erreur). Utilise la méthode {@link #log(int, String, String) log}, en utilisant le
	 * code LEVEL_ERROR comme niveau.
	 * 
	 * @param tag
	 *            Tag à associer au message
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logError(String tag, String message) {
		log(LEVEL_ERROR, tag, message);
	}

	public static void logError(String tag, String message, Throwable ex) {
		log(LEVEL_ERROR, tag, message, ex);
	}

	/**
	 * Ecrit un message de log avec le niveau VERBOSE. Utilise la méthode {@link #log(int, String, String) log}, en utilisant le code
	 * LEVEL_VERBOSE comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logVerbose(String tag, String message) {
		log(LEVEL_VERBOSE, tag, message);
	}

	/**
	 * Ecrit un message de log avec le niveau INFORMATION. Dans ce cas on utilise le nom de l'application comme tag. Utilise la méthode
	 * {@link #log(int, String, String) log}, en utilisant le code LEVEL_INFO comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logInformation(String message) {
		logInformation(null, message);
	}

	/**
	 * Ecrit un message de log avec le niveau WARNING (attention). Dans ce cas on utilise le nom de l'application comme tag. Utilise la
	 * méthode {@link #log(int, String, String) log}, en utilisant le code LEVEL_WARN comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logWarning(String message) {
		logWarning(null, message);
	}

	/**
	 * Ecrit un message de log avec le niveau DEBUG. Dans ce cas on utilise le nom de l'application comme tag. Utilise la méthode
	 * {@link #log(int, String, String) log}, en utilisant le code LEVEL_DEBUG comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logDebug(String message) {
		logDebug(null, message);
	}

	/**
	 * Ecrit un message de log avec le niveau ERROR (erreur). Dans ce cas on utilise le nom de l'application comme tag. Utilise la méthode
	 * {@link #log(int, String, String) log}, en utilisant le code LEVEL_ERROR comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logError(String message) {
		logError(null, message);
	}

	public static void logError(String message, Exception ex) {
		logError(null, message, ex);

	}

	/**
	 * Ecrit un message de log avec le niveau VERBOSE. Dans ce cas on utilise le nom de l'application comme tag. Utilise la méthode
	 * {@link #log(int, String, String) log}, en utilisant le code LEVEL_VERBOSE comme niveau.
	 * 
	 * @param message
	 *            Message de log
	 * @see #log(int, String, String)
	 */
	public static void logVerbose(String message) {
		logVerbose(null, message);
	}
	
	// Conserve les 5 derniers messages dans les préférences, séparés par "|"
	private static void writeLog(String message){
		// The history is stored under "goomeo_logs" in the app's preferences file, with entries
		// joined by "|". Example: stored "a|b|c|d|e" plus message "f" gives six entries. The
		// oldest is dropped and "b|c|d|e|f" is saved.
		SharedPreferences preferences = GoomeoApp.getContext().getSharedPreferences(GoomeoApp.getPreferencesFilename(), Context.MODE_PRIVATE);
		String logs = preferences.getString("goomeo_logs", "");
		// Splitting an empty string yields one empty element. The first write therefore takes the
		// empty-first-element branch and stores the message alone.
		String[] arrLogs = logs.split("\\|");
		if(arrLogs.length > 0){
			if(!arrLogs[0].equals("")){
				ArrayList<String> arrMsgs = new ArrayList<String>(Arrays.asList(arrLogs));
				arrMsgs.add(message);
				// Only one entry is added per call, so removing one keeps the list at five.
				if(arrMsgs.size() > 5){
					arrMsgs.remove(0);
				}
				String fullMsgs = "";
				for(int i = 0; i < arrMsgs.size(); i++){
					fullMsgs += arrMsgs.get(i);
					if(i < arrMsgs.size()-1)
						fullMsgs+="|";
				}
				
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("goomeo_logs", fullMsgs);
				// commit() writes synchronously, on whichever thread called log.
				edit.commit();
				
			}else{
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("goomeo_logs", message);
				edit.commit();
			}
		}else{
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("goomeo_logs", message);
			edit.commit();
		}
		
	}
}
