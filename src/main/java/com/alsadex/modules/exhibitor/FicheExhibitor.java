/*
 * Builds the detail screen for one exhibitor and handles the actions the user can take on it.
 * onCreate reads the exhibitor from the launching intent and replaces it with the copy returned by
 * the exhibitor cache adapter. It then fills a header and an InfosAdapter list, and builds a slide
 * menu whose entries are inner SlideElementAction classes. The rating, audio, handwritten-note and
 * favourite handlers all write to the database, set the exhibitor as favourite and push the
 * updated exhibitor to ListCategorie and ListExhibitors. Geoloc picks a map and opens one of two
 * map activities, logging a statistic first.
 */
package com.alsadex.modules.exhibitor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.adapters.modulescache.maps.DBBoothAdapter;
import com.alsadex.library.audio.AudioDialog;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.LoaderImageView;
import com.alsadex.library.goomeo.widget.adapter.InfosAdapter;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.library.widgets.tilemap.vector.VectorCase;
import com.alsadex.models.Map;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.map.LocationActivity;
import com.alsadex.modules.map.adapters.MapDialogListAdapter;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.modules.newmap.actions.PFChoice;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The database field assigned throughout is inherited from ModuleActivity; each handler reassigns
 * it from DatabaseManager before building an adapter.
 */
public class FicheExhibitor extends ModuleActivity {

	/**
	 * Row index of this exhibitor in the calling list, taken from the "position" extra. At its
	 * default of 0, every handler skips ListExhibitors.majExhib.
	 */
	private int listExhibPos = 0;
	/**
	 * Shared by every handler. It holds the cache adapter's result rather than the parcel, so
	 * notes and favourite changes mutate that object before it is passed to the lists.
	 */
	private Exhibitor mExhib;
	private ListView mInfos;
	/**
	 * Header checkbox mirroring the favourite flag. The note handlers read it to decide whether
	 * visiteAction.addFavoris still has to be called.
	 */
	private CheckBox favorite;

	/**
	 * Slide-menu action on the action bar. Every menu handler calls toggleMenuOut on it first, and
	 * favourite changes are reported to it through addFavoris or deleteFavoris.
	 */
	private MenuSlideAction visiteAction;
	private ActionBar actionBar;
	private SlideMenu menuSlide;
	private com.alsadex.models.Module mDesign;

	/**
	 * Defaults to the menu's title for module 9 and is replaced by the "title" extra when the
	 * intent carries one.
	 */
	private String title;
	
	/**
	 * Affichage de la fiche
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is set, so this runs
		// ahead of building the SlideMenu.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		// Opaque format plus dithering is applied to the window before any view is drawn.
		window.setFormat(PixelFormat.OPAQUE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		database = DatabaseManager.getDB(this);

		// Any NullPointerException during setup, such as a missing extras bundle or a null menu or
		// design, jumps to the handler below and ends the activity.
		try{
			menuSlide = new SlideMenu(this, R.layout.module_exhibitor_fiche);
			View app = menuSlide.getView();
			
			Bundle b = getIntent().getExtras();
			mDesign = ModuleContainer.getModDesign();
			title = ModuleContainer.getMenu().getTitleModule(9);
			
			if (b.containsKey("title"))
				title = b.getString("title");
			
			// Reading the parcel first supplies the id passed to getAndMajExhibitor, whose
			// returned exhibitor replaces the parcel copy for the rest of the screen.
			mExhib = b.getParcelable("com.alsadex.models.Exhibitor");
			DBExhibitorCacheAdapter exhibDB = new DBExhibitorCacheAdapter(database);
			mExhib = exhibDB.getAndMajExhibitor(GoomeoApp.getEventId(), mExhib.getId(), mExhib);
			
			if (b.containsKey("position"))
				listExhibPos = b.getInt("position");

			if (b.containsKey("title"))
				title = b.getString("title");

			mInfos = (ListView) app.findViewById(R.id.listviewInfos);

			LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);

			actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			// Applies the module design to the action bar and background, and setHomeButtonStyle
			// styles the home action added next.
			setModuleDesign(actionBar, layout, mDesign);
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this),
					R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, mDesign);

			setAdvertLayout(layout);
			setModuleId(9);

			visiteAction = new MenuSlideAction(R.drawable.ic_title_slide_default, mDesign, menuSlide.getScrollView(), menuSlide.getMenu()); 
			visiteAction.setActionBar(actionBar, this);

			// addAction returns the slot of the slide action, and initSlide needs that index to
			// link the bar button to the menu.
			int index = actionBar.addAction(visiteAction);
			menuSlide.initSlide(actionBar, index);

			menuSlide.addSeparator(getString(R.string.actions));
			// The location entry is offered only when the exhibitor has at least one geolocation
			// and the menu reports module 5. So Geoloc.onClick never starts with an empty array
			// from this menu.
			if (mExhib.getGeolocs().size() > 0 && ModuleContainer.getMenu().hasModule(5))
				menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_location), getString(R.string.menu_loc_map), new Geoloc());

			menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_note5), getString(R.string.mv_note_sheet), new Note5());
			menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_pen), getString(R.string.mv_manuscrit), new NoteM());
			menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_micro), getString(R.string.mv_audio), new NoteA());
			// initMenu is called after the actions group, and the route group below is appended
			// afterwards only when booths exist.
			menuSlide.initMenu();
			
			// Booth lookup also depends on module 5. With no booth for this exhibitor, the whole
			// route section, including its separator, is left out.
			if (ModuleContainer.getMenu().hasModule(5)) {
				DBBoothAdapter boothDB = new DBBoothAdapter(database);
				ArrayList<VectorCase> booths = boothDB.getBoothsForExhib(GoomeoApp.getEventId(), mExhib.getId());
				
				if (booths.size() > 0) {
					menuSlide.addSeparator(getString(R.string.route));
					Drawable flagGreen = getResources().getDrawable(R.drawable.ic_menu_slide_flag);
					// newDrawable gives a second instance of the same resource, and mutate gives
					// each its own state. Without that, the two color filters would act on shared
					// state and the flags could not be tinted differently.
					Drawable flagRed = flagGreen.getConstantState().newDrawable(); // copy
					flagGreen.mutate();
					flagRed.mutate();
					flagGreen.setColorFilter(Color.parseColor("#52D052"), PorterDuff.Mode.MULTIPLY);
					flagRed.setColorFilter(Color.parseColor("#D11717"), PorterDuff.Mode.MULTIPLY);
					// Both PFChoice entries get the same booth list and exhibitor name and differ
					// only in the first argument: 0 for the start entry and 1 for the end entry.
					menuSlide.addElement(flagGreen, getString(R.string.map_choice_start), new PFChoice(0, booths, mExhib.getName(), menuSlide, this));
					menuSlide.addElement(flagRed, getString(R.string.map_choice_end), new PFChoice(1, booths, mExhib.getName(), menuSlide, this));
				}
			}

			LinearLayout cadreTitre = (LinearLayout) app.findViewById(R.id.encar_default);
			// RoundRectShape reads these as x/y radius pairs for the four corners, so each corner
			// is rounded by 8 by 8. Passing null for the inset gives a filled shape.
			float[] outerR = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };

			RoundRectShape rect = new RoundRectShape(outerR, null, null);
			ShapeDrawable bg = new ShapeDrawable(rect);

			// The header box is filled with the design's average color, and the text on it uses
			// the head text color.
			bg.getPaint().setColor(mDesign.getAVGColor());
			cadreTitre.setBackgroundDrawable(bg);

			LoaderImageView icon = (LoaderImageView) app.findViewById(R.id.logo);
			favorite = (CheckBox) app.findViewById(R.id.favorite_button);
			TextView name = (TextView) app.findViewById(R.id.titre);
			TextView description = (TextView) app.findViewById(R.id.description);
			// getHeadTxtColor is stored without a leading '#', so one is added before parsing; for
			// example "FFFFFF" becomes "#FFFFFF".
			name.setTextColor(Color.parseColor("#" + mDesign.getHeadTxtColor()));
			description.setTextColor(Color.parseColor("#" + mDesign.getHeadTxtColor()));

			name.setText(mExhib.getName());
			description.setText(mExhib.getSubInfos());
			icon.setImageDrawable(mExhib.getIcon());
			// Any favourite value other than 1 shows the box unchecked.
			if(mExhib.getFavorite() == 1){
				favorite.setChecked(true);
			}else{
				favorite.setChecked(false);
			}
			favorite.setOnClickListener(favoriteListener);

			// Rows appear in the order they are added. Separator rows carry only "name", while
			// item rows carry "name", "description" and, for links, an "intent" that SelectedInfos
			// launches.
			InfosAdapter infos = new InfosAdapter(this, mDesign);
			
			if(mExhib.getDescription() != null){
				HashMap<String,Object> desc = new HashMap<String, Object>();
				desc.put("name",getString(R.string.description));
				desc.put("description", mExhib.getDescription());
				infos.addItem(desc);
			}

			// The company separator depends on hasCompanyInfos, not on the fields below, so it can
			// appear with no address, site, phone, fax or email rows under it.
			if(mExhib.hasCompanyInfos()){
				HashMap<String,Object> item = new HashMap<String, Object>();
				item.put("name", getString(R.string.company));
				infos.addSeparatorItem(item);
			}
			
			if(mExhib.getAddress()!= null){
				HashMap<String,Object> item = new HashMap<String, Object>();
				item.put("name", getString(R.string.address));
				item.put("description", mExhib.getCompleteAdresse());
				infos.addItem(item);
			}
			// Uri.parse does not validate the site text, so the row is always added and the target
			// is only resolved when the row is tapped.
			if(mExhib.getWebStie()!= null){
				HashMap<String,Object> item = new HashMap<String, Object>();

				Intent i;
				i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(mExhib.getWebStie());
				i.setData(u);
				
				item.put("name", getString(R.string.site));
				item.put("description",mExhib.getWebStie());
				item.put("intent",i);
				infos.addItem(item);
			}
			if(mExhib.getPhoneNumber()!= null){
				HashMap<String,Object> item = new HashMap<String, Object>();
				
				// For example, a number of "0102030405" becomes the URI "tel:0102030405", which
				// the call intent dials directly.
				Uri telUri = Uri.parse("tel:" + mExhib.getPhoneNumber());
				Intent i = new Intent(Intent.ACTION_CALL,telUri);

				item.put("name", getString(R.string.telephone));
				item.put("description",mExhib.getPhoneNumber());
				item.put("intent",i);
				infos.addItem(item);
			}
			if(mExhib.getFaxNumber() != null){
				HashMap<String,Object> item = new HashMap<String, Object>();
				
				item.put("name", getString(R.string.fax));
				item.put("description",mExhib.getFaxNumber());
				infos.addItem(item);
			}
			if(mExhib.getEmail()!= null){
				HashMap<String,Object> item = new HashMap<String, Object>();
				// A mailto URI with ACTION_SENDTO opens a mail composer addressed to the
				// exhibitor.
				Uri emailUri = Uri.parse("mailto:" + mExhib.getEmail());
				Intent i = new Intent(Intent.ACTION_SENDTO,emailUri);

				item.put("name", getString(R.string.email));
				item.put("description",mExhib.getEmail());
				item.put("intent",i);
				infos.addItem(item);
			}
			if(mExhib.hasContact()){
				HashMap<String,Object> item = new HashMap<String, Object>();
				item.put("name", getString(R.string.contact));
				infos.addSeparatorItem(item);
			}
			// The contact rows use the c-prefixed getters and follow the same null-check pattern
			// as the company rows; the contact phone and email also get call and mail intents.
			if(mExhib.getcName() != null){
				HashMap<String,Object> item = new HashMap<String, Object>();
				item.put("name", getString(R.string.Name));
				item.put("description",mExhib.getcName());
				infos.addItem(item);
			}
			if(mExhib.getcFunction() != null){
				HashMap<String,Object> item = new HashMap<String, Object>();
				item.put("name", getString(R.string.function));
				item.put("description",mExhib.getcFunction());
				infos.addItem(item);
			}
			if(mExhib.getcPhoneNumber() != null){
				HashMap<String,Object> item = new HashMap<String, Object>();
				Uri telUri = Uri.parse("tel:" + mExhib.getcPhoneNumber());
				Intent i = new Intent(Intent.ACTION_CALL,telUri);
				item.put("name", getString(R.string.telephone));
				item.put("description",mExhib.getcPhoneNumber());
				item.put("intent",i);
				infos.addItem(item);
			}
			if(mExhib.getcEmail() != null){
				HashMap<String,Object> item = new HashMap<String, Object>();
				Uri emailUri = Uri.parse("mailto:" + mExhib.getcEmail());
				Intent i = new Intent(Intent.ACTION_SENDTO,emailUri);

				item.put("name", getString(R.string.email));
				item.put("description",mExhib.getcEmail());
				item.put("intent",i);
				infos.addItem(item);
			}
			
			if(mExhib.hasDocumentations()){
				HashMap<String,Object> item = new HashMap<String, Object>();
				item.put("name", getString(R.string.Documentations));
				infos.addSeparatorItem(item);
			}
			
			// Each of the three document slots becomes its own row with a VIEW intent. The label
			// is the doc string plus the slot number, so a missing doc 2 leaves rows "1" and "3".
			if(mExhib.getDoc1() != null){
				HashMap<String,Object> item = new HashMap<String, Object>();

				Intent i;
				i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(mExhib.getDoc1());
				i.setData(u);
				
				item.put("name", getString(R.string.doc) + " 1");
				item.put("description",mExhib.getDoc1());
				item.put("intent",i);
				infos.addItem(item);
			}
			
			if(mExhib.getDoc2() != null){
				HashMap<String,Object> item = new HashMap<String, Object>();

				Intent i;
				i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(mExhib.getDoc2());
				i.setData(u);
				
				item.put("name", getString(R.string.doc) + " 2");
				item.put("description",mExhib.getDoc2());
				item.put("intent",i);
				infos.addItem(item);
			}
			
			if(mExhib.getDoc3() != null){
				HashMap<String,Object> item = new HashMap<String, Object>();

				Intent i;
				i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(mExhib.getDoc3());
				i.setData(u);
				
				item.put("name", getString(R.string.doc) + " 3");
				item.put("description",mExhib.getDoc3());
				item.put("intent",i);
				infos.addItem(item);
			}
			
			// The categories get one separator and then numbered rows. With the names ["A", "B"],
			// the rows are labelled category 1 → "A" and category 2 → "B".
			if(mExhib.getCategoriesNames().size() > 0){
				HashMap<String,Object> item = new HashMap<String, Object>();
				item.put("name", getString(R.string.category));
				infos.addSeparatorItem(item);
				
				for(int i = 0; i < mExhib.getCategoriesNames().size();i++){
					String cate = mExhib.getCategoriesNames().get(i);
					HashMap<String,Object> itm = new HashMap<String, Object>();
					itm.put("name", getString(R.string.category) + " " + String.valueOf(i+1));
					itm.put("description",cate);
					infos.addItem(itm);
				}
			}

            // The visit is recorded under the FEXHIB key with the exhibitor id as data. Success or
            // failure only changes which log line is written.
            String stats_data = Integer.toString(mExhib.getId());

            if (StatEngine.save("FEXHIB", stats_data))
                GoomeoApp.logInformation("Données statistiques sauvegardée avec succès (visite de l'exposant " + stats_data + ")");
            else
                GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite de l'exposant " + stats_data + ")");

			// The adapter is attached only after all rows are added, and the click listener makes
			// intent rows act as links.
			mInfos.setAdapter(infos);
			mInfos.setOnItemClickListener(SelectedInfos);
		}catch(NullPointerException e){
			// Only when the menu or design singleton is null does it set the close flag and
			// RESTART_BUG before finishing; other null pointers just finish.
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}

	/**
	 * Listener sur les contacts :<br/>
	 * 
	 * Les contacts étant des liens, les envois vers une nouvelle page
	 */
	private AdapterView.OnItemClickListener SelectedInfos = new AdapterView.OnItemClickListener() {

		// Separator and plain rows have no "intent" key, so tapping them does nothing.
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The adapter returns the same HashMap built in onCreate, which is why the raw cast
			// and the key lookup work.
			HashMap<String, Object> map = (HashMap<String, Object>) mInfos.getItemAtPosition(arg2);

			if (map.containsKey("intent")) {
				try {
					// When no installed app can handle the intent, the tap is ignored.
					startActivity((Intent) map.get("intent"));
				} catch (ActivityNotFoundException e) {
				}
			}
		}
	};

	/**
	 * Listener des actions possible :<br/>
	 * Note sur 5<br/>
	 * Note prononciée<br/>
	 * Note écrite
	 */

	private class Note5 extends SlideElement.SlideElementAction {
		/**
		 * Closes the slide menu and scrolls it to the top, then shows a rating dialog prefilled
		 * with any stored note.
		 */
		@Override
		public void onClick(View v) {
			visiteAction.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_rating,
					null);

			RatingBar note = (RatingBar) layout.findViewById(R.id.ratingbar);

			// A stored note of 0 is treated as no note, and the bar keeps its layout default.
			if (mExhib.getNote5() > 0) {
				note.setRating(mExhib.getNote5());
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FicheExhibitor.this);
			builder.setView(layout);
			builder.setTitle(getString(R.string.mv_note_sheet));
			builder.setIcon(R.drawable.ic_alert_menu_award);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							RatingBar note = (RatingBar) layout
									.findViewById(R.id.ratingbar);
							// The cast truncates, so a rating of 3.5 is saved as 3.
							int rating = (int) note.getRating();

							mExhib.setNote5(rating);
							// Saving a rating also makes the exhibitor a favourite, both in memory
							// and, through the header checkbox, on screen.
							mExhib.setFavorite(1);
							database = DatabaseManager.getDB(FicheExhibitor.this);
							DBExhibitorAdapter db = new DBExhibitorAdapter(database);
							try {

								db.addNote(mExhib.getId(), GoomeoApp.getEventId(), rating);
								ListCategorie.setExhibModule(mExhib);
								
								// The updated exhibitor goes to the category module and, when a
								// list position was passed, to that row of the exhibitor list.
								if(listExhibPos > 0){
									ListExhibitors.majExhib(mExhib,listExhibPos);
								}
								
								// addFavoris runs only when the box was still unchecked, so rating
								// an existing favourite does not report it again. setChecked does
								// not fire the click listener, so favoriteListener does not run
								// here.
								if(!favorite.isChecked()){
									if(visiteAction != null){
										visiteAction.addFavoris();
									}
								}
								
								favorite.setChecked(true);
							} catch (SQLException e) {
								GoomeoApp.logException(DBExhibitorAdapter.TAG,
										"Erreur ouverture BDD");
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Opens the audio dialog keyed by "exhibitors_" plus the id, for example "exhibitors_42",
	 * passing any existing recording.
	 */
	private class NoteA extends SlideElement.SlideElementAction {
		public void onClick(View v) {
			visiteAction.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			
			AudioDialog audio = null;
			
			// When a recording already exists, it is handed to the dialog through the
			// five-argument constructor.
			if(mExhib.getNoteA() != null){
				audio = new AudioDialog(FicheExhibitor.this, getString(R.string.mv_audio),
						R.drawable.ic_alert_menu_audio, "exhibitors_" + mExhib.getId(),
						mExhib.getNoteA());
			}else{
				audio = new AudioDialog(FicheExhibitor.this, getString(R.string.mv_audio),
						R.drawable.ic_alert_menu_audio, "exhibitors_" + mExhib.getId());
			}
			
			final AudioDialog audioDialog = audio;
			
			audio.setPositiveButton(getString(R.string.close),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// stopAll is called before reading the file so the dialog's audio work
							// ends when it closes.
							audioDialog.stopAll();

							// The exhibitor is only updated when the dialog reports a file.
							// Closing without a file saves nothing, though the console line still
							// prints.
							if (audioDialog.getFile() != null) {
								mExhib.setFavorite(1);
								mExhib.setNoteA(audioDialog.getFile());
								database = DatabaseManager.getDB(FicheExhibitor.this);
								DBExhibitorAdapter db = new DBExhibitorAdapter(database);
								try {
									db.addAudioCommentaire(mExhib.getId(), GoomeoApp.getEventId(), mExhib.getNoteA());
									ListCategorie.setExhibModule(mExhib);
									
									if(listExhibPos > 0){
										ListExhibitors.majExhib(mExhib,listExhibPos);
									}
									
									if(!favorite.isChecked()){
										if(visiteAction != null){
											visiteAction.addFavoris();
										}
									}
									
									favorite.setChecked(true);
								} catch (SQLException e) {
									GoomeoApp.logException(
											DBExhibitorAdapter.TAG,
											"Erreur ouverture BDD");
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
	 * Shows a text dialog prefilled with the saved comment and saves the edited text on OK.
	 */
	private class NoteM extends SlideElement.SlideElementAction {

		@Override
		public void onClick(View v) {
			visiteAction.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_commentaires,
					null);
			EditText commentaire = (EditText) layout
					.findViewById(R.id.commentaire);

			if (mExhib.getNoteM() != null) {
				commentaire.setText(mExhib.getNoteM());
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FicheExhibitor.this);
			builder.setView(layout);
			builder.setTitle(getString(R.string.mv_manuscrit));
			builder.setIcon(R.drawable.ic_alert_menu_text);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							EditText commentaire = (EditText) layout
									.findViewById(R.id.commentaire);
							mExhib.setFavorite(1);
							// The text is saved as typed, so clearing the field stores an empty
							// string and still marks the exhibitor as favourite.
							mExhib.setNoteM(commentaire.getText().toString());
							database = DatabaseManager.getDB(FicheExhibitor.this);
							DBExhibitorAdapter db = new DBExhibitorAdapter(database);
							try {
								db.addCommentaire(mExhib.getId(), GoomeoApp.getEventId(), mExhib.getNoteM());
								ListCategorie.setExhibModule(mExhib);
								
								if(listExhibPos > 0){
									ListExhibitors.majExhib(mExhib,listExhibPos);
								}
								
								if(!favorite.isChecked()){
									if(visiteAction != null){
										visiteAction.addFavoris();
									}
								}
								
								favorite.setChecked(true);
							} catch (SQLException e) {
								GoomeoApp.logException(
										DBExhibitorAdapter.TAG,
										"Erreur ouverture BDD");
							}
						}

					});
			builder.setNegativeButton(FicheExhibitor.this.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder.show();
		}
	}

	/**
	 * Handles a tap on the header checkbox. The state after the tap decides whether the favourite
	 * flag is written as 1 or 0.
	 */
	private View.OnClickListener favoriteListener = new View.OnClickListener() {
		/**
		 * Listener permettant la mise à jour des infos Lorsqu'elles sont
		 * cochée/décochée Permet aussi l'ajout/la suppression de l'exposant
		 * favoris
		 */
		public void onClick(View v) {

			database = DatabaseManager.getDB(FicheExhibitor.this);
			DBExhibitorAdapter db = new DBExhibitorAdapter(database);
			try {
				// The same addFavoris database call is used for both states, with the flag value
				// as its last argument, and visiteAction is told to add or delete.
				if (((CheckBox) v).isChecked()) {
					mExhib.setFavorite(1);
					db.addFavoris(mExhib.getId(), GoomeoApp.getEventId(), 1);
					if(visiteAction != null){
						visiteAction.addFavoris();
					}
				} else {
					mExhib.setFavorite(0);
					db.addFavoris(mExhib.getId(), GoomeoApp.getEventId(), 0);
					if(visiteAction != null){
						visiteAction.deleteFavoris();
					}
				}
			
				// Both branches propagate the exhibitor afterwards, so the category and list views
				// stay in step with the checkbox.
				ListCategorie.setExhibModule(mExhib);
				if(listExhibPos > 0){
					ListExhibitors.majExhib(mExhib,listExhibPos);
				}
			} catch (SQLException e) {
				GoomeoApp.logException(DBExhibitorAdapter.TAG,
						"Erreur ouverture BDD");
			}

		}
	};

	/**
	 * Opens the exhibitor's location. The geolocation array is keyed by map id, and each value is
	 * cast to a list passed on to the map activity.
	 */
	private class Geoloc extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View view) {
			visiteAction.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			final SparseArray<Object> geolocs = mExhib.getGeolocs();
			final SQLiteDatabase database = DatabaseManager.getDB(FicheExhibitor.this);
			final DBMapsAdapter mapDB = new DBMapsAdapter(database);

			// With several maps the user picks one from a dialog. With one map it opens directly,
			// and with none nothing happens.
			if (geolocs.size() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FicheExhibitor.this);
				LayoutInflater i = LayoutInflater.from(FicheExhibitor.this);
				View vue = i.inflate(R.layout.dialog_list, null);

				final ListView liste = (ListView) vue.findViewById(R.id.contentList);
				Integer[] maps = new Integer[geolocs.size()];

				// The map ids are collected from the sparse array keys so findMapsIn can load just
				// those maps for the picker.
				for (int k = 0; k < geolocs.size(); ++k) {
					maps[k] = geolocs.keyAt(k);
				}

				builder.setView(vue);
				builder.setCancelable(true);
				builder.setTitle("Sélectionnez map");
				// show is called before the padding is cleared because the inflated view only gets
				// a parent once the dialog is displayed.
				final AlertDialog dialog = builder.show();

				((ViewGroup)vue.getParent()).setPadding(0, 0, 0, 0);
				liste.setAdapter(new MapDialogListAdapter(FicheExhibitor.this, mapDB.findMapsIn(maps), true));

				liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Maps the tapped row back to its Map, looks up that map's geolocation list by
					// id, and closes the picker after starting the viewer.
					public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
						Map map = ((MapDialogListAdapter) liste.getAdapter()).getMap(pos);

						@SuppressWarnings("unchecked")
						ArrayList<Geoloc> listeGeo = (ArrayList<Geoloc>) geolocs.get(map.getId());
						startGeoloc(listeGeo, map);
						dialog.cancel();
                    }
                });
            } else if (geolocs.size() == 1) {
                // With one entry, the map is loaded by the single key for the current event, and
                // the value at index 0 is its geolocation list.
                Map map = mapDB.getMap(GoomeoApp.getEventId(), geolocs.keyAt(0));
                @SuppressWarnings("unchecked") ArrayList<Geoloc> listeGeo = (ArrayList<Geoloc>) geolocs.valueAt(0);
                startGeoloc(listeGeo, map);
            }
		}

        /**
         * Chooses the viewer from the map's image name. TestActivity receives only the map id,
         * while LocationActivity receives the whole map; both get the geolocations.
         */
        private void startGeoloc(ArrayList<Geoloc> geolocs, Map map) {
            // An empty (but present) image name selects the new map viewer
            if (map.getImgName() != null && map.getImgName().length() <= 0) {
                Intent loc = new Intent(FicheExhibitor.this, TestActivity.class);
                loc.putExtra("mapId", map.getId());
                loc.putExtra("geolocs", geolocs);

                // The location view is recorded under LEXHIB with the exhibitor id before the
                // activity starts, whether or not saving succeeds.
                String stats_data = Integer.toString(mExhib.getId());

                if (StatEngine.save("LEXHIB", stats_data))
                    GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (localisation de l'exposant " + stats_data + ")");
                else
                    GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (localisation de l'exposant " + stats_data + ")");

                startActivity(loc);
            } else {
                Intent loc = new Intent(FicheExhibitor.this, LocationActivity.class);
                loc.putExtra("map", map);
                loc.putExtra("geolocs", geolocs);

                // Same statistic as the other branch, so a location view is counted once whichever
                // viewer opens.
                String stats_data = Integer.toString(mExhib.getId());

                if (StatEngine.save("LEXHIB", stats_data))
                    GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (localisation de l'exposant " + stats_data + ")");
                else
                    GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (localisation de l'exposant " + stats_data + ")");

                startActivity(loc);
            }
        }
    }
}
