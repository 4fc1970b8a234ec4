/*
 * Runs the staff enrolment list end to end from a sign-in. openList taps the Staff Enrollment tile
 * on the school home, seeds local Room rows, builds the list screen and lets its delayed server
 * refresh run. The screen merges the server's staff into Room (a row the server no longer lists
 * becomes INACTIVE), queues enrolled staff in the static AppHelper.staffEnrollments and starts
 * DownloadStaffDatFiles, which the tests run by hand to fetch each face .dat and .jpg from the
 * TestServer store. Other tests cover search, the contact update dialog, going on to the photo ID,
 * and uploading rows enrolled on the phone.
 */
package com.calralio.riims.school.enrollment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.facerecognition.filedownload.DownloadStaffDatFiles;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.RoomWait;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staff enrolment list from the school home: fetch, store, download, search, upload, contact edit. */
@RunWith(RobolectricTestRunner.class)
public class StaffEnrollmentListActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    Application app;
    StaffEnrollmentListActivity list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The static list outlives each test, so clearing it keeps the size counts awaited below
        // meaningful.
        AppHelper.staffEnrollments.clear();
        ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    /** A staff row of school 101 as the list stores it (staffId, the key, is the server's id). */
    static StaffEnrollmentTable localRow(long uuid, String isEnrolled) {
        StaffEnrollmentTable row = new StaffEnrollmentTable();
        row.setUuid(uuid);
        // staffId is uuid minus 2000, with column3 holding the same number as text; 2001 gives 1,
        // and 2999 gives 999.
        row.setStaffId((int) uuid - 2000);
        row.setColumn3("" + (uuid - 2000));
        row.setOrganization_id(101);
        row.setDistrict_id(7);
        row.setName("Staff " + uuid);
        // column1 holds the ACTIVE or INACTIVE status that the list rewrites after a fetch.
        row.setColumn1("ACTIVE");
        // Passed in: "0" for a plain row and "3" for a row enrolled here that awaits upload.
        row.setIs_enrolled(isEnrolled);
        row.setImage("");
        row.setIs_present("0");
        row.setIn_time("");
        row.setOut_time("");
        return row;
    }

    /** column of the staff row, or null when there is no row */
    String column(long uuid, String column) throws Exception {
        // Raw SQL runs off the main thread through RoomWait.offMain; column is pasted into the SQL
        // and must be a real column name, while uuid is bound as an argument.
        return RoomWait.offMain(() -> {
            try (android.database.Cursor c = ApplicationRoomDatabase.getDatabase(app).getOpenHelper().getReadableDatabase()
                    .query("SELECT " + column + " FROM staff_enrollment_list_table WHERE uuid = ?", new Object[]{uuid})) {
                // Only the first matching row is read, and null is returned when the uuid has no
                // row.
                return c.moveToFirst() ? c.getString(0) : null;
            }
        });
    }

    /** Signs in as the school, taps the Staff Enrollment tile and opens the screen it starts, over the local rows given. */
    static StaffEnrollmentListActivity openList(StaffEnrollmentTable... localRows) throws Exception {
        // Signing in yields the intent for the next screen, which must be the school home.
        Intent homeIntent = TestServer.signIn(TestServer.SCHOOL);
        assertEquals(HomeSchoolActivity.class.getName(), homeIntent.getComponent().getClassName());
        HomeSchoolActivity home = Robolectric.buildActivity(HomeSchoolActivity.class, homeIntent).setup().get();
        RecyclerView tiles = home.findViewById(R.id.recyclerview);
        // Tiles load asynchronously, and only laid-out children can be found and clicked, hence
        // the wait.
        TestServer.await(() -> tiles.getChildCount() > 0);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // Matches by title, and every tile with that title is clicked.
            if (((TextView) tile.findViewById(R.id.tv_title)).getText().toString().equals("Staff Enrollment")) {
                tile.findViewById(R.id.layout_details).performClick();
            }
        }
        Intent next;
        // Skips any other screens the home started until the list screen's intent turns up.
        do {
            next = TestServer.next(home);
        } while (!next.getComponent().getClassName().equals(StaffEnrollmentListActivity.class.getName()));
        // Rows go into Room after the home has run but before the list is built, so the screen's
        // first read of Room already holds them.
        for (StaffEnrollmentTable row : localRows) {
            RoomWait.offMain(() -> {
                ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).wordDao().insertIntoStaffEnrollment(row);
                return null;
            });
        }
        StaffEnrollmentListActivity list = Robolectric.buildActivity(StaffEnrollmentListActivity.class, next).setup().get();
        // the screen refreshes from the server half a second after it shows
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return list;
    }

    /** Marks a seeded staff member enrolled on the server, with face files in its store. */
    void enrolledOnServer(long uuid) {
        JsonObject staff = server.stand.find("staff", "uuid", uuid);
        // Keys follow staff/<uuid>/1/<uuid>; for 2002 that is staff/2002/1/2002.dat and
        // staff/2002/1/2002.jpg.
        String prefix = "staff/" + uuid + "/1/" + uuid;
        // The contents are the text "dat of <uuid>" and "jpg of <uuid>", so downloaded bytes can
        // be compared exactly.
        server.stand.putFile("riims-faces", prefix + ".dat", ("dat of " + uuid).getBytes(StandardCharsets.UTF_8));
        server.stand.putFile("riims-faces", prefix + ".jpg", ("jpg of " + uuid).getBytes(StandardCharsets.UTF_8));
        // The record is flagged is_enrolled "1" and points at both stored keys.
        staff.addProperty("is_enrolled", "1");
        staff.addProperty("face_dat_object", prefix + ".dat");
        staff.addProperty("face_image_object", prefix + ".jpg");
    }

    /** Runs the download service the screen started, as the system would. */
    void runDownloadService() {
        Intent service = shadowOf(app).getNextStartedService();
        // Other started services are drained and skipped until the download service; the assert
        // fails if the queue empties first.
        while (service != null && !service.getComponent().getClassName().equals(DownloadStaffDatFiles.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertTrue("download service started", service != null);
        // handleIntent runs the service's work on the test thread instead of a worker.
        Robolectric.buildIntentService(DownloadStaffDatFiles.class, service).create().handleIntent();
    }

    static int shownRows(StaffEnrollmentListActivity list) {
        // Zero before any adapter is set, and otherwise the adapter's item count, which may differ
        // from the laid-out children.
        return list.recyclerView.getAdapter() == null ? 0 : list.recyclerView.getAdapter().getItemCount();
    }

    @Test
    public void listIsFetchedStoredDownloadedAndSearched() throws Exception {
        enrolledOnServer(2002);
        enrolledOnServer(2003);
        // a staff member the server no longer lists
        list = openList(localRow(2999, "0"));
        // Two downloads are queued, for 2002 and 2003, once the refresh finishes.
        TestServer.await(() -> AppHelper.staffEnrollments.size() == 2);
        // Row 2999 is missing from the server's list, so it is kept but marked INACTIVE; 2001 to
        // 2003 are the server's staff and stay ACTIVE.
        assertEquals("INACTIVE", column(2999, "column1"));
        for (long uuid = 2001; uuid <= 2003; uuid++) {
            assertEquals("ACTIVE", column(uuid, "column1"));
        }
        String folder = app.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/";
        // The service's path extra is the same folder without its trailing slash; peek leaves the
        // intent queued for runDownloadService.
        assertEquals(folder.substring(0, folder.length() - 1), shadowOf(app).peekNextStartedService().getStringExtra("path"));
        runDownloadService();
        // the last one's progress closes the dialog as its download starts
        TestServer.await(() -> AppHelper.staffEnrollments.isEmpty() && new File(folder + "2003.jpg").length() > 0);
        assertEquals(1, list.progressBar.getMax());
        assertFalse(list.downloadDialog.isShowing());
        // Both enrolled staff got both files, byte for byte as enrolledOnServer stored them.
        for (long uuid = 2002; uuid <= 2003; uuid++) {
            assertArrayEquals(("dat of " + uuid).getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder + uuid + ".dat").toPath()));
            assertArrayEquals(("jpg of " + uuid).getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder + uuid + ".jpg").toPath()));
        }
        // Waiting for Room's updates to stop keeps a late list from replacing the filtered one
        // during the search.
        settled(list);
        list.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.rel_search).getVisibility());
        ((EditText) list.findViewById(R.id.search_content)).setText("Chandra");
        TestServer.await(() -> shownRows(list) == 1);
        ((EditText) list.findViewById(R.id.search_content)).setText("2");
        TestServer.await(() -> shownRows(list) == 1);
        ((EditText) list.findViewById(R.id.search_content)).setText("");
        TestServer.await(() -> shownRows(list) == 3);
    }

    /** Waits until the list shows all three rows and Room has stopped sending new lists. */
    static void settled(StaffEnrollmentListActivity list) {
        // One-element arrays let the lambda keep its state between polls.
        Object[] last = {null};
        int[] same = {0};
        TestServer.await(() -> {
            // same counts consecutive polls that saw the same adapter object, and a new adapter (a
            // fresh list from Room) resets it to 0.
            same[0] = last[0] == list.recyclerView.getAdapter() ? same[0] + 1 : 0;
            last[0] = list.recyclerView.getAdapter();
            // Requires ten unchanged polls plus three items and three laid-out children, so rows
            // can be clicked once this returns.
            return same[0] >= 10 && shownRows(list) == 3 && list.recyclerView.getChildCount() == 3;
        });
    }

    /**
     * Returns the rel_main view of the laid-out row showing that name, and fails with an
     * AssertionError when no row shows it.
     */
    static View row(StaffEnrollmentListActivity list, String name) {
        settled(list);
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            View row = list.recyclerView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.student_name)).getText().toString().equals(name)) {
                return row.findViewById(R.id.rel_main);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void downloadServiceFindingNothingQueuedEndsWithoutACrash() {
        // an earlier run's last progress already emptied the shared list
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler platform = main.getUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        main.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);  // where the platform would end the app
        try {
            // The shared list is empty after setUp's clear, so the service starts with nothing
            // queued.
            Robolectric.buildIntentService(DownloadStaffDatFiles.class, new Intent().putExtra("path", app.getFilesDir().getPath())).create().handleIntent();
            // Idling runs anything the service posted to the main looper, where an uncaught
            // exception would reach the handler above.
            shadowOf(getMainLooper()).idle();
        } finally {
            // The platform handler is restored even if the service throws on this thread.
            main.setUncaughtExceptionHandler(platform);
        }
        assertNull(crash[0]);
    }

    @Test
    public void contactUpdateReachesServerAndPreferencesAndABadEmailIsRefused() throws Exception {
        enrolledOnServer(2003);
        list = openList();
        MySharedPreference prefs = new MySharedPreference(app);
        // Tapping a row opens the edit-profile dialog, and its update card opens the contact form.
        row(list, "Chandra Kalita").performClick();
        assertTrue(list.editProfileDialog.isShowing());
        list.editProfileDialog.findViewById(R.id.card_update).performClick();
        assertTrue(list.updateDialog.isShowing());
        EditText mobile = list.updateDialog.findViewById(R.id.et_mobile_number);
        EditText email = list.updateDialog.findViewById(R.id.et_email);
        mobile.setText("9123456789");
        // An address with no dot after the @ is refused with a toast and the form stays open,
        // while the dotted one below is accepted.
        email.setText("chandra@school");
        list.updateDialog.findViewById(R.id.card_proceed).performClick();
        assertEquals("Please enter validMailId", ShadowToast.getTextOfLatestToast());
        assertTrue(list.updateDialog.isShowing());
        email.setText("chandra@school.example");
        list.updateDialog.findViewById(R.id.card_proceed).performClick();
        // Success is seen first in the preferences, and the server record is then checked for both
        // fields, which it names mobileNumber and emailId.
        TestServer.await(() -> "chandra@school.example".equals(prefs.getPref("USER_EMAIL")));
        assertEquals("9123456789", prefs.getPref("USER_MOBILE"));
        JsonObject staff = server.stand.find("staff", "uuid", 2003);
        assertEquals("9123456789", staff.get("mobileNumber").getAsString());
        assertEquals("chandra@school.example", staff.get("emailId").getAsString());
    }

    @Test
    public void proceedWithoutAStoredEmailGoesOnToThePhotoId() throws Exception {
        list = openList();
        row(list, "Anita Das").performClick();
        // Anita Das, uuid 2001, has no email stored, and proceeding still opens the photo ID
        // screen.
        list.editProfileDialog.findViewById(R.id.card_proceed).performClick();
        Intent next = TestServer.next(list);
        assertEquals(PhotoCaptureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("STAFF_ENROLLMENT", next.getStringExtra("FROM_SCREEN"));
        assertEquals("Anita Das", next.getStringExtra("STUDENT_NAME"));
        // emailId is still the empty string after proceeding.
        assertEquals("", server.stand.find("staff", "uuid", 2001).get("emailId").getAsString());
        // The chosen staff uuid is saved as text under the UUID preference.
        assertEquals("2001", new MySharedPreference(app).getPref("UUID"));
    }

    /** A row enrolled on this phone and waiting for upload, with the files the face capture saved. */
    StaffEnrollmentTable enrolledHere(long uuid) throws Exception {
        // Upload files live under STAFF/UPLOAD/<organization id>, here 101 to match localRow.
        File dir = new File(app.getApplicationInfo().dataDir, AppHelper.datFilesPath + "/STAFF/UPLOAD/101");
        dir.mkdirs();
        File jpg = new File(dir, uuid + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A 64x64 JPEG at quality 90 serves as the saved face image.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File dat = new File(dir, uuid + ".dat");
        // A short text file keyed by the uuid, whose exact bytes are later compared with what
        // reaches the server.
        Files.write(dat.toPath(), ("FSDK-STANDIN-TRACKER-MEMORY 1\n1\t" + uuid + "\tAAAA\n").getBytes(StandardCharsets.UTF_8));
        // is_enrolled "3" with is_Local_enrolled "1" marks the row as enrolled here and not yet
        // uploaded, with local paths to both files.
        StaffEnrollmentTable row = localRow(uuid, "3");
        row.setIs_Local_enrolled("1");
        row.setLocal_image_path(jpg.getPath());
        row.setLocal_dat_path(dat.getPath());
        row.setBase64ImageString("");
        row.setPhotoId("");
        row.setColumn2("1");
        return row;
    }

    @Test
    public void localEnrolmentsAreUploadedAndServedBack() throws Exception {
        list = openList(enrolledHere(2001));
        // A pending local enrolment makes the screen show the sync dialog as soon as it opens.
        assertTrue(list.syncDialog.isShowing());
        list.syncDialog.findViewById(R.id.btn_ok).performClick();
        JsonObject staff = server.stand.find("staff", "uuid", 2001);
        // The server record turns is_enrolled to "1" once it accepts the upload.
        TestServer.await(() -> "1".equals(staff.get("is_enrolled").getAsString()));
        TestServer.await(() -> "Enrolment data uploaded".equals(ShadowToast.getTextOfLatestToast()));
        byte[] uploaded = Files.readAllBytes(new File(app.getApplicationInfo().dataDir, AppHelper.datFilesPath + "/STAFF/UPLOAD/101/2001.dat").toPath());
        // The stored object's bytes must equal the local .dat file.
        assertArrayEquals(uploaded, server.stand.file("riims-faces", staff.get("face_dat_object").getAsString()));
        // rows move on to enrolled, and the list is fetched again a second later
        TestServer.await(() -> AppHelper.staffEnrollments.size() == 1);
        // The local flag drops to "0" once the upload is accepted.
        assertEquals("0", column(2001, "is_Local_enrolled"));
        assertEquals("ACTIVE", column(2003, "column1"));
        runDownloadService();
        File served = new File(app.getApplicationInfo().dataDir, AppHelper.datFilesPath + "/STAFF/DOWNLOAD/2001.dat");
        TestServer.await(served::exists);
        // The file served back matches the one uploaded, which completes the round trip.
        assertArrayEquals(uploaded, Files.readAllBytes(served.toPath()));
    }

    @Test
    public void aRefusedUploadKeepsTheRowsLocal() throws Exception {
        // uuid 2999 is not among the server's staff, and the server refuses its enrolment.
        list = openList(enrolledHere(2999));
        // Dismissing the dialog and tapping the sync icon starts the upload a second way.
        list.syncDialog.dismiss();
        list.findViewById(R.id.sync).performClick();
        TestServer.await(() -> "Enrolment refused for 2999".equals(ShadowToast.getTextOfLatestToast()));
        // Both flags keep their values from before the upload, so the row stays local.
        assertEquals("3", column(2999, "is_enrolled"));
        assertEquals("1", column(2999, "is_Local_enrolled"));
    }
}
