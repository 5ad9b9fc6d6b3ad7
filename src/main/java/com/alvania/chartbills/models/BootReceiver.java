/*
 * Restores the daily reminder when the broadcast arrives, using the reminder time and on/off flag
 * stored in the default shared preferences.
 */
package com.alvania.chartbills.models;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alvania.chartbills.statics.Constants;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Preferences pref =
        new Preferences(PreferenceManager.getDefaultSharedPreferences(context));

    long presetTime = pref.getReminderTime();
    boolean reminderEnabled = pref.isReminderEnabled();

    if (reminderEnabled) {

      // Nothing is scheduled when reminders are off; otherwise the alarm repeats every
      // AlarmManager.INTERVAL_DAY from the stored time.
      ReminderManager.scheduleReminder(Constants.REMINDER_DIARY, presetTime, AlarmManager.INTERVAL_DAY, context);
    }
  }
}
