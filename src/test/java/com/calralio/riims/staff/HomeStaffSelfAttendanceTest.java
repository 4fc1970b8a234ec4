/*
 * Checks face self-attendance and punch uploads for a signed-in staff member. Punches are stored
 * in the staff transaction table, and opening the staff home uploads any still unsynced, marking
 * each synced only when the server accepts it. The main test enrols a face template on the server,
 * downloads it from the Self Attendance tile, and picks shift and punch type. It then drives the
 * punch screen by hand with synthetic camera frames until a punch is stored, and returns home to
 * upload it. The other tests cover an upload the server refuses and a staff member with no
 * template.
 */
package com.calralio.riims.staff;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.calralio.riims.FaceFrames;
import com.calralio.riims.FaceFrames.Face;
import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.school.attendance.single.StaffFaceAttendanceSingleDat;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeStaffSelfAttendanceTest {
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

    private static String today() {
        // Formats in the default time zone, so it matches the dates the app stores for the same
        // day.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A punch of the given staff member at 08:30 today, at school 101. */
    private static StaffAttendanceTransactionTable punchToday(String staffId) {
        StaffAttendanceTransactionTable punch = new StaffAttendanceTransactionTable();
        punch.setStaffId(staffId);
        punch.setOrganization_id("101");
        punch.setDate(today() + " 08:30:00");
        punch.setSelectedDate(today());
        return punch;
    }

    @Test
    public void ownTemplateFetchedFacePunchedAndStoredPunchesUploaded() {
        enrolOnServer(server, 2001, 7);  // Anita Das, the signed-in staff member
        Intent toHome = server.signIn(TestServer.STAFF);
        StaffAttendanceTransactionTable manual = punchToday("2003");  // taken on this phone without a face
        // Marked manual so the server's copy can be checked for "manual": "true".
        manual.setManual(true);
        db(() -> dao().insertStaffAttendanceTransaction(manual));

        HomeStaffActivity home = start(HomeStaffActivity.class, toHome);
        // Starting the home uploads the stored manual punch; the wait ends once the row is marked
        // synced.
        waitFor(() -> rows("SELECT * FROM staff_transaction_table WHERE isSynced = 1").size() == 1);
        // The server keys the uploaded punch by uuid, here the punch's staff id.
        List<JsonObject> sent = server.stand.where("staff_attendance", "uuid", "2003");
        assertEquals("true", sent.get(0).get("manual").getAsString());

        // Opens the home tile with this title.
        tile(home, "Self Attendance");
        // A one-slot array, so the lambda can hand the dialog it found back to the test.
        Dialog[] roster = new Dialog[1];
        waitFor(() -> {
            // Pending downloads are run on each poll, because the roster dialog appears only after
            // the template arrives.
            runDownloads();
            roster[0] = ShadowDialog.getLatestDialog();
            return roster[0] != null && roster[0].isShowing() && roster[0].findViewById(R.id.card_proceed) != null;
        });
        // The downloaded template is saved as 2001.dat in the staff folder.
        assertTrue(new File(staffDir(), "2001.dat").exists());
        ((RadioGroup) roster[0].findViewById(R.id.radioGroup_roster_type)).getChildAt(0).performClick();
        ((RadioGroup) roster[0].findViewById(R.id.radioGroup_punch_type)).getChildAt(0).performClick();
        // Proceeds with the first shift and the first punch type selected.
        roster[0].findViewById(R.id.card_proceed).performClick();
        Intent toPunch = shadowOf(home).getNextStartedActivity();

        StaffFaceAttendanceSingleDat screen = start(StaffFaceAttendanceSingleDat.class, toPunch);
        // behind the licence dialog: what onCreate does once FSDK.ActivateLibrary accepts the key
        FrameLayout root = new FrameLayout(screen);
        // Fills the private rootLayout field by reflection, since onCreate stops before setting
        // it.
        setField(screen, "rootLayout", root);
        screen.setContentView(root);
        call(screen, "requestPermissions");  // no geofence in this school: the camera opens
        // The private face view and camera overlay the screen built once its camera opened.
        android.view.View faceView = field(screen, "faceCameraView");
        android.view.SurfaceView preview = field(screen, "overlayView");
        ((android.view.SurfaceHolder.Callback) preview).surfaceCreated(preview.getHolder());
        ((android.view.SurfaceHolder.Callback) preview).surfaceChanged(preview.getHolder(), 0, 480, 640);
        // The overlay's private Camera, whose preview size sets the size of the synthetic frames.
        Camera camera = field(preview, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // At most three frames are fed, stopping early once a match finishes the screen; the face
        // view is drawn after each frame so its drawing code runs as on a device.
        for (int i = 0; i < 3 && !screen.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(FaceFrames.frame(FaceFrames.Camera.FRONT_PORTRAIT, size.width, size.height, new Face(7, 140, 220, 200)));
            faceView.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
        }
        // Done once the screen finishes and exactly one punch for 2001 is stored.
        waitFor(() -> screen.isFinishing() && rows("SELECT * FROM staff_transaction_table WHERE staffId = '2001'").size() == 1);
        // The punch also records an in-time in preferences.
        assertTrue(prefs().getPref("INTIME").length() > 0);

        // Back on the home, the new punch is uploaded.
        comeBack(home);
        waitFor(() -> server.stand.where("staff_attendance", "uuid", "2001").size() == 1);
        JsonObject punch = server.stand.where("staff_attendance", "uuid", "2001").get(0);
        // Recorded on the server as a self punch that is not manual.
        assertEquals("Self", punch.get("mode").getAsString());
        assertEquals("false", punch.get("manual").getAsString());
        // Every stored row, the manual one too, ends up synced.
        waitFor(() -> rows("SELECT * FROM staff_transaction_table WHERE isSynced = 0").isEmpty());
    }

    @Test
    public void refusedUploadKeepsThePunchUnsynced() {
        Intent toHome = server.signIn(TestServer.STAFF);
        // The server does not list staff 9999, so it refuses the upload.
        StaffAttendanceTransactionTable punch = punchToday("9999");  // of staff the server does not list
        db(() -> dao().insertStaffAttendanceTransaction(punch));

        HomeStaffActivity home = start(HomeStaffActivity.class, toHome);
        waitFor(() -> home.pendingCount == 1);  // the server's refusal has been handled
        // The refused punch stays unsynced, to be sent again later.
        assertEquals(1, rows("SELECT * FROM staff_transaction_table WHERE isSynced = 0").size());
    }

    @Test
    public void staffNotEnrolledOnTheServerIsSentToEnrol() {
        HomeStaffActivity home = start(HomeStaffActivity.class, server.signIn(TestServer.STAFF));
        tile(home, "Self Attendance");
        // With no template on the server, the tile only shows this toast.
        waitFor(() -> "Please contact your Health Officer and enroll".equals(ShadowToast.getTextOfLatestToast()));
        runDownloads();
        // Even after pending downloads run, no template file is written.
        assertTrue(!new File(staffDir(), "2001.dat").exists());
    }
}
