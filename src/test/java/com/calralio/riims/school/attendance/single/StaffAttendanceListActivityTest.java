/*
 * Tests the school phone's staff list against TestServer. They cover downloading enrolled staff
 * with their templates and photos, sending punches saved on the phone, and merging a download with
 * local punch state while marking staff the server no longer lists as INACTIVE. They also cover a
 * refused upload leaving rows unsynced and the download button being usable again after a network
 * failure. Local rows are seeded through the StaffFixtures helpers or pendingPunch, and results
 * are read back with SQL through rows.
 */
package com.calralio.riims.school.attendance.single;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.school.HomeSchoolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StaffAttendanceListActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() {
        device();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** A punch taken on this phone earlier and not yet sent. */
    private static void pendingPunch(long uuid) {
        StaffAttendanceTransactionTable t = new StaffAttendanceTransactionTable();
        t.setStaffId("" + uuid);
        t.setOrganization_id("101");
        // The full timestamp and the date alone both use today's date, so the punch counts as
        // today's.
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
        // Two rows are expected, one for each staff member enrolled on the server.
        waitFor(() -> rows("SELECT uuid FROM staff_enrollment_list_table WHERE is_enrolled = '1' AND column1 = 'ACTIVE'").size() == 2);
        waitFor(() -> {
            runDownloads();
            // Downloads run on each poll until both the staff template 2002.dat and 101.dat exist.
            // 101.dat shares its name with organization id 101.
            return new File(staffDir(), "2002.dat").exists() && new File(staffDir(), "101.dat").exists();
        });
        // The file name is passed as the assertion message, so a failure names the missing file.
        for (String name : new String[]{"2001.dat", "2001.jpg", "2002.jpg"}) assertTrue(name, new File(staffDir(), name).exists());
        // Only the 2003 punch saved on the phone is expected to be marked synced.
        waitFor(() -> rows("SELECT * FROM staff_transaction_table WHERE isSynced = 1").size() == 1);
        assertEquals(1, server.stand.where("staff_attendance", "uuid", "2003").size());
    }

    @Test
    public void downloadKeepsThePhonesPunchAndRetiresStaffTheServerDropped() {
        enrolOnServer(server, 2001, 7);
        HomeSchoolActivity home = start(HomeSchoolActivity.class, server.signIn(TestServer.SCHOOL));
        // The district comes from the prefs written at sign-in, so the seeded rows match the
        // school that the download returns.
        int district = Integer.parseInt(prefs().getPref("DISTRICT_ID"));
        String punchedAt = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 08:30:00";
        StaffEnrollmentTable anita = staff(2001, "Anita Das"), gone = staff(2999, "Left the school");
        for (StaffEnrollmentTable s : new StaffEnrollmentTable[]{anita, gone}) {
            s.setOrganization_id(101);
            s.setDistrict_id(district);
        }
        anita.setIs_present("1");  // punched on this phone, not yet on the server
        anita.setIn_time(punchedAt);
        insert(anita, gone);
        tile(home, "Staff Attendance");
        StaffAttendanceListActivity list = start(StaffAttendanceListActivity.class, TestServer.next(home));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.iv_download).performClick();
        // 2999 exists only on the phone, so the download marks it INACTIVE instead of deleting it.
        waitFor(() -> rows("SELECT uuid FROM staff_enrollment_list_table WHERE column1 = 'INACTIVE'").toString().equals("[{uuid=2999}]"));
        // enrolled_date comes from the server record, while is_present and in_time keep the values
        // set on the phone.
        waitFor(() -> rows("SELECT enrolled_date, is_present, in_time FROM staff_enrollment_list_table WHERE uuid = 2001").toString()
                .equals("[{enrolled_date=2026-01-05 10:00:00, is_present=1, in_time=" + punchedAt + "}]"));  // merged, punch kept
    }

    @Test
    public void refusedUploadLeavesPunchesUnsynced() {
        pendingPunch(2003);
        pendingPunch(9999);  // nobody on the server
        openList();
        // 2003 reaching the server proves the upload ran. The extra 500 ms gives any later sync
        // update time to land before both rows are checked as still unsynced.
        waitFor(() -> server.stand.where("staff_attendance", "uuid", "2003").size() == 1);
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(2, rows("SELECT * FROM staff_transaction_table WHERE isSynced = 0").size());
    }

    @Test
    public void failedStaffDownloadLeavesTheButtonUsable() {
        enrolOnServer(server, 2001, 7);
        StaffAttendanceListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Port 1 on the loopback address is used so the request fails quickly instead of reaching
        // the test server.
        prefs().setPref("BASE_URL", "http://127.0.0.1:1/");  // the server cannot be reached
        View download = list.findViewById(R.id.iv_download);
        download.performClick();
        // The button is disabled while the request runs and becomes enabled again once the failure
        // returns.
        assertFalse(download.isEnabled());
        waitFor(download::isEnabled);
    }
}
