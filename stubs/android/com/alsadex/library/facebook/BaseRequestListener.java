/*
 * Remplaçant simple de la copie du SDK Facebook Android (v1), un service de connexion : il ne
 * connecte jamais personne et répond comme le SDK quand l'utilisateur annule. Seuls les membres
 * appelés par l'application sont présents.
 */
package com.alsadex.library.facebook;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Écouteur de base : les erreurs sont seulement journalisées.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onFacebookError(FacebookError e, Object state) {
		Log.e("Facebook", "Erreur de requête", e);
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e("Facebook", "Erreur de requête", e);
	}

	public void onIOException(IOException e, Object state) {
		Log.e("Facebook", "Erreur de requête", e);
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e("Facebook", "Erreur de requête", e);
	}
}
