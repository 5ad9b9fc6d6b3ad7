/*
 * Drives HistoryActivity under Robolectric against the shared test database from the Bills
 * helpers, checking how paid bills group into monthly sections. Bills are paid the way a user pays
 * them on MainActivity, or written straight into history, and the history screen is then opened
 * and its headers, totals and row titles are read. Further checks cover the reload after a result,
 * the period spinner, the Up button, the reminder alarm set on opening and the two empty texts.
 */
package com.alvania.chartbills;

import static com.alvania.chartbills.Bills.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.alvania.chartbills.activities.HistoryActivity;
import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.statics.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final SQLiteHelper db = database();

    /**
     * Runs the full setup and then drains the main looper, so work posted during setup has run
     * before a test reads any view.
     */
    private HistoryActivity start() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    @Test
    public void billsPaidOnTheMainScreenShowInTheirMonth() {
        Calendar lastMonth = Calendar.getInstance();
        // A fixed 10th exists in every month, so stepping back a month lands in the previous
        // month; a second step back puts Tax two months ago.
        lastMonth.set(Calendar.DAY_OF_MONTH, 10);
        lastMonth.add(Calendar.MONTH, -1);
        db.addRecord(bill("Gas", 40, lastMonth.getTime()));
        db.addRecord(bill("Water", 30.5f, inDays(0)));
        lastMonth.add(Calendar.MONTH, -1);
        // Tax goes straight into the history table, without being paid on the main screen.
        db.addRecordHistory(bill("Tax", 90, lastMonth.getTime()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the first row's status oval pays that bill and writes it to history: Gas in the
        // overdue section and Water in the upcoming one.
        for (int section : new int[] {R.id.overdue_section, R.id.upcoming_section}) {
            ListView list = main.findViewById(section).findViewById(R.id.section_list);
            list.getAdapter().getView(0, null, list).findViewById(R.id.iViewStatus).performClick();
        }

        HistoryActivity history = start();
        // Each month's header carries its bill count and its total, here only Water at 30.5.
        assertEquals("This month (1)", text(history, R.id.contribute_header));
        assertEquals("$ 30.5", text(history, R.id.contribute_balance));
        assertEquals("[Water]", rows(history.findViewById(R.id.this_month_list), R.id.tViewDescription).toString());
        assertEquals("Last month (1)", text(history, R.id.thanks_you_header));
        assertEquals("$ 40", text(history, R.id.thanks_balance));
        assertEquals("[Gas]", rows(history.findViewById(R.id.last_month_list), R.id.tViewDescription).toString());
        assertEquals("[Tax]", rows(history.findViewById(R.id.last_month_list_5), R.id.tViewDescription).toString());
        assertEquals(View.GONE, history.findViewById(R.id.last_4_3).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.activity_history_empty_view_textView).getVisibility());

        // A returning result reloads the sections, each still with its own month.
        android.content.Intent request = new android.content.Intent();
        // receiveResult finds the pending request by its intent, so the intent must first be
        // started for result.
        history.startActivityForResult(request, 1005);
        shadowOf(history).receiveResult(request, android.app.Activity.RESULT_OK, null);
        assertEquals("[Gas]", rows(history.findViewById(R.id.last_month_list), R.id.tViewDescription).toString());

        // "Last month" reloads the first section for that range, which holds no bill of this month.
        ((AppCompatSpinner) history.findViewById(R.id.date_spinner)).setSelection(1);
        // The spinner callback is posted, so the looper is drained before the stored period is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(history).getInt(Constants.KEY_PERIOD, -1));
        assertEquals(View.GONE, history.findViewById(R.id.contribute_section).getVisibility());

        shadowOf(history).clickMenuItem(android.R.id.home);
        assertTrue(history.isFinishing());
    }

    @Test
    public void openingSetsTheDailyReminderWhenItIsOnAndNoneIsSet() {
        // A fresh environment holds no alarm, so an alarm found after opening was set by the
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.KEY_REMINDER, true).commit();
        start();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void emptyTextTellsNoBillsFromNoneForTheFilter() {
        HistoryActivity history = start();
        assertEquals(View.VISIBLE, history.findViewById(R.id.activity_history_empty_view_textView).getVisibility());
        assertEquals(history.getString(R.string.star_empty_no_records), text(history, R.id.activity_history_empty_view_textView));

        // Once any bill is stored, even an unpaid one, the empty view shows the filter message
        // instead.
        db.addRecord(bill("Water", 30, inDays(2)));
        history = start();
        assertEquals(history.getString(R.string.star_filter_empty), text(history, R.id.activity_history_empty_view_textView));
    }
}
