package com.alsadex.library.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.net.URL;

import twitter4j.auth.AccessToken;

/**
 * Reads and writes the Twitter credentials and profile in the application's private preferences
 * file.
 */
public class TwitterSession
{

    private static final String TWEET_AUTH_KEY = "twitter_auth_key";
    private static final String TWEET_AUTH_SECRET_KEY = "twitter_auth_secret_key";
    private static final String TWEET_USER_NAME = "twitter_user_name";
    private static final String TWEET_USER_PICT = "twitter_user_picture";

    private SharedPreferences sharedPref;
    /**
     * One editor is kept for the whole session; every write method commits through it.
     */
    private SharedPreferences.Editor editor;

    /**
     * Constructeur
     * 
     * @param context
     */
    public TwitterSession(Context context)
    {
        sharedPref = context.getSharedPreferences(
            GoomeoApp.getPreferencesFilename(), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    /**
     * Sauvegarde les identifiants Twiter en cache
     * 
     * @param accessToken
     *            Token / Clef
     * @param username
     *            Nom de l'utilisateur
     * @param profileImage
     *            Image de profile de l'utilisateur
     */
    public void storeAccessToken(AccessToken accessToken, String username,
        URL profileImage)
    {
        // accessToken and profileImage must not be null, or this throws before anything is
        // committed.
        editor.putString(TWEET_AUTH_KEY, accessToken.getToken());
        editor.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret());
        editor.putString(TWEET_USER_NAME, username);
        editor.putString(TWEET_USER_PICT, profileImage.toString());

        // Nothing is written until commit, so the four values are saved together.
        editor.commit();
    }

    /**
     * Supprime les identifiants Twitter et déconnecte l'utilisateur
     */
    public void resetAccessToken()
    {
        // A null value removes the key, so the getters fall back to their defaults afterwards.
        editor.putString(TWEET_AUTH_KEY, null);
        editor.putString(TWEET_AUTH_SECRET_KEY, null);
        editor.putString(TWEET_USER_NAME, null);
        editor.putString(TWEET_USER_PICT, null);

        editor.commit();
    }

    /**
     * Recuperer le nom de l'utilisateur
     * 
     * @return Nom de l'utilisateur
     */
    public String getUsername()
    {
        // Returns an empty string, never null, when no user is stored.
        return sharedPref.getString(TWEET_USER_NAME, "");
    }

    /**
     * Récupérer l'image de l'utilisateur
     * 
     * @return Adresse de l'image de l'utilisateur
     */
    public String getUserPicture()
    {
        return sharedPref.getString(TWEET_USER_PICT, "");
    }

    /**
     * Récuperer le token enregistré
     * 
     * @return Objet AccessToken
     */
    public AccessToken getAccessToken()
    {
        // Returns null unless both token and secret are stored, so a partly saved session counts
        // as disconnected.
        String token = sharedPref.getString(TWEET_AUTH_KEY, null);
        String tokenSecret = sharedPref.getString(TWEET_AUTH_SECRET_KEY, null);

        if (token != null && tokenSecret != null)
            return new AccessToken(token, tokenSecret);
        else
            return null;
    }
}
