/*
 * Shows the detail sheet of one speaker, loaded from the local database by the "id" intent extra.
 * It lets the user mark the speaker as a favourite and attach a star rating, a written note or an
 * audio note. onCreate wraps the layout in a slide menu, styles the action bar and fills an
 * InfosAdapter with rows the list opens on click. The favourite checkbox and the three slide-menu
 * actions share the speaker object, the checkbox and the visite action. Each of them writes
 * through DBSpeakerVisiteAdapter and keeps those three in step.
 */
package com.alsadex.modules.speaker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBSchedulerCacheAdapter;
import com.alsadex.adapters.modulescache.DBSpeakersAdapter;
import com.alsadex.library.audio.AudioDialog;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.LoaderImageView;
import com.alsadex.library.goomeo.widget.adapter.InfosAdapter;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.scheduler.FicheSchedulActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.HashMap;
import java.util.Iterator;

public class SpeakerFicheActivity extends ModuleActivity {

	private Context mContext;
	/**
	 * Loaded once in onCreate, then changed in memory by every listener, so a dialog reopened
	 * later shows the latest rating, note or audio file without reading the database again.
	 */
	private Speaker speaker;
	/**
	 * Checked by the user, and also set in code after a rating, note or audio note is saved;
	 * setChecked does not fire the click listener, so favoriteListener only runs on real taps.
	 */
	private CheckBox favorite;
	private ListView mListView;
	private InfosAdapter infos;
	private ActionBar actionBar;
	private SlideMenu menuSlide;
    /**
     * Slide-menu action button; its addFavoris and deleteFavoris calls mirror the favourite state,
     * and its toggleMenuOut closes the menu before each note dialog opens.
     */
    private MenuSlideAction visite;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added to the window, so this comes
		// ahead of building the slide menu view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try {

			menuSlide = new SlideMenu(this, R.layout.module_exhibitor_fiche);
			// Root of the inflated layout; every findViewById below goes through it rather than
			// through the activity.
			View app = menuSlide.getView();
	
			mContext = this;
	
			Window window = getWindow();
			window.setFormat(PixelFormat.OPAQUE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	
			int spkId;
			String title;
			com.alsadex.models.Module design;
			Bundle extras;
	
			extras = getIntent().getExtras();
	
			if (extras != null) {
	
				// getInt returns 0 when the "id" key is absent.
				spkId = extras.getInt("id");
	
				database = DatabaseManager.getDB(mContext);
	
				DBSpeakersAdapter spkDB = new DBSpeakersAdapter(database);
	
				// If no speaker comes back as null, the getId call just below throws a
				// NullPointerException, which the catch at the end handles by finishing the
				// activity.
				speaker = spkDB.get(spkId, GoomeoApp.getEventId());
	
				if (StatEngine.save("FSPE", String.valueOf(speaker.getId())))
					GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite fiche speaker)");
				else
					GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite fiche speaker)");
	
	
				// The header title defaults to a static field of the list screen and is replaced
				// only when the intent carries a "title" extra.
				title = SpeakerListActivity.title;
				design = ModuleContainer.getModDesign();
	
				if (extras.containsKey("title"))
					title = extras.getString("title");
	
				mListView = (ListView) app.findViewById(R.id.listviewInfos);
				LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);
	
				actionBar = (ActionBar) app.findViewById(R.id.actionbar);
				actionBar.setTitle(title);
	
				setModuleDesign(actionBar, layout, design);
	
				actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
				
				setHomeButtonStyle(actionBar, design);
	
				visite = new MenuSlideAction( R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu() );
				visite.setActionBar(actionBar, mContext);
				// addAction returns the button's index, which initSlide uses to tie the slide
				// toggle to this action-bar button.
				int action = actionBar.addAction(visite);
				
				menuSlide.initSlide(actionBar, action);
				menuSlide.addSeparator( getString(R.string.actions));
				menuSlide.addElement(R.drawable.ic_menu_slide_note5, 
					getString(R.string.mv_note_sheet), new Note5Action());
				menuSlide.addElement(R.drawable.ic_menu_slide_pen, 
		           	getString(R.string.mv_manuscrit), new NoteMAction()); 
		        menuSlide.addElement(R.drawable.ic_menu_slide_micro, 
		          	getString(R.string.mv_audio), new NoteAAction());
		        menuSlide.initMenu();
		        
		        setModuleId(11);
				setAdvertLayout(layout);
					
				LinearLayout cadreTitre = (LinearLayout) app.findViewById(R.id.encar_titre_fiche);
				// Eight radii give an x and y radius of 8 for each of the four corners; with no
				// inset the shape is a filled rounded rectangle in the design's average colour.
				RoundRectShape rect = new RoundRectShape(new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, null, null);
				ShapeDrawable sd = new ShapeDrawable(rect);
				sd.getPaint().setColor(design.getAVGColor());
				cadreTitre.setBackgroundDrawable(sd);
	
				TextView titleFiche = (TextView) app.findViewById(R.id.titre);
				TextView infosFiche = (TextView) app.findViewById(R.id.description);
				LoaderImageView icon = (LoaderImageView) app.findViewById(R.id.logo);
				
				favorite = (CheckBox) app.findViewById(R.id.favorite_button);
				// Favourite is stored as an int; only 1 checks the box, any other value leaves it
				// unchecked.
				if (speaker.getFavorite() == 1) 		
					favorite.setChecked(true);
				else
					favorite.setChecked(false);
	
				favorite.setOnClickListener(favoriteListener);
	
				String name = speaker.getName();
	
				titleFiche.setText(name);
				// Color.parseColor needs the design value to be hex digits without the leading
				// '#'; a bad value throws IllegalArgumentException, which the NullPointerException
				// catch below does not handle.
				titleFiche.setTextColor(Color.parseColor("#" + design.getHeadTxtColor()));
	
				infosFiche.setText(speaker.getCompleteFunctionCompagny());
				infosFiche.setTextColor(Color.parseColor("#" + design.getHeadTxtColor()));
	
				icon.setImageDrawable(speaker.getIcon());
	
				// Each row is a map with "name", "description" and, for clickable rows, "intent";
				// separators carry only "name". The order of the add calls below fixes the screen
				// order: biography, contact section, documents, then scheduled sessions.
				infos = new InfosAdapter(this, design);
	
				if (speaker.getBio() != null) {
					HashMap<String, Object> desc = new HashMap<String, Object>();
					desc.put("name", getString(R.string.biographie));
					desc.put("description", speaker.getBio());
					infos.addItem(desc);
				}
				
				// The contact separator depends on hasComplementaryInfos, while each contact row
				// checks its own field, so the header and the rows are decided separately.
				if (speaker.hasComplementaryInfos()) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("name", getString(R.string.contact));
					infos.addSeparatorItem(item);
				}				
				if (speaker.getAddress() != null) {
					HashMap<String, Object> desc = new HashMap<String, Object>();
					desc.put("name", getString(R.string.address));
					desc.put("description", speaker.getAddress());
					infos.addItem(desc);
				}
	
				if (speaker.getPhone() != null) {
					HashMap<String, Object> desc = new HashMap<String, Object>();
					Uri telUri = Uri.parse("tel:" + speaker.getPhone());
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// Android allows only with the call-phone permission.
					Intent i = new Intent(Intent.ACTION_CALL, telUri);
					desc.put("name", getString(R.string.telephone));
					desc.put("description", speaker.getPhone());
					desc.put("intent", i);
					infos.addItem(desc);
				}
	
				if (speaker.getFaxe() != null) {
					HashMap<String, Object> desc = new HashMap<String, Object>();
					desc.put("name", getString(R.string.fax));
					desc.put("description", speaker.getFaxe());
					infos.addItem(desc);
				}
	
				if (speaker.getWebSite() != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(speaker.getWebSite());
					i.setData(uri);
					HashMap<String, Object> desc = new HashMap<String, Object>();
					desc.put("name", getString(R.string.site));
					desc.put("description", speaker.getWebSite());
					desc.put("intent", i);
					infos.addItem(desc);
				}
	
				if (speaker.getMail() != null) {
					HashMap<String, Object> desc = new HashMap<String, Object>();
					// ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps and
					// pre-fills the recipient.
					Uri emailUri = Uri.parse("mailto:" + speaker.getMail());
					Intent i = new Intent(Intent.ACTION_SENDTO, emailUri);
					desc.put("name", getString(R.string.email));
					desc.put("description", speaker.getMail());
					desc.put("intent", i);
					infos.addItem(desc);
				}
	
				if (speaker.hasDocumentations()) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("name", getString(R.string.Documentations));
					infos.addSeparatorItem(item);
				}
				
				if (speaker.getDoc1() != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(speaker.getDoc1());
					i.setData(uri);
					HashMap<String, Object> desc = new HashMap<String, Object>();
					// Document rows are labelled with the translated "doc" string plus a number,
					// for example "<doc> 1", and open the URL with ACTION_VIEW.
					desc.put("name", getString(R.string.doc) + " 1");
					desc.put("description", speaker.getDoc1());
					desc.put("intent", i);
					infos.addItem(desc);
				}
	
				if (speaker.getDoc2() != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(speaker.getDoc2());
					i.setData(uri);
					HashMap<String, Object> desc = new HashMap<String, Object>();
					desc.put("name", getString(R.string.doc) + " 2");
					desc.put("description", speaker.getDoc2());
					desc.put("intent", i);
					infos.addItem(desc);
				}
	
				if (speaker.getDoc3() != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(speaker.getDoc3());
					i.setData(uri);
					HashMap<String, Object> desc = new HashMap<String, Object>();
					desc.put("name", getString(R.string.doc) + " 3");
					desc.put("description", speaker.getDoc3());
					desc.put("intent", i);
					infos.addItem(desc);
				}
	
				// Module 2 is the scheduler
				if (ModuleContainer.getMenu().hasModule(2)) {
				
					// The section header appears only when the speaker has events, but the loop
					// below still runs either way.
					if (speaker.hasEvents()) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("name", ModuleContainer.getMenu().getTitleModule(2));
						infos.addSeparatorItem(item);
					}
					
					// The speaker's event ids are handed to the scheduler cache as an iterator;
					// null entries in the result are skipped below.
					Iterator<Integer> it = speaker.getEventsScheduller().iterator();
					DBSchedulerCacheAdapter schDB = new DBSchedulerCacheAdapter(database);
					Iterator<EventScheduler> itEvt = schDB.getListEventsForSpeakers(GoomeoApp.getEventId(), it).iterator();
					while (itEvt.hasNext()) {
						EventScheduler schedul = itEvt.next();
						if (schedul != null) {
							Intent i = new Intent(this, FicheSchedulActivity.class);
							// The whole EventScheduler object travels in the intent under this
							// key, together with the scheduler module's title for the next
							// screen's header.
							i.putExtra("com.alsadex.models.scheduler.EventSchedul", schedul);
							i.putExtra("title", ModuleContainer.getMenu().getTitleModule(2));
							HashMap<String, Object> desc = new HashMap<String, Object>();
							desc.put("name", schedul.getName());
							desc.put("description", schedul.getDescriptionListe());
							desc.put("intent", i);
							infos.addItem(desc);
						}
					}
				}
	
				// The adapter is attached only after every row has been added.
				mListView.setAdapter(infos);
				mListView.setOnItemClickListener(SelectedInfos);
			}
			else
				finish();
			
		} catch(NullPointerException e) {
			// Any NullPointerException during setup lands here, including a missing speaker or
			// missing module data.
			e.printStackTrace();
			// Module data is gone: ask the application to restart
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null ) {
				// These two flags are set only when the module menu or design is gone; in every
				// case the activity then finishes.
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}


	/**
	 * Rows without an "intent" key, such as the biography, address, fax and separators, do nothing
	 * on click. When no app can handle an intent, the ActivityNotFoundException is caught and
	 * nothing happens.
	 */
	private AdapterView.OnItemClickListener SelectedInfos = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The item is the same map passed to addItem or addSeparatorItem, so the cast holds
			// for every row.
			HashMap<String, Object> map = (HashMap<String, Object>) mListView.getItemAtPosition(position);
			if (map.containsKey("intent"))
				try {
					startActivity((Intent) map.get("intent"));
				} catch (ActivityNotFoundException e) {
				}
		}
	};

	/**
	 * When onClick runs, the CheckBox has already toggled, so isChecked gives the new state. The
	 * flag is written as 1 or 0 and mirrored on visite. On SQLException the error is only logged,
	 * and the in-memory flag stays changed.
	 */
	private View.OnClickListener favoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The database handle is fetched again on each click and stored in the inherited
			// field.
			database = DatabaseManager.getDB(mContext);
			DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
			try {
				if (((CheckBox) v).isChecked()) {
					speaker.setFavorite(1);
					db.addFavoris(speaker.getId(), GoomeoApp.getEventId(), 1);
					if (visite != null)
						visite.addFavoris();
				} else {
					speaker.setFavorite(0);
					db.addFavoris(speaker.getId(), GoomeoApp.getEventId(), 0);
					if (visite != null)
						visite.deleteFavoris();
				}
			} catch (SQLException e) {
				GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
			}
		}
	};

	/**
	 * Opens a rating dialog. Confirming stores the whole-star rating and also marks the speaker as
	 * a favourite.
	 */
	private class Note5Action extends SlideElement.SlideElementAction  {
		
		public void onClick(View v) {
			LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = factory.inflate(R.layout.dialog_rating, null);

			RatingBar note = (RatingBar) layout.findViewById(R.id.ratingbar);
			// A stored rating of 0 or less leaves the bar at its layout default.
			if (speaker.getNote5() > 0)
				note.setRating(speaker.getNote5());

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(layout);
			builder.setTitle(getString(R.string.mv_note_sheet));
			builder.setIcon(R.drawable.ic_alert_menu_award);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					RatingBar note = (RatingBar) layout.findViewById(R.id.ratingbar);
					// getRating returns a float that is truncated, so a 3.5 bar is saved as 3.
					int rating = (int) note.getRating();
					speaker.setNote5(rating);
					// Rating a speaker makes it a favourite in memory before the database write is
					// attempted.
					speaker.setFavorite(1);
					database = DatabaseManager.getDB(mContext);
					DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
					try {
						db.addNote(speaker.getId(), GoomeoApp.getEventId(), rating);
						// visite.addFavoris runs only when the box was not already checked, so a
						// speaker who is already a favourite is not added a second time.
						if (!favorite.isChecked() && visite != null)
							visite.addFavoris();
						favorite.setChecked(true);
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
			});

			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			// The slide menu is closed and scrolled back to the top before the dialog is shown.
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	
	/**
	 * Opens the audio dialog under a name built from "speaker_" and the id, passing the existing
	 * audio file when there is one so it can be replayed.
	 */
	private class NoteAAction extends SlideElement.SlideElementAction  {		
		public void onClick(View v) {
			
			AudioDialog audio;
			if (speaker.getNoteA() != null)
				audio = new AudioDialog(mContext, getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "speaker_" + speaker.getId(), speaker.getNoteA());
			else
				audio = new AudioDialog(mContext, getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "speaker_"+speaker.getId());

			final AudioDialog audioDialog = audio;
			audio.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					// Playback and recording are stopped before the resulting file is read.
					audioDialog.stopAll();
					
					// When no file was recorded, closing saves nothing and the favourite state is
					// unchanged.
					if (audioDialog.getFile() != null) {
						speaker.setFavorite(1);
						speaker.setNoteA(audioDialog.getFile());
						
						database = DatabaseManager.getDB(mContext);
						DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
						try {
							db.addAudioCommentaire(speaker.getId(), GoomeoApp.getEventId(), speaker.getNoteA());
							if (!favorite.isChecked() && visite != null)
								visite.addFavoris();
							favorite.setChecked(true);
						} catch (SQLException e) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
					}
				}
			});
			
			audio.setNegativeButton(null, null);
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			
			audio.show();
		}
	};	
	
	/**
	 * Opens a text-note dialog prefilled with the stored note. On OK the note is saved and the
	 * speaker becomes a favourite.
	 */
	private class NoteMAction extends SlideElement.SlideElementAction  {
		public void onClick(View v) {
			
			LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = factory.inflate(R.layout.dialog_commentaires, null);

			EditText commentaire = (EditText) layout.findViewById(R.id.commentaire);
			if (speaker.getNoteM() != null)
				commentaire.setText(speaker.getNoteM());

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(layout);
			builder.setTitle(getString(R.string.mv_manuscrit));
			builder.setIcon(R.drawable.ic_alert_menu_text);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					EditText commentaire = (EditText) layout.findViewById(R.id.commentaire);
					
					speaker.setFavorite(1);
					// An empty field is still saved as an empty string, and it still marks the
					// speaker as a favourite.
					speaker.setNoteM(commentaire.getText().toString());
					
					database = DatabaseManager.getDB(mContext);
					DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
					try {
						db.addCommentaire(speaker.getId(), GoomeoApp.getEventId(), speaker.getNoteM());
						if (!favorite.isChecked() && visite != null)
							visite.addFavoris();
						favorite.setChecked(true);
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
			});

			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			visite.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
}
