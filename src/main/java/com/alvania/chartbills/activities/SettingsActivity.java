/*
 * Builds the settings screen: onCreate loads saved values from two preference wrappers, shows each
 * as a two-tone label, and wires every entry to a picker dialog, a toggle or a screen launch. Each
 * picker writes the choice back to preferences and relabels the entry it was opened from. The
 * reminder toggle and the time picker schedule or cancel one daily alarm under a fixed id. The PIN
 * switch is turned back on only by an EventBus event, so the activity registers in onCreate and
 * unregisters in onDestroy. Leaving by back, by up, or after the backup screen returns sets a
 * result code for the caller.
 */
package com.alvania.chartbills.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alvania.chartbills.PrefManager;
import com.alvania.chartbills.R;
import com.alvania.chartbills.events.CheckSwitchEvent;
import com.alvania.chartbills.models.Preferences;
import com.alvania.chartbills.models.ReminderManager;
import com.alvania.chartbills.statics.Constants;
import com.alvania.chartbills.statics.DateUtils;
import com.alvania.chartbills.utils.Utils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public class SettingsActivity extends AppCompatActivity {
  /**
   * Wraps simple keyed values such as the dark theme flag and the PIN, while diary settings go
   * through preferences, which is backed by the default shared preferences.
   */
  PrefManager preferenceManager;
  /**
   * Built in onCreate from the R.string.time_format pattern and the default locale, and used only
   * to render the reminder time label.
   */
  private SimpleDateFormat timeFormat;
  /**
   * Loaded in onCreate and replaced each time the time picker saves a new time; its millisecond
   * value is what the alarm is scheduled from.
   */
  private Date reminderTime;
  /**
   * Currently saved symbol; the currency dialog preselects it by its position in R.array.currency.
   */
  private String currencySymbol;
  /**
   * Serves as the fallback in onCreate when no format has been stored, and is then overwritten by
   * the stored one.
   */
  private String currencyFormat = "$ 1,234.56";
  /**
   * Holds one of the days offered in weekStartPicker: Saturday, Sunday or Monday.
   */
  private int weekStart;
  private Preferences preferences;
  /**
   * Kept as a field so the event handler can reach the switch after onCreate has returned.
   */
  private Switch mPinSwitch;

  /**
   * Delivered on the main thread, so the switch can be changed directly here.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(final CheckSwitchEvent event) {
    mPinSwitch.setChecked(true);
  }

  /**
   * Shows two wheels, one for symbols and one for number formats, each preselected by looking up
   * the current value in its own string array. Nothing is saved unless OK is pressed; cancel
   * leaves both fields and preferences unchanged.
   */
  private void currencyPicker(final TextView currencyEntry) {
    View pickers = View.inflate(this, R.layout.alert_currency, null);
    NumberPicker number1 = pickers.findViewById(R.id.number1);
    NumberPicker number2 = pickers.findViewById(R.id.number2);
    String[] localeSymbols = getResources().getStringArray(R.array.currency);
    String[] localeFormats = getResources().getStringArray(R.array.currency_format);
    number1.setMinValue(0);
    number1.setMaxValue(localeSymbols.length - 1);
    number1.setDisplayedValues(localeSymbols);
    number1.setValue(Arrays.asList(localeSymbols).indexOf(currencySymbol));
    number1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    setDividerColor(number1, ContextCompat.getColor(getApplicationContext(), R.color.border));
    number2.setMinValue(0);
    number2.setMaxValue(localeFormats.length - 1);
    number2.setDisplayedValues(localeFormats);
    number2.setValue(Arrays.asList(localeFormats).indexOf(currencyFormat));
    number2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    setDividerColor(number2, ContextCompat.getColor(getApplicationContext(), R.color.border));
    new AlertDialog.Builder(this)
      .setPositiveButton(android.R.string.ok, (dialog, which) -> {
        // Reads the choice back through getDisplayedValues, so the stored string is exactly the
        // array entry that was shown at that wheel position.
        currencySymbol = number1.getDisplayedValues()[number1.getValue()];
        currencyFormat = number2.getDisplayedValues()[number2.getValue()];
        preferences.setStringPref(Constants.KEY_CURRENCY, currencySymbol);
        preferences.setStringPref(Constants.KEY_CURRENCY_FORMAT, currencyFormat);
        // Rebuilt with the same template and formatter as in onCreate, so the label looks the same
        // after a change as on first load.
        currencyEntry.setText(currencySpan(getString(R.string.settings_currency, Utils.formatCurrency(currencyFormat, currencySymbol))));
      })
      .setNegativeButton(android.R.string.cancel, null).setTitle(R.string.title_currency).setView(pickers).show();
  }

  /**
   * Colors the text before the first newline as a title and the rest as the value, then shrinks
   * from formatSplitIndex to the end to 85% size. formatSplitIndex is the first space anywhere in
   * the text, so it can fall inside the title. Opposite alignment is applied when Constants.isRTL
   * reports false for the value part. Text with no newline gets the title color throughout.
   */
  private SpannableString currencySpan(final String text) {
    int symbolTextColor = Utils.getColor(this, R.attr.textSecondary);
    Log.d("mycontent", text);
    int formatTextColor = Utils.getColor(this, R.attr.textPrimary);
    SpannableString spannable = new SpannableString(text);
    int symbolSplitIndex = text.indexOf('\n');
    int formatSplitIndex = text.indexOf(' ');
    if (symbolSplitIndex != -1) {
      spannable.setSpan(new ForegroundColorSpan(symbolTextColor), 0, symbolSplitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(new ForegroundColorSpan(formatTextColor), symbolSplitIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      if (!Constants.isRTL(text.substring(symbolSplitIndex))) {
        spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), formatSplitIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      spannable.setSpan(new RelativeSizeSpan(0.85f), formatSplitIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    else
      spannable.setSpan(new ForegroundColorSpan(symbolTextColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  /**
   * Saves the flag first, then arms or cancels the daily alarm. Both calls use the same id, so
   * cancel hits the scheduled alarm.
   */
  private void enableReminder(final TextView reminderTimeEntry, final CheckBox remindMeCheckBox, boolean isChecked) {
    preferences.setReminderEnabled(isChecked);
    // Index 2 of getCompoundDrawables is the right-hand drawable. It is tinted while the reminder
    // is on and untinted while it is off.
    Drawable drawableRight = remindMeCheckBox.getCompoundDrawables()[2];
    if (isChecked) {
      // Starts at the stored reminder time and repeats every AlarmManager.INTERVAL_DAY
      // milliseconds, which is 24 hours.
      ReminderManager.scheduleReminder(Constants.REMINDER_DIARY, reminderTime.getTime(), AlarmManager.INTERVAL_DAY, getApplicationContext());
      drawableRight.setColorFilter(Utils.getColor(this, R.attr.textOnBgColor), PorterDuff.Mode.SRC_IN);
    }
    else {
      ReminderManager.cancelReminder(Constants.REMINDER_DIARY, getApplicationContext());
      drawableRight.clearColorFilter();
    }
    // Setting the drawables again keeps the left one, leaves top and bottom empty, and puts the
    // recolored right one back so the tint change is shown.
    remindMeCheckBox.setCompoundDrawablesWithIntrinsicBounds(remindMeCheckBox.getCompoundDrawables()[0], null, drawableRight, null);
    // The time entry is shown only while the reminder is enabled.
    reminderTimeEntry.setVisibility(isChecked ? View.VISIBLE : View.GONE);
  }

  /**
   * Started for a result so that onActivityResult can close settings once the backup screen
   * returns.
   */
  private void launchBackup() {
    Intent intent = new Intent(this, BackupActivity.class);
    startActivityForResult(intent, Constants.REQ_BACKUP);
  }

  private void launchMoreApps() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
    // With a package set, the view intent resolves only to activities inside that package.
    intent.setPackage("com.android.vending");
    startActivity(intent);
  }

  private void launchRateThisApp() {
    // Uses a market scheme URI, so any installed app that handles that scheme can receive it.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvania.chartbills"));
    startActivity(intent);
  }

  /**
   * Runs after the click has already toggled the switch. Checked means a PIN should be set;
   * unchecked clears the stored PIN. In both cases the switch ends unchecked, and only a
   * CheckSwitchEvent turns it back on.
   */
  private void openPinActivity(Switch mPinSwitch) {
    if (mPinSwitch.isChecked()) {
      Intent intent = new Intent(this, SetPinActivity.class);
      startActivity(intent);
    }
    else {
      // An empty string is stored for "no PIN", which is what the check in onCreate treats as off.
      preferenceManager.setString(PrefManager.PIN, "");
    }
    mPinSwitch.setChecked(false);
  }

  /**
   * Applies night mode app-wide through AppCompatDelegate and stores the choice under DARK_THEME,
   * which onCreate reads back into the switch.
   */
  @SuppressLint("UseSwitchCompatOrMaterialCode")
  private void performThemeSwitch(boolean dark) {
    if (dark) {
      Log.d("Theme Switch", "Dark");
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
      preferenceManager.setBoolean(PrefManager.DARK_THEME, true);
    }
    else {
      Log.d("Theme Switch", "Light");
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
      preferenceManager.setBoolean(PrefManager.DARK_THEME, false);
    }
  }

  /**
   * Uses reflection to replace NumberPicker's private selection divider with a solid color
   * drawable. It scans the declared fields by name and stops at the first match. If no field has
   * that name nothing changes, and a failed set only prints the stack trace.
   */
  private void setDividerColor(NumberPicker picker, int color) {
    Field[] pickerFields = NumberPicker.class.getDeclaredFields();
    for (Field pf : pickerFields) {
      if (pf.getName().equals("mSelectionDivider")) {
        pf.setAccessible(true);
        try {
          ColorDrawable colorDrawable = new ColorDrawable(color);
          pf.set(picker, colorDrawable);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }
    }
  }

  /**
   * Uses the same title and value split as currencySpan, but the value color and the 85% size both
   * start at the newline. Opposite alignment is applied only when Constants.isRTL is true for the
   * value part. For example, with "Week start\nMonday", entryIndex is 10, so characters 0 to 10
   * take the title color and 10 to the end take the value color.
   */
  private SpannableString spanEntry(final String text) {
    int titleTextColor = Utils.getColor(this, R.attr.textSecondary);
    int entryTextColor = Utils.getColor(this, R.attr.textPrimary);
    SpannableString spannable = new SpannableString(text);
    int entryIndex = text.indexOf('\n');
    if (entryIndex != -1) {
      String itemText = text.substring(entryIndex);
      spannable.setSpan(new ForegroundColorSpan(titleTextColor), 0, entryIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(new ForegroundColorSpan(entryTextColor), entryIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      if (Constants.isRTL(itemText))
        spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), entryIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannable.setSpan(new RelativeSizeSpan(0.85f), entryIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    else
      spannable.setSpan(new ForegroundColorSpan(titleTextColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  /**
   * Opens a 12-hour clock dialog (is24HourView is false), seeded with the hour and minute of the
   * current reminderTime.
   */
  private void timePicker(final TextView reminderTimeEntry) {
    Calendar c = Calendar.getInstance();
    c.setTime(reminderTime);
    TimePickerDialog.OnTimeSetListener timePickerDialogListener = (view, hour, minute) -> {
      // The assignment inside the call updates reminderTime before the label below formats it.
      // Rescheduling with the same id replaces the daily reminder.
      ReminderManager.scheduleReminder(Constants.REMINDER_DIARY, (reminderTime = preferences.setReminderTime(hour, minute)).getTime(), AlarmManager.INTERVAL_DAY, getApplicationContext());
      reminderTimeEntry.setText(spanEntry(getString(R.string.settings_remind_time, timeFormat.format(reminderTime))));
    };
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);
    TimePickerDialog d = new TimePickerDialog(this, timePickerDialogListener, hour, minute, false);
    d.show();
    // The dialog's buttons are created when it is shown, so their colors can only be set after
    // show().
    d.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Utils.getColor(this, R.attr.textOnBackground));
    d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Utils.getColor(this, R.attr.textOnBackground));
    d.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Utils.getColor(this, R.attr.textOnBackground));
  }

  /**
   * Offers three Calendar day constants in days, parallel to the labels in weekdays, so one wheel
   * position gives both the shown name and the saved value. For example, position 2 saves
   * Calendar.MONDAY, which is 2.
   */
  private void weekStartPicker(final TextView weekStartEntry) {
    View pickers = View.inflate(this, R.layout.alert_dialog_number_picker, null);
    NumberPicker number1 = pickers.findViewById(R.id.number1);
    Integer[] days = {Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY};
    String[] weekdays = new String[3];
    for (int i = 0; i < 3; i++)
      weekdays[i] = DateUtils.dayOfWeekName(days[i]);
    number1.setMinValue(0);
    number1.setMaxValue(2);
    number1.setDisplayedValues(weekdays);
    // Arrays.asList over an Integer array lets indexOf compare weekStart with the boxed day
    // constants.
    number1.setValue(Arrays.asList(days).indexOf(weekStart));
    number1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    setDividerColor(number1, ContextCompat.getColor(getApplicationContext(), R.color.border));
    new AlertDialog.Builder(this)
      .setPositiveButton(android.R.string.ok, (dialog, which) -> {
        String dayName = weekdays[number1.getValue()];
        // Updating the field as well keeps a reopened dialog on the new choice.
        weekStart = days[number1.getValue()];
        preferences.setWeekStart(weekStart);
        weekStartEntry.setText(spanEntry(getString(R.string.settings_week_start, dayName)));
      }).setNegativeButton(R.string.alert_dialog_cancel, null)
      .setTitle(R.string.title_week_start).setView(pickers).show();
  }

  /**
   * Only the backup request is handled; any other request code leaves this screen open.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == Constants.REQ_BACKUP) {
      // The backup screen reports a restore with RESULT_OK. Any other code is passed up as
      // cancelled, and settings closes either way.
      setResult((resultCode == RESULT_OK) ? RESULT_OK : RESULT_CANCELED);
      finish();
    }
  }

  /**
   * Reports RESULT_CANCELED to the caller when leaving by the back button.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Stored settings are read into fields before any label is built, because spanEntry and
   * currencySpan calls below format those fields.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setNavigationBarColor(
      ContextCompat.getColor(this, R.color.bg_color_setting));
    setContentView(R.layout.activity_settings);

    // Paired with unregister in onDestroy, so CheckSwitchEvent can reach the PIN switch for the
    // whole life of the screen.
    EventBus.getDefault().register(this);
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    preferenceManager = new PrefManager(this);
    preferences = new Preferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
    boolean remindMe = preferences.isReminderEnabled();
    weekStart = preferences.getWeekStart();
    reminderTime = new Date(preferences.getReminderTime());
    currencySymbol = preferences.getString(Constants.KEY_CURRENCY, getString(R.string.default_currency));
    // When nothing is stored, the field's initializer value is passed as the default and kept.
    currencyFormat = preferences.getString(Constants.KEY_CURRENCY_FORMAT, currencyFormat);
    timeFormat = new SimpleDateFormat(getString(R.string.time_format), Locale.getDefault());

    TextView reminderTimeEntry = findViewById(R.id.settings_remind_time);
    Toolbar toolbar = findViewById(R.id.toolbar);
    TextView manageBackupEntry = findViewById(R.id.manage_backup);
    CheckBox remindMeCheckBox = findViewById(R.id.remind_me);
    TextView currencyEntry = findViewById(R.id.settings_currency);
    TextView moreAppsEntry = findViewById(R.id.moreApps);
    TextView rateThisAppEntry = findViewById(R.id.rate_this_app);
    TextView weekStartEntry = findViewById(R.id.settings_week_start);
    Switch darkMode = findViewById(R.id.dark_mode);
    mPinSwitch = findViewById(R.id.pin);

    // Initial checked states are set before listeners are attached, so restoring them
    // neither reschedules reminders nor switches night mode.
    darkMode.setChecked(preferenceManager.getBoolean(PrefManager.DARK_THEME));

    remindMeCheckBox.setText(spanEntry(getString(R.string.settings_remind_me)));
    moreAppsEntry.setText(spanEntry(getString(R.string.settings_more_apps)));
    rateThisAppEntry.setText(spanEntry(getString(R.string.settings_rate_this_app)));
    manageBackupEntry.setText(spanEntry(getString(R.string.manage_backup)));
    currencyEntry.setText(currencySpan(getString(R.string.settings_currency, Utils.formatCurrency(currencyFormat, currencySymbol))));
    reminderTimeEntry.setText(spanEntry(getString(R.string.settings_remind_time, timeFormat.format(reminderTime))));
    weekStartEntry.setText(spanEntry(getString(R.string.settings_week_start, DateUtils.dayOfWeekName(weekStart))));
    remindMeCheckBox.setChecked(remindMe);
    reminderTimeEntry.setVisibility(remindMe ? View.VISIBLE : View.GONE);
    // Repeats the tint and visibility steps of enableReminder without touching the alarm.
    Drawable drawableRight = remindMeCheckBox.getCompoundDrawables()[2];
    if (remindMe) {
      drawableRight.setColorFilter(Utils.getColor(this, R.attr.textOnBgColor), PorterDuff.Mode.SRC_IN);
    }
    else {
      drawableRight.clearColorFilter();
    }
    remindMeCheckBox.setCompoundDrawablesWithIntrinsicBounds(remindMeCheckBox.getCompoundDrawables()[0], null, drawableRight, null);
    // A non-null, non-empty stored PIN means PIN protection is on.
    if (preferenceManager.getString(PrefManager.PIN) != null && preferenceManager.getString(PrefManager.PIN).length() > 0) {
      mPinSwitch.setChecked(true);
    }

    manageBackupEntry.setOnClickListener((v) -> launchBackup());
    moreAppsEntry.setOnClickListener((v) -> launchMoreApps());
    rateThisAppEntry.setOnClickListener((v) -> launchRateThisApp());
    reminderTimeEntry.setOnClickListener((v)-> timePicker(reminderTimeEntry));
    currencyEntry.setOnClickListener((v)-> currencyPicker(currencyEntry));
    weekStartEntry.setOnClickListener((v)-> weekStartPicker(weekStartEntry));
    remindMeCheckBox.setOnCheckedChangeListener((buttonView, isChecked)-> enableReminder(reminderTimeEntry, remindMeCheckBox, isChecked));
    darkMode.setOnCheckedChangeListener((view, isChecked) -> performThemeSwitch(isChecked));
    // Uses a click listener rather than a checked-change listener, so the setChecked calls
    // elsewhere in this class never re-enter openPinActivity.
    mPinSwitch.setOnClickListener((v) -> openPinActivity(mPinSwitch));

    // Up navigation then arrives as android.R.id.home in onOptionsItemSelected.
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
    }
  }

  /**
   * Unregisters from EventBus, pairing the register call in onCreate.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Home or up ends with RESULT_CANCELED, the same as back. Any other item returns false so the
   * framework handles it.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        setResult(RESULT_CANCELED);
        finish();
        return true;
      default:
        return false;
    }
  }

  /**
   * Only defers to the superclass.
   */
  @Override protected void onStart() {
    super.onStart();
  }
}
