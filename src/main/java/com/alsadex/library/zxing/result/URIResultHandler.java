/*
 * Offers a single button that hands the scanned web address to ACTION_VIEW, which opens it in the
 * browser or any app that claims the URI.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alsadex.orthotec.R;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * Adresse web : l'ouvrir dans le navigateur.
 */
public final class URIResultHandler extends ResultHandler {

  public URIResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    addButton(R.string.button_open_browser, new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) result).getURI())));
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_uri;
  }
}
