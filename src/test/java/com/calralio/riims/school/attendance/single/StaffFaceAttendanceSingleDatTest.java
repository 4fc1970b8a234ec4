/*
 * Tests the single staff face punch screen. Each test reaches it from the staff list's roster
 * dialog or from an identification intent. open starts the screen, completes the setup that the
 * licence dialog blocks, and sets the screen, faceView and preview fields, which show then uses to
 * push frames and draw them. An enrolled live face inside the guide marks Asha present and stores
 * one unsynced transaction. An unknown face, a face above the guide or a spoof marks nothing.
 * Outside the geofence the camera never opens, and identification mode moves on to the periods
 * screen without a transaction.
 */
package com.calralio.riims.school.attendance.single;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.FaceFrames;
import com.calralio.riims.FaceFrames.Face;
import com.calralio.riims.R;
import com.calralio.riims.school.PeriodsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffFaceAttendanceSingleDatTest {
    private static final int ASHA = 7;  // Asha's face (identity pattern); uuid 101

    private StaffFaceAttendanceSingleDat screen;
    private FaceAttendanceView faceView;
    private OverlayView preview;
    /**
     * One 480 by 640 bitmap canvas, matching the surface size passed to surfaceChanged, is reused
     * for every draw.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp() {
        device();
        roster();
        geofence();
        prefs().setPref("ROLEID", "1");
        prefs().setPref("CAM_CONFIG", "front");
        insert(staff(101, "Asha"));
        // The template file is named after uuid 101 and holds Asha's pattern for that uuid.
        enrol(new File(staffDir(), "101.dat"), ASHA, "101");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** From the staff list: Asha's row tapped, shift and first punch chosen, Proceed. */
    private Intent punchFromList() {
        StaffAttendanceListActivity list = start(StaffAttendanceListActivity.class, new Intent(app(), StaffAttendanceListActivity.class));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // The row view exists only after measure and layout, and the tap goes to its rel_parent
        // view.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).findViewById(R.id.rel_parent).performClick();
        Dialog roster = ShadowDialog.getLatestDialog();
        ((RadioGroup) roster.findViewById(R.id.radioGroup_roster_type)).getChildAt(0).performClick();
        ((RadioGroup) roster.findViewById(R.id.radioGroup_punch_type)).getChildAt(0).performClick();
        roster.findViewById(R.id.card_proceed).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(StaffFaceAttendanceSingleDat.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Starts the screen; FSDK.ActivateLibrary refuses, so it stops at its licence dialog. Behind it
     * the test does what onCreate does after activation (content root, location hint, permissions
     * and location request), so the screen's own location check opens its camera.
     */
    private void open(Intent intent, double metresFromSchool) {
        screen = start(StaffFaceAttendanceSingleDat.class, intent);
        // This alert confirms that onCreate stopped at the licence dialog before building its
        // views.
        assertEquals(screen.getString(R.string.dat_file_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        FrameLayout root = new FrameLayout(screen);
        setField(screen, "rootLayout", root);
        screen.setContentView(root);
        TextView locationText = new TextView(screen);
        root.addView(locationText);
        setField(screen, "locationText", locationText);
        call(screen, "requestPermissions");
        fix(metresFromSchool);
        faceView = field(screen, "faceCameraView");
        preview = field(screen, "overlayView");
        // The preview stays null when the location check keeps the camera closed, as in the
        // 500-metre test.
        if (preview != null) {
            preview.surfaceCreated(preview.getHolder());
            preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        }
    }

    /** Hands camera frames with the face to the preview callback and lets the face view draw each. */
    private void show(Face face, int frames) {
        Camera.Size size = preview.camera.getParameters().getPreviewSize();
        // Frames stop once the screen finishes, so a punch that is already accepted is not fed
        // more frames.
        for (int i = 0; i < frames && !screen.isFinishing(); i++) {
            shadowOf(preview.camera).invokePreviewCallback(FaceFrames.frame(FaceFrames.Camera.FRONT_PORTRAIT, size.width, size.height, face));
            faceView.draw(canvas);
        }
    }

    private List<Map<String, String>> transactions() {
        return rows("SELECT * FROM staff_transaction_table");
    }

    @Test
    public void liveEnrolledFaceInTheGuideMarksStaffPresent() {
        open(punchFromList(), 10);
        show(new Face(ASHA, 140, 220, 200), 3);
        waitFor(() -> screen.isFinishing());
        Map<String, String> staff = rows("SELECT * FROM staff_enrollment_list_table WHERE uuid = 101").get(0);
        assertEquals("1", staff.get("is_present"));
        assertTrue(staff.get("in_time").length() > 0);
        // The first punch type was chosen in the roster dialog, so only in_time is set and
        // out_time stays empty.
        assertEquals("", staff.get("out_time"));
        waitFor(() -> transactions().size() == 1);
        Map<String, String> punch = transactions().get(0);
        assertEquals("101", punch.get("staffId"));
        assertEquals("" + SCHOOL, punch.get("organization_id"));
        assertEquals("7", punch.get("locationId"));
        assertEquals("1", punch.get("punchTypeId"));
        assertEquals("1", punch.get("shiftId"));
        // The punch is kept on the phone as unsynced, because no upload runs in this test.
        assertEquals("0", punch.get("isSynced"));
    }

    @Test
    public void unknownFaceOutsideGuideOrSpoofIsNotMarked() {
        open(punchFromList(), 10);
        show(new Face(8, 140, 220, 200), 4);            // not enrolled
        // This face differs from the accepted one only in its third number, 20 instead of 220,
        // which puts it above the guide circle.
        show(new Face(ASHA, 140, 20, 200), 4);          // enrolled, but above the guide circle
        // None of the first eight frames ended the screen, so neither case was accepted.
        assertTrue(!screen.isFinishing());
        show(new Face(ASHA, 140, 220, 200).spoof(), 4);  // a flat picture of her
        assertEquals("Spoof Detected !! Try Again !!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Pending main-thread work runs here before the database is read, so a late write would be
        // seen.
        idle();
        assertEquals("0", rows("SELECT is_present FROM staff_enrollment_list_table").get(0).get("is_present"));
        assertEquals(0, transactions().size());
    }

    @Test
    public void outsideTheGeofenceTheCameraNeverOpens() {
        open(punchFromList(), 500);
        // faceView stays null because the camera was never opened at 500 metres.
        assertNull(faceView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void identificationGoesOnToThePeriods() {
        // UUID 101 is Asha's, and with period-wise attendance enabled the match leads to
        // PeriodsActivity carrying the class section.
        prefs().setPref("UUID", "101");
        prefs().setPrefBoolean("PERIODWISEENABLED", true);
        prefs().setPref("CLASS_SECTION_NAME", "VI A");
        open(new Intent(app(), StaffFaceAttendanceSingleDat.class).putExtra("mode", "identification").putExtra("Mode", "1"), 10);
        show(new Face(ASHA, 140, 220, 200), 3);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PeriodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VI A", next.getStringExtra("section"));
        assertTrue(screen.isFinishing());
        assertEquals(0, transactions().size());
    }
}
