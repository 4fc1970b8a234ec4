package com.calralio.riims.school.attendance.single;

import com.calralio.riims.TestServer;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.school.HomeSchoolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StaffAttendanceListActivityTest {
    private TestServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        device();
    }

    @After
    public void tearDown() {
        closeScreens();
        server.stop();
    }

    /** A punch taken on this phone earlier and not yet sent. */
    private static void pendingPunch(long uuid) {
        StaffAttendanceTransactionTable t = new StaffAttendanceTransactionTable();
        t.setStaffId("" + uuid);
        t.setOrganization_id("101");
        t.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        t.setSelectedDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        t.setPunchTypeId(1);
        t.setShiftId(1);
        db(() -> dao().insertStaffAttendanceTransaction(t));
    }

    /** Signed in on the school phone, the home's Staff Attendance tile. */
    private StaffAttendanceListActivity openList() {
        HomeSchoolActivity home = start(HomeSchoolActivity.class, server.signIn(TestServer.SCHOOL));
        tile(home, "Staff Attendance");
        return start(StaffAttendanceListActivity.class, TestServer.next(home));
    }

    @Test
    public void staffDownloadedWithTemplatesAndPendingPunchesSent() {
        enrolOnServer(server, 2001, 7);
        enrolOnServer(server, 2002, 8);
        pendingPunch(2003);
        openList();
        waitFor(() -> rows("SELECT uuid FROM staff_enrollment_list_table WHERE is_enrolled = '1' AND column1 = 'ACTIVE'").size() == 2);
        waitFor(() -> {
            runDownloads();
            return new File(staffDir(), "2002.dat").exists() && new File(staffDir(), "101.dat").exists();
        });
        for (String name : new String[]{"2001.dat", "2001.jpg", "2002.jpg"}) assertTrue(name, new File(staffDir(), name).exists());
        waitFor(() -> rows("SELECT * FROM staff_transaction_table WHERE isSynced = 1").size() == 1);
        assertEquals(1, server.stand.where("staff_attendance", "uuid", "2003").size());
    }

    @Test
    public void refusedUploadLeavesPunchesUnsynced() {
        pendingPunch(2003);
        pendingPunch(9999);  // nobody on the server
        openList();
        waitFor(() -> server.stand.where("staff_attendance", "uuid", "2003").size() == 1);
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(2, rows("SELECT * FROM staff_transaction_table WHERE isSynced = 0").size());
    }
}
