/*
 * Carries a backup's date and record list as a Gson-mapped object, with JSON keys fixed by the
 * SerializedName annotations so that renaming fields keeps the format.
 */
package com.alvania.chartbills.models;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep public class DriveBackup {
  @SerializedName("date") private Date date;
  @SerializedName("records") private ArrayList<Record> records;

  public Date getDate() {
    return date;
  }

  /**
   * Returns the list field itself, as stored by setRecords, typed as List.
   */
  public List<Record> getRecords() {
    return records;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public void setRecords(ArrayList<Record> records) {
    this.records = records;
  }

  @Override
  public String toString() {
    return "DriveBackup{" + "date = '" + date + '\'' + ",records = '" + records + '\'' + "}";
  }
}
