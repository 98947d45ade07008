package com.alsadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alsadex.cache.ImageCache;
import com.alsadex.json.JCacheEngine;
import com.alsadex.json.JRequester;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.goomeo.tool.Encrypt;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.adapter.EventAdapter;
import com.alsadex.models.Event;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * CLASSE ListEvents
 * Cette classe gère l'affichage des évènements soit par un parcours de la jSON récupérée soit par 
 * les données présentes dans la base Android.
 *
 */
public class ListEvents extends Activity {
	/** Fenêtre de dialogue pour l'AsyncTask de la classe */
	private ProgressDialog actualiseList = null;

	/** Oject ListView permettant d'afficher la liste des évènements augmentée de propriétés spécifiques(nom de l'event, date, etc) */
	private ListView maListViewPerso;

	/** Variable de stop s'il y a un cancel sur la fenetre de loading(passage à VRAI lors de l'executiion de l'AsyncTask quand on appui sur le bouton cancel */
	private volatile boolean annuleLoad=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFormat(PixelFormat.OPAQUE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

	    Tools.logHeap(this.getClass());
	    
		setContentView(R.layout.list_events);

		maListViewPerso = (ListView) findViewById(R.id.listviewperso);

		ActionBar actionBar=(ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.title_listEvent);
		actionBar.addAction(new RefreshAction());
		actionBar.addAction(new SearchAction());

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "com.alsadex.modules.search.SuggestionProvider", 1);
             suggestions.saveRecentQuery(query, null);

            TestRefreshList test = new TestRefreshList();
			actualiseList = ProgressDialog.show(ListEvents.this, getString(R.string.inProgress), getString(R.string.refresh), true);
            test.execute(query);
        }else{
        	/*Récupération de la liste des évènements*/			
    		@SuppressWarnings("unchecked")
    		ArrayList<Event> listItems = (ArrayList<Event>) getIntent().getExtras().get("listEvents");

    		maListViewPerso.setAdapter(new EventAdapter(ListEvents.this, listItems));
    		maListViewPerso.setOnItemClickListener(SelectEvent);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu (final Menu menu){
		menu.removeItem(R.id.menu_pref);
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		
		Intent myIntent;
		
		switch (item.getItemId())                      
		{
		
		case R.id.menu_credit:
			myIntent = new Intent(this,Credit.class);
			myIntent.putExtra("GE", true);
			startActivity(myIntent);
			break;
			
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}
	
	@Override
	public boolean onSearchRequested(){
		return super.onSearchRequested();
	}

	/* SELECTION D'UN EVENT */

	/**
	 * Lors de l'annulation de la fenêtre de chargement, on marque le chargement comme annulé
	 */
	private DialogInterface.OnCancelListener onCancelLoad = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			annuleLoad=true;
		}
	};

	/**
	 * Lorsqu'on presse sur un évènement on lance le thread d'affichage des données(grace au loading)
	 */
	public AdapterView.OnItemClickListener SelectEvent = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View v, int position, final long id) {
			//Stop la possibilité de sélection d'un autre évènement pendant le loading
			maListViewPerso.setOnItemClickListener(null);
			final Event evt = (Event) maListViewPerso.getItemAtPosition(position);

			final HashMap<String, Object> content = new HashMap<String, Object>();
			content.put("event",evt);
			
			if(evt.getEvt_id()>0){

				// chargement évent + splash.
				Thread getSplash = new Thread() {
					public void run() {
						boolean test=false;
						if(evt.getSplash()!=null && evt.getSplash().length()>0){
							try {
								Tools.logHeap(ListEvents.this.getClass());
								String evt_id = String.valueOf(evt.getEvt_id());
								String splashEvent = evt.getSplash();

								ImageCache imgCache = new ImageCache(evt_id);
								Bitmap imgSplash=imgCache.getImage(GoomeoApp.getCurrentHost()+"/data/"+evt_id+"/design/"+splashEvent);

								ByteArrayOutputStream out = new ByteArrayOutputStream();
								imgSplash.compress(Bitmap.CompressFormat.JPEG, 60, out);
								byte[] temp_data = out.toByteArray();
								out.close();
								System.gc();
								System.runFinalization();

								content.put("splash", temp_data); //récupère le splash de l'event dans un tableau

								Tools.logHeap(ListEvents.this.getClass());
							}catch(NullPointerException e){
								System.err.println("Pas de splash");
								test=true;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if(!test && !annuleLoad) {
							//vide le cache des données des modules
							ModuleContainer.resetDatasEvent(); 
							//passage vers l'activité loading
							Intent loadEvent = new Intent(ListEvents.this, LoadEvent.class);
							loadEvent.putExtra("infosEvent",content);
							interrupt();
							actualiseList.dismiss();
							startActivity(loadEvent);
						}else if(test){
							actualiseList.dismiss();
							// le message passe par le fil principal : ce fil-ci peut alors finir
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ListEvents.this,getString(R.string.InternetError), Toast.LENGTH_LONG).show();
								}
							});
						}else if(annuleLoad){
							//Affiche la liste des évènements à la place du loading
							actualiseList.dismiss();
							System.out.println("load annulé");
							annuleLoad=false;
						}
					}

					public void start(){
						super.start();
					}
				};

				// On vérifie si l'évènement cliqué a un password
				if(evt.getPassword()!=null){
					final View alertDialogView  = LayoutInflater.from(ListEvents.this).inflate(R.layout.popup_password_event, null); //récupère l'interface de l'alerte
					AlertDialog.Builder adb = new AlertDialog.Builder(ListEvents.this); //Lance une alerte pour la demande de password
					adb.setView(alertDialogView);
					adb.setTitle(getString(R.string.password)); //définition du titre du popup de demande de password
					adb.setIcon(android.R.drawable.ic_dialog_alert); 

					adb.setPositiveButton("OK", new DialogInterface.OnClickListener() { //Définition du bouton du bas du popup
						public void onClick(DialogInterface dialog, int which) { //Active un comportement au clique sur le bouton "OK"
							// Lance l'écoute sur l'input de password

							EditText et = (EditText) alertDialogView.findViewById(R.id.password_event);
							String passwordResponse=Encrypt.MD5(et.getText().toString()); //récupère le password saisit par l'utilisateur

							dialog.dismiss(); //on ferme la fenêtre

							if(passwordResponse.equals(evt.getPassword())){ //On vérifie si le password saisit est idendique à celui demandé
								actualiseList = ProgressDialog.show(ListEvents.this, getString(R.string.inProgress), getString(R.string.loadEvent), true, true, onCancelLoad);
								getSplash.start();
							}else{
								Toast.makeText(ListEvents.this,getString(R.string.passwordError), Toast.LENGTH_LONG).show();
							}
						}
					});
					adb.setNegativeButton("Annuler", new DialogInterface.OnClickListener() { //Définition du bouton du bas du popup
						public void onClick(DialogInterface dialog, int which) { //Active un comportement au clique sur le bouton "Annuler"
							dialog.cancel(); //ferme la fenêtre
						}
					});
					adb.show();
					maListViewPerso.setOnItemClickListener(SelectEvent); //autorise à nouveau la sélection d'un event
				}else{ //Si l'event n'a pas de password
					actualiseList = ProgressDialog.show(ListEvents.this, getString(R.string.inProgress), getString(R.string.loadEvent), true, true, onCancelLoad);
					maListViewPerso.setOnItemClickListener(SelectEvent); //autorise à nouveau la sélection d'un event
					getSplash.start();
				} 
			}else{
				maListViewPerso.setOnItemClickListener(SelectEvent); //autorise à nouveau la sélection d'un event
			}
		}
	};

    public class TestRefreshList extends AsyncTask<Object, Object, EventAdapter> {
    	private boolean search=false;
    	
    	@Override
		protected EventAdapter doInBackground(Object... serchables) {
    		int count = serchables.length;
    		String serchable=null;
    		if(count==1){
    			serchable=(String)serchables[0];
    			search=true;
    		}

			EventAdapter retour;
			
			if(GoomeoApp.isHat()){
				com.alsadex.library.requester.module.Event lEvent = new com.alsadex.library.requester.module.Event(ListEvents.this);
				retour = new EventAdapter(ListEvents.this, lEvent.getHat(GoomeoApp.getHatCode(), serchable));
			} else {
				JRequester.getEvents(serchable);
				retour = new EventAdapter(ListEvents.this, JCacheEngine.getEvents(search));
			}
			
			return retour;
    	}
    	
        protected void onPostExecute(EventAdapter result) {        	
        	maListViewPerso.setAdapter(result);
    		maListViewPerso.setOnItemClickListener(SelectEvent);
    		result.notifyDataSetChanged();
        	actualiseList.dismiss();
        }
     }
    
    private class RefreshAction implements ActionBar.Action{
		public int getDrawable() {
			return R.drawable.ic_refresh_default;
		}

		public void performAction(View view) {
			TestRefreshList test = new TestRefreshList();
			actualiseList = ProgressDialog.show(ListEvents.this, getString(R.string.inProgress), getString(R.string.refresh), true);
            test.execute();
		}
    }
    
    private class SearchAction implements ActionBar.Action{
		public int getDrawable() {
			return R.drawable.ic_search_default;
		}

		public void performAction(View view) {
			onSearchRequested(); 
		}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("fermeture");
		GoomeoApp.DEMONSTRATION = false;
	}
}
