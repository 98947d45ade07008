package com.alsadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.OkCancelBar;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

/**
 * 
 * CLASSE Credit
 * Class affichant le menu crédit 
 *
 */
public class Credit extends Activity {
	/** permet de definir si l'activité crédit a été lancée depuis la liste des evenements */
	private boolean mListEvents = false;

	/** lancement du client email pour envoyer un email au contact */
	private View.OnClickListener goContact = new View.OnClickListener() {
		public void onClick(View v) {
			Uri uri = Uri.parse("mailto:"+GoomeoApp.getContactEmail());
			Intent returnIt = new Intent(Intent.ACTION_SENDTO,uri);
			startActivity(returnIt);
		}
	};
	
	/** lancement du navigateur internet pour ouvrir le site du contact */
	private View.OnClickListener goWebSite = new View.OnClickListener() {
		public void onClick(View v) {
			String blogAdress = GoomeoApp.getContactWebsite();
			Uri myBlogUri = Uri.parse(blogAdress);
			Intent returnIt = new Intent(Intent.ACTION_VIEW, myBlogUri);
			startActivity(returnIt);			
		}
	};
	
	@Override
	public void onStop(){
		// StatEngine counts running activities. The count is decremented only when this screen was
		// not opened from the event list.
		super.onStop();
		/* Si on ne vient pas de la liste des evenements */
		if(!mListEvents)
			StatEngine.decrement();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		
		/* Lorsqu'on reviens dans l'application */
		if(StatEngine.getRunningActivities()==0) 
			StatEngine.init();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		StatEngine.increment();
	}

	/** initialisation de l'activité avec les boutons mail et site internet */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    Bundle extras = getIntent().getExtras();
	    
		// Any extras mean the launch came from ListEvents, which passes "GE". Its value is never
		// read. Statistics are saved only for visits from inside an event.
		if(extras==null){
				if(StatEngine.save("INFO","null"))
					GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite de la page de crédit)");
				else
					GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite de la page de crédit)");
		}	    
		else{
			mListEvents = true;
		}
		
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFormat(PixelFormat.OPAQUE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.credits);
		
		ActionBar actionBar=(ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.menu_credit));
		// From inside an event, home opens the event menu. From the list, it just finishes back to
		// it.
		if(extras==null)
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
		else
			actionBar.setHomeAction(new ReturnAction(R.drawable.ic_title_home_default));
		
		OkCancelBar bar=(OkCancelBar) findViewById(R.id.okCancelBar);
		// The OK button opens the website and the Cancel button mails the contact.
		bar.getOkButton().setOnClickListener(goWebSite);
		bar.getCancelButton().setOnClickListener(goContact);
	}

	public class ReturnAction extends ActionBar.AbstractAction{
		public ReturnAction(int drawable) {
			super(drawable);
		}
		
		public void performAction(View view){
			finish();
		}
	}
}
