package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;
import com.google.zxing.client.result.ParsedResult;

import java.util.ArrayList;

/**
 * Base des actions proposées pour un code lu : un titre, le contenu affiché et des boutons,
 * chacun lançant son intent.
 */
public abstract class ResultHandler {

  protected final Activity activity;
  protected final ParsedResult result;
  /**
   * buttons and intents are parallel lists: entry i of one matches entry i of the other. Only
   * addButton writes them, which keeps them the same length.
   */
  private final ArrayList<Integer> buttons = new ArrayList<Integer>();
  private final ArrayList<Intent> intents = new ArrayList<Intent>();

  /**
   * Package-private, so only handlers in this package can extend it.
   */
  ResultHandler(Activity activity, ParsedResult result) {
    this.activity = activity;
    this.result = result;
  }

  /** Ajoute un bouton : son libellé et l'intent qu'il lance. */
  protected final void addButton(int text, Intent intent) {
    buttons.add(text);
    intents.add(intent);
  }

  public final int getButtonCount() {
    return buttons.size();
  }

  public final int getButtonText(int index) {
    return buttons.get(index);
  }

  /**
   * index must be below getButtonCount. When no app can take the intent, the error is logged and
   * shown in a dialog instead of crashing.
   */
  public void handleButtonPress(int index) {
    try {
      activity.startActivity(intents.get(index));
    } catch (ActivityNotFoundException e) {
      GoomeoApp.logException("Aucune application pour " + intents.get(index), e);
      new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.msg_intent_failed)
          .setPositiveButton(R.string.button_ok, null).show();
    }
  }

  /** Le type du code, en titre. */
  public abstract int getDisplayTitle();

  public CharSequence getDisplayContents() {
    // Removes carriage returns so CRLF line breaks show as single breaks.
    return result.getDisplayResult().replace("\r", "");
  }

  /** Recherche web du texte donné. */
  static Intent webSearch(String query) {
    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
    intent.putExtra(SearchManager.QUERY, query);
    return intent;
  }

  /** Le premier élément d'une liste de champs, ou null. */
  static String first(String[] values) {
    // Gives null for both a missing list and an empty one.
    return values != null && values.length > 0 ? values[0] : null;
  }
}
