/*
 * Tests peer attendance: a signed-in staff member looks up a colleague by staff code, the
 * colleague's template downloads, and a roster dialog offers the punch types. The face screen then
 * stores a punch flagged as peer from back-camera frames. After the staff home uploads the punch,
 * a second lookup of the same code finds Check In disabled. TestServer is a JUnit rule, and its
 * stand data holds the uploaded attendance checked at the end.
 */
package com.calralio.riims.school.attendance.single;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.calralio.riims.FaceFrames;
import com.calralio.riims.FaceFrames.Face;
import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.staff.HomeStaffActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadAttendanceActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() {
        device();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** The back camera in portrait: the front camera's frame with its rows in reverse order. */
    private static byte[] backCamera(byte[] front, int width, int height) {
        // Cloning keeps the full array length, including any bytes after the first height rows,
        // while the loop overwrites only those rows of width bytes each. For example, with width 4
        // and height 2, bytes 0 to 3 move to 4 to 7 and bytes 4 to 7 move to 0 to 3.
        byte[] back = front.clone();
        for (int row = 0; row < height; row++) System.arraycopy(front, row * width, back, (height - 1 - row) * width, width);
        return back;
    }

    @Test
    public void peerLookedUpTemplateFetchedFacePunchedAsPeer() {
        enrolOnServer(server, 2001, 7);
        // Pattern 8 is the face shown later on the punch screen, so only uuid 2002 can match it.
        enrolOnServer(server, 2002, 8);  // Bikash Roy, staff code T2002
        HomeStaffActivity home = start(HomeStaffActivity.class, server.signIn(TestServer.STAFF));
        tile(home, "Peer Attendance");
        DownloadAttendanceActivity lookup = start(DownloadAttendanceActivity.class, TestServer.next(home));
        ((EditText) lookup.findViewById(R.id.emp_id_for_download)).setText("T2002");
        lookup.findViewById(R.id.download_data).performClick();
        waitFor(() -> lookup.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        lookup.findViewById(R.id.btn_next).performClick();
        // The dialog is read from the lookup screen's own field, because the latest dialog could
        // instead be the one the staff home shows.
        Dialog[] roster = {field(lookup, "rosterDialog")};  // not the staff home's own roster dialog
        waitFor(() -> {
            // Queued downloads are run on each poll until the roster dialog appears, and by then
            // the template file checked below must exist.
            runDownloads();
            return roster[0].isShowing();
        });
        // The template is saved under the colleague's uuid, 2002, and not under the staff code
        // T2002.
        assertEquals(true, new File(staffDir(), "2002.dat").exists());
        ((RadioGroup) roster[0].findViewById(R.id.radioGroup_roster_type)).getChildAt(0).performClick();
        RadioGroup punchTypes = roster[0].findViewById(R.id.radioGroup_punch_type);
        assertTrue(punchTypes.getChildAt(0).isEnabled());  // no Check In of T2002 today
        punchTypes.getChildAt(0).performClick();
        roster[0].findViewById(R.id.card_proceed).performClick();
        Intent toPunch = shadowOf(lookup).getNextStartedActivity();

        StaffFaceAttendanceSingleDat screen = start(StaffFaceAttendanceSingleDat.class, toPunch);
        // behind the licence dialog: what onCreate does once FSDK.ActivateLibrary accepts the key
        FrameLayout root = new FrameLayout(screen);
        setField(screen, "rootLayout", root);
        screen.setContentView(root);
        call(screen, "requestPermissions");  // no geofence in this school: the camera opens
        FaceAttendanceView faceView = field(screen, "faceCameraView");
        OverlayView preview = field(screen, "overlayView");
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        Camera.Size size = preview.camera.getParameters().getPreviewSize();
        // At most three frames are sent, and the loop stops as soon as the screen finishes, so no
        // frame reaches a closed screen.
        for (int i = 0; i < 3 && !screen.isFinishing(); i++) {
            byte[] frame = FaceFrames.frame(FaceFrames.Camera.FRONT_PORTRAIT, size.width, size.height, new Face(8, 150, 240, 170));
            // The frame is built for the front camera and then has its rows flipped, so it matches
            // what the screen reads from the back camera.
            shadowOf(preview.camera).invokePreviewCallback(backCamera(frame, size.width, size.height));
            faceView.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
        }
        waitFor(() -> screen.isFinishing() && rows("SELECT * FROM staff_transaction_table").size() == 1);
        Map<String, String> punch = rows("SELECT * FROM staff_transaction_table").get(0);
        assertEquals("2002", punch.get("staffId"));
        assertEquals("1", punch.get("isPeer"));
        assertEquals("Bikash Roy", punch.get("staffName"));
        // ISPEER is back to "0" after the punch.
        assertEquals("0", prefs().getPref("ISPEER"));

        comeBack(home);  // the home uploads the punch
        waitFor(() -> server.stand.where("staff_attendance", "uuid", "2002").size() == 1);
        ((EditText) lookup.findViewById(R.id.emp_id_for_download)).setText("T2002");
        lookup.findViewById(R.id.download_data).performClick();
        waitFor(() -> lookup.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
        lookup.findViewById(R.id.btn_next).performClick();
        assertTrue(roster[0].isShowing());
        // Check In is now disabled because the server holds a Check In for T2002 today.
        assertFalse(punchTypes.getChildAt(0).isEnabled());
    }
}
