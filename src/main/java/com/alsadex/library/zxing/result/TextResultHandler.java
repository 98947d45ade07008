package com.alsadex.library.zxing.result;

import android.app.Activity;

import com.alsadex.orthotec.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Texte (et tout code déjà traité par l'application) : recherche web du texte.
 */
public final class TextResultHandler extends ResultHandler {

  public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result);
    // Searches the displayed text. rawResult is not used.
    addButton(R.string.button_web_search, webSearch(result.getDisplayResult()));
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_text;
  }
}
