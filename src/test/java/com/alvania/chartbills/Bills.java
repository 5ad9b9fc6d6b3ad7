package com.alvania.chartbills;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.statics.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Test data and view reading shared by the tests. */
public final class Bills {

    public static SQLiteHelper database() {
        return new SQLiteHelper(Constants.DATABASE_NAME, Constants.DATABASE_VERSION, RuntimeEnvironment.getApplication());
    }

    /** Noon, days from today. */
    public static Date inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTime();
    }

    /** A date that this month's upcoming list holds: tomorrow, or late today on a month's last day. */
    public static Date upcomingThisMonth() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        c.add(Calendar.DAY_OF_MONTH, 1);
        if (c.get(Calendar.MONTH) != month) c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        return c.getTime();
    }

    public static Record bill(String description, float amount, Date date) {
        return new Record(description, amount, date, "", Period.NO_REPEAT, 0, null);
    }

    public static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows' descriptions as the list's adapter draws them. */
    public static List<String> rows(ListView list, int descriptionId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), descriptionId));
        }
        return rows;
    }
}
