package com.calralio.riims.student.enrollment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.calralio.riims.FaceFrames;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.school.attendance.single.FaceRect;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentFaceEnrollTest {
    private Application app;
    private MySharedPreference prefs;

    static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        prefs = new MySharedPreference(app);
        prefs.setPref("CLASS_SECTION_ID", "12");
        prefs.setPref("THRESHOLD1", "0.992");
        prefs.setPref("RESIZE_WIDTH", "300");
        prefs.setPref("BLINK_PERCENTAGE", "30");
        prefs.setPref("CAM_CONFIG", "front");
        prefs.setPref("POLICYID", "7");
        db(() -> {
            ApplicationRoomDatabase.getDatabase(app).clearAllTables();
            StudentEnrollmentTable row = new StudentEnrollmentTable();
            row.setUuid("stu-1");
            row.setName("Asha");
            row.setSchool_class_id(12);
            row.setColumn1("ACTIVE");
            ApplicationRoomDatabase.getDatabase(app).wordDao().insertIntoStudentEnrollmentListTable(row);
            return null;
        });
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Android creates the library's provider at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** As the enrolment list starts it for a student not yet enrolled. */
    private Intent listIntent() {
        prefs.setPref("UUID", "stu-1");
        prefs.setPref("ROLL_NUMBER", "5");
        prefs.setPref("MOBILE_NUMBER", "");
        return new Intent(app, StudentFaceEnroll.class).putExtra("IS_ENROLLED", "0")
                .putExtra("FROM_SCREEN", "STUDENT_ENROLLMENT").putExtra("photo_id", "")
                .putExtra("is_aadhar_verified", false).putExtra("STUDENT_NAME", "Asha");
    }

    /** Behind the licence dialog: the face view and camera preview, built as openCamera builds them. */
    private FaceEnrollView openCamera(StudentFaceEnroll activity) throws Exception {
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
        Camera.Size size = preview.mCamera.getParameters().getPreviewSize();
        shadowOf(preview.mCamera).invokePreviewCallback(
                FaceFrames.frame(FaceFrames.Camera.FRONT_PORTRAIT, size.width, size.height, face));
        view.draw(new Canvas(Bitmap.createBitmap(size.height, size.width, Bitmap.Config.ARGB_8888)));
    }

    private CameraPreview startPreview(StudentFaceEnroll activity) throws Exception {
        Field field = StudentFaceEnroll.class.getDeclaredField("mPreview");
        field.setAccessible(true);
        CameraPreview preview = (CameraPreview) field.get(activity);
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
        show(view, preview, new FaceFrames.Face(41, 60, 80, 120));
        show(view, preview, new FaceFrames.Face(41, 60, 80, 120).eyesClosed());
        for (int i = 0; i < 15; i++) {
            show(view, preview, new FaceFrames.Face(41, 60, 80, 120));
        }
        assertEquals("TAP ON FACE TO ENROLL", StudentFaceEnroll.statusText.getText().toString());

        FaceRect box = view.faceBoxes[0];
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (box.left + box.right) / 2f, (box.top + box.bottom) / 2f, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        String upload = app.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/UPLOAD/12/stu-1.dat";
        assertTrue(new File(upload).length() > 0);
        assertTrue(new File(app.getApplicationInfo().dataDir + AppHelper.imagesPath + "/STUDENT/UPLOAD/12/stu-1.jpg").exists());
        String[] row = new String[3];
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
}
