/*
 * Tests manual staff attendance against a geofence. Before each test, setUp prepares the device,
 * the geofence and role 1, and tearDown closes the screens afterwards. The first test goes from
 * the staff list's manual button to StaffManualAttendance, unticks Bina and proceeds with a fix 60
 * m out. It expects only staff 101 stored, with manual=1, present and an in time. The second
 * starts the screen directly, proceeds with a fix 150 m out and presses OK on the dialog. It
 * expects no transaction and is_present left at "0".
 */
package com.calralio.riims.staff.attendance;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.school.attendance.single.StaffAttendanceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Arrays;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffManualAttendanceTest {

    @Before
    public void setUp() {
        device();
        geofence();
        prefs().setPref("ROLEID", "1");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void tickedAbsenteesStoredAsManualInsideTheGeofence() {
        insert(staff(101, "Asha"), staff(102, "Bina"));
        StaffAttendanceListActivity list = start(StaffAttendanceListActivity.class, new Intent(app(), StaffAttendanceListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.manual).performClick();
        // A one-element array lets the wait lambda keep the started intent, because a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);

        StaffManualAttendance manual = start(StaffManualAttendance.class, next[0]);
        RecyclerView absentees = manual.findViewById(R.id.twinse_list);
        // Laying out the list creates both row views, so they can be found by name and clicked.
        absentees.measure(0, 0);
        absentees.layout(0, 0, 480, 800);
        assertEquals(2, absentees.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Rows are matched by their name text rather than by position. Only Bina's box is
            // clicked, so Asha (101) is the single row the assertions below expect.
            if (((TextView) absentees.getChildAt(i).findViewById(R.id.stu_name)).getText().toString().equals("Bina")) {
                absentees.getChildAt(i).findViewById(R.id.attendance_check).performClick();  // untick
            }
        }
        manual.findViewById(R.id.btn_proceed).performClick();
        // The fix is given only after proceed is pressed, and the test expects 60 m to count as
        // inside and the screen to finish.
        fix(60);
        assertTrue(manual.isFinishing());
        waitFor(() -> rows("SELECT * FROM staff_transaction_table").size() == 1);
        assertEquals("[{staffId=101, manual=1}]", rows("SELECT staffId, manual FROM staff_transaction_table").toString());
        assertEquals("[{uuid=101}]", rows("SELECT uuid FROM staff_enrollment_list_table WHERE is_present = '1' AND in_time != ''").toString());
    }

    @Test
    public void outsideTheGeofenceNothingIsStored() {
        // The list is cast to Serializable so putExtra stores it under Attendance_List, the extra
        // the list screen's intent would otherwise carry.
        Intent intent = new Intent(app(), StaffManualAttendance.class)
                .putExtra("Attendance_List", (Serializable) Arrays.asList(staff(101, "Asha")));
        insert(staff(101, "Asha"));
        StaffManualAttendance manual = start(StaffManualAttendance.class, intent);
        manual.findViewById(R.id.btn_proceed).performClick();
        fix(150);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(manual.isFinishing());
        // Lets queued main-thread work run before the tables are read, so a late write would still
        // be seen.
        idle();
        assertEquals(0, rows("SELECT * FROM staff_transaction_table").size());
        assertEquals("0", rows("SELECT is_present FROM staff_enrollment_list_table").get(0).get("is_present"));
    }
}
