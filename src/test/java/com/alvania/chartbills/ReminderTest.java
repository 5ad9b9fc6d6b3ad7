/*
 * Checks the daily reminder under Robolectric: a broadcast to the ReminderManager receiver reads
 * the shared test database, posts summary notifications and moves repeating bills, and the boot
 * receiver restores the alarm. Notifications are read back from the shadow NotificationManager and
 * alarms from the shadow AlarmManager, with bills seeded through the Bills helpers.
 */
package com.alvania.chartbills;

import static com.alvania.chartbills.Bills.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.models.BootReceiver;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.models.ReminderManager;
import com.alvania.chartbills.statics.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SQLiteHelper db = database();

    /**
     * Sends an explicit broadcast to ReminderManager, drains the main looper so onReceive has run,
     * and returns every notification posted so far in this test.
     */
    private List<Notification> deliverReminder() {
        app.sendBroadcast(new Intent(app, ReminderManager.class));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void reminderPostsTheDueAndOverdueBills() {
        // Two bills due tomorrow and one two days late give separate summaries, plural for two and
        // singular for one.
        db.addRecord(bill("Rent", 800, inDays(1)));
        db.addRecord(bill("Water", 30, inDays(1)));
        db.addRecord(bill("Gas", 40, inDays(-2)));

        List<Notification> posted = deliverReminder();
        List<String> texts = new ArrayList<>();
        // Each notification must use the app's channel and open MainActivity when tapped; the
        // collected texts serve as the failure message.
        for (Notification n : posted) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(texts.toString(), texts.contains("2 bills due tomorrow"));
        assertTrue(texts.toString(), texts.contains("1 overdue bill"));
    }

    @Test
    public void reminderMovesEachRepeatingBillOfAPastMonthOnePeriod() {
        Calendar due = Calendar.getInstance();
        // Day 10 never clamps when a month is added, so the expected date is exactly the due date
        // plus one month. Both monthly bills, two months back, must move a single period in one
        // run, to last month, not all the way to this month.
        due.set(Calendar.DAY_OF_MONTH, 10);
        due.add(Calendar.MONTH, -2);
        db.addRecord(new Record("Gym", 25, due.getTime(), "", Period.MONTHS, 1, null));
        db.addRecord(new Record("Phone", 20, due.getTime(), "", Period.MONTHS, 1, null));

        deliverReminder();
        due.add(Calendar.MONTH, 1);
        for (Record moved : db.getRecords(Status.ALL)) assertEquals(moved.getDescription(), due.getTime(), moved.getDate());
    }

    @Test
    public void noBillsNoNotification() {
        assertEquals(0, deliverReminder().size());
    }

    @Test
    public void bootReschedulesTheReminderOnlyWhenItIsOn() {
        // Calling the receiver directly while the reminder is off must leave no alarm.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Constants.KEY_REMINDER, true).putLong(Constants.KEY_TIME, 1_900_000_000_000L).commit();
        // With the reminder on and a time stored, the boot broadcast goes through the broadcast
        // system, limited to this app's package, and must schedule an alarm at that stored time
        // repeating daily.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1_900_000_000_000L, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
    }
}
