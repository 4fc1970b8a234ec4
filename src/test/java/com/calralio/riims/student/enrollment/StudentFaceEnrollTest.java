/*
 * Robolectric tests of the student face capture screen, reached the way the enrolment list starts
 * it for one stored student. While the licence dialog is still open, private fields and openCamera
 * are reached by reflection to build the face overlay and camera preview. FaceFrames images are
 * then pushed through the shadow camera's preview callback, and the overlay is drawn after each
 * one. One test blinks a live face, taps it and consents, then checks the saved template, photo
 * and database row; the other feeds spoofed frames and checks that nothing is stored.
 */
package com.calralio.riims.student.enrollment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.FaceFrames;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.school.attendance.single.FaceRect;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentFaceEnrollTest {
    private Application app;
    private MySharedPreference prefs;

    /**
     * Runs the work on a new single-thread executor and blocks on get, so database calls happen
     * off the test's main thread. An exception thrown by the work surfaces as an
     * ExecutionException.
     */
    static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        prefs = new MySharedPreference(app);
        // CLASS_SECTION_ID "12" also names the UPLOAD/12 folders that the first test checks for
        // the template and photo.
        prefs.setPref("CLASS_SECTION_ID", "12");
        prefs.setPref("THRESHOLD1", "0.992");
        prefs.setPref("RESIZE_WIDTH", "300");
        prefs.setPref("BLINK_PERCENTAGE", "30");
        prefs.setPref("CAM_CONFIG", "front");
        prefs.setPref("POLICYID", "7");
        // A single active student, stu-1, in class 12 of school 3, is the only row the enrolment
        // list can show.
        db(() -> {
            ApplicationRoomDatabase.getDatabase(app).clearAllTables();
            StudentEnrollmentTable row = new StudentEnrollmentTable();
            row.setUuid("stu-1");
            row.setName("Asha");
            row.setSchool_class_id(12);
            row.setSchool_id(3);
            row.setColumn1("ACTIVE");
            row.setColumn3("5");
            row.setFace_image("");
            row.setMobile_number("");
            ApplicationRoomDatabase.getDatabase(app).wordDao().insertIntoStudentEnrollmentListTable(row);
            return null;
        });
        // A front-facing camera at index 0 is registered with the shadow camera, so a camera
        // exists under the test runner, matching CAM_CONFIG "front".
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        host.ManifestProviders.start();
    }

    /** The enrolment list, offline, shows the stored student; a tap starts the capture. */
    private Intent listIntent() throws Exception {
        // With no active network, the list stays offline and shows only the stored row.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        prefs.setPref("SCHOOL_ID", "3");
        // SCHOOL_ID "3" matches the stored student's school id.
        prefs.setPrefInt("TOTAL_STUDENT", 1);
        Activity list = Robolectric.buildActivity(StudentsEnrollmentListActivityNew.class,
                new Intent(app, StudentsEnrollmentListActivityNew.class).putExtra("mode", "0")
                        .putExtra("section", "Class 5 A")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        ClasseswithSectionsListActivityTest.settle(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rel_main).performClick();
        // Returns the intent the list started, which the tests use to build the capture screen as
        // the app would.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Behind the licence dialog: the face view and camera preview, built as openCamera builds them. */
    private FaceEnrollView openCamera(StudentFaceEnroll activity) throws Exception {
        // mainFrame is set to a new FrameLayout before the private openCamera runs, and the
        // overlay it creates is then read back from mOverlay.
        Field frame = StudentFaceEnroll.class.getDeclaredField("mainFrame");
        frame.setAccessible(true);
        frame.set(activity, new FrameLayout(activity));
        Method open = StudentFaceEnroll.class.getDeclaredMethod("openCamera");
        open.setAccessible(true);
        open.invoke(activity);
        Field overlay = StudentFaceEnroll.class.getDeclaredField("mOverlay");
        overlay.setAccessible(true);
        return (FaceEnrollView) overlay.get(activity);
    }

    private static void show(FaceEnrollView view, CameraPreview preview, FaceFrames.Face face) {
        // The frame is built at the camera's own preview size, so its dimensions agree with the
        // preview the callback serves.
        Camera.Size size = preview.mCamera.getParameters().getPreviewSize();
        shadowOf(preview.mCamera).invokePreviewCallback(
                FaceFrames.frame(FaceFrames.Camera.FRONT_PORTRAIT, size.width, size.height, face));
        // The bitmap is height by width, a portrait canvas for the landscape preview size; drawing
        // once per frame runs the overlay's drawing code on that frame.
        view.draw(new Canvas(Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888)));
    }

    private CameraPreview startPreview(StudentFaceEnroll activity) throws Exception {
        Field field = StudentFaceEnroll.class.getDeclaredField("mPreview");
        field.setAccessible(true);
        CameraPreview preview = (CameraPreview) field.get(activity);
        // The surface callbacks are called directly with a 480 by 640 size, because no real
        // surface is created under Robolectric.
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        return preview;
    }

    @Test
    public void blinkLiveFaceTapAndConsentStoreTemplatePhotoAndMarkRowCaptured() throws Exception {
        StudentFaceEnroll activity = Robolectric.buildActivity(StudentFaceEnroll.class, listIntent()).setup().get();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence.isShowing());

        FaceEnrollView view = openCamera(activity);
        CameraPreview preview = startPreview(activity);
        // An open-eyed frame followed by a closed-eyes frame makes the blink. The status is
        // checked after 15 more open-eyed frames of the same face.
        show(view, preview, new FaceFrames.Face(41, 60, 80, 120));
        show(view, preview, new FaceFrames.Face(41, 60, 80, 120).eyesClosed());
        for (int i = 0; i < 15; i++) {
            show(view, preview, new FaceFrames.Face(41, 60, 80, 120));
        }
        assertEquals("TAP ON FACE TO ENROLL", StudentFaceEnroll.statusText.getText().toString());

        FaceRect box = view.faceBoxes[0];
        // A single ACTION_DOWN at the centre of the first face box: a box with left 40 and right
        // 120, for example, is tapped at x 80.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (box.left + box.right) / 2f, (box.top + box.bottom) / 2f, 0));
        // OK on the dialog that follows the tap gives consent and saves the capture.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        String upload = app.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/UPLOAD/12/stu-1.dat";
        assertTrue(new File(upload).length() > 0);
        assertTrue(new File(app.getApplicationInfo().dataDir + AppHelper.imagesPath + "/STUDENT/UPLOAD/12/stu-1.jpg").exists());
        String[] row = new String[3];
        // The row is written off the main thread, so the test polls up to 100 times, 50 ms apart,
        // until is_face_enrolled reads "3". It then checks the local flag and the template path
        // too.
        for (int i = 0; i < 100 && !"3".equals(row[0]); i++) {
            Thread.sleep(50);
            db(() -> {
                try (Cursor c = ApplicationRoomDatabase.getDatabase(app).query(
                        "SELECT is_face_enrolled, enrollLocal, local_dat_path FROM student_enrollment_list_table WHERE uuid = ?", new Object[]{"stu-1"})) {
                    c.moveToFirst();
                    row[0] = c.getString(0);
                    row[1] = c.getString(1);
                    row[2] = c.getString(2);
                }
                return null;
            });
        }
        assertEquals("3", row[0]);
        assertEquals("1", row[1]);
        assertEquals(upload, row[2]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spoofedFaceEndsTheCaptureWithoutPhotoOrEnrolment() throws Exception {
        StudentFaceEnroll activity = Robolectric.buildActivity(StudentFaceEnroll.class, listIntent()).setup().get();
        FaceEnrollView view = openCamera(activity);
        CameraPreview preview = startPreview(activity);
        // The same blink sequence is used with spoofed frames; after ten more frames, the screen
        // shows a toast and finishes.
        show(view, preview, new FaceFrames.Face(41, 60, 80, 120).spoof());
        show(view, preview, new FaceFrames.Face(41, 60, 80, 120).spoof().eyesClosed());
        for (int i = 0; i < 10; i++) {
            show(view, preview, new FaceFrames.Face(41, 60, 80, 120).spoof());
        }

        assertEquals("Spoof Detected !! Try Again !!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(new File(app.getApplicationInfo().dataDir + AppHelper.imagesPath + "/STUDENT/UPLOAD/12/stu-1.jpg").exists());
        // The student row keeps is_face_enrolled at "0".
        assertEquals("0", ClasseswithSectionsListActivityTest.query("SELECT is_face_enrolled FROM student_enrollment_list_table WHERE uuid = 'stu-1'"));
    }
}
