/*
 * Shows a live-conference screen in which a WebView loads server-side HTML pages by POST, with one
 * page per bottom tab: questions, polls, and an optional feedback tab. onCreate reads the schedule
 * event id, the feedback flag and the title from the intent extras. It then calls setupWidgets,
 * which builds the action bar, configures the WebView, creates tab buttons whose view ids equal
 * the tab constants, and clicks tab 0. A tab click stores that id in mCurrentTabId, and switchTab
 * posts the request parameters to the matching endpoint. The refresh action calls switchTab again
 * for the current tab.
 */
package com.alsadex.modules.interactive.conference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.tool.action.MyVisitAction;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.RadioStateDrawable;
import com.alsadex.library.goomeo.widget.TabBarButton;
import com.alsadex.models.Module;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class ConferenceActivity extends ModuleActivity implements View.OnClickListener{

	/**
	 * These constants serve as the tab buttons' view ids and as the loop indices that create them,
	 * so onClick can take the tab directly from the clicked view's id.
	 */
	private final static int TAB_QUESTIONS = 0;
	private final static int TAB_POLLS = 1;
	private final static int TAB_FEEDBACK = 2;

	private Activity mContext;
	private Module mDesign;

	/**
	 * Extra keys are prefixed with the application package name, so callers must fill the intent
	 * using these same constants.
	 */
	public static final String EXTRA_SCHEDULE_EVENT_ID = GoomeoApp.getApplicationPackageName() + ".schedule_event_id";

	public static final String EXTRA_ENABLE_FEEDBACK = GoomeoApp.getApplicationPackageName() + ".enable_feedback";

	/**
	 * UI
	 */
	private ActionBar mActionBar;
	private LinearLayout mLayout;
	private WebView mWebView;
	private FrameLayout mLoading;

	/**
	 * Holds the last parsed URL, set both by in-page link navigation and by switchTab, which
	 * overwrites it before every post.
	 */
	private Uri mUri;

	/**
	 * Current schedule event id
	 */
	private int mScheduleEventId = 0;

	/**
	 * Should the module feedback button be displayed ?
	 */
	private boolean mHasFeedback = false;

	/**
	 * Current tab id
	 */
	private int mCurrentTabId = TAB_QUESTIONS;

	private MyVisitAction mVisitAction;
	/**
	 * Action bar title taken from the "name" extra; it stays null when the intent carries no
	 * extras.
	 */
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, otherwise Android throws at
		// runtime.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.module_interactive_conference);

		Window window = this.getWindow();
		window.setFormat(PixelFormat.OPAQUE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		// A NullPointerException anywhere in this setup, such as from a missing design or menu, is
		// caught below instead of crashing the activity.
		try{

			mContext = this;
			mDesign = ModuleContainer.getModDesign();
			database = DatabaseManager.getDB(mContext);

			// Get extras
			Bundle b = this.getIntent().getExtras();
			if (null != b) {
				// Only a positive id replaces the default of 0, so a missing or non-positive extra
				// leaves 0, and switchTab then sends 0 as idConf.
				int scheduleEventId = b.getInt(EXTRA_SCHEDULE_EVENT_ID, 0);
				if (scheduleEventId > 0) {
					mScheduleEventId = scheduleEventId;
				}

				mHasFeedback = b.getBoolean(EXTRA_ENABLE_FEEDBACK, false);
				title = b.getString("name");
			}

			setupWidgets();

		} catch (NullPointerException npe){
			// The activity finishes on every path through this catch, but the close and restart
			// flags are set only when the static menu or module design is absent.
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				// Static content is missing: flag the application for closing and restart
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			this.finish();
		}
	}

	/**
	 * Instanciates UI Widgets
	 */
	private void setupWidgets(){

		mLoading = (FrameLayout) this.findViewById(R.id.loadingScreen);

		mActionBar = (ActionBar) this.findViewById(R.id.actionbar);
		mLayout = (LinearLayout) this.findViewById(R.id.screen_background);
		mWebView = (WebView) this.findViewById(R.id.webAppView);

		setModuleDesign(mActionBar, mLayout, mDesign);

		mActionBar.setTitle(title);
		mActionBar.setHomeAction(new ActionBar.IntentAction(this,
				MenuEvent.createIntent(this), R.drawable.ic_title_home_default));

		setHomeButtonStyle(mActionBar, mDesign);

		// Refresh button
		mActionBar.addAction(new RefreshAction(R.drawable.ic_refresh_default, mDesign));

		// The visit action is added only when the menu reports module 7; otherwise mVisitAction
		// stays null.
		if( ModuleContainer.getMenu().hasModule(7)){
			mVisitAction = new MyVisitAction(mDesign, this, mActionBar);
			mActionBar.addAction(mVisitAction);
		}

		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setBackgroundDrawable(mDesign.getBackgroundImage());

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				// Every link followed inside the page loads in this same WebView, and returning
				// true keeps the system from handing the URL to another app.
				mUri = Uri.parse(url);
				view.loadUrl(mUri.toString());

				return true;
			}

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page load hides the WebView behind the loading screen until onPageFinished
				// swaps the two back.
				mWebView.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				mWebView.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
			}
		});

		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Gives the WebView focus on press or release when it lacks focus; returning
					// false still lets the WebView handle the touch itself.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(final WebView webView, final String url, final String message,
					final JsResult result) {
				// The alert can only be closed with OK, since it is not cancelable, so
				// result.confirm is always called and the page script resumes.
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ConferenceActivity.this);
				dialogBuilder.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
				return true;
			};

			@Override
			public boolean onJsConfirm(final WebView webView, final String url, final String message,
					final JsResult result) {
				// OK confirms, while the Cancel button and a back-press cancellation both call
				// result.cancel, so the script always receives an answer.
				new AlertDialog.Builder(ConferenceActivity.this).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						result.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						result.cancel();
					}
				}).create().show();
				return true;
			};

			@Override
			public boolean onJsPrompt(final WebView webView, final String url, final String message,
					final String defaultValue, final JsPromptResult result) {

				return super.onJsPrompt(webView, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(final WebView view, final int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(final WebView view, final String title) {
				super.onReceivedTitle(view, title);
			}
		});

		// History, form data and cache are cleared at setup, and LOAD_NO_CACHE below makes every
		// tab switch fetch the page from the server again.
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);

		WebSettings settings = mWebView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(false);


		//------------TABS-----------------

		RadioGroup conferenceRadioGroup = (RadioGroup) this.findViewById(R.id.bottomMenu);

		// Three tabs appear only when the feedback extra was true. Each button gets an equal share
		// of the screen width: a 720-pixel screen gives 240 pixels each with three tabs and 360
		// with two.
		int nb_tabs = mHasFeedback ? 3 : 2;
		int screen_width = this.getWindowManager().getDefaultDisplay().getWidth();
		int width = screen_width / nb_tabs;

		// These values are static fields on RadioStateDrawable, shared by all its instances, so
		// they are set here before any tab button is built.
		RadioStateDrawable.width = width;
		RadioStateDrawable.screen_width = screen_width;

		// Parameters used to add button
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.WRAP_CONTENT);

		// Shade values for the off and on states of the tab buttons
		int offShade = 0;
		int onShade = 1;

		// The loop counts down and inserts each button at index 0, which leaves them ordered
		// questions, polls, feedback. With three tabs, feedback is added first, then polls in
		// front of it, then questions in front of both.
		for (int i = nb_tabs - 1; i >= 0; i--) {
			String word = null;
			int icon = 0;

			switch (i) {
			case TAB_QUESTIONS:
				word = getString(R.string.live_conference_questions);
				icon = R.drawable.ic_tabhost_questions;
				break;
			case TAB_POLLS:
				word = getString(R.string.live_conference_vote);
				icon = R.drawable.ic_tabhost_vote;
				break;
			case TAB_FEEDBACK:
				word = getString(R.string.live_conference_feedback);
				icon = R.drawable.ic_tabhost_feed;
				break;
			}

			TabBarButton btn = new TabBarButton(this);
			int[] resources = { icon, offShade, onShade };
			btn.setState(word, resources[0], resources[1], resources[2]);
			btn.setId(i);
			btn.setGravity(Gravity.CENTER);
			btn.setOnClickListener(this);
			conferenceRadioGroup.addView(btn, 0, layoutParams);
		}

		// Switch to first tab
		HorizontalScrollView hsv = (HorizontalScrollView)findViewById(R.id.bottomBarConfi);
		// Id 0 is the questions button, and performClick routes through onClick, which loads the
		// first tab's page.
		View firstChild = (View)hsv.findViewById(0);
		firstChild.performClick();
	}

	@Override
	public void onClick(final View view) {
		// The view id is the tab constant assigned at creation, so it selects the section
		// switchTab posts to.
		mCurrentTabId = view.getId();
		switchTab();
	}

	/**
	 * Refresh current tab content
	 */
	private void switchTab() {

		// The parameter list is rebuilt on every call, so the time value is the current
		// milliseconds since the epoch for each request, including refreshes.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("idPhone", GoomeoApp.getTerminalID()));
		parameters.add(new BasicNameValuePair("idEvent", Integer.toString(GoomeoApp.getEventId())));

		parameters.add(new BasicNameValuePair("idConf", Integer.toString(mScheduleEventId)));
		parameters.add(new BasicNameValuePair("apiKey", GoomeoApp.z()));
		parameters.add(new BasicNameValuePair("lang", "fr"));
		parameters.add(new BasicNameValuePair("time", Long.toString(new Date().getTime())));

		String sectionUrl = null;
		// Each tab constant maps to its own path under the secure current host; the same
		// parameters are sent to all three.
		switch (mCurrentTabId) {

		case TAB_QUESTIONS:
			sectionUrl = GoomeoApp.getSecureCurrentHost() + "/api/confi/htmlquestion";
			break;

		case TAB_POLLS:
			sectionUrl = GoomeoApp.getSecureCurrentHost() + "/api/confi/htmlvote";
			break;

		case TAB_FEEDBACK:
			sectionUrl = GoomeoApp.getSecureCurrentHost() + "/api/confi/htmlfeedback";
			break;
		}
		mUri = Uri.parse(sectionUrl);

		// The parameters are form-encoded with UTF-8 as key=value pairs joined by '&' and sent as
		// the POST body, not in the URL.
		byte[] postData = EncodingUtils.getBytes(URLEncodedUtils.format(parameters, "UTF-8"), "BASE64");
		mWebView.postUrl(mUri.toString(), postData);
	}

	/**
	 * Refresh current page
	 */
	private class RefreshAction extends ActionBar.StyledAction {

		/**
		 * Action bar button that reloads the page by posting again to the current tab's endpoint.
		 */
		public RefreshAction(int drawable, Module design) {
			super(drawable, design);
		}

		@Override
		public void performAction(View view) {
			// Uses mCurrentTabId as it stands, so the refresh repeats the last selected tab with a
			// fresh time parameter.
			switchTab();
		}
	}
}
