/*
 * Moves a Jackson streaming parser forward until the current field name is the given name,
 * optionally also requiring a given text, then steps one more token so the parser sits on the next
 * token. Parse and read errors are logged through the app rather than thrown.
 */
package com.alsadex.library.requester.utils;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * Outils utiles pour la manipulation du JSON
 * 
 */
public class JsonUtils {
	
	/**
	 * Returns false if the stream ends before the name is reached or if parsing fails. Otherwise
	 * it returns true, with the parser one token past the name.
	 */
	public static boolean goToFirstToken(JsonParser jp, String tokenName)
	{
		boolean retour = true;
		try {

			while (jp.getCurrentName() != tokenName)
				if (jp.nextToken() == null)
					return false;

			// Step from the field name onto the token that follows it, which is what callers read
			// next.
			jp.nextToken();

		} catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			retour = false;
		} catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			retour = false;
		}

		return retour;
	}
	
	/**
	 * Has no return value, so the caller cannot tell whether the name was found, the stream ended,
	 * or an error was logged.
	 */
	public static void goToFirstToken(JsonParser jp, String tokenName, String value)
	{
		try {

			// le texte lu n'est jamais la même instance : comparaison par contenu
			while (jp.getCurrentName() != tokenName
					|| (value == null ? jp.getText() != null : !value.equals(jp.getText())))
				if (jp.nextToken() == null)
					return;

			jp.nextToken();

		} catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		} catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		}
	}	
}
