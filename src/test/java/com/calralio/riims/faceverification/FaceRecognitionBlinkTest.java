/*
 * Drives face-recognition attendance end to end under Robolectric: a class list opens the identify
 * screen, which leads to the look-alike picker and then the check screen. There, sampled students
 * must be shown to the camera before the class is stored. Screens are built by hand from the
 * intents each one starts, and static fields are filled in as their onCreate would fill them after
 * activation. The stored rows are then checked with SQL counts, including the location from
 * fix(30). A second test covers the leave-check dialog and shows that Cancel keeps the identified
 * class and its sample.
 */
package com.calralio.riims.faceverification;

import android.content.Intent;
import android.hardware.camera2.CameraManager;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.LocationUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.calralio.riims.StaffFixtures.fix;
import static com.calralio.riims.StudentClass.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionBlinkTest {
    // Student 3 looks like student 2; students 0, 1 and 2 are in class.
    private static final int[] FACES = {1, 2, 3, 3};

    /**
     * Takes the intent the screen last started, asserts it targets the expected class and returns
     * it so the next screen can be built from it; it throws if nothing was started.
     */
    private static Intent next(android.app.Activity screen, Class<?> expected) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void identifiedClassVerifiedBySampleIsStoredWithLocation() throws Exception {
        // FACES gives each student index a face, so students 2 and 3 share face 3.
        setUp(FACES);
        StudentAttendanceListActivity list = openList();
        list.findViewById(R.id.group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_multiple).performClick();

        FaceRecognitionBlinkIdentify identify = Robolectric.buildActivity(FaceRecognitionBlinkIdentify.class,
                fromList(FaceRecognitionBlinkIdentify.class)).setup().get();
        afterLicence(identify);
        // As its onCreate after activation: the class list, then a fix that opens the camera.
        FaceRecognitionBlinkIdentify.enrollmentList = StudentAttendanceListActivity.enrolledStudents;
        // The identify screen is both arguments; fix(30) then supplies the location that opens the
        // camera and is later stored with each row.
        new LocationUpdate(identify, identify, true);
        fix(30);
        CameraPreview preview = find(identify, CameraPreview.class);
        startCamera(preview);
        // Faces 1, 2 and 3 reach the tracker; face 3 matches both student 2 and student 3, which
        // sends the flow to the look-alike picker.
        show(preview.camera, find(identify, CameraTrackerView.class), 1, 2, 3);
        identify.verifyButton.performClick();

        FaceRecognitionBlinkSimilarFaces similar = Robolectric.buildActivity(FaceRecognitionBlinkSimilarFaces.class,
                next(identify, FaceRecognitionBlinkSimilarFaces.class)).setup().get();
        RecyclerView lookAlikes = similar.findViewById(R.id.twinse_list);
        // Two rows are expected, student 2 and student 3, because both have face 3.
        waitFor("look-alikes listed", () -> lookAlikes.getChildCount() == 2);
        // After this tap on student 3's row, only students 0 to 2 carry on: the check screen gets
        // three rows and student 3 is never marked present.
        tapRow(lookAlikes, R.id.attendance_name, "Student 3", R.id.attendance_check);
        similar.findViewById(R.id.btn_proceed).performClick();

        Intent toVerify = next(similar, FaceRecognitionBlinkVerify.class);
        FaceRecognitionBlinkVerify verify = Robolectric.buildActivity(FaceRecognitionBlinkVerify.class, toVerify).setup().get();
        afterLicence(verify);
        // As its onCreate after activation: the list, a sample of ceil(n / STD_VERIFY_FG), the camera.
        FaceRecognitionBlinkVerify.attendanceList = (List<StudentAttendanceTransactionTable>) toVerify.getSerializableExtra("Attendence_list");
        assertEquals(3, FaceRecognitionBlinkVerify.attendanceList.size());
        // With three rows and a divisor of 2, ceil(3 / 2f) = ceil(1.5) = 2 students are sampled
        // for checking.
        FaceRecognitionBlinkVerify.sampledList = verify.sampleAttendance(FaceRecognitionBlinkVerify.attendanceList, (int) Math.ceil(3 / 2f));
        call(verify, "openCamera");
        FaceOverlayView camera = find(verify, FaceOverlayView.class);
        startCamera(camera);
        FaceOverlayView2 faces = find(verify, FaceOverlayView2.class);

        // Each round shows that submitting is refused while a sampled name is unverified, and that
        // nothing is stored yet.
        for (StudentAttendanceTransactionTable sampled : FaceRecognitionBlinkVerify.sampledList) {
            verify.submitButton.performClick();
            assertEquals("Please verify all displayed names", ShadowToast.getTextOfLatestToast());
            assertEquals(0, count("SELECT * FROM student_attendance_transaction_table"));
            // The student id minus UUID0 indexes FACES; seven frames with that face and then one
            // empty frame verify one sampled name.
            for (int i = 0; i < 7; i++) show(camera.camera, faces, FACES[Integer.parseInt(sampled.getStudent_id()) - UUID0]);
            show(camera.camera, faces);
        }
        verify.submitButton.performClick();
        // Once every sampled name is verified, submit stores all three rows and marks one period
        // as taken; the wait allows for the store finishing later.
        waitFor("class stored present", () -> count("SELECT * FROM student_attendance_transaction_table") == 3
                && count("SELECT * FROM period_table WHERE attendance_taken = 1") == 1);
        for (int student = 0; student < 3; student++) {
            assertEquals(1, count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(student)));
            // Latitude must equal LAT plus 30 / 111195.0, about 0.00027, the same 30 that was
            // given to fix; longitude is unchanged.
            assertEquals(1, count("SELECT * FROM student_attendance_transaction_table WHERE student_id = ? AND present = 1 AND manual = 0"
                    + " AND latitude = ? AND longitude = ?", uuid(student), String.valueOf(LAT + 30 / 111_195.0), String.valueOf(LON)));
        }
        assertEquals(0, count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(3)));
    }

    /** The check screen as Identify opens it for these students, past its licence; Identify has closed. */
    private static FaceRecognitionBlinkVerify verifyFor(int... students) throws Exception {
        ArrayList<StudentAttendanceTransactionTable> found = new ArrayList<>();
        for (int student : students) {
            StudentAttendanceTransactionTable row = new StudentAttendanceTransactionTable();
            row.setStudent_id(uuid(student));
            row.setName("Student " + student);
            found.add(row);
        }
        // Clearing this static makes the check screen act as though Identify has already closed.
        FaceRecognitionBlinkIdentify.currentActivity = null;
        FaceRecognitionBlinkVerify verify = Robolectric.buildActivity(FaceRecognitionBlinkVerify.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceRecognitionBlinkVerify.class).putExtra("Attendence_list", found)).setup().get();
        afterLicence(verify);
        FaceRecognitionBlinkVerify.attendanceList = found;
        // Sampling 1 out of the 2 found rows leaves one name to verify.
        FaceRecognitionBlinkVerify.sampledList = verify.sampleAttendance(found, 1);
        call(verify, "openCamera");
        return verify;
    }

    @Test
    public void leavingTheCheckIsAskedFirstOkClosesItAndCancelKeepsTheClass() throws Exception {
        setUp(FACES);
        FaceRecognitionBlinkVerify leaving = verifyFor(0, 1);
        // Clearing only asks first; the screen must not finish before OK is pressed.
        leaving.findViewById(R.id.clearButton).performClick();
        assertFalse(leaving.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(leaving.isFinishing());

        // Registers camera "0" before the second screen is built, so it opens with a camera
        // available, unlike the first.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        FaceRecognitionBlinkVerify verify = verifyFor(0, 1);
        // Back press asks the same question instead of finishing at once.
        verify.onBackPressed();
        assertFalse(verify.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(verify.isFinishing());
        // the identified class and its sample are still there to check and store
        assertEquals(2, FaceRecognitionBlinkVerify.attendanceList.size());
        assertEquals(1, FaceRecognitionBlinkVerify.sampledList.size());
    }
}
