/*
 * Application subclass that keeps process-wide settings and state in static fields, so any class
 * can read them without a Context. onCreate stores the application context, refreshes the default
 * time zone, reads the host URLs from string resources and installs a default uncaught-exception
 * handler. The context, the hosts and getPreference are therefore only usable after onCreate has
 * run. Fixed settings are compile-time constants, while event id, terminal id, screen metrics,
 * splash duration and the close flag are mutable statics with plain getters and setters. The log
 * methods forward to LogManager, with or without a tag and throwable.
 */
package com.alsadex.library.goomeo.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alsadex.library.goomeo.exceptions.GoomeoExceptionHandler;
import com.alsadex.library.goomeo.tool.manager.LogManager;
import com.alsadex.orthotec.R;

import java.util.TimeZone;

/**
 * Application : contexte, réglages et état partagés par toute l'application, accessibles en statique.
 */
public class GoomeoApp extends Application {

	// Réglages de l'application (lus aussi depuis des initialiseurs statiques, avant onCreate)
	private static final String APPLICATION_NAME = "Orthotec";
	/**
	 * Also the base of the preferences file name below.
	 */
	private static final String PACKAGE_NAME = "com.alsadex.orthotec";
	/**
	 * getPreference opens the file with this name in private mode: the package name followed by
	 * "_preferences".
	 */
	private static final String PREFERENCES_FILENAME = PACKAGE_NAME + "_preferences";
	private static final String API_KEY = "orthotec-mobile";
	private static final String SECURE_API_KEY = "orthotec-secure";
	private static final String CONTACT_EMAIL = "contact@localhost";
	private static final String HAT_CODE = "orthotec";
	private static final boolean HAT = false;
	private static final boolean DEVELOPER_MODE = false;
	// Evénement de l'application en mode autonome
	private static final int EVENT_ID = 1;

	/**
	 * Public mutable flags read and written directly by other classes; for example, a screen that
	 * loses its shared data sets RESTART_BUG.
	 */
	public static boolean DEMONSTRATION = false;
	public static boolean SPLASH_PART_ALL = false;
	public static String SPLASH_LINK = "";
	public static boolean RESTART_BUG = false;
	public static boolean NEWMAP = true;
	public static int POLL_NEWS_CODE = 1;
	public static int POLL_MSGES_CODE = 2;

	private static Context sContext;
	private static String sHost, sSecureHost, sDemoHost;
	/**
	 * Starts at the standalone EVENT_ID until setEventId replaces it.
	 */
	private static int sEventId = EVENT_ID;
	private static String sTerminalID;
	private static String sScreenSize;
	private static int sScreenDensity;
	/**
	 * Default splash duration until setSplashDuration replaces it.
	 */
	private static int sSplashDuration = 3000;
	private static boolean sCloseApplication = false;
	/**
	 * Set at class load and read again in onCreate, so it holds the default time zone at
	 * application start.
	 */
	private static TimeZone sSystemTimeZone = TimeZone.getDefault();

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first because getPreference dereferences sContext; any call to it before this
		// line throws a NullPointerException.
		sContext = getApplicationContext();
		sSystemTimeZone = TimeZone.getDefault();
		sHost = getString(R.string.hostUrl);
		// The secure host is the same URL as the normal host.
		sSecureHost = sHost;
		sDemoHost = getString(R.string.demoHostUrl);
		// Interception des plantages : trace écrite et envoyée au serveur
		Thread.setDefaultUncaughtExceptionHandler(new GoomeoExceptionHandler());
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getCurrentHost() {
		return sHost;
	}

	public static String getSecureCurrentHost() {
		return sSecureHost;
	}

	public static String getDemoUrl() {
		return sDemoHost;
	}

	public static String getAPIKey() {
		return API_KEY;
	}

	public static String z() {
		return SECURE_API_KEY;
	}

	public static String getApplicationName() {
		return APPLICATION_NAME;
	}

	public static String getApplicationPackageName() {
		return PACKAGE_NAME;
	}

	public static String getPreferencesFilename() {
		return PREFERENCES_FILENAME;
	}

	public static SharedPreferences getPreference() {
		return sContext.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
	}

	public static String getContactEmail() {
		return CONTACT_EMAIL;
	}

	public static String getContactWebsite() {
		// The website contact is the same host URL read in onCreate.
		return sHost;
	}

	public static boolean isDeveloperMode() {
		return DEVELOPER_MODE;
	}

	public static boolean isHat() {
		return HAT;
	}

	public static String getHatCode() {
		return HAT_CODE;
	}

	public static TimeZone getSystemTimeZone() {
		return sSystemTimeZone;
	}

	public static int getEventId() {
		return sEventId;
	}

	public static void setEventId(int id) {
		sEventId = id;
	}

	public static String getTerminalID() {
		return sTerminalID;
	}

	public static void setTerminalID(String id) {
		sTerminalID = id;
	}

	public static String getScreenSize() {
		return sScreenSize;
	}

	public static void setScreenSize(String size) {
		sScreenSize = size;
	}

	public static int getScreenDensity() {
		return sScreenDensity;
	}

	public static void setScreenDensity(int density) {
		sScreenDensity = density;
	}

	public static int getSplashDuration() {
		return sSplashDuration;
	}

	public static void setSplashDuration(int duration) {
		sSplashDuration = duration;
	}

	public static void setCloseApplication(boolean close) {
		// Only sets a flag; callers poll mustCloseApplication and decide what to close.
		sCloseApplication = close;
	}

	public static boolean mustCloseApplication() {
		return sCloseApplication;
	}

	public static void logException(String message) {
		LogManager.logError(message);
	}

	public static void logException(String message, Throwable ex) {
		// This overload passes a null tag to LogManager.
		LogManager.logError(null, message, ex);
	}

	public static void logException(String tag, String message) {
		LogManager.logError(tag, message);
	}

	public static void logException(String tag, String message, Throwable ex) {
		LogManager.logError(tag, message, ex);
	}

	public static void logInformation(String message) {
		LogManager.logInformation(message);
	}

	public static void logInformation(String tag, String message) {
		LogManager.logInformation(tag, message);
	}

	public static void logWarning(String message) {
		LogManager.logWarning(message);
	}

	public static void logWarning(String tag, String message) {
		LogManager.logWarning(tag, message);
	}

	public static void logDebug(String message) {
		LogManager.logDebug(message);
	}

	public static void logVerbose(String tag, String message) {
		LogManager.logVerbose(tag, message);
	}

	public static void logHeap(Class<?> clazz) {
		Tools.logHeap(clazz);
	}
}
