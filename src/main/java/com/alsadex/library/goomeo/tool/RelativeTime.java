/*
 * Turns a past date into a short relative label using localized templates, based on the whole
 * seconds elapsed until now.
 */
package com.alsadex.library.goomeo.tool;

import android.content.Context;
import android.text.format.DateFormat;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

import java.util.Date;

public class RelativeTime 
{
	public static String toRelativeDate(Date nd)
	{
		final Context c = GoomeoApp.getContext();
		long today = new Date().getTime();
		long dayOfDate = nd.getTime();
		// Integer division truncates, so 7199 s gives 7199/3600 = 1 in the hour template. A date
		// in the future gives a negative value and takes the seconds branch. From 2629743 s on,
		// the date is formatted with the dateFormat pattern instead.
		long timestampDiff = (today - dayOfDate)/1000;

		if(timestampDiff < 60)
			return String.format(c.getString(R.string.time_x_sec), timestampDiff);
		else if (timestampDiff < 3600)
			return String.format(c.getString(R.string.time_x_min), (timestampDiff/60));
		else if (timestampDiff < 86400)
			return String.format(c.getString(R.string.time_x_hour), (timestampDiff/3600));
		else if (timestampDiff < 2629743)
			return String.format(c.getString(R.string.time_x_day), (timestampDiff/86400));
		else
		{
			return DateFormat.format(c.getString(R.string.dateFormat), nd).toString();
		}
	}
}
