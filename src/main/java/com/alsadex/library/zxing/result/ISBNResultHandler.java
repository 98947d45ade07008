/*
 * Offers a single button that starts a web search on the scanned ISBN text through the shared
 * webSearch helper.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;

import com.alsadex.orthotec.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * ISBN : recherche du livre.
 */
public final class ISBNResultHandler extends ResultHandler {

  public ISBNResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result);
    addButton(R.string.button_book_search, webSearch(((ISBNParsedResult) result).getISBN()));
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_isbn;
  }
}
