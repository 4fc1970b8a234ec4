package com.calralio.riims;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.facerecognition.filedownload.DownloadStaffDatFiles;
import com.calralio.riims.models.PunchTypeMaster;
import com.calralio.riims.models.RoosterTypeMaster;
import com.calralio.riims.roomDB.ApplicationDao;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.luxand.FSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device, database, template and location set-up shared by the staff attendance tests. */
public final class StaffFixtures {
    public static final int SCHOOL = 5;
    public static final double LAT = 26.1445, LNG = 91.7362;

    private StaffFixtures() {
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Starts a screen as the app does (create, start, resume) and keeps it to be closed after the
     * test. The intent arrives as the platform delivers it: parcelled, so its extras are copies.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityController<T> controller = Robolectric.buildActivity(type, delivered).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The screen goes to the background and comes back (another screen was on top of it). */
    public static void comeBack(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) controller.pause().stop().restart().start().resume();
        }
    }

    /** Closes the screens a test started, so their observers of shared state stop. */
    public static void closeScreens() {
        for (ActivityController<?> controller : screens) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        screens.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static MySharedPreference prefs() {
        return new MySharedPreference(app());
    }

    /** Automatic time on, GPS on, camera and location granted, a back (0) and a front (1) camera; empty database. */
    public static void device() {
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowCamera.clearCameraInfo();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        db(() -> ApplicationRoomDatabase.getDatabase(app()).clearAllTables());
        MySharedPreference p = prefs();
        p.setPref("SCHOOL_ID", "" + SCHOOL);
        p.setPref("DISTRICT_ID", "3");
        p.setPref("THRESHOLD1", "0.992");
        p.setPref("RESIZE_WIDTH", "100");
        p.setPref("MAC_AADDRESS", "dev-1");
    }

    /** The shift and punch lists the server's roster gives (prefs ROOSTERLIST, PUNCHESLIST). */
    public static void roster() {
        RoosterTypeMaster shift = new RoosterTypeMaster();
        shift.setRosterName("General");
        shift.setMasterId(1);
        List<PunchTypeMaster> punches = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            PunchTypeMaster punch = new PunchTypeMaster();
            punch.setPunchName(id == 1 ? "In" : "Out");
            punch.setPunchTypeId(id);
            punches.add(punch);
        }
        prefs().saveRoosterTypeList("ROOSTERLIST", java.util.Collections.singletonList(shift));
        prefs().savePunchesTypeList("PUNCHESLIST", punches);
    }

    /** One circular geofence of 100 m round (LAT, LNG), as the server's settings give it (pref GEOLOCATIONS). */
    public static void geofence() {
        prefs().setPrefBoolean("ISGEOENBLED", true);
        prefs().setPref("GEOLOCATIONS", "[{\"geo_location_id\":7,\"organization_id\":" + SCHOOL + ",\"suborganization_id\":9,"
                + "\"selected_radius\":100,\"latitude\":\"" + LAT + "\",\"longitude\":\"" + LNG + "\",\"boundaries\":[]}]");
        prefs().setPref("LATITUDE", "" + LAT);
        prefs().setPref("LONGITUDE", "" + LNG);
        prefs().setPref("GEOTAGGING", "100");
    }

    public static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /** A GPS fix at the given distance north of (LAT, LNG), as LocationUpdate receives it. */
    public static void fix(double metresNorth) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT + metresNorth / 111_195.0);
        l.setLongitude(LNG);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
        idle();
    }

    public static StaffEnrollmentTable staff(long uuid, String name) {
        StaffEnrollmentTable s = new StaffEnrollmentTable();
        s.setUuid(uuid);
        s.setName(name);
        s.setStaffrollnumber("EMP" + uuid);
        s.setOrganization_id(SCHOOL);
        s.setDistrict_id(3);
        s.setIs_enrolled("1");
        s.setIs_present("0");
        s.setIn_time("");
        s.setOut_time("");
        s.setIo_time("");
        s.setImage("");
        s.setColumn1("ACTIVE");
        return s;
    }

    public static void insert(StaffEnrollmentTable... rows) {
        db(() -> {
            for (StaffEnrollmentTable r : rows) dao().insertIntoStaffEnrollment(r);
        });
    }

    public static ApplicationDao dao() {
        return ApplicationRoomDatabase.getDatabase(app()).wordDao();
    }

    /** Runs Room work off the main thread, as the app does, and waits for it. */
    public static void db(Runnable work) {
        Thread t = new Thread(work);
        t.start();
        try {
            t.join(10_000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static List<Map<String, String>> rows(String sql, Object... args) {
        List<Map<String, String>> out = new ArrayList<>();
        db(() -> {
            try (Cursor c = ApplicationRoomDatabase.getDatabase(app()).getOpenHelper().getReadableDatabase().query(sql, args)) {
                while (c.moveToNext()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
                    out.add(row);
                }
            }
        });
        return out;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving as real time does, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));  // the clock moves with the wait
            if (condition.getAsBoolean()) return;
            assertTrue("condition not reached in 10 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static File staffDir() {
        File dir = new File(app().getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD");
        dir.mkdirs();
        return dir;
    }

    /**
     * Tracker memory as the enrolment screen makes it: each face (identity, then name) shown to its
     * own tracker, its ID named and the memory saved; several people's memories joined one after
     * the other make a group file.
     */
    public static void enrol(File file, Object... identityThenName) {
        StringBuilder group = new StringBuilder();
        FSDK.FSDK_IMAGEMODE gray = new FSDK.FSDK_IMAGEMODE();
        gray.mode = 0;
        try {
            for (int i = 0; i < identityThenName.length; i += 2) {
                FSDK.HTracker tracker = new FSDK.HTracker();
                FSDK.CreateTracker(tracker);
                byte[] frame = FaceFrames.frame(FaceFrames.Camera.LANDSCAPE, 480, 640,
                        new FaceFrames.Face((Integer) identityThenName[i], 100, 100, 200));
                FSDK.HImage image = new FSDK.HImage();
                FSDK.LoadImageFromBuffer(image, frame, 480, 640, 480, gray);
                FSDK.MirrorImage(image, false);
                long[] count = new long[1], ids = new long[5];
                FSDK.FeedFrame(tracker, 0, image, count, ids);
                FSDK.SetName(tracker, ids[0], (String) identityThenName[i + 1]);
                FSDK.SaveTrackerMemoryToFile(tracker, file.getPath());
                group.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            Files.write(file.toPath(), group.toString().getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A staff member enrolled on the server stand-in, as the enrolment upload leaves it: face
     * template (.dat of the face pattern) and photo in the face bucket, is_enrolled "1".
     */
    public static void enrolOnServer(TestServer server, long uuid, int identity) {
        try {
            File dat = File.createTempFile("enrol", ".dat");
            enrol(dat, identity, "" + uuid);
            String bucket = server.stand.data().getAsJsonObject("settings").get("imageDatBucketName").getAsString();
            String prefix = "staff/" + uuid + "/1/" + uuid;
            server.stand.putFile(bucket, prefix + ".dat", Files.readAllBytes(dat.toPath()));
            server.stand.putFile(bucket, prefix + ".jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            com.google.gson.JsonObject staff = server.stand.find("staff", "uuid", uuid);
            staff.addProperty("is_enrolled", "1");
            staff.addProperty("face_image_object", prefix + ".jpg");
            staff.addProperty("face_dat_object", prefix + ".dat");
            staff.addProperty("enrolled_date", "2026-01-05 10:00:00");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the home screen's dashboard tile of that name. */
    public static void tile(Activity home, String name) {
        idle();
        if (!clickTile(home.getWindow().getDecorView(), name)) throw new AssertionError("no tile " + name);
    }

    private static boolean clickTile(View view, String name) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() == 0) {
            view.measure(0, 0);
            view.layout(0, 0, 480, 1600);
        }
        if (view.getId() == R.id.layout_parent) {  // one tile: its circle and its title
            if (!((TextView) view.findViewById(R.id.tv_title)).getText().toString().equals(name)) return false;
            view.findViewById(R.id.layout_details).performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (clickTile(group.getChildAt(i), name)) return true;
        }
        return false;
    }

    /** Runs the download services the screens started (the platform would run them). */
    public static void runDownloads() {
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            String type = service.getComponent().getClassName();
            if (type.startsWith(DownloadStaffDatFiles.class.getPackage().getName())) {
                try {
                    Robolectric.buildIntentService(Class.forName(type).asSubclass(android.app.IntentService.class), service).create().handleIntent();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls one of the screen's own private steps (the ones its onCreate runs after licence activation). */
    public static void call(Object target, String method) {
        try {
            Method m = target.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
