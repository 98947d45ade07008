/*
 * Slide-menu entry that closes the menu and opens its URL in whatever activity handles a view
 * intent.
 */
package com.alsadex.library.widgets.slidemenu.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;

public class BrowserAction extends SlideElement.SlideElementAction
{
	private SlideMenu menu;
	private String url;
	private Context mContext;
	private MenuSlideAction slideBtn;
	
	public BrowserAction(SlideMenu menu, MenuSlideAction btn, String url, Context context)
	{
		this.menu = menu;
		this.url = url;
		this.mContext = context;
		this.slideBtn = btn;
	}
	
	@Override
	public void onClick(View v)
	{
		// Flipping the button's flag here keeps it in step with the scroll-back on the next line,
		// so the next button press opens the menu again.
		slideBtn.toggleMenuOut();
		menu.getScrollView().smoothScrollTo(0, 0);

		Uri myBlogUri = Uri.parse(url);
		Intent returnIt = new Intent(Intent.ACTION_VIEW, myBlogUri);
		
		// The stored context may not be an Activity, and Android requires this flag to start an
		// activity from such a context.
		returnIt.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		
		mContext.startActivity(returnIt);
	}
}
