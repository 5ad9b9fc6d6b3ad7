/*
 * Lists the records of one history period (a StatusHistory) in a ListView sized to show every row
 * without scrolling. It keeps a card header with the period's label, row count and total in step.
 * refreshAdapter loads rows from SQLiteHelper for the status and the filter's date range, sorts
 * them with Constants.RECORD_COMPARATOR, then redraws the header. setStatus, setFilter and the
 * header, amount and card view setters must run before it. The first row laid out sets a static
 * row height that updateLayout uses to stretch the list, and dates and amounts are shown relative
 * to today and in the currency layout saved in Preferences.
 */
package com.alvania.chartbills.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.alvania.chartbills.R;
import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Filter;
import com.alvania.chartbills.enums.StatusHistory;
import com.alvania.chartbills.models.Preferences;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.statics.Constants;
import com.alvania.chartbills.statics.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HistoryRecordAdapter extends ArrayAdapter<Record> {
	/**
	 * Static, so the first row measured by any instance sets the height every instance uses; -1
	 * means not yet measured.
	 */
	private static int itemHeight = -1;
	private final SimpleDateFormat shortDateFormat;
	private final SimpleDateFormat longDateFormat;
	private HashMap<StatusHistory, HistoryRecordAdapter> adapterMap;
	private SQLiteHelper database;
	private Context context;
	/**
	 * Passed to DateUtils when deciding whether a date falls in this week or next week.
	 */
	private int weekStart;
	private String currencySymbol;
	private CardView cardView;
	private TextView tViewHeader;
	private TextView tViewAmount;

	private final Preferences pref;

    private ListView lViewRecords;
	private Filter filter;
	private StatusHistory status;

	/**
	 * Both date formats are built once from string resources in the default locale and reused by
	 * formatDate.
	 */
	public HistoryRecordAdapter(Context context, SQLiteHelper database, Preferences pref) {
		super(context, 0);

		this.context = context;
		this.database = database;
		this.pref = pref;
		adapterMap = new HashMap<>();

		shortDateFormat = new SimpleDateFormat(getContext().getString(R.string.default_short_date), Locale.getDefault());
		longDateFormat = new SimpleDateFormat(getContext().getString(R.string.default_long_date), Locale.getDefault());
	}

	/**
	 * Entries are keyed by status, so registering a second adapter for the same status replaces
	 * the first.
	 */
	public void addAdapter(StatusHistory status, HistoryRecordAdapter adapter) {
		adapterMap.put(status, adapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		SparseArray<View> views;

		// If setListView was never called, the first parent passed here is kept as the list that
		// updateLayout resizes.
		if(lViewRecords == null) {
			lViewRecords = (ListView) parent;
		}

		if(convertView == null) {

			views = new SparseArray<>();

			rowView = LayoutInflater.from(getContext()).inflate(R.layout.view_record_history, parent, false);

			views.put(R.id.tViewDate, rowView.findViewById(R.id.tViewDate));
			views.put(R.id.iViewNotes, rowView.findViewById(R.id.iViewNotes));
			views.put(R.id.iViewRepeat, rowView.findViewById(R.id.iViewRepeat));
			views.put(R.id.tViewDescription, rowView.findViewById(R.id.tViewDescription));
			views.put(R.id.tViewCurrency, rowView.findViewById(R.id.tViewCurrency));

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				((TextView) views.get(R.id.tViewDescription)).setTypeface(Constants.getRobotoFont(getContext()));
			}

			((TextView) views.get(R.id.tViewCurrency)).setTypeface(Constants.getRobotoFont(getContext()));
			((ImageView) views.get(R.id.iViewNotes)).setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_event_note_gray));
			((ImageView) views.get(R.id.iViewRepeat)).setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_repeat_gray));

			rowView.setTag(views);
		} else {
			rowView = convertView;
			views = (SparseArray<View>) rowView.getTag();
		}

		Record item = getItem(position);

		if(item != null) {
			TextView tViewDate = (TextView) views.get(R.id.tViewDate);
			ImageView iViewNotes = (ImageView) views.get(R.id.iViewNotes);
			ImageView iViewRepeat = (ImageView) views.get(R.id.iViewRepeat);
			TextView tViewDescription = (TextView) views.get(R.id.tViewDescription);
			TextView tViewCurrency = (TextView) views.get(R.id.tViewCurrency);
			// mutate() gives this row its own drawable state, so setColor below does not recolour
			// other users of the cached drawable.
			GradientDrawable shape = (GradientDrawable) AppCompatResources.getDrawable(getContext(), R.drawable.sh_oval).mutate();

			tViewDescription.setText(String.format("%s", item.getDescription()));
			tViewCurrency.setText(currencySpan(String.format("%s", formatAmount(item.getAmount()))));

			// Only these three statuses set the date text and colour; any other status leaves a
			// recycled row's date as it was.
			switch(item.getStatus()) {
				case UPCOMING: {
					shape.setColor(ContextCompat.getColor(getContext(), R.color.colorUpcoming));
					tViewDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorUpcoming));

					tViewDate.setVisibility(View.VISIBLE);
					tViewDate.setText(formatDate(item.getDate()));
					break;
				}
				case OVERDUE: {
					shape.setColor(ContextCompat.getColor(getContext(), R.color.colorOverdue));
					tViewDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOverdue));

					tViewDate.setVisibility(View.VISIBLE);
					tViewDate.setText(formatDate(item.getDate()));
					break;
				}
				case FINISHED: {
					shape.setColor(ContextCompat.getColor(getContext(), R.color.colorFinished));
					tViewDate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorFinished));

					tViewDate.setVisibility(View.VISIBLE);
					tViewDate.setText(formatDate(item.getDate()));
					break;
				}
			}

			// Notes are read without a null check; an empty string hides the notes icon.
			iViewNotes.setVisibility(item.getNotes().isEmpty() ? View.GONE : View.VISIBLE);
			iViewRepeat.setVisibility(item.isRepeated() ? View.VISIBLE : View.GONE);
		}

		// While no height is known, each row bound here gets a one-shot listener. Each listener
		// removes itself after its first layout, whether or not it records a height.
		if(itemHeight == -1) {
			final View itemView = rowView;
			// Measure the row once after its first layout and resize the list to fit all rows
			rowView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					itemView.removeOnLayoutChangeListener(this);
					// Gives the new height minus the old height. On a first layout the old bounds
					// are all 0, so a row laid out at top 0 and bottom 120 gives 0 - 0 - (0 - 120)
					// = 120.
					int height = oldTop - oldBottom - (top - bottom);
					if(height > 0) {
						itemHeight = height;
						updateLayout();
					}
				}
			});
		}

		// Until a row is measured, itemHeight is -1, the value of LayoutParams.MATCH_PARENT;
		// afterwards every row is forced to the measured height.
		ViewGroup.LayoutParams params = rowView.getLayoutParams();

		if(params.height != itemHeight) {
			params.height = itemHeight;
			rowView.setLayoutParams(params);
			rowView.requestLayout();
		}

		return rowView;
	}

	public void setStatus(StatusHistory status) {
		this.status = status;
	}

	public void setHeaderView(TextView tViewHeader) {
		this.tViewHeader = tViewHeader;
	}

	public void setAmountView(TextView tViewAmount) {
		this.tViewAmount = tViewAmount;
	}

	public void setCardView(CardView cardView) {
		this.cardView = cardView;
	}

    public void setListView(ListView lViewRecords) {
        this.lViewRecords = lViewRecords;
    }

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void setWeekStart(int weekStart) {
		this.weekStart = weekStart;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	/**
	 * Reloads everything from the database instead of patching the list; filter and status must
	 * already be set.
	 */
	public void refreshAdapter() {
		if(getCount() > 0) {
			clear();
		}

		Pair<Long, Long> rangeHistory = filter.getRangeHistory();

		addAll(database.getRecordsByDateRangeHistory(status, rangeHistory));

		sort(Constants.RECORD_COMPARATOR);

		refreshHeader();
	}

	// action: REQ_ADD = added, REQ_EDIT = updated, REQ_DELETE = deleted
	private void refreshAdapter(Record record, int action) {
		// A new record is added only when its time lies inside the filter's inclusive range, and a
		// null range adds nothing. An edit removes and re-adds the record, relying on Record
		// equality, without rechecking the range. The context is cast to MainActivity to refresh
		// the empty state, so it must be one.
		switch (action) {
			case Constants.REQ_ADD: {
				long begin = record.getDate().getTime();
				Pair<Long, Long> rangeHistory = filter.getRangeHistory();

				if(rangeHistory != null) {
					if(begin >= rangeHistory.first && begin <= rangeHistory.second) {
						add(record);
					}
				}

				break;
			}
			case Constants.REQ_EDIT: {
				remove(record);
				add(record);
				break;
			}
			case Constants.REQ_DELETE: {
				remove(record);
				break;
			}
		}

		sort(Constants.RECORD_COMPARATOR);
		refreshHeader();

		((MainActivity) context).refreshEmpty();
	}

	private void refreshHeader() {
		if(getCount() > 0) {
			String filterFormat = null;
			Calendar calendar = Calendar.getInstance();

			// Periods two to five months back are labelled with the month name of today minus that
			// many months; with today in May, LAST3TO2 shows March.
			switch (status) {
				case THISMONTH: {
					filterFormat = getContext().getString(R.string.status_thisMonth);
					break;
				}
				case LASTMONTH: {
					filterFormat = getContext().getString(R.string.status_lastMonth);
					break;
				}
				case AGO: {
					filterFormat = getContext().getString(R.string.status_ago);
					break;
				}
				case LAST3TO2: {
					calendar.add(Calendar.MONTH, -2);
					filterFormat = (String) DateFormat.format("MMMM", calendar.getTime());
					break;
				}
				case LAST4TO3: {
					calendar.add(Calendar.MONTH, -3);
					filterFormat = (String) DateFormat.format("MMMM", calendar.getTime());
					break;
				}
				case LAST5TO4: {
					calendar.add(Calendar.MONTH, -4);
					filterFormat = (String) DateFormat.format("MMMM", calendar.getTime());
					break;
				}
				case LAST6TO5: {
					calendar.add(Calendar.MONTH, -5);
					filterFormat = (String) DateFormat.format("MMMM", calendar.getTime());
					break;
				}
			}

			// The total comes from a separate database query for the same status and range, not
			// from the rows held here; zero or less hides the amount view.
			float amount = database.getAmountHistory(status, filter.getRangeHistory());

			if(amount > 0) {
				tViewAmount.setVisibility(View.VISIBLE);
				tViewAmount.setText(formatAmount(amount));
			} else {
				tViewAmount.setVisibility(View.GONE);
			}

			tViewHeader.setText(getContext().getString(R.string.header_title, filterFormat, getCount()));
			cardView.setVisibility(View.VISIBLE);

			// Resizes only once a row height is known; until then the first layout listener does
			// it.
			if(itemHeight != -1) {
				updateLayout();
			}
		} else {
			cardView.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses text laid out as "MMMM d, yyyy" in English and returns the month name in the default
	 * locale; any other layout throws ParseException.
	 */
	private static String getMonth(String month) throws ParseException {
		Date date = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).parse(month);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return new SimpleDateFormat("MMMM").format(cal.getTime());
	}

	/**
	 * Sizes the list to show every row: three rows of 120 px with a 2 px divider give 3 * 120 + 2
	 * * 2 = 364. The touch listener consumes move events so the list does not scroll within that
	 * height.
	 */
	private void updateLayout() {
		ViewGroup.LayoutParams params = lViewRecords.getLayoutParams();
		params.height = getCount() * itemHeight + (lViewRecords.getDividerHeight() * (getCount() - 1));

		lViewRecords.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);

		lViewRecords.setLayoutParams(params);
		lViewRecords.requestLayout();
	}

	private boolean shouldRefresh(Record record) {
		Date date = record.getDate();
		Pair<Long, Long> rangeHistory = filter.getRangeHistory();

		return rangeHistory.first <= date.getTime() && date.getTime() <= rangeHistory.second;
	}

	/**
	 * The day difference is rounded rather than truncated, so a 23- or 25-hour day across a clock
	 * change still counts as one day. Checks run in order: today, yesterday, tomorrow, 2 to 7 days
	 * ago (-3 gives date_ago with 3), next week, this week, then a short date within the same year
	 * or a long one otherwise.
	 */
	private String formatDate(Date date) {
		final Calendar today = DateUtils.toDateOnly();
		final Calendar then = DateUtils.toDateOnly(date);
		final long dayDiff = then.getTimeInMillis() - today.getTimeInMillis();
		final long days = Math.round((double) dayDiff / TimeUnit.DAYS.toMillis(1));

		if(days == 0) return getContext().getString(R.string.date_today);
		if(days == -1) return getContext().getString(R.string.date_yesterday);
		if(days == 1) return getContext().getString(R.string.date_tomorrow);

		if(days >= -7 && days < -1) {
			return getContext().getString(R.string.date_ago, Math.abs(days));
		}

		if(DateUtils.isNextWeek(date, weekStart)) {
			return getContext().getString(R.string.date_next_week, shortDateFormat.format(date));
		}

		if(DateUtils.isThisWeek(date, weekStart)) {
			return getContext().getString(R.string.date_this_week, shortDateFormat.format(date));
		}

		if(then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return shortDateFormat.format(date);
		}

		return longDateFormat.format(date);
	}

	/**
	 * Zero shows as a dash. Both branches end in currencyFormat, whose pattern keeps at most two
	 * decimals and drops trailing zeros, so 12.0 prints as 12 and 12.5 as 12.5.
	 */
	private String formatAmount(float amount) {
		float rounded = Math.round(amount);

		if(amount == 0)
			return "-";

		if(rounded == amount) {
			return String.format(Locale.getDefault(), "%s", currencyFormat(rounded));
		} else {
			return String.format(Locale.getDefault(), "%s", currencyFormat(amount));
		}
	}

    /**
     * Reads the symbol and a sample layout from preferences. Where "$" sits in the sample decides
     * the symbol's side, and the rest, trimmed, selects the separators. With "1.234,56 $" and
     * 1234.5, "$" lies past index 0, the separators become '.' and ',', and the result is "1.234,5
     * " followed by the symbol. An unmatched layout and "1,234.56" keep the default locale's
     * separators.
     */
    public String currencyFormat(float amount) {
        String symbol = pref.getStringPref(Constants.KEY_CURRENCY, "$");
        String format = pref.getStringPref(Constants.KEY_CURRENCY_FORMAT, "$ 1,234.56");
        int dollarIndex = format.indexOf("$");
        format = format.replace("$", "").trim();

        final DecimalFormatSymbols sym = new DecimalFormatSymbols();
        final DecimalFormat df = new DecimalFormat("#,###.##");
        switch (format) {
            case "1 234.56":
                df.applyPattern("#,###.##");
                sym.setGroupingSeparator(' ');
                sym.setDecimalSeparator('.');
                break;
            case "1,234.56":
                df.applyPattern("#,###.##");
                break;
            case "1.234,56":
                df.applyPattern("#,###.##");
                sym.setGroupingSeparator('.');
                sym.setDecimalSeparator(',');
                break;
            case "1 234,56":
                df.applyPattern("#,###.##");
                sym.setGroupingSeparator(' ');
                sym.setDecimalSeparator(',');
                break;
            default:
                break;
        }
        df.setDecimalFormatSymbols(sym);

        // Right-to-left symbols get Unicode direction controls around or before the number, so its
        // digits keep left-to-right order next to the symbol.
        if (dollarIndex > 0) {
            if (Constants.isRTL(symbol)) {
                return "\u202a " + df.format(amount) + "\u202c" + symbol;
            } else {
                return df.format(amount) + " " + symbol;
            }
        } else {
            if (Constants.isRTL(symbol)) {
                return symbol + " \u200e" + df.format(amount);
            } else {
                return symbol + " " + df.format(amount);
            }
        }
    }

    /**
     * When the text has a newline, everything from the first space on is shrunk to 85%. Unless the
     * text after the newline is right-to-left, that part is also aligned to the opposite edge.
     * Text without a newline is shrunk as a whole.
     */
    private SpannableString currencySpan(String currency) {
		SpannableString ss = new SpannableString(currency);

		int lineIndex = currency.indexOf('\n');
		int spaceIndex = currency.indexOf(' ');

		if(lineIndex != -1) {
			if(!Constants.isRTL(currency.substring(lineIndex))) {
				ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
						spaceIndex, currency.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			ss.setSpan(new RelativeSizeSpan(0.85f),
					spaceIndex, currency.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss.setSpan(new RelativeSizeSpan(0.85f),
					0, currency.length(),
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}
}
