/*
 * Remplaçant simple de la copie du SDK Facebook Android (v1), un service de connexion : il ne
 * connecte jamais personne et répond comme le SDK quand l'utilisateur annule. Seuls les membres
 * appelés par l'application sont présents.
 */
package com.alsadex.library.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Garde l'utilisateur Facebook dans les préférences.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String NAME = "name";
	private static final String ID = "id";

	/** Recharge l'utilisateur enregistré ; renvoie la validité de la session. */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setUser(prefs.getString(NAME, null), prefs.getString(ID, null));
		// Restores no token, so this always returns false here.
		return session.isSessionValid();
	}

	public static void saveUserInfos(Context context, String name, String id) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString(NAME, name).putString(ID, id).commit();
	}

	static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
