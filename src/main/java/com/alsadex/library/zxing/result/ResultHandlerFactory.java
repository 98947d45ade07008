/*
 * Turns a decoded barcode Result into the ResultHandler that will act on it. makeResultHandler
 * parses the raw result with the zxing ResultParser, then branches on the parsed type. For address
 * book, email, telephone, SMS and some URI scans, it first records a QRCODE statistic through
 * StatEngine and logs success or failure. A failed save never changes which handler is chosen. Any
 * type without its own branch falls back to TextResultHandler, and the private constructor means
 * the class is only used through its static method.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.zxing.result.EncounterResultHandler;
import com.alsadex.library.goomeo.zxing.result.GoomeoResultHandlerFactory;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;

/**
 * PRODUIT -> ProductResultHandler
 * ISBN -> ISBNResultHandler
 * - -> EncounterResultHandler
 * ADDRESSBOOK -> AddressBookResultHandler
 * EMAIL_ADDRESS -> EmailAddressResultHandler
 * URI -> URIResultHandler
 * GEOLOCALISATION -> GeoResultHandler
 * WIFI -> WifiResultHandler
 * TELEPHONE -> TelResultHandler
 * SMS -> SMSResultHandler
 * CALENDAR -> CalendarResultHandler
 * TEXT -> TextResultHandler
 */

public final class ResultHandlerFactory {

  /**
   * Blocks instantiation, so callers can only reach the static factory method.
   */
  private ResultHandlerFactory() {
    // do nothing
  }

  /**
   * Returns a non-null handler for every parsed type, because the final else covers anything
   * unmatched. Some branches also have side effects, such as saving statistics or passing the
   * contact to EncounterResultHandler, before the handler is returned.
   */
  public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);

    ResultHandler resultHandler;
    
    // Each type matches at most one branch, so the order of the checks does not change the result.
    final ParsedResultType type = result.getType();
    if (type.equals(ParsedResultType.ADDRESSBOOK)) {
    	//STAT
        if (StatEngine.save("QRCODE", "mecard")) {
          GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (scan QRCode)");
        }
        else {
          GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (scan QRCode)");
        }
        // When the menu has module 7, the contact goes to
        // EncounterResultHandler.saveAndGoEncounters(). A TextResultHandler is still returned so
        // the caller always receives a handler.
        if (ModuleContainer.getMenu().hasModule(7)) {
        	new EncounterResultHandler(activity, result).saveAndGoEncounters();
        	resultHandler = new TextResultHandler(activity, result, rawResult);
        }
        else {
        	resultHandler = new AddressBookResultHandler(activity, result);
        }
    } else if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
    	//STAT
        if (StatEngine.save("QRCODE", "mail")) {
          GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (scan QRCode)");
        }
        else {
          GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (scan QRCode)");
        }
    	resultHandler = new EmailAddressResultHandler(activity, result);
    } else if (type.equals(ParsedResultType.PRODUCT)) {
	    resultHandler = new ProductResultHandler(activity, result, rawResult);
    } else if (type.equals(ParsedResultType.URI)) { 
	    // Handle Goomeo QRCode
	    if (!GoomeoResultHandlerFactory.getHandler(result, activity)) {
        	//STAT
	        if (StatEngine.save("QRCODE", "url")) {
	          // Reached only when GoomeoResultHandlerFactory.getHandler returned false for this
	          // URI. When it returns true, no url statistic is saved here.
	          GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (scan QRCode)");
	        }
	        else {
	          GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (scan QRCode)");
	        }
	        resultHandler = new URIResultHandler(activity, result);
	    } else {
          // getHandler returned true, so a TextResultHandler is returned instead of a
          // URIResultHandler.
          resultHandler = new TextResultHandler(activity, result, rawResult);
	    }
    } else if (type.equals(ParsedResultType.WIFI)) {
        resultHandler = new WifiResultHandler(activity, result);
    } else if (type.equals(ParsedResultType.TEXT)) {
      	resultHandler = new TextResultHandler(activity, result, rawResult);
    } else if (type.equals(ParsedResultType.GEO)) {
    	resultHandler = new GeoResultHandler(activity, result);
    } else if (type.equals(ParsedResultType.TEL)) {
    	//STAT
        if (StatEngine.save("QRCODE", "tel")) {
          GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (scan QRCode)");
        }
        else {
          GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (scan QRCode)");
        }
    	resultHandler = new TelResultHandler(activity, result);
    } else if (type.equals(ParsedResultType.SMS)) {
    	//STAT
        if (StatEngine.save("QRCODE", "sms")) {
          GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (scan QRCode)");
        }
        else {
          GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (scan QRCode)");
        }
    	resultHandler = new SMSResultHandler(activity, result);
    } else if (type.equals(ParsedResultType.CALENDAR)) {
    	resultHandler = new CalendarResultHandler(activity, result);
    } else if (type.equals(ParsedResultType.ISBN)) {
        resultHandler = new ISBNResultHandler(activity, result, rawResult);
    } else {
        // Catch-all for any parsed type not listed above.
        resultHandler = new TextResultHandler(activity, result, rawResult);
    }
    
  	return resultHandler;
  }

  /**
   * zxing's ResultParser.parseResult falls back to a plain text result when no specific parser
   * matches, so the type switch always has a type to test.
   */
  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}
