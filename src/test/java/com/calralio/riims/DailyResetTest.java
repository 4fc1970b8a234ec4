/*
 * Checks the start-of-day path. With an old CURRENT_DATE, the splash starts UpdateDBActivity for a
 * result; it clears yesterday's attendance in Room and finishes with RESULT_OK and updated=true.
 * Feeding that result back makes the splash route role 1 to the school home. Rows are seeded off
 * the main thread, and the test then checks which fields were reset and which were kept.
 */
package com.calralio.riims;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.calralio.riims.roomDB.ApplicationDao;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static com.calralio.riims.roomDB.RoomWait.offMain;
import static com.calralio.riims.roomDB.RoomWait.until;
import static com.calralio.riims.roomDB.RoomWait.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyResetTest {

    /**
     * Builds an enrolled, active staff row for the school with empty in and out times, the state
     * before any punch.
     */
    private static StaffEnrollmentTable staff(long uuid, int schoolId) {
        StaffEnrollmentTable staff = new StaffEnrollmentTable();
        staff.setUuid(uuid);
        staff.setOrganization_id(schoolId);
        staff.setIs_enrolled("1");
        staff.setColumn1("ACTIVE");
        staff.setIn_time("");
        staff.setOut_time("");
        return staff;
    }

    @Test
    public void newDayClearsAttendanceThenRoutesByRole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MySharedPreference prefs = new MySharedPreference(app);
        // The base URL points at local port 1, so any request made during the test stays on the
        // machine.
        prefs.setPref("BASE_URL", "http://127.0.0.1:1/");
        prefs.setPrefInt("TIMESTAMP", 1);
        prefs.setPref("ROLEID", "1");
        prefs.setPref("SCHOOL_ID", "7301");
        // A date long past makes the stored day differ from today, which is what sends the splash
        // to UpdateDBActivity.
        prefs.setPref("CURRENT_DATE", "2000-01-01");
        // The punch uses the same pattern as stored times, so the in-time kept for 7322 can be
        // compared with equals later.
        String punch = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());

        // Yesterday's roster, marked the way the attendance screens mark it.
        ApplicationDao dao = ApplicationRoomDatabase.getDatabase(app).wordDao();
        // Room by default refuses queries on the main thread, so seeding runs through offMain,
        // which returns the lambda's result; null here, since nothing is needed.
        offMain(() -> {
            StudentEnrollmentTable student = new StudentEnrollmentTable();
            student.setUuid("RS1");
            student.setSchool_id(7301);
            student.setSchool_class_id(7311);
            student.setIs_face_enrolled(1);
            dao.insertIntoStudentEnrollmentListTable(student);
            OrganizationSection section = new OrganizationSection();
            section.setSchool_class_id(7311);
            section.setSchool_id("7301");
            dao.insertIntoStudentEnrollmentListClassSectionTable(section);
            dao.insertIntoStaffEnrollment(staff(7321, 7301));
            dao.insertIntoStaffEnrollment(staff(7322, 7301));
            // Marks RS1 present in section 7311 at the punch time and sets the section's attended
            // value to "100" and its period to 2; the reset must bring these back to 0, "" , "0"
            // and 0.
            dao.updateStudentAttendanceOffline("1", "RS1", "7311", punch);
            dao.updateClassSectionLocalAttendancePercentage("7311", "100", "1", 1);
            dao.updateClassSectionPeriod(7311, 2);
            // The last argument, 0 here and 1 for 7322, is the only difference between the two
            // staff rows. After the reset, 7321 is absent with an empty in-time, while 7322 keeps
            // "1" and the punch.
            dao.updateStaffAttendanceOffline("1", "7321", "7301", punch, punch, "", 0);
            // a night shift still on duty keeps its punch
            dao.updateStaffAttendanceOffline("1", "7322", "7301", punch, punch, "", 1);
            return null;
        });

        Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // The splash starts the update for a result, so the intent is taken from the for-result
        // queue, not from the plain next-started one.
        Intent update = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(UpdateDBActivity.class.getName(), update.getComponent().getClassName());

        UpdateDBActivity reset = Robolectric.buildActivity(UpdateDBActivity.class, update).setup().get();
        ShadowActivity result = shadowOf(reset);
        // The reset finishes asynchronously, so the test polls until the activity is finishing
        // before reading its result.
        until(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertTrue(result.getResultIntent().getBooleanExtra("updated", false));
        // the chain ran once: its progress dialog was shown once, though every update made Room
        // emit again
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());

        assertEquals(0, (int) offMain(() -> dao.getIsStudentPresent("RS1", 7301)));
        assertEquals("", offMain(() -> dao.getStudentAttendanceTimeRecord("RS1", 7301)));
        // The predicate accepts any value, so the first one the query yields is used.
        OrganizationSection section = value(dao.getIsAIModeEnabled(7311, "7301"), s -> true);
        assertEquals("0", section.getAttended());
        assertEquals(0, section.getPeriod_id());
        assertEquals("0", offMain(() -> dao.getIsPresent(7321, 7301)));
        assertEquals("", offMain(() -> dao.getInTime(7321, 7301)));
        assertEquals("1", offMain(() -> dao.getIsPresent(7322, 7301)));
        assertEquals(punch, offMain(() -> dao.getInTime(7322, 7301)));

        // Delivers the reset's result back to the splash as the framework would, then advances the
        // main looper by one second so delayed routing can run.
        shadowOf(splash).receiveResult(update, Activity.RESULT_OK, result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With ROLEID "1", the splash routes to the school home.
        assertEquals(HomeSchoolActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
