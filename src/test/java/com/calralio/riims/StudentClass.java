package com.calralio.riims;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.roomDB.ApplicationDao;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.attendance.PeriodTable;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.MySharedPreference;
import com.google.gson.Gson;
import com.luxand.FSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class section of face-enrolled students for the student attendance screens: its rows in Room
 * through the app's DAO and its face templates on disk (one .dat per student and the section's
 * group file) as the enrolment list download leaves them, the login and section prefs, a device
 * with permissions, automatic time, GPS and cameras, the step behind each face screen's licence
 * dialog, and camera frames. Student i (uuid UUID0 + i) shows face identity identities[i], so two
 * equal identities are look-alikes.
 */
public final class StudentClass {
    public static final String SECTION = "12", SCHOOL = "7";
    public static final int PERIOD = 3, UUID0 = 5001;
    public static final double LAT = 26.1445, LON = 91.7362;

    private StudentClass() {
    }

    public static String uuid(int student) {
        return String.valueOf(UUID0 + student);
    }

    /** A phone with the permissions granted, automatic time, GPS on and a front camera. */
    public static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        // A fresh database for this test's application (the app keeps one in a static).
        Field instance = ApplicationRoomDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        app.deleteDatabase("RIIMS_DATABASE");
        ApplicationRoomDatabase.getDatabase(app);
    }

    public static MySharedPreference setUp(int... identities) throws Exception {
        device();
        Application app = RuntimeEnvironment.getApplication();
        MySharedPreference prefs = new MySharedPreference(app);
        String[][] values = {{"ROLEID", "1"}, {"SCHOOL_ID", SCHOOL}, {"DISTRICT_ID", "1"}, {"SNO", "1"},
                {"MAC_AADDRESS", "device-1"}, {"CLASS_SECTION_ID", SECTION}, {"CLASS_SECTION_NAME", "VI A"},
                {"CAM_CONFIG", "front"}, {"THRESHOLD1", "0.992"}, {"RESIZE_WIDTH", "300"}, {"STD_VERIFY_FG", "2"},
                {"LATITUDE", "" + LAT}, {"LONGITUDE", "" + LON}, {"GEOTAGGING", "100"}, {"school_manual_attendance", "1"}};
        for (String[] v : values) prefs.setPref(v[0], v[1]);
        prefs.setPrefBoolean("ISGEOENBLED", true);
        prefs.setPrefInt("TOTAL_COUNT", identities.length);
        prefs.setPrefInt("PERIODID", PERIOD);

        ApplicationDao dao = ApplicationRoomDatabase.getDatabase(app).wordDao();
        Gson gson = new Gson();
        File dir = new File(app.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + SECTION);
        dir.mkdirs();
        File group = new File(dir, SECTION + ".dat");
        group.delete();
        Thread writer = new Thread(() -> {
            dao.insertIntoStudentEnrollmentListClassSectionTable(gson.fromJson("{school_class_id:" + SECTION + ",school_id:'" + SCHOOL
                    + "',class_name:'VI',class_section:'VI A',status:'active',sno:'1',total:" + identities.length + ",enrolled:" + identities.length + "}", OrganizationSection.class));
            for (int i = 0; i < identities.length; i++) {
                boolean twin = i > 0 && identities[i] == identities[i - 1];
                dao.insertIntoStudentEnrollmentListTable(gson.fromJson("{uuid:'" + uuid(i) + "',name:'Student " + i + "',school_id:" + SCHOOL
                        + ",school_class_id:" + SECTION + ",is_face_enrolled:1,is_present:0,io_time:'',face_image:'" + uuid(i) + ".jpg',column3:'R" + i
                        + "',district_id:1,column1:'ACTIVE',is_twin:'" + (twin ? 1 : 0) + "',twin_uuid:'" + (twin ? uuid(i - 1) : "") + "'}", StudentEnrollmentTable.class));
            }
            PeriodTable period = new PeriodTable();
            period.setPeriod_id(PERIOD);
            period.setClass_id(SECTION);
            period.setSchool_id(SCHOOL);
            period.setTime(AppHelper.currentTimestamp());
            period.setTimetaken("0");
            dao.insertPeriodTable(period);
        });
        writer.start();
        writer.join();
        for (int i = 0; i < identities.length; i++) {
            File dat = new File(dir, uuid(i) + ".dat");
            enrol(dat, uuid(i), identities[i]);
            Files.write(group.toPath(), Files.readAllBytes(dat.toPath()), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return prefs;
    }

    /** Enrols one face the way the enrolment screen does: tracked, named with the uuid, memory saved. */
    public static void enrol(File dat, String uuid, int identity) {
        FSDK.HTracker tracker = new FSDK.HTracker();
        FSDK.CreateTracker(tracker);
        byte[] frame = FaceFrames.frame(FaceFrames.Camera.LANDSCAPE, 320, 240, new FaceFrames.Face(identity, 100, 60, 100));
        FSDK.HImage image = new FSDK.HImage();
        FSDK.FSDK_IMAGEMODE gray = new FSDK.FSDK_IMAGEMODE();
        FSDK.LoadImageFromBuffer(image, frame, 320, 240, 320, gray);
        FSDK.MirrorImage(image, false);
        long[] count = new long[1], ids = new long[1];
        FSDK.FeedFrame(tracker, 0, image, count, ids);
        assertEquals(1, count[0]);
        FSDK.LockID(tracker, ids[0]);
        FSDK.SetName(tracker, ids[0], uuid);
        FSDK.UnlockID(tracker, ids[0]);
        assertEquals(FSDK.FSDKE_OK, FSDK.SaveTrackerMemoryToFile(tracker, dat.getPath()));
    }

    /** The rows a face screen stores when it recognises the student (present, transaction, period). */
    public static void markedByFace(int student) throws InterruptedException {
        ApplicationDao dao = ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).wordDao();
        StudentAttendanceTransactionTable row = new StudentAttendanceTransactionTable();
        row.setStudent_id(uuid(student));
        row.setId("1");
        row.setDate(AppHelper.currentTimestamp().substring(0, 10));
        row.setDate_time(AppHelper.currentTimestamp());
        row.setPresent(1);
        row.setLatitude("" + LAT);
        row.setLongitude("" + LON);
        row.setSchool_id(SCHOOL);
        row.setImei("device-1");
        row.setClass_section_id(SECTION);
        row.setPeriod_id(PERIOD);
        Thread writer = new Thread(() -> {
            dao.updateStudentAttendanceOffline("1", uuid(student), SECTION, row.getDate_time());
            dao.insertStuddentAttendanceTransactionTable(row);
        });
        writer.start();
        writer.join();
    }

    /** The class's attendance list as a class section tap in attendance mode opens it, its absent grid filled. */
    public static StudentAttendanceListActivity openList() throws Exception {
        return showList(new Intent(RuntimeEnvironment.getApplication(), StudentAttendanceListActivity.class)
                .putExtra("mode", "1").putExtra("section", "VI A"));
    }

    public static StudentAttendanceListActivity showList(Intent intent) throws Exception {
        list = Robolectric.buildActivity(StudentAttendanceListActivity.class, intent).setup();
        RecyclerView absent = list.get().findViewById(R.id.recyclerview);
        waitFor("absent students shown", () -> absent.getChildCount() > 0);
        return list.get();
    }

    public static ActivityController<StudentAttendanceListActivity> list;

    /** The list in front again when the screen it opened has closed. */
    public static void backToList() {
        list.restart().start().resume();
    }

    /** The screen the list started; the list goes to the background under it, as on a device. */
    public static Intent fromList(Class<?> expected) {
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        list.pause().stop();
        return next;
    }

    /** Clicks the view with that id in the list row whose view nameId reads name. */
    public static void tapRow(RecyclerView list, int nameId, String name, int targetId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) {
                row.findViewById(targetId).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Past the licence dialog the face screen is where its onCreate would be after activation: its
     * root layout is the content view. Then any private step of the screen can be run with call().
     */
    public static void afterLicence(Activity screen) throws Exception {
        assertTrue("licence dialog", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        FrameLayout root = new FrameLayout(screen);
        Field field = screen.getClass().getDeclaredField("rootLayout");
        field.setAccessible(true);
        field.set(screen, root);
        screen.setContentView(root);
    }

    public static void call(Object target, String method) throws Exception {
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(target);
    }

    /** The first view of that type among the screen's content layers. */
    public static <V extends View> V find(Activity screen, Class<V> type) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + screen.getClass().getSimpleName());
    }

    /** The surface of a camera preview comes up, as the window would create it. */
    public static void startCamera(SurfaceView preview) {
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) preview;
        callback.surfaceCreated(preview.getHolder());
        callback.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 480, 640);
    }

    /**
     * One preview frame (front camera, portrait) showing the faces of the given identities, side by
     * side, then the overlay's draw. A negative identity is a spoof of that face.
     */
    public static void show(Camera camera, View overlay, int... identities) {
        FaceFrames.Face[] faces = new FaceFrames.Face[identities.length];
        for (int i = 0; i < identities.length; i++) {
            faces[i] = new FaceFrames.Face(Math.abs(identities[i]), 10 + (i % 2) * 120, 20 + (i / 2) * 150, 100);
            if (identities[i] < 0) faces[i].spoof();
        }
        shadowOf(camera).invokePreviewCallback(FaceFrames.frame(FaceFrames.Camera.FRONT_PORTRAIT, 320, 240, faces));
        overlay.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Rows matching a query on the app's database, read off the main thread's Room checks. */
    public static int count(String sql, Object... args) {
        try (android.database.Cursor c = ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication())
                .getOpenHelper().getReadableDatabase().query(sql, args)) {
            return c.getCount();
        }
    }
}
