package com.alvania.chartbills.models;

import com.alvania.chartbills.abstracts.SharedPreferences;
import com.alvania.chartbills.enums.Filter;

import java.util.Calendar;
import java.util.Date;

public class Preferences extends com.alvania.chartbills.abstracts.SharedPreferences {

    public Preferences(android.content.SharedPreferences wrap) {
        super(wrap);
    }

    public boolean isReminderEnabled() {
        return getBoolean("KEY_REMINDER", false);
    }

    public void setReminderEnabled(boolean enabled) {
        SharedPreferences.Editor edit = edit();
        edit.putBoolean("KEY_REMINDER", enabled);
        edit.apply();
    }

    /**
     * Defaults to the next 08:00: today if that hour is still ahead, otherwise tomorrow. A stored
     * KEY_TIME wins and may already lie in the past.
     */
    public long getReminderTime() {
        Calendar calendar = Calendar.getInstance();
        long current = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() < current) calendar.add(Calendar.DAY_OF_MONTH, 1);
        return getLong("KEY_TIME", calendar.getTimeInMillis());
    }

    /**
     * Stores the next occurrence of hour:min and returns it; at 09:30, asking for 8:00 gives
     * tomorrow 08:00.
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
        edit.putLong("KEY_TIME", calendar.getTimeInMillis());
        edit.apply();
        return calendar.getTime();
    }

    public int getWeekStart() {
        // 2 is Calendar.MONDAY; the value is a Calendar day-of-week, 1–7.
        return getInt("KEY_WEEK_START", 2);
    }

    public void setWeekStart(int weekStart) {
        SharedPreferences.Editor edit = edit();
        edit.putInt("KEY_WEEK_START", weekStart);
        edit.apply();
    }

    public Filter getPeriod() {
        // -1 marks an unset key and falls back to THIS_MONTH; a stored value above 2 yields null.
        int filter = getInt("KEY_PERIOD", -1);
        return filter != -1 ? Filter.fromValue(filter) : Filter.THIS_MONTH;
    }

    public void setPeriod(Filter filter) {
        SharedPreferences.Editor edit = edit();
        // A null filter throws here.
        edit.putInt("KEY_PERIOD", filter.value);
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
