/*
 * Robolectric test of the single-face attendance screen opened in group mode from the attendance
 * list, with static helpers from StudentClass driving camera frames and database checks. It first
 * marks one student, then shows a face that matches two look-alike students and picks one of them
 * from the dialog that lists them. It checks that only the first student and the picked student
 * are recorded.
 */
package com.calralio.riims.student.attendance.single;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.LocationUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.calralio.riims.StaffFixtures.fix;
import static com.calralio.riims.StudentClass.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StudentFaceAttendanceSingleDatTest {

    /**
     * Adds the enrolment-list rows flagged present to the attendance transactions marked present.
     * A student recorded in both places yields 2, and an unrecorded one yields 0.
     */
    private static int present(int student) {
        return count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(student))
                + count("SELECT * FROM student_attendance_transaction_table WHERE student_id = ? AND present = 1", uuid(student));
    }

    @Test
    public void wholeClassFromGroupFileWithLookAlikePicked() throws Exception {
        // Students 2 and 3 look alike.
        setUp(1, 2, 3, 3);
        StudentAttendanceListActivity list = openList();
        list.findViewById(R.id.group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_single).performClick();
        Intent next = fromList(StudentFaceAttendanceSingleDat.class);
        StudentFaceAttendanceSingleDat screen = Robolectric.buildActivity(StudentFaceAttendanceSingleDat.class, next).setup().get();
        afterLicence(screen);
        new LocationUpdate(screen, screen, true);
        fix(20);
        FaceOverlayView preview = find(screen, FaceOverlayView.class);
        startCamera(preview);
        FaceTrackingView faces = find(screen, FaceTrackingView.class);

        for (int i = 0; i < 3; i++) show(preview.camera, faces, 1);
        // After three frames of the same face, student 0 must be recorded in both tables and
        // touchIndex must be back at -1, with the screen scanning for another face.
        waitFor("student 0 present, scanning again", () -> present(0) == 2 && faces.touchIndex == -1);
        assertEquals(1, count("SELECT * FROM period_table WHERE attendance_taken = 1 AND period_id = ?", PERIOD));

        show(preview.camera, faces);
        for (int i = 0; i < 3; i++) show(preview.camera, faces, 3);
        Dialog twins = ShadowDialog.getLatestDialog();
        RecyclerView choices = twins.findViewById(R.id.twinse_list);
        // Both look-alikes must be bound as rows before the tap below can find the row for Student
        // 3.
        waitFor("look-alikes listed", () -> choices.getChildCount() == 2);
        tapRow(choices, R.id.name, "Name: Student 3", R.id.liner);
        waitFor("student 3 present", () -> present(3) == 2);
        assertEquals(0, present(2));
        assertEquals(0, present(1));
        // Two transaction rows in all: one for student 0 and one for the picked student 3.
        assertEquals(2, count("SELECT * FROM student_attendance_transaction_table"));
    }
}
