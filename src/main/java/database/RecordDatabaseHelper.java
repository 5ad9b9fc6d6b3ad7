/*
 * Keeps dated money records with an amount, notes, a repeat period and a status in SQLite: a live
 * records table, and a history table of archived copies that point back through originalId. All
 * reads and writes share one writable connection opened when the helper is built. readRecords
 * turns every row-returning query into Record objects, choosing a constructor by column count.
 * advanceDueRecords selects unfinished repeating records due by the end of the full range and
 * passes each to advanceRecord, which moves the date on by one period and saves it with
 * updateRecord. The static LayoutUtils.monthRollover flag ties those two calls together: the loop
 * sets it before each record and advanceRecord reads it and clears it.
 */
package database;

import categories.Category;

import utils.LayoutUtils;
import utils.DateUtils;

import ranges.DateRange;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.models.Record;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Name and version come from the caller; onCreate builds version 2's layout and onUpgrade handles
 * only the step from version 1 to 2.
 */
public class RecordDatabaseHelper  extends SQLiteOpenHelper {
    /**
     * Field initializers run after the super constructor, so the database is opened, and created
     * or upgraded if needed, as soon as the helper is constructed; every method then uses this one
     * connection.
     */
    private SQLiteDatabase wdb = getWritableDatabase();

    public RecordDatabaseHelper(String name, int version, Context context) {
        super(context, name, null, version);
    }

    /**
     * Returns the schema version of the open database; advanceDueRecords and Status.fromValue use
     * it to match the table layout.
     */
    public int getDatabaseVersion() {
        return wdb.getVersion();
    }

    // Builds records from a cursor; the column count tells which table layout it came from
    private ArrayList readRecords(Cursor cursor) {
        // Always returns a list, never null: a null cursor or an empty result gives an empty list.
        ArrayList records = new ArrayList();
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    // Rows with any column count other than 7, 8 or 9 are skipped without notice.
                    // "SELECT *" on records gives 8 columns (id, description, amount, date, notes,
                    // period, periodCount, status), and on history gives 9, with originalId last.
                    switch(cursor.getColumnCount()) {
                        case 7: {
                            // Seven-column rows pass column 5 as a plain int with no Period
                            // lookup, and read status from column 6.
                            records.add(new Record(cursor.getLong(0), cursor.getString(1), cursor.getFloat(2), new Date(cursor.getLong(3)), cursor.getString(4), cursor.getInt(5), Status.fromValue(cursor.getInt(6), getDatabaseVersion())));
                            break;
                        }
                        case 8: {
                            records.add(new Record(cursor.getLong(0), cursor.getString(1), cursor.getFloat(2), new Date(cursor.getLong(3)), cursor.getString(4), Period.fromValue(cursor.getInt(5)), cursor.getInt(6), Status.fromValue(cursor.getInt(7), getDatabaseVersion())));
                            Log.e("status-->>", Status.fromValue(cursor.getInt(7), getDatabaseVersion())+"");
                            break;
                        }case 9: {
                            // The ninth column, originalId, goes to the extra constructor
                            // argument, so history rows keep their link to the live record.
                            records.add(new Record(cursor.getLong(0), cursor.getString(1), cursor.getFloat(2), new Date(cursor.getLong(3)), cursor.getString(4), Period.fromValue(cursor.getInt(5)), cursor.getInt(6), Status.fromValue(cursor.getInt(7), getDatabaseVersion()), cursor.getInt(8)));
                            Log.e("status-->>", Status.fromValue(cursor.getInt(7), getDatabaseVersion())+"");
                            break;
                        }
                    }
                } while(cursor.moveToNext());
            }
            // The cursor is closed here, so callers must not use it after passing it in.
            cursor.close();
        }
        return records;
    }

    /**
     * Moves the record's date forward by periodCount units of its period and writes the record
     * back. Dates are stored as epoch milliseconds.
     */
    public void advanceRecord(Record record) {
        Calendar now = Calendar.getInstance();
        now.setTime(record.getDate());
        switch(record.getPeriod()) {
            case DAYS: {
                // Calendar.add carries over into larger fields: a date of Mar 30 with periodCount
                // 3 becomes Apr 2.
                now.add(Calendar.DAY_OF_MONTH, record.getPeriodCount());
                break;
            }
            case WEEKS: {
                // Adding WEEK_OF_YEAR moves the date by 7 × periodCount days and keeps the
                // weekday.
                now.add(Calendar.WEEK_OF_YEAR, record.getPeriodCount());
                break;
            }
            case MONTHS: {
                if (LayoutUtils.monthRollover && record.getPeriod() != null) {
                    // The record's month and the current month are compared as two-digit strings,
                    // such as "03", in the default locale and time zone.
                    DateFormat dateFormat = new SimpleDateFormat("MM");
                    String reportDate = dateFormat.format(new Date());
                    int rollOverCount = 0;

                    try{
                        rollOverCount = Integer.parseInt(dateFormat.format(record.getDate()));
                    }catch (Exception e){
                        Log.e("error-->>", e.toString());
                    }
                    if(!dateFormat.format(record.getDate()).equalsIgnoreCase(reportDate) && rollOverCount > 12){
                        now.set(Calendar.MONTH,1);
                    }else{
                        // When adding months, Calendar.add caps the day at the last day of the
                        // target month: Jan 31 plus one month becomes Feb 28 in a non-leap year.
                        now.add(Calendar.MONTH, record.getPeriodCount());
                    }
                }
                else {
                    now.add(Calendar.MONTH, record.getPeriodCount());
                }
                break;
            }
            case YEARS: {
                now.add(Calendar.YEAR, record.getPeriodCount());
                break;
            }
            default: {
                // Any other period returns at once, with no save and no change to the flag, so it
                // stays as the caller set it.
                return;
            }
        }
        // The moved date is copied into the record only when the flag is set or the record is
        // finished. Otherwise updateRecord below writes the record back with its old date.
        if((LayoutUtils.monthRollover && record.getPeriod() != null) || record.getStatus() == Status.FINISHED) {
            record.setDate(now.getTime());
        }
        // The flag is cleared after every record whose period is handled above; advanceDueRecords
        // sets it again before each record.
        LayoutUtils.monthRollover = false;
        Log.e("update-->>", record.getStatus().value +"<<>>"+ now.getTime());
        // This writes every column, not just the date, so any other changes made to the record
        // object in memory are saved too.
        updateRecord(record);
    }

    /**
     * Deletes every live row, then inserts each record from the list one by one. insertRecord
     * leaves out id, so the inserted rows get new ids from AUTOINCREMENT instead of the ids the
     * records carried.
     */
    public void replaceAllRecords(ArrayList records) {
        wdb.delete("records", null, null);
        Iterator i = records.iterator();
        while(i.hasNext()) {
            insertRecord((Record)i.next());
        }
    }

    /**
     * Overwrites all columns except id for the row whose id matches the record. If no row matches,
     * nothing is changed.
     */
    public void updateRecord(Record record) {
        ContentValues values = new ContentValues();
        values.put("notes", record.getNotes());
        values.put("amount", record.getAmount());
        values.put("date", record.getDate().getTime());
        values.put("period", record.getPeriod().value);
        values.put("periodCount", record.getPeriodCount());
        values.put("status", record.getStatus().value);
        values.put("description", record.getDescription());
        wdb.update("records", values, "id = ?", new String[] {Long.toString(record.getId())});
        Log.e("update-->>", record.getStatus().value +"update");
        values.clear();
    }

    /**
     * Each call advances every due record by one period only. A record several periods behind
     * needs repeated calls before its date passes the range end.
     */
    public void advanceDueRecords() {
        DateRange fullRange = DateUtils.getFullRange();
        Cursor cursor = null;
        try{
            // Version 1 named the period column "repeat" and version 2 names it "period", so the
            // query is chosen by schema version. Any other version leaves the cursor null and
            // nothing is advanced.
            switch(getDatabaseVersion()) {
                case 1: {
                    // The end of the full range is cast to long. Records dated at or before it,
                    // that repeat and are not finished, are due.
                    cursor = wdb.rawQuery("SELECT * FROM records WHERE date <= ? AND repeat != ? AND status != ?", new String[] {Long.toString((long)fullRange.end), Integer.toString(Period.NO_REPEAT.value), Integer.toString(Status.FINISHED.value)});
                    break;
                }
                case 2: {
                    cursor = wdb.rawQuery("SELECT * FROM records WHERE date <= ? AND period != ? AND status != ?", new String[] {Long.toString((long)fullRange.end), Integer.toString(Period.NO_REPEAT.value), Integer.toString(Status.FINISHED.value)});
                    break;
                }
            }
        }catch (Exception e){
            // A failed query is only printed. The cursor stays null and the method returns without
            // advancing anything.
            e.printStackTrace();
        }
        if(cursor != null) {
            for(Record record : (ArrayList<Record>)readRecords(cursor)) {
                Log.e("update-->>", record.getStatus().value +"<<>>"+record.getId());
                // advanceRecord stores the new date only under the flag, and clears it after each
                // record.
                LayoutUtils.monthRollover = true;
                advanceRecord(record);
            }
        }
    }

    /**
     * Takes its new id from AUTOINCREMENT. The caller's record id is not written and the new id is
     * not returned.
     */
    public void insertRecord(Record record) {
        ContentValues values = new ContentValues();
        values.put("notes", record.getNotes());
        values.put("amount", record.getAmount());
        values.put("date", record.getDate().getTime());
        values.put("period", record.getPeriod().value);
        values.put("periodCount", record.getPeriodCount());
        values.put("status", record.getStatus().value);
        values.put("description", record.getDescription());
        wdb.insert("records", null, values);
        values.clear();
    }

    /**
     * Copies the record into history with originalId set to its live id, which
     * deleteHistoryByOriginalId later matches on. The live row is left in place.
     */
    public void archiveRecord(Record record) {
        ContentValues values = new ContentValues();
        values.put("notes", record.getNotes());
        values.put("amount", record.getAmount());
        values.put("date", record.getDate().getTime());
        values.put("period", record.getPeriod().value);
        values.put("periodCount", record.getPeriodCount());
        values.put("status", record.getStatus().value);
        values.put("description", record.getDescription());
        try {
            String sql = "INSERT INTO history(description,amount,date,notes,period,periodCount,status,originalId) VALUES " +
                    "(?,?,?,?,?,?,?,?)";
            // Values are bound in the order of the column list above; reordering either one puts
            // values in the wrong columns.
            wdb.execSQL(sql, new Object[] {record.getDescription(), record.getAmount(), record.getDate().getTime(),
                    record.getNotes(), record.getPeriod().value, record.getPeriodCount(), record.getStatus().value, record.getId()});
        }catch (Exception s){
            // An insert failure is logged and swallowed, so the caller sees no error.
            Log.e("error-->>", s.toString());
        }
        values.clear();
    }

    /**
     * Removes only the live row. History rows that carry this id as originalId remain until
     * deleteHistoryByOriginalId is called.
     */
    public void deleteRecord(Record record) {
        wdb.delete("records", "id = ?", new String[] {Long.toString(record.getId())});
    }

    public void deleteHistoryByOriginalId(long originalId) {
        // The id sits in the SQL as a quoted literal. The INTEGER affinity of originalId turns the
        // text back into a number for the comparison, so every history row with that id is
        // removed.
        String sql = "delete from history where originalId='"+originalId+"' " ;
        try {
            wdb.execSQL(sql);
        }catch (Exception s){
            Log.e("error-->>", s.toString());
        }

    }

    /**
     * UPCOMING and OVERDUE split unfinished records at the current instant. With now = 1000, a
     * record dated 1000 counts as upcoming and one dated 999 as overdue. FINISHED ignores dates,
     * and any other status leaves the cursor null, which gives an empty list.
     */
    public ArrayList getRecords(Status status) {
        Cursor cursor = null;
        Calendar now = DateUtils.getNow();
        switch(status) {
            case ALL: {
                cursor = wdb.rawQuery("SELECT * FROM records", null);
                break;
            }
            case UPCOMING: {
                cursor = wdb.rawQuery("SELECT * FROM records WHERE date >= ? AND status != ?", new String[] {Long.toString(now.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;
            }
            case OVERDUE: {
                cursor = wdb.rawQuery("SELECT * FROM records WHERE date < ? AND status != ?", new String[] {Long.toString(now.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;
            }
            case FINISHED: {
                cursor = wdb.rawQuery("SELECT * FROM records WHERE status = ?", new String[] {Integer.toString(Status.FINISHED.value)});
                break;
            }
        }
        return readRecords(cursor);
    }

    /**
     * Like getRecords, but every list is also bounded by the range with both ends included, as
     * start ≤ date ≤ end.
     */
    public ArrayList getRecordsInRange(Status status, DateRange range) {
        Cursor cursor = null;
        Calendar now = DateUtils.getNow();
        switch(status) {
            case ALL: {
                cursor = wdb.rawQuery("SELECT * FROM records WHERE date >= ? AND date <= ?", new String[] {Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            }
            case UPCOMING: {
                cursor = wdb.rawQuery("SELECT * FROM records WHERE date >= ? AND date >= ? AND date <= ? AND status != ?", new String[] {Long.toString(now.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end), Integer.toString(Status.FINISHED.value)});
                break;
            }
            case OVERDUE: {
                cursor = wdb.rawQuery("SELECT * FROM records WHERE date < ? AND date >= ? AND date <= ? AND status != ?", new String[] {Long.toString(now.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end), Integer.toString(Status.FINISHED.value)});
                break;
            }
            // For any range other than the default range, the case ends with the cursor still
            // null, so the result is an empty list.
            case FINISHED: {
                // Finished records are only listed for the default range
                if(range.equals(DateUtils.getDefaultRange())) {
                    cursor = wdb.rawQuery("SELECT * FROM records WHERE status = ?", new String[] {Integer.toString(Status.FINISHED.value)});
                    break;
                }
            }
        }
        return readRecords(cursor);
    }

    /**
     * THISMONTH keeps history rows on or after the start of the current month. Every other
     * category keeps rows before it and uses the same query, so the caller's range alone sets
     * which earlier month is returned. A category not listed here gives an empty list.
     */
    public ArrayList getHistoryRecords(Category cat, DateRange range) {
        Cursor cursor = null;
        Calendar moStart = DateUtils.getMonthStart();
        switch(cat) {
            case THISMONTH:
                cursor = wdb.rawQuery("SELECT * FROM history WHERE date >= ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LASTMONTH:
                cursor = wdb.rawQuery("SELECT * FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LAST3TO2:
                cursor = wdb.rawQuery("SELECT * FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LAST4TO3:
                cursor = wdb.rawQuery("SELECT * FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LAST5TO4:
                cursor = wdb.rawQuery("SELECT * FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LAST6TO5:
                cursor = wdb.rawQuery("SELECT * FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
        }
        return readRecords(cursor);
    }

    /**
     * Sums amounts as a float, giving 0 when no cursor is opened or no row comes back. ALL sums
     * the whole table and ignores the range. FINISHED uses the range but not the current time,
     * while UPCOMING and OVERDUE use both.
     */
    public float getTotalAmount(Status status, DateRange range) {
        Cursor cursor = null;
        Calendar now = DateUtils.getNow();
        switch(status) {
            case ALL: {
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM records", null);
                break;
            }
            case UPCOMING: {
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM records WHERE date >= ? AND date >= ? AND date <= ? AND status != ?", new String[] {Long.toString(now.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end), Integer.toString(Status.FINISHED.value)});
                break;
            }
            case OVERDUE: {
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM records WHERE date < ? AND date >= ? AND date <= ? AND status != ?", new String[] {Long.toString(now.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end), Integer.toString(Status.FINISHED.value)});
                break;
            }
            case FINISHED: {
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM records WHERE date >= ? AND date <= ? AND status = ?", new String[] {Long.toString((long)range.start), Long.toString((long)range.end), Integer.toString(Status.FINISHED.value)});
                break;
            }
        }
        float amount = 0.0f;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                amount = cursor.getFloat(0);
            }
            cursor.close();
        }
        return amount;
    }

    /**
     * Uses the same category filters as getHistoryRecords, but returns the sum of amount instead
     * of the rows; 0 when the category opens no query.
     */
    public float getHistoryTotalAmount(Category cat, DateRange range) {
        Cursor cursor = null;
        Calendar moStart = DateUtils.getMonthStart();
        switch(cat) {
            case THISMONTH:
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM history WHERE date >= ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LASTMONTH:
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LAST3TO2:
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LAST4TO3:
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LAST5TO4:
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
            case LAST6TO5:
                cursor = wdb.rawQuery("SELECT SUM (amount) FROM history WHERE date < ? AND date >= ? AND date <= ?", new String[] {Long.toString(moStart.getTimeInMillis()), Long.toString((long)range.start), Long.toString((long)range.end)});
                break;
        }
        float amount = 0.0f;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                amount = cursor.getFloat(0);
            }
            cursor.close();
        }
        return amount;
    }

    /**
     * Applies the same filters as getRecords, with no date range, and returns 0 for a status that
     * opens no query.
     */
    public int countRecords(Status status) {
        Cursor cursor = null;
        Calendar now = DateUtils.getNow();
        switch(status) {
            case ALL: {
                cursor = wdb.rawQuery("SELECT COUNT (*) FROM records", null);
                break;
            }
            case UPCOMING: {
                cursor = wdb.rawQuery("SELECT COUNT (*) FROM records WHERE date >= ? AND status != ?", new String[] {Long.toString(now.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;
            }
            case OVERDUE: {
                cursor = wdb.rawQuery("SELECT COUNT (*) FROM records WHERE date < ? AND status != ?", new String[] {Long.toString(now.getTimeInMillis()), Integer.toString(Status.FINISHED.value)});
                break;
            }
            case FINISHED: {
                cursor = wdb.rawQuery("SELECT COUNT (*) FROM records WHERE status = ?", new String[] {Integer.toString(Status.FINISHED.value)});
                break;
            }
        }
        int count = 0;
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The two tables share the same columns, and history adds originalId to link an archived
        // row to its live record.
        db.execSQL("CREATE TABLE records(id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, amount REAL DEFAULT 0, date INTEGER, notes TEXT DEFAULT NULL, period INTEGER, periodCount INTEGER DEFAULT 0, status INTEGER)");
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, amount REAL DEFAULT 0, date INTEGER, notes TEXT DEFAULT NULL, period INTEGER, periodCount INTEGER DEFAULT 0, status INTEGER, originalId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 is handled; any other pair of versions leaves the schema
        // untouched.
        if(oldVersion == 1 && newVersion == 2) {
            // The old tables are renamed first so the new ones can take the names records and
            // history, and the data can still be copied from the renamed tables.
            db.execSQL("ALTER TABLE records RENAME TO aux");
            db.execSQL("ALTER TABLE history RENAME TO aux_history");
            db.execSQL("CREATE TABLE records(id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, amount REAL DEFAULT 0, date INTEGER, notes TEXT DEFAULT NULL, period INTEGER, periodCount INTEGER DEFAULT 0, status INTEGER)");
            db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, amount REAL DEFAULT 0, date INTEGER, notes TEXT DEFAULT NULL, period INTEGER, periodCount INTEGER DEFAULT 0, status INTEGER, originalId INTEGER)");
            // The old repeat column is copied into period. periodCount is left out and so takes
            // its default of 0 until the remapping below.
            db.execSQL("INSERT INTO records (id, description, amount, date, notes, period, status) SELECT id, description, amount, date, notes, repeat, status FROM aux");
            db.execSQL("INSERT INTO history (id, description, amount, date, notes, period, status) SELECT id, description, amount, date, notes, repeat, status FROM aux_history");
            // Keeps only the rows whose id appears as rid in the old repeats table, taking one rid
            // for each name group; every other row is deleted.
            db.execSQL("DELETE FROM records WHERE id NOT IN (SELECT rid FROM repeats GROUP BY name)");
            db.execSQL("DELETE FROM history WHERE id NOT IN (SELECT rid FROM repeats GROUP BY name)");
            // Version 1 stored resource ids as the period; map them to the new period values
            ContentValues values = new ContentValues();
            // The same ContentValues is reused for all three updates. Each pair of puts replaces
            // both keys, so each update writes only its own period and count.
            values.put("periodCount", Integer.valueOf(1));
            values.put("period", Integer.valueOf(Period.MONTHS.value));
            db.update("records", values, "period = ?", new String[] {Integer.toString(2131165321)});
            db.update("history", values, "period = ?", new String[] {Integer.toString(2131165321)});
            values.put("periodCount", Integer.valueOf(1));
            values.put("period", Integer.valueOf(Period.YEARS.value));
            db.update("records", values, "period = ?", new String[] {Integer.toString(2131165323)});
            db.update("history", values, "period = ?", new String[] {Integer.toString(2131165323)});
            values.put("periodCount", Integer.valueOf(0));
            values.put("period", Integer.valueOf(Period.NO_REPEAT.value));
            db.update("records", values, "period = ?", new String[] {Integer.toString(2131165322)});
            db.update("history", values, "period = ?", new String[] {Integer.toString(2131165322)});
            // The renamed copies and the repeats table are dropped only after all copying and
            // remapping is done, since the steps above read from them.
            db.execSQL("DROP TABLE aux");
            db.execSQL("DROP TABLE aux_history");
            db.execSQL("DROP TABLE repeats");
        }
    }
}
