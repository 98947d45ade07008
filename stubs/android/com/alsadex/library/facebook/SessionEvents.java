/*
 * Remplaçant simple de la copie du SDK Facebook Android (v1), un service de connexion : il ne
 * connecte jamais personne et répond comme le SDK quand l'utilisateur annule. Seuls les membres
 * appelés par l'application sont présents.
 */
package com.alsadex.library.facebook;

import com.alsadex.library.goomeo.app.GoomeoApp;

/**
 * Événements de connexion et de déconnexion (journalisés).
 */
public class SessionEvents {

	public static void onLoginSuccess() {
		// Logs only; the SDK sample notifies listeners.
		GoomeoApp.logInformation("Facebook : connexion réussie");
	}

	public static void onLoginError(String error) {
		GoomeoApp.logInformation("Facebook : échec de connexion (" + error + ")");
	}

	public static void onLogoutBegin() {
		GoomeoApp.logInformation("Facebook : déconnexion...");
	}

	public static void onLogoutFinish() {
		GoomeoApp.logInformation("Facebook : déconnecté");
	}
}
