/*
 * Offers one button that opens a text message to the scanned number, with the scanned body filled
 * in.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alsadex.orthotec.R;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

/**
 * SMS : écrire le message au premier numéro, texte prérempli.
 */
public final class SMSResultHandler extends ResultHandler {

  public SMSResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    SMSParsedResult sms = (SMSParsedResult) result;
    // Only the first number is used, encoded for the smsto: URI. The body goes in the sms_body
    // extra, which messaging apps read to prefill the text.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(first(sms.getNumbers()))));
    intent.putExtra("sms_body", sms.getBody());
    addButton(R.string.button_sms, intent);
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_sms;
  }
}
