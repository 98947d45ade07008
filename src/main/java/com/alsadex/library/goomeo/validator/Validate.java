package com.alsadex.library.goomeo.validator;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Runs validators in insertion order and stops at the first failure, keeping only that validator's
 * message.
 */
public class Validate extends AbstractValidate {
	/**
	 * _validators : Liste de tous les validateurs utilises pour verifier la validation du contenu
	 */

	protected ArrayList<Validator> _validators;
	/**
	 * _message : message affiche lorsque la verification d'un parametre est fausse.
	 */
	protected String _message;
	/**
	 * _champ qui est verifier
	 */
	protected TextView _source;

	public Validate(TextView source) {
		_validators = new ArrayList<Validator>();
		_message = new String();
		_source = source;
	}

	public void addValidator(Validator validator) {
		_validators.add(validator);
	}

	public boolean isValid(Object value) {
		boolean result = true;
		// Reset on each call so getMessages() is empty after a successful check.
		_message = new String();
		for (Validator validator : _validators) {
			if (!validator.isValid(value)) {
				result = false;
				_message = validator.getMessage();
				break;
			}
		}
		return result;
	}

	public String getMessages() {
		return _message;
	}

	public TextView getSource() {
		return _source;
	}
}
