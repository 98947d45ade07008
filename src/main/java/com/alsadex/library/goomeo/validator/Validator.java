package com.alsadex.library.goomeo.validator;

/**
 * One rule; getMessage() describes a failure reported by isValid.
 */
public abstract class Validator {
	/**
	 * isValid: Validation du Champ
	 * 
	 * @param value
	 *            : valeur a valider
	 * @return booleen. True si valeur acceptee, faux sinon
	 */
	public abstract boolean isValid(Object value);

	/**
	 * getMessage: Message donnant la cause du probleme.
	 * 
	 * 
	 * @return String. Message.
	 */
	public abstract String getMessage();
}
