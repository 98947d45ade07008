/*
 * Opens the speaker detail screen for a scanned id, titled with menu module 11.
 */
package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.result.ParsedResult;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.speaker.SpeakerFicheActivity;

public class SpeakerResultHandler extends GoomeoResultHandler
{
	protected SpeakerResultHandler(Activity activity, ParsedResult result)
	{
		super(activity, result);
	}
	
	public void getSpeaker(int id)
	{
		// No lookup happens here; the id is passed unchecked under the key "id", even if no such
		// speaker exists.
		Intent intent = new Intent(activity, SpeakerFicheActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", ModuleContainer.getMenu().getTitleModule(11));
		activity.startActivity(intent);
	}
}
