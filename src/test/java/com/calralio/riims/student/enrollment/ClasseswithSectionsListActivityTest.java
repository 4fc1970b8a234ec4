/*
 * Robolectric tests of the class-section list screen for school and staff users, in mode "0"
 * (enrolment) and mode "1" (attendance). Each test seeds preferences and the Room database, often
 * signs in against a local TestServer, builds the screen and then waits with settle while
 * background work writes rows or reaches the server. Assertions read the next started activity's
 * intent, shared preferences, toasts and SQL run through query. The static helpers settle, query
 * and signIn are also used by the other enrolment tests.
 */
package com.calralio.riims.student.enrollment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.attendance.PeriodTable;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.school.PeriodsActivity;
import com.calralio.riims.school.attendance.single.StaffFaceAttendanceSingleDat;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.MySharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClasseswithSectionsListActivityTest {
    private Application app;
    private MySharedPreference prefs;
    private TestServer server;

    /** Idles the main looper, its clock moving 100 ms a round (the screens wait on delayed posts), until done. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms of real time so background threads can progress, then moves the
        // looper clock 100 ms. The 150 rounds give at most about 7.5 s of waiting and 15 s of
        // looper time before the final check fails the test.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static String query(String sql, Object... args) throws Exception {
        // Runs the query on a separate thread through db and returns the first column of the first
        // row as text, or null when there is no row. A count query, for example, comes back as "2"
        // rather than as an integer.
        return StudentFaceEnrollTest.db(() -> {
            try (Cursor c = ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).query(sql, args)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        });
    }

    /** Signs in through the app as the seeded user; no idle-logout timer is left running. */
    static TestServer signIn(String[] login) throws Exception {
        TestServer server = TestServer.start();
        StudentFaceEnrollTest.db(() -> {
            // The tables are emptied before signing in, so rows left by an earlier test cannot
            // affect this test's counts.
            ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
        TestServer.signIn(login);
        new MySharedPreference(RuntimeEnvironment.getApplication()).setPref("DELAY_TIME", "");
        // The caller keeps the returned server and stops it in tearDown.
        return server;
    }

    @After
    public void tearDown() {
        // The server is null in tests that never sign in, such as the attendance-window test and
        // the automatic-time test.
        if (server != null) {
            server.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Automatic time and time zone start switched on; the last test turns AUTO_TIME off to run
        // the screen with it disabled.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        // Camera and location permissions are granted up front, so the screens run without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = new MySharedPreference(app);
        // SCHOOL_ID "3" and SNO "S1" match the section row that tapStoredSectionOffline stores.
        // The closing message is the toast text that the attendance-window test expects.
        prefs.setPref("SCHOOL_ID", "3");
        prefs.setPref("SNO", "S1");
        prefs.setPref("ROLEID", "1");
        prefs.setPref("ATTENDANCE_CAPTURED_MESSAGE", "Attendance closed");
    }

    /** Offline, so the school home's attendance tile shows the sections stored before. */
    private Activity tapStoredSectionOffline() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StudentFaceEnrollTest.db(() -> {
            ApplicationRoomDatabase.getDatabase(app).clearAllTables();
            // The stored section has class id 12, school "3" and SNO "S1", the same as the
            // preferences. Because of this, the tap yields CLASS_SECTION_ID "12" and section
            // "Class 5 A".
            OrganizationSection section = new OrganizationSection();
            section.setSchool_class_id(12);
            section.setClass_name("Class 5 A");
            section.setSchool_id("3");
            section.setSno("S1");
            section.setStatus("active");
            section.setTotal(30);
            section.setEnrolled(10);
            section.setAttended("0");
            section.setAttended_percentage("0");
            ApplicationRoomDatabase.getDatabase(app).wordDao().insertIntoStudentEnrollmentListClassSectionTable(section);
            return null;
        });
        Activity activity = Robolectric.buildActivity(ClasseswithSectionsListActivity.class,
                new Intent(app, ClasseswithSectionsListActivity.class).putExtra("mode", "1")
                        .putExtra("userType", "school")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Runs up to 100 rounds of 50 ms sleep and 100 ms looper time, until the adapter exists
        // and row 0 is bound, because the click below needs that view holder.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.findViewHolderForAdapterPosition(0) == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_main).performClick();
        // Each call clears the tables, stores the section again and builds a new screen, so one
        // test can tap several times with different preferences.
        return activity;
    }

    private Activity sections(String mode) {
        return Robolectric.buildActivity(ClasseswithSectionsListActivity.class,
                new Intent(app, ClasseswithSectionsListActivity.class).putExtra("mode", mode)
                        .putExtra("userType", "school")).setup().get();
    }

    @Test
    public void enrolmentSectionsAreFetchedStoredAndOpenTheEnrolmentList() throws Exception {
        server = signIn(TestServer.SCHOOL);
        Activity activity = sections("0");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Two sections come back for the school user, and row 1 must be bound because it is tapped
        // below.
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);
        // The fetched sections are also stored: two active rows carrying school id 101 from the
        // server data, not the "3" set in preferences.
        settle(() -> {
            try {
                return "2".equals(query("SELECT count(*) FROM OrganizationSection WHERE school_id = '101' AND status = 'active'"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linear_main).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentsEnrollmentListActivityNew.class.getName(), next.getComponent().getClassName());
        // Row 1 is Class 7. The tap saves its section id 12 in CLASS_SECTION_ID and sets
        // TOTAL_STUDENT to 1.
        assertEquals("Class 7", next.getStringExtra("section"));
        assertEquals("12", prefs.getPref("CLASS_SECTION_ID"));
        assertEquals(1, prefs.getPrefInt("TOTAL_STUDENT"));
    }

    @Test
    public void staffUserFirstIdentifiesByFaceBeforeTheClassAttendance() throws Exception {
        server = signIn(TestServer.STAFF);
        // Student ST1101 is marked face-enrolled in the server's data before the screen loads it.
        server.stand.find("students", "uuid", "ST1101").addProperty("is_face_enrolled", 1);
        // This window runs from midnight to 23:59, so only the last minute of the day falls
        // outside it.
        prefs.setPref("START_TIME", "00:00:00");
        prefs.setPref("END_TIME", "23:59:00");
        // Empty .dat and .jpg files named 2001 are placed in the staff download folder; 2001 is
        // also the UUID the tap is expected to save.
        File own = new File(app.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD");
        own.mkdirs();
        new File(own, "2001.dat").createNewFile();
        new File(own, "2001.jpg").createNewFile();
        // As the staff home starts it for the teacher's own classes.
        Activity activity = Robolectric.buildActivity(ClasseswithSectionsListActivity.class,
                new Intent(app, ClasseswithSectionsListActivity.class).putExtra("mode", "1")
                        .putExtra("userType", "staff")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        settle(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_main).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StaffFaceAttendanceSingleDat.class.getName(), next.getComponent().getClassName());
        // A staff tap opens the staff face screen in identification mode for Class 6, instead of
        // the class attendance list.
        assertEquals("identification", next.getStringExtra("mode"));
        assertEquals("Class 6", next.getStringExtra("section"));
        assertEquals("2001", prefs.getPref("UUID"));
    }

    @Test
    public void storedAttendanceAndPeriodRowsAreSyncedFirstWhenOnline() throws Exception {
        server = signIn(TestServer.SCHOOL);
        // Both rows below take this timestamp in yyyy-MM-dd HH:mm:ss form, so both carry the
        // current time.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        StudentFaceEnrollTest.db(() -> {
            // One present mark for ST1201 and one period row, both for period 2 of class 12 at
            // school 101, are stored as attendance taken but not yet sent.
            StudentAttendanceTransactionTable mark = new StudentAttendanceTransactionTable();
            mark.setStudent_id("ST1201");
            mark.setClass_section_id("12");
            mark.setSchool_id("101");
            mark.setDate_time(now);
            mark.setPresent(1);
            mark.setPeriod_id(2);
            PeriodTable period = new PeriodTable();
            period.setPeriod_id(2);
            period.setClass_id("12");
            period.setSchool_id("101");
            period.setTime(now);
            period.setImage("");
            period.setAttendance_taken(1);
            ApplicationRoomDatabase.getDatabase(app).wordDao().insertStuddentAttendanceTransactionTable(mark);
            ApplicationRoomDatabase.getDatabase(app).wordDao().insertPeriodTable(period);
            return null;
        });
        sections("1");
        // Opening in attendance mode with stored rows brings up a dialog, and its OK button starts
        // the upload.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // One period must reach the server, and the first student attendance entry must carry uuid
        // ST1201.
        settle(() -> server.stand.table("periods").size() == 1);
        assertEquals("ST1201", server.stand.table("student_attendance").get(0).getAsJsonObject().get("uuid").getAsString());
        // After the sync, the local transaction rows are gone and the period row remains with sync
        // set to 1.
        settle(() -> {
            try {
                return "0".equals(query("SELECT count(*) FROM student_attendance_transaction_table"))
                        && "1".equals(query("SELECT sync FROM period_table"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void attendanceOpensListOrPeriodsOnlyInsideStartToEndTime() throws Exception {
        // A one-minute window two minutes from now never holds the present minute.
        String later = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 120_000));
        prefs.setPref("START_TIME", later);
        prefs.setPref("END_TIME", later);
        // With the window missing the present minute, the tap starts no activity and shows the
        // message set in setUp.
        Activity closed = tapStoredSectionOffline();
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertEquals("Attendance closed", ShadowToast.getTextOfLatestToast());

        prefs.setPref("START_TIME", "00:00:00");
        prefs.setPref("END_TIME", "23:59:00");
        // Inside the window and with period-wise attendance off, the tap opens the attendance list
        // for the stored section and saves its id.
        Activity open = tapStoredSectionOffline();
        Intent next = shadowOf(open).getNextStartedActivity();
        assertEquals(StudentAttendanceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Class 5 A", next.getStringExtra("section"));
        assertEquals("12", prefs.getPref("CLASS_SECTION_ID"));

        // The same tap with PERIODWISEENABLED set goes to the periods screen instead.
        prefs.setPrefBoolean("PERIODWISEENABLED", true);
        Intent period = shadowOf(tapStoredSectionOffline()).getNextStartedActivity();
        assertEquals(PeriodsActivity.class.getName(), period.getComponent().getClassName());
        assertEquals("Class 5 A", period.getStringExtra("section"));
    }

    @Test
    public void staffUserLeavesTheSectionsWithAutomaticTimeOff() {
        prefs.setPref("ROLEID", "2");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        // There are no assertions: the test passes as long as creating, pausing and stopping the
        // screen with ROLEID 2 and automatic time off throws nothing.
        Robolectric.buildActivity(ClasseswithSectionsListActivity.class,
                new Intent(app, ClasseswithSectionsListActivity.class).putExtra("mode", "1")
                        .putExtra("userType", "staff")).setup().pause().stop();
    }
}
