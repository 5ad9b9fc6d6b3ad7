package com.alvania.chartbills.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class Utils {

    /**
     * Resolves a colour attribute of the context's theme; a reference gives the colour it names.
     */
    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /**
     * The stored currency format, such as "1.234,56 $", with "$" replaced by the symbol.
     */
    public static String formatCurrency(String format, String symbol) {
        return format.replace("$", symbol);
    }
}
