/*
 * Shows the current event's interactive sessions, loaded from the local scheduler cache on a
 * background task, and opens a chosen session in ConferenceActivity. onCreate builds the slide
 * menu, action bar and list. Each onResume re-reads the card requirement from shared preferences:
 * when it is met, a RequestTask reloads the list; otherwise the error screen asks for a card. The
 * loading, error and list frames are swapped by visibility as the task runs. Tapping a dated row
 * opens the session directly, or after a password dialog when the event has one.
 */
package com.alsadex.modules.live.interactive.conference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBSchedulerCacheAdapter;
import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Module;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.interactive.conference.ConferenceActivity;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class ConferenceListActivity extends ModuleActivity {

	

	private Context mContext;
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;
	private Module mDesign;
	
	private String mTitle;
	
	private ListView mList;
	private ConferenceAdapter mAdapter;	
	
	private FrameLayout mLoading;
	private FrameLayout mError;
	private ActionBar mActionBar;
	
	/**
	 * Records whether the card requirement was met at the last checkRequirements call. Both
	 * onResume and the refresh action start a reload only when it is true.
	 */
	private boolean mEnabled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A NullPointerException during setup, such as from an intent without extras, ends the
		// activity instead of crashing it.
		try {
			menuSlide = new SlideMenu(this, R.layout.module_info_partners);
			mContext = this;
			mDesign = ModuleContainer.getModDesign();
			
			mTitle = getIntent().getExtras().getString("title");
		
			setupWidgets();
			checkRequirements();
			
			database = DatabaseManager.getDB(this);
		} catch (NullPointerException ne) {
			// When the shared menu or design was never loaded, the app-wide close and restart
			// flags are raised before finishing.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		checkRequirements();
		database = DatabaseManager.getDB(this);

		if (mEnabled) {
			new RequestTask().execute();
		} else {
			mList.setVisibility(View.GONE);
			mLoading.setVisibility(View.GONE);
			mError.setVisibility(View.VISIBLE);
			((TextView) mError.findViewById(R.id.errorMessage)).setText(R.string.live_conference_card_required);
		}
	}

	private void checkRequirements() {
		// Reset first so a card cleared since the last check disables the list again; this runs at
		// creation and on every resume.
		mEnabled = false;
		
		SharedPreferences shared = GoomeoApp.getContext().getSharedPreferences(GoomeoApp.getPreferencesFilename(), Context.MODE_PRIVATE);
		// The requirement flag is stored per event by appending the event id to the key, and it
		// defaults to not required.
		boolean cardRequired = shared.getBoolean("card_required"+GoomeoApp.getEventId(), false);
		
		// When the event requires a card, its name, phone and mail must all be filled in
		if (cardRequired) {
			if(shared.getString("mv_card_name", null) != null && shared.getString("mv_card_name", null).length() > 0 &&
			   shared.getString("mv_card_phone", null) != null && shared.getString("mv_card_phone", null).length() > 0 &&
			   shared.getString("mv_card_mail", null) != null && shared.getString("mv_card_mail", null).length() > 0) {
				mEnabled = true;
			}
			
		} else {
			mEnabled = true;
		}
	}
	

	
	private void setupWidgets() {
		// Every widget below is looked up in the slide menu's content view.
		final View app = menuSlide.getView(); 
		mLoading = ((FrameLayout) app.findViewById(R.id.loadingScreen));
		mError = ((FrameLayout) app.findViewById(R.id.errorScreen));
		mList = ((ListView) app.findViewById(R.id.listviewperso));
		
		mActionBar = ((ActionBar) app.findViewById(R.id.actionbar));
		// mTitle must already have been read from the intent before this runs.
		mActionBar.setTitle(mTitle);
		mActionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
	    
		slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, mDesign, menuSlide.getScrollView(), menuSlide.getMenu()); 
		int index = mActionBar.addAction(slideBtn); 
		
		// initSlide needs the index that addAction returned for the slide button, and initMenu is
		// called only after every menu element has been added.
		menuSlide.initSlide(mActionBar, index);
		
		menuSlide.addSeparator(getString(R.string.actions)); 
		
		menuSlide.addElement(R.drawable.ic_menu_slide_refresh, getString(R.string.refresh), new RefreshAction());
		
		menuSlide.initMenu();
		
		final LinearLayout layout = ((LinearLayout) app.findViewById(R.id.screen_background));
		setModuleDesign(mActionBar, layout, mDesign);
		setHomeButtonStyle(mActionBar, mDesign);
		setAdvertLayout(layout);
		
		setModuleId(4);
		
		mList.setOnItemClickListener(itemClick);
	}

	private class RefreshAction extends SlideElement.SlideElementAction{
		@Override
		public void onClick(View view) {
			// Closes the menu and scrolls it back to the top before reloading. The reload uses the
			// last computed mEnabled without re-reading preferences.
			slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			
			if (mEnabled) {
				new RequestTask().execute();
			}
		}
	}
	
	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			EventScheduler event = (EventScheduler) mList.getAdapter().getItem(position);
			// Rows with no date are ignored; only a dated row opens a session.
			if (event.getDate() != null) {
				if (event.hasPassword()) {			
					final View dialogView = getLayoutInflater().inflate(R.layout.dialog_signin_conference, null);
					
					new AlertDialog.Builder(ConferenceListActivity.this)
					.setView(dialogView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							String password = ((EditText)dialogView.findViewById(R.id.password)).getText().toString();
							
							// The typed text must match the event's stored password exactly, case
							// included. A mismatch only shows a toast, and the dialog closes
							// either way.
							if (password.equals(event.getPassword())) {
								Intent intent = new Intent(ConferenceListActivity.this, ConferenceActivity.class);
								// The session screen receives the event id, the feedback flag and
								// the name, the same extras as the password-free path below.
								intent.putExtra(ConferenceActivity.EXTRA_SCHEDULE_EVENT_ID, event.getId());
								intent.putExtra(ConferenceActivity.EXTRA_ENABLE_FEEDBACK, event.hasFeedback());
								intent.putExtra("name", event.getName());															
								startActivity(intent);
							} else {
								Toast.makeText(ConferenceListActivity.this, R.string.live_conference_password_wrong, Toast.LENGTH_LONG).show();
							}
						}
					})
					
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						
						// Cancel only dismisses the dialog.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					
					.create().show();


				} else {
				
					Intent intent = new Intent(ConferenceListActivity.this, ConferenceActivity.class);
					intent.putExtra(ConferenceActivity.EXTRA_SCHEDULE_EVENT_ID, event.getId());
					intent.putExtra(ConferenceActivity.EXTRA_ENABLE_FEEDBACK, event.hasFeedback());
					intent.putExtra("name", event.getName());															
					startActivity(intent);
				}
			}
		}
	};

	private class RequestTask extends AsyncTask<Integer, Object, ConferenceAdapter> {


		@Override
		protected void onPreExecute() {
			mLoading.setVisibility(View.VISIBLE);
			mError.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
		}
		
		@Override
		protected ConferenceAdapter doInBackground(Integer... params) {
			// Sets the process-wide default time zone to the app's system zone before any event
			// data is read, so all later date handling in the process uses it as well.
			TimeZone.setDefault(GoomeoApp.getSystemTimeZone());
			
			ArrayList<EventScheduler> result;
			try {
				// Updates the cached module first, then fetches the database again so the query
				// below runs against the handle obtained after that update.
				JCacheEngine.checkMajModule(2, mContext,
						database);
				database = DatabaseManager
						.getDB(mContext);
				DBSchedulerCacheAdapter dBSch = new DBSchedulerCacheAdapter(
						database);
				result = dBSch.getInteractiveEvents(GoomeoApp.getEventId());
			} catch (IllegalStateException e) {
				result = new ArrayList<EventScheduler>();
			} catch (NullPointerException e) {
				result = new ArrayList<EventScheduler>();
			}

			

			// The adapter is built off the UI thread but only attached to the list in
			// onPostExecute, which runs on the UI thread.
			mAdapter = new ConferenceAdapter(mContext, mDesign, result);


			return mAdapter;

		}

		@Override
			protected void onPostExecute(ConferenceAdapter result) {
				// The error frame was already hidden in onPreExecute, so only the loading frame
				// and the list need switching here.
				mLoading.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				mList.setAdapter(result);
			}
	
		}
	
}
