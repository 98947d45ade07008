/*
 * Shows a live message wall in a list and lets the user sign in under an identity and post
 * messages to it. onCreate builds the slide menu and action bar, creates Twitter and Facebook
 * clients only when the Live model enables them, clears the stored "live_type" preference and
 * starts a RequestTask that loads messages off the UI thread into a WallAdapter. Shared
 * preferences hold the identity state: "live_pseudo" and "live_name" keep typed identities, and
 * "live_type" records which code (PSEUDO, NAME, TWITTER or FACEBOOK) the next message is sent
 * under. Posting goes from MessageAction to setAndWatchMsgDialog when a type is stored, otherwise
 * to setAndWatchChoiceMenu, which falls back to the sign-in menu of setAndWatchMenu when no
 * identity is usable yet.
 */
package com.alsadex.modules.live.wall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsadex.library.facebook.AsyncFacebookRunner;
import com.alsadex.library.facebook.Facebook;
import com.alsadex.library.facebook.SessionStore;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.adapter.MenuItemAdapter;
import com.alsadex.library.twitter.TwitterApp;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.live.Live;
import com.alsadex.models.live.Wall;
import com.alsadex.models.others.Item;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.live.LiveRequester;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class WallActivity extends ModuleActivity {

	private ListView mListView;
	/**
	 * Read from the intent extras; its is*Connect flags decide which sign-in methods are offered
	 * and whether the social clients below are created.
	 */
	private Live live;
	private Context mContext;
	
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;

	private com.alsadex.models.Module design;
	private FrameLayout loading;
	
	/**
	 * Sign-in chooser built by setAndWatchMenu; its clicks go to mMenuChoiceClick.
	 */
	private AlertDialog mConnexionChoice;
	/**
	 * Kept as a field so the Change button inside the message dialog can dismiss it before
	 * reopening the identity chooser.
	 */
	private AlertDialog mMessageSend;
	/**
	 * Rebuilt on every setAndWatchMenu call; mMenuChoiceClick looks items up by position, so its
	 * order must match the adapter shown in the dialog.
	 */
	private ArrayList<Item> connectItem;
	/**
	 * Rebuilt on every setAndWatchChoiceMenu call and indexed by the single-choice click position
	 * in the same way.
	 */
	private ArrayList<Item> identificationItem;
	
	/**
	 * The three social fields stay null unless the matching flag on live is set; the TWITTER and
	 * FACEBOOK menu items that hand them to the managers are listed only under those same flags.
	 */
	private TwitterApp mTwitter;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
    private WallTwDialogListener mTwLoginDialogListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The outcome of saving the statistic is only logged; a failure does not stop the screen
		// from being set up.
		if(StatEngine.save("TLIVEW", "null"))
		{
			GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module Live : onglet wall)");
		}
		else
		{
			GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module Live : onglet wall)");
		}
		
		// Any NullPointerException during setup, for example missing extras or module design,
		// lands in the catch below and finishes the activity.
		try
		{
			// create slide out
			menuSlide = new SlideMenu(this,
					R.layout.module_info_partners);
			View app = menuSlide.getView();
	
			// Set before any dialog or adapter is built, since all of them use mContext.
			mContext = this;
	
			Bundle b = getIntent().getExtras();
	
			design = ModuleContainer.getModDesign();
			String title = b.getString("title");
			live = (Live) b.get("live");
	
			loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
	
			mListView = (ListView) app.findViewById(R.id.listviewperso);
	
			// configure the title layout with the slide view
			LinearLayout layout = (LinearLayout) app
					.findViewById(R.id.screen_background);
			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			setModuleDesign(actionBar, layout, design);
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent
					.createIntent(this), R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, design);
			// add action slide menu
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default,
					design, menuSlide.getScrollView(), menuSlide.getMenu());
			// The action's index is handed to initSlide so the slide menu knows which action bar
			// item toggles it.
			int index = actionBar.addAction(slideBtn);
			menuSlide.initSlide(actionBar, index);
	
			// add action menu
			menuSlide.addSeparator(getString(R.string.actions));
			menuSlide.addElement(R.drawable.ic_menu_slide_refresh,
					getString(R.string.refresh), new RefreshAction());
			menuSlide.addElement(R.drawable.ic_menu_slide_key,
					getString(R.string.sign_in), new ConnexionAction());
			menuSlide.addElement(R.drawable.ic_menu_slide_bulle,
					getString(R.string.live_wall_msg), new MessageAction());
			menuSlide.initMenu();
	
			setAdvertLayout(layout);
			setModuleId(4);
	
			if (live.isTwitterConnect()) {
				// The listener receives the results of the Twitter login dialog for this activity.
				mTwitter = new TwitterApp(this,
						"YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
	
				mTwLoginDialogListener = new WallTwDialogListener(this, mTwitter);
	
				mTwitter.setListener(mTwLoginDialogListener);
			}
	
			if (live.isFacebookConnect()) {
				mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
				mAsyncRunner = new AsyncFacebookRunner(mFacebook);
				// Loads a previously stored session into mFacebook, so isSessionValid can already
				// be true without a new login.
				SessionStore.restore(mFacebook, this);
			}
	
			// Clearing "live_type" on each creation makes the first message of a visit ask for an
			// identity again, while stored pseudo and name values are kept.
			SharedPreferences prefs = getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("live_type", null);
			edit.commit();
			
			// The three numbers become the arguments of LiveRequester.getMsgWall in
			// doInBackground; RefreshAction passes the same values.
			RequestTask task = new RequestTask();
			task.execute(0, 999999999, 20);
		}
		catch (NullPointerException e)
		{
			// The application is flagged to close only when the shared menu or module design is
			// missing; the activity is finished in every case.
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null)
			{
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			} 
			
			finish();
		}
		
	}

	/**
	 * The item argument is a position in connectItem. PSEUDO and NAME open a text-entry dialog
	 * that stores the identity; TWITTER and FACEBOOK hand off to the managers. The checks are
	 * separate ifs, but each Item carries one code, so one branch runs.
	 */
	private DialogInterface.OnClickListener mMenuChoiceClick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int item) {
			Item choix = connectItem.get(item);
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WallActivity.this);
			builder.setTitle(getString(R.string.sign_in));
			final SharedPreferences prefs = getSharedPreferences(
					GoomeoApp.getPreferencesFilename(), 0);

			if (choix.code.equals("PSEUDO")) {
				final View layout = inflater.inflate(
						R.layout.dialog_pseudo_wall, null);
				builder.setView(layout);
				builder.setPositiveButton(getString(R.string.connection),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								EditText text = (EditText) layout
										.findViewById(R.id.username);
								String username = text.getText().toString();
								// A pseudo needs at least two characters: "Al" is stored under
								// "live_pseudo", while "A" stores nothing and shows the length
								// error formatted with the pseudo label.
								if (username.length() >= 2) {
									SharedPreferences.Editor edit = prefs
											.edit();
									edit.putString("live_pseudo", username);
									edit.commit();
								} else {
									Toast
											.makeText(
													WallActivity.this.mContext,
													String
															.format(
																	WallActivity.this
																			.getString(R.string.live_wall_lenght_error),
																	WallActivity.this
																			.getString(R.string.live_wall_pseudo)),
													Toast.LENGTH_LONG).show();
								}
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
			if (choix.code.equals("NAME")) {
				final View layout = inflater.inflate(R.layout.dialog_name_wall,
						null);
				builder.setView(layout);
				builder.setPositiveButton(getString(R.string.connection),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								EditText fn = (EditText) layout
										.findViewById(R.id.firstname);
								String firstname = fn.getText().toString();

								EditText ln = (EditText) layout
										.findViewById(R.id.lastname);
								String lastname = ln.getText().toString();

								// Both parts need at least two characters and are stored joined by
								// one space, so "Ann" and "Lee" become "Ann Lee"; otherwise the
								// length error is shown and nothing is saved.
								if (firstname.length() >= 2
										&& lastname.length() >= 2) {
									SharedPreferences.Editor edit = prefs
											.edit();
									edit.putString("live_name", firstname + " "
											+ lastname);
									edit.commit();
								} else {
									Toast
											.makeText(
													WallActivity.this.mContext,
													String
															.format(
																	WallActivity.this
																			.getString(R.string.live_wall_lenght_error),
																	WallActivity.this
																			.getString(R.string.live_wall_first_last_name)),
													Toast.LENGTH_LONG).show();
								}
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}

			if (choix.code.equals("TWITTER")) {
				WallTwitterManager wtm = new WallTwitterManager();
				wtm.connect(mTwitter, WallActivity.this);
			}

			if (choix.code.equals("FACEBOOK")) {
				WallFacebookManager wfm = new WallFacebookManager(
						WallActivity.this, mFacebook, mAsyncRunner);
				wfm.connect();
			}
		}
	};

	/**
	 * Lists every sign-in method the Live model enables. Each label shows the current identity
	 * when there is one: a stored pseudo "Zed" replaces the generic label, and a connected Twitter
	 * user "bob" gives the Twitter label followed by " (bob)".
	 */
	public void setAndWatchMenu() {
		connectItem = new ArrayList<Item>();
		String text = "";

		final SharedPreferences prefs = getSharedPreferences(
				GoomeoApp.getPreferencesFilename(), 0);

		if (live.isPseudoConnect()) {
			text = getString(R.string.live_wall_pseudo);
			// The null default tests whether a value exists; the second read with "" runs only
			// once the value is known to be present.
			if (prefs.getString("live_pseudo", null) != null) {
				text = prefs.getString("live_pseudo", "");
			}
			connectItem.add(new Item(text,
					R.drawable.ic_alert_menu_person, "PSEUDO"));
		}
		if (live.isNameConnect()) {
			text = getString(R.string.live_wall_name);
			if (prefs.getString("live_name", null) != null) {
				text = prefs.getString("live_name", "");
			}
			connectItem.add(new Item(text,
					R.drawable.ic_alert_menu_person, "NAME"));
		}

		if (live.isTwitterConnect()) {
			text = getString(R.string.live_twitter);
			if (mTwitter != null && mTwitter.hasAccessToken()) {
				String username = mTwitter.getUsername();
				// An empty Twitter username is shown as "Unknown", so the label never ends in
				// empty parentheses.
				if (username.equals("")) {
					username = "Unknown";
				}
				text += " (" + username + ")";
			}
			connectItem.add(new Item(text,
					R.drawable.ic_alert_menu_twitter, "TWITTER"));
		}

		if (live.isFacebookConnect()) {
			text = getString(R.string.live_wall_facebook);
			if (mFacebook != null && mFacebook.isSessionValid()) {
				String username = mFacebook.getUserName();
				text += " (" + username + ")";
			}
			connectItem.add(new Item(text,
					R.drawable.ic_alert_menu_facebook, "FACEBOOK"));
		}
		// The plain select_dialog_item rows make each entry a single tap that goes straight to
		// mMenuChoiceClick.
		MenuItemAdapter adapterMenu = new MenuItemAdapter(mContext,
				android.R.layout.select_dialog_item, android.R.id.text1,
				connectItem);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.sign_in)).setAdapter(adapterMenu,
				mMenuChoiceClick);
		mConnexionChoice = builder.create();
		mConnexionChoice.show();

	}
	
	private void setAndWatchChoiceMenu()
	{
		this.setAndWatchChoiceMenu(0);
	}

	/**
	 * Unlike setAndWatchMenu, this lists only identities that can post right now: a stored pseudo
	 * or name regardless of the live flags, and Twitter or Facebook only with an active session.
	 * idPere is passed on to the message dialog.
	 */
	private void setAndWatchChoiceMenu(final int idPere) {
		identificationItem = new ArrayList<Item>();
		String text = "";
		final SharedPreferences prefs = getSharedPreferences(
				GoomeoApp.getPreferencesFilename(), 0);

		if (prefs.getString("live_pseudo", null) != null) {
			text = prefs.getString("live_pseudo", "");
			identificationItem.add(new Item(text,
					R.drawable.ic_alert_menu_person, "PSEUDO"));
		}
		if (prefs.getString("live_name", null) != null) {
			text = prefs.getString("live_name", "");
			identificationItem.add(new Item(text,
					R.drawable.ic_alert_menu_person, "NAME"));
		}

		if (live.isTwitterConnect()) {
			text = getString(R.string.live_twitter);
			if (mTwitter != null && mTwitter.hasAccessToken()) {
				String username = mTwitter.getUsername();
				if (username.equals("")) {
					username = "Unknown";
				}
				text += " (" + username + ")";
				identificationItem.add(new Item(text,
						R.drawable.ic_alert_menu_twitter, "TWITTER"));
			}
		}

		if (live.isFacebookConnect()) {
			text = getString(R.string.live_wall_facebook);
			if (mFacebook != null && mFacebook.isSessionValid()) {
				String username = mFacebook.getUserName();
				text += " (" + username + ")";
				identificationItem.add(new Item(text,
						R.drawable.ic_alert_menu_facebook, "FACEBOOK"));
			}
		}

		MenuItemAdapter adapterMenu = new MenuItemAdapter(mContext,
				android.R.layout.select_dialog_singlechoice,
				android.R.id.text1, identificationItem);

		// With nothing usable to choose from, the user is sent to the sign-in menu instead.
		if (identificationItem.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getString(R.string.live_wall_identity))
					.setSingleChoiceItems(adapterMenu, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									Item choix = identificationItem.get(item);
									SharedPreferences.Editor edit = prefs
											.edit();
									edit.putString("live_type", choix.code);
									edit.commit();
									dialog.dismiss();
									setAndWatchMsgDialog(idPere);
								}
							});
			AlertDialog choice = builder.create();
			choice.show();
		} else {
			setAndWatchMenu();
		}
	}
	
	public void setAndWatchMsgDialog()
	{
		this.setAndWatchMsgDialog(0);
	}

	/**
	 * Without a stored "live_type" this only opens the identity chooser. Otherwise it builds the
	 * identity label and sender name from the code; for Twitter or Facebook without an active
	 * session, username stays null and the label is just the network name.
	 */
	public void setAndWatchMsgDialog(final int idPere) {
		final SharedPreferences prefs = getSharedPreferences(
				GoomeoApp.getPreferencesFilename(), 0);
		String code = prefs.getString("live_type", null);
		String text = null;
		String username = null;

		if (code == null) {
			setAndWatchChoiceMenu(idPere);
		} else {
			if (code.equals("PSEUDO")) {
				text = prefs.getString("live_pseudo", "");
				username = text;
			} else if (code.equals("NAME")) {
				text = prefs.getString("live_name", "");
				username = text;
			} else if (code.equals("TWITTER")) {
				text = getString(R.string.live_twitter);
				if (mTwitter != null && mTwitter.hasAccessToken()) {
					username = mTwitter.getUsername();
					if (username.equals("")) {
						username = "Unknown";
					}
					text += " (" + username + ")";
				}
			} else if (code.equals("FACEBOOK")) {
				text = getString(R.string.live_wall_facebook);
				if (mFacebook != null && mFacebook.isSessionValid()) {
					username = mFacebook.getUserName();
					text += " (" + username + ")";
				}
			}
			// A final copy is needed because the anonymous publish listener captures it.
			final String usrDialog = username;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_wall_message,
					null);
			TextView infosId = (TextView) layout
					.findViewById(R.id.connection_value);
			final EditText content = (EditText) layout
					.findViewById(R.id.msg_wall);

			infosId.setText(getString(R.string.live_wall_identity) + ": \n"
					+ text);
			Button change = (Button) layout.findViewById(R.id.btn_change);
			// Change dismisses the current dialog through mMessageSend and reopens the identity
			// chooser with the same idPere.
			change.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mMessageSend.dismiss();
					setAndWatchChoiceMenu(idPere);
				}
			});

			// Twitter checkbox
			CheckBox twitter = (CheckBox) layout.findViewById(R.id.send_twitter);
			// Each checkbox starts unchecked and is visible only when its network has a session;
			// SenderMessageTask receives the layout that holds them and the message field.
			twitter.setChecked(false);
			if (mTwitter != null && mTwitter.hasAccessToken()) {
				twitter.setVisibility(View.VISIBLE);
			} else {
				twitter.setVisibility(View.GONE);
			}

			// Facebook checkbox
			CheckBox facebook = (CheckBox) layout
					.findViewById(R.id.send_facebook);
			facebook.setChecked(false);
			if (mFacebook != null && mFacebook.isSessionValid()) {
				facebook.setVisibility(View.VISIBLE);
			} else {
				facebook.setVisibility(View.GONE);
			}

			builder.setTitle(getString(R.string.live_wall_msg));
			builder.setView(layout);
			builder.setPositiveButton(getString(R.string.live_wall_msg_publish),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is dismissed before the length check, so a message
							// shorter than two characters is lost and only the error toast
							// remains.
							dialog.dismiss();
							String ctnMsg = content.getText().toString();
							if (ctnMsg.length() >= 2) {
								SenderMessageTask task = new SenderMessageTask(
										mTwitter, WallActivity.this.mContext, mFacebook,
										usrDialog, live, layout);
								// A fresh RequestTask is passed in because an AsyncTask instance
								// can be executed only once.
								task.setRefreshList(new RequestTask());
								task.setIdPere(idPere);
								task.execute();
							} else {
								Toast
										.makeText(
												WallActivity.this.mContext,
												String
														.format(
																WallActivity.this
																		.getString(R.string.live_wall_lenght_error),
																WallActivity.this
																		.getString(R.string.live_wall_msg)),
												Toast.LENGTH_LONG).show();
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			mMessageSend = builder.create();
			mMessageSend.show();
		}
	}

	/**
	 * Loads wall messages in the background: onPreExecute swaps the list for the loading screen,
	 * doInBackground passes its three integers straight to LiveRequester.getMsgWall and wraps the
	 * result in a WallAdapter, and onPostExecute swaps the views back and installs the adapter.
	 */
	public class RequestTask extends AsyncTask<Integer, Object, WallAdapter> {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		@Override
		protected WallAdapter doInBackground(Integer... number) {

			// Sets the process-wide default time zone to the app's zone before fetching; the
			// change stays in effect after the task ends.
			TimeZone.setDefault(GoomeoApp.getSystemTimeZone());
			ArrayList<Wall> list = LiveRequester.getMsgWall(number[0],
					number[1], number[2]);
			WallAdapter adapter = new WallAdapter(WallActivity.this, design,
					list, 15);

			return adapter;
		}

		@Override
		protected void onPostExecute(WallAdapter result) {
			loading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(result);
		}
	}

	/**
	 * Each slide action first closes the slide menu and scrolls it back to the top, then does its
	 * work.
	 */
	private class RefreshAction extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View view) {
			WallActivity.this.slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			// A new task is created for every refresh, since one AsyncTask instance cannot be
			// executed twice.
			RequestTask task = new RequestTask();
			task.execute(0, 999999999, 20);
		}
	}

	private class ConnexionAction extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View view) {
			WallActivity.this.slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			setAndWatchMenu();
		}
	}

	private class MessageAction extends SlideElement.SlideElementAction {
		@Override
		public void onClick(View view) {
			WallActivity.this.slideBtn.toggleMenuOut();
			menuSlide.getScrollView().smoothScrollTo(0, 0);
			SharedPreferences prefs = getSharedPreferences(
					GoomeoApp.getPreferencesFilename(), 0);
			// A stored "live_type" leads straight to the message dialog with idPere 0; otherwise
			// the user must pick an identity first.
			String code = prefs.getString("live_type", null);
			
			if(code != null)
			{
				setAndWatchMsgDialog();
			}
			else
			{
				setAndWatchChoiceMenu();
			}
		}
	}

}
