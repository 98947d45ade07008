/*
 * Builds the screen where the user chooses what goes into a report and which address receives it.
 * It reads a title and a ReportContent from the intent extras, styles the action bar from the
 * module design, and fills the email field with the address saved by the last send. Each section
 * checkbox is shown and pre-checked when the menu has the matching module, or for encounters when
 * the content has networking; otherwise it is hidden and unchecked. OK hands the field container
 * to SendRepportTask, which reads the email and every checkbox state back from it, so the states
 * set here decide what is sent.
 */
package com.alsadex.modules.visit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.OkCancelBar;
import com.alsadex.models.visit.ReportContent;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

public class SendRepportActivity extends ModuleActivity {

	private Context mContext;
	/**
	 * Container passed to SendRepportTask; the task looks up the email field and all checkboxes
	 * inside it with findViewById, so those views must stay descendants of this layout.
	 */
	private LinearLayout contentFields;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, otherwise Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFormat(PixelFormat.OPAQUE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.module_visite_rapport);
		mContext = this;
		// Both the "title" and "content" extras are read without checks, so callers must supply
		// them; getExtras() returns null when the intent carries none.
		Bundle b = getIntent().getExtras();
		com.alsadex.models.Module design = ModuleContainer.getModDesign();
		String title = b.getString("title");

		ReportContent visite = (ReportContent) b.get("content");

		contentFields = (LinearLayout) findViewById(R.id.contentTextFields);

		LinearLayout mLayout = (LinearLayout) findViewById(R.id.screen_background);

		ActionBar ab = (ActionBar) findViewById(R.id.actionbar);
		ab.setTitle(title);
		setModuleDesign(ab, mLayout, design);
		ab.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
		setHomeButtonStyle(ab, design);
		
		// Recupération de la dernière adresse mail utilisée
		SharedPreferences settings = getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
		// Same key that SendRepportTask writes on every send; the empty default leaves the field
		// blank until a first report has been sent.
		String mail = settings.getString("mv_card_mail", "");

		EditText repportMail = (EditText) findViewById(R.id.masterMail);
		if (mail.length() > 0) {
			repportMail.setText(mail);
		}

		//
		// SEND AUDIO
		//
		CheckBox sendAudio = (CheckBox) findViewById(R.id.sendAudio);
		// Each colour is built by prefixing "#" to the design colour, so getTxtColor must return
		// bare hex digits, e.g. "333333" gives "#333333"; any other form makes Color.parseColor
		// throw.
		sendAudio.setTextColor(Color.parseColor("#" + design.getTxtColor()));

		OkCancelBar barButtons = (OkCancelBar) findViewById(R.id.okCancelBar);
		Button cancel = barButtons.getCancelButton();
		Button ok = barButtons.getOkButton();

		//
		// EXHIBITORS
		//
		CheckBox exhib = (CheckBox) findViewById(R.id.sendExhib);
		// Label is the title of module 7, " : ", then the title of module 9, and the box starts
		// checked so the section is sent by default.
		if (ModuleContainer.getMenu().hasModule(9)) {
			exhib.setTextColor(Color.parseColor("#" + design.getTxtColor()));
			exhib.setText(ModuleContainer.getMenu().getTitleModule(7) + " : "
			        + ModuleContainer.getMenu().getTitleModule(9));
			exhib.setChecked(true);
			exhib.setVisibility(View.VISIBLE);
		} else {
			// Hidden boxes are also unchecked because the task reads isChecked() without looking
			// at visibility, so a hidden but checked box would still add its section.
			exhib.setVisibility(View.GONE);
			exhib.setChecked(false);
		}
		//
		// SCHEDULLER
		//
		CheckBox schedul = (CheckBox) findViewById(R.id.sendSchedul);
		if (ModuleContainer.getMenu().hasModule(2)) {
			schedul.setTextColor(Color.parseColor("#" + design.getTxtColor()));
			schedul.setText(ModuleContainer.getMenu().getTitleModule(7) + " : "
			        + ModuleContainer.getMenu().getTitleModule(2));
			schedul.setVisibility(View.VISIBLE);
			schedul.setChecked(true);
		} else {
			schedul.setVisibility(View.GONE);
			schedul.setChecked(false);
		}
		//
		// SPEAKERS
		//
		CheckBox spk = (CheckBox) findViewById(R.id.sendSpk);
		if (ModuleContainer.getMenu().hasModule(11)) {
			spk.setTextColor(Color.parseColor("#" + design.getTxtColor()));
			spk.setText(ModuleContainer.getMenu().getTitleModule(7) + " : "
			        + ModuleContainer.getMenu().getTitleModule(11));
			spk.setVisibility(View.VISIBLE);
			spk.setChecked(true);
		} else {
			spk.setVisibility(View.GONE);
			spk.setChecked(false);
		}

		//
		// PRODUCT
		//
		CheckBox pdt = (CheckBox) findViewById(R.id.sendProduct);
		if (ModuleContainer.getMenu().hasModule(14)) {
			pdt.setTextColor(Color.parseColor("#" + design.getTxtColor()));
			pdt.setText(ModuleContainer.getMenu().getTitleModule(7) + " : "
			        + ModuleContainer.getMenu().getTitleModule(14));
			pdt.setVisibility(View.VISIBLE);
			pdt.setChecked(true);
		} else {
			pdt.setVisibility(View.GONE);
			pdt.setChecked(false);
		}

		//
		// ENCOUNTER
		//
		CheckBox network = (CheckBox) findViewById(R.id.sendNetwork);
		// This label ends with a fixed French text instead of a module title.
		if (visite.hasNetworking()) {
			network.setTextColor(Color.parseColor("#" + design.getTxtColor()));
			network.setText(ModuleContainer.getMenu().getTitleModule(7) + " : Mes rencontres");
			network.setChecked(true);
		} else {
			network.setVisibility(View.GONE);
			network.setChecked(false);
		}

		//
		// MENTION LEGALES
		//

		TextView mLTitle = (TextView) findViewById(R.id.mentionleg_title);
		TextView mLContent = (TextView) findViewById(R.id.mentionleg_content);
		CheckBox partageMail = (CheckBox) findViewById(R.id.partageMail);

		// hide legal mentions
		mLTitle.setVisibility(View.GONE);

		// visible if there are legal mentions
		if (visite.getHelpText().length() > 0) {
			// Texte d'aide
			mLTitle.setVisibility(View.VISIBLE);
			mLContent.setVisibility(View.VISIBLE);
			mLContent.setTextColor(Color.parseColor("#" + design.getTxtColor()));
			mLContent.setText(visite.getHelpText());
		} else {
			mLContent.setVisibility(View.GONE);
		}

		// Partage du rapport
		if (visite.getMailText().length() > 0) {
			// The legal-mentions title is hidden first and shown again when either the help text
			// or the share text is non-empty.
			mLTitle.setVisibility(View.VISIBLE);
			partageMail.setVisibility(View.VISIBLE);
			partageMail.setTextColor(Color.parseColor("#" + design.getTxtColor()));
			partageMail.setText(visite.getMailText());
			// The share box starts checked only when getMailButton() returns 1; any other value
			// leaves it unchecked.
			partageMail.setChecked(visite.getMailButton() == 1);
		} else {
			partageMail.setVisibility(View.GONE);
			partageMail.setChecked(false);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new task is created on every click because an AsyncTask instance can be
				// executed only once; it reads the form in onPreExecute on the UI thread.
				SendRepportTask task = new SendRepportTask(SendRepportActivity.this, contentFields);
				task.execute();
			}
		});
	}

}
