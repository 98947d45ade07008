package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;

/**
 * Base des actions propres à l'application pour un code lu : l'activité qui ouvre les fiches.
 */
public abstract class GoomeoResultHandler {

	protected Activity activity;

	protected GoomeoResultHandler(Activity activity, ParsedResult result) {
		// Subclasses use this activity to start screens for the scanned code. The result itself is
		// not stored here.
		this.activity = activity;
	}
}
