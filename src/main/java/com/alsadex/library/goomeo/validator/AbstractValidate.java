/*
 * Contract for checking a value: it collects validators, reports the failure message and exposes
 * the checked TextView.
 */
package com.alsadex.library.goomeo.validator;

import android.widget.TextView;

public abstract class AbstractValidate {
	public abstract void addValidator(Validator validator);

	public abstract boolean isValid(Object value);

	public abstract String getMessages();

	public abstract TextView getSource();
}
