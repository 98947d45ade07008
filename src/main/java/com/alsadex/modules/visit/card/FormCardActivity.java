/*
 * Edits the visitor's business card. onCreate fills six fields from the mv_card_* preferences, and
 * the button runs save. save checks that the name is not empty and that a phone or a mail is
 * given, then writes every field back and closes the screen.
 */
package com.alsadex.modules.visit.card;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.validator.AbstractValidate;
import com.alsadex.library.goomeo.validator.Validate;
import com.alsadex.library.goomeo.validator.editText.NotEmptyValidator;
import com.alsadex.library.goomeo.validator.editText.OrTwoFieldsEmptyValidator;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

/**
 * Formulaire de la carte de visite : un nom, et un téléphone ou un e-mail, sont obligatoires.
 * Les champs sont gardés dans les préférences mv_card_*.
 */
public class FormCardActivity extends ModuleActivity {

	/**
	 * KEYS and FIELDS are parallel arrays: index i ties a preference key to its EditText, so both
	 * must keep the same order and length.
	 */
	private static final String[] KEYS = { "mv_card_name", "mv_card_phone", "mv_card_mail",
			"mv_card_address", "mv_card_site", "mv_card_badge" };
	private static final int[] FIELDS = { R.id.name, R.id.phone, R.id.email, R.id.address, R.id.site, R.id.badge };

	private EditText[] mFields = new EditText[FIELDS.length];
	private SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.module_visite_card_form);

		// The module design styles the action bar and background, and the home action returns to
		// the event menu.
		com.alsadex.models.Module design = ModuleContainer.getModDesign();
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getIntent().getStringExtra("title"));
		setModuleDesign(actionBar, (LinearLayout) findViewById(R.id.screen_background), design);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
		setHomeButtonStyle(actionBar, design);

		// On reprend la carte déjà saisie
		mPrefs = getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
		for (int i = 0; i < FIELDS.length; i++) {
			mFields[i] = (EditText) findViewById(FIELDS[i]);
			mFields[i].setText(mPrefs.getString(KEYS[i], ""));
		}

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Vérifie les champs ; le premier refus est affiché sur son champ, sinon la carte est
	 * enregistrée (un champ vide est retiré des préférences) et l'écran se ferme.
	 */
	private void save() {
		// Index 0 is the name, and indexes 1 and 2 are phone and mail, following the FIELDS order.
		Validate name = new Validate(mFields[0]);
		name.addValidator(new NotEmptyValidator());
		AbstractValidate[] checks = { name, new OrTwoFieldsEmptyValidator(mFields[1], mFields[2]) };
		// Checks run in order and stop at the first failure, so a missing name is reported before
		// a missing phone and mail.
		for (AbstractValidate check : checks) {
			if (!check.isValid(check.getSource().getText())) {
				check.getSource().setError(check.getMessages());
				check.getSource().requestFocus();
				return;
			}
		}

		SharedPreferences.Editor editor = mPrefs.edit();
		for (int i = 0; i < FIELDS.length; i++) {
			String value = mFields[i].getText().toString();
			// Empty values are removed rather than stored as "", so getString falls back to its ""
			// default when the form reopens.
			if (value.length() > 0) {
				editor.putString(KEYS[i], value);
			} else {
				editor.remove(KEYS[i]);
			}
		}
		// commit writes synchronously, before finish closes the screen.
		editor.commit();
		GoomeoApp.logInformation("Carte de visite enregistrée");
		finish();
	}
}
