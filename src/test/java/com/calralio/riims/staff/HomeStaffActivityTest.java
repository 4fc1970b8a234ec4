/*
 * Checks the staff home against the menus a login grants. The first test stores a role-"2" login
 * with eleven menus, each with three flags. It then checks that the five tiles and the drawer
 * items start the expected screens with the expected extras, that sign-out stops at a
 * confirmation, and that change password finishes the home. The second test runs its own test
 * server. It adds a shift to the server's roster table, refreshes from the drawer, and sees the
 * new radio button and a three-entry stored list. It also sees the time table open as a PDF URL on
 * the server.
 */
package com.calralio.riims.staff;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.util.MySharedPreference;
import com.google.gson.JsonParser;
import com.calralio.riims.Settings_Activity;
import com.calralio.riims.school.HelpActivity;
import com.calralio.riims.school.attendance.single.DownloadAttendanceActivity;
import com.calralio.riims.school.attendance.single.StaffAttendanceListActivity;
import com.calralio.riims.school.enrollment.StaffEnrollmentListActivity;
import com.calralio.riims.signup.UpdatePassword;
import com.calralio.riims.staff.attendance.ProfileActivity;
import com.calralio.riims.staff.attendance.ReportsActivity;
import com.calralio.riims.staff.attendance.StaffAttendanceHistory;
import com.calralio.riims.student.enrollment.ClasseswithSectionsListActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.calralio.riims.school.HomeSchoolActivityTest.loggedIn;
import static com.calralio.riims.school.HomeSchoolActivityTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeStaffActivityTest {

    /**
     * Triggers a drawer item through the menu and returns the class name of the activity it
     * started.
     */
    private static String tap(HomeStaffActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for every tile
    public void visibleTilesAndDrawerItemsLeadWhereTheCodeSendsThem() {
        // Five menus have "1" as their first flag, which matches the five tiles counted below.
        // Change Password, with every flag "0", is the drawer item asserted hidden.
        loggedIn("2",
                menu("Peer Attendance", "1", "0", "1"),
                menu("Local History", "1", "0", "1"),
                menu("Student Attendance", "1", "0", "1"),
                menu("Student Enrollment", "1", "0", "0"),
                menu("My Locations", "1", "0", "0"),
                menu("Staff Enrollment", "0", "0", "1"),
                menu("Staff Attendance", "0", "0", "1"),
                menu("Profile", "0", "0", "1"),
                menu("Reports", "0", "0", "1"),
                menu("Settings", "0", "0", "1"),
                menu("Change Password", "0", "0", "0"));
        // Built with no intent, so the screen uses only the login stored by loggedIn.
        HomeStaffActivity home = Robolectric.buildActivity(HomeStaffActivity.class).setup().get();
        RecyclerView tiles = home.findViewById(R.id.recyclerview);
        // All five tiles are laid out as children, which needs the tall screen set in the config.
        assertEquals(5, tiles.getChildCount());
        assertEquals("Peer Attendance", ((TextView) tiles.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The click goes to the tile's layout_details view, the one that starts the screen.
        tiles.getChildAt(0).findViewById(R.id.layout_details).performClick();
        assertEquals(DownloadAttendanceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tiles.getChildAt(1).findViewById(R.id.layout_details).performClick();
        // Local History opens the history screen in "EMP" mode.
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(StaffAttendanceHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("EMP", history.getStringExtra("HISTORY_MODE"));
        // Student Attendance (tile 2) and Student Enrollment (tile 3) open the same class list,
        // told apart by mode "1" and "0".
        for (int tile = 2; tile < 4; tile++) {
            tiles.getChildAt(tile).findViewById(R.id.layout_details).performClick();
            Intent classes = shadowOf(home).getNextStartedActivity();
            assertEquals(ClasseswithSectionsListActivity.class.getName(), classes.getComponent().getClassName());
            assertEquals(tile == 2 ? "1" : "0", classes.getStringExtra("mode"));
        }
        tiles.getChildAt(4).findViewById(R.id.layout_details).performClick();
        assertEquals(MyLocationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.reports).isVisible());
        assertTrue(drawer.findItem(R.id.studentattendance).isVisible());
        // Hidden, yet it is still triggered through the menu at the end of this test.
        assertFalse(drawer.findItem(R.id.changepassword).isVisible());
        assertEquals(StaffEnrollmentListActivity.class.getName(), tap(home, R.id.staffenrollment));
        assertEquals(StaffAttendanceListActivity.class.getName(), tap(home, R.id.staffattendance));
        assertEquals(ProfileActivity.class.getName(), tap(home, R.id.profile));
        assertEquals(ReportsActivity.class.getName(), tap(home, R.id.reports));
        assertEquals(Settings_Activity.class.getName(), tap(home, R.id.settings));
        // The leaves item opens the help screen.
        assertEquals(HelpActivity.class.getName(), tap(home, R.id.leaves));
        // sign out: after its look at unsynced punches (none), the confirmation
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.signout, 0);
        // Keeps the first dialog, the one shown while unsynced punches are checked, so the wait
        // below ends once a different dialog replaces it.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != loading);
        // The confirmation is left unanswered, so the user is never actually signed out.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(UpdatePassword.class.getName(), tap(home, R.id.changepassword));
        // Opening change password also finishes the home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void shiftRefreshAndTimeTableComeFromTheServer() {
        // This test starts its own server, and the finally block stops it even when an assertion
        // fails.
        TestServer server = TestServer.start();
        try {
            Intent intent = TestServer.signIn(TestServer.STAFF);
            assertEquals(HomeStaffActivity.class.getName(), intent.getComponent().getClassName());
            HomeStaffActivity home = Robolectric.buildActivity(HomeStaffActivity.class, intent).setup().get();
            // Two shifts are shown before the server gets a third.
            assertEquals(2, home.rosterTypeGroup.getChildCount());
            // Adds an "Evening Shift" row on the server; only the refresh below brings it to the
            // phone.
            server.stand.table("roster_master").add(JsonParser.parseString(
                    "{\"id\": 3, \"name\": \"Evening Shift\", \"typeId\": 3, \"nextDay\": 0}"));
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.refreshRooster, 0);
            // The refresh runs off the main thread, so the test waits for the third radio button.
            TestServer.await(() -> home.rosterTypeGroup.getChildCount() == 3);
            assertEquals("Evening Shift", ((RadioButton) home.rosterTypeGroup.getChildAt(2)).getText().toString());
            // The refreshed roster is also saved in preferences under ROOSTERLIST.
            assertEquals(3, new MySharedPreference(home).getRoosterTypeList("ROOSTERLIST").size());

            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.time_table, 0);
            Intent page = TestServer.next(home);
            assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
            // Checked with startsWith, so the URL may carry more after the timetable page path.
            assertTrue(page.getStringExtra("PDF_URL").startsWith(server.stand.url("pages/timetable")));
        } finally {
            server.stop();
        }
    }
}
