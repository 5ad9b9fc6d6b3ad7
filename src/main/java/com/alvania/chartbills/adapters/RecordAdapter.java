/*
 * Shows the records of one status (upcoming, finished or overdue) that fall in the current
 * filter's date range as rows in a ListView, and keeps that list's header card and height in step
 * with its contents. The owner sets the status, filter, list, header, amount and card views and
 * the sibling adapters, then calls refreshAdapter() to load rows from SQLiteHelper. Tapping a
 * row's status icon finishes, un-finishes or advances the record in the database and moves it
 * between sibling adapters through adapterMap. The measured row height is static, so it is shared
 * by every instance, and each list is sized to show all its rows rather than scroll.
 */
package com.alvania.chartbills.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.alvania.chartbills.R;
import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Filter;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.models.Preferences;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.statics.Constants;
import com.alvania.chartbills.statics.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * RecordAdapter will load all Records based on the given Status
 */

public class RecordAdapter extends ArrayAdapter<Record> {
    /**
     * Built from string resources in the default locale; formatDate uses the short pattern within
     * the current year and the long one otherwise.
     */
    private final SimpleDateFormat shortDateFormat;
    private final SimpleDateFormat longDateFormat;
    public Context context;
    private SQLiteHelper database;
    private ListView lViewRecords;
    private TextView tViewHeader;
    private TextView tViewAmount;
    private CardView cardView;
    /**
     * Sibling adapters keyed by the status they show; a record whose status changes is handed to
     * the entry for its new status, so every status it can move into must be registered.
     */
    private HashMap<Status, RecordAdapter> adapterMap;
    private final Preferences pref;
    private Filter filter;
    private Status status;
    /**
     * Passed to DateUtils to decide what counts as this week or next week.
     */
    private int weekStart;
    private String currencySymbol;
    /**
     * Height of one row in pixels, measured once from the first laid-out row and shared by all
     * instances; -1 means not measured yet.
     */
    private static int itemHeight = -1;

    /**
     * Preparing for loading Records based on a given Filter
     *
     * @param context
     * @param database
     */
    public RecordAdapter(Context context, SQLiteHelper database, Preferences pref) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0);
        this.context = context;
        this.database = database;
        this.pref = pref;
        adapterMap = new HashMap<>();

        // Set date format for short and long dates
        shortDateFormat = new SimpleDateFormat(getContext().getString(R.string.default_short_date), Locale.getDefault());
        longDateFormat = new SimpleDateFormat(getContext().getString(R.string.default_long_date), Locale.getDefault());
    }

    /**
     * Adding the adapter(RecordAdapter) to the list(Status)
     *
     * @param status
     * @param adapter
     */
    public void addAdapter(Status status, RecordAdapter adapter) {
        adapterMap.put(status, adapter);
    }

    /**
     * Load the records in the adapter
     *
     * @param position
     * @param convertView
     * @param group
     * @return
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup group) {
        // Falls back to the parent passed in when setListView was not called, so updateLayout has
        // a list to resize.
        if (lViewRecords == null) {
            lViewRecords = (ListView) group;
        }
        // Construct the data source
        Record record = getItem(position);

        //tracks the views
        SparseArray<View> mViews;
        View view;

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            // Recycle the view (stores) to be used
            mViews = new SparseArray<>();
            view = LayoutInflater.from(getContext()).inflate(R.layout.view_record, group, false);
            mViews.put(R.id.tViewDate, view.findViewById(R.id.tViewDate));
            mViews.put(R.id.iViewNotes, view.findViewById(R.id.iViewNotes));
            mViews.put(R.id.iViewRepeat, view.findViewById(R.id.iViewRepeat));
            mViews.put(R.id.iViewStatus, view.findViewById(R.id.iViewStatus));
            mViews.put(R.id.tViewDescription, view.findViewById(R.id.tViewDescription));
            mViews.put(R.id.tViewCurrency, view.findViewById(R.id.tViewCurrency));

            // The description font is set only below Lollipop, but the amount always uses the
            // Roboto font.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((TextView) mViews.get(R.id.tViewDescription)).setTypeface(Constants.getRobotoFont(getContext()));
            }
            ((TextView) mViews.get(R.id.tViewCurrency)).setTypeface(Constants.getRobotoFont(getContext()));

            //Configure view icons
            ((ImageView) mViews.get(R.id.iViewNotes)).setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_event_note_gray));
            ((ImageView) mViews.get(R.id.iViewRepeat)).setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_repeat_gray));

            view.setTag(mViews);
        } else {
            // Recycle existing view...
            // Get the ViewHolder back to get fast access to the TextView
            // And populate the data into the subviews
            view = convertView;
            mViews = (SparseArray<View>) view.getTag();
        }
        if (record != null) {
            TextView tViewDate = (TextView) mViews.get(R.id.tViewDate);
            ImageView iViewNotes = (ImageView) mViews.get(R.id.iViewNotes);
            ImageView iViewRepeat = (ImageView) mViews.get(R.id.iViewRepeat);
            ImageView iViewStatus = (ImageView) mViews.get(R.id.iViewStatus);
            TextView tViewDescription = (TextView) mViews.get(R.id.tViewDescription);
            TextView tViewCurrency = (TextView) mViews.get(R.id.tViewCurrency);
            // mutate() gives this row its own drawable state, so the setColor calls below do not
            // recolor the oval of other rows that load the same resource.
            GradientDrawable drawable = (GradientDrawable) AppCompatResources.getDrawable(getContext(), R.drawable.sh_oval).mutate();
            // Set values on the View
            // Mark as finish on click of status image view
            iViewStatus.setOnClickListener(v -> {
                // The adapter is read from the list at click time, so the final sort acts on
                // whatever adapter the list holds then.
                RecordAdapter adapter = (RecordAdapter) ((ListView) group).getAdapter();
                switch (record.getStatus()) {
                    case UPCOMING:
                        // Show alert message if the Record is repeated
                        // Continue to next event
                        if (record.isRepeated()) {
                            new AlertDialog.Builder(context)
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        // Perform the event handling of Record Move
                                        Status oldStatus = record.getStatus();
                                        database.addRecordHistory(record);
                                        Constants.ismanual = true;
                                        database.moveRecord(record);
                                        Status newStatus = record.getStatus();
                                        if (shouldRefresh(record)) {
                                            if (oldStatus == newStatus) {
                                                refreshAdapter(record, Constants.REQ_EDIT);
                                            } else {
                                                refreshAdapter(record, Constants.REQ_DELETE);
                                                adapterMap.get(newStatus).refreshAdapter(record, Constants.REQ_ADD);
                                            }
                                        } else {
                                            refreshAdapter(record, Constants.REQ_DELETE);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .setMessage(R.string.alert_repeat_message)
                                    .show();
                        } else {
                            // A one-off record is marked done, logged and saved, then leaves this
                            // list. The finished list only receives it under the THIS_MONTH
                            // filter.
                            record.done();
                            database.addRecordHistory(record);
                            database.updateRecord(record);
                            refreshAdapter(record, Constants.REQ_DELETE);
                            if (filter == Filter.THIS_MONTH) {
                                adapterMap.get(Status.FINISHED).refreshAdapter(record, Constants.REQ_ADD);
                            }
                        }
                        break;
                    case FINISHED:
                        // Undoing restores an earlier status, saves the record and drops its
                        // history entry. Because getStatus() is read after undone(), the record
                        // goes to the sibling adapter for its restored status.
                        record.undone();
                        database.updateRecord(record);
                        database.deleteRecordHistory(record.getId());
                        refreshAdapter(record, Constants.REQ_DELETE);
                        adapterMap.get(record.getStatus()).refreshAdapter(record, Constants.REQ_ADD);
                        break;
                    case OVERDUE:
                        // Show alert message if the Record is repeated
                        if (record.isRepeated()) {
                            new AlertDialog.Builder(context)
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        // Perform the event handling of Record Move
                                        Status oldStatus = record.getStatus();
                                        database.addRecordHistory(record);
                                        Constants.ismanual = true;
                                        database.moveRecord(record);
                                        Status newStatus = record.getStatus();
                                        if (shouldRefresh(record)) {
                                            if (oldStatus == newStatus) {
                                                refreshAdapter(record, Constants.REQ_EDIT);
                                            } else {
                                                refreshAdapter(record, Constants.REQ_DELETE);
                                                adapterMap.get(newStatus).refreshAdapter(record, Constants.REQ_ADD);
                                            }
                                        } else {
                                            refreshAdapter(record, Constants.REQ_DELETE);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .setMessage(R.string.alert_repeat_message)
                                    .show();
                        } else {
                            record.done();
                            database.addRecordHistory(record);
                            database.updateRecord(record);
                            refreshAdapter(record, Constants.REQ_DELETE);
                            if (filter == Filter.THIS_MONTH) {
                                adapterMap.get(Status.FINISHED).refreshAdapter(record, Constants.REQ_ADD);
                            }
                        }
                        break;
                }
                // For repeated records this runs as soon as the dialog opens, before any choice;
                // the confirmed path sorts again inside refreshAdapter.
                adapter.sort(Constants.RECORD_COMPARATOR);
            });
            tViewDescription.setText(String.format("%s", record.getDescription()));
            // The amount goes through formatAmount and currencyFormat, then currencySpan shrinks
            // it for display.
            tViewCurrency.setText(currencySpan(String.format("%s", formatAmount(record.getAmount()))));

            // Configure view according to status
            int color;
            // Each status sets the oval's color and the date line. Finished rows show a check icon
            // and hide the date; the other two show a relative date in their own color.
            switch (record.getStatus()) {
                case UPCOMING:
                    color = ContextCompat.getColor(getContext(), R.color.colorDisabled);
                    drawable.setColor(color);
                    iViewStatus.setImageDrawable(null);
                    tViewDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorUpcoming));
                    tViewDate.setVisibility(View.VISIBLE);
                    tViewDate.setText(formatDate(record.getDate()));
                    break;
                case FINISHED:
                    color = ContextCompat.getColor(getContext(), R.color.colorFinished);
                    iViewStatus.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_done));
                    drawable.setColor(color);
                    tViewDate.setVisibility(View.GONE);
                    break;
                case OVERDUE:
                    color = ContextCompat.getColor(getContext(), R.color.colorOverdue);
                    iViewStatus.setImageDrawable(null);
                    drawable.setColor(color);
                    tViewDate.setTextColor(color);
                    tViewDate.setVisibility(View.VISIBLE);
                    tViewDate.setText(formatDate(record.getDate()));
                    break;
            }
            iViewStatus.setBackground(drawable);
            // getNotes() must not return null here; an empty string hides the notes icon.
            iViewNotes.setVisibility(record.getNotes().isEmpty() ? View.GONE : View.VISIBLE);
            iViewRepeat.setVisibility(record.isRepeated() ? View.VISIBLE : View.GONE);
        }

        final View ref = view;

        // While the row height is unknown, a one-shot listener measures the first layout of this
        // row. It removes itself on its first call even when no height is found.
        if (itemHeight == -1) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ref.removeOnLayoutChangeListener(this);
                    // This is new height minus old height. On a first layout the old bounds are
                    // all 0, so top 0 and bottom 120 give 0 - 0 - (0 - 120) = 120.
                    int height = oldTop - oldBottom - (top - bottom);
                    if (height > 0) {
                        itemHeight = height;
                        updateLayout();
                    }
                }
            });
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Until a height is measured, itemHeight is -1, the value of LayoutParams.MATCH_PARENT, so
        // rows get that height meanwhile. Afterwards every row, recycled or not, is forced to the
        // measured height.
        if (params.height != itemHeight) {
            params.height = itemHeight;
            view.setLayoutParams(params);
            view.requestLayout();
        }

        // Return item view
        return view;
    }

    /**
     * Set the status of the Records to be loaded
     *
     * @param status
     */
    public void setStatus(Status status) {
        // Selects which records refreshAdapter() loads and which label the header shows; must be
        // set before refreshAdapter().
        this.status = status;
    }

    /**
     * Set the header view
     *
     * @param header
     */
    public void setHeaderView(TextView header) {
        this.tViewHeader = header;
    }

    /**
     * Set the amount view
     *
     * @param amount
     */
    public void setAmountView(TextView amount) {
        this.tViewAmount = amount;
    }

    /**
     * Set the cardView for show/hide on refresh of ListView
     *
     * @param cardView
     */
    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    /**
     * Set ListView for every layout changes
     *
     * @param listView
     */
    public void setListView(ListView listView) {
        // Needed by updateLayout, which resizes this list to fit all rows.
        this.lViewRecords = listView;
    }

    /**
     * Set filter for loading Records
     *
     * @param filter
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Set week week starts preference
     *
     * @param weekStart value of 1,2,...,6,7
     */
    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
    }

    /**
     * Set currency symbol
     *
     * @param currencySymbol
     */
    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * Reset the views and Records to be reloaded to the ListView
     */
    public void refreshAdapter() {
        // Clear the Adapter
        if (getCount() > 0) {
            clear();
        }
        // Fill with Records by Filter and Status
        Pair<Long, Long> range = filter.getRange();
        addAll(database.getRecordsByDateRange(status, range));
        // Sort the Records
        sort(Constants.RECORD_COMPARATOR);
        // Update the ListView Header Text
        refreshHeader();
    }

    /**
     * Refresh the RecordAdapter
     *
     * @param record
     * @param action REQ_ADD to insert, REQ_EDIT to update, REQ_DELETE to delete
     */
    private void refreshAdapter(Record record, int action) {
        // Applies one change in memory without reloading from the database. REQ_EDIT removes and
        // re-adds the record so the sort below puts it at its new place.
        switch (action) {
            case Constants.REQ_DELETE:
                remove(record);
                break;
            case Constants.REQ_ADD:
                // The record is added only if the filter has a range and its date lies within it,
                // both ends inclusive.
                long milliseconds = record.getDate().getTime();
                Pair<Long, Long> pair = filter.getRange();
                if (pair != null && milliseconds >= pair.first && milliseconds <= pair.second) {
                    add(record);
                }
                break;
            case Constants.REQ_EDIT:
                remove(record);
                add(record);
                break;
        }
        sort(Constants.RECORD_COMPARATOR);
        refreshHeader();
        ((MainActivity) context).refreshEmpty();
    }

    /**
     * Refresh the Header of the ListView
     */
    private void refreshHeader() {
        // An empty list hides its whole card. Otherwise the header shows the status label and row
        // count, and the amount view shows the database total for this status and range, which is
        // hidden when it is not above 0.
        if (getCount() > 0) {
            // Update header title and amount
            String status = null;
            switch (this.status) {
                case UPCOMING:
                    status = getContext().getString(R.string.status_upcoming);
                    break;
                case FINISHED:
                    status = getContext().getString(R.string.status_finished);
                    break;
                case OVERDUE:
                    status = getContext().getString(R.string.status_overdue);
                    break;
            }
            float amount;
            // Update the amount TextView
            if ((amount = database.getAmount(this.status, filter.getRange())) > 0) {
                tViewAmount.setVisibility(View.VISIBLE);
                tViewAmount.setText(formatAmount(amount));
            } else {
                tViewAmount.setVisibility(View.GONE);
            }
            tViewHeader.setText(getContext().getString(R.string.header_title, status, getCount()));
            cardView.setVisibility(View.VISIBLE);
            // The list is resized only once a row height is known; until then the layout listener
            // in getView does this after measuring.
            if (itemHeight != -1) {
                updateLayout();
            }
        } else {
            cardView.setVisibility(View.GONE);
        }
    }

    private void updateLayout() {
        ViewGroup.LayoutParams params = lViewRecords.getLayoutParams();

        // The list is made tall enough for every row. For example, 3 rows of 120 px with 2 px
        // dividers give 3 × 120 + 2 × 2 = 364.
        params.height = itemHeight * getCount() + lViewRecords.getDividerHeight() * (getCount() - 1);

        // Returning true for ACTION_MOVE consumes drags, so the fully expanded list does not
        // scroll on its own; taps and other events still reach it.
        lViewRecords.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            return action == MotionEvent.ACTION_MOVE;
        });

        lViewRecords.setLayoutParams(params);
        lViewRecords.requestLayout();
    }

    /**
     * Tells whether the record's date lies inside the filter's range, both ends inclusive; the
     * caller uses it after moveRecord to decide whether the record stays in this list.
     */
    private boolean shouldRefresh(Record record) {
        Date date = record.getDate();
        Pair<Long, Long> pair = filter.getRange();
        return pair.first <= date.getTime() && date.getTime() <= pair.second;
    }

    /**
     * Format Dates for display
     *
     * @param date
     */
    private String formatDate(Date date) {
        // Both dates are turned into date-only calendars, and the gap is rounded to whole days.
        // This way a gap that is an hour off a whole day, such as 23 hours, still counts as 1 day.
        Calendar c1 = DateUtils.toDateOnly(), c2 = DateUtils.toDateOnly(date);
        // Difference in milliseconds
        long difference = c2.getTimeInMillis() - c1.getTimeInMillis();
        // Difference in days
        long differenceInDays = Math.round((double) difference / TimeUnit.DAYS.toMillis(1));

        // The checks run in order: today, yesterday, tomorrow, then 2 to 7 days ago (for example
        // -3 gives date_ago with 3). Next week and this week come after those, then the short
        // format within the same year, and the long format otherwise. Future dates two or more
        // days ahead therefore skip the relative labels.
        if (differenceInDays == 0) {
            return getContext().getString(R.string.date_today);
        } else if (differenceInDays == -1) {
            return getContext().getString(R.string.date_yesterday);
        } else if (differenceInDays == 1) {
            return getContext().getString(R.string.date_tomorrow);
        } else if (differenceInDays < -1 && differenceInDays >= -7) {
            return getContext().getString(R.string.date_ago, Math.abs(differenceInDays));
        } else if (DateUtils.isNextWeek(date, weekStart)) {
            return getContext().getString(R.string.date_next_week, shortDateFormat.format(date));
        } else if (DateUtils.isThisWeek(date, weekStart)) {
            return getContext().getString(R.string.date_this_week, shortDateFormat.format(date));
        } else if (c2.get(Calendar.YEAR) == c1.get(Calendar.YEAR)) {
            return shortDateFormat.format(date);
        } else {
            return longDateFormat.format(date);
        }
    }

    private String formatAmount(float amount) {
        float round = Math.round(amount);
        // Zero is shown as a dash. The pattern #,###.## keeps at most two decimals and drops a
        // zero fraction, so 12.0 shows as 12, 12.5 as 12.5 and 1234.567 as 1,234.57.
        if (amount == 0) {
            return "-";
        } else if (round == amount) {
            return String.format(Locale.getDefault(), "%s", currencyFormat(round));
        } else {
            return String.format(Locale.getDefault(), "%s", currencyFormat(amount));
        }
    }

    public String currencyFormat(float amount) {
        // The format preference is a sample string such as "$ 1,234.56". The position of "$" in it
        // decides whether the symbol comes before or after the number. The rest, trimmed, picks
        // which separators to use.
        String symbol = pref.getStringPref(Constants.KEY_CURRENCY, "$");
        String format = pref.getStringPref(Constants.KEY_CURRENCY_FORMAT, "$ 1,234.56");

        int dollarIndex = format.indexOf("$");
        // For example, "1.234,56 $" gives dollarIndex 9 and separator "1.234,56".
        String separator = format.replace("$", "").trim();

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

        // The "1,234.56" case, and any unknown sample, keep the default locale's separators
        // unchanged.
        switch (separator) {
            case "1 234,56":
                decimalFormat = new DecimalFormat("#,###.##", symbols);
                symbols.setGroupingSeparator(' ');
                symbols.setDecimalSeparator(',');
                break;
            case "1.234,56":
                decimalFormat = new DecimalFormat("#,###.##", symbols);
                symbols.setGroupingSeparator('.');
                symbols.setDecimalSeparator(',');
                break;
            case "1 234.56":
                decimalFormat = new DecimalFormat("#,###.##", symbols);
                symbols.setGroupingSeparator(' ');
                symbols.setDecimalSeparator('.');
                break;
            case "1,234.56":
                decimalFormat = new DecimalFormat("#,###.##", symbols);
                break;
        }
        // The symbols are changed after being passed to the constructor, so applying them here is
        // what makes the characters chosen in the switch take effect.
        decimalFormat.setDecimalFormatSymbols(symbols);

        // A positive index puts the symbol after the number: 1234.5 with "1.234,56 $" gives
        // "1.234,5 $". When Constants.isRTL reports the symbol as right-to-left, the number is
        // wrapped in the Unicode left-to-right embedding and pop marks, or preceded by a
        // left-to-right mark, to keep the digits in order.
        if (dollarIndex > 0) {
            return Constants.isRTL(symbol) ? "\u202A " + decimalFormat.format(amount) + '\u202C' + symbol :
                    decimalFormat.format(amount) + ' ' + symbol;
        } else {
            return Constants.isRTL(symbol) ? symbol + " \u200E" + decimalFormat.format(amount) :
                    symbol + ' ' + decimalFormat.format(amount);
        }
    }

    /**
     * Format the amount text with a smaller size and, for multi-line text, opposite alignment
     *
     * @param currency
     */
    private SpannableString currencySpan(String currency) {
        // Multi-line text is shrunk to 0.85 size from the first space to the end. It is also
        // aligned to the opposite side unless the part after the line break is right-to-left.
        // Single-line text is shrunk as a whole.
        SpannableString spannableString = new SpannableString(currency);
        int lineIndex = currency.indexOf('\n');
        int spaceIndex = currency.indexOf(' ');

        if (lineIndex != -1) { // Means multi-line spanning
            // Format multi-line spanning
            if (!Constants.isRTL(currency.substring(lineIndex)))
                spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), spaceIndex, currency.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.85f), spaceIndex, currency.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Format single-line spanning
            spannableString.setSpan(new RelativeSizeSpan(0.85f), 0, currency.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
