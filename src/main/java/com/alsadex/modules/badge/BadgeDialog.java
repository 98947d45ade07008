package com.alsadex.modules.badge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.validator.Validate;
import com.alsadex.library.goomeo.validator.editText.NotEmptyValidator;
import com.alsadex.orthotec.R;

/**
 * Fenêtre de saisie du numéro de badge du visiteur. Un champ vide est refusé ; le numéro saisi est
 * gardé dans les préférences (mv_card_badge) et repris par la carte de visite.
 */
public class BadgeDialog {

	private Activity mActivity;
	private Badge mBadge;

	public BadgeDialog(Activity activity, Badge badge) {
		mActivity = activity;
		mBadge = badge;
	}

	/**
	 * @param cancelable la fenêtre peut être fermée sans saisie
	 */
	public void showDialog(boolean cancelable) {
		View form = LayoutInflater.from(mActivity).inflate(R.layout.dialog_badge_form, null);
		final EditText number = (EditText) form.findViewById(R.id.badgeNumber);
		final SharedPreferences prefs = mActivity.getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
		// Prefilled with the saved number, or empty when none is saved yet.
		number.setText(prefs.getString("mv_card_badge", ""));

		final AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle(mBadge.getName())
				.setView(form)
				.setCancelable(cancelable)
				.setPositiveButton(mActivity.getString(R.string.confirm), null)
				.create();
		// getButton returns null before show, so the click listener can only be replaced after
		// this call.
		dialog.show();
		// le bouton ne ferme la fenêtre qu'après validation du champ
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Validate validate = new Validate(number);
				validate.addValidator(new NotEmptyValidator());
				// An empty field keeps the dialog open and shows the error on the field.
				if (!validate.isValid(number.getText())) {
					number.setError(validate.getMessages());
					return;
				}
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("mv_card_badge", number.getText().toString());
				// The same key is read and written by FormCardActivity. commit writes
				// synchronously before the dialog closes.
				edit.commit();
				GoomeoApp.logInformation("Badge enregistré");
				dialog.dismiss();
			}
		});
	}
}
