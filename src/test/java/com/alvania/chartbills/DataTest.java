package com.alvania.chartbills;

import static com.alvania.chartbills.Bills.*;
import static org.junit.Assert.*;

import android.content.Context;

import androidx.core.util.Pair;

import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Filter;
import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.enums.Status;
import com.alvania.chartbills.enums.StatusHistory;
import com.alvania.chartbills.models.Backup;
import com.alvania.chartbills.models.DriveBackup;
import com.alvania.chartbills.models.Record;
import com.alvania.chartbills.statics.DateUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SQLiteHelper db = database();
    private static final Pair<Long, Long> ALL_TIME = Pair.create(0L, Long.MAX_VALUE);

    private static String descriptions(ArrayList<Record> records) {
        ArrayList<String> names = new ArrayList<>();
        for (Record r : records) names.add(r.getDescription());
        return names.toString();
    }

    @Test
    public void storesAndReadsBillsByStatusAndRange() {
        db.addRecord(bill("Water", 30, inDays(-1)));
        db.addRecord(bill("Rent", 800, inDays(7)));
        Record paid = bill("Phone", 20, inDays(-3));
        paid.done();
        db.addRecord(paid);

        assertEquals("[Water]", descriptions(db.getRecordsByDateRange(Status.OVERDUE, ALL_TIME)));
        assertEquals("[Rent]", descriptions(db.getRecordsByDateRange(Status.UPCOMING, ALL_TIME)));
        assertEquals("[Phone]", descriptions(db.getRecordsByDateRange(Status.FINISHED, DateUtils.thisMonth())));
        assertEquals(Status.OVERDUE, db.getRecords(Status.OVERDUE).get(0).getStatus());
        assertEquals(Status.UPCOMING, db.getRecords(Status.UPCOMING).get(0).getStatus());
        assertEquals(Status.FINISHED, db.getRecords(Status.FINISHED).get(0).getStatus());
        assertEquals(3, db.getRecordsCount(Status.ALL));
        assertEquals(800, db.getAmount(Status.UPCOMING, ALL_TIME), 0);
        assertEquals(850, db.getAmount(Status.ALL, ALL_TIME), 0);
        // A range that ends before the bill leaves it out.
        assertEquals(0, db.getRecordsByDateRange(Status.UPCOMING, Pair.create(0L, inDays(6).getTime())).size());

        Record rent = db.getRecords(Status.UPCOMING).get(0);
        rent.setAmount(850);
        db.updateRecord(rent);
        assertEquals(850, db.getAmount(Status.UPCOMING, ALL_TIME), 0);
        db.deleteRecord(rent);
        assertEquals(2, db.getRecordsCount(Status.ALL));
        assertEquals(0, db.getRecordsCount(Status.UPCOMING));
    }

    @Test
    public void historyKeepsPaidBillsByMonth() {
        db.addRecord(bill("Water", 30, inDays(0)));
        Record water = db.getRecords(Status.ALL).get(0);
        water.done();
        db.addRecordHistory(water);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        lastMonth.add(Calendar.MONTH, -1);
        Record gas = bill("Gas", 40, lastMonth.getTime());
        gas.setId(99);
        db.addRecordHistory(gas);

        assertEquals("[Water]", descriptions(db.getRecordsByDateRangeHistory(StatusHistory.THISMONTH, Filter.THIS_MONTH.getRangeHistory())));
        assertEquals(30, db.getAmountHistory(StatusHistory.THISMONTH, Filter.THIS_MONTH.getRangeHistory()), 0);
        assertEquals("[Gas]", descriptions(db.getRecordsByDateRangeHistory(StatusHistory.LASTMONTH, Filter.NEXT_MONTH.getRangeHistory())));
        assertEquals(40, db.getAmountHistory(StatusHistory.LASTMONTH, Filter.NEXT_MONTH.getRangeHistory()), 0);
        assertEquals(water.getId(), db.getRecordsHistory(Status.ALL).get(0).getOriginalId());
        assertEquals(1, db.getRecordsCountHistory(Status.FINISHED));
        assertEquals(1, db.getRecordsCountHistory(Status.OVERDUE));

        db.deleteRecordHistory(water.getId());
        assertEquals("[Gas]", descriptions(db.getRecordsHistory(Status.ALL)));
    }

    @Test
    public void exportedDatabaseImportsWithTheSameBills() throws Exception {
        db.addRecord(bill("Water", 30, inDays(-1)));
        db.addRecord(bill("Rent", 800, inDays(7)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        db.exportTo(out);
        assertTrue(out.size() > 0);

        SQLiteHelper copy = SQLiteHelper.importFrom(new ByteArrayInputStream(out.toByteArray()), context);
        assertEquals("[Water, Rent]", descriptions(copy.getRecords(Status.ALL)));
        assertEquals(2, copy.getVersion());
    }

    @Test
    public void versionOneBackupIsUpgradedOnImport() throws Exception {
        // Version 1 kept the repeat as the id of its choice: 2131165321 monthly, 2131165323 yearly.
        java.io.File file = context.getDatabasePath("v1.sqlite");
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase v1 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : new String[] {"records", "history"})
            v1.execSQL("CREATE TABLE " + table + "(id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, amount REAL, date INTEGER, notes TEXT, repeat INTEGER, status INTEGER)");
        v1.execSQL("CREATE TABLE repeats(rid INTEGER, name TEXT)");
        v1.execSQL("INSERT INTO records VALUES (1, 'Rent', 800, 1, '', 2131165321, 0), (2, 'Tax', 90, 1, '', 2131165323, 0)");
        v1.execSQL("INSERT INTO history VALUES (1, 'Paid rent', 800, 1, '', 2131165323, 2)");
        v1.execSQL("INSERT INTO repeats VALUES (1, 'Rent'), (2, 'Tax')");
        v1.setVersion(1);
        v1.close();

        SQLiteHelper upgraded = SQLiteHelper.importFrom(new java.io.FileInputStream(file), context);
        assertEquals(2, upgraded.getVersion());
        ArrayList<Record> records = upgraded.getRecords(Status.ALL);
        assertEquals("[Rent, Tax]", descriptions(records));
        assertEquals(Period.MONTHS, records.get(0).getPeriod());
        assertEquals(1, records.get(0).getPeriodCount());
        assertEquals(Period.YEARS, records.get(1).getPeriod());
        assertEquals("[Paid rent]", descriptions(upgraded.getRecordsHistory(Status.ALL)));
        assertEquals(Period.YEARS, upgraded.getRecordsHistory(Status.ALL).get(0).getPeriod());
    }

    @Test
    public void backupTextReadsBackAsDriveBackup() {
        Date date = new Date(1_700_000_000_000L);
        ArrayList<Record> records = new ArrayList<>();
        records.add(new Record("Gym", 25, inDays(3), "card", Period.MONTHS, 1, null));
        String json = new Gson().toJson(new Backup(null, date, records));

        DriveBackup read = new Gson().fromJson(json, DriveBackup.class);
        assertEquals(date, read.getDate());
        Record gym = read.getRecords().get(0);
        assertEquals("Gym", gym.getDescription());
        assertEquals(Period.MONTHS, gym.getPeriod());
        assertEquals("card", gym.getNotes());
        assertTrue(json.contains("\"periodCount\":1"));
        assertEquals("1 bill\n", new Backup("id", date, records).toString(context).substring(0, 7));
        assertEquals(new Backup("id", date, records), new Backup("id", new Date(date.getTime()), records));
    }

    @Test
    public void statusFollowsTheDueDateUntilPaid() {
        Record bill = bill("Water", 30, inDays(1));
        assertEquals(Status.UPCOMING, bill.getStatus());
        bill.setDate(inDays(-1));
        assertEquals(Status.OVERDUE, bill.getStatus());
        bill.done();
        bill.setDate(inDays(5));
        assertEquals(Status.FINISHED, bill.getStatus());
        bill.undone();
        assertEquals(Status.UPCOMING, bill.getStatus());
        // Due today: the day has started, so it is overdue.
        assertEquals(Status.OVERDUE, bill("Gas", 1, inDays(0)).getStatus());
    }

    @Test
    public void filterAndHistoryRanges() {
        assertEquals(Filter.LATER, Filter.fromValue(2));
        assertNull(Filter.fromValue(3));
        long now = System.currentTimeMillis();
        Pair<Long, Long> thisMonth = Filter.THIS_MONTH.getRange();
        assertTrue(thisMonth.first == 0 && thisMonth.second > now);
        Pair<Long, Long> nextMonth = Filter.NEXT_MONTH.getRange();
        assertTrue(nextMonth.first == thisMonth.second + 1000 && nextMonth.second > nextMonth.first);
        assertEquals(nextMonth.second + 1000, (long) Filter.LATER.getRange().first);
        assertNull(Filter.LAST3TO2.getRange());
        Pair<Long, Long> lastMonth = Filter.NEXT_MONTH.getRangeHistory();
        assertEquals(DateUtils.firstDateOfMonth().getTimeInMillis() - 1000, (long) lastMonth.second);
        assertTrue(Filter.LAST3TO2.getRangeHistory().second < lastMonth.first);

        for (StatusHistory s : StatusHistory.values()) assertSame(s, StatusHistory.fromValue(s.value, 2));
        assertSame(StatusHistory.THISMONTH, StatusHistory.fromValue(R.dimen.design_textinput_caption_translate_y, 1));
        assertNull(StatusHistory.fromValue(0, 3));
    }

    @Test
    public void eachHistorySectionHoldsOnlyItsOwnMonth() {
        // A payment on 31 Aug belongs to August's section alone, not to September's as well.
        Filter[] sections = {Filter.NEXT_MONTH, Filter.LAST3TO2, Filter.LAST4TO3, Filter.LAST5TO4};
        for (int i = 1; i < sections.length; i++) {
            Pair<Long, Long> later = sections[i - 1].getRangeHistory(), earlier = sections[i].getRangeHistory();
            assertEquals(sections[i].name(), later.first - 1000, (long) earlier.second);
            Calendar first = DateUtils.toDateOnly(new Date(earlier.second + 1000));
            first.add(Calendar.MONTH, -1);
            assertEquals(first.getTimeInMillis(), (long) earlier.first);
        }
    }

    @Test
    public void periodReadsTheLocalizedUnit() {
        assertEquals(Period.MONTHS, Period.fromString(context.getString(R.string.repeat_every, 2, context.getString(R.string.period_months)), context));
        assertEquals(Period.DAYS, Period.fromString("Every 3 day(s)", context));
        assertEquals(Period.NO_REPEAT, Period.fromString(context.getString(R.string.does_not_repeat), context));
        assertEquals(Period.YEARS, Period.fromValue(4));
        assertEquals(Period.NO_REPEAT, Period.fromValue(9));
    }
}
