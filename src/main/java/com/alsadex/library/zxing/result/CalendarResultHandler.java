/*
 * Offers one button that opens the calendar editor prefilled with a scanned event. toMillis turns
 * the start and end strings into milliseconds, and a missing end reuses the start. A start of
 * eight characters, a date without a time, marks the event as all day.
 */
package com.alsadex.library.zxing.result;

import android.app.Activity;
import android.content.Intent;

import com.alsadex.orthotec.R;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Evénement (VEVENT) : l'ajouter à l'agenda.
 */
public final class CalendarResultHandler extends ResultHandler {

  public CalendarResultHandler(Activity activity, ParsedResult result) {
    super(activity, result);
    CalendarParsedResult event = (CalendarParsedResult) result;
    Intent intent = new Intent(Intent.ACTION_EDIT);
    intent.setType("vnd.android.cursor.item/event");
    long begin = toMillis(event.getStart());
    intent.putExtra("beginTime", begin);
    intent.putExtra("endTime", event.getEnd() != null ? toMillis(event.getEnd()) : begin);
    intent.putExtra("allDay", event.getStart().length() == 8);
    intent.putExtra("title", event.getSummary());
    intent.putExtra("eventLocation", event.getLocation());
    intent.putExtra("description", event.getDescription());
    addButton(R.string.button_add_calendar, intent);
  }

  /** Date iCalendar : yyyyMMdd, ou yyyyMMdd'T'HHmmss suivi de Z en heure UTC. */
  private static long toMillis(String when) {
    // Length picks the pattern: 8 characters means date only, and any other length is read as date
    // and time. A trailing Z selects UTC; without it the device's default time zone applies.
    SimpleDateFormat format = new SimpleDateFormat(when.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss", Locale.US);
    if (when.endsWith("Z")) {
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    Date date = format.parse(when, new ParsePosition(0));
    // Parsing with a ParsePosition returns null instead of throwing on bad input, and the event
    // then falls back to the current time.
    return date != null ? date.getTime() : System.currentTimeMillis();
  }

  @Override
  public int getDisplayTitle() {
    return R.string.result_calendar;
  }
}
