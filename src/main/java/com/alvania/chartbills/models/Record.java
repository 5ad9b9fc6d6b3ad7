/*
 * Models one bill with amount, due date, notes, repeat period and status, in a shape Gson
 * serializes under the listed keys. Status is derived rather than kept: defineStatus recomputes it
 * from the date and the current clock on every getStatus and setDate, so only FINISHED, set by
 * done, sticks. The deprecated constructors and fromRepeat translate older menu-id repeat codes
 * into a period with a count of one.
 */
package com.alvania.chartbills.models;

import com.alvania.chartbills.statics.DateUtils;

import androidx.annotation.Keep;

import com.alvania.chartbills.R;
import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.enums.Status;

import java.io.Serializable;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

@Keep public class Record implements Serializable {
  @SerializedName("id") private long id;
  @SerializedName("description") private String description;
  @SerializedName("amount") private float amount;
  @SerializedName("date") private Date date;
  @SerializedName("notes") private String notes;
  @SerializedName("status") private Status status;
  @SerializedName("period") private Period period;
  /**
   * Count of period units that goes with period; setPeriod zeroes it for NO_REPEAT.
   */
  @SerializedName("periodCount") private int periodCount;
  @SerializedName("originalId") private int originalId;

  /**
   * Older repeat codes, equal to menu item ids, that fromRepeat still decodes.
   */
  public static final int DEPRECATED_NO_REPEAT = R.id.action_no_repeat;
  public static final int DEPRECATED_MONTHLY = R.id.action_monthly;
  public static final int DEPRECATED_YEARLY = R.id.action_yearly;

  public Record() {
  }

  public Record(long id) {
    this.id = id;
  }

  /**
   * The given status is stored as it is, but getStatus recomputes it unless it is FINISHED.
   */
  @Deprecated public Record(long id, String description, float amount, Date date, String notes,
      int repeat, Status status) {
    this.id = id;
    this.description = description;
    this.amount = amount;
    this.date = date;
    this.notes = notes;
    this.status = status;

    fromRepeat(repeat);
  }

  public Record(long id, String description, float amount, Date date, String notes, Period period,
      int periodCount, Status status) {
    this.id = id;
    this.description = description;
    this.amount = amount;
    this.date = date;
    this.notes = notes;
    this.status = status;
    this.period = period;
    this.periodCount = periodCount;
  }

  public Record(long id, String description, float amount, Date date, String notes, Period period,
      int periodCount, Status status, int originalId) {
    this.id = id;
    this.description = description;
    this.amount = amount;
    this.date = date;
    this.notes = notes;
    this.status = status;
    this.period = period;
    this.periodCount = periodCount;
    this.originalId = originalId;
  }

  @Deprecated public Record(String description, float amount, Date date, String notes, int repeat,
      Status status) {
    this.description = description;
    this.amount = amount;
    this.date = date;
    this.notes = notes;
    fromRepeat(repeat);
    if (status == null) {
      defineStatus();
    } else {
      this.status = status;
    }
    // -1 marks a record without an id yet; equals treats all such records as the same record.
    id = -1;
  }

  public Record(String description, float amount, Date date, String notes, Period period,
      int periodCount, Status status) {
    this.description = description;
    this.amount = amount;
    this.date = date;
    this.notes = notes;
    this.period = period;
    this.periodCount = periodCount;
    if (status == null) {
      defineStatus();
    } else {
      this.status = status;
    }
    id = -1;
  }

  /**
   * Leaves FINISHED alone; otherwise compares now with the DateUtils.toDateOnly value of date,
   * giving UPCOMING while now is not after it and OVERDUE once it is.
   */
  private void defineStatus() {
    if (status != Status.FINISHED) {
      Date todayDate = new Date();
      Date startOfTheDayDate = DateUtils.toDateOnly(date).getTime();
      status = !todayDate.after(startOfTheDayDate) ? Status.UPCOMING : Status.OVERDUE;
    }
  }

  /**
   * Sets the count to 1 for every code; the monthly and yearly ids pick MONTHS or YEARS, and any
   * other value, including the no-repeat id, gives NO_REPEAT.
   */
  private void fromRepeat(int repeat) {
    periodCount = 1;
    switch (repeat) {
      case DEPRECATED_MONTHLY:
        period = Period.MONTHS;
        break;
      case DEPRECATED_YEARLY:
        period = Period.YEARS;
        break;
      default:
        period = Period.NO_REPEAT;
    }
  }

  public void done() {
    status = Status.FINISHED;
  }

  /**
   * Identity is the id alone, so edited copies of the same stored bill compare equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj instanceof Record) {
      Record r = (Record) obj;
      return r.id == id;
    }
    return false;
  }

  public float getAmount() {
    return amount;
  }

  public Date getDate() {
    return date;
  }

  public String getDescription() {
    return description;
  }

  public long getId() {
    return id;
  }

  public String getNotes() {
    return notes;
  }

  public int getOriginalId() {
    return originalId;
  }

  public Period getPeriod() {
    return period;
  }

  public int getPeriodCount() {
    return periodCount;
  }

  /**
   * Recomputes before returning, so an upcoming bill reads OVERDUE after its date passes without
   * any setter being called.
   */
  public Status getStatus() {
    defineStatus();
    return status;
  }

  public boolean isRepeated() {
    return period != Period.NO_REPEAT;
  }

  public void setAmount(float amount) {
    this.amount = amount;
  }

  /**
   * Status follows the new date at once, unless the bill is FINISHED.
   */
  public void setDate(Date date) {
    this.date = date;
    defineStatus();
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public void setOriginalId(int originalId) {
    this.originalId = originalId;
  }

  /**
   * Only NO_REPEAT resets the count; switching between other periods keeps the current count.
   */
  public void setPeriod(Period period) {
    this.period = period;
    if (period == Period.NO_REPEAT) {
      periodCount = 0;
    }
  }

  public void setPeriodCount(int periodCount) {
    this.periodCount = periodCount;
  }

  /**
   * Status must be cleared first because defineStatus skips a FINISHED record; with null it
   * rebuilds UPCOMING or OVERDUE from the date.
   */
  public void undone() {
    status = null;
    defineStatus();
  }
}
