/*
 * Chooses the wall's Twitter action from the token state. With a stored access token it asks
 * whether to disconnect and, on yes, resets the token and shows a logout toast. Without a token it
 * starts authorization.
 */
package com.alsadex.modules.live.wall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.alsadex.library.twitter.TwitterApp;
import com.alsadex.library.twitter.TwitterManager;
import com.alsadex.orthotec.R;

/**
 * Connexion Twitter du wall : propose la déconnexion quand un compte est déjà connecté, sinon
 * lance l'autorisation.
 */
public class WallTwitterManager implements TwitterManager {

	@Override
	public void connect(final TwitterApp twitterApp, final Activity parent) {
		if (twitterApp.hasAccessToken()) {
			// The dialog is not cancelable, so the user must answer yes or no.
			new AlertDialog.Builder(parent)
					.setMessage(parent.getString(R.string.twitter_delete_connection))
					.setCancelable(false)
					.setPositiveButton(parent.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							twitterApp.resetAccessToken();
							Toast.makeText(parent, parent.getString(R.string.twitter_logout), Toast.LENGTH_LONG).show();
						}
					})
					.setNegativeButton(parent.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// No only closes the dialog; the token is kept.
							dialog.cancel();
						}
					}).create().show();
		} else {
			// connexion à twitter
			twitterApp.authorize();
		}
	}
}
