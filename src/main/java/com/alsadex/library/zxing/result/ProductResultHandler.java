/*
 * Offers a single button that runs a web search on the product code in the normalized form ZXing
 * gives for UPC and EAN codes.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;

import com.alsadex.orthotec.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;

/**
 * Code produit (UPC/EAN) : recherche web du code.
 */
public final class ProductResultHandler extends ResultHandler {

  public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result);
    addButton(R.string.button_web_search, webSearch(((ProductParsedResult) result).getNormalizedProductID()));
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_product;
  }
}
