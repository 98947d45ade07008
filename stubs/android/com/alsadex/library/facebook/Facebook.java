/*
 * Remplaçant simple de la copie du SDK Facebook Android (v1), un service de connexion : il ne
 * connecte jamais personne et répond comme le SDK quand l'utilisateur annule. Seuls les membres
 * appelés par l'application sont présents.
 */
package com.alsadex.library.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Session Facebook de l'application.
 */
public class Facebook {

	private String mAccessToken = null;
	private String mUserName = null;
	private String mUserId = null;

	/** L'identifiant d'application ne sert qu'à la connexion, jamais faite ici. */
	public Facebook(String appId) {
	}

	/** Une session n'est valide qu'avec un jeton, que ce remplaçant n'obtient jamais. */
	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	/**
	 * Demande la connexion : la boîte de dialogue se ferme comme si l'utilisateur annulait.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// Unlike the SDK, no dialog opens: onCancel runs on the caller's thread before authorize
		// returns.
		listener.onCancel();
	}

	/** Oublie la session et l'utilisateur. */
	String logout(Context context) {
		mAccessToken = null;
		mUserName = null;
		mUserId = null;
		SessionStore.clear(context);
		return "true";
	}

	void setUser(String name, String id) {
		mUserName = name;
		mUserId = id;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserId() {
		return mUserId;
	}

	/** Jamais connecté ici : pas d'image. */
	public String getUserPicture() {
		return null;
	}

	/**
	 * Résultat de la boîte de dialogue de connexion.
	 */
	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
