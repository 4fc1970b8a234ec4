/*
 * Covers the student attendance list with a TestServer rule. The end-to-end test taps Class 6 in
 * the sections grid and opens the list. It then runs the queued download services until the
 * templates and the group file 11.dat exist, marks ST1101 by face, submits, and uploads the group
 * file. The other tests check that a batch download stores both students' file keys, that a submit
 * to an unreachable address keeps the local rows, and that a second mark-absent records only the
 * newly ticked student. runStartedServices runs each queued service by hand through Robolectric.
 */
package com.calralio.riims.student.attendance;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.facerecognition.filedownload.DownloadStudentDatFile;
import com.calralio.riims.facerecognition.filedownload.DownloadStudentDatFiles;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.enrollment.ClasseswithSectionsListActivity;
import com.calralio.riims.util.MySharedPreference;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.calralio.riims.StudentClass.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentAttendanceListTest {
    @Rule
    public final TestServer server = new TestServer();

    /** Runs the download services the screen started, as the system would. */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started-service queue until it is empty. Any intent that does not name
        // DownloadStudentDatFiles is run as DownloadStudentDatFile.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(DownloadStudentDatFiles.class.getName()))
                Robolectric.buildIntentService(DownloadStudentDatFiles.class, service).create().handleIntent();
            else
                Robolectric.buildIntentService(DownloadStudentDatFile.class, service).create().handleIntent();
        }
    }

    @Test
    public void sectionListDownloadsMarksSubmitsAndUploadsGroupFile() throws Exception {
        device();
        JsonObject settings = server.stand.data().getAsJsonObject("settings");
        // Opening the attendance window to the whole day keeps the test independent of the clock.
        settings.addProperty("start_time", "00:00:00");
        settings.addProperty("end_time", "23:59:59");
        // Section 11's three students enrolled on the server, their face files in its store.
        String[] students = {"ST1101", "ST1102", "ST1103"};
        for (int i = 0; i < students.length; i++) {
            File dat = File.createTempFile(students[i], ".dat");
            // enrol gives student i the number i + 1, so ST1101 gets 1; the face frames shown
            // later use that same number.
            enrol(dat, students[i], i + 1);
            // Each key has the form students/<uuid>/1/<uuid>. The same key is written into the
            // student's server record and into the file store for both the .dat and the .jpg.
            String key = "students/" + students[i] + "/1/" + students[i];
            server.stand.putFile(settings.get("imageDatBucketName").getAsString(), key + ".dat", Files.readAllBytes(dat.toPath()));
            server.stand.putFile(settings.get("imageDatBucketName").getAsString(), key + ".jpg", new byte[]{1});
            JsonObject student = server.stand.find("students", "uuid", students[i]);
            student.addProperty("is_face_enrolled", 1);
            student.addProperty("face_dat_object", key + ".dat");
            student.addProperty("face_image_object", key + ".jpg");
            student.addProperty("enrolled_date", "2026-01-05 10:00:00");
        }
        // Sign-in comes after the server records are edited, so anything fetched at sign-in
        // already includes them.
        server.signIn(TestServer.SCHOOL);

        // The home's Student Attendance tile opens the sections in attendance mode.
        ActivityController<ClasseswithSectionsListActivity> sections = Robolectric.buildActivity(ClasseswithSectionsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClasseswithSectionsListActivity.class).putExtra("mode", "1").putExtra("userType", "school")).setup();
        RecyclerView grid = sections.get().findViewById(R.id.recyclerview);
        // Two sections are expected; tapRow clicks linear_main in the row whose sectionname reads
        // Class 6.
        waitFor("sections listed", () -> grid.getChildCount() == 2);
        tapRow(grid, R.id.sectionname, "Class 6", R.id.linear_main);
        Intent toList = shadowOf(sections.get()).getNextStartedActivity();
        assertEquals(StudentAttendanceListActivity.class.getName(), toList.getComponent().getClassName());
        // The sections screen is paused and stopped, as happens when the list covers it.
        sections.pause().stop();

        // The list and the templates come down from the server.
        Application app = RuntimeEnvironment.getApplication();
        StudentAttendanceListActivity list = showList(toList);
        File dir = new File(app.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/11");
        // The services run inside the wait because the list may queue more of them later. The wait
        // ends once the first and last templates and the group file exist.
        waitFor("templates and group file downloaded", () -> {
            runStartedServices();
            return new File(dir, "ST1101.dat").exists() && new File(dir, "ST1103.dat").exists() && new File(dir, "11.dat").exists();
        });

        // The front camera chosen; one student marked by face from the downloaded template.
        list.findViewById(R.id.iv_camera).performClick();
        AlertDialog cameras = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks item 0 of the camera chooser. A null view is passed, and performItemClick still
        // calls the dialog's item listener.
        cameras.getListView().performItemClick(null, 0, 0);
        tapRow(list.findViewById(R.id.recyclerview), R.id.stu_name, "Dipika Bora", R.id.linear_parent);
        StudentFaceAttendance face = Robolectric.buildActivity(StudentFaceAttendance.class, fromList(StudentFaceAttendance.class)).setup().get();
        afterLicence(face);
        // openCamera is invoked by name instead of through the screen's controls.
        call(face, "openCamera");
        CameraPreview preview = find(face, CameraPreview.class);
        startCamera(preview);
        // Three frames of face 1 are shown. The wait needs the screen to finish and exactly one
        // transaction row, which the submit check later finds under ST1101.
        for (int i = 0; i < 3; i++) show(preview.camera, find(face, FaceOverlayView.class), 1);
        waitFor("marked by face", () -> face.isFinishing() && count("SELECT * FROM student_attendance_transaction_table") == 1);

        backToList();
        RecyclerView present = list.findViewById(R.id.recyclerview_present);
        RecyclerView absent = list.findViewById(R.id.recyclerview);
        waitFor("present and absent shown", () -> present.getChildCount() == 1 && absent.getChildCount() == 2);
        // One present student out of the three enrolled gives 1/3.
        assertTrue(((TextView) list.findViewById(R.id.section_count)).getText().toString().endsWith("1/3"));

        list.findViewById(R.id.submit).performClick();
        // Submit counts as done once the local transaction table is empty, so a successful submit
        // is expected to delete the rows it sent.
        waitFor("submitted", () -> count("SELECT * FROM student_attendance_transaction_table") == 0);
        JsonObject mark = server.stand.find("student_attendance", "uuid", "ST1101");
        assertNotNull(mark);
        assertTrue(mark.get("present").getAsBoolean());
        assertEquals("false", mark.get("manual").getAsString());

        // The screen keeps its group file upload button hidden; its handler sends the section's file.
        list.findViewById(R.id.iv_upload).performClick();
        // The upload is expected in groupBucketName under uploads/sections/11.dat, byte for byte
        // equal to the group file downloaded earlier.
        waitFor("group file uploaded", () -> server.stand.file(settings.get("groupBucketName").getAsString(), "uploads/sections/11.dat") != null);
        assertArrayEquals(Files.readAllBytes(new File(dir, "11.dat").toPath()), server.stand.file(settings.get("groupBucketName").getAsString(), "uploads/sections/11.dat"));
    }

    @Test
    public void downloadStoresEveryStudentsFileKeys() throws Exception {
        server.signIn(TestServer.SCHOOL);  // the file store's address and bucket
        setUp(1, 2);
        String bucket = server.stand.data().getAsJsonObject("settings").get("imageDatBucketName").getAsString();
        ArrayList<StudentEnrollmentTable> queue = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String key = "students/" + uuid(i) + "/1/" + uuid(i);
            server.stand.putFile(bucket, key + ".dat", new byte[]{1});
            server.stand.putFile(bucket, key + ".jpg", new byte[]{1});
            StudentEnrollmentTable student = new StudentEnrollmentTable();
            student.setUuid(uuid(i));
            student.setFace_dat_object(key + ".dat");
            student.setFace_image_object(key + ".jpg");
            queue.add(student);
        }
        String dir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + SECTION;
        // The queue goes in as LIST and the target directory as path, and handleIntent runs the
        // service on the test thread.
        Robolectric.buildIntentService(DownloadStudentDatFiles.class, new Intent().putExtra("LIST", queue).putExtra("path", dir)).create().handleIntent();
        // Both students must have both keys stored, so a download that wrote keys for only one
        // student would fail this wait.
        waitFor("both students' keys stored", () -> count("SELECT * FROM student_enrollment_list_table WHERE face_dat_object LIKE 'students/%' AND face_image_object LIKE 'students/%'") == 2);
    }

    @Test
    public void failedSubmitKeepsRows() throws Exception {
        MySharedPreference prefs = setUp(1, 2);
        // Port 1 on the loopback address refuses connections, so the submit fails and its toast is
        // expected to name the address.
        prefs.setPref("BASE_URL", "http://127.0.0.1:1/");
        markedByFace(0);
        StudentAttendanceListActivity list = openList();
        RecyclerView present = list.findViewById(R.id.recyclerview_present);
        waitFor("present student shown", () -> present.getChildCount() == 1);
        list.findViewById(R.id.submit).performClick();
        waitFor("submit failed", () -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        assertEquals(1, count("SELECT * FROM student_attendance_transaction_table WHERE student_id = ?", uuid(0)));
        // A failed submit must keep both the transaction and the present flag, so the mark can be
        // sent again.
        assertEquals(1, count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(0)));
    }

    /** The mark-absent dialog opened, the named student ticked, Proceed. */
    private static void markAbsent(StudentAttendanceListActivity list, String name) throws Exception {
        list.findViewById(R.id.btn_mark_absent).performClick();
        // The dialog is read from the activity's absentDialog field instead of from the dialog
        // shadow.
        RecyclerView rows = list.absentDialog.findViewById(R.id.twinse_list);
        waitFor("absent students offered", () -> rows.getChildCount() > 0);
        tapRow(rows, R.id.attendance_name, name, R.id.attendance_check);
        list.absentDialog.findViewById(R.id.btn_proceed).performClick();
    }

    @Test
    public void markingAbsentAgainRecordsOnlyTheNewlyTicked() throws Exception {
        setUp(1, 2, 3);
        StudentAttendanceListActivity list = openList();
        markAbsent(list, "Student 0");
        RecyclerView absent = list.findViewById(R.id.recyclerview);
        // After the first proceed, one row is stored and the absent list drops from three to two.
        waitFor("first absentee stored", () -> count("SELECT * FROM student_attendance_transaction_table") == 1 && absent.getChildCount() == 2);
        markAbsent(list, "Student 1");
        waitFor("second absentee stored", () -> count("SELECT * FROM student_attendance_transaction_table WHERE student_id = ?", uuid(1)) == 1);
        // Student 0 still has exactly one row, so proceeding again does not store an earlier
        // absentee a second time.
        assertEquals(1, count("SELECT * FROM student_attendance_transaction_table WHERE student_id = ?", uuid(0)));
    }
}
