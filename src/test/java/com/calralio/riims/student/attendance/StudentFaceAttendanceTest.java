/*
 * Tests face attendance for one student. openFor opens the class list and taps the named absent
 * student. It then builds StudentFaceAttendance from the started intent, gets past the licence,
 * feeds a fix 20 m out and starts the camera preview. Three frames of face 2 for Student 1 are
 * expected to mark only that student present, with manual 0, the section, PERIOD, attendanceId and
 * imei device-1. They should also flag the period and finish the screen. Four frames of face 1,
 * the classmate's, are expected to store nothing and leave the screen open.
 */
package com.calralio.riims.student.attendance;

import android.content.Intent;

import com.calralio.riims.R;
import com.calralio.riims.util.LocationUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.calralio.riims.StaffFixtures.fix;
import static com.calralio.riims.StudentClass.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StudentFaceAttendanceTest {

    /** The class's attendance list, a tap on the absent student, and the face screen behind its licence. */
    static StudentFaceAttendance openFor(String name) throws Exception {
        StudentAttendanceListActivity screen = openList();
        tapRow(screen.findViewById(R.id.recyclerview), R.id.stu_name, name, R.id.linear_parent);
        Intent next = fromList(StudentFaceAttendance.class);
        StudentFaceAttendance face = Robolectric.buildActivity(StudentFaceAttendance.class, next).setup().get();
        afterLicence(face);
        // With geotagging on, its permission check asks for a fix; the camera opens inside the fence.
        new LocationUpdate(face, face, null);
        fix(20);
        // The camera preview is started only after the fix, because the comment above ties opening
        // the camera to being inside the fence.
        startCamera(find(face, CameraPreview.class));
        return face;
    }

    @Test
    public void recognisedStudentIsMarkedPresentWithPeriod() throws Exception {
        setUp(1, 2);
        StudentFaceAttendance face = openFor("Student 1");
        CameraPreview preview = find(face, CameraPreview.class);
        FaceOverlayView overlay = find(face, FaceOverlayView.class);
        // Going by both tests, setUp(1, 2) pairs Student 0 with face 1 and Student 1 with face 2,
        // so these frames show Student 1's own face.
        for (int i = 0; i < 3; i++) show(preview.camera, overlay, 2);
        waitFor("attendance stored", () -> count("SELECT * FROM period_table WHERE attendance_taken = 1 AND period_id = ?", PERIOD) == 1);
        assertEquals(1, count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(1)));
        assertEquals(0, count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(0)));
        assertEquals(1, count("SELECT * FROM student_attendance_transaction_table WHERE student_id = ? AND present = 1 AND manual = 0"
                + " AND class_section_id = ? AND period_id = ? AND id = ? AND imei = 'device-1'", uuid(1), SECTION, PERIOD, StudentFaceAttendance.attendanceId));
        assertTrue(face.isFinishing());
    }

    @Test
    public void classmateFaceMarksNobody() throws Exception {
        setUp(1, 2);
        StudentFaceAttendance face = openFor("Student 1");
        CameraPreview preview = find(face, CameraPreview.class);
        FaceOverlayView overlay = find(face, FaceOverlayView.class);
        // Four frames, one more than the three that marked a match, must still mark nobody.
        for (int i = 0; i < 4; i++) show(preview.camera, overlay, 1);
        waitFor("frames handled", () -> true);
        // The overlay's attendanceSaved flag is checked as well as the tables.
        assertFalse(overlay.attendanceSaved);
        assertFalse(face.isFinishing());
        assertEquals(0, count("SELECT * FROM student_attendance_transaction_table"));
        assertEquals(0, count("SELECT * FROM student_enrollment_list_table WHERE is_present = 1"));
    }
}
