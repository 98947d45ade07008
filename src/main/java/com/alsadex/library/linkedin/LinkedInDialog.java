/*
 * Shows the OAuth authorization page in a WebView under an icon title bar, inside a dialog sized
 * in density-independent units by orientation. A custom WebViewClient watches each navigation.
 * When the page redirects to LinkedInApp.CALLBACK_URL, it hands the full URL to the listener and
 * closes the dialog. Load errors go to the listener's onError and also close the dialog, and a
 * separate spinner dialog is shown while each page loads.
 */
package com.alsadex.library.linkedin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

public class LinkedInDialog extends Dialog {
/**
 * Width then height, in dp, scaled to pixels in onCreate.
 */
static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
static final float[] DIMENSIONS_PORTRAIT = {280, 420};
static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
static final int MARGIN = 4;
static final int PADDING = 2;
private String mUrl;
private LinkedInApp.InDialogListener mListener;
private ProgressDialog mSpinner;
private WebView mWebView;
private LinearLayout mContent;
private TextView mTitle;
private static final String TAG = "LinkedIn-WebView";

/**
 * Only stores the arguments. The views and the page load are built in onCreate, which runs when
 * the dialog is first shown.
 */
public LinkedInDialog(Context context, String url, LinkedInApp.InDialogListener listener) {
	super(context);
	mUrl = url;
	mListener = listener;
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mSpinner = new ProgressDialog(getContext());
	mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
	mSpinner.setMessage(GoomeoApp.getContext().getString(R.string.loading) + "...");
	mContent = new LinearLayout(getContext());
	mContent.setOrientation(LinearLayout.VERTICAL);
	// The title is added before the web view, so it sits above it in the vertical layout.
	// setUpTitle's requestWindowFeature also runs here, before addContentView, as the platform
	// requires.
	setUpTitle();
	setUpWebView();
	Display display = getWindow().getWindowManager().getDefaultDisplay();
	final float scale = getContext().getResources().getDisplayMetrics().density;
	// A screen narrower than it is tall counts as portrait. For example, at density 2.0 in
	// portrait the size is (int)(280*2+0.5)=560 by (int)(420*2+0.5)=840 pixels, with +0.5 rounding
	// to the nearest pixel.
	float[] dimensions = (display.getWidth() < display.getHeight()) ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
	addContentView(mContent, new FrameLayout.LayoutParams((int)(dimensions[0] * scale + 0.5f), (int)(dimensions[1] * scale + 0.5f)));
}

private void setUpTitle() {
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	Drawable icon = getContext().getResources().getDrawable(R.drawable.linkedin_icon);
	mTitle = new TextView(getContext());
	mTitle.setText(GoomeoApp.getContext().getString(R.string.linkedin_name));
	mTitle.setTextColor(Color.WHITE);
	mTitle.setTypeface(Typeface.DEFAULT_BOLD);
	mTitle.setBackgroundColor(0xFFE9E9E9);
	// The left padding is MARGIN+2, which is 6, leaving room beside the icon.
	mTitle.setPadding(MARGIN + 2, MARGIN, MARGIN, MARGIN);
	mTitle.setCompoundDrawablePadding(MARGIN + 2);
	mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	mContent.addView(mTitle);
}

private void setUpWebView() {
	mWebView = new WebView(getContext());
	mWebView.setVerticalScrollBarEnabled(false);
	mWebView.setHorizontalScrollBarEnabled(false);
	// The client is set before loadUrl, so the first page's callbacks also reach it.
	mWebView.setWebViewClient(new LinkedInWebViewClient());
	// JavaScript is enabled for the login page.
	mWebView.getSettings().setJavaScriptEnabled(true);
	mWebView.loadUrl(mUrl);
	mWebView.setLayoutParams(FILL);
	mContent.addView(mWebView);
}

private class LinkedInWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(TAG, "Redirecting URL " + url);
		// Matches any URL starting with the callback prefix, query included. Returning true keeps
		// the WebView from trying to load this non-http scheme.
		if ( url.startsWith(LinkedInApp.CALLBACK_URL) ) {
			Log.d(TAG, "CallBack");
			mListener.onComplete(url);
			LinkedInDialog.this.dismiss();
			return true;
		}
		else if ( url.startsWith("authorize") ) {
			Log.d(TAG, "authorize");
			
			return false;
		}
		return false;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.d(TAG, "Page error: " + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
		mListener.onError(description);
		LinkedInDialog.this.dismiss();
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d(TAG, "Loading URL: " + url);
		super.onPageStarted(view, url, favicon);
		// Shown on every page start and dismissed in onPageFinished, including for redirects.
		mSpinner.show();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mSpinner.dismiss();
	}
}
}
