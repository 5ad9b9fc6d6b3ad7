/*
 * Shows the records of one status within the current period filter in a ListView, and keeps that
 * list, its summary card and sibling adapters in step when a record is completed or reopened.
 * reloadRecords queries the repository, sorts the records and refreshes the summary. getView binds
 * each row and measures the first laid-out row into a height shared by all instances, which
 * resizeList uses to size the ListView to fit every row. A click on a row's button changes the
 * record through the repository; applyChange then removes it here and may add it to the adapter
 * registered for its new status. The status, range filter, summary views and sibling adapters must
 * be set before loading.
 */
package app.ui.adapters;

import filters.PeriodFilter;

import settings.Preferences;

import utils.DateUtils;

import utils.LayoutUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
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
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import util.DateRange;

import com.alvania.chartbills.R;
import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.models.Record;

import database.RecordDatabaseHelper;

import resources.DrawableUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordAdapter2 extends ArrayAdapter<Record>
{
	/**
	 * Static, so one measured row height is shared by every instance; -1 means no row has been
	 * measured yet. Once set, getView forces each row to this height and updateSummary resizes the
	 * list.
	 */
	private static int rowHeight = -1;

	public Context context;
	/**
	 * Set by setListView or, failing that, taken from the parent passed to the first getView call;
	 * resizeList needs it.
	 */
	private ListView listView;
	private TextView summaryText;
	private TextView totalText;
	private CardView summaryCard;
	private RecordDatabaseHelper repository;
	/**
	 * Maps a Status to the sibling adapter showing records of that status. Lookups are cast to
	 * RecordAdapter2 and need an entry for every status a record can move to.
	 */
	private HashMap adaptersByStatus;
	private final Preferences preferences;
	private Status status;
	private PeriodFilter rangeType;
	private final SimpleDateFormat shortDateFormat, longDateFormat;
	private String header;
	/**
	 * Passed to the current-month and previous-month checks in formatDueDate.
	 */
	private int dayOffset;

	public RecordAdapter2(Context context, RecordDatabaseHelper repository, Preferences preferences)
	{
		// Resource id 0 because getView inflates its rows itself.
		super(context, 0);

		this.context = context;
		this.repository = repository;
		this.preferences = preferences;
		adaptersByStatus = new HashMap();
		shortDateFormat = new SimpleDateFormat(getContext().getString(R.string.app_short_date_format), Locale.getDefault());
		longDateFormat = new SimpleDateFormat(getContext().getString(R.string.app_long_date_format), Locale.getDefault());
	}

	public void registerAdapter(Status status, RecordAdapter2 adapter)
	{
		adaptersByStatus.put(status, adapter);
	}

	/**
	 * Ricarica nell'adattatore i record con lo stato dell'adattatore
	 * all'interno del range di date del filtro corrente.
	 */
	public void reloadRecords()
	{
		DateRange dateRange;

		if (getCount() > 0)
		{
			clear();
		}

		// Both rangeType and status must be set first. The repository returns the records already
		// filtered, and they are sorted with the shared comparator before updateSummary reads
		// getCount.
		dateRange = rangeType.getRange();
		addAll(repository.getRecordsInRange(status, dateRange));
		sort(LayoutUtils.recordComparator);
		updateSummary();
	}

	/** Formatta la data di scadenza in base alla distanza da oggi.
	 * @param dueDate Date con la data
	 * @return String con la data formattata e localizzata
	 */
	private String formatDueDate(Date dueDate)
	{
		Calendar today, due;
		long diffDays;

		today = DateUtils.getToday();
		due = DateUtils.toCalendar(dueDate);
		// The millisecond difference is converted to whole days, truncating toward zero: 36 hours
		// ahead gives 1, and 36 hours behind gives -1.
		diffDays = due.getTimeInMillis() - today.getTimeInMillis();
		diffDays = TimeUnit.DAYS.convert(diffDays, TimeUnit.MILLISECONDS);

		if (diffDays == 0)
		{
			return getContext().getString(R.string.record_item_date_due_today);
		}

		else if (diffDays == -1)
		{
			return getContext().getString(R.string.record_item_date_due_yesterday);
		}

		else if (diffDays == 1)
		{
			return getContext().getString(R.string.record_item_date_due_tomorrow);
		}

		else if (diffDays >= -7 && diffDays < -1)
		{
			return getContext().getString(R.string.record_item_date_due_in_past, Math.abs(diffDays));
		}

		else if (DateUtils.isInCurrentMonth(dueDate, dayOffset))
		{
			return getContext().getString(R.string.record_item_date_due_this_month, shortDateFormat.format(dueDate));
		}

		else if (DateUtils.isInPreviousMonth(dueDate, dayOffset))
		{
			return getContext().getString(R.string.record_item_date_due_last_month, shortDateFormat.format(dueDate));
		}

		else
		{
			if (due.get(Calendar.YEAR) == today.get(Calendar.YEAR))
			{
				return shortDateFormat.format(dueDate);
			}

			else
			{
				return longDateFormat.format(dueDate);
			}

		}

	}


	/**
	 * Applica il formato indicato dai preferences a un importo.
	 * @param amount Float con l'importo
	 * @return String con il testo formattato con la valuta
	 */
	public String formatCurrency(float amount)
	{
		String currency;
		String format;
		DecimalFormat numberFormat;
		DecimalFormatSymbols symbols;
		String amountCurrencyFormat;
		int currencyPosition;

		currency = preferences.getString("KEY_CURRENCY", "$");
		format = preferences.getString("KEY_CURRENCY_FORMAT", "$ 1,234.56");
		// The placeholder's index decides placement. "$ 1,234.56" gives 0, so the symbol goes
		// first. "1.234,56 $" gives a later index, so the symbol goes after. A pattern without "$"
		// gives -1, so the symbol also goes first.
		currencyPosition = format.indexOf("$");
		format = format.replace("$", "").trim();
		symbols = new DecimalFormatSymbols();
		numberFormat = new DecimalFormat("#,###.##");

		// Switches on the pattern with the placeholder removed. An unmatched pattern keeps the
		// default grouping and the locale's default symbols.
		switch (format)
		{
			case "1,234.56":
				numberFormat = new DecimalFormat("#,###.##", symbols);
				break;

			case "1 234.56":
				numberFormat = new DecimalFormat("#,###.##", symbols);
				symbols.setGroupingSeparator(' ');
				symbols.setDecimalSeparator('.');
				break;

			case "1.234,56":
				numberFormat = new DecimalFormat("#,###.##", symbols);
				symbols.setGroupingSeparator('.');
				symbols.setDecimalSeparator(',');
				break;

			case "1 234,56":
				numberFormat = new DecimalFormat("#,###.##", symbols);
				symbols.setGroupingSeparator(' ');
				symbols.setDecimalSeparator(',');
				break;
		}

		// Applied after the switch, so the separators set on symbols above are the ones used. For
		// example, "1.234,56" formats 1234.5 as "1.234,5", because the pattern forces no decimals.
		numberFormat.setDecimalFormatSymbols(symbols);

		if (LayoutUtils.isRtl(currency))
		{
			/*
			Utilizziamo LRE (Left-to-Right Embedding) e i marcatori
			dell'Unicode Bidirectional Algorithm per rendere corretta la visualizzazione
			della stringa numerica col testo RTL.
			 */
			amountCurrencyFormat = (currencyPosition > 0) ? "\u202a " + numberFormat.format(amount) + "\u202c" + currency
					: currency + " \u200e" + numberFormat.format(amount);
		}

		else /* LTR */
		{
			// For example, the pattern "1 234,56 $" with the symbol "€" turns 1234.5 into "1 234,5
			// €".
			amountCurrencyFormat = (currencyPosition > 0) ? numberFormat.format(amount) + " " + currency
					: currency + " " + numberFormat.format(amount);
		}

		return amountCurrencyFormat;
	}


	/** Formatta un importo con la valuta, oppure restituisce un trattino se è zero.
	 * @param amount Float con l'importo da formattare
	 * @return String con l'importo formattato
	 */
	private String formatAmountOrDash(float amount)
	{
		float roundedAmount;
		String formatted;

		// Math.round returns an int here, which is widened back to float. Equality with amount
		// means there is no fractional part: 12.0 passes, 12.5 does not.
		roundedAmount = Math.round(amount);

		// Exactly zero yields a dash instead of a currency string.
		if (amount == 0)
		{
			formatted = "-";
		}

		else if (roundedAmount == amount)
		{
			formatted = String.format(Locale.getDefault(), "%s", formatCurrency(roundedAmount));
		}

		else
		{
			formatted = String.format(Locale.getDefault(), "%s", formatCurrency(amount));
		}

		return formatted;
	}


	/**
	 * Applica allineamento e dimensione ridotta al testo dell'importo.
	 * @param input String con il testo da formattare
	 * @return SpannableString con il testo formattato
	 */
	private SpannableString formatAmountSpan(String input)
	{
		SpannableString result;
		int newLine, space, spanStart;

		result = new SpannableString(input);
		// Only the first newline and the first space in the text are used.
		newLine = input.indexOf('\n');
		space = input.indexOf(' ');

		if (newLine != -1)
		{
			// When the text from the newline onward is not right-to-left, the part from the first
			// space to the end is aligned to the opposite side.
			if (!LayoutUtils.isRtl(input.substring(newLine)))
			{
				result.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), space, input.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			spanStart = space;

		}

		else
		{
			spanStart = 0;
		}

		// Shrinks the text to 85%: from the first space onward when a newline exists, otherwise
		// the whole string.
		result.setSpan(new RelativeSizeSpan(0.85F), spanStart, input.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}


	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		SparseArray<View> holder;
		View rowView;
		TextView dueDateTextView, descriptionTextView, amountTextView;
		ImageView notesIndicator, repeatIndicator, doneButton;
		Record record;
		GradientDrawable buttonBackground;

		// Captures the parent as the list on the first bind unless setListView already did. The
		// cast requires the adapter to be attached to a ListView.
		if (listView == null)
		{
			listView = (ListView) viewGroup;
		}

		// A new row gets a SparseArray, keyed by view id, stored in its tag. Recycled rows reuse
		// it, so the lookups, the typeface and the indicator icons are set once per row view.
		if (view == null)
		{
			holder = new SparseArray<>();
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.record_listview_item, viewGroup, false);

			holder.put(R.id.text_view_record_listview_due_date, rowView.findViewById(R.id.text_view_record_listview_due_date));
			holder.put(R.id.image_view_notes_icon, rowView.findViewById(R.id.image_view_notes_icon));
			holder.put(R.id.image_view_repeat_icon, rowView.findViewById(R.id.image_view_repeat_icon));
			holder.put(R.id.image_view_done_button, rowView.findViewById(R.id.image_view_done_button));
			holder.put(R.id.text_view_record_listview_description, rowView.findViewById(R.id.text_view_record_listview_description));
			holder.put(R.id.text_view_record_listview_amount, rowView.findViewById(R.id.text_view_record_listview_amount));
			((TextView) holder.get(R.id.text_view_record_listview_amount)).setTypeface(LayoutUtils.getTypeface(getContext()));
			((ImageView) holder.get(R.id.image_view_notes_icon)).setImageDrawable(DrawableUtils.getDrawable(getContext(), R.drawable.ic_notes_indicator));
			((ImageView) holder.get(R.id.image_view_repeat_icon)).setImageDrawable(DrawableUtils.getDrawable(getContext(), R.drawable.ic_repeated_indicator));

			rowView.setTag(holder);

		}

		else
		{
			holder = (SparseArray<View>) view.getTag();
			rowView = view;
		}

		record = getItem(i);

		if (record != null)
		{
			dueDateTextView = (TextView) holder.get(R.id.text_view_record_listview_due_date);
			notesIndicator = (ImageView) holder.get(R.id.image_view_notes_icon);
			repeatIndicator = (ImageView) holder.get(R.id.image_view_repeat_icon);
			doneButton = (ImageView) holder.get(R.id.image_view_done_button);
			descriptionTextView = (TextView) holder.get(R.id.text_view_record_listview_description);
			amountTextView = (TextView) holder.get(R.id.text_view_record_listview_amount);
			// Fetched on each bind, coloured per status below, then set as the button background.
			buttonBackground = (GradientDrawable) DrawableUtils.getDrawable(getContext(), R.drawable.record_listview_finished_button_bg);

			// The listener captures this position's record and replaces any earlier listener on a
			// recycled row.
			doneButton.setOnClickListener(button -> onDoneClick(viewGroup, record, button));

			/* Descrizione e importo del record. */
			descriptionTextView.setText(String.format("%s", record.getDescription()));
			amountTextView.setText(formatAmountSpan(String.format("%s", formatAmountOrDash(record.getAmount()))));

			// Finished records show the done icon and hide the due date. Overdue and upcoming
			// records clear the icon and show the due date, in the overdue colour or dark gray.
			switch (record.getStatus())
			{
				case FINISHED:
					int completed;

					completed = ContextCompat.getColor(getContext(), R.color.background_record_listview_finished);
					doneButton.setImageDrawable(DrawableUtils.getDrawable(getContext(), R.drawable.ic_button_done));
					buttonBackground.setColor(completed);
					dueDateTextView.setVisibility(View.GONE);
					break;

				case OVERDUE:
					int overdue = ContextCompat.getColor(getContext(), R.color.background_record_listview_expired);
					doneButton.setImageDrawable(null);
					buttonBackground.setColor(overdue);
					dueDateTextView.setTextColor(overdue);
					dueDateTextView.setVisibility(View.VISIBLE);
					dueDateTextView.setText(formatDueDate(record.getDate()));
					break;

				case UPCOMING:
					int background = ContextCompat.getColor(getContext(), R.color.background_record_listview_upcoming);
					buttonBackground.setColor(background);
					doneButton.setImageDrawable(null);
					int fill = ContextCompat.getColor(getContext(), R.color.text_dark_gray);
					dueDateTextView.setTextColor(fill);
					dueDateTextView.setVisibility(View.VISIBLE);
					dueDateTextView.setText(formatDueDate(record.getDate()));
					break;
			}

			doneButton.setBackground(buttonBackground);
			// getNotes must be non-null; an empty string hides the notes icon.
			notesIndicator.setVisibility(record.getNotes().isEmpty() ? View.GONE : View.VISIBLE);
			repeatIndicator.setVisibility(record.isRepeated() ? View.VISIBLE : View.GONE);
		}

		// Until a height is known, each bound row gets a one-shot layout listener.
		if (rowHeight == -1)
		{
			final View row = rowView;
			rowView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					// Removed first, so the listener runs only once per row.
					row.removeOnLayoutChangeListener(this);

					// This is the new height minus the old height. A first layout from 0,0 to top
					// 0 and bottom 120 gives 0 - 0 - (0 - 120) = 120. Only a positive value is
					// stored, and then this instance's list is resized.
					int height = oldTop - oldBottom - (top - bottom);

					if (height > 0)
					{
						setRowHeight(height);
						resizeListFor(RecordAdapter2.this);
					}
				}
			});
		}

		// Before measurement, rowHeight is -1, the value of ViewGroup.LayoutParams.MATCH_PARENT.
		// Once it is known, every row is pinned to it, and layout is requested only when the
		// height differs.
		ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();

		if (layoutParams.height != rowHeight)
		{
			layoutParams.height = rowHeight;
			rowView.setLayoutParams(layoutParams);
			rowView.requestLayout();
		}

		return rowView;
	}


	/**
	 * Returning true for ACTION_MOVE consumes move gestures on the list. Other actions return
	 * false and pass through.
	 */
	private static boolean isActionMove(View view, MotionEvent motionEvent)
	{
		return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
	}

	static void setRowHeight(int row)
	{
		rowHeight = row;
	}

	/**
	 * Lets the layout listener in getView resize the list of the adapter that bound the row.
	 */
	static void resizeListFor(RecordAdapter2 adapter)
	{
		adapter.resizeList();
	}

	private void resizeList()
	{
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// The height fits every row plus the dividers between them: 4 rows of 120 with a divider
		// of 2 give 4*120 + 2*3 = 486.
		layoutParams.height = getCount() * rowHeight + listView.getDividerHeight() * (getCount() - 1);
		// Installs the move-consuming listener from isActionMove on each resize.
		listView.setOnTouchListener((view, motionEvent) -> isActionMove(view, motionEvent));
		listView.setLayoutParams(layoutParams);
		listView.requestLayout();
	}

	public void setListView(ListView listView)
	{
		this.listView = listView;
	}

	public void setSummaryText(TextView summaryText)
	{
		this.summaryText = summaryText;
	}

	public void setSummaryCard(CardView summaryCard)
	{
		this.summaryCard = summaryCard;
	}

	public void setTotalText(TextView totalText)
	{
		this.totalText = totalText;
	}

	/**
	 * getRange is read again on every reload, insert check and summary, so a new filter takes
	 * effect on the next such call.
	 */
	public void setRangeType(PeriodFilter range)
	{
		rangeType = range;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public void setHeader(String header)
	{
		this.header = header;
	}

	/** Modifica il comportamento del pulsante del record in base al suo stato:
	 * pulsante Completa per i record in attesa, e pulsante Annulla per i record
	 * già finiti.
	 * @param viewGroup ViewGroup con la lista dei record
	 * @param record Record con il record su cui si vuol agire
	 * @param view View con il pulsante premuto
	 */
	private void onDoneClick(ViewGroup viewGroup, Record record, View view)
	{
		// The adapter actually attached to the clicked list; it is sorted at the end.
		RecordAdapter2 adapter = (RecordAdapter2) ((ListView) viewGroup).getAdapter();

		switch (record.getStatus())
		{
			// Reopening: the record is reverted and saved, and its history entries are deleted by
			// id. It then moves from this adapter to the one registered for its new status.
			case FINISHED:
				record.undone();
				repository.updateRecord(record);
				repository.deleteHistoryByOriginalId(record.getId());
				applyChange(record, 1002);
				((RecordAdapter2) adaptersByStatus.get(record.getStatus())).applyChange(record, 1000);
				break;

			case UPCOMING:
			case OVERDUE:
				// Repeated records ask for confirmation, and completion happens in
				// completeRepeatedRecord. The sort at the end runs before the user chooses.
				if (record.isRepeated())
				{
					new AlertDialog.Builder(context)
							.setPositiveButton(R.string.alert_dialog_complete_repeated_record,
							   (dialog, which) -> completeRepeatedRecord(record, dialog, which))
							.setNegativeButton(R.string.alert_dialog_button_cancel, null)
							.setMessage(2131886113)
							.show();

				}

				else
				{
					// A one-off record is marked done, archived and saved, then removed here. The
					// finished adapter receives it only under the THIS_MONTH filter, and that
					// adapter's own range check in applyChange still applies.
					record.done();
					repository.archiveRecord(record);
					repository.updateRecord(record);
					applyChange(record, 1002);

					if (rangeType == PeriodFilter.THIS_MONTH)
					{
						((RecordAdapter2) adaptersByStatus.get(Status.FINISHED)).applyChange(record, 1000);
					}

				}

				break;
		}

		adapter.sort(LayoutUtils.recordComparator);
	}


	/** Gestisce la conferma di completamento di un record ripetuto.
	 * @param record Record con il record da completare
	 * @param dialog DialogInterface con il dialogo
	 * @param which int con l'azione dell'utente
	 */
	private void completeRepeatedRecord(Record record, DialogInterface dialog, int which)
	{
		Status previousStatus;

		// Saved before advanceRecord, so the status before and after can be compared below.
		previousStatus = record.getStatus();
		repository.archiveRecord(record);
		LayoutUtils.recordsChanged = true;
		repository.advanceRecord(record);

		// isInRange checks the record after advanceRecord. In range with the same status, it is
		// reinserted here so it re-sorts. In range with a new status, it moves to that status's
		// adapter. Out of range, it is removed.
		if (isInRange(record))
		{
			if (previousStatus == record.getStatus())
			{
				applyChange(record, 1001);
			}

			else
			{
				applyChange(record, 1002);
				((RecordAdapter2) adaptersByStatus.get(record.getStatus())).applyChange(record, 1000);
			}

		}

		else
		{
			applyChange(record, 1002);
		}

	}


	/**
	 * Modifica la lista di visualizzazione dei record nelle varie attività.
	 * @param record Record con il record da modificare
	 * @param change int con il tipo di cambiamento (1000 = inserito, 1001 = aggiornato, 1002 = eliminato)
	 */
	private void applyChange(Record record, int change)
	{
		// Codes: 1000 inserts, 1001 reinserts and 1002 removes. Any other value only re-sorts and
		// refreshes.
		switch (change)
		{
			case 1000:
				long time = record.getDate().getTime();
				DateRange range = rangeType.getRange();

				// Inserts only when the range is non-null and the date lies within it, both ends
				// inclusive; start and end are unboxed as Long. For example, a range of 1000 to
				// 2000 accepts 2000 but not 2001.
				if (range != null && time >= (Long) range.start && time <= (Long) range.end)
				{
					add(record);
				}

				break;

			case 1001:
				// Removing and then adding puts the record at the end until the sort below
				// restores order. remove relies on Record equality.
				remove(record);
				add(record);
				break;

			case 1002:
				remove(record);
				break;

			default:
				break;
		}

		sort(LayoutUtils.recordComparator);
		// After sorting, the summary is refreshed, and the context, which must be a MainActivity,
		// updates its empty view.
		updateSummary();
		((MainActivity) context).updateEmptyView();
	}


	/**
	 * Aggiorna l'etichetta superiore e il contenuto della card con il riassunto delle spese.
	 */
	private void updateSummary()
	{
		String filter = null;
		float amount;

		if (getCount() > 0)
		{
			// status must be set; a null status throws at this switch.
			switch (status)
			{
				case FINISHED:
					filter = getContext().getString(R.string.filter_finished);
					break;

				case OVERDUE:
					filter = getContext().getString(R.string.filter_expired);
					break;

				case UPCOMING:
					filter = getContext().getString(R.string.filter_upcoming);
					break;
			}

			// The total comes from the repository for this status and the current range, not from
			// the rows held here. A total of zero or less hides the total text.
			amount = repository.getTotalAmount(status, rangeType.getRange());

			if (amount > 0)
			{
				totalText.setVisibility(View.VISIBLE);
				totalText.setText(formatAmountOrDash(amount));
			}

			else
			{
				totalText.setVisibility(View.GONE);
			}

			summaryText.setText(getContext().getString(R.string.records_listview_summary, filter, getCount()));
			summaryCard.setVisibility(View.VISIBLE);

			// Resizes only after a row height has been measured.
			if (rowHeight != -1)
			{
				resizeList();
			}

		}

		else
		{
			// With no rows, the card is hidden and the list is not resized.
			summaryCard.setVisibility(View.GONE);
		}

	}


	/**
	 * Determina se il record è all'interno del range di date del filtro corrente.
	 * @param record Record con il record da esaminare
	 * @return true se il record è all'interno del range
	 */
	private boolean isInRange(Record record)
	{
		Date date;
		DateRange range;

		date = record.getDate();
		range = rangeType.getRange();

		// Inclusive at both ends; the range must be non-null here.
		return ((Long) range.start <= date.getTime() && date.getTime() <= (Long) range.end);
	}

	public void setDayOffset(int dayOffset)
	{
		this.dayOffset = dayOffset;
	}
}
