/*
 * Typed getters and setters over the app's key-value store for the reminder switch, reminder time,
 * week start day, filter period and arbitrary strings. Each setter opens an editor, writes one key
 * and applies it. Each getter supplies a default when the key is absent, so reads work before any
 * write.
 */
package com.alvania.chartbills.models;

import com.alvania.chartbills.abstracts.SharedPreferences;
import com.alvania.chartbills.enums.Filter;
import com.alvania.chartbills.statics.Constants;

import java.util.Calendar;
import java.util.Date;

public class Preferences extends SharedPreferences {

    public Preferences(android.content.SharedPreferences wrap) {
        super(wrap);
    }

    public boolean isReminderEnabled() {
        return getBoolean(Constants.KEY_REMINDER, false);
    }

    public void setReminderEnabled(boolean enabled) {
        SharedPreferences.Editor edit = edit();
        edit.putBoolean(Constants.KEY_REMINDER, enabled);
        edit.apply();
    }

    /**
     * With no stored time, the default is the next 8:00: at 07:00 that is today, and at 09:30 it
     * is tomorrow. A stored time is returned as it is, even once it has passed.
     */
    public long getReminderTime() {
        Calendar calendar = Calendar.getInstance();
        long current = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() < current) calendar.add(Calendar.DAY_OF_MONTH, 1);
        return getLong(Constants.KEY_TIME, calendar.getTimeInMillis());
    }

    /**
     * Stores the next moment that hour:min occurs and returns it; called at 22:00 with 21 and 15,
     * it saves tomorrow at 21:15. Seconds and milliseconds are zeroed so the stored instant falls
     * exactly on the minute.
     */
    public Date setReminderTime(int hour, int min) {
        SharedPreferences.Editor edit = edit();
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() < current.getTimeInMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        edit.putLong(Constants.KEY_TIME, calendar.getTimeInMillis());
        edit.apply();
        return calendar.getTime();
    }

    public int getWeekStart() {
        // The value is a Calendar day-of-week.
        return getInt(Constants.KEY_WEEK_START, Calendar.MONDAY);
    }

    public void setWeekStart(int weekStart) {
        SharedPreferences.Editor edit = edit();
        edit.putInt(Constants.KEY_WEEK_START, weekStart);
        edit.apply();
    }

    public Filter getPeriod() {
        // -1 marks a missing key and becomes THIS_MONTH. A stored 3 to 6 comes back as null
        // through Filter.fromValue.
        int filter = getInt(Constants.KEY_PERIOD, -1);
        return filter != -1 ? Filter.fromValue(filter) : Filter.THIS_MONTH;
    }

    public void setPeriod(Filter filter) {
        SharedPreferences.Editor edit = edit();
        // filter must not be null, because its value field is read.
        edit.putInt(Constants.KEY_PERIOD, filter.value);
        edit.apply();
    }

    public String getStringPref(String key, String defValue){
        return getString(key, defValue);
    }
    public void setStringPref(String key, String value){
        SharedPreferences.Editor edit = edit();
        edit.putString(key, value);
        edit.apply();
    }
}
