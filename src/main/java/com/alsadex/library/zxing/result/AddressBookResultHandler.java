/*
 * Builds the actions for a scanned contact card. The first name, phone, e-mail and address of the
 * card fill an insert-contact intent, which is always offered. Map, dial and e-mail buttons follow
 * only when the matching field exists. Buttons are added in that order, so a button's index
 * depends on which fields the card has.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alsadex.orthotec.R;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * Carte de contact : l'ajouter aux contacts, voir l'adresse sur une carte, appeler, écrire.
 */
public final class AddressBookResultHandler extends ResultHandler {

  public AddressBookResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    AddressBookParsedResult card = (AddressBookParsedResult) result;
    String address = first(card.getAddresses());
    String phone = first(card.getPhoneNumbers());
    String email = first(card.getEmails());

    // first() keeps only the head of each list, so a second phone, e-mail or address on the card
    // does not reach the new contact.
    Intent add = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
    add.putExtra(ContactsContract.Intents.Insert.NAME, first(card.getNames()));
    add.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
    add.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
    add.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
    add.putExtra(ContactsContract.Intents.Insert.COMPANY, card.getOrg());
    add.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, card.getTitle());
    add.putExtra(ContactsContract.Intents.Insert.NOTES, card.getNote());
    addButton(R.string.button_add_contact, add);
    if (address != null) {
      // A geo:0,0 URI with a q parameter asks the map app to search for the encoded address text
      // rather than show fixed coordinates.
      addButton(R.string.button_show_map, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }
    if (phone != null) {
      // The number is encoded so that characters such as spaces or # survive inside the tel: URI.
      addButton(R.string.button_dial, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
    }
    if (email != null) {
      addButton(R.string.button_email, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_address_book;
  }
}
