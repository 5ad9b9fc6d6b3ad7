/*
 * Exercises MainActivity and RecordActivity together under Robolectric, using the shared test
 * database and helpers from Bills. Each test seeds bills, starts the main screen and reads its
 * three sections, upcoming, overdue and finished, whose headers carry counts and totals. Edits
 * follow the app's own hand-off: MainActivity starts RecordActivity for result, the test builds
 * RecordActivity from that exact intent, acts on it, and hands its result code and data back
 * through receiveResult. Other tests cover the period spinner, week labels, a comma-decimal
 * locale, paying, undoing and repeating bills, and the menu.
 */
package com.alvania.chartbills;

import static com.alvania.chartbills.Bills.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import com.alvania.chartbills.activities.HistoryActivity;
import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.activities.RecordActivity;
import com.alvania.chartbills.activities.SettingsActivity;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.statics.Constants;
import com.alvania.chartbills.statics.DateUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final SQLiteHelper db = database();

    /**
     * setup runs create, start, resume and visible, so the sections are loaded when the activity
     * is returned.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View section(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Every section includes the same list id, so the lookup goes through the section view to
     * reach that section's own list.
     */
    private static ListView list(Activity activity, int sectionId) {
        return section(activity, sectionId).findViewById(R.id.section_list);
    }

    /** Runs RecordActivity with the intent MainActivity started and returns its result to MainActivity. */
    private static RecordActivity record(Intent started) {
        return Robolectric.buildActivity(RecordActivity.class, started).setup().get();
    }

    /**
     * receiveResult matches the result to the request by the intent main started, so that same
     * intent is passed back with the code and data RecordActivity set.
     */
    private static void handBack(MainActivity main, Intent started, RecordActivity record) {
        shadowOf(main).receiveResult(started, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
    }

    /**
     * Clicking the due date field opens a DatePickerDialog; Calendar months are zero-based like
     * the picker's, so year, month and day pass straight through, and the looper is drained so the
     * date reaches the form.
     */
    private static void pickDate(RecordActivity activity, Date date) {
        activity.findViewById(R.id.dueDateInput).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses OK on the latest appcompat dialog and drains the looper so its click handler has
     * finished.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheThreeSectionsOfThisMonth() {
        // One bill per section: Rent later this month is upcoming, Water dated a day back is
        // overdue, and Phone marked done is finished.
        db.addRecord(bill("Rent", 800, upcomingThisMonth()));
        db.addRecord(bill("Water", 30.5f, inDays(-1)));
        Record paid = bill("Phone", 20, inDays(-2));
        paid.done();
        db.addRecord(paid);

        MainActivity main = start();

        // App ran AppSetup, which applied the stored (light) theme.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Upcoming (1)", text(section(main, R.id.upcoming_section), R.id.section_header));
        assertEquals("$ 800", text(section(main, R.id.upcoming_section), R.id.section_amount));
        assertEquals("Overdue (1)", text(section(main, R.id.overdue_section), R.id.section_header));
        assertEquals("$ 30.5", text(section(main, R.id.overdue_section), R.id.section_amount));
        assertEquals("Finished (1)", text(section(main, R.id.finished_section), R.id.section_header));
        assertEquals("[Water]", rows(list(main, R.id.overdue_section), R.id.tViewDescription).toString());
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());

        // Each row's status oval keeps its own status colour.
        int[] sections = {R.id.upcoming_section, R.id.overdue_section, R.id.finished_section};
        int[] colors = {R.color.colorDisabled, R.color.colorOverdue, R.color.colorFinished};
        // All three ovals are built before any is checked, so a background shared between rows and
        // recoloured by a later row would show as a wrong colour on an earlier one.
        View[] ovals = new View[3];
        for (int i = 0; i < 3; i++) {
            ListView list = list(main, sections[i]);
            ovals[i] = list.getAdapter().getView(0, null, list).findViewById(R.id.iViewStatus);
        }
        for (int i = 0; i < 3; i++) {
            // The oval's background is read as a GradientDrawable, and its default colour must
            // equal the resolved colour resource of its section.
            assertEquals(main.getColor(colors[i]), ((GradientDrawable) ovals[i].getBackground()).getColor().getDefaultColor());
        }
    }

    /**
     * Native graphics mode lays out and draws real text; the test asserts nothing and passes when
     * measuring a long title into a 3 by 50 pixel box, laying it out and drawing it onto a bitmap
     * of that size all finish without an exception.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTitleWiderThanItsRowIsDrawnCut() {
        db.addRecord(bill("\u06a9\u06a9\u06a9\u06a9\u06a9 \u06a9\u06a9\u06a9\u06a9\u06a9", 800, upcomingThisMonth()));
        ListView upcoming = list(start(), R.id.upcoming_section);
        View title = upcoming.getAdapter().getView(0, null, upcoming).findViewById(R.id.tViewDescription);
        title.measure(View.MeasureSpec.makeMeasureSpec(3, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        title.layout(0, 0, 3, 50);
        title.draw(new Canvas(Bitmap.createBitmap(3, 50, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void commaDecimalDeviceKeepsTheChosenFormatAndReadsItsAmounts() {
        // The German default locale writes decimals with a comma while the stored format uses a
        // point, so the total must follow the chosen format: 1234.5 shows as "$ 1 234.5".
        Locale.setDefault(Locale.GERMANY);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.KEY_CURRENCY_FORMAT, "$ 1 234.56").commit();
        db.addRecord(bill("Rent", 1234.5f, upcomingThisMonth()));
        MainActivity main = start();
        assertEquals("$ 1 234.5", text(section(main, R.id.upcoming_section), R.id.section_amount));

        ListView upcoming = list(main, R.id.upcoming_section);
        // Opening the bill and saving it unchanged makes RecordActivity read back the amount text
        // it filled in; the stored value must still be 1234.5, and the edit flow returns 1001, the
        // request it was started with.
        upcoming.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        RecordActivity record = record(started);
        shadowOf(record).clickMenuItem(R.id.action_done);
        assertEquals(1001, shadowOf(record).getResultCode());
        handBack(main, started, record);
        assertEquals(1234.5f, db.getRecords(Status.ALL).get(0).getAmount(), 0);
    }

    @Test
    public void emptyDatabaseShowsTheEmptyText() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(main.getString(R.string.star_empty_no_records), text(main, R.id.empty_view));
        assertEquals(View.GONE, section(main, R.id.upcoming_section).getVisibility());
    }

    @Test
    public void choosingNextMonthStoresItAndReloads() {
        Calendar nextMonth = Calendar.getInstance();
        // A bill due on the 15th of next month lies outside the default this-month period, so the
        // filter message shows rather than the no-records one.
        nextMonth.set(Calendar.DAY_OF_MONTH, 15);
        nextMonth.add(Calendar.MONTH, 1);
        db.addRecord(bill("Insurance", 99, nextMonth.getTime()));
        MainActivity main = start();
        assertEquals(main.getString(R.string.star_filter_empty), text(main, R.id.empty_view));

        ((AppCompatSpinner) main.findViewById(R.id.period_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt(Constants.KEY_PERIOD, -1));
        assertEquals("[Insurance]", rows(list(main, R.id.upcoming_section), R.id.tViewDescription).toString());
    }

    @Test
    public void weekStartDecidesTheWeekLabels() {
        // c first records today's month and then moves to the due date, three days ahead.
        Date due = inDays(3);
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        c.setTime(due);
        db.addRecord(bill("Rent", 800, due));
        String day = new java.text.SimpleDateFormat(RuntimeEnvironment.getApplication().getString(R.string.default_short_date)).format(due);
        // If the due date falls in another month the next-month period is stored so the bill is
        // listed. Weeks are set to start on the due date's weekday, so that day opens a new week:
        // with today a Monday and the due date a Thursday, weeks start on Thursday and the label
        // reads next week.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(Constants.KEY_PERIOD, c.get(Calendar.MONTH) == month ? 0 : 1)
                .putInt(Constants.KEY_WEEK_START, c.get(Calendar.DAY_OF_WEEK)).commit();
        ListView upcoming = list(start(), R.id.upcoming_section);
        assertEquals("Next week, " + day, text(upcoming.getAdapter().getView(0, null, upcoming), R.id.tViewDate));

        // Three days back is today's weekday; with weeks starting today, today and the due date
        // share a week, so the label reads this week.
        c.add(Calendar.DAY_OF_MONTH, -3);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(Constants.KEY_WEEK_START, c.get(Calendar.DAY_OF_WEEK)).commit();
        upcoming = list(start(), R.id.upcoming_section);
        assertEquals("This week, " + day, text(upcoming.getAdapter().getView(0, null, upcoming), R.id.tViewDate));
    }

    @Test
    public void addingABillStoresItInItsSection() {
        MainActivity main = start();
        // The add button starts RecordActivity for result with request 1000 and the current
        // currency symbol, the default dollar sign here.
        main.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1000, started.getIntExtra(Constants.EXTRA_REQUEST, 0));
        assertEquals("$", started.getStringExtra(Constants.EXTRA_CURRENCY));

        RecordActivity record = record(started);
        ((EditText) record.findViewById(R.id.descriptionInput)).setText("Gas");
        // A date three days back makes the new bill overdue, so after the hand-back it must sit in
        // the overdue section; the add flow returns result code 1000.
        pickDate(record, inDays(-3));
        ((EditText) record.findViewById(R.id.amountInput)).setText("42.25");
        shadowOf(record).clickMenuItem(R.id.action_done);
        assertEquals(1000, shadowOf(record).getResultCode());
        handBack(main, started, record);

        Record stored = db.getRecords(Status.ALL).get(0);
        assertEquals("Gas", stored.getDescription());
        assertEquals(42.25f, stored.getAmount(), 0);
        assertEquals("[Gas]", rows(list(main, R.id.overdue_section), R.id.tViewDescription).toString());
    }

    @Test
    public void invalidFieldsShowTheirErrorAndReturnNothing() {
        // RecordActivity is built directly with the add request; each failed check shows its error
        // on the field's layout and keeps the activity open, so no result is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                .putExtra(Constants.EXTRA_REQUEST, 1000).putExtra(Constants.EXTRA_CURRENCY, "$");
        RecordActivity record = record(intent);
        shadowOf(record).clickMenuItem(R.id.action_done);
        assertEquals(record.getString(R.string.error_field_empty),
                ((TextInputLayout) record.findViewById(R.id.descriptionLayout)).getError().toString());
        assertFalse(record.isFinishing());

        ((EditText) record.findViewById(R.id.descriptionInput)).setText("Gas");
        pickDate(record, inDays(1));
        ((EditText) record.findViewById(R.id.amountInput)).setText("$1.2.3");
        shadowOf(record).clickMenuItem(R.id.action_done);
        assertEquals(record.getString(R.string.error_invalid_amount),
                ((TextInputLayout) record.findViewById(R.id.amountLayout)).getError().toString());
        assertFalse(record.isFinishing());
    }

    @Test
    public void editingAndDeletingABill() {
        db.addRecord(bill("Rent", 800, upcomingThisMonth()));
        MainActivity main = start();
        ListView upcoming = list(main, R.id.upcoming_section);
        // A row click starts the edit request, 1001, and passes the bill's done flag, false for
        // this unpaid bill.
        upcoming.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1001, started.getIntExtra(Constants.EXTRA_REQUEST, 0));
        assertFalse(started.getBooleanExtra(Constants.EXTRA_DONE, true));

        RecordActivity record = record(started);
        assertEquals("Rent", text(record, R.id.descriptionInput));
        ((EditText) record.findViewById(R.id.descriptionInput)).setText("Rent and fees");
        shadowOf(record).clickMenuItem(R.id.action_done);
        handBack(main, started, record);
        assertEquals("Rent and fees", db.getRecords(Status.ALL).get(0).getDescription());
        // The same ListView instance is read again, so its rows must have been reloaded in place
        // after the result.
        assertEquals("[Rent and fees]", rows(upcoming, R.id.tViewDescription).toString());

        // The original intent opens the same bill again; delete asks for confirmation and then
        // returns 1002, leaving the database empty and the empty text shown.
        record = record(started);
        shadowOf(record).clickMenuItem(R.id.action_delete);
        confirm();
        assertEquals(1002, shadowOf(record).getResultCode());
        handBack(main, started, record);
        assertEquals(0, db.getRecordsCount(Status.ALL));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void payingAndUndoingABill() {
        db.addRecord(bill("Water", 30, inDays(-1)));
        MainActivity main = start();
        ListView overdue = list(main, R.id.overdue_section);
        // Clicking an unpaid row's oval marks it finished at once and writes a history record; the
        // overdue section hides once it has no rows.
        overdue.getAdapter().getView(0, null, overdue).findViewById(R.id.iViewStatus).performClick();

        assertEquals(Status.FINISHED, db.getRecords(Status.ALL).get(0).getStatus());
        assertEquals(1, db.getRecordsHistory(Status.ALL).size());
        assertEquals("Finished (1)", text(section(main, R.id.finished_section), R.id.section_header));
        assertEquals(View.GONE, section(main, R.id.overdue_section).getVisibility());

        ListView finished = list(main, R.id.finished_section);
        // Clicking the finished row's oval undoes the payment: status goes back to overdue and the
        // history record is removed.
        finished.getAdapter().getView(0, null, finished).findViewById(R.id.iViewStatus).performClick();
        assertEquals(Status.OVERDUE, db.getRecords(Status.ALL).get(0).getStatus());
        assertEquals(0, db.getRecordsHistory(Status.ALL).size());
        assertEquals("Overdue (1)", text(section(main, R.id.overdue_section), R.id.section_header));
    }

    @Test
    public void payingARepeatingBillMovesItToItsNextDueDate() {
        Date due = inDays(-1);
        // A bill repeating every one month; paying it asks for confirmation before anything
        // changes.
        db.addRecord(new Record("Gym", 25, due, "", Period.MONTHS, 1, null));
        MainActivity main = start();
        ListView overdue = list(main, R.id.overdue_section);
        overdue.getAdapter().getView(0, null, overdue).findViewById(R.id.iViewStatus).performClick();
        confirm();

        // The expected date is the old due date plus one month, compared at day precision: a bill
        // due on the 14th moves to the 14th of the next month. The bill stays in the main table as
        // upcoming while the payment still goes to history.
        Calendar next = Calendar.getInstance();
        next.setTime(due);
        next.add(Calendar.MONTH, 1);
        Record moved = db.getRecords(Status.ALL).get(0);
        assertEquals(DateUtils.toDateOnly(next.getTime()).getTime(), DateUtils.toDateOnly(moved.getDate()).getTime());
        assertEquals(Status.UPCOMING, moved.getStatus());
        assertEquals(1, db.getRecordsHistory(Status.ALL).size());
    }

    @Test
    public void menuOpensHistoryAndSettingsAndReloadsOnReturn() {
        db.addRecord(bill("Rent", 800, upcomingThisMonth()));
        MainActivity main = start();
        // History opens with a plain start, while settings opens for result so its return can
        // trigger a reload.
        shadowOf(main).clickMenuItem(R.id.action_history);
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Preferences are changed as settings would leave them; after the OK result the total
        // shows with the new symbol and format, 800 as "800 €".
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(Constants.KEY_CURRENCY, "€").putString(Constants.KEY_CURRENCY_FORMAT, "1.234,56 $").commit();
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("800 €", text(section(main, R.id.upcoming_section), R.id.section_amount));
    }
}
