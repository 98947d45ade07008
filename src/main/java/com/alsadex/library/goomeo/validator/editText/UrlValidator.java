package com.alsadex.library.goomeo.validator.editText;

import android.webkit.URLUtil;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.validator.Validator;
import com.alsadex.orthotec.R;

public class UrlValidator extends Validator {

	/**
	 * Resolved when the validator is constructed, so GoomeoApp's context must already exist.
	 */
	private String _errorMessage = GoomeoApp.getContext().getString(R.string.validator_url);

	/**
	 * Une valeur vide est acceptee ; sinon elle doit etre une URL http valide.
	 */
	@Override
	public boolean isValid(Object value) {
		String url = ((CharSequence) value).toString();
		return ((url.length() <= 0) || (URLUtil.isHttpUrl(url) && URLUtil.isValidUrl(url)));
	}

	@Override
	public String getMessage() {
		return _errorMessage;
	}

}
