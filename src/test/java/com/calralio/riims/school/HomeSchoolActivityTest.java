/*
 * Robolectric tests of the school home screen: which tiles and drawer items appear for the stored
 * user menus, where each tile and drawer item leads, the dialog shown when students are disabled,
 * the upload of section group files, the time-table page and the sign-out checks. loggedIn writes
 * preferences directly and start builds the screen from them. signedIn goes through
 * TestServer.signIn and builds the screen from the intent the login would start. tap and the tile
 * clicks read the next started intent from the activity's shadow. The prefs field is shared and is
 * filled by loggedIn or signedIn before a test reads it.
 */
package com.calralio.riims.school;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.Settings_Activity;
import com.calralio.riims.models.DashboardMenu;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.school.attendance.single.StaffAttendanceListActivity;
import com.calralio.riims.school.enrollment.StaffEnrollmentListActivity;
import com.calralio.riims.signup.AssamGovStaffLogin;
import com.calralio.riims.signup.UpdatePassword;
import com.calralio.riims.student.enrollment.ClasseswithSectionsListActivity;
import com.calralio.riims.util.MySharedPreference;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSchoolActivityTest {
    /**
     * Preferences of the current test; lines that read it, such as the DOWNLOADTYPE and ROLEID
     * checks, rely on signedIn or loggedIn having set it first.
     */
    private MySharedPreference prefs;
    /**
     * The server rule gives tests server.stand, whose URLs and stored records the assertions
     * compare against.
     */
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Builds one user-menu entry; the three flags are the strings "1" or "0" that the home screen
     * filters tiles and drawer items by.
     */
    public static DashboardMenu menu(String name, String dashboard, String widget, String side) {
        DashboardMenu m = new DashboardMenu();
        m.setMenuName(name);
        m.setDashboardItem(dashboard);
        m.setWidgetMenuItem(widget);
        m.setSideMenuItem(side);
        return m;
    }

    /** The preferences a login leaves (AssamGovStaffLogin), on the day it was made. */
    public static MySharedPreference loggedIn(String roleId, DashboardMenu... menus) {
        // Writes straight into the application's preferences, so any screen built afterwards with
        // start reads these values.
        Application app = RuntimeEnvironment.getApplication();
        // Turns on automatic time and time zone in the global settings, so the screen under test
        // sees both switched on.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        MySharedPreference prefs = new MySharedPreference(app);
        prefs.setPref("ROLEID", roleId);
        prefs.setPref("SCHOOL_ID", "11");
        prefs.setPref("DISTRICT_ID", "3");
        prefs.setPref("USER_NAME", "principal1");
        prefs.setPref("SCHOOL_NAME", "Model School");
        // These links are only stored here; the first test checks visibility and never opens them.
        prefs.setPref("APPLYLEAVE", "http://127.0.0.1:1/leaves");
        prefs.setPref("DETAILEDREPORT", "http://127.0.0.1:1/report");
        prefs.setPref("HELPURL", "http://127.0.0.1:1/help");
        prefs.setPref("GREVIENCE", "http://127.0.0.1:1/ticket");
        // Stores today's date as four-digit year, month and day joined by hyphens, so the login
        // counts as made on the current day.
        prefs.setPref("CURRENT_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // The menus are saved in the order passed, and the tile assertion depends on that order
        // being kept.
        prefs.saveArrayList(new ArrayList<>(Arrays.asList(menus)), "USERMENUS");
        return prefs;
    }

    /**
     * Creates, starts and resumes the home screen without an intent, so it relies wholly on the
     * stored preferences.
     */
    private HomeSchoolActivity start() {
        return Robolectric.buildActivity(HomeSchoolActivity.class).setup().get();
    }

    /** Signs in as the seeded school against the server stand-in and opens the home it leads to. */
    private HomeSchoolActivity signedIn() {
        // signIn returns the intent the login screen would start; the next line checks that it
        // points at the home screen before it is used.
        Intent intent = TestServer.signIn(TestServer.SCHOOL);
        assertEquals(HomeSchoolActivity.class.getName(), intent.getComponent().getClassName());
        // Created after sign-in so it reads the values the sign-in stored.
        prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(HomeSchoolActivity.class, intent).setup().get();
    }

    /**
     * Reads titles only from children the RecyclerView has laid out, so tiles below the visible
     * height are missing; this is why the second test asks for a tall screen.
     */
    private static List<String> tiles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return names;
    }

    /**
     * Runs the drawer item's action and returns the intent it started, or null if none;
     * getNextStartedActivity removes the intent it returns, so each call sees only what was
     * started since the previous read.
     */
    private static Intent tap(HomeSchoolActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tilesAndDrawerFollowTheUserMenus() {
        // Menus and flags are chosen so that each filter case appears: widget set, dashboard off,
        // side menu off and side menu on.
        prefs = loggedIn("1",
                menu("Staff Enrollment", "1", "0", "1"),
                menu("Staff Attendance", "1", "1", "0"),
                menu("Student Enrollment", "1", "0", "1"),
                menu("Detailed Report", "1", "0", "1"),
                menu("Leaves", "0", "0", "1"),
                menu("Sync Dat Files", "0", "0", "1"),
                menu("Map Geo Coordinates", "0", "0", "1"),
                menu("Settings", "0", "0", "1"),
                menu("Log Out", "1", "0", "1"));
        // Worked case: Staff Attendance has widget 1 and Leaves has dashboard 0, so four tiles
        // remain in menu order.
        HomeSchoolActivity home = start();
        // a tile needs dashboard 1, widget 0 and a dashboard name
        assertEquals(Arrays.asList("Staff Enrollment", "Student Enrollment", "Detailed Report", "Log Out"), tiles(home.recyclerView));
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.staffenrollment).isVisible());
        // Staff Attendance has side flag 0, so its drawer item is hidden even though its dashboard
        // flag is 1.
        assertFalse(drawer.findItem(R.id.staffattendance).isVisible());
        assertTrue(drawer.findItem(R.id.studentenrollment).isVisible());
        // Sync Dat Files is a drawer item with no tile: dashboard 0 but side 1.
        assertTrue(drawer.findItem(R.id.syncDatFiles).isVisible());
        assertTrue(drawer.findItem(R.id.signout).isVisible());
        // the geofence item needs the login's map_coordinates_enabled flag as well
        assertFalse(drawer.findItem(R.id.mapCoordinates).isVisible());
        // The flag is set after the first screen was built, so a fresh screen is started to see
        // its effect.
        prefs.setPrefBoolean("MAPCOORDINATES", true);
        drawer = ((NavigationView) start().findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.mapCoordinates).isVisible());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for every tile
    public void tilesAndDrawerItemsLeadWhereTheCodeSendsThem() {
        // The seeded school's menus give six tiles in this order, and the indexes used below rely
        // on it.
        HomeSchoolActivity home = signedIn();
        RecyclerView list = home.recyclerView;
        assertEquals(Arrays.asList("Staff Enrollment", "Staff Attendance", "Student Enrollment", "Student Attendance",
                "Leaves", "Detailed Report"), tiles(list));
        // Each tile responds to clicks on its layout_details view, not on the row itself.
        list.getChildAt(0).findViewById(R.id.layout_details).performClick();
        assertEquals(StaffEnrollmentListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).findViewById(R.id.layout_details).performClick();
        assertEquals(StaffAttendanceListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Child 2 is Student Enrollment and child 3 is Student Attendance; both open the class
        // list, with mode "0" and mode "1" respectively.
        for (int mode = 0; mode < 2; mode++) {
            list.getChildAt(2 + mode).findViewById(R.id.layout_details).performClick();
            Intent classes = shadowOf(home).getNextStartedActivity();
            assertEquals(ClasseswithSectionsListActivity.class.getName(), classes.getComponent().getClassName());
            assertEquals(String.valueOf(mode), classes.getStringExtra("mode"));
        }
        list.getChildAt(4).findViewById(R.id.layout_details).performClick();
        // The leave and report links come from the seeded server pages that the sign-in stored,
        // not from loggedIn's values.
        assertEquals(server.stand.url("pages/leaves"), shadowOf(home).getNextStartedActivity().getStringExtra("LEAVES LINK"));
        list.getChildAt(5).findViewById(R.id.layout_details).performClick();
        assertEquals(server.stand.url("pages/report"), shadowOf(home).getNextStartedActivity().getStringExtra("DETAILED LINK"));

        // The absentees drawer item opens the same report link as the Detailed Report tile.
        assertEquals(server.stand.url("pages/report"), tap(home, R.id.absenteesList).getStringExtra("DETAILED LINK"));
        assertEquals(Settings_Activity.class.getName(), tap(home, R.id.settings).getComponent().getClassName());
        assertTrue(tap(home, R.id.privacy).getBooleanExtra("SCREEN_PRIVACY", false));
        // Ticket and help open as a view intent whose data is the server page behind a browser
        // navigation scheme prefix.
        assertEquals("googlechrome://navigate?url=" + server.stand.url("pages/ticket"), tap(home, R.id.createTicket).getDataString());
        assertEquals("googlechrome://navigate?url=" + server.stand.url("pages/help"), tap(home, R.id.help).getDataString());
        // the student drawer items open the class list
        Intent students = tap(home, R.id.studentattendance);
        assertEquals(ClasseswithSectionsListActivity.class.getName(), students.getComponent().getClassName());
        assertEquals("1", students.getStringExtra("mode"));
        assertEquals("school", students.getStringExtra("userType"));
        // The student attendance item also records the download type in preferences before it
        // opens the class list.
        assertEquals("schoolattendance", prefs.getPref("DOWNLOADTYPE"));
        assertEquals("0", tap(home, R.id.studentenrollment).getStringExtra("mode"));

        // geofence: location permission, then GPS settings while GPS is off, else the map screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The system location manager is shadowed so GPS can be switched off and on between the
        // two taps.
        LocationManager lm = (LocationManager) home.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With location permission granted but GPS off, the geofence item opens the system
        // location settings instead of the map.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tap(home, R.id.mapCoordinates).getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(MapCoordinates.class.getName(), tap(home, R.id.mapCoordinates).getComponent().getClassName());

        // The change-password intent carries the seeded school's user id and "navigation" as its
        // source, and the home screen finishes behind it.
        Intent password = tap(home, R.id.changepassword);
        assertEquals(UpdatePassword.class.getName(), password.getComponent().getClassName());
        assertEquals("ghs101", password.getStringExtra("user_Id"));
        assertEquals("navigation", password.getStringExtra("from"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void studentTilesTellWhenTheDepartmentDisablesStudents() {
        // The seeded school record is changed before sign-in so the login carries the
        // disabled-students flag.
        server.stand.find("schools", "organization_id", 101).addProperty("disable_student_module", true);
        HomeSchoolActivity home = signedIn();
        // Child 2 is the Student Enrollment tile.
        home.recyclerView.getChildAt(2).findViewById(R.id.layout_details).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Students module has been disabled for this pilot.", message.getText().toString());
        // Only the message dialog appears; no screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void syncDatFilesSendsEachSectionsGroupFile() throws Exception {
        HomeSchoolActivity home = signedIn();
        // the section list as the class download leaves it, and the section's group file on disk
        OrganizationSection section = new OrganizationSection();
        section.setSchool_id("101");
        section.setSchool_class_id(11);
        section.setUserType("school");
        section.setStatus("active");
        // Room rejects database work on the main thread unless the database allows it, so the
        // insert runs on its own thread and join waits until it is done.
        Thread insert = new Thread(() -> ApplicationRoomDatabase.getDatabase(home).wordDao().insertIntoStudentEnrollmentListClassSectionTable(section));
        insert.start();
        insert.join();
        // The group file path repeats the section's class id as both folder and file name:
        // 11/11.dat.
        File dat = new File(home.getApplicationInfo().dataDir, "RIIMS/DAT/STUDENT/DOWNLOAD/11/11.dat");
        dat.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(dat.toPath(), bytes);

        // The upload happens in the background, so the test polls the server instead of checking
        // straight after the tap.
        tap(home, R.id.syncDatFiles);
        // The bucket name is read from the server's settings so the check looks where the app
        // uploads.
        String bucket = server.stand.data().getAsJsonObject("settings").get("groupBucketName").getAsString();
        // The section file should be stored under uploads/sections with the same file name as on
        // disk, and its bytes must match.
        TestServer.await(() -> server.stand.file(bucket, "uploads/sections/11.dat") != null);
        assertArrayEquals(bytes, server.stand.file(bucket, "uploads/sections/11.dat"));
        // The closing toast reports how many files were uploaded; here that is one.
        TestServer.await(() -> "1 group file(s) uploaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timeTableOpensTheServersPage() {
        // The time-table link should carry the seeded school's organization id, 101, as a query
        // parameter.
        HomeSchoolActivity home = signedIn();
        tap(home, R.id.time_table);
        Intent page = TestServer.next(home);
        assertEquals(HelpActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.stand.url("pages/timetable?organization_id=101"), page.getStringExtra("PDF_URL"));
    }

    /** The screen waits a second for the database's answers before it decides. */
    private void signOut(HomeSchoolActivity home) throws InterruptedException {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.signout, 0);
        // The first dialog after the tap is the loading one. The loop waits until another dialog
        // replaces it, checking up to 40 times at 50 ms each, about two seconds. It sleeps in real
        // time for the database threads and advances the main looper for posted work. It returns
        // without failing if nothing replaces the dialog, and callers then read whichever dialog
        // is latest.
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == loading; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void signOutOffersLoginOnlyWhenNothingIsPending() throws Exception {
        // With nothing pending, sign-out ends at a confirmation whose positive button opens the
        // login screen and clears the role id to an empty string.
        HomeSchoolActivity home = signedIn();
        signOut(home);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AssamGovStaffLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getPref("ROLEID"));

        // an unsynced staff punch of this school: the sync dialog comes first, with the count
        StaffAttendanceTransactionTable punch = new StaffAttendanceTransactionTable();
        // The punch belongs to organization 101, the seeded school, and is unsynced, which is what
        // the sign-out check counts.
        punch.setOrganization_id("101");
        punch.setStaffId("7");
        punch.setSynced(false);
        Thread t = new Thread(() -> ApplicationRoomDatabase.getDatabase(home).wordDao().insertStaffAttendanceTransaction(punch));
        t.start();
        t.join();
        // Clears the recorded dialogs, so the latest dialog seen next belongs to the second
        // screen.
        ShadowDialog.reset();
        HomeSchoolActivity again = start();
        signOut(again);
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.txt_subject_body);
        assertEquals("Staff attendance is waiting to be synced", body.getText().toString());
        // The count and the word "Records" sit on two lines of the same text view.
        assertEquals("1\nRecords", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_rec)).getText().toString());
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout)).performClick();
        // After logout is pressed in the sync dialog, another alert follows and no screen is
        // started, so a pending punch blocks going straight to login.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
