package com.alsadex.library.goomeo.validator.editText;

import android.widget.TextView;

import com.alsadex.library.goomeo.validator.AbstractValidate;
import com.alsadex.library.goomeo.validator.Validate;
import com.alsadex.library.goomeo.validator.Validator;

/**
 * Valide si l'un des champs contient une quelconque valeur. Noter que le validateur ne cherche pas plus loin : si le champ est differant
 * de la string nulle, on considere les 2 champs comme valides.
 * 
 */
public class OrTwoFieldsEmptyValidator extends AbstractValidate {

	/**
	 * Champs a verificer
	 */
	private TextView _field1;
	private TextView _field2;

	/**
	 * Source
	 */
	private TextView source;

	/*
	 * Indique le message qui doit etre affiche lorsque les deux champs sont vides.
	 */
	private String _errorMessage;

	/**
	 * field1 is reported as the source, so the error attaches to the first field.
	 */
	public OrTwoFieldsEmptyValidator(TextView field1, TextView field2) {
		_field1 = field1;
		_field2 = field2;
		source = _field1;
	}

	@Override
	public boolean isValid(Object value) {
		// The value argument is ignored and both fields' current text is read directly. The check
		// fails only when both fields are empty, and then takes NotEmptyValidator's message.
		boolean result = true;
		Validate field1Validator = new Validate(_field1);
		field1Validator.addValidator(new NotEmptyValidator());
		Validate field2Validator = new Validate(_field2);
		field2Validator.addValidator(new NotEmptyValidator());

		if (!field1Validator.isValid(_field1.getText()) && !field2Validator.isValid(_field2.getText())) {
			result = false;
			// _errorMessage stays null until the first failure.
			_errorMessage = field1Validator.getMessages();
		}
		return result;
	}

	@Override
	public String getMessages() {
		return _errorMessage;
	}

	@Override
	public void addValidator(Validator validator) {

	}

	@Override
	public TextView getSource() {
		return source;
	}

}
