/*
 * Builds the settings screen from a preference XML, fills in the installation id and software
 * version, and stores the notification on/off flag and refresh interval in the app's own
 * SharedPreferences file. The clear-cache and clear-database entries open a confirmation dialog
 * and start their task only when the user chooses to continue. On SDK 8 and later, notification
 * switching sends c2dm REGISTER or UNREGISTER intents and the refresh list is removed. Below SDK 8
 * it schedules or cancels two repeating alarms for the news and message receivers. The lifecycle
 * hooks keep StatEngine's count of running activities.
 */
package com.alsadex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.goomeo.tool.DeleteDBTask;
import com.alsadex.library.goomeo.tool.EmptyCache;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.live.notification.NewsNotificationReceiver;
import com.alsadex.modules.poll.msges.MsgesReceiver;
import com.alsadex.modules.stats.Installation;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

public class Settings extends PreferenceActivity {
    /**
     * Set in onCreate and read by both change listeners, which can only fire after the screen has
     * been built, so it is assigned by then.
     */
    private SharedPreferences mPrefs;

    /**
     * Opens a dialog that cannot be dismissed by back or outside taps, so only Continue or Cancel
     * closes it. The cache is emptied only on Continue. Returning false reports the click as
     * unhandled.
     */
    private Preference.OnPreferenceClickListener mClearCacheListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
            builder.setMessage(getString(R.string.pref_clear_cache_dialog))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.continue_),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    new EmptyCache(Settings.this).execute();
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
    };

    /**
     * Same confirmation flow as the cache entry, but Continue starts DeleteDBTask. It is attached
     * only when the menu has module 7.
     */
    private Preference.OnPreferenceClickListener mClearDBListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
            builder.setMessage(getString(R.string.pref_clear_data_dialog))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.continue_),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    new DeleteDBTask(Settings.this).execute();
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the increment in onStart, so this activity counts as running only while it is
        // visible.
        StatEngine.decrement();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so StatEngine is re-initialised while the count is still
        // 0, before onStart increments it.
        if (StatEngine.getRunningActivities() == 0)
            StatEngine.init();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatEngine.increment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Each key looked up below must exist in this XML; a missing one yields null and ends
            // in the NullPointerException handler.
            addPreferencesFromResource(R.xml.preference_general);
            // Mode 0 is private mode; the same file name from GoomeoApp is read by the listeners
            // through mPrefs.
            mPrefs = getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
            Preference phone_id = (Preference) findPreference("phone_id");
            WindowManager w = getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            w.getDefaultDisplay().getMetrics(dm);
            // The summary shows the id returned by Installation.id for this window manager and the
            // current event id.
            phone_id.setSummary(Installation.id(this, w, GoomeoApp.getEventId()));

            Preference version = (Preference) findPreference("version");
            version.setSummary(Tools.getSoftwareVersion());

            Preference clearCache = (Preference) findPreference("clear_cache");
            clearCache.setOnPreferenceClickListener(mClearCacheListener);

            Preference clearDBMV = (Preference) findPreference("clear_mv_db");
            // Without module 7 the entry stays disabled and gets no click listener, so the
            // database task cannot be reached from here.
            if (!ModuleContainer.getMenu().hasModule(7)) {
                clearDBMV.setEnabled(false);
            } else {
                clearDBMV.setOnPreferenceClickListener(mClearDBListener);
            }

            PreferenceCategory notifCate = (PreferenceCategory) findPreference("notif_cate");

            // Nothing stored yet means notifications on with a 10-minute refresh; mNotifRefresh
            // uses the same default of true.
            boolean enableOrNot = mPrefs.getBoolean("notif_status", true);
            int refreshValue = mPrefs.getInt("notif_refresh", 10);

            CheckBoxPreference statusNotif = (CheckBoxPreference) findPreference("notif_activate");
            ListPreference refreshNotif = (ListPreference) findPreference("notif_refresh");

            statusNotif.setChecked(enableOrNot);
            statusNotif
                    .setOnPreferenceChangeListener(mNotifStatus);

            // ListPreference holds its value as a String, so the stored int is converted, and the
            // summary shows the label matching that value.
            refreshNotif.setValue(String.valueOf(refreshValue));
            refreshNotif.setSummary(refreshNotif.getEntry());
            refreshNotif
                    .setOnPreferenceChangeListener(mNotifRefresh);

            // The interval is used only by the alarm path below SDK 8, so the list is shown only
            // there.
            if (Build.VERSION.SDK_INT >= 8) {
                notifCate.removePreference(refreshNotif);
            }
        } catch (NullPointerException npe) {
            // Any null preference or other null during setup closes the screen instead of leaving
            // it half wired.
            finish();
        }
    }

    /**
     * Saves the new flag first, then acts on it; returning true lets the checkbox take the new
     * state.
     */
    private Preference.OnPreferenceChangeListener mNotifStatus = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean result = ((Boolean) newValue).booleanValue();
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putBoolean("notif_status", result);
            edit.commit();

            if (Build.VERSION.SDK_INT >= 8) {
                if (!result) {
                    Intent unregistrationIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
                    // The "app" extra carries a broadcast PendingIntent that identifies this
                    // application to the registration service.
                    unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(Settings.this, 0, new Intent(), 0));
                    startService(unregistrationIntent);
                } else {
                    Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                    registrationIntent.putExtra("app", PendingIntent.getBroadcast(Settings.this, 0, new Intent(), 0));
                    // Registration also names a sender, taken from GoomeoApp.getContactEmail.
                    registrationIntent.putExtra("sender", GoomeoApp.getContactEmail());
                    startService(registrationIntent);
                }
            } else {
                Intent intent = new Intent(Settings.this, NewsNotificationReceiver.class);
                // The intents and request codes match those built in mNotifRefresh, so cancel here
                // removes alarms scheduled there.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Settings.this, GoomeoApp.POLL_NEWS_CODE, intent, 0);

                Intent intent2 = new Intent(Settings.this, MsgesReceiver.class);
                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(Settings.this, GoomeoApp.POLL_MSGES_CODE, intent2, 0);

                if (!result) {
                    ((AlarmManager) getSystemService(Activity.ALARM_SERVICE)).cancel(pendingIntent);
                    ((AlarmManager) getSystemService(Activity.ALARM_SERVICE)).cancel(pendingIntent2);
                } else {
                    // The list preference is still present on this branch because it is removed
                    // only on SDK 8 and later. A value of "10" gives 10*60*1000 = 600000 ms: the
                    // first alarm fires 10 minutes from now and then every 10 minutes.
                    int timer = Integer.valueOf(((ListPreference) findPreference("notif_refresh")).getValue());
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timer * 60 * 1000), (timer * 60 * 1000), pendingIntent);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timer * 60 * 1000), (timer * 60 * 1000), pendingIntent2);
                }
            }
            return true;
        }
    };

    /**
     * Stores the chosen interval as an int and updates the list's value and summary. When
     * notifications are on, it reschedules both alarms with the new period.
     */
    private Preference.OnPreferenceChangeListener mNotifRefresh = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = (String) newValue;
            ListPreference list = (ListPreference) preference;

            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putInt("notif_refresh", Integer.valueOf(value));
            edit.commit();

            // The value is set before the summary so that getEntry returns the label of the new
            // choice.
            list.setValue(value);
            list.setSummary(list.getEntry());
            // When notifications are off, the interval is saved but no alarm is set; mNotifStatus
            // schedules one later using the list value.
            if (!mPrefs.getBoolean("notif_status", true))
                return true;

            Intent intent = new Intent(Settings.this, NewsNotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Settings.this, GoomeoApp.POLL_NEWS_CODE, intent, 0);

            Intent intent2 = new Intent(Settings.this, MsgesReceiver.class);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(Settings.this, GoomeoApp.POLL_MSGES_CODE, intent2, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
            // setRepeating with an equal PendingIntent replaces any earlier alarm for it. For
            // example, "30" gives a first fire and a period of 1800000 ms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis()
                            + (Integer.valueOf(value) * 60 * 1000),
                    (Integer.valueOf(value) * 60 * 1000), pendingIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis()
                            + (Integer.valueOf(value) * 60 * 1000),
                    (Integer.valueOf(value) * 60 * 1000), pendingIntent2);
            return true;
        }
    };

}
