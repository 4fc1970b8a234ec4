/*
 * Checks the local Room database through the DAO and view-model calls the screens make. These
 * cover a PIN change, a staff punch stored offline until it is synced, a student enrolment read
 * back by section, and a period listed for upload until it is marked sent. Writes go through
 * offMain because Room refuses queries on the main thread by default. LiveData reads go through
 * value, which observes until a predicate holds and fails the test after about 10 s. Each test
 * uses its own ids so rows from one test cannot match another's queries.
 */
package com.calralio.riims.roomDB;

import android.app.Application;

import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.roomDB.student_db.attendance.PeriodTable;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.service.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.calralio.riims.roomDB.RoomWait.offMain;
import static com.calralio.riims.roomDB.RoomWait.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local-database rules the screens rest on, through the calls the screens make. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both the DAO and the view model use the same database instance, so a write through one is
     * visible through the other.
     */
    private final ApplicationDao dao = ApplicationRoomDatabase.getDatabase(app).wordDao();
    private final ApplicationViewModel viewModel = new ApplicationViewModel(app);

    @Test
    public void pinChangeFromUpdatePasswordReachesLoginTable() throws Exception {
        LoginTableLocal login = new LoginTableLocal();
        login.setUser_id("pin.user");
        login.setSchool_id("7401");
        login.setPin("1111");
        offMain(() -> {
            dao.insertLoginTable(login);
            return null;
        });
        // UpdatePassword: (user id, current PIN, new PIN)
        assertEquals(1, (int) offMain(() -> dao.updateLoginpassword("pin.user", "1111", "2468")));
        assertTrue(offMain(() -> dao.checkILoginExistsInDB("pin.user", "2468")));
        assertFalse(offMain(() -> dao.checkILoginExistsInDB("pin.user", "1111")));
    }

    @Test
    public void staffPunchStoredOfflineStaysPendingUntilSynced() throws Exception {
        StaffEnrollmentTable staff = new StaffEnrollmentTable();
        staff.setUuid(7501);
        staff.setOrganization_id(7502);
        staff.setIs_enrolled("1");
        staff.setColumn1("ACTIVE");
        staff.setIn_time("");
        offMain(() -> {
            viewModel.insertStaffEnrollmentList(staff);
            return null;
        });
        // The arguments match the row just inserted: enrolled "1", organization 7502, empty in
        // time, "ACTIVE"; an empty in time is what counts the staff member as absent.
        assertEquals(1, value(viewModel.getstaffAbsentess("1", 7502, "", "ACTIVE"), l -> l.size() == 1).size());

        // StaffManualAttendance: the roster row is marked and a transaction recorded
        String punch = AppHelper.currentTimestamp();
        offMain(() -> {
            // Sets the in time to the punch, which is why the absent list below drains to empty
            // and getInTime returns the punch.
            dao.updateStaffAttendanceOffline("1", "7501", "7502", punch, punch, "", 0);
            StaffAttendanceTransactionTable transaction = new StaffAttendanceTransactionTable();
            transaction.setStaffId("7501");
            transaction.setDate(punch);
            transaction.setOrganization_id("7502");
            transaction.setManual(true);
            dao.insertStaffAttendanceTransaction(transaction);
            return null;
        });
        // Waits for the absent list to become empty; the test fails if it stays non-empty for 10
        // s.
        value(viewModel.getstaffAbsentess("1", 7502, "", "ACTIVE"), List::isEmpty);
        assertEquals(punch, offMain(() -> viewModel.getInTime(7501, 7502)));
        List<StaffAttendanceTransactionTable> pending =
                value(viewModel.getAllPendingSchoolStaffDataTransactionList("7502", false), l -> l.size() == 1);

        // StaffAttendanceListActivity after the server took the upload
        offMain(() -> {
            // Marking the transaction as synced by its generated id is what removes it from the
            // pending list.
            dao.updateStaffAttendanceSync(true, pending.get(0).getStaffTransactionId());
            return null;
        });
        value(viewModel.getAllPendingSchoolStaffDataTransactionList("7502", false), List::isEmpty);
        // The synced transaction is still kept for the staff member; it only leaves the pending
        // list.
        assertEquals(1, value(viewModel.getAllStaffAttendanceTransaction("7501", 0), l -> l.size() == 1).size());
    }

    @Test
    public void studentEnrolmentStoredIsReadBackBySection() throws Exception {
        StudentEnrollmentTable student = new StudentEnrollmentTable();
        student.setUuid("ST76");
        student.setSchool_id(7601);
        student.setSchool_class_id(7611);
        student.setIs_face_enrolled(1);
        // StudentsEnrollmentListActivityNew.SaveEnrollmentTask
        assertFalse(offMain(() -> {
            // The existence check runs before the insert, so it must report false; the same call
            // after the insert must report true.
            boolean known = viewModel.getStudentRecordExistsInDb("ST76", 7601, 76, 7611);
            student.setDistrict_id(76);
            student.setColumn1("ACTIVE");
            viewModel.insertStudentEnrollmentList(student);
            return known;
        }));
        List<StudentEnrollmentTable> section =
                value(viewModel.getAllEnrolledStudentsList("7611", "7601", "ACTIVE"), l -> l.size() == 1);
        assertEquals("ST76", section.get(0).getUuid());
        // A predicate that always holds returns the first emitted list, which for another section
        // (7612) is empty.
        assertTrue(value(viewModel.getAllEnrolledStudentsList("7612", "7601", "ACTIVE"), l -> true).isEmpty());
        assertTrue(offMain(() -> viewModel.getStudentRecordExistsInDb("ST76", 7601, 76, 7611)));
        // the attendance screen's not-yet-present list of the section
        assertEquals(1, value(viewModel.getAllStudents(7611, "0", "1", "ACTIVE"), l -> l.size() == 1).size());
    }

    @Test
    public void periodSavedIsListedForSyncOnceAttendanceIsTaken() throws Exception {
        // PeriodsActivity.getUpdatedLocation
        PeriodTable period = new PeriodTable();
        period.setPeriod_id(3);
        period.setImage("");
        period.setLatitude("26.1");
        period.setLongitude("91.7");
        period.setSchool_id("7701");
        period.setClass_id("7711");
        period.setTime(AppHelper.currentTimestamp());
        // The first 10 characters of the timestamp serve as the day that the first sync update
        // matches on.
        String today = period.getTime().substring(0, 10);
        offMain(() -> {
            dao.insertPeriodTable(period);
            // an attendance screen took the period's attendance
            dao.updateSyncPeriodTable(1, 0, 3, "7711", today);
            return null;
        });
        // ClasseswithSectionsListActivity uploads what this lists
        List<PeriodTable> forSync = value(viewModel.getAllPeriodList(1),
                l -> l.stream().anyMatch(p -> p.getClass_id().equals("7711")));
        PeriodTable stored = forSync.stream().filter(p -> p.getClass_id().equals("7711")).findFirst().get();
        assertEquals(3, stored.getPeriod_id());
        // Neither the insert nor the update set a time taken, so it reads back as the empty
        // string.
        assertEquals("", stored.getTimetaken());

        offMain(() -> {
            // Arguments 2 and 1 move the row out of that state; it is matched here by its full
            // stored time, and the wait below checks it is no longer listed.
            dao.updateSyncPeriodTable(2, 1, stored.getPeriod_id(), stored.getClass_id(), stored.getTime());
            return null;
        });
        value(viewModel.getAllPeriodList(1), l -> l.stream().noneMatch(p -> p.getClass_id().equals("7711")));
    }
}
