/*
 * Shows the detail sheet of one scheduled event that arrives as a Parcelable extra, and lets the
 * user mark it as a favorite and attach a rating, a written comment or an audio comment to it.
 * onCreate builds a slide menu whose entries are the inner SlideElementAction classes, then fills
 * a ListView with a description row, the event's files and its speakers. Each change is held in
 * mEvt, written through DBSchedulerAdapter, and pushed to the static state of CategoryActivity and
 * EventsSchedulActivity. Every write also sets the favorite flag on mEvt, and most writes tick the
 * favorite checkbox.
 */
package com.alsadex.modules.scheduler;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.adapters.modulescache.DBSpeakersAdapter;
import com.alsadex.library.audio.AudioDialog;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.adapter.InfosAdapter;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Map;
import com.alsadex.models.Module;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.map.LocationActivity;
import com.alsadex.modules.map.adapters.MapDialogListAdapter;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.modules.speaker.SpeakerFicheActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FicheSchedulActivity extends ModuleActivity
{
    private ListView 	mListView;
    private CheckBox 	favorite; 
    private ActionBar   actionBar;
    private SlideMenu 	menuSlide;
    private MenuSlideAction visite;
    /**
     * Event being displayed. It is read from the intent extras in onCreate and then changed in
     * place by every listener before it is saved.
     */
    private EventScheduler  mEvt;
    private int listSchePos = 0;
	
    @Override
    public void onCreate(Bundle icicle)
    {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		Window window = getWindow(); 
		window.setFormat(PixelFormat.OPAQUE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
				
		// Only NullPointerException is caught. A missing event extra, a missing view or a null
		// static menu or design all end up in the handler at the bottom, which closes this screen.
		try
		{		
		    menuSlide = new SlideMenu(FicheSchedulActivity.this, R.layout.module_scheduler_fiche);
		    View app = menuSlide.getView();
		     
		    Bundle bundle = getIntent().getExtras();
		
		    // Without extras there is no event to show, so the activity finishes straight away in
		    // the else branch.
		    if(bundle != null){
		    	// If the extras lack this key, mEvt stays null, and the first dereference
		    	// (getFavorite) sends control to the NullPointerException handler.
		    	mEvt 			= (EventScheduler)bundle.getParcelable("com.alsadex.models.scheduler.EventSchedul");
		    	// The title defaults to the static CategoryActivity.title, and a "title" extra
		    	// overrides it.
		    	String title 	= CategoryActivity.title;
		    	Module design	= ModuleContainer.getModDesign();
		    	if (bundle.containsKey("title")) {
		    		title = bundle.getString("title");
				}

		    	mListView 		= (ListView) app.findViewById(R.id.listviewInfos);
		    	LinearLayout layout = (LinearLayout)app.findViewById(R.id.screen_background);
		    	favorite  		= (CheckBox)app.findViewById(R.id.favorite_button);
		    	actionBar		= (ActionBar)app.findViewById(R.id.actionbar);
	    	    actionBar.setTitle(title);
		    	setModuleDesign(actionBar, layout, design);
		    	
				actionBar.setHomeAction(new ActionBar.IntentAction(FicheSchedulActivity.this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
			    
				setAdvertLayout(layout);
			    
			    setModuleId(2);
			    
			    favorite.setVisibility(View.VISIBLE);
			    
		    	// Only the value 1 means favorite. Any other stored value leaves the box
		    	// unchecked.
		    	if(mEvt.getFavorite() == 1){
		    		favorite.setChecked(true);
		    	}else{
		    		favorite.setChecked(false);
		    	}
		    	
		    	favorite.setOnClickListener(favoriteListener);
		    	
		    	visite = new MenuSlideAction(R.drawable.ic_title_slide_default, design,  menuSlide.getScrollView(), menuSlide.getMenu());
		    	visite.setActionBar(actionBar,FicheSchedulActivity.this);
				// The index that addAction returns is handed to initSlide so that the slide menu
				// is tied to this action bar entry.
				int index = actionBar.addAction(visite);
			    
			    menuSlide.initSlide(actionBar, index);
			    		    	
		    	//L'ajout des elements du menu SlideMenu :
		    	menuSlide.addSeparator(getString(R.string.actions));
		    	// The location entry is offered only when the event has at least one geolocation.
		    	// Geoloc.onClick then handles the one-map and several-map cases.
		    	if(mEvt.getGeolocs().size() > 0)
		    		menuSlide.addElement(R.drawable.ic_menu_slide_location, getString(R.string.location), new Geoloc());	    	
			    menuSlide.addElement(R.drawable.ic_menu_slide_note5, getString(R.string.mv_note_sheet), new Note5());
				menuSlide.addElement(R.drawable.ic_menu_slide_pen, getString(R.string.mv_manuscrit), new NoteM());
				menuSlide.addElement(R.drawable.ic_menu_slide_micro, getString(R.string.mv_audio), new NoteA());
				menuSlide.initMenu();
				
				//Style du bouton Home du SlideMenu
				setHomeButtonStyle(actionBar, design);
				
		    	//Cadre arrondi du titre
				LinearLayout cadreTitre = (LinearLayout)app.findViewById(R.id.encar_titre_fiche);
				
				// RoundRectShape takes one x/y radius pair for each of the four corners, which
				// makes eight values of 8. Passing null for the inset and inner radii gives a
				// filled rectangle, not a ring.
				float[] outerRadii = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
				RoundRectShape rect = new RoundRectShape(outerRadii, null, null);
				
				ShapeDrawable bg = new ShapeDrawable(rect); 
				bg.getPaint().setColor(design.getAVGColor());
				cadreTitre.setBackgroundDrawable(bg);        
				
				//Mode d'affichage du theme
				TextView titleFiche 	= (TextView)app.findViewById(R.id.titre);
	            TextView infosFiche 	= (TextView)app.findViewById(R.id.description);
				
		    	String name 			= mEvt.getName();
		    	
		    	titleFiche.setText(name);
		    	// The design stores colors as hex without a prefix, so "#" is prepended for
		    	// parseColor. For example, "336699" becomes "#336699".
		    	titleFiche.setTextColor(Color.parseColor("#"+design.getHeadTxtColor()));
		    	infosFiche.setText(mEvt.getDescriptionListe());
		    	infosFiche.setTextColor(Color.parseColor("#"+design.getHeadTxtColor()));
				
				//Listes des infos
	        	HashMap<String, Object> item;
	            InfosAdapter dataAdapter = new InfosAdapter(FicheSchedulActivity.this, design);
	               	 
	            // The first list row always holds the description. It has no "intent" key, so
	            // clicking it does nothing.
	            item = new HashMap<String, Object>();
	            item.put("name", getString(R.string.description));
	            item.put("description", mEvt.getDescription());
	            dataAdapter.addItem(item);
	            
	            String data = Integer.toString(mEvt.getId());
	        	
	            // The "FSCHE" visit statistic is keyed by the event id. Whether the save succeeds
	            // or fails only changes what is logged, never the screen.
	            if(StatEngine.save("FSCHE", data))
	        	{
	        		GoomeoApp.logInformation("Données statistiques savegardées avec succès (visite de l'événement "+data+")");
	        	}
	        	else
	        	{
	        		GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite de l'événement "+data+")");
	        	} 
					    
	            // The database is fetched here because the speaker query below needs it through
	            // DBSpeakersAdapter.
	            database = DatabaseManager.getDB(FicheSchedulActivity.this);

	            // The files section has a separator followed by one row per file. Each row carries
	            // an ACTION_VIEW intent on the file's "src" URI, shows the file name as its
	            // description and leaves its "name" blank.
	            if(mEvt.hasFiles())
	            {
	            	item = new HashMap<String, Object>();
	            	item.put("name", getString(R.string.files));
	            	dataAdapter.addSeparatorItem(item);
	            	
	            	Iterator<HashMap<String, String>> itFiles = mEvt.getmFiles().iterator();
	    			while (itFiles.hasNext()) {
	    				HashMap<String, String> file = itFiles.next();
	                	
	                    item = new HashMap<String, Object>();
	                    Intent intent = new Intent(Intent.ACTION_VIEW);
	                    Uri uri = Uri.parse(file.get("src"));
	                    intent.setData(uri);
	                    item.put("name", "");
	                    item.put("description", file.get("name"));
	                    item.put("intent", intent);
	                    dataAdapter.addItem(item);
	    			}
	            }
	            
				
	            // Speakers are listed only when the menu contains module id 11. The separator is
	            // added only when the event has speakers, but the database query runs either way.
	            if(ModuleContainer.getMenu().hasModule(11))
	            {
	            	if(mEvt.hasSpeakers())
	            	{   			
		            	item = new HashMap<String, Object>();
		    			item.put("name", ModuleContainer.getMenu().getTitleModule(11));
		            	dataAdapter.addSeparatorItem(item);
	            	}
	            	
	    			Iterator<Integer> it 	 = mEvt.getmSpeakers().iterator();
	    			DBSpeakersAdapter spkDB  = new DBSpeakersAdapter(database);
	    			// Only speakers that the adapter returns for the current event id are listed,
	    			// and null entries are skipped in the loop. Each row opens
	    			// SpeakerFicheActivity with the speaker id and the module 11 title.
	    			List<Speaker> validSpk   = spkDB.getListeSpeakerForEvtSchedul(GoomeoApp.getEventId(), it);
	            	Iterator<Speaker> itSpk  = validSpk.iterator();
	    			
					while (itSpk.hasNext()) {
						Speaker speak = (Speaker) itSpk.next();
						if(speak != null)
						{
			                Intent intentWeb 	= new Intent(FicheSchedulActivity.this, SpeakerFicheActivity.class);
			                intentWeb.putExtra("id", speak.getId());
			                intentWeb.putExtra("title", ModuleContainer.getMenu().getTitleModule(11));
			                
			                HashMap<String, Object> spekInfos = new HashMap<String, Object>();
			                spekInfos.put("name", speak.getName());
			                spekInfos.put("description", speak.getFunctionCompagny());
			                spekInfos.put("intent", intentWeb);
			                dataAdapter.addItem(spekInfos);
						}
	    			}
	            }
		         
	            // The adapter is attached only after all rows have been added, so the list is
	            // filled in one step.
	            mListView.setAdapter(dataAdapter);
	            mListView.setOnItemClickListener(SelectedInfos);          
		    }
		    else
		    {
		    	finish();
		    }
		}
		catch(NullPointerException e)
		{
			// If the static menu or design is gone, the app is flagged to close and to restart.
			// The screen finishes in every case.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
    }
    
    //Ecouteurs :
    private AdapterView.OnItemClickListener SelectedInfos = new AdapterView.OnItemClickListener() 
	{
		// Only rows that hold an "intent" key start an activity, so the description row and the
		// separators ignore clicks. An ActivityNotFoundException, for example a file type that no
		// installed app can open, is caught and nothing happens.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{			
			@SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>)mListView.getItemAtPosition(position);
            if(map.containsKey("intent")){
            	try {
            		startActivity((Intent) map.get("intent"));
            	} catch (ActivityNotFoundException e) {
            	}
            }
		}
	};
	
	/**
	 * By the time onClick runs the checkbox has already toggled, so isChecked gives the new state.
	 * That state is written as 1 or 0, mirrored on the slide action when visite exists, and then
	 * pushed to the category and scheduler screens.
	 */
	private View.OnClickListener favoriteListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
	    {									
			database = DatabaseManager.getDB(FicheSchedulActivity.this);
			DBSchedulerAdapter db = new DBSchedulerAdapter(database);
			try{
				if(((CheckBox) v).isChecked()){			
					mEvt.setFavorite(1);
					db.addFavoris(mEvt.getId(), GoomeoApp.getEventId(), 1);
					if(visite != null)
				    	visite.addFavoris();
				}
				else{
					mEvt.setFavorite(0);
					db.addFavoris(mEvt.getId(), GoomeoApp.getEventId(), 0);
					if(visite != null)
				    	visite.deleteFavoris();
				}
				CategoryActivity.setSchedulModule(mEvt);
				EventsSchedulActivity.majScheduler(mEvt, 1);
			}catch(SQLException e){
				// A database failure is only logged. mEvt has already been updated in memory by
				// this point.
				GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
			}
		}
    };

	//Ecouteurs menu :
    private class Geoloc extends SlideElement.SlideElementAction{
		/**
		 * geolocs maps each map id to the list of locations on that map, so its size is the number
		 * of distinct maps.
		 */
		@Override
		public void onClick(View arg0) {
			//Le menu latéral
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
					
			final SparseArray<Object> geolocs = mEvt.getGeolocs();

			SQLiteDatabase database = DatabaseManager.getDB(FicheSchedulActivity.this);
			final DBMapsAdapter mapDB = new DBMapsAdapter(database);
			//Si plusieurs map on demande sur quelles map on veut se localiser
			if(geolocs.size() > 1){
				final AlertDialog.Builder builder = new AlertDialog.Builder(FicheSchedulActivity.this);
				LayoutInflater inflater = LayoutInflater.from(FicheSchedulActivity.this);
				
				View dialogView  = inflater.inflate(R.layout.dialog_list, null);
				final ListView liste = (ListView)dialogView.findViewById(R.id.contentList);

				Integer[] maps = new Integer[geolocs.size()];
				for (int i = 0; i < geolocs.size(); i++) {
					maps[i] = geolocs.keyAt(i);
				}
				
				builder.setView(dialogView);
				builder.setCancelable(true);
				builder.setTitle("Sélectionnez map");
				
				// The dialog is shown before its padding is cleared, because dialogView has no
				// parent until the dialog has been shown.
				final AlertDialog dialog = builder.show();
				
				((ViewGroup)dialogView.getParent()).setPadding(0, 0, 0, 0);
				//On recupere uniquement les map nécessaires
		    	liste.setAdapter(new MapDialogListAdapter(FicheSchedulActivity.this, mapDB.findMapsIn(maps), true));
		    	liste.setOnItemClickListener(new AdapterView.OnItemClickListener () {
		    		public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
		    			// The chosen Map's id is used to look up that map's location list in
		    			// geolocs. The dialog is then cancelled after the location screen has been
		    			// started.
		    			Map map = ((MapDialogListAdapter)liste.getAdapter()).getMap(pos);
		    			
		    			@SuppressWarnings("unchecked")
						ArrayList<Geoloc> listeGeo = (ArrayList<Geoloc>) geolocs.get(map.getId());
		    			
		    			startGeoloc(listeGeo, map);
		    			
		    			dialog.cancel();
		    		}
				});		    	
			}
			else if(geolocs.size() == 1){
				// In the single-map case, the map is loaded by the current event id and the only
				// key in geolocs.
				Map map = mapDB.getMap(GoomeoApp.getEventId(), geolocs.keyAt(0));
				@SuppressWarnings("unchecked")
				ArrayList<Geoloc> listeGeo = (ArrayList<Geoloc>) geolocs.valueAt(0);
    			
    			startGeoloc(listeGeo, map);
			}
			
		}
		
		/**
		 * The screen depends on the map's image name. A non-null empty name opens TestActivity
		 * with only the map id, while a null or non-empty name opens LocationActivity with the
		 * whole Map. For example, "" leads to TestActivity and "plan.png" leads to
		 * LocationActivity. Both paths save an "LSCHE" statistic first.
		 */
		private void startGeoloc(ArrayList<Geoloc> geolocs, com.alsadex.models.Map map){
			if(map.getImgName() != null && map.getImgName().length() <= 0){
				Intent tabLieux = new Intent(FicheSchedulActivity.this, TestActivity.class);
            	tabLieux.putExtra("mapId", map.getId());
            	tabLieux.putExtra("geolocs", geolocs);
            	
            	String data = Integer.toString(mEvt.getId());	        	
                if(StatEngine.save("LSCHE", data))
            	{
            		GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (localisation de l'événement "+data+")");
            	}
            	else
            	{
            		GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (localisation de l'événement "+data+")");
            	}  
                
                startActivity(tabLieux);
			}else{
				Intent intentMap = new Intent(FicheSchedulActivity.this, LocationActivity.class);
				intentMap.putExtra("map", map);
				intentMap.putExtra("geolocs", geolocs);
	        	
				String data = Integer.toString(mEvt.getId());	        	
				if(StatEngine.save("LSCHE", data))
				{
					GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (localisation de l'événement "+data+")");
				}
				else
				{
					GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (localisation de l'événement "+data+")");
				}
				
				startActivity(intentMap);
			}
		} 
    }
    
    /**
     * Opens a rating dialog that is prefilled only when a positive rating is already stored. OK
     * saves the rating and makes the event a favorite, while Cancel changes nothing.
     */
    private class Note5 extends SlideElement.SlideElementAction{
		@Override
		public void onClick(View v) {
			/***************
			 * Le menu latéral
			 **************/
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
							
			//View :
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout	= inflater.inflate(R.layout.dialog_rating, null);
			final RatingBar note = (RatingBar)layout.findViewById(R.id.ratingbar);
			
			if(mEvt.getNote5() > 0)
			{
				note.setRating(mEvt.getNote5());
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(FicheSchedulActivity.this);
			
			builder.setView(layout);
			builder.setTitle(getString(R.string.mv_note_sheet));
			builder.setIcon(R.drawable.ic_alert_menu_award);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
                	
					final RatingBar note = (RatingBar)layout.findViewById(R.id.ratingbar);
					// getRating returns a float, and the cast truncates it, so 3.5 stars is stored
					// as 3.
					int rating = (int) note.getRating();
					mEvt.setNote5(rating);
					mEvt.setFavorite(1);
					
					database = DatabaseManager.getDB(FicheSchedulActivity.this);
					DBSchedulerAdapter db = new DBSchedulerAdapter(database);
					try{
						db.addNote(mEvt.getId(), GoomeoApp.getEventId(), rating);
						
						CategoryActivity.setSchedulModule(mEvt);
						EventsSchedulActivity.majScheduler(mEvt, 1);

						// addFavoris is called only when the box was unchecked, so an event that
						// is already a favorite is not added again. setChecked does not fire the
						// click listener, so favoriteListener does not run a second write.
						if(!favorite.isChecked() && visite != null)
							visite.addFavoris();
						
						//Le cochage de la case favori
						favorite.setChecked(true);
					}catch(SQLException e){
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                }
            });
           
            AlertDialog alertDialog = builder.create();
            alertDialog.show();          
		}
    }
    
    /**
     * Opens an audio dialog keyed by "agenda_" plus the event id, and passes in the existing
     * recording when there is one.
     */
    private class NoteA extends SlideElement.SlideElementAction{
		@Override
		public void onClick(View v) {
			/***************
			 * Le menu latéral
			 **************/
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			
			/********************************** La note audio ******************************************************************/
							
			final AudioDialog audio;
			if(mEvt.getNoteA() != null){
				audio = new AudioDialog(FicheSchedulActivity.this, getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "agenda_"+mEvt.getId(), mEvt.getNoteA());
			}else{
				audio = new AudioDialog(FicheSchedulActivity.this, getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "agenda_"+mEvt.getId());
			}
			
			audio.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Playback and recording are stopped first. Only when the dialog holds a file
					// is it stored as the audio comment, which also makes the event a favorite.
					// Closing without a file saves nothing.
					audio.stopAll();
					if(audio.getFile() != null){
						mEvt.setFavorite(1);
						mEvt.setNoteA(audio.getFile());
						
						database = DatabaseManager.getDB(FicheSchedulActivity.this);
						DBSchedulerAdapter db = new DBSchedulerAdapter(database);
						try{
							db.addAudioCommentaire(mEvt.getId(), GoomeoApp.getEventId(), mEvt.getNoteA());
		
							CategoryActivity.setSchedulModule(mEvt);
							EventsSchedulActivity.majScheduler(mEvt, 1);
	
							if(!favorite.isChecked() && visite != null)
						    	visite.addFavoris();
	
							//Le cochage de la case favori
							favorite.setChecked(true);
						}catch(SQLException e){
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
					}
					
	                System.out.println("sauv audio");
				}
			});
			audio.setNegativeButton(null, null);
			audio.show();
		}
    }
    
    /**
     * Opens a text comment dialog prefilled with any saved comment.
     */
    private class NoteM extends SlideElement.SlideElementAction{
		@Override
		public void onClick(View v) {
			/***************
			 * Le menu latéral
			 **************/
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
				
			/*************************** Le Commentaire en manuscrit ***********************************************************/
			//On récupère la vue :
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    	
			//Récupération de la vue de la boite de dialog des commentaires :
			final View layout	= inflater.inflate(R.layout.dialog_commentaires, null);
			
			//On intégre le champs de texte commentaires
			EditText commentaire = (EditText) layout.findViewById(R.id.commentaire);
			
			//On intégre le texte s'il existe déjà :
			if(mEvt.getNoteM() != null)
			{
				commentaire.setText(mEvt.getNoteM());
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(FicheSchedulActivity.this);
			builder.setView(layout);
			builder.setTitle(getString(R.string.mv_manuscrit));
			builder.setIcon(R.drawable.ic_alert_menu_text);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EditText commentaire = (EditText) layout.findViewById(R.id.commentaire);
					
					// Nothing checks the text, so pressing OK with an empty field still stores an
					// empty string and marks the event as a favorite.
					mEvt.setFavorite(1);
					mEvt.setNoteM(commentaire.getText().toString());
					
					database = DatabaseManager.getDB(FicheSchedulActivity.this);
					DBSchedulerAdapter db = new DBSchedulerAdapter(database);
					try{
						db.addCommentaire(mEvt.getId(), GoomeoApp.getEventId(), mEvt.getNoteM());
						
						CategoryActivity.setSchedulModule(mEvt);
						EventsSchedulActivity.majScheduler(mEvt, 1);

						if(!favorite.isChecked() && visite != null)
							visite.addFavoris();

						//Le cochage de la case favori
						favorite.setChecked(true);
					}catch(SQLException e){
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                }
            });
           
			builder.show();
		}    	
    }
}
