/*
 * Slide-menu entry that opens the visit menu screen and passes it a title taken from the shared
 * module menu.
 */
package com.alsadex.library.widgets.slidemenu.events;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.visit.VisitMenuActivity;

public class VisiteElementAction extends SlideElement.SlideElementAction
{
	
	private Activity mActivity;


	public VisiteElementAction(Activity activity)
	{
		mActivity = activity;
	}


	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(mActivity, VisitMenuActivity.class);
		// The title is read from the shared menu at index 7 on every click, so it follows whatever
		// the menu holds at that moment.
		intent.putExtra("title",
				ModuleContainer.getMenu().getTitleModule(
						7));
		mActivity.startActivity(intent);
	}
}
