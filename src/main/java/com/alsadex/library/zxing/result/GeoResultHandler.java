/*
 * Offers a single button that passes the parsed geo: URI to ACTION_VIEW, so any app handling geo:
 * URIs can show the place.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alsadex.orthotec.R;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Position géographique : l'afficher sur une carte.
 */
public final class GeoResultHandler extends ResultHandler {

  public GeoResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    addButton(R.string.button_show_map, new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) result).getGeoURI())));
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_geo;
  }
}
