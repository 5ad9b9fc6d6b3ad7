/*
 * Drives SettingsActivity and the screens it opens under Robolectric, checking that each choice is
 * written to preferences and acted on. Values are read both from the default SharedPreferences and
 * through PrefManager, which holds the theme flag and the PIN. Dialogs are taken as the latest
 * shown and their buttons pressed, with the main looper drained after each press so click handlers
 * finish. Tests cover the reminder alarm and its time, currency and week start, dark theme, PIN
 * setup and the PIN prompt on MainActivity, and the backup and store rows.
 */
package com.alvania.chartbills;

import static com.alvania.chartbills.Bills.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.alvania.chartbills.activities.BackupActivity;
import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.activities.SetPinActivity;
import com.alvania.chartbills.activities.SettingsActivity;
import com.alvania.chartbills.statics.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final PrefManager store = new PrefManager(RuntimeEnvironment.getApplication());

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * TimePickerDialog is a framework AlertDialog while the app's own dialogs are appcompat ones,
     * so both types are handled.
     */
    private static void press(DialogInterface dialog, int button) {
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    @Test
    public void reminderSchedulesTheDailyAlarmAtTheChosenTime() {
        SettingsActivity settings = start();
        // Turning the reminder on stores the flag, shows the time row and schedules an alarm
        // repeating daily.
        settings.findViewById(R.id.remind_me).performClick();
        assertTrue(prefs.getBoolean(Constants.KEY_REMINDER, false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_remind_time).getVisibility());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        settings.findViewById(R.id.settings_remind_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing 07:45 stores a time with that hour and minute, moves the alarm to exactly that
        // time and shows it in 12-hour form.
        picker.updateTime(7, 45);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(prefs.getLong(Constants.KEY_TIME, 0));
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, time.get(Calendar.MINUTE));
        assertEquals(time.getTimeInMillis(), alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("Reminder time\n07:45 AM", text(settings, R.id.settings_remind_time));

        // Turning the reminder off cancels the alarm and hides the time row.
        settings.findViewById(R.id.remind_me).performClick();
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_remind_time).getVisibility());
    }

    @Test
    public void currencyAndWeekStartAreStored() {
        SettingsActivity settings = start();
        assertEquals("Currency\n$ 1,234.56", text(settings, R.id.settings_currency));
        settings.findViewById(R.id.settings_currency).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number1)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.number2)).setValue(3);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("€", prefs.getString(Constants.KEY_CURRENCY, null));
        assertEquals("1.234,56 $", prefs.getString(Constants.KEY_CURRENCY_FORMAT, null));
        assertEquals("Currency\n1.234,56 €", text(settings, R.id.settings_currency));

        settings.findViewById(R.id.settings_week_start).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number1)).setValue(0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Calendar.SATURDAY, prefs.getInt(Constants.KEY_WEEK_START, 0));
        assertEquals("Week starts on\nSaturday", text(settings, R.id.settings_week_start));
    }

    @Test
    public void darkThemeAppliesNowAndAtTheNextStart() {
        SettingsActivity settings = start();
        // The switch changes the night mode at once and stores the flag through PrefManager.
        settings.findViewById(R.id.dark_mode).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(store.getBoolean(PrefManager.DARK_THEME));

        // Resetting the mode and rerunning the application's onCreate shows the stored flag is
        // applied at the next start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /**
     * Builds a fresh SetPinActivity per try, fills the PIN and its confirmation and presses done;
     * the screen finishes only when the PIN is accepted.
     */
    private static SetPinActivity enterPin(String pin, String confirm) {
        SetPinActivity activity = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.pinEditText)).setText(pin);
        ((EditText) activity.findViewById(R.id.confirmPinEditText)).setText(confirm);
        shadowOf(activity).clickMenuItem(R.id.action_done);
        return activity;
    }

    @Test
    public void pinIsCheckedSavedAndAskedForAtStart() {
        SettingsActivity settings = start();
        Switch pinSwitch = settings.findViewById(R.id.pin);
        // The switch does not turn on by itself: it opens SetPinActivity and stays off until a PIN
        // is saved.
        pinSwitch.performClick();
        assertEquals(SetPinActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pinSwitch.isChecked());

        // Empty, too short and mismatched entries each show a toast and save nothing; leaving
        // through Up saves nothing either.
        assertFalse(enterPin("", "").isFinishing());
        assertEquals("Pin's are empty.", ShadowToast.getTextOfLatestToast());
        enterPin("12", "12");
        assertEquals("Minimum pin length is 4.", ShadowToast.getTextOfLatestToast());
        enterPin("1234", "1243");
        assertEquals("New pins does not match.", ShadowToast.getTextOfLatestToast());
        SetPinActivity up = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals("", store.getString(PrefManager.PIN));
        // A matching PIN of four digits is saved and finishes the screen, after which the switch
        // shows on.
        assertTrue(enterPin("1234", "1234").isFinishing());
        assertEquals("1234", store.getString(PrefManager.PIN));
        assertTrue(pinSwitch.isChecked());

        // With a PIN set, MainActivity asks for it in a dialog and keeps its content hidden, even
        // the empty text of this empty database, until the right PIN is given; a wrong one shows a
        // toast and a new prompt, fetched again as the latest dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        press(withPin(ask, "9999"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        press(withPin((AlertDialog) ShadowDialog.getLatestDialog(), "1234"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());

        // Turning the switch off clears the stored PIN.
        pinSwitch.performClick();
        assertEquals("", store.getString(PrefManager.PIN));
    }

    private static AlertDialog withPin(AlertDialog dialog, String pin) {
        // The prompt's field is found by searching the dialog's view tree, since the test has no
        // id for it.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(pin);
        return dialog;
    }

    /**
     * Depth-first search returning the first EditText met, or null when the tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void backupRestoreReturnsOkAndStoreLinksOpen() {
        SettingsActivity settings = start();
        // Backup opens for result; when it returns OK, settings passes OK on to its own caller and
        // finishes.
        settings.findViewById(R.id.manage_backup).performClick();
        Intent backup = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
        shadowOf(settings).receiveResult(backup, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());

        settings = start();
        // The more-apps row opens a view intent aimed at the store app's package, and the rating
        // row opens this app's store page.
        settings.findViewById(R.id.moreApps).performClick();
        Intent more = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("com.android.vending", more.getPackage());
        settings.findViewById(R.id.rate_this_app).performClick();
        assertEquals("market://details?id=com.alvania.chartbills", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
