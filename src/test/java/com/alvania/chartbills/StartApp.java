/*
 * Fills the app's database with four bills and then builds MainActivity through Robolectric's
 * whole start-up sequence. It draws the window's decor view into a bitmap saved as a PNG, then
 * walks the three section views. For each visible section it prints the header and the amount,
 * followed by the description, date and amount shown in each of its list rows. The records are
 * added before the activity is built, so they are already stored when it starts.
 */
package com.alvania.chartbills;

import static com.alvania.chartbills.Bills.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alvania.chartbills.activities.MainActivity;
import com.alvania.chartbills.database.SQLiteHelper;
import com.alvania.chartbills.enums.Period;
import com.alvania.chartbills.models.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the app as Android starts it (App, then MainActivity) with a few
 * bills, its main screen written to target/main-screen.png and its sections printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        SQLiteHelper db = database();
        db.addRecord(bill("Rent", 800, upcomingThisMonth()));
        db.addRecord(new Record("Gym", 25, inDays(-2), "card", Period.MONTHS, 1, null));
        db.addRecord(bill("Water", 30.5f, inDays(-5)));
        Record paid = bill("Phone", 20, inDays(-8));
        paid.done();
        db.addRecord(paid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so anything the activity queued is
        // done before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // The decor view has been laid out by this point, so its width and height give the screen
        // size. NATIVE graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int id : new int[] {R.id.upcoming_section, R.id.overdue_section, R.id.finished_section}) {
            View section = main.findViewById(id);
            // Sections that are GONE or INVISIBLE are skipped and print nothing.
            if (section.getVisibility() != View.VISIBLE) continue;
            System.out.println(text(section, R.id.section_header) + "  " + text(section, R.id.section_amount));
            ListView list = section.findViewById(R.id.section_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built straight from the adapter with no view to recycle, so every
                // item is printed, not only the rows that fit on screen.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + text(row, R.id.tViewDescription) + "  " + text(row, R.id.tViewDate)
                        + "  " + text(row, R.id.tViewCurrency));
            }
        }
        System.out.println("Screen written to target/main-screen.png");
    }
}
