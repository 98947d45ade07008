/*
 * Offers a single button that opens the dialer on the scanned tel: URI. ACTION_DIAL only fills in
 * the number and leaves the call to the user.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alsadex.orthotec.R;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;

/**
 * Numéro de téléphone : le composer.
 */
public final class TelResultHandler extends ResultHandler {

  public TelResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    addButton(R.string.button_dial, new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) result).getTelURI())));
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_tel;
  }
}
