/*
 * Ties each repeat period to a stored integer code and a string resource label, and turns codes or
 * label-ending text back into a period, falling back to NO_REPEAT whenever nothing matches.
 */
package com.alvania.chartbills.enums;

import android.content.Context;

import androidx.annotation.Keep;

import com.alvania.chartbills.R;

@Keep public enum Period {
  NO_REPEAT(0, R.string.period_no_repeat), DAYS(1, R.string.period_days), WEEKS(2,
      R.string.period_weeks), MONTHS(3, R.string.period_months), YEARS(4, R.string.period_years);

  public int value;
  private int resId;

  Period(int value, int resId) {
    this.value = value;
    this.resId = resId;
  }

  public String toString(Context context) {
    return context.getString(resId);
  }

  /**
   * Any code outside 1 to 4, including 0 and negatives, yields NO_REPEAT.
   */
  public static Period fromValue(int value) {
    switch (value) {
      case 1:
        return DAYS;
      case 2:
        return WEEKS;
      case 3:
        return MONTHS;
      case 4:
        return YEARS;
    }
    return NO_REPEAT;
  }

  /**
   * Suffixes are tested in the order days, months, weeks, years, so the first label that the text
   * ends with wins.
   */
  public static Period fromString(String string, Context context) {
    if (string.endsWith(context.getString(DAYS.resId))) {
      return DAYS;
    } else if (string.endsWith(context.getString(MONTHS.resId))) {
      return MONTHS;
    } else if (string.endsWith(context.getString(WEEKS.resId))) {
      return WEEKS;
    } else if (string.endsWith(context.getString(YEARS.resId))) {
      return YEARS;
    }

    return NO_REPEAT;
  }
}
