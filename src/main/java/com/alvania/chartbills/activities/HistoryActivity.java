/*
 * Shows a history of records in six month sections, each a HistoryRecordAdapter bound to its own
 * card, header, balance text and list. onCreate opens the database and preferences, sets up the
 * period spinner, schedules the daily reminder if it is enabled and missing, then builds the six
 * adapters, links them to each other, attaches their views and applies filter, week start and
 * currency before the first refresh. onActivityResult writes a record returned by another activity
 * as an add, edit or delete, reapplies the same settings and refreshes every section. An
 * empty-state text appears when all six sections are empty, and its wording depends on whether the
 * database holds any records.
 */
package com.alvania.chartbills.activities;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.alvania.chartbills.PrefManager;
import com.alvania.chartbills.R;
import com.alvania.chartbills.adapters.HistoryRecordAdapter;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Filter;
import com.alvania.chartbills.enums.StatusHistory;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.models.Preferences;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.models.ReminderManager;
import com.alvania.chartbills.statics.Constants;

/**
 * The database helper opened in onCreate is shared by all six adapters and closed in onDestroy, so
 * it lives exactly as long as this screen.
 */
public class HistoryActivity extends AppCompatActivity {

    private SQLiteHelper database;


    private ScrollView scrollView;
    private TextView emptyView;

    /**
     * Wraps the default shared preferences; the spinner writes the chosen period here and
     * onActivityResult reads it back.
     */
    private Preferences preferences;

    /**
     * The only section whose filter follows the spinner; the other five get fixed filters. All six
     * fields stay null until onCreate builds them, which the spinner listener checks before using
     * them.
     */
    private HistoryRecordAdapter thisMonthAdapter;
    private HistoryRecordAdapter lastMonthAdapter;
    private HistoryRecordAdapter last3To2Adapter;
    private HistoryRecordAdapter last4To3Adapter;
    private HistoryRecordAdapter last5To4Adapter;
    private HistoryRecordAdapter last6To5Adapter;

    PrefManager billingManager;

    String publicKey = "YOUR_PLAY_LICENSE_KEY";
    String proSku = "get_cb_pro";

    /**
     * Reloads all six sections and then recomputes the empty state. The order matters:
     * updateEmptyState reads the adapters' counts, so calling it first would read the counts from
     * before the reload.
     */
    private void refreshAdapters() {
        thisMonthAdapter.refreshAdapter();
        lastMonthAdapter.refreshAdapter();
        last3To2Adapter.refreshAdapter();
        last4To3Adapter.refreshAdapter();
        last5To4Adapter.refreshAdapter();
        last6To5Adapter.refreshAdapter();
        updateEmptyState();
    }

    /**
     * Two separate checks. The message depends on the database total over all statuses, while
     * visibility depends on what the six sections show. Example: 5 stored records, none falling in
     * the shown months, give a count sum of 0, so the view is shown with the filter-empty message
     * rather than the no-records one.
     */
    public void updateEmptyState() {
        emptyView.setText(database.getRecordsCount(Status.ALL) == 0 ? R.string.star_empty_no_records : R.string.star_filter_empty);
        emptyView.setVisibility(thisMonthAdapter.getCount() + lastMonthAdapter.getCount() +last3To2Adapter.getCount() +last4To3Adapter.getCount()+ last5To4Adapter.getCount()+ last6To5Adapter.getCount() == 0 ?
                View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1005 with RESULT_OK only shows a thank-you toast; handling goes on, so a
        // record extra in the same result is still applied.
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            Toast.makeText(this, R.string.thanks_for_purchase, Toast.LENGTH_SHORT).show();
        }
        // The action is read from resultCode, not requestCode: the returning activity reports
        // REQ_ADD, REQ_EDIT or REQ_DELETE as its result. Any other result code, a missing extra or
        // a null record leaves the database untouched.
        if (data != null && data.hasExtra(Constants.EXTRA_RECORD)) {
            // The serializable extra is cast straight to Record, so a value of any other type
            // would throw ClassCastException here.
            Record record = (Record) data.getSerializableExtra(Constants.EXTRA_RECORD);
            if (record != null) {
                switch (resultCode) {
                    case Constants.REQ_ADD:
                        database.addRecord(record);
                        break;
                    case Constants.REQ_EDIT:
                        database.updateRecord(record);
                        break;
                    case Constants.REQ_DELETE:
                        database.deleteRecord(record);
                        break;
                    default:
                        break;
                }
            }
        }

        // Period, week start and currency are reapplied on every result, even when no record
        // came back, so the lists pick up settings changed elsewhere.
        Filter period = preferences.getPeriod();
        int weekStart = preferences.getWeekStart();

        // Falls back to the default_currency string when no currency has been stored.
        String currency = preferences.getString(Constants.KEY_CURRENCY, getString(R.string.default_currency));
        // Only the first section follows the stored period; the others keep their own month.
        thisMonthAdapter.setFilter(period);
        lastMonthAdapter.setFilter(Filter.NEXT_MONTH);
        last3To2Adapter.setFilter(Filter.LAST3TO2);
        last4To3Adapter.setFilter(Filter.LAST4TO3);
        last5To4Adapter.setFilter(Filter.LAST5TO4);
        last6To5Adapter.setFilter(Filter.LAST6TO5);
        thisMonthAdapter.setWeekStart(weekStart);
        lastMonthAdapter.setWeekStart(weekStart);
        last3To2Adapter.setWeekStart(weekStart);
        last4To3Adapter.setWeekStart(weekStart);
        last5To4Adapter.setWeekStart(weekStart);
        last6To5Adapter.setWeekStart(weekStart);
        thisMonthAdapter.setCurrencySymbol(currency);
        lastMonthAdapter.setCurrencySymbol(currency);
        last3To2Adapter.setCurrencySymbol(currency);
        last4To3Adapter.setCurrencySymbol(currency);
        last5To4Adapter.setCurrencySymbol(currency);
        last6To5Adapter.setCurrencySymbol(currency);
        // Comes last so every section reloads with the settings just applied.
        refreshAdapters();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.red_600));

        setContentView(R.layout.activity_history);
        database = new SQLiteHelper(Constants.DATABASE_NAME, Constants.DATABASE_VERSION, getApplicationContext());

        preferences = new Preferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        // These settings are read once here and pushed into every adapter near the end of
        // onCreate.
        int weekStart = preferences.getWeekStart();
        long nextReminder = preferences.getReminderTime();
        boolean reminderOn = preferences.isReminderEnabled();
        String currency = preferences.getString(Constants.KEY_CURRENCY, getString(R.string.default_currency));

        billingManager = new PrefManager(getApplicationContext());


        // The layout ids do not follow the section names, so these lookups, together with the
        // setter calls further down, are what bind each section to its card, header, balance text
        // and list.
        CardView thisMonthCard = findViewById(R.id.contribute_section);
        TextView thisMonthTitle = findViewById(R.id.contribute_header);
        TextView thisMonthBalance = findViewById(R.id.contribute_balance);
        CardView lastMonthCard = findViewById(R.id.support_section);
        TextView lastMonthTitle = findViewById(R.id.thanks_you_header);
        TextView lastMonthBalance = findViewById(R.id.thanks_balance);
        CardView last3To2Card = findViewById(R.id.last_3_2);
        CardView last4To3Card = findViewById(R.id.last_4_3);
        CardView last5To4Card = findViewById(R.id.last_5_4);
        CardView last6To5Card = findViewById(R.id.last_6_5);
        TextView last3To2Title = findViewById(R.id.last3To2_title);
        TextView last4To3Title = findViewById(R.id.last4To3_title);
        TextView last5To4Title = findViewById(R.id.lastTo4To2_title);
        TextView last6To5Title = findViewById(R.id.last5_title);
        TextView last3To2Balance = findViewById(R.id.divider_3);
        TextView last4To3Balance = findViewById(R.id.divider_4);
        TextView last5To4Balance = findViewById(R.id.divider_5);
        TextView last6To5Balance = findViewById(R.id.divider_6);
        ListView thisMonthList = findViewById(R.id.this_month_list);
        ListView lastMonthList = findViewById(R.id.last_month_list);
        ListView last4To3List = findViewById(R.id.last_month_list_2);
        ListView last5To4List = findViewById(R.id.last_month_list_3);
        ListView last6To5List = findViewById(R.id.last_month_list_4);
        ListView last3To2List = findViewById(R.id.last_month_list_5);
        Toolbar toolbar = findViewById(R.id.toolbar);
        final AppCompatSpinner timeSpinner = findViewById(R.id.date_spinner);
        scrollView = findViewById(R.id.scroll_view);
        emptyView = findViewById(R.id.activity_history_empty_view_textView);

        // Init actionbar
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }
        // Init spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.history_period_array, R.layout.date_spinner_item);
        adapter.setDropDownViewResource(R.layout.date_spinner_item);
        timeSpinner.setAdapter(adapter);
        // The screen always opens on THIS_MONTH, and that choice is stored, replacing any period
        // saved on an earlier visit.
        Filter period = Filter.THIS_MONTH;

        // period.value is used as the spinner position, so the Filter values must line up with the
        // order of history_period_array; Filter.fromValue in the listener maps a position back the
        // same way.
        timeSpinner.setSelection(period.value);
        preferences.setPeriod(period);
        // The listener is attached before the adapters exist further down in onCreate, so its null
        // check keeps a selection callback from touching them before they are built.
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (thisMonthAdapter != null && lastMonthAdapter != null && last3To2Adapter != null && last4To3Adapter != null && last5To4Adapter != null && last6To5Adapter != null ) {
                    Filter period = Filter.fromValue(position);
                    // A failure to store the period is swallowed so the on-screen filter still
                    // changes.
                    try {
                        preferences.setPeriod(period);
                    } catch (Exception e) {
                        // Ignore
                    }
                    // Only the first section follows the spinner; the others keep their own month.
                    thisMonthAdapter.setFilter(period);
                    refreshAdapters();

                    // After the reload the page scrolls back to the top, bringing the first
                    // section, the only one whose filter changed, into view.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
       // Check alarm
        if (reminderOn) {
            // The daily reminder is scheduled only when none exists yet, so reopening this
            // screen does not stack duplicate reminders.
            if (!ReminderManager.hasReminder(Constants.REMINDER_DIARY, getApplicationContext())) {
                // nextReminder is the stored first trigger time; the reminder then repeats every
                // AlarmManager.INTERVAL_DAY.
                ReminderManager.scheduleReminder(Constants.REMINDER_DIARY, nextReminder, AlarmManager.INTERVAL_DAY, getApplicationContext());
            }
        }
        // All six adapters share one database helper and one preferences object, so a write
        // through either is seen by every section.
        thisMonthAdapter = new HistoryRecordAdapter(this, database, preferences);
        lastMonthAdapter = new HistoryRecordAdapter(this, database, preferences);
        last3To2Adapter = new HistoryRecordAdapter(this, database, preferences);
        last4To3Adapter = new HistoryRecordAdapter(this, database, preferences);
        last5To4Adapter = new HistoryRecordAdapter(this, database, preferences);
        last6To5Adapter = new HistoryRecordAdapter(this, database, preferences);
        // Each adapter receives references to other adapters under StatusHistory keys. The first
        // two sections are given the others, while each of the four older sections is given only
        // the first two. All links are set before any list is attached or refreshed.
        thisMonthAdapter.addAdapter(StatusHistory.LASTMONTH, lastMonthAdapter);
        thisMonthAdapter.addAdapter(StatusHistory.LAST3TO2, last3To2Adapter);
        thisMonthAdapter.addAdapter(StatusHistory.LAST3TO2, last4To3Adapter);
        thisMonthAdapter.addAdapter(StatusHistory.LAST3TO2, last5To4Adapter);
        thisMonthAdapter.addAdapter(StatusHistory.LAST3TO2, last6To5Adapter);
        lastMonthAdapter.addAdapter(StatusHistory.THISMONTH, thisMonthAdapter);
        lastMonthAdapter.addAdapter(StatusHistory.AGO, last3To2Adapter);
        lastMonthAdapter.addAdapter(StatusHistory.AGO, last4To3Adapter);
        lastMonthAdapter.addAdapter(StatusHistory.AGO, last5To4Adapter);
        lastMonthAdapter.addAdapter(StatusHistory.AGO, last6To5Adapter);
        last3To2Adapter.addAdapter(StatusHistory.THISMONTH, thisMonthAdapter);
        last3To2Adapter.addAdapter(StatusHistory.LASTMONTH, lastMonthAdapter);
        last4To3Adapter.addAdapter(StatusHistory.THISMONTH, thisMonthAdapter);
        last4To3Adapter.addAdapter(StatusHistory.LASTMONTH, lastMonthAdapter);
        last5To4Adapter.addAdapter(StatusHistory.THISMONTH, thisMonthAdapter);
        last5To4Adapter.addAdapter(StatusHistory.LASTMONTH, lastMonthAdapter);
        last6To5Adapter.addAdapter(StatusHistory.THISMONTH, thisMonthAdapter);
        last6To5Adapter.addAdapter(StatusHistory.LASTMONTH, lastMonthAdapter);

        // Each ListView gets the adapter of its own section; these pairs match the setListView
        // calls below.
        thisMonthList.setAdapter(thisMonthAdapter);
        lastMonthList.setAdapter(lastMonthAdapter);
        last4To3List.setAdapter(last4To3Adapter);
        last5To4List.setAdapter(last5To4Adapter);
        last6To5List.setAdapter(last6To5Adapter);
        last3To2List.setAdapter(last3To2Adapter);
        // Tags each adapter with the StatusHistory of its own section.
        thisMonthAdapter.setStatus(StatusHistory.THISMONTH);
        lastMonthAdapter.setStatus(StatusHistory.LASTMONTH);
        last3To2Adapter.setStatus(StatusHistory.LAST3TO2);
        last4To3Adapter.setStatus(StatusHistory.LAST4TO3);
        last5To4Adapter.setStatus(StatusHistory.LAST5TO4);
        last6To5Adapter.setStatus(StatusHistory.LAST6TO5);
        // Each adapter is handed its section's balance text, header, card and list, so it holds
        // the views of its own section.
        thisMonthAdapter.setAmountView(thisMonthBalance);
        thisMonthAdapter.setHeaderView(thisMonthTitle);
        thisMonthAdapter.setCardView(thisMonthCard);
        thisMonthAdapter.setListView(thisMonthList);
        lastMonthAdapter.setAmountView(lastMonthBalance);
        lastMonthAdapter.setHeaderView(lastMonthTitle);
        lastMonthAdapter.setCardView(lastMonthCard);
        lastMonthAdapter.setListView(lastMonthList);
        last3To2Adapter.setAmountView(last3To2Balance);
        last3To2Adapter.setHeaderView(last3To2Title);
        last3To2Adapter.setCardView(last3To2Card);
        last3To2Adapter.setListView(last3To2List);
        last4To3Adapter.setAmountView(last4To3Balance);
        last4To3Adapter.setHeaderView(last4To3Title);
        last4To3Adapter.setCardView(last4To3Card);
        last4To3Adapter.setListView(last4To3List);
        last5To4Adapter.setAmountView(last5To4Balance);
        last5To4Adapter.setHeaderView(last5To4Title);
        last5To4Adapter.setCardView(last5To4Card);
        last5To4Adapter.setListView(last5To4List);
        last6To5Adapter.setAmountView(last6To5Balance);
        last6To5Adapter.setHeaderView(last6To5Title);
        last6To5Adapter.setCardView(last6To5Card);
        last6To5Adapter.setListView(last6To5List);


        // The same filter split as in onActivityResult: the first section uses the period set
        // above, and each of the others gets its own fixed filter.
        thisMonthAdapter.setFilter(period);
        lastMonthAdapter.setFilter(Filter.NEXT_MONTH);
        last3To2Adapter.setFilter(Filter.LAST3TO2);
        last4To3Adapter.setFilter(Filter.LAST4TO3);
        last5To4Adapter.setFilter(Filter.LAST5TO4);
        last6To5Adapter.setFilter(Filter.LAST6TO5);
        thisMonthAdapter.setWeekStart(weekStart);
        lastMonthAdapter.setWeekStart(weekStart);
        last3To2Adapter.setWeekStart(weekStart);
        last4To3Adapter.setWeekStart(weekStart);
        last5To4Adapter.setWeekStart(weekStart);
        last6To5Adapter.setWeekStart(weekStart);
        thisMonthAdapter.setCurrencySymbol(currency);
        lastMonthAdapter.setCurrencySymbol(currency);
        last3To2Adapter.setCurrencySymbol(currency);
        last4To3Adapter.setCurrencySymbol(currency);
        last5To4Adapter.setCurrencySymbol(currency);
        last6To5Adapter.setCurrencySymbol(currency);
        // The first reload must come after categories, views, periods, week starts and labels are all
        // set, because the adapters fill their views from these.
        refreshAdapters();
    }

    @Override
    protected void onDestroy() {
        // Releases the helper opened in onCreate. Because every adapter on this screen shares it,
        // it is closed only here, when the screen is destroyed.
        database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled; it finishes this activity and returns to the
        // caller. Every other item returns false, so it is not consumed here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
