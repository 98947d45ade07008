/*
 * Remplaçant simple de la copie du SDK Facebook Android (v1), un service de connexion : il ne
 * connecte jamais personne et répond comme le SDK quand l'utilisateur annule. Seuls les membres
 * appelés par l'application sont présents.
 */
package com.alsadex.library.facebook;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Lance les requêtes Facebook dans un thread et rend la réponse à l'écouteur.
 */
public class AsyncFacebookRunner {

	/** Réponse de l'API Graph à une requête sans jeton d'accès */
	private static final String NO_SESSION = "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used to query information about the current user.\"}}";

	private final Facebook mFb;

	public AsyncFacebookRunner(Facebook fb) {
		mFb = fb;
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				listener.onComplete(mFb.logout(context), null);
			}
		}.start();
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	/** Sans session, l'API Graph répond par une erreur OAuth. */
	public void request(String graphPath, Bundle parameters, String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				// Ignores path, parameters and method; the SDK sends the request, this always
				// hands back the no-session error.
				listener.onComplete(NO_SESSION, state);
			}
		}.start();
	}

	/**
	 * Écouteur des requêtes.
	 */
	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
