/*
 * Tests manual student attendance against the school geofence. tickAndProceed sets up a class of
 * three and waits for the list to read its section mode. It then follows the manual button to
 * ManualAttendance, ticks Student 0 and Student 2, presses proceed and feeds a fix at the given
 * distance. At 40 m both ticked students are expected stored as manual and present for PERIOD, the
 * period is flagged attendance_taken, and Student 1 stays absent. At 500 m a dialog is expected to
 * show about 500, and after OK nothing is stored and the screen finishes.
 */
package com.calralio.riims.student.attendance;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.calralio.riims.StaffFixtures.fix;
import static com.calralio.riims.StudentClass.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManualAttendanceTest {

    /** Manual entry from the class list, students 0 and 2 ticked, Proceed, then a fix that far from school. */
    private static ManualAttendance tickAndProceed(double metresFromSchool) throws Exception {
        setUp(1, 2, 3);
        StudentAttendanceListActivity list = openList();
        // The manual button is clicked only after aiModeEnabled turns true, so the list has read
        // its section mode first.
        waitFor("section mode read", () -> list.aiModeEnabled);
        list.findViewById(R.id.manual).performClick();
        Intent next = fromList(ManualAttendance.class);
        ManualAttendance manual = Robolectric.buildActivity(ManualAttendance.class, next).setup().get();
        RecyclerView rows = manual.findViewById(R.id.twinse_list);
        // Waiting for three children ensures every absent row is laid out before tapRow looks one
        // up by its name.
        waitFor("absent students listed", () -> rows.getChildCount() == 3);
        tapRow(rows, R.id.attendance_name, "Student 0", R.id.attendance_check);
        tapRow(rows, R.id.attendance_name, "Student 2", R.id.attendance_check);
        manual.findViewById(R.id.btn_proceed).performClick();
        // The fix comes after proceed, so it answers the location request that proceed makes.
        fix(metresFromSchool);
        return manual;
    }

    @Test
    public void tickedStudentsStoredAsManualInsideGeofence() throws Exception {
        ManualAttendance manual = tickAndProceed(40);
        waitFor("attendance stored", () -> count("SELECT * FROM student_attendance_transaction_table") == 2
                && count("SELECT * FROM period_table WHERE attendance_taken = 1") == 1);
        for (int student : new int[]{0, 2}) {
            assertEquals(1, count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(student)));
            assertEquals(1, count("SELECT * FROM student_attendance_transaction_table WHERE student_id = ? AND manual = 1 AND present = 1"
                    + " AND latitude = ? AND period_id = ?", uuid(student), String.valueOf(LAT + 40 / 111_195.0), PERIOD));
        }
        assertEquals(0, count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(1)));
        assertTrue(manual.isFinishing());
    }

    @Test
    public void outsideGeofenceIsRefused() throws Exception {
        ManualAttendance manual = tickAndProceed(500);
        Dialog distance = ShadowDialog.getLatestDialog();
        String shown = ((TextView) distance.findViewById(R.id.tv_distance)).getText().toString();
        // Non-digits are stripped from the shown distance and a difference of up to 2 from 500 is
        // allowed. For example, "498 m" becomes 498 and passes.
        assertTrue(shown, Math.abs(Integer.parseInt(shown.replaceAll("\\D", "")) - 500) <= 2);
        distance.findViewById(R.id.btn_ok).performClick();
        // The always-true wait only gives queued work a turn before the test checks that nothing
        // was written.
        waitFor("nothing stored", () -> true);
        assertEquals(0, count("SELECT * FROM student_attendance_transaction_table"));
        assertEquals(0, count("SELECT * FROM student_enrollment_list_table WHERE is_present = 1"));
        assertTrue(manual.isFinishing());
    }
}
