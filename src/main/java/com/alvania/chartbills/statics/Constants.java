/*
 * Holds shared string keys, integer request codes, date comparators and two helpers: a lazily
 * cached font and a right-to-left text test.
 */
package com.alvania.chartbills.statics;

import android.content.Context;
import android.graphics.Typeface;

import com.alvania.chartbills.models.Backup;
import com.alvania.chartbills.models.Record;

import java.util.Comparator;

public final class Constants {

    public static final String DATABASE_NAME = "database.sqlite";
    public static final int DATABASE_VERSION = 2;

    public static final String EXTRA_REQUEST = "EXTRA_REQUEST";
    public static final String EXTRA_RECORD = "EXTRA_RECORD";
    public static final String EXTRA_CURRENCY = "EXTRA_CURRENCY";
    public static final String EXTRA_DONE = "EXTRA_DONE";

    public static final String KEY_PERIOD = "KEY_PERIOD";
    public static final String KEY_TIME = "KEY_TIME";
    public static final String KEY_REMINDER = "KEY_REMINDER";
    public static final String KEY_WEEK_START = "KEY_WEEK_START";
    public static final String KEY_CURRENCY_FORMAT="KEY_CURRENCY_FORMAT";
    public static final String KEY_CURRENCY = "KEY_CURRENCY";

    /**
     * The RC_ and REQ_ codes 1000 to 1007 are all distinct, so each one alone identifies its
     * request.
     */
    public static final int RC_SIGN_IN = 1006;
    public static final int RC_O_AUTH_IN = 1007;

    public static final int REQ_ADD = 1000;
    public static final int REQ_EDIT = 1001;
    public static final int REQ_DELETE = 1002;
    public static final int REQ_BACKUP = 1003;
    public static final int REQ_FINISH = 1004;
    public static final int REQ_UPDATE = 1005;
    public static final int REMINDER_DIARY = -1;

    public static final String REST_CURRENCY_SYMBOL = "REST_CURRENCY_SYMBOL";
    public static final String REST_DUE_DATE = "REST_DUE_DATE";
    public static final String REST_REQ_CODE = "REST_REQ_CODE";

    /**
     * Sorts ascending by getDate, so the earliest record comes first; getDate must not return
     * null.
     */
    public static final Comparator<Record> RECORD_COMPARATOR = (r1, r2) -> r1.getDate().compareTo(r2.getDate());

    public static final Comparator<Backup> BACKUP_COMPARATOR = (r1, r2) -> r1.getDate().compareTo(r2.getDate());

    /**
     * Loaded from the app assets on the first getRobotoFont call and reused after that.
     */
    private static Typeface FONT_ROBOTO;

    static public Typeface getRobotoFont(Context context) {
        if (FONT_ROBOTO == null)
            FONT_ROBOTO = Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf");
        return FONT_ROBOTO;
    }

    /**
     * Returns true as soon as any character has strong right-to-left directionality, plain or
     * Arabic. Null, empty or all-neutral input gives false, and a line of Latin text containing
     * one Hebrew letter gives true.
     */
    public static boolean isRTL(final String s){
        if(s == null)
            return false;
        for (int i = 0; i < s.length(); i++) {
            byte directionality = Character.getDirectionality(s.charAt(i));
            if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
                return true;
        }
        return false;
    }

    public static boolean ismanual = false;
}
