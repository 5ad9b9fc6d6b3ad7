/*
 * Holds one backup: the id it is stored under, its timestamp and its records, and renders them as
 * a localized one-line summary.
 */
package com.alvania.chartbills.models;

import android.content.Context;

import androidx.annotation.Keep;

import com.alvania.chartbills.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

@Keep public class Backup {

  private String driveId;
  private Date date;
  private ArrayList<Record> records;

  public Backup(String id, Date date, ArrayList<Record> records) {
    driveId = id;
    this.date = date;
    this.records = records;
  }

  /**
   * Only the dates are compared, so two backups with different ids or records but the same date
   * are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Backup) {
      Backup b = (Backup) o;
      return Objects.equals(getDate(), b.getDate());
    }

    return false;
  }

  public Date getDate() {
    return date;
  }

  public String getDriveId() {
    return driveId;
  }

  public ArrayList<Record> getRecords() {
    return records;
  }

  public void setDriveId(String driveId) {
    this.driveId = driveId;
  }

  /**
   * A null list counts as zero bills; the plural suffix is added only above one, so 0 and 1 both
   * get none.
   */
  public String toString(Context context) {
    int numBills;

    if (records!=null) {
      numBills = records.size();
    } else {
      numBills = 0;
    }

    DateFormat df = new SimpleDateFormat(context.getString(R.string.datetime_format), Locale.getDefault());

    return context.getString(R.string.backup_text, numBills, numBills > 1 ? "s" : "", df.format(date));
  }
}
