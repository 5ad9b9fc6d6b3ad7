/*
 * Keeps bills in an SQLite database: a records table of current entries and a history table whose
 * rows point back to a records id through originalId. It answers the app's list, count and sum
 * queries. One connection is opened in the constructor and kept in the database field, which every
 * instance method uses. Queries split rows by status and by comparing the stored millisecond date
 * with a cut-off Calendar from DateUtils, and getRecordsFromCursor turns rows into Record objects,
 * choosing the layout by column count. updateRecords advances overdue repeating records through
 * moveRecord, which reads the shared Constants.ismanual flag, and importFrom and exportTo move the
 * whole database file as raw bytes through copyIO.
 */
package com.alvania.chartbills.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.core.util.Pair;

import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.enums.StatusHistory;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.statics.Constants;
import com.alvania.chartbills.statics.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Column order here is the order SELECT * returns, and getRecordsFromCursor reads by position,
     * so the 8 columns must stay in this order. The date column holds epoch milliseconds from
     * Date.getTime(), while period and status hold the value field of Period and Status.
     */
    private static final String CREATE_TABLE_RECORDS = "CREATE TABLE records(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "description TEXT, " +
            "amount REAL DEFAULT 0, " +
            "date INTEGER, " +
            "notes TEXT DEFAULT NULL, " +
            "period INTEGER, " +
            "periodCount INTEGER DEFAULT 0, " +
            "status INTEGER)";

    /**
     * Same layout as records plus a ninth column, originalId, which holds the id of the records
     * row a history row was made from. getRecordsFromCursor tells the two tables apart by this
     * 9-versus-8 column count.
     */
    private static final String CREATE_TABLE_HISTORY = "CREATE TABLE history(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "description TEXT, " +
            "amount REAL DEFAULT 0, " +
            "date INTEGER, " +
            "notes TEXT DEFAULT NULL, " +
            "period INTEGER, " +
            "periodCount INTEGER DEFAULT 0, " +
            "status INTEGER, "+"originalId INTEGER)";

    /**
     * Opened once in the constructor and never reopened. importFrom closes a helper only to build
     * a fresh one, so callers should drop a helper after close().
     */
    private SQLiteDatabase database;

    public SQLiteHelper(final String databaseName, final int databaseVersion, final Context context) {
        super(context, databaseName, null, databaseVersion);

        // Opening here makes SQLiteOpenHelper create the tables through onCreate or migrate them
        // through onUpgrade before any query runs.
        database = getWritableDatabase();
    }

    // Called only once to create the tables.
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Both tables are created in one call, so records and history always exist together.
        db.execSQL(CREATE_TABLE_RECORDS);
        db.execSQL(CREATE_TABLE_HISTORY);
    }

    // Called when the database is updated.
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only the 1-to-2 step is handled; any other pair of versions leaves the schema untouched.
        // Renaming first keeps the old rows readable under the aux names while the new tables take
        // the original names.
        if(oldVersion == 1 && newVersion == 2) {
            // Rename existing tables. The repeats table will remain the same.
            db.execSQL("ALTER TABLE records RENAME TO aux");
            db.execSQL("ALTER TABLE history RENAME TO aux_history");

            // Create new tables.
            db.execSQL(CREATE_TABLE_RECORDS);
            db.execSQL(CREATE_TABLE_HISTORY);

            // Copy old values and assign default values.
            db.execSQL("INSERT INTO records " +
                    "(id, description, amount, date, notes, period, status) " +
                    "SELECT id, description, amount, date, notes, repeat, status FROM aux");

            // The old repeat column feeds period, and periodCount is not listed, so it takes its
            // column default of 0 until the updates below set it. Copied history rows get a NULL
            // originalId because version 1 had no such column.
            db.execSQL("INSERT INTO history " +
                    "(id, description, amount, date, notes, period, status) " +
                    "SELECT id, description, amount, date, notes, repeat, status FROM aux_history");

            // Delete duplicated repeats.
            db.execSQL("DELETE FROM records WHERE id NOT IN (SELECT rid FROM repeats GROUP BY name)");
            // Both tables are filtered by the same repeats table, so a row is kept only if its id
            // is the rid that the GROUP BY picks for some name. Rows whose id is missing from
            // repeats are removed as well. These deletes must run before repeats is dropped below.
            db.execSQL("DELETE FROM history WHERE id NOT IN (SELECT rid FROM repeats GROUP BY name)");

            // One ContentValues is reused. Each block sets both keys before its updates, so
            // nothing carries over between blocks. The integers compared against are the stored
            // version-1 repeat codes, the resource ids that version 1 stored. Monthly and yearly get
            // a count of 1; no-repeat gets 0.
            ContentValues data = new ContentValues();

            // These updates must follow the copy above, because they match on the copied period
            // column. For example, a records row copied with period equal to the first code ends
            // up with Period.MONTHS.value and periodCount 1.
            data.put("periodCount", 1);
            data.put("period", Period.MONTHS.value);
            db.update("records", data, "period = ?", new String[] {Integer.toString(2131165321)});
            db.update("history", data, "period = ?", new String[] {Integer.toString(2131165321)});

            data.put("periodCount", 1);
            data.put("period", Period.YEARS.value);
            db.update("records", data, "period = ?", new String[] {Integer.toString(2131165323)});
            db.update("history", data, "period = ?", new String[] {Integer.toString(2131165323)});

            data.put("periodCount", 0);
            data.put("period", Period.NO_REPEAT.value);
            db.update("records", data, "period = ?", new String[] {Integer.toString(2131165322)});
            db.update("history", data, "period = ?", new String[] {Integer.toString(2131165322)});

            // Delete temporary tables.
            db.execSQL("DROP TABLE aux");
            // The aux tables are needed only as the source of the INSERT ... SELECT statements
            // above, so they are dropped once the copy and the updates are done.
            db.execSQL("DROP TABLE aux_history");

            // Delete old table.
            db.execSQL("DROP TABLE repeats");
        }
    }

    /**
     * Reports the schema version of the open connection. updateRecords and getRecordsFromCursor
     * use it to pick column names and to decode status values.
     */
    public int getVersion() {
        return database.getVersion();
    }

    /**
     * Builds a new helper whose file holds the bytes read from input. The caller receives that
     * second helper, not the one used for the copy. The input stream is closed by copyIO.
     */
    public static SQLiteHelper importFrom(final InputStream input, final Context context) throws IOException {
        // Create an empty database.
        // The first parameter is the name of the temporary image name.

        final String imageName = Long.toString(new Date().getTime());
        // The current time in milliseconds becomes the database name, so each import gets a
        // separate file. Opening the helper creates that file with empty tables, which gives it a
        // path to overwrite.
        SQLiteHelper helper = new SQLiteHelper(imageName, Constants.DATABASE_VERSION, context);

        // Copy the content into the image.
        SQLiteDatabase sqldb = helper.getWritableDatabase();
        // The bytes are written straight over the file of the open connection. Closing the helper
        // in the finally block releases that connection whether or not the copy succeeds.
        File image = new File(sqldb.getPath());
        OutputStream output = new FileOutputStream(image);
        try {
            // Reopening under the same name makes SQLite read the copied bytes. If the imported
            // file carries version 1 and Constants.DATABASE_VERSION is higher, SQLiteOpenHelper
            // runs onUpgrade on it during the reopen.
            copyIO(input, output);
        } finally {
            // Close first instance of database.
            helper.close();
        }

        // Return a new database with new imported content.
        return new SQLiteHelper(imageName, Constants.DATABASE_VERSION, context);
    }

    /**
     * Streams the raw database file of the open connection into output. copyIO closes both
     * streams, so the caller's output stream is closed on return.
     */
    public void exportTo(final OutputStream output) throws IOException {
        File image = new File(database.getPath());
        InputStream input = new FileInputStream(image);

        copyIO(input, output);
    }

    /**
     * Sums the amount column for one status. ALL ignores dateRange; the other cases keep rows
     * whose date lies in the inclusive range first..second. An aggregate query always yields one
     * row, so moveToFirst succeeds, and a status with no case leaves the result at 0.
     */
    public float getAmount(final Status status, final Pair<Long, Long> dateRange) {
        Cursor cursor = null;
        float result = 0.0f;
        // The millisecond value of this Calendar is the cut-off between upcoming and overdue.
        Calendar calendar = DateUtils.toDateOnly();

        switch(status) {
            case ALL:
                cursor = database.rawQuery("SELECT SUM (amount) FROM records", null);
                break;

            case UPCOMING:
                // The cut-off and dateRange.first are both lower bounds, so only the larger one
                // has an effect. For example, with a range of 1000..5000 and a cut-off of 3000,
                // this sums unfinished rows dated 3000..5000.
                cursor = database.rawQuery("SELECT SUM (amount) FROM records WHERE " +
                                "date >= ? AND date >= ? AND date <= ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second),
                                Integer.toString(Status.FINISHED.value)
                        });

                break;
            case OVERDUE:
                // This is the complement of UPCOMING inside the range: with the same numbers it
                // sums unfinished rows dated 1000..2999.
                cursor = database.rawQuery("SELECT SUM (amount) FROM records WHERE " +
                                "date < ? AND date >= ? AND date <= ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second),
                                Integer.toString(Status.FINISHED.value)
                        });

                break;
            case FINISHED:
                // Finished rows are counted by status alone, with no cut-off, so a finished row
                // dated in the future still counts if it falls inside the range.
                cursor = database.rawQuery("SELECT SUM (amount) FROM records WHERE " +
                                "date >= ? AND date <= ? AND status = ?",
                        new String[] {Long.toString(dateRange.first),
                                Long.toString(dateRange.second),
                                Integer.toString(Status.FINISHED.value)
                        });

                break;
        }

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = cursor.getFloat(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Sums history amounts over dateRange. The cut-off is the start of the month from
     * DateUtils.firstDateOfMonth. THISMONTH keeps rows on or after the cut-off, and every other
     * case keeps rows before it.
     */
    public float getAmountHistory(final StatusHistory status, final Pair<Long, Long> dateRange) {
        Cursor cursor = null;
        float result = 0.0f;
        Calendar calendar = DateUtils.firstDateOfMonth();

        switch(status) {
            case THISMONTH:
                cursor = database.rawQuery("SELECT SUM (amount) FROM history WHERE " +
                                "date >= ? AND date >= ? AND date <= ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });

                break;
            case LASTMONTH:
                // LASTMONTH and the LAST*TO* cases all run the same query. The caller's dateRange
                // alone decides which earlier month is summed, and the cut-off only removes rows
                // of the current month.
                cursor = database.rawQuery("SELECT SUM (amount) FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[]{Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });
                break;
            case LAST3TO2:
                cursor = database.rawQuery("SELECT SUM (amount) FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[]{Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });
                break;
            case LAST4TO3:
                cursor = database.rawQuery("SELECT SUM (amount) FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[]{Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });
                break;
            case LAST5TO4:
                cursor = database.rawQuery("SELECT SUM (amount) FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[]{Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });
                break;
            case LAST6TO5:
                cursor = database.rawQuery("SELECT SUM (amount) FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[]{Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });
                break;
           }

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = cursor.getFloat(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Counts rows per status over the whole records table. It uses no date range, unlike
     * getAmount, and splits upcoming from overdue with the same cut-off.
     */
    public int getRecordsCount(final Status status) {
        Cursor cursor = null;
        int result = 0;
        Calendar calendar = DateUtils.toDateOnly();

        switch(status) {
            case ALL:
                cursor = database.rawQuery("SELECT COUNT (*) FROM records", null);
                break;

            case UPCOMING:
                cursor = database.rawQuery("SELECT COUNT (*) FROM records WHERE date >= ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;

            case OVERDUE:
                cursor = database.rawQuery("SELECT COUNT (*) FROM records WHERE date < ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;

            case FINISHED:
                cursor = database.rawQuery("SELECT COUNT (*) FROM records WHERE status = ?",
                        new String[] {Integer.toString(Status.FINISHED.value)});
                break;
        }

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Runs the same status counts as getRecordsCount, but over history. It takes Status rather
     * than StatusHistory, so the split is by the stored status and the date cut-off, not by month.
     */
    public int getRecordsCountHistory(final Status status) {
        Cursor cursor = null;
        int result = 0;
        Calendar calendar = DateUtils.toDateOnly();

        switch(status) {
            case ALL:
                cursor = database.rawQuery("SELECT COUNT (*) FROM history", null);
                break;

            case UPCOMING:
                cursor = database.rawQuery("SELECT COUNT (*) FROM history WHERE date >= ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;

            case OVERDUE:
                cursor = database.rawQuery("SELECT COUNT (*) FROM history WHERE date < ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;

            case FINISHED:
                cursor = database.rawQuery("SELECT COUNT (*) FROM history WHERE status = ?",
                        new String[] {Integer.toString(Status.FINISHED.value)});
                break;
        }

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Empties the records table and then inserts each record one by one. addRecord does not write
     * the id, so every row gets a new AUTOINCREMENT id, and the ids held by the passed Record
     * objects no longer match the table.
     */
    public void setRecords(final ArrayList<Record> records) {
        database.delete("records", null, null);

        // Insert all records.
        for(Record record : records)
            addRecord(record);
    }

    /**
     * Does the same for history through addRecordHistory. There the passed id is kept as
     * originalId, while each history row still gets a fresh id.
     */
    public void setRecordsHistory(final ArrayList<Record> records) {
        database.delete("history", null, null);

        // Insert all records.
        for(Record record : records)
            addRecordHistory(record);
    }

    /**
     * Inserts one row without an id column, so SQLite assigns the next AUTOINCREMENT id. The new
     * id is not returned to the caller or stored back in the record.
     */
    public void addRecord(final Record record) {
        ContentValues data = new ContentValues();

        data.put("notes", record.getNotes());
        data.put("amount", record.getAmount());
        data.put("date", record.getDate().getTime());
        data.put("period", record.getPeriod().value);
        data.put("periodCount", record.getPeriodCount());
        data.put("status", record.getStatus().value);
        data.put("description", record.getDescription());

        // Any insert failure is reported by SQLiteDatabase.insert through its return value, and
        // that value is ignored here.
        database.insert("records", null, data);
        data.clear();
    }

    public void addRecordHistory(final Record record) {
        ContentValues data = new ContentValues();

        data.put("notes", record.getNotes());
        data.put("amount", record.getAmount());
        data.put("date", record.getDate().getTime());
        data.put("period", record.getPeriod().value);
        data.put("periodCount", record.getPeriodCount());
        data.put("status", record.getStatus().value);
        data.put("description", record.getDescription());

        try {
            // record.getId() goes into originalId, which ties this history row to a records row;
            // deleteRecordHistory later matches on that link. The amount is bound as text, and the
            // REAL affinity of the column stores it as a number.
            String Selectquery = "INSERT INTO history(description,amount,date,notes,period,periodCount,status,originalId) VALUES (?,?,?,?,?,?,?,?)";
            database.execSQL(Selectquery, new Object[] {record.getDescription(), String.valueOf(record.getAmount()),
                    record.getDate().getTime(), record.getNotes(), record.getPeriod().value,
                    record.getPeriodCount(), record.getStatus().value, record.getId()});
        }catch (Exception e){
            // A failed insert is only logged, so the caller goes on as if the row was written.
            Log.e("error-->>",e.toString());
        }

        data.clear();
    }

    /**
     * Rewrites every column except id for the records row whose id equals record.getId(). If no
     * row has that id, nothing changes.
     */
    public void updateRecord(final Record record) {
        ContentValues data = new ContentValues();

        data.put("notes", record.getNotes());
        data.put("amount", record.getAmount());
        data.put("date", record.getDate().getTime());
        data.put("period", record.getPeriod().value);
        data.put("periodCount", record.getPeriodCount());
        data.put("status", record.getStatus().value);
        data.put("description", record.getDescription());

        database.update("records", data, "id = ?", new String[] {Long.toString(record.getId())});
        Log.e("update-->>", record.getStatus().value+"update");
        data.clear();
    }

    /**
     * The match is on the history table's own id column, not on originalId, so the record must
     * carry a history row id.
     */
    public void updateRecordHistory(final Record record) {
        ContentValues data = new ContentValues();

        data.put("notes", record.getNotes());
        data.put("amount", record.getAmount());
        data.put("date", record.getDate().getTime());
        data.put("period", record.getPeriod().value);
        data.put("periodCount", record.getPeriodCount());
        data.put("status", record.getStatus().value);
        data.put("description", record.getDescription());

        database.update("history", data, "id = ?", new String[] {Long.toString(record.getId())});
        Log.e("update-->>", record.getStatus().value+"update");
        data.clear();
    }

     /**
      * Advances the record's date by periodCount units of its period, then writes the record back
      * through updateRecord. Calendar.add clamps to the end of shorter months: a January 31 date
      * moved by 1 month becomes the last day of February. Any period without a case returns early,
      * with no write and without clearing Constants.ismanual.
      */
     public void moveRecord(final Record record) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTime(record.getDate());

         switch(record.getPeriod()) {
             case DAYS:
                 calendar.add(Calendar.DATE, record.getPeriodCount());
                 break;

             case WEEKS:
                 calendar.add(Calendar.WEEK_OF_YEAR, record.getPeriodCount());
                 break;

             case MONTHS:
                 // The month check compares only the two-digit month of the record date with the
                 // month of today, so it ignores the year. In both the matching and the
                 // non-matching cases the date moves forward by periodCount months.
                 if(Constants.ismanual && record.getPeriod()!=null) {
                     DateFormat dateFormat = new SimpleDateFormat("MM");
                     final String currentDate = dateFormat.format(new Date());
                     final String recordDate = dateFormat.format(record.getDate());
                     int monthValue=0;
                     try{
                         monthValue = Integer.parseInt(recordDate);
                     }catch (Exception ex){
                         Log.e("error-->>",ex.toString());
                     }
                     if(recordDate.equalsIgnoreCase(currentDate)) {
                         calendar.add(Calendar.MONTH, record.getPeriodCount());
                     }
                     else if(monthValue>12) {
                         calendar.set(Calendar.MONTH,1);
                     }
                     else {
                         calendar.add(Calendar.MONTH, record.getPeriodCount());
                     }
                 }
                 else{
                     calendar.add(Calendar.MONTH, record.getPeriodCount());
                 }
                 break;

             case YEARS:
                 calendar.add(Calendar.YEAR, record.getPeriodCount());
                 break;

             default:
                 return;
         }
         // With the flag set, the moved date is always stored. Without it, only a FINISHED record
         // takes the new date, and any other record is written back with its old date.
         if(Constants.ismanual && record.getPeriod()!=null) {
             record.setDate(calendar.getTime());
         }else{
             if(record.getStatus() == Status.FINISHED){
                 record.setDate(calendar.getTime());
             }
         }
         // Cleared on every path that reaches here, so the flag covers one call only; updateRecords
         // sets it again before each record.
         Constants.ismanual=false;
         Log.e("update-->>", record.getStatus().value+"<<>>"+calendar.getTime());
         updateRecord(record);

    }

    /**
     * Deletes only the records row. Its history rows, linked by originalId, stay until
     * deleteRecordHistory is called with the same id.
     */
    public void deleteRecord(final Record record) {
        database.delete("records", "id = ?", new String[] {Long.toString(record.getId())});
    }

    /**
     * Removes every history row whose originalId equals the given records id, so one call can
     * remove several rows. A failure is logged and not passed on.
     */
    public void deleteRecordHistory(final long id) {
        String deleteQuery = "delete from history where originalId='"+id+"' ";
        try {
            database.execSQL(deleteQuery);
        }catch (Exception e){
            Log.e("error-->>",e.toString());
        }
    }

    /**
     * Lists records for one status across all dates. It uses the same cut-off and FINISHED rules
     * as getRecordsCount, so each list's size matches the count returned for that status.
     */
    public ArrayList<Record> getRecords(final Status status) {
        Cursor cursor = null;
        Calendar calendar = DateUtils.toDateOnly();

        switch(status) {
            case ALL:
                cursor = database.rawQuery("SELECT * FROM records", null);
                break;

            case UPCOMING:
                cursor = database.rawQuery("SELECT * FROM records WHERE date >= ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;

            case OVERDUE:
                cursor = database.rawQuery("SELECT * FROM records WHERE date < ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;

            case FINISHED:
                cursor = database.rawQuery("SELECT * FROM records WHERE status = ?",
                        new String[] {Integer.toString(Status.FINISHED.value)});
                break;
        }

        return getRecordsFromCursor(cursor);
    }

    public ArrayList<Record> getRecordsHistory(final Status status) {
        Cursor cursor = null;
        Calendar calendar = DateUtils.toDateOnly();

        switch(status) {
            case ALL:
                cursor = database.rawQuery("SELECT * FROM history",null );
                break;

            case UPCOMING:
                cursor = database.rawQuery("SELECT * FROM history WHERE date >= ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;

            case OVERDUE:
                cursor = database.rawQuery("SELECT * FROM history WHERE date < ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;

            case FINISHED:
                cursor = database.rawQuery("SELECT * FROM history WHERE status = ?",
                        new String[] {Integer.toString(Status.FINISHED.value)});
                break;
        }

        return getRecordsFromCursor(cursor);
    }

    /**
     * Gives the row lists behind getAmount's sums. ALL here does apply dateRange, unlike
     * getAmount, where ALL sums the whole table.
     */
    public ArrayList<Record> getRecordsByDateRange(final Status status, final Pair<Long, Long> dateRange) {
        Cursor cursor = null;
        Calendar calendar = DateUtils.toDateOnly();

        switch(status) {
            case ALL:
                cursor = database.rawQuery("SELECT * FROM records WHERE date >= ? AND date <= ?",
                        new String[] {Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });

                break;
            case UPCOMING:
                cursor = database.rawQuery("SELECT * FROM records WHERE " +
                                "date >= ? AND date >= ? AND date <= ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second),
                                Integer.toString(Status.FINISHED.value)
                        });

                break;
            case OVERDUE:
                cursor = database.rawQuery("SELECT * FROM records WHERE " +
                                "date < ? AND date >= ? AND date <= ? AND status != ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second),
                                Integer.toString(Status.FINISHED.value)
                        });

                break;
            case FINISHED:
                Pair<Long, Long> thisMonth = DateUtils.thisMonth();

                // Finished rows are returned only when dateRange equals DateUtils.thisMonth(), and
                // then across all dates. For any other range the cursor stays null and the result
                // is an empty list.
                if(dateRange.equals(thisMonth)) {
                    cursor = database.rawQuery("SELECT * FROM records WHERE status = ?",
                            new String[] {Integer.toString(Status.FINISHED.value)});
                }

                break;
        }

        return getRecordsFromCursor(cursor);
    }

    /**
     * Gives the rows behind getAmountHistory, with the same start-of-month cut-off and the same
     * rule that the caller's range picks the month.
     */
    public ArrayList<Record> getRecordsByDateRangeHistory(final StatusHistory status, final Pair<Long, Long> dateRange) {
        Cursor cursor = null;
        Calendar calendar = DateUtils.firstDateOfMonth();

        switch(status) {
            case THISMONTH:
                cursor = database.rawQuery("SELECT * FROM history WHERE " +
                                "date >= ? AND date >= ? AND date <= ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });

                break;
            case LASTMONTH:
                cursor = database.rawQuery("SELECT * FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });

                break;
            case LAST3TO2:
                cursor = database.rawQuery("SELECT * FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });

                break;
            case LAST4TO3:
                cursor = database.rawQuery("SELECT * FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?",
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        })  ;
                break;
            case LAST5TO4:
                cursor = database.rawQuery("SELECT * FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });
                break;
            case LAST6TO5:
                cursor = database.rawQuery("SELECT * FROM history WHERE " +
                                "date < ? AND date >= ? AND date <= ?" ,
                        new String[] {Long.toString(calendar.getTimeInMillis()),
                                Long.toString(dateRange.first),
                                Long.toString(dateRange.second)
                        });
                break;
        }

        return getRecordsFromCursor(cursor);
    }

    /**
     * Picks the unfinished, repeating records dated on or before the second value of
     * DateUtils.lastMonth(), and moves each one by a single period. A record that is several
     * periods behind advances by only one period per call.
     */
    public void updateRecords() {
        final Pair<Long, Long> lastMonth = DateUtils.lastMonth();
        Cursor cursor = null;

        try {
            // The column holding the repeat kind is named repeat in version 1 and period in
            // version 2, so the query text follows the schema version. Any other version leaves
            // the cursor null.
            switch(getVersion()) {
                case 1:
                    cursor = database.rawQuery("SELECT * FROM records WHERE " +
                                    "date <= ? AND repeat != ? AND status != ?",
                            new String[] {Long.toString(lastMonth.second),
                                    Integer.toString(Period.NO_REPEAT.value),
                                    Integer.toString(Status.FINISHED.value)
                            });
                    break;

                case 2:
                    cursor = database.rawQuery("SELECT * FROM records WHERE " +
                                    "date <= ? AND period != ? AND status != ?",
                            new String[] {Long.toString(lastMonth.second),
                                    Integer.toString(Period.NO_REPEAT.value),
                                    Integer.toString(Status.FINISHED.value)
                            });
                    break;
            }
        }
        catch(Exception e) {
            // A failed query is only printed, and the null cursor below skips all moves.
            e.printStackTrace();
        }

        if(cursor != null) {
            ArrayList<Record> records = getRecordsFromCursor(cursor);

            for(Record record : records) {
                Log.e("update-->>", record.getStatus().value+"<<>>"+record.getId());
                // moveRecord stores the new date only under the flag, and clears it after each
                // record.
                Constants.ismanual = true;
                // The flag makes moveRecord store the new date even for unfinished records.
                // moveRecord clears it again after each record.
                moveRecord(record);
            }

        }
    }

    /**
     * Removes the file at the open connection's path. The helper still holds the database field,
     * so calls made afterwards still go through that connection.
     */
    public void delete() {
        File file = new File(database.getPath());
        file.delete();
    }

    /**
     * Turns every row into a Record and closes the cursor. A null cursor yields an empty list,
     * never null, which is why callers can return its result directly. The column count picks the
     * layout: 7 for version-1 tables, 8 for records and 9 for history. Any other count adds
     * nothing for that row.
     */
    private ArrayList<Record> getRecordsFromCursor(final Cursor cursor) {
        ArrayList<Record> list = new ArrayList<>();

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    switch(cursor.getColumnCount()) {
                        // The version-1 layout has no periodCount, so column 5, the old repeat
                        // code, is passed as a raw int. Status decoding is given the schema
                        // version.
                        case 7: // Old Record
                            list.add(new Record(cursor.getLong(0),
                                    cursor.getString(1),
                                    cursor.getFloat(2),
                                    new Date(cursor.getLong(3)),
                                    cursor.getString(4),
                                    cursor.getInt(5),
                                    Status.fromValue(cursor.getInt(6), getVersion())
                            ));
                            break;

                        case 8: // New Record
                            list.add(new Record(cursor.getLong(0),
                                    cursor.getString(1),
                                    cursor.getFloat(2),
                                    new Date(cursor.getLong(3)),
                                    cursor.getString(4),
                                    Period.fromValue(cursor.getInt(5)),
                                    cursor.getInt(6),
                                    Status.fromValue(cursor.getInt(7), getVersion())));
                            Log.e("status-->>", ""+Status.fromValue(cursor.getInt(7), getVersion()));

                            break;


                        // Column 8 is originalId. Because it is read with getInt, a NULL value
                        // left by the migration yields whatever getInt returns for NULL.
                        case 9: // history
                            list.add(new Record(cursor.getLong(0),
                                    cursor.getString(1),
                                    cursor.getFloat(2),
                                    new Date(cursor.getLong(3)),
                                    cursor.getString(4),
                                    Period.fromValue(cursor.getInt(5)),
                                    cursor.getInt(6),
                                    Status.fromValue(cursor.getInt(7), getVersion()),
                                    cursor.getInt(8)));
                            Log.e("status-->>", ""+Status.fromValue(cursor.getInt(7), getVersion()));

                            break;
                    }
                }
                while(cursor.moveToNext());
            }

            cursor.close();
        }


        return list;
    }

    /**
     * Copies input to output in 4096-byte pieces and closes both streams in the finally block,
     * even when a read or write fails. Callers must not use either stream afterwards.
     */
    private static void copyIO(final InputStream input, final OutputStream output) throws IOException {
        // Copy the image in pieces.
        byte[] buffer = new byte[4096];
        int    bytesRead = 0;

        try {
            // read returns -1 at end of stream, which ends the loop. With a non-empty buffer it
            // returns 0 only at the end, so the loop stops only when all bytes are copied.
            while((bytesRead = input.read(buffer, 0, buffer.length)) > 0)
                output.write(buffer, 0, bytesRead);
            output.flush();
        } finally {
            input.close();
            output.close();
        }
    }
}
