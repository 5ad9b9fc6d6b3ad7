/*
 * Defines four bill statuses with integer codes and maps either menu item ids or those codes back
 * to a status.
 */
package com.alvania.chartbills.enums;

import androidx.annotation.Keep;

import com.alvania.chartbills.R;

@Keep public enum Status {
  UPCOMING(0), OVERDUE(1), FINISHED(2), ALL(3);

  public int value;

  Status(int value) {
    this.value = value;
  }

  /**
   * Version 1 matches menu item ids and version 2 matches codes 0 to 3; any other version or
   * unmatched value returns null, so callers must check for it.
   */
  public static Status fromValue(int value, int version) {
    if (version == 1) {
      switch (value) {
        case R.id.action_upcoming:
          return UPCOMING;
        case R.id.action_overdue:
          return OVERDUE;
        case R.id.action_finished:
          return FINISHED;
        case R.id.action_all:
          return ALL;
      }
    } else if (version == 2) {
      if (value == 0) {
        return UPCOMING;
      } else if (value == 1) {
        return OVERDUE;
      } else if (value == 2) {
        return FINISHED;
      } else if (value == 3) {
        return ALL;
      }
    }
    return null;
  }

}
