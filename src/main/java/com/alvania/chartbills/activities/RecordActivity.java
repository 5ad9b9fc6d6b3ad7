/*
 * Edits one bill record in a form of description, due date, amount with a currency prefix, repeat
 * rule and notes, and returns it to the calling activity through setResult. onCreate reads the
 * currency symbol and request code from the intent and, in edit mode, fills the fields from the
 * serialized Record extra. The due date lives in the dueDate calendar, while the repeat rule lives
 * only as text in repeatInput, which getPeriod and getPeriodCount parse back. On the done item,
 * buildRecord checks the fields in a fixed order and either marks the first bad one or yields the
 * record. The delete item returns the original record under REQ_DELETE after a confirmation
 * dialog.
 */
package com.alvania.chartbills.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.alvania.chartbills.R;
import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.statics.Constants;
import com.alvania.chartbills.statics.SoftInput;
import com.alvania.chartbills.utils.Utils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * In add mode the keyboard actions chain the fields: done on a non-empty description opens the
 * date picker, picking a date shows the keyboard for the amount, and next on the amount opens the
 * repeat dialog.
 */
public class RecordActivity extends AppCompatActivity {

    private EditText amountInput;
    private EditText dateInput;
    private EditText repeatInput;
    private EditText notesInput;
    private EditText descriptionInput;
    private TextInputLayout amountLayout;
    private TextInputLayout repeatLayout;
    private TextInputLayout dateLayout;
    private TextInputLayout descriptionLayout;
    /**
     * Prefix that amountWatcher keeps at the start of the amount text; getAmount skips exactly
     * this many characters before parsing, so the two must agree.
     */
    private String currencySymbol;
    /**
     * REQ_ADD or REQ_EDIT from the intent, or 0 when the extra is missing, in which case neither
     * setup branch in onCreate runs. It decides the menu items, the keyboard chaining and the
     * result code of a saved record.
     */
    private int requestCode;
    /**
     * Source of the saved record's date; dateInput only displays it. It starts at the current
     * time, but in add mode buildRecord still refuses to save until a date is picked, because
     * dateInput is empty.
     */
    private final Calendar dueDate = Calendar.getInstance();

    @Override
    public void onBackPressed() {
        // Backing out never returns a record, unlike the done item.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState The Bundle that contains the saved state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.primaryDarkColor));

        setContentView(R.layout.activity_record);

        // Extras are read only when present; otherwise the fields keep their defaults.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(Constants.EXTRA_CURRENCY))
                currencySymbol = intent.getStringExtra(Constants.EXTRA_CURRENCY);
            if (intent.hasExtra(Constants.EXTRA_REQUEST))
                requestCode = getIntent().getIntExtra(Constants.EXTRA_REQUEST, 0);
        }

        final Toolbar toolbar = findViewById(R.id.Toolbar);
        notesInput = findViewById(R.id.notesInput);
        amountInput = findViewById(R.id.amountInput);
        dateInput = findViewById(R.id.dueDateInput);
        descriptionInput = findViewById(R.id.descriptionInput);
        repeatInput = findViewById(R.id.repeatInput);
        amountLayout = findViewById(R.id.amountLayout);
        repeatLayout = findViewById(R.id.repeatLayout);
        dateLayout = findViewById(R.id.dateLayout);
        descriptionLayout = findViewById(R.id.descriptionLayout);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_close_white);
        }

        // Only digits, the locale's decimal separator and the characters of the currency symbol
        // can be typed, so the symbol that the watcher inserts is itself accepted input.
        amountInput.setKeyListener(DigitsKeyListener.getInstance(String.format("0123456789%s%s", DecimalFormatSymbols.getInstance().getDecimalSeparator(), currencySymbol)));
        amountInput.addTextChangedListener(amountWatcher);
        descriptionInput.addTextChangedListener(descriptionWatcher);

        // The repeat and date fields act as buttons that open dialogs, and only those dialogs
        // write their text.
        repeatInput.setOnClickListener(view -> showRepeatDialog(repeatInput));
        dateInput.setOnClickListener(view -> showDatePicker(dateLayout, amountInput));
        amountInput.setOnFocusChangeListener(this::onAmountFocusChange);
        descriptionInput.setOnEditorActionListener(this::onDescriptionEditorAction);
        // Attached to amountInput, not repeatInput: it reacts to the amount field's next action
        // and forwards a click to repeatInput.
        amountInput.setOnEditorActionListener(this::onRepeatInputEditorAction);

        switch (requestCode) {
            // New record.
            case Constants.REQ_ADD:
                // Setting "0" runs amountWatcher, which turns the text into the symbol followed by
                // 0; when the field later gains focus, updateAmountField sees an amount of 0 and
                // leaves only the symbol.
                amountInput.setText("0");
                // NEXT here lets onRepeatInputEditorAction open the repeat dialog; edit mode uses
                // DONE, so no dialog opens.
                amountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                SoftInput.show(descriptionInput);
                break;

            // Editing an existing record.
            case Constants.REQ_EDIT:
                // buildRecord and onDeleteConfirmed read the same extra again, so the intent stays
                // the single source of the record being edited.
                Record oldRecord = (Record) getIntent().getSerializableExtra(Constants.EXTRA_RECORD);
                DateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
                // Seeding dueDate keeps the record's date when the user saves without opening the
                // picker, and starts the picker on that day.
                dueDate.setTime(oldRecord.getDate());

                if (oldRecord.isRepeated()) {
                    repeatInput.setText(getString(R.string.repeat_every, oldRecord.getPeriodCount(), oldRecord.getPeriod().toString(getApplicationContext())));
                } else {
                    repeatInput.setText(getString(R.string.does_not_repeat));
                }
                notesInput.setText(oldRecord.getNotes());
                descriptionInput.setText(oldRecord.getDescription());
                dateInput.setText(dateFormat.format(oldRecord.getDate()));
                // Two decimals in the default locale, so the separator matches the one the key
                // listener allows; amountWatcher then puts the symbol in front.
                amountInput.setText(String.format(Locale.getDefault(), "%.2f", oldRecord.getAmount()));
                amountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
        }

    }

    /**
     * Inflates the record menu; the delete item is only visible when editing a record.
     *
     * @param menu The options menu in which you place your items.
     * @return true for the menu to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        // A new record has nothing to delete, so the item shows only for REQ_EDIT.
        menu.findItem(R.id.action_delete).setVisible(requestCode == Constants.REQ_EDIT);
        return true;
    }

    /**
     * Handles the home, delete and done menu items.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        Intent data = new Intent();
        // Only the home branch uses this.
        int resultCode = RESULT_CANCELED;

        switch (itemId) {

            case R.id.action_delete:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.delete_record_title);
                alertDialog.setMessage(R.string.delete_record_confirm);
                // Only the positive button reaches onDeleteConfirmed; cancel just closes the
                // dialog.
                alertDialog.setPositiveButton(R.string.delete, (dialogInterface, i) -> onDeleteConfirmed(data, dialogInterface, i));
                alertDialog.setNegativeButton(R.string.cancel, null).show();
                // Returning false leaves the activity open until the user confirms.
                return false;

            case R.id.action_done:
                Record record = buildRecord();
                if (record != null) {
                    // Through EXTRA_DONE, a caller can ask for the saved record to be marked done
                    // before it is returned.
                    if (getIntent().getBooleanExtra(Constants.EXTRA_DONE, false)) {
                        record.done();
                    }
                    data.putExtra(Constants.EXTRA_RECORD, record);
                    // The result code is the request code itself, so the caller tells an added
                    // record from an edited one by REQ_ADD or REQ_EDIT rather than by RESULT_OK.
                    // When buildRecord returns null, the activity stays open with the error shown.
                    setResult(requestCode, data);
                    finish();
                }
                return true;

            case android.R.id.home:
                setResult(resultCode);
                finish();
                return true;
        }
        return false;
    }

    /**
     * Restore activity saved state.
     *
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These values come from onSaveInstanceState. Restoring dueDate after onCreate has run
        // keeps a picked date that onCreate would otherwise reset to now or to the record's date.
        requestCode = savedInstanceState.getInt(Constants.REST_REQ_CODE);
        currencySymbol = savedInstanceState.getString(Constants.REST_CURRENCY_SYMBOL);
        dueDate.setTimeInMillis(savedInstanceState.getLong(Constants.REST_DUE_DATE));
    }

    /**
     * Saves the request code, currency symbol and due date.
     *
     * @param outState Bundle in which to place your saved state.
     * @see #onRestoreInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(Constants.REST_REQ_CODE, requestCode);
        outState.putString(Constants.REST_CURRENCY_SYMBOL, currencySymbol);
        outState.putLong(Constants.REST_DUE_DATE, dueDate.getTimeInMillis());

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns 0 when the field holds no more than the symbol, -1 when the rest does not parse, and
     * otherwise the parsed value. Example with symbol "$" and a comma separator: "$12,5" becomes
     * "12,5", then "12.5", giving 12.5.
     */
    private float getAmount() {
        String amountString = amountInput.getText().toString();
        float amount = 0;

        // Text no longer than the symbol, such as "" or "$" alone, counts as an amount of 0 rather
        // than as an error.
        if (amountString.length() > currencySymbol.length()) {
            // Relies on the text beginning with the symbol, which amountWatcher keeps in place.
            amountString = amountString.substring(currencySymbol.length());
            // Preset so that a parse failure falls through the catch and returns -1.
            amount = -1;
            try {
                // The field takes the locale's decimal separator, which parseFloat reads as a dot.
                amount = Float.parseFloat(amountString.replace(DecimalFormatSymbols.getInstance().getDecimalSeparator(), '.'));
            } catch (NumberFormatException e) {
                // -1 marks an invalid amount.
            }
        }
        return amount;
    }

    /**
     * The period comes from the displayed repeat text, so the text written by onRepeatPicked or
     * setNoRepeatText decides it.
     */
    private Period getPeriod() {
        return Period.fromString(repeatInput.getText().toString(), getApplicationContext());
    }

    /**
     * Returns the first run of digits in the repeat text, or -1 when there is none or it is too
     * long for an int. Example: a text containing "3" yields 3.
     */
    private int getPeriodCount() {
        final String periodString = repeatInput.getText().toString();
        final Matcher matcher = Pattern.compile("\\d+").matcher(periodString);
        int periodCount = -1;

        try {
            if (matcher.find()) {
                periodCount = Integer.parseInt(matcher.group());
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return periodCount;
    }

    /**
     * Checks the description, then the date, then the amount, then the repeat rule, and stops at
     * the first failure. Each check that passes clears its own error, and the failing field's
     * layout gets the message. Returns the filled record, or null.
     */
    private Record buildRecord() {
        final String description = descriptionInput.getText().toString().trim();
        final String notes = notesInput.getText().toString().trim();
        final float amount = getAmount();
        final int periodCount = getPeriodCount();
        final Period period = getPeriod();
        TextInputLayout layout;
        // This empty-field message serves the description and date checks. Once those pass it
        // switches to the invalid-amount message, so that message also appears when the repeat
        // rule fails.
        int messageResource = R.string.error_field_empty;

        if (description.length() == 0) {
            // Shows the keyboard on the empty description so the user can type at once.
            SoftInput.show(descriptionInput);
            layout = descriptionLayout;
        } else {
            descriptionLayout.setError(null);
            if (dateInput.length() == 0) {
                layout = dateLayout;
            } else {
                dateLayout.setError(null);
                messageResource = R.string.error_invalid_amount;
                // -1 is getAmount's mark for a parse failure; an amount of 0 passes.
                if (amount == -1) {
                    SoftInput.show(amountInput);
                    layout = amountLayout;
                } else {
                    amountLayout.setError(null);
                    // A repeating period needs a count found in the repeat text; NO_REPEAT passes
                    // with any count, even -1.
                    if (isValidRepeat(period, periodCount)) {
                        repeatLayout.setError(null);
                        // In edit mode the record from the intent is updated, so fields not set
                        // below keep its values; in add mode a new Record is filled.
                        Record record = getIntent().hasExtra(Constants.EXTRA_RECORD) ?
                                (Record) getIntent().getSerializableExtra(Constants.EXTRA_RECORD) : new Record();

                        record.setNotes(notes);
                        record.setAmount(amount);
                        record.setPeriod(period);
                        // Uses dueDate, not the text of dateInput.
                        record.setDate(dueDate.getTime());
                        record.setDescription(description);
                        record.setPeriodCount(periodCount);
                        return record;
                    }
                    layout = repeatLayout;
                }
            }
        }
        // Reached only after a failed check, and every failing branch assigns layout before this
        // point.
        layout.setError(getString(messageResource));
        return null;
    }

    /**
     * When focus leaves, a valid amount is reformatted to two decimals and -1 is flagged as
     * invalid. When focus arrives, an amount of 0 is cleared to the bare symbol with the cursor
     * after it, so typing starts after the prefix.
     */
    @SuppressLint("SetTextI18n")
    private void updateAmountField(TextInputLayout layout, boolean hasFocus) {
        final float amount = getAmount();
        final EditText editText = layout.getEditText();
        if (editText == null) return;

        if (!hasFocus) {
            if (amount == -1) {
                layout.setError(getString(R.string.error_invalid_amount));
            } else {
                // The text set here has no symbol, and amountWatcher adds it back. Example: "$5"
                // becomes "5.00" in a dot locale, then "$5.00".
                editText.setText(String.format(Locale.getDefault(), "%.2f", amount));
            }
        } else if (amount == 0) {
            editText.setText(currencySymbol);
            editText.setSelection(currencySymbol.length());
        }

    }

    private boolean isValidRepeat(Period period, int periodCount) {
        return period == Period.NO_REPEAT || periodCount != -1;
    }

    /**
     * month is zero-based in both DatePicker and Calendar, so it is stored unchanged. Only year,
     * month and day change; the time of day stays as dueDate had it.
     */
    private void onDateSet(EditText editText, EditText nextEditText, TextInputLayout layout, DatePicker datePicker, int year, int month, int dayOfMonth) {
        dueDate.set(Calendar.YEAR, year);
        dueDate.set(Calendar.MONTH, month);
        dueDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        editText.setText(new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault()).format(dueDate.getTime()));
        // In add mode the keyboard moves on to the next field, continuing the chain from the
        // description.
        if (requestCode == Constants.REQ_ADD) {
            SoftInput.show(nextEditText);
        }
        if (layout.getError() != null)
            layout.setError(null);
    }

    /**
     * The picker opens on the day held in dueDate, so reopening it shows the last choice.
     */
    private void showDatePicker(TextInputLayout layout, EditText nextEditText) {
        EditText editText = layout.getEditText();
        if (editText == null) return;

        final DatePickerDialog.OnDateSetListener onDateSetListener = (datePicker, year, month, day) -> onDateSet(editText, nextEditText, layout, datePicker, year, month, day);

        DatePickerDialog dialog = new DatePickerDialog(this,
                onDateSetListener,
                dueDate.get(Calendar.YEAR),
                dueDate.get(Calendar.MONTH),
                dueDate.get(Calendar.DAY_OF_MONTH));

        // The dialog buttons exist only after show(), so they are recolored afterwards.
        dialog.show();
        dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Utils.getColor(this, R.attr.colorAccent));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Utils.getColor(this, R.attr.colorAccent));
        dialog.getButton(DatePickerDialog.BUTTON_NEUTRAL).setTextColor(Utils.getColor(this, R.attr.colorAccent));
    }

    /**
     * Called for the description field, whatever the name says. On DONE with text in add mode, it
     * clicks the next field to open its picker and returns false; on DONE with no text, it marks
     * the layout empty. Every other case returns true, consuming the action.
     */
    private boolean onDateEditorAction(TextInputLayout layout, EditText nextEditText, int actionId) {
        EditText editText = layout.getEditText();
        if (editText != null && actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.length() > 0) {
                if (requestCode == Constants.REQ_ADD) {
                    // performClick fires the date field's click listener, which opens the date
                    // picker.
                    nextEditText.performClick();
                    return false;
                }
            } else {
                layout.setError(getString(R.string.error_field_empty));
            }
        }
        return true;
    }

    /**
     * In add mode, next on the amount clicks the given field, which opens the repeat dialog; any
     * other action is reported as handled.
     */
    private boolean onRepeatEditorAction(EditText editText, int actionId) {
        if (actionId == EditorInfo.IME_ACTION_NEXT && requestCode == Constants.REQ_ADD) {
            editText.performClick();
            return false;
        }
        return true;
    }

    private void onAmountFocusChange(View view, boolean hasFocus) {
        updateAmountField(amountLayout, hasFocus);
    }

    private boolean onDescriptionEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return onDateEditorAction(descriptionLayout, dateInput, actionId);
    }

    private boolean onRepeatInputEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return onRepeatEditorAction(repeatInput, actionId);
    }

    /**
     * Keeps the currency symbol at the front of the amount and clears the amount error on any
     * edit. The watcher's own edits trigger onTextChanged again, and this stops once the text
     * starts with the symbol.
     */
    private final TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Insert currency sign.
            if (amountInput.length() > 0) {
                final String text = amountInput.getText().toString();
                String newText;

                if (!text.startsWith(currencySymbol)) {

                    // Example with "$": typing "5" into an empty field gives "5". Removing "5"
                    // from "$" leaves "$", which is appended to make "5$". That edit reruns the
                    // watcher, and the branch below moves the symbol to the front.
                    if (!text.contains(currencySymbol)) {
                        newText = currencySymbol.replace(text, "");
                        amountInput.getText().insert(text.length(), newText);
                    } else {
                        // setText moves the cursor, so the position read before it is restored
                        // after it.
                        int cursorPosition = amountInput.getSelectionStart();
                        // Every copy of the symbol is removed and a single one goes in front, so
                        // "5$" becomes "$5".
                        newText = text.replace(currencySymbol, "");
                        newText = currencySymbol + newText;
                        amountInput.setText(newText);
                        if (cursorPosition != -1) {
                            amountInput.setSelection(cursorPosition);
                        }
                    }
                }
            }
            // Remove error borders if there are any.
            if (amountLayout.getError() != null) {
                amountLayout.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clears the description error as soon as the user types.
     */
    private final TextWatcher descriptionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Remove error borders if there are any.
            if (descriptionLayout.getError() != null) {
                descriptionLayout.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Returns the record from the intent extra under REQ_DELETE as the result code; the fields on
     * screen are not read.
     */
    private void onDeleteConfirmed(Intent data, DialogInterface dialogInterface, int i) {
        Record record = (Record) getIntent().getSerializableExtra(Constants.EXTRA_RECORD);
        data.putExtra(Constants.EXTRA_RECORD, record);
        setResult(Constants.REQ_DELETE, data);
        finish();
    }

    /**
     * Resizes the count picker for the newly chosen period; NumberPicker itself lowers a count
     * that is above the new maximum. The reset to 1 compares the period value, not the count, with
     * the maximum: period 4 gives a maximum of 5 and keeps the count, while a value outside 1..4
     * gets a maximum of 1 and resets.
     */
    private void onPeriodValueChanged(NumberPicker times, NumberPicker period, int old, int newPeriod) {
        // Limit the count to what fits the chosen period.
        int maxTimes = getMaxValueForPeriod(newPeriod);
        times.setMaxValue(maxTimes);
        if (newPeriod > maxTimes) {
            times.setValue(1);
        }
    }

    /**
     * Maps a period picker value to its largest count: 1 to 30, 2 to 52, 3 to 12, 4 to 5, and
     * anything else to 1.
     */
    private int getMaxValueForPeriod(int newPeriod) {
        int maxTimes;
        switch (newPeriod) {
            case 2:
                maxTimes = 52;
                break;

            case 3:
                maxTimes = 12;
                break;

            case 4:
                maxTimes = 5;
                break;

            case 1:
                maxTimes = 30;
                break;

            default:
                maxTimes = 1;
                break;
        }
        return maxTimes;
    }

    /**
     * The choice lives only in the dialog until OK writes it as text into periodInput; cancel
     * leaves the field as it was.
     */
    private void showRepeatDialog(EditText periodInput) {
        @SuppressLint("InflateParams") View dialogView = View.inflate(this, R.layout.dialog_repeat_picker, null);

        final NumberPicker times = dialogView.findViewById(R.id.timesPicker);
        final NumberPicker period = dialogView.findViewById(R.id.periodPicker);
        final String[] periods = getResources().getStringArray(R.array.periods);

        // Period picker values run from 1 to periods.length and show periods[value - 1];
        // onRepeatPicked uses the same offset.
        times.setMinValue(1);
        period.setMinValue(1);
        period.setMaxValue(periods.length);
        period.setDisplayedValues(periods);

        // With no repeat set, the dialog opens on months with a count of 1; otherwise it shows the
        // current period and count. The maximum is set before the value so that the picker's
        // previous maximum does not clamp the value.
        if (getPeriod() == Period.NO_REPEAT) {
            times.setMaxValue(getMaxValueForPeriod(Period.MONTHS.value));
            times.setValue(1);
            period.setValue(Period.MONTHS.value);
        } else {
            times.setMaxValue(getMaxValueForPeriod(getPeriod().value));
            period.setValue(getPeriod().value);
            times.setValue(getPeriodCount());
        }

        // Listens on the period picker so the count range follows each period change.
        period.setOnValueChangedListener((picker, oldVal, newVal) -> onPeriodValueChanged(times, picker, oldVal, newVal));

        setDividerColor(times, ContextCompat.getColor(getApplicationContext(), R.color.dividerColor));
        setDividerColor(period, ContextCompat.getColor(getApplicationContext(), R.color.dividerColor));

        new AlertDialog.Builder(this)
                .setTitle(R.string.repeat)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> onRepeatPicked(periodInput, times, periods, period, dialogInterface, i))
                .setNeutralButton(R.string.does_not_repeat, (dialog, which) -> setNoRepeatText(periodInput, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Only writes the no-repeat text, which getPeriod then parses; it uses no instance state.
     */
    private static void setNoRepeatText(EditText periodInput, DialogInterface dialog, int which) {
        periodInput.setText(R.string.does_not_repeat);
    }

    /**
     * Writes the repeat_every text from the count and the period's display name, the text that
     * getPeriod and getPeriodCount read back.
     */
    private void onRepeatPicked(EditText periodInput, NumberPicker times, String[] periods, NumberPicker period, DialogInterface dialogInterface, int i) {
        periodInput.setText(getString(R.string.repeat_every,
                times.getValue(),
                periods[period.getValue() - 1]));
    }

    /**
     * Replaces NumberPicker's private selection divider by reflection. If no field of that name
     * exists, the picker is left unchanged; a failed set is only logged.
     */
    private void setDividerColor(NumberPicker picker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // The field is found by name because it is private and not part of the public API.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops after the one matching field.
                break;
            }
        }
    }
}
