/*
 * Drives the staff face-enrolment screen under Robolectric through blink, tap and confirm, and
 * through the ways a capture is refused. setUp writes the preferences the screen reads, registers
 * one front camera, clears the screen's static flags and inserts a not-yet-enrolled staff row.
 * startBehindLicence launches the activity, sees the licence dialog stop onCreate, and then
 * repeats the remaining onCreate steps by reflection so that a camera preview and an overlay
 * exist. feed pushes one synthetic frame through the camera's preview callback and draws the
 * overlay, and blinkAndHold strings frames into an open, closed, open sequence. Each test then
 * taps or confirms and checks toasts, saved files and the database row.
 */
package com.calralio.riims.school.enrollment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calralio.riims.FaceFrames;
import com.calralio.riims.FaceFrames.Face;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.RoomWait;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.luxand.FSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staff face capture (Staff_Face_Enroll), fed preview frames behind its licence dialog. */
@RunWith(RobolectricTestRunner.class)
public class StaffFaceEnrollTest {
    /**
     * The staff member's id keys the Room row inserted in setUp and names the saved .dat and .jpg
     * files. It is also the name the saved tracker memory must give the enrolled face.
     */
    static final long UUID = 4711;
    MySharedPreference prefs;
    Staff_Face_Enroll activity;
    FaceEnrollOverlay overlay;
    CameraPreview preview;
    /**
     * me and other are told apart in the synthetic frames; nameIn shows a face built with 8 in
     * place of 7 is not recognised. spoofIsRefused mutates me, which stays contained because JUnit
     * makes a new instance for each test.
     */
    final Face me = new Face(7, 100, 180, 100);
    final Face other = new Face(99, 5, 5, 60);

    @Before
    public void setUp() throws Exception {
        host.ManifestProviders.start();
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        // Each pair is written as key then value. SCHOOL_ID 12 and UUID 4711 together give the
        // upload paths checked later, for example STAFF/UPLOAD/12/4711.dat.
        String[][] values = {{"SCHOOL_ID", "12"}, {"UUID", "" + UUID}, {"STAFF_ID", "ST-1"}, {"CAM_CONFIG", "front"},
                {"THRESHOLD1", "0.992"}, {"RESIZE_WIDTH", "256"}, {"BLINK_PERCENTAGE", "40"}, {"POLICYID", "3"}};
        for (String[] kv : values) prefs.setPref(kv[0], kv[1]);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Clearing first leaves camera 0 as the only registered camera, and it faces front,
        // matching CAM_CONFIG "front".
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, front);
        // These are static fields and can outlive a single test, so a readyToEnroll or mOverlay
        // left over from an earlier test would otherwise be seen by the next one.
        Staff_Face_Enroll.readyToEnroll = Staff_Face_Enroll.photoSaved = false;
        Staff_Face_Enroll.blinkState = Staff_Face_Enroll.progress = 0;
        Staff_Face_Enroll.mOverlay = null;
        ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
        StaffEnrollmentTable row = new StaffEnrollmentTable();
        row.setUuid(UUID);
        row.setIs_enrolled("0");
        row.setIs_Local_enrolled("0");
        // The insert runs through RoomWait.offMain rather than on the test thread. The row starts
        // with both flags at "0", so isEnrolled reads "00" until an enrolment completes.
        RoomWait.offMain(() -> { ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).wordDao().insertIntoStaffEnrollment(row); return null; });
    }

    /** Starts the screen as the staff list does; past the licence dialog builds its camera view. */
    void startBehindLicence() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Staff_Face_Enroll.class)
                .putExtra("IS_ENROLLED", "0").putExtra("photo_id", "").putExtra("is_aadhar_verified", false)
                .putExtra("FROM_SCREEN", "STAFF_ENROLLMENT").putExtra("STUDENT_NAME", "Asha");
        // setup() takes the activity through create, start and resume. The assertions then confirm
        // that the licence dialog is up and that onCreate stopped before building the overlay.
        activity = Robolectric.buildActivity(Staff_Face_Enroll.class, intent).setup().get();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Logout and Login: -2", shadowOf(licence).getMessage().toString());
        assertNull(Staff_Face_Enroll.mOverlay);
        // what onCreate does after ActivateLibrary succeeds
        Staff_Face_Enroll.photoID = intent.getStringExtra("photo_id");
        Staff_Face_Enroll.isAadhar_verified = intent.getBooleanExtra("is_aadhar_verified", false);
        // The frame must be stored in the private mainFrame field before openCamera is called,
        // because openCamera is what sets mOverlay and mPreview, both read just after.
        FrameLayout mainFrame = new FrameLayout(activity);
        activity.setContentView(mainFrame);
        ReflectionHelpers.setField(activity, "mainFrame", mainFrame);
        ReflectionHelpers.callInstanceMethod(activity, "openCamera");
        overlay = Staff_Face_Enroll.mOverlay;
        preview = ReflectionHelpers.getField(activity, "mPreview");
        // The surface callbacks are called directly here. Sizing the surface 480 wide by 640 high
        // is what the needsRotation assertion checks against.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        assertTrue(overlay.needsRotation);
    }

    /** One preview frame from the camera, then the overlay draws it. */
    void feed(Face... faces) {
        Camera camera = preview.mCamera;
        // Frames are built at the camera's own preview size. The canvas is height by width, the
        // sizes swapped to fit the portrait view the overlay draws into.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(FaceFrames.frame(FaceFrames.Camera.FRONT_PORTRAIT, size.width, size.height, faces));
        overlay.draw(new Canvas(Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888)));
    }

    /** Eyes open, a blink, then open eyes until the frame count asks for a tap. */
    void blinkAndHold(int frames, Face... extraFromFrame10) {
        // Frame 0 has eyes open, frame 1 has the same face with eyes closed, and frames 2 up to
        // frames-1 have eyes open again. With frames = 16 that makes 16 frames in all.
        Face closed = new Face(7, 100, 180, 100).eyesClosed();
        feed(me);
        feed(closed);
        for (int i = 2; i < frames; i++) {
            // Extra faces join only from i = 10 onward. Before that the array has length 1, so
            // arraycopy copies nothing. With blinkAndHold(11, other), frame 10 is the only frame
            // with two faces.
            Face[] faces = new Face[1 + (i >= 10 ? extraFromFrame10.length : 0)];
            faces[0] = me;
            System.arraycopy(extraFromFrame10, 0, faces, 1, faces.length - 1);
            feed(faces);
        }
    }

    void tap(float x, float y) {
        // Only ACTION_DOWN is sent, at view coordinates. In these tests (150, 230) is where me is
        // drawn and (35, 35) is where other is drawn.
        overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** The name a tracker loaded from the memory file gives the face in a landscape frame. */
    static String nameIn(File dat, Face face) {
        // A fresh tracker is loaded from the saved memory and fed a single 320×240 frame
        // containing just the given face, built with image mode 0 and passed through MirrorImage.
        FSDK.HTracker tracker = new FSDK.HTracker();
        FSDK.CreateTracker(tracker);
        FSDK.LoadTrackerMemoryFromFile(tracker, dat.getPath());
        FSDK.HImage image = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE gray = new FSDK.FSDK_IMAGEMODE();
        gray.mode = 0;
        FSDK.LoadImageFromBuffer(image, FaceFrames.frame(FaceFrames.Camera.LANDSCAPE, 320, 240, face), 320, 240, 320, gray);
        FSDK.MirrorImage(image, false);
        // ids has room for five face ids, but only ids[0] is named. That works because the frame
        // holds exactly one face. An unrecognised face yields "".
        long[] count = new long[1], ids = new long[5];
        FSDK.FeedFrame(tracker, 0, image, count, ids);
        String[] names = new String[1];
        FSDK.GetAllNames(tracker, ids[0], names, 1024);
        return names[0];
    }

    String isEnrolled() throws Exception {
        return RoomWait.offMain(() -> {
            // Both flag columns are concatenated, giving "00" as inserted in setUp and "31" once
            // enrolment has finished. moveToFirst relies on the row from setUp being present.
            android.database.Cursor c = ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper()
                    .getReadableDatabase().query("SELECT is_enrolled, is_Local_enrolled FROM staff_enrollment_list_table WHERE uuid = ?", new Object[]{UUID});
            c.moveToFirst();
            String s = c.getString(0) + c.getString(1);
            c.close();
            return s;
        });
    }

    @Test
    public void blinkTapAndConfirmEnrolsTheFaceLocally() throws Exception {
        startBehindLicence();
        // Sixteen frames leave readyToEnroll set. The tap on me then opens the confirmation
        // dialog, and its ok button saves the .dat memory and the .jpg under the app's data
        // directory.
        blinkAndHold(16);
        assertTrue(Staff_Face_Enroll.readyToEnroll);
        tap(150, 230);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(com.calralio.riims.R.id.ok).performClick();
        String dataDir = activity.getApplicationInfo().dataDir;
        File dat = new File(dataDir, AppHelper.datFilesPath + "/STAFF/UPLOAD/12/" + UUID + ".dat");
        assertTrue(dat.isFile());
        assertTrue(new File(dataDir, AppHelper.imagesPath + "/STAFF/UPLOAD/12/" + UUID + ".jpg").isFile());
        // the saved memory names this face, and only this face, after the staff member
        assertEquals("" + UUID, nameIn(dat, new Face(7, 120, 60, 120)));
        // Same arguments apart from the first, yet no name, so the memory matches the face rather
        // than the position it appears at.
        assertEquals("", nameIn(dat, new Face(8, 120, 60, 120)));
        // The flags are written asynchronously. The loop keeps idling the main looper, with 50 ms
        // pauses, until "31" appears or 10 s pass. The assertion after it then fails showing
        // whatever value was actually read.
        long end = System.currentTimeMillis() + 10000;
        while (!"31".equals(isEnrolled()) && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("31", isEnrolled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondFaceAtCaptureIsRefused() throws Exception {
        startBehindLicence();
        // Frame 10 is the capture frame, and here it carries other as well as me. That brings the
        // multiple-faces toast and ends the screen.
        blinkAndHold(11, other);
        assertEquals("There are multiple faces present in the background. Try Again.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spoofIsRefused() throws Exception {
        startBehindLicence();
        // me is marked before any frame is fed, so every frame carries it. The screen finishes
        // without writing the photo.
        me.spoof();
        blinkAndHold(11);
        assertEquals("Spoof Detected !! Try Again !!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(new File(activity.getApplicationInfo().dataDir, AppHelper.imagesPath + "/STAFF/UPLOAD/12/" + UUID + ".jpg").exists());
    }

    @Test
    public void tapOnAnotherFaceIsRefused() throws Exception {
        startBehindLicence();
        // the photo is taken at frame 10 with one face; another face walks in after it
        blinkAndHold(11);
        // These five frames with both faces arrive after the single-face capture, and
        // readyToEnroll stays set through them. Tapping other then clears readyToEnroll and resets
        // blinkState to 0.
        for (int i = 0; i < 5; i++) feed(me, other);
        assertTrue(Staff_Face_Enroll.readyToEnroll);
        tap(35, 35);
        assertEquals("Don't change person during enrollment.", ShadowToast.getTextOfLatestToast());
        assertFalse(Staff_Face_Enroll.readyToEnroll);
        assertEquals(0, Staff_Face_Enroll.blinkState);
    }
}
