package com.alvania.chartbills;

import static com.alvania.chartbills.Bills.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alvania.chartbills.activities.BackupActivity;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import drive.LocalDriveServer;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    private final SQLiteHelper db = database();
    private LocalDriveServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalDriveServer(0);
        System.setProperty("drive.root.url", server.rootUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("drive.root.url");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_view);
    }

    /** The rows of the backup list. */
    private static int rows(Activity activity) {
        return list(activity).getAdapter() == null ? 0 : list(activity).getAdapter().getCount();
    }

    /** Opens the screen; the first time, chooses an account in the sign-in screen it asks for. */
    private static BackupActivity open(boolean chooseAccount) throws InterruptedException {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (chooseAccount) {
            Intent signIn = shadowOf(backup).getNextStartedActivityForResult().intent;
            shadowOf(backup).receiveResult(signIn, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        }
        waitFor(() -> backup.findViewById(R.id.fab).isEnabled() || backup.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return backup;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInListsNothingThenBacksUp() throws Exception {
        db.addRecord(bill("Rent", 800, inDays(3)));
        db.addRecord(bill("Water", 30, inDays(-1)));
        BackupActivity backup = open(true);
        assertTrue(backup.findViewById(R.id.fab).isEnabled());
        assertEquals(0, rows(backup));
        assertEquals(View.VISIBLE, backup.findViewById(R.id.empty).getVisibility());

        backup.findViewById(R.id.fab).performClick();
        waitFor(() -> rows(backup) == 1);
        assertEquals("Backup done", ShadowToast.getTextOfLatestToast());
        assertTrue(text(list(backup).getAdapter().getView(0, null, list(backup)), R.id.tViewBackup).startsWith("2 bills\n"));

        // The file is on the server: a new visit lists it without asking for an account.
        BackupActivity again = open(false);
        waitFor(() -> rows(again) == 1);
        assertTrue(text(list(again).getAdapter().getView(0, null, list(again)), R.id.tViewBackup).startsWith("2 bills\n"));

        // The new row knows its file, so it can be deleted at once.
        list(backup).getAdapter().getView(0, null, list(backup)).findViewById(R.id.iViewDelete).performClick();
        confirm();
        waitFor(() -> rows(backup) == 0);
    }

    @Test
    public void failedBackupAddsNoRow() throws Exception {
        BackupActivity backup = open(true);
        server.stop();
        backup.findViewById(R.id.fab).performClick();
        View decor = backup.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(R.id.snackbar_text) != null);
        assertEquals(backup.getString(R.string.backup_error), text(decor, R.id.snackbar_text));
        assertEquals(0, rows(backup));
        assertNotEquals("Backup done", ShadowToast.getTextOfLatestToast());
    }

    /** Backs up one bill, then opens the screen again, which lists that backup. */
    private BackupActivity listOneBackup() throws Exception {
        db.addRecord(bill("Rent", 800, inDays(3)));
        BackupActivity backup = open(true);
        backup.findViewById(R.id.fab).performClick();
        waitFor(() -> rows(backup) == 1);
        BackupActivity listed = open(false);
        waitFor(() -> rows(listed) == 1);
        return listed;
    }

    @Test
    public void restoreReplacesTheBillsAndDeleteRemovesTheFile() throws Exception {
        BackupActivity restore = listOneBackup();
        db.setRecords(new java.util.ArrayList<>());
        db.addRecord(bill("Gas", 40, inDays(1)));
        list(restore).performItemClick(null, 0, 0);
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertTrue(restore.isFinishing());
        assertEquals("Rent", db.getRecords(Status.ALL).get(0).getDescription());
        assertEquals(1, db.getRecordsCount(Status.ALL));

        BackupActivity delete = open(false);
        waitFor(() -> rows(delete) == 1);
        list(delete).getAdapter().getView(0, null, list(delete)).findViewById(R.id.iViewDelete).performClick();
        confirm();
        waitFor(() -> rows(delete) == 0);
        assertEquals(0, rows(open(false)));
    }

    @Test
    public void failedDeleteKeepsTheRowAndSaysSo() throws Exception {
        BackupActivity listed = listOneBackup();
        server.stop();
        list(listed).getAdapter().getView(0, null, list(listed)).findViewById(R.id.iViewDelete).performClick();
        confirm();
        waitFor(() -> "Unable to delete the backup".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(listed));
    }

    @Test
    public void unreachableServerOffersToTryAgain() throws Exception {
        server.stop();
        BackupActivity backup = open(true);
        assertFalse(backup.findViewById(R.id.fab).isEnabled());
        View decor = backup.getWindow().getDecorView();
        assertEquals(backup.getString(R.string.backup_list_error), text(decor, R.id.snackbar_text));
        assertEquals(backup.getString(R.string.try_again), text(decor, R.id.snackbar_action));
    }
}
