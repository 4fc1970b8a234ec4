/*
 * Drives one group attendance run under Robolectric, from the staff list through identify,
 * look-alike choice and blink check, ending in the database rows. Frames carrying face patterns
 * are fed to each camera preview. Each landscape screen stops at its licence dialog, so the test
 * sets the static lists and fields that onCreate would fill, and clears the ones that keep entries
 * between tests. One of the two identified matches is shared by two staff members, and the test
 * unticks one of them. It then checks that the one sampled record needs a blink before the submit
 * dialog can save two punches and mark two staff present.
 */
package com.calralio.riims.school.attendance.multiple.landscape;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.FaceFrames;
import com.calralio.riims.FaceFrames.Face;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.school.attendance.single.StaffAttendanceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffLandscapeIdentifyTest {
    @Before
    public void setUp() {
        device();
        geofence();
        prefs().setPref("ROLEID", "1");
        prefs().setPref("CAM_CONFIG", "front");
        prefs().setPref("BLINK_PERCENTAGE", "30");
        // Chitra (103) and Dipa (104) look alike: the same face pattern
        insert(staff(101, "Asha"), staff(103, "Chitra"), staff(104, "Dipa"));
        // The arguments after the file pair a face pattern with a uuid. Pattern 7 belongs to Asha
        // (101), and pattern 9 is shared by Chitra and Dipa, which matches the mapping used for
        // the sampled record further down.
        enrol(new File(staffDir(), SCHOOL + ".dat"), 7, "101", 9, "103", 9, "104");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * RecyclerView creates its row views only during layout, so without the measure and layout
     * calls getChildCount stays zero and the action never runs. Only rows that fit in the 480 by
     * 800 bounds are visited.
     */
    private static void eachRow(RecyclerView list, Consumer<View> action) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) action.accept(list.getChildAt(i));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void groupIdentifiedLookAlikeDroppedSampleVerifiedByBlink() throws InterruptedException {
        StaffAttendanceListActivity list = start(StaffAttendanceListActivity.class, new Intent(app(), StaffAttendanceListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Three rows stand for the three staff inserted in setUp, which confirms that the list has
        // loaded before the group button is tapped.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        list.findViewById(R.id.group).performClick();
        // Tapping the multiple option in the mode dialog starts the identify screen, and its
        // intent is read back from the list's shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_multiple).performClick();
        Intent toIdentify = shadowOf(list).getNextStartedActivity();

        StaffLandscapeIdentify identify = start(StaffLandscapeIdentify.class, toIdentify);
        // The alert shows the licence failure message, so onCreate went no further and the steps
        // below stand in for the rest of it.
        assertEquals(identify.getString(R.string.dat_file_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // behind the licence dialog: what onCreate does once FSDK.ActivateLibrary accepts the key
        FrameLayout root = new FrameLayout(identify);
        setField(identify, "rootLayout", root);
        identify.setContentView(root);
        StaffLandscapeIdentify.staffList = (List<StaffEnrollmentTable>) identify.getIntent().getSerializableExtra("StaffList");
        // recognizedList is static and would otherwise carry matches left by an earlier test into
        // this one.
        StaffLandscapeIdentify.recognizedList.clear();
        call(identify, "requestCameraPermissions");
        fix(30);
        FaceTrackingView identifyView = field(identify, "faceView");
        IdentifyCameraPreview identifyPreview = field(identify, "preview");
        // No real surface exists under Robolectric, so the surface callbacks are called by hand
        // with a 480 by 640 portrait size.
        identifyPreview.surfaceCreated(identifyPreview.getHolder());
        identifyPreview.surfaceChanged(identifyPreview.getHolder(), 0, 480, 640);
        FaceFrames.show(identifyPreview.camera, identifyView, new Face(7, 60, 40, 150), 2);
        // A frame without a face sits between the two faces, so the pattern 9 face is seen as a
        // second, separate person.
        FaceFrames.show(identifyPreview.camera, identifyView, null, 1);
        FaceFrames.show(identifyPreview.camera, identifyView, new Face(9, 80, 60, 150), 2);
        // Two pending verifications are expected, one for pattern 7 (Asha) and one for pattern 9,
        // which both Chitra and Dipa match.
        assertEquals(2, StaffLandscapeIdentify.pendingVerifications.size());
        identify.findViewById(R.id.submit).performClick();

        Intent toSimilar = shadowOf(identify).getNextStartedActivity();
        assertEquals(StaffLandscapeSimilarFaces.class.getName(), toSimilar.getComponent().getClassName());
        StaffLandscapeSimilarFaces similar = start(StaffLandscapeSimilarFaces.class, toSimilar);
        eachRow(similar.findViewById(R.id.twinse_list), row -> {
            // Each row is matched by its name text, so only Dipa's checkbox is clicked and Chitra
            // stays ticked for the shared pattern.
            if (((TextView) row.findViewById(R.id.attendance_name)).getText().toString().equals("Dipa")) {
                row.findViewById(R.id.attendance_check).performClick();  // not here: untick
            }
        });
        similar.findViewById(R.id.btn_proceed).performClick();

        Intent toVerify = shadowOf(similar).getNextStartedActivity();
        StaffLandscapeVerify verify = start(StaffLandscapeVerify.class, toVerify);
        assertEquals("FaceSDK activation failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // behind the licence dialog: what onCreate does once FSDK.ActivateLibrary accepts the key
        StaffLandscapeVerify.attendanceList = (List<StaffAttendanceTransactionTable>) verify.getIntent().getSerializableExtra("Attendence_list");
        // After the untick, the two records left are Asha and Chitra.
        assertEquals(2, StaffLandscapeVerify.attendanceList.size());
        StaffLandscapeVerify.multipleAttendance.clear();
        verify.checkedItems = new ArrayList<>(StaffLandscapeVerify.attendanceList);
        // Sampling with a count of 1 picks one of the two records, and which one is not fixed in
        // advance.
        StaffLandscapeVerify.sampledAttendance = verify.sampleList(StaffLandscapeVerify.attendanceList, 1);
        FrameLayout verifyRoot = new FrameLayout(verify);
        setField(verify, "rootLayout", verifyRoot);
        verify.setContentView(verifyRoot);
        StaffLandscapeVerify.staffList = (List<StaffEnrollmentTable>) verify.getIntent().getSerializableExtra("StaffList");
        call(verify, "openCamera");
        VerifyFaceOverlay verifyView = field(verify, "overlay");
        VerifyCameraPreview verifyPreview = field(verify, "cameraView");
        verifyPreview.surfaceCreated(verifyPreview.getHolder());
        verifyPreview.surfaceChanged(verifyPreview.getHolder(), 0, 480, 640);

        verify.findViewById(R.id.submit).performClick();  // nobody has blinked yet
        assertTrue(!StaffLandscapeVerify.verified);
        // The sampled staff member decides which face must blink. For example, a sample of 101
        // means pattern 7, and a sample of 103 means pattern 9.
        int sampled = StaffLandscapeVerify.sampledAttendance.get(0).getStaffId().equals("101") ? 7 : 9;
        FaceFrames.show(verifyPreview.camera, verifyView, new Face(sampled, 60, 40, 150), 2);
        // An open, then closed, then open sequence of eyes on the same face forms the blink that
        // sets verified.
        FaceFrames.show(verifyPreview.camera, verifyView, new Face(sampled, 60, 40, 150).eyesClosed(), 2);
        FaceFrames.show(verifyPreview.camera, verifyView, new Face(sampled, 60, 40, 150), 2);
        assertTrue(StaffLandscapeVerify.verified);
        verify.findViewById(R.id.submit).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        // The second submit shows this same dialog object again, which is why its button can still
        // be clicked through the saved reference.
        check.onBackPressed();  // the check list is put away, then opened again
        verify.findViewById(R.id.submit).performClick();
        check.findViewById(R.id.submit_button).performClick();
        assertTrue(verify.isFinishing() && identify.isFinishing());
        CountDownLatch written = new CountDownLatch(1);
        // AsyncTask.execute queues on the serial executor, so the latch opens only after the
        // earlier queued tasks finish. The ten-second bound stops the test from hanging.
        AsyncTask.execute(written::countDown);  // runs after the submit's writes
        assertTrue(written.await(10, TimeUnit.SECONDS));
        assertEquals(2, rows("SELECT staffId FROM staff_transaction_table").size());
        // Dipa (104) is missing because she was unticked on the look-alike screen.
        assertEquals("[{uuid=101}, {uuid=103}]", rows("SELECT uuid FROM staff_enrollment_list_table WHERE is_present = '1' ORDER BY uuid").toString());
    }
}
