/*
 * Robolectric tests of group face attendance for staff. setUp uses the staff fixtures to register
 * the device and a geofence, sets role and front camera, inserts two staff and writes the school's
 * enrolment file, which maps face ids 7 and 8 to staff uuids 101 and 102. A test builds the
 * screen, skips the licence step with pastLicence and then calls openCamera. It then feeds camera
 * frames through FaceFrames.show and checks who is marked present and which transactions are
 * stored.
 */
package com.calralio.riims.school.attendance.multiple;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.FaceFrames;
import com.calralio.riims.FaceFrames.Face;
import com.calralio.riims.R;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffPotraitAttendanceTest {
    /**
     * The screen under test; tearDown closes it with the other screens.
     */
    private StaffPotraitAttendance screen;
    /**
     * Read from the screen by reflection in openCamera; frames are drawn into it and its
     * touchIndex is checked.
     */
    private FaceTrackingView faceView;
    /**
     * Read from the screen by reflection; its camera receives the simulated frames.
     */
    private CameraPreview preview;

    @Before
    public void setUp() {
        device();
        geofence();
        prefs().setPref("ROLEID", "1");
        prefs().setPref("CAM_CONFIG", "front");
        insert(staff(101, "Asha"), staff(102, "Bina"));
        // Each pair is a face id followed by the staff uuid enrolled under it, all in the school's
        // file in the staff directory.
        enrol(new File(staffDir(), SCHOOL + ".dat"), 7, "101", 8, "102");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * Returns the first shown dialog that contains the imgg view, or null when none is showing.
     */
    private static Dialog faceDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.imgg) != null) return d;
        return null;
    }

    /**
     * Staff rows marked present, ordered by uuid so the indexes checked below are stable.
     */
    private List<Map<String, String>> present() {
        return rows("SELECT uuid, in_time FROM staff_enrollment_list_table WHERE is_present = '1' ORDER BY uuid");
    }

    /** Behind the licence dialog: what onCreate does once FSDK.ActivateLibrary accepts the key. */
    private void pastLicence() {
        FrameLayout root = new FrameLayout(screen);
        // A bare FrameLayout replaces rootLayout by reflection and becomes the content, then
        // requestPermissions is called directly, so the screen continues as if the library had
        // accepted its key.
        setField(screen, "rootLayout", root);
        screen.setContentView(root);
        call(screen, "requestPermissions");
    }

    /** The GPS fix comes and the camera's surface is laid out. */
    private void openCamera() {
        fix(20);
        // The camera views are read only after the fix; the last test shows they exist only once a
        // fix has arrived.
        faceView = field(screen, "cameraView");
        preview = field(screen, "cameraPreview");
        // The surface callbacks are called by hand so the preview acts as if its surface were laid
        // out at 480 by 640.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
    }

    @Test
    public void groupOfStaffMarkedOneAfterAnother() {
        // The flow starts from the staff list, as a user would reach the group screen.
        StaffAttendanceListActivity list = start(StaffAttendanceListActivity.class, new Intent(app(), StaffAttendanceListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Waits until both inserted staff are listed before the group button is used.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.group).performClick();
        // The single option in the chooser dialog leads to the portrait attendance screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_single).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(StaffPotraitAttendance.class.getName(), next.getComponent().getClassName());

        screen = start(StaffPotraitAttendance.class, next);
        // Before the licence step is skipped, the screen shows the dat-file error alert.
        assertEquals(screen.getString(R.string.dat_file_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pastLicence();
        openCamera();

        // Face id 99 is not in the enrolment file, so nobody is marked.
        FaceFrames.show(preview.camera, faceView, new Face(99, 60, 40, 150), 3);  // a stranger
        FaceFrames.show(preview.camera, faceView, null, 1);
        assertEquals(0, present().size());
        // Face id 7 is enrolled under uuid 101, and the dialog shows that staff member's name.
        FaceFrames.show(preview.camera, faceView, new Face(7, 60, 40, 150), 2);
        assertEquals("Asha", ((TextView) faceDialog().findViewById(R.id.name)).getText().toString());
        // touchIndex returning to -1 shows that the face view is ready for the next person.
        waitFor(() -> present().size() == 1 && faceView.touchIndex == -1);
        FaceFrames.show(preview.camera, faceView, null, 1);
        // Face id 8 maps to uuid 102, so after it both staff are present.
        FaceFrames.show(preview.camera, faceView, new Face(8, 80, 60, 160), 2);
        waitFor(() -> present().size() == 2);
        assertEquals("101", present().get(0).get("uuid"));
        assertEquals("102", present().get(1).get("uuid"));
        // One attendance transaction is stored for each marked staff member.
        waitFor(() -> rows("SELECT staffId FROM staff_transaction_table").size() == 2);
        assertEquals("[{staffId=101}, {staffId=102}]", rows("SELECT staffId FROM staff_transaction_table ORDER BY staffId").toString());
    }

    @Test
    public void lookAlikePickedFromTwinsListIsTheOnlyOneMarked() {
        // Chitra (103) and Dipa (104) look alike: the same face pattern
        insert(staff(103, "Chitra"), staff(104, "Dipa"));
        // Both new staff are enrolled under the same face id 9, so one face matches two people.
        enrol(new File(staffDir(), SCHOOL + ".dat"), 9, "103", 9, "104");
        // The StaffList extra limits the screen to these two staff.
        screen = start(StaffPotraitAttendance.class, new Intent(app(), StaffPotraitAttendance.class)
                .putExtra("StaffList", new ArrayList<>(Arrays.asList(staff(103, "Chitra"), staff(104, "Dipa")))));
        pastLicence();
        openCamera();

        FaceFrames.show(preview.camera, faceView, new Face(9, 60, 40, 150), 2);
        RecyclerView twins = ShadowDialog.getLatestDialog().findViewById(R.id.twinse_list);
        // The twins list is measured and laid out by hand so its rows exist as children.
        twins.measure(0, 0);
        twins.layout(0, 0, 480, 800);
        assertEquals(2, twins.getChildCount());
        for (int i = 0; i < twins.getChildCount(); i++) {
            View row = twins.getChildAt(i);
            // Only the row labelled with the second twin's name is clicked.
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals("Name: Dipa")) row.findViewById(R.id.liner).performClick();
        }
        waitFor(() -> rows("SELECT staffId FROM staff_transaction_table").size() == 1);
        // Only the chosen twin, uuid 104, is marked present.
        assertEquals("[{uuid=104}]", rows("SELECT uuid FROM staff_enrollment_list_table WHERE is_present = '1'").toString());
    }

    @Test
    public void cameraOpensOnComingBackWithGpsTurnedOn() {
        // GPS is off when the screen starts, so skipping the licence sends the user to location
        // settings first.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        screen = start(StaffPotraitAttendance.class, new Intent(app(), StaffPotraitAttendance.class));
        pastLicence();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);  // turned on in the settings
        // Returning to the screen with GPS now on and then giving a fix is what creates the camera
        // view.
        comeBack(screen);
        fix(20);
        assertNotNull(field(screen, "cameraView"));
    }
}
