package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;

/**
 * Lien de l'application (module url, ou lien d'un autre événement) : ouvert dans le navigateur.
 */
public class LinkResultHandler extends GoomeoResultHandler {

	public LinkResultHandler(Activity activity, ParsedResult result, String data) {
		super(activity, result);
	}

	public void openURL(String url) {
		// Sent to whatever app handles ACTION_VIEW for the URL. startActivity throws
		// ActivityNotFoundException if no app does.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
