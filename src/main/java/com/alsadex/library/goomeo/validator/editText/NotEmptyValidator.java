package com.alsadex.library.goomeo.validator.editText;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.validator.Validator;
import com.alsadex.orthotec.R;

/**
 * Accepts any non-empty CharSequence; null and empty text fail.
 */
public class NotEmptyValidator extends Validator {
	/**
	 * Indique le message qui doit etre affiche lorsque la valeur est vide.
	 */
	private String _errorMessage;

	/**
	 * Constructeur de la classe par defaut
	 * 
	 */
	public NotEmptyValidator() {
		// The message is resolved once, at construction, from the application context.
		_errorMessage = GoomeoApp.getContext().getString(R.string.validator_empty);
	}

	public boolean isValid(Object value) {
		boolean result = false;
		if (value != null) {
			// Any other non-null type throws ClassCastException here.
			CharSequence test = (CharSequence) value;
			if (test.length() > 0)
				result = true;
		}
		return result;
	}

	public String getMessage() {
		return _errorMessage;
	}

}
