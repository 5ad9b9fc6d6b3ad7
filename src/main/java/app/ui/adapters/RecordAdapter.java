/*
 * Fills one card's list of history records for a single Category and PeriodFilter, and sizes that
 * list so all its rows show without scrolling. The owner hands in the card, header, amount and
 * list views and the category and period through setters, then calls reload, which loads records
 * from RecordDatabaseHelper, sorts them by date and calls updateHeader to show the month title,
 * count and total or to hide an empty card. getView binds each row's amount, description,
 * status-coloured date and note and repeat icons. The first row layout that reports a positive
 * height sets a static row height, which resizeList uses to fit the list to every row.
 */
package app.ui.adapters;

import filters.Category;
import filters.PeriodFilter;

import utils.DateUtils;
import utils.LayoutUtils;

import settings.Preferences;

import ranges.DateRange;

import database.RecordDatabaseHelper;

import drawables.DrawableUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.alvania.chartbills.R;
import com.alvania.chartbills.models.Record;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordAdapter extends ArrayAdapter<Record> {

    private CardView cardView;

    /**
     * Maps categories to other RecordAdapter instances; filled through putSection.
     */
    private HashMap sections;

    private final Preferences preferences;
    private final SimpleDateFormat yearDateFormat;

    private final SimpleDateFormat dateFormat;

    private ListView listView;

    private Category category;

    private Context context;
    /**
     * Passed to DateUtils to decide which dates read as within this month or within next month.
     */
    private int monthOffset;
    private RecordDatabaseHelper recordRepo;
    private String label;
    private TextView headerView;
    private PeriodFilter period;
    // Measured row height shared by all instances; -1 until the first row has been laid out
    private static int rowHeight = -1;

    private TextView amountView;

    public RecordAdapter(Context context, RecordDatabaseHelper recordRepo, Preferences preferences) {

        super(context, 0);

        this.context = context;
        this.recordRepo = recordRepo;
        this.preferences = preferences;

        this.sections = new HashMap<Category, RecordAdapter>();
        // Both patterns come from string resources, so date order follows the app's translations;
        // the year variant is for dates outside the current year.
        this.dateFormat = new SimpleDateFormat(getContext().getString(R.string.format_date), Locale.getDefault());
        this.yearDateFormat = new SimpleDateFormat(getContext().getString(R.string.format_date_with_year), Locale.getDefault());
    }

    /**
     * If the text holds a newline, the span from the first space to the end is aligned to the
     * opposite side unless the text from the newline on is right-to-left, and the 85% size also
     * starts at that first space; with no newline the whole text is shrunk to 85%. For "$ 12" with
     * no newline, all four characters get the smaller size.
     */
    private SpannableString styleDescription(String description) {

        SpannableString spannableString = new SpannableString(description);

        int start = 0;

        if (description.indexOf('\n') != -1) {

            if (!LayoutUtils.isRtl(description.substring(description.indexOf('\n')))) {

                spannableString.setSpan(
                        new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                        description.indexOf(' '),
                        description.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            start = description.indexOf(' ');
        }

        spannableString.setSpan(
                new RelativeSizeSpan((float) 0.85),
                start,
                description.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannableString;
    }

    /**
     * Zero shows as a dash; a value with no fraction goes through formatCurrency as its rounded
     * value, so 12.0f is formatted like 12, while 12.5f is passed on unchanged.
     */
    private String formatAmountOrDash(float amount) {

        float roundedAmount = Math.round(amount);

        if (amount == 0.0f) {

            return "-";
        } else if (roundedAmount == amount) {

            return String.format(Locale.getDefault(), "%s", this.formatCurrency(roundedAmount));
        } else {

            return String.format(Locale.getDefault(), "%s", this.formatCurrency(amount));
        }

    }

    /**
     * The stored format string both picks the separators and, by where its "$" sits, decides
     * whether the currency symbol goes before or after the number. With format "1.234,56 $",
     * currency "€" and 1234.5, index is 9, the switch sees "1.234,56", and the result is "1.234,5
     * €", since the "#,###.##" pattern drops trailing zero decimals.
     */
    public String formatCurrency(float amount) {

        String currency = this.preferences.getString("KEY_CURRENCY", "$");
        String currencyFormat = this.preferences.getString("KEY_CURRENCY_FORMAT", "$ 1,234.56");

        int index = currencyFormat.indexOf("$");

        currencyFormat = currencyFormat.replace("$", "").trim();

        // Formats that match no case keep the default locale's symbols.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

        switch (currencyFormat) {

            case "1.234,56":
                decimalFormat = new DecimalFormat("#,###.##", symbols);
                symbols.setGroupingSeparator('.');
                symbols.setDecimalSeparator(',');
                break;

            case "1 234,56":
                decimalFormat = new DecimalFormat("#,###.##", symbols);
                symbols.setGroupingSeparator(' ');
                symbols.setDecimalSeparator(',');
                break;

            case "1 234.56":
                decimalFormat = new DecimalFormat("#,###.##", symbols);
                symbols.setGroupingSeparator(' ');
                symbols.setDecimalSeparator('.');
                break;

            case "1,234.56":
                decimalFormat = new DecimalFormat("#,###.##", symbols);
            default:
                break;
        }

        // This call applies the separators chosen in the switch to whichever DecimalFormat ended
        // up in use.
        decimalFormat.setDecimalFormatSymbols(symbols);

        boolean isRTL = LayoutUtils.isRtl(currency);

        // Only a "$" after the start puts the currency after the number; index 0, or -1 when the
        // format has no "$", puts it in front. A right-to-left currency after the number gets the
        // number wrapped in the Unicode left-to-right embedding and pop-directional marks so the
        // digits keep their order; in front, a left-to-right mark after the space does the same.
        if (index > 0) {

            if (isRTL) {

                return "\u202a " + decimalFormat.format(amount) + "\u202c" + currency;
            }

            return decimalFormat.format(amount) + " " + currency;
        }

        if (isRTL) {

            return currency + " \u200e" + decimalFormat.format(amount);
        }

        return currency + " " + decimalFormat.format(amount);
    }

    /**
     * Days between the date and today are counted in whole days, truncated toward zero, and
     * checked nearest first: 0, -1 and 1 give today, yesterday and tomorrow, -2 to -7 give "n days
     * ago" (a date three days back gives 3), then the month-offset checks run, then a date without
     * year for the current year and with year otherwise.
     */
    private String formatRelativeDate(Date date) {

        Calendar today = DateUtils.today();
        Calendar calendar = DateUtils.calendarOf(date);

        long days = TimeUnit.DAYS.convert(calendar.getTimeInMillis() - today.getTimeInMillis(), TimeUnit.MILLISECONDS);

        if (days == 0) {

            return getContext().getString(R.string.today);
        } else if (days == -1) {

            return getContext().getString(R.string.yesterday);
        } else if (days == 1) {

            return getContext().getString(R.string.tomorrow);
        } else if (days >= -7 && days < -1) {

            return this.getContext().getString(R.string.template_x_days_ago, Math.abs(days));
        } else if (DateUtils.isAtMonthOffset(date, this.monthOffset)) {

            return this.getContext().getString(R.string.template_within_this_month, this.dateFormat.format(date));
        } else if (DateUtils.isBeyondMonthOffset(date, this.monthOffset)) {

            return this.getContext().getString(R.string.template_within_next_month, this.dateFormat.format(date));
        } else if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {

            return this.dateFormat.format(date);
        }

        return this.yearDateFormat.format(date);
    }

    /**
     * Returns true only for ACTION_MOVE; every other action returns false and is handled by the
     * list as usual.
     */
    private static boolean isMoveEvent(View v, MotionEvent me) {
        return me.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Static so the anonymous layout listener in getView can resize the list of the adapter whose
     * row it measured.
     */
    static void relayoutList(RecordAdapter adapter) {

        adapter.resizeList();
    }

    static void setRowHeight(int height) {

        RecordAdapter.rowHeight = height;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        SparseArray<View> subViewHolder;

        // The parent of the first bound row is taken as the list to resize, unless setListView
        // already supplied one.
        if (this.listView == null) {

            this.listView = (ListView) parent;
        }

        // The typeface and the note and repeat icons are set only when a row is inflated; recycled
        // rows keep them, and later binds change only text, colour and visibility.
        if (convertView == null) {

            subViewHolder = new SparseArray<>();
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_subject, parent, false);

            subViewHolder.put(R.id.row_date, view.findViewById(R.id.row_date));
            subViewHolder.put(R.id.row_note_icon, view.findViewById(R.id.row_note_icon));
            subViewHolder.put(R.id.row_repeat_icon, view.findViewById(R.id.row_repeat_icon));
            subViewHolder.put(R.id.row_category, view.findViewById(R.id.row_category));
            subViewHolder.put(R.id.row_amount, view.findViewById(R.id.row_amount));

            ((TextView) subViewHolder.get(R.id.row_amount)).setTypeface(
                    LayoutUtils.getTypeface(getContext())
            );
            ((ImageView) subViewHolder.get(R.id.row_note_icon)).setImageDrawable(
                    DrawableUtils.getDrawable(getContext(), R.drawable.ic_action_chat)
            );
            ((ImageView) subViewHolder.get(R.id.row_repeat_icon)).setImageDrawable(
                    DrawableUtils.getDrawable(getContext(), R.drawable.ic_action_repeat)
            );

            view.setTag(subViewHolder);

        } else {

            view = convertView;
            subViewHolder = (SparseArray<View>) view.getTag();
        }

        Record record = this.getItem(position);

        if (record != null) {

            TextView date = ((TextView) subViewHolder.get(R.id.row_date));

            ImageView note = ((ImageView) subViewHolder.get(R.id.row_note_icon));
            ImageView repeat = ((ImageView) subViewHolder.get(R.id.row_repeat_icon));

            TextView category = ((TextView) subViewHolder.get(R.id.row_category));
            TextView amount = ((TextView) subViewHolder.get(R.id.row_amount));

            // The bullet drawable is fetched on each bind and coloured by status below.
            GradientDrawable bullet = (GradientDrawable) DrawableUtils.getDrawable(getContext(), R.drawable.bullet);

            category.setText(String.format("%s", record.getDescription()));
            amount.setText(
                    styleDescription(
                            String.format(
                                    "%s",
                                    this.formatAmountOrDash(record.getAmount())
                            )
                    )
            );

            int color = 0;

            // Finished, overdue and upcoming records all show the date in the status colour; other
            // statuses leave the date view as it is.
            switch (record.getStatus()) {

                case FINISHED:
                case OVERDUE:
                    color = ContextCompat.getColor(getContext(), R.color.status_color);
                    bullet.setColor(color);
                    date.setTextColor(color);
                    date.setVisibility(View.VISIBLE);
                    date.setText(this.formatRelativeDate(record.getDate()));
                    break;

                case UPCOMING:
                    bullet.setColor(ContextCompat.getColor(getContext(), R.color.status_color));
                    color = ContextCompat.getColor(getContext(), R.color.status_color);
                    date.setTextColor(color);
                    date.setVisibility(View.VISIBLE);
                    date.setText(this.formatRelativeDate(record.getDate()));
                    break;

                default:
                    break;
            }

            note.setVisibility(record.getNotes().isEmpty() ? View.GONE : View.VISIBLE);
            repeat.setVisibility(!record.isRepeated() ? View.GONE : View.VISIBLE);
        }


        // Until a height is known, each bound row gets a one-shot listener whose first layout
        // change computes the new height minus the old one. A row first laid out from 0,0 to top
        // 0, bottom 120 gives 0 - 0 - (0 - 120) = 120, which becomes the shared height and resizes
        // this list. A result of zero or less is dropped, but the listener is still removed.
        if (RecordAdapter.rowHeight == -1) {

            view.addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                            view.removeOnLayoutChangeListener(this);

                            // Difference between the new and the old row height
                            int height = oldTop - oldBottom - (top - bottom);

                            if (height > 0) {

                                RecordAdapter.setRowHeight(height);
                                RecordAdapter.relayoutList(RecordAdapter.this);
                            }
                        }
                    }
            );
        }

        // While the height is unknown this assigns -1, the value of
        // ViewGroup.LayoutParams.MATCH_PARENT; once measured, every row is forced to the shared
        // height so the total computed in resizeList matches.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params.height != RecordAdapter.rowHeight) {

            params.height = RecordAdapter.rowHeight;
            view.setLayoutParams(params);
            view.requestLayout();
        }

        return view;
    }

    /**
     * Needs the period, category, header, amount and card views to be set first; existing items
     * are dropped so repeated calls replace rather than append.
     */
    public void reload() {

        if (this.getCount() > 0) {

            this.clear();
        }

        DateRange dateRange = this.period.getDateRange();

        List<Record> records = this.recordRepo.getHistoryRecords(this.category, dateRange);

        this.addAll(records);
        this.sort(LayoutUtils.BY_DATE);

        this.updateHeader();
    }

    /**
     * The numbered categories name a single month counted back from now: LAST4TO3 in August moves
     * the calendar back three months and shows the full month name "May". The total is shown only
     * when above zero. The list is resized here only once a row height has been measured; before
     * that, the row's layout listener triggers the resize.
     */
    private void updateHeader() {

        if (this.getCount() > 0) {

            Calendar today = Calendar.getInstance();

            String header = null;

            switch (this.category) {

                case LAST6TO5:
                    today.add(Calendar.MONTH, -5);
                    header = (String) DateFormat.format("MMMM", today.getTime());
                    break;

                case LAST5TO4:
                    today.add(Calendar.MONTH, -4);
                    header = (String) DateFormat.format("MMMM", today.getTime());
                    break;

                case LAST4TO3:
                    today.add(Calendar.MONTH, -3);
                    header = (String) DateFormat.format("MMMM", today.getTime());
                    break;

                case LAST3TO2:
                    today.add(Calendar.MONTH, -2);
                    header = (String) DateFormat.format("MMMM", today.getTime());
                    break;

                case LASTMONTH:
                    header = getContext().getString(R.string.last_month);
                    break;

                case THISMONTH:
                    header = getContext().getString(R.string.this_month);
                    break;

                case AGO:
                    header = getContext().getString(R.string.two_months_ago);
                    break;
            }

            float amount = this.recordRepo.getHistoryTotalAmount(
                    this.category, this.period.getDateRange()
            );

            if (amount > 0) {

                this.amountView.setVisibility(View.VISIBLE);
                this.amountView.setText(
                        this.formatAmountOrDash(amount)
                );
            } else {
                this.amountView.setVisibility(View.GONE);
            }

            this.headerView.setText(getContext().getString(R.string.header_subjects, header, this.getCount()));

            this.cardView.setVisibility(View.VISIBLE);

            if (RecordAdapter.rowHeight != -1) {

                this.resizeList();
            }

        } else {

            this.cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Four rows of 120 px with a 2 px divider give 4 × 120 + 2 × 3 = 486. Uses listView, so
     * getView or setListView must have set it first.
     */
    private void resizeList() {

        ViewGroup.LayoutParams params = this.listView.getLayoutParams();

        // The list is sized to show all rows at once, so its own move events are consumed
        params.height = (this.getCount() * RecordAdapter.rowHeight) + (this.listView.getDividerHeight() * (this.getCount() - 1));
        this.listView.setOnTouchListener(RecordAdapter::isMoveEvent);
        this.listView.setLayoutParams(params);
        this.listView.requestLayout();
    }

    public void setLabel(String label) {

        this.label = label;
    }

    public void setPeriod(PeriodFilter period) {

        this.period = period;
    }

    public void setAmountView(TextView amountView) {

        this.amountView = amountView;
    }

    public void setCardView(CardView cardView) {

        this.cardView = cardView;
    }

    public void setHeaderView(TextView headerView) {

        this.headerView = headerView;
    }

    public void setListView(ListView listView) {

        this.listView = listView;
    }

    public void setCategory(Category category) {

        this.category = category;
    }

    public void setMonthOffset(int monthOffset) {

        this.monthOffset = monthOffset;
    }

    public void putSection(Category key, RecordAdapter section) {

        this.sections.put(key, section);
    }
}
