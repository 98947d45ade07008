/*
 * Offers one button that opens a mail composer addressed to the scanned address, with the scanned
 * subject and body passed as extras.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alsadex.orthotec.R;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Adresse e-mail : écrire un message, avec l'objet et le texte lus.
 */
public final class EmailAddressResultHandler extends ResultHandler {

  public EmailAddressResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    EmailAddressParsedResult mail = (EmailAddressParsedResult) result;
    // The address goes into the mailto: URI as read, without Uri.encode, unlike the phone and
    // address in the contact handler.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail.getEmailAddress()));
    intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
    intent.putExtra(Intent.EXTRA_TEXT, mail.getBody());
    addButton(R.string.button_email, intent);
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_email_address;
  }
}
