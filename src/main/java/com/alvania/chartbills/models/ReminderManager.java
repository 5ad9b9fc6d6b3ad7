/*
 * Schedules, detects and cancels repeating alarms keyed by a request code, and on each alarm
 * broadcast counts bills that are due or overdue and posts notifications. An alarm is identified
 * by the request code plus an intent aimed at this receiver, so the helpers rebuild that same
 * PendingIntent to find, replace or cancel an alarm. When an alarm fires, onReceive opens the
 * database and calls updateRecords, then posts up to four summaries: month (first day only), week,
 * tomorrow and overdue.
 */
package com.alvania.chartbills.models;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.alvania.chartbills.R;
import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.statics.Constants;
import com.alvania.chartbills.statics.DateUtils;

import java.util.Calendar;
import java.util.Random;

public class ReminderManager extends BroadcastReceiver {

  /**
   * If an alarm already exists, this delegates to setRepeatingReminder; otherwise it creates the
   * PendingIntent for this code and starts an RTC alarm, which fires at millis and then every
   * interval without waking a sleeping device.
   */
  public static void scheduleReminder(int recordId, long millis, long interval, Context context) {
    if (hasReminder(recordId, context)) {
      setRepeatingReminder(recordId, millis, interval, context);
    } else {
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      Intent intent = new Intent(context, ReminderManager.class);
      PendingIntent alarmIntent = PendingIntent.getBroadcast(context, recordId, intent,
          PendingIntent.FLAG_IMMUTABLE);

      if (alarmMgr != null) {
        alarmMgr.setRepeating(AlarmManager.RTC, millis, interval, alarmIntent);
      }
    }
  }

  /**
   * FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent, so this only
   * probes whether a matching PendingIntent for recordId exists.
   */
  public static boolean hasReminder(int recordId, Context context) {
    Intent intent = new Intent(context, ReminderManager.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, recordId, intent,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
    return pendingIntent != null;
  }

  /**
   * Nothing happens when no matching PendingIntent exists; otherwise the rebuilt equal intent lets
   * AlarmManager.cancel remove the alarm.
   */
  public static void cancelReminder(int recordId, Context context) {
    if (hasReminder(recordId, context)) {
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      Intent intent = new Intent(context, ReminderManager.class);
      PendingIntent alarmIntent = PendingIntent.getBroadcast(context, recordId, intent,
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
              : PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      if (alarmMgr != null) {
        alarmMgr.cancel(alarmIntent);
      }
    }
  }

  /**
   * Tapping the notification brings the launcher activity forward, reusing an existing top
   * instance because of CLEAR_TOP and SINGLE_TOP.
   */
  private static void showNotification(int id, String title, String content, Context context,
      NotificationManager notificationManager) {
    Intent notificationIntent = new Intent(context, MainActivity.class);
    notificationIntent.setAction(Intent.ACTION_MAIN);
    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

    String channel = context.getString(R.string.default_notification_channel_id);
    Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(context, channel).setSmallIcon(R.drawable.notification_white).setContentTitle("Reminder").setContentText(content)
            .setSound(defaultSound).setContentIntent(pendingIntent).setAutoCancel(true);

    // Channels exist only from Android O; creating a channel that already exists adds no
    // duplicate, so this can run for every notification.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager.createNotificationChannel(
          new NotificationChannel(channel, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT));
    }

    // Notifications with the same id replace each other, which is why callers pass distinct ids.
    notificationManager.notify(id, notificationBuilder.build());
  }

  /**
   * Acts only when an alarm PendingIntent for recordId already exists; setting an alarm with an
   * equal PendingIntent cancels the earlier one first, so this moves the schedule.
   */
  public static void setRepeatingReminder(int recordId, long triggerAtMillis, long intervalMillis, Context context) {
    if (hasReminder(recordId, context)) {
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      Intent intent = new Intent(context, ReminderManager.class);

      PendingIntent alarmIntent = PendingIntent.getBroadcast(context, recordId, intent,
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE
              : PendingIntent.FLAG_UPDATE_CURRENT);
      if (alarmMgr != null) {
        alarmMgr.setRepeating(AlarmManager.RTC, triggerAtMillis, intervalMillis,
            alarmIntent);
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Calendar c = Calendar.getInstance();
    int day = c.get(Calendar.DAY_OF_MONTH);
    SQLiteHelper db =
        new SQLiteHelper(Constants.DATABASE_NAME, Constants.DATABASE_VERSION,
            context);
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Starting from a random id and incrementing it for each notification keeps the up to four
    // notifications of one run from replacing each other.
    int i = new Random().nextInt();
    String title = context.getString(R.string.due_bills);

    // Runs before every count below, so the counts reflect whatever it changes.
    db.updateRecords();

    // The monthly summary is only considered on the first day of the month; on day 1 it counts
    // upcoming bills in DateUtils.thisMonth.
    if (day == 1) {
      int numBills = db.getRecordsByDateRange(Status.UPCOMING,
          DateUtils.thisMonth()).size();
      if (numBills > 0) {
        showNotification(i++, title,
            context.getString(R.string.notification_month, numBills, numBills > 1 ? "s" : ""),
            context, notificationManager);
      }
    }

    // The week range is built from the week-start value stored in preferences.
    int numBills = db.getRecordsByDateRange(Status.UPCOMING,
        DateUtils.thisWeek(new Preferences(PreferenceManager.getDefaultSharedPreferences(context)).getWeekStart())).size();
    if (numBills > 0) {
      showNotification(i++, title,
          context.getString(R.string.notification_week, numBills, numBills > 1 ? "s" : ""),
          context, notificationManager);
    }

    numBills = db.getRecordsByDateRange(Status.UPCOMING,
        DateUtils.tomorrow()).size();
    if (numBills > 0) {
      showNotification(i++, title,
          context.getString(R.string.notification_day, numBills, numBills > 1 ? "s" : ""),
          context, notificationManager);
    }

    // Overdue bills are counted with no date range, so every overdue record adds to this total.
    numBills = db.getRecords(Status.OVERDUE).size();
    if (numBills > 0) {
      showNotification(i, title,
          context.getString(R.string.notification_overdue, numBills, numBills > 1 ? "s" : ""),
          context, notificationManager);
    }
  }
}
