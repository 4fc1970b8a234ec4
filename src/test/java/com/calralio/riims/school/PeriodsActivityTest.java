/*
 * Robolectric tests of the period-choice screen for a school user. start resets the database to a
 * single class section with a chosen period, fills the matching preferences, launches the screen
 * as the class sections screen would and waits for it to load that section. Picking a period and
 * pressing next waits for a GPS fix, then stores a period row, updates the section and opens the
 * student attendance list. Choosing the same period opens the list without storing a new period
 * row. db runs database work off the main thread and waitFor polls until a condition holds.
 */
package com.calralio.riims.school;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeriodsActivityTest {
    /**
     * Set by start, and used by query after it.
     */
    private Application app;

    /**
     * Runs the work on a new single-thread executor and blocks until it ends, so database calls
     * stay off the main thread; any failure comes back through get as an ExecutionException.
     */
    static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about ten seconds), draining the main looper on each
     * pass, then fails through the assertion if the condition never became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first column of the first row as text, or null when the query gives no rows; the
     * cursor is closed by the try-with-resources.
     */
    private String query(String sql) throws Exception {
        return db(() -> {
            try (Cursor c = ApplicationRoomDatabase.getDatabase(app).query(sql, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        });
    }

    private PeriodsActivity start(int periodOfSection) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Camera and location permissions are granted up front so the screen does not stop to ask
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MySharedPreference prefs = new MySharedPreference(app);
        // These preference values match the section inserted below: school 3, serial S1, class
        // section 12.
        prefs.setPref("SCHOOL_ID", "3");
        prefs.setPref("SNO", "S1");
        prefs.setPref("CLASS_SECTION_ID", "12");
        db(() -> {
            // Clearing every table first means each test sees only this one section and no period
            // rows left from before.
            ApplicationRoomDatabase.getDatabase(app).clearAllTables();
            OrganizationSection section = new OrganizationSection();
            section.setSchool_class_id(12);
            section.setClass_name("Class 5 A");
            section.setSchool_id("3");
            section.setSno("S1");
            section.setStatus("active");
            // The section's current period: 0 in the first test and 3 in the second, which is what
            // the same-period option reuses.
            section.setPeriod_id(periodOfSection);
            ApplicationRoomDatabase.getDatabase(app).wordDao().insertIntoStudentEnrollmentListClassSectionTable(section);
            return null;
        });
        // As the class sections screen starts it for a school user.
        PeriodsActivity activity = Robolectric.buildActivity(PeriodsActivity.class,
                new Intent(app, PeriodsActivity.class).putExtra("Mode", "1").putExtra("section", "Class 5 A")
                        .putExtra("userType", "school")).setup().get();
        // The screen loads the section in the background, so the test waits until it holds class
        // 12.
        waitFor(() -> activity.classSection.getSchool_class_id() == 12);
        return activity;
    }

    @Test
    public void chosenPeriodTakesLocationStoresPeriodRowAndOpensAttendanceList() throws Exception {
        PeriodsActivity activity = start(0);
        // Opens the dialog listing the periods.
        activity.findViewById(R.id.rly_period).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView periods = ShadowDialog.getLatestDialog().findViewById(R.id.rcy_period_list);
        // Adapter position 1 is the second period, which the started intent names "Period 2".
        periods.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.btn_next).performClick();

        // The attendance list opens only once this fix arrives after next is pressed; its latitude
        // and longitude are stored with the period.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.14);
        fix.setLongitude(91.73);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentAttendanceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Period 2", next.getStringExtra("period"));
        assertEquals("Class 5 A", next.getStringExtra("section"));
        String[] stored = new String[1];
        waitFor(() -> {
            try {
                // Joins period, class, latitude and longitude with commas, so one string can be
                // checked: "2,12,26.14,91.73".
                stored[0] = query("SELECT period_id || ',' || class_id || ',' || latitude || ',' || longitude FROM period_table");
                return stored[0] != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("2,12,26.14,91.73", stored[0]);
        // The section row's period is updated to the chosen one.
        assertEquals("2", query("SELECT period_id FROM OrganizationSection WHERE school_class_id = 12"));
    }

    @Test
    public void samePeriodOpensAttendanceListWithoutANewPeriodRow() throws Exception {
        // The same-period option reuses the section's stored period 3 and needs no GPS fix before
        // it opens the list.
        PeriodsActivity activity = start(3);
        activity.findViewById(R.id.lly_same_period).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentAttendanceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Period 3", next.getStringExtra("period"));
        // No row is written to period_table on this path.
        assertNull(query("SELECT id FROM period_table"));
    }
}
