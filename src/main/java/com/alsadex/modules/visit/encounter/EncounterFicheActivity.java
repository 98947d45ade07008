/*
 * Shows the details of one encounter passed in the launching intent and lets the user act on them.
 * onCreate reads the title and the Encounter from the extras and styles the screen from the module
 * design. It then fills an InfosAdapter with one map per non-null field, in the order phone,
 * e-mail, address, site, badge. Tapping a row that carries an "intent" entry launches it, and the
 * action bar's contacts button opens a prefilled new-contact form. Both launches are ignored when
 * no app can handle the intent.
 */
package com.alsadex.modules.visit.encounter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.adapter.InfosAdapter;
import com.alsadex.models.visit.Encounter;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.util.HashMap;

public class EncounterFicheActivity extends ModuleActivity {

	
	private ActionBar actionBar;
	
	//data
	private String title;
	/**
	 * Set once in onCreate and read later by AddContactAction when the button is pressed.
	 */
	private Encounter mEnc;
	
	private com.alsadex.models.Module design;
	
	private ListView mInfos;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Window features must be requested before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
        window.setFormat(PixelFormat.OPAQUE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    	
		setContentView(R.layout.module_scheduler_fiche);

		// The intent must carry extras holding "title" and "encounter", or the reads below fail.
		Bundle b = getIntent().getExtras();
		
		design = ModuleContainer.getModDesign();

		title = b.getString("title");

		mEnc = (Encounter) b.get("encounter");

		mInfos = (ListView) findViewById(R.id.listviewInfos);

		LinearLayout layout = (LinearLayout) findViewById(R.id.screen_background);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		
		actionBar.setTitle(title);
		
		setModuleDesign(actionBar, layout, design);
		
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
		
		setHomeButtonStyle(actionBar, design);
		

		
        actionBar.addAction(new AddContactAction(R.drawable.ic_menu_slide_addressbook, design));
        

		//Show full encounter's information
		
		LinearLayout cadreTitre = (LinearLayout) findViewById(R.id.encar_titre_fiche);
        
		// The title box gets corners of radius 8, filled with the design's average colour.
		RoundRectShape rect = new RoundRectShape(new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, null,
                null);
        ShapeDrawable bg = new ShapeDrawable(rect);
        
        bg.getPaint().setColor(design.getAVGColor());
        
        cadreTitre.setBackgroundDrawable(bg);
		
		TextView titleFiche = (TextView) findViewById(R.id.titre);
		
        TextView infosFiche = (TextView) findViewById(R.id.description);

        String name = mEnc.getName();
		
        titleFiche.setText(name);
        titleFiche.setTextColor(Color.parseColor("#"+design.getHeadTxtColor()));
        infosFiche.setText(String.format(getString(R.string.mv_encounter_date_summary), mEnc.getCompleteDate()));
        infosFiche.setTextColor(Color.parseColor("#"+design.getHeadTxtColor()));
        
        // Each row is a map with a "name" label, a "description" value and, for some rows, an
        // "intent"; a null field gets no row, but an empty string still does.
        InfosAdapter adapter = new InfosAdapter(this, design);

        if (mEnc.getPhone() != null) {
            HashMap<String, Object> tel = new HashMap<String, Object>();
            tel.put("name", getString(R.string.telephone));
            Uri telUri = Uri.parse("tel:" + mEnc.getPhone());
            // ACTION_CALL places the call directly instead of opening the dialer, which Android
            // allows only with the call-phone permission.
            Intent i = new Intent(Intent.ACTION_CALL, telUri);
            
            tel.put("name", getString(R.string.telephone));
            tel.put("description", mEnc.getPhone());
            tel.put("intent", i);
            adapter.addItem(tel);
        }

        if (mEnc.getMail() != null) {
        	HashMap<String, Object> item = new HashMap<String, Object>();
            Uri emailUri = Uri.parse("mailto:" + mEnc.getMail());
            // SENDTO with a mailto URI is only offered to apps that handle e-mail.
            Intent i = new Intent(android.content.Intent.ACTION_SENDTO, emailUri);
            item.put("name", getString(R.string.email));
            item.put("description", mEnc.getMail());
            item.put("intent", i);
            adapter.addItem(item);
        }

        // Address and badge rows carry no intent, so tapping them does nothing.
        if (mEnc.getAddress() != null){
        	HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", getString(R.string.address));
            item.put("description", mEnc.getAddress());
            adapter.addItem(item);
        }

        if (mEnc.getSite() != null) {
        	HashMap<String, Object> item = new HashMap<String, Object>();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The site text is used as the URI as it stands; if no app resolves it, the click
            // handler swallows the failure.
            Uri u = Uri.parse(mEnc.getSite());
            i.setData(u);
            item.put("name", getString(R.string.site));
            item.put("description", mEnc.getSite());
            item.put("intent", i);
            adapter.addItem(item);
        }

        if (mEnc.getBadge() != null) {
        	HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", getString(R.string.badge));
            item.put("description", mEnc.getBadge());
            adapter.addItem(item);
        }

        mInfos.setAdapter(adapter);

        mInfos.setOnItemClickListener(SelectedInfos);

	}
	
	private AdapterView.OnItemClickListener SelectedInfos = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

			// Get data linked to the selected item
			HashMap<String, Object> map = (HashMap<String, Object>) mInfos
					.getItemAtPosition(position);

			// Only rows built with an "intent" entry launch anything.
			if (map.containsKey("intent")) {
				try {
					startActivity((Intent) map.get("intent"));
				} catch (ActivityNotFoundException e) {
					// No installed activity can handle this row's intent.
				}
			}
		}
	};
	
	/**
	 * Action bar button that hands the encounter to the contacts app's insert screen.
	 */
	private class AddContactAction extends ActionBar.StyledAction{

		public AddContactAction(int drawable, com.alsadex.models.Module design) {
			super(drawable, design);
		}

		@Override
		public void performAction(View view) {
			super.performAction(view);
			// Opens the new-contact form; only non-null fields are prefilled, and the badge goes
			// into the notes field.
			Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(Intents.Insert.NAME, mEnc.getName());
            if (mEnc.getPhone()!=null)
            	intent.putExtra(Intents.Insert.PHONE, mEnc.getPhone());
            if (mEnc.getMail()!=null)
            	intent.putExtra(Intents.Insert.EMAIL, mEnc.getMail());
            if (mEnc.getAddress()!=null)
            	intent.putExtra(Intents.Insert.POSTAL, mEnc.getAddress());
            if (mEnc.getBadge()!=null)
            	intent.putExtra(Intents.Insert.NOTES, mEnc.getBadge());

            // Request code that identifies this launch to a result callback.
            int PICK_CONTACT = 0x64;
            
            // With no contacts app installed, pressing the button does nothing.
            try {
            	startActivityForResult(intent, PICK_CONTACT);
            } catch (ActivityNotFoundException e) {
            }
		}
		
	}

}
