/*
 * Robolectric tests of the student enrolment list for class 12 (Class 7), signed in as the school
 * user against TestServer. Each test changes the server's data or stores rows locally, opens the
 * list through the sections screen as a user would, then waits on the database, the server's data
 * or files on disk. Download services that the screen starts are taken from the shadow application
 * and run by hand, so the group file and each student's files can be checked in turn.
 */
package com.calralio.riims.student.enrollment;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.facerecognition.filedownload.DownloadStudentDatFile;
import com.calralio.riims.facerecognition.filedownload.DownloadStudentDatFiles;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.service.AppHelper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.calralio.riims.student.enrollment.ClasseswithSectionsListActivityTest.query;
import static com.calralio.riims.student.enrollment.ClasseswithSectionsListActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentsEnrollmentListActivityNewTest {
    private Application app;
    private TestServer server;
    private String download;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        // Every test signs in here, so tearDown can always stop the server.
        server = ClasseswithSectionsListActivityTest.signIn(TestServer.SCHOOL);
        // This is the folder where downloaded class 12 files are expected; it ends in a slash so
        // file names can be appended directly.
        download = app.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/12/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The school user picks Class 7 on the enrolment sections screen; the list opens as that tap starts it. */
    private StudentsEnrollmentListActivityNew openClass7() throws Exception {
        Activity sections = Robolectric.buildActivity(ClasseswithSectionsListActivity.class,
                new Intent(app, ClasseswithSectionsListActivity.class).putExtra("mode", "0")
                        .putExtra("userType", "school")).setup().get();
        RecyclerView list = sections.findViewById(R.id.recyclerview);
        settle(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is Class 7, whose section id 12 matches the download folder and the locally stored
        // rows.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linear_main).performClick();
        return Robolectric.buildActivity(StudentsEnrollmentListActivityNew.class,
                shadowOf(sections).getNextStartedActivity()).setup().get();
    }

    /**
     * Holds service intents taken off the shadow's queue but not yet run. getNextStartedService
     * removes each intent it returns, so intents for other services are kept here for a later
     * runStartedService call.
     */
    private final List<Intent> started = new ArrayList<>();

    /** Waits until the screen has started the service, then runs it as Android would. */
    private void runStartedService(Class<? extends IntentService> service) throws InterruptedException {
        Intent[] found = new Intent[1];
        settle(() -> {
            // Drains every queued start into started, then keeps the last intent whose component
            // is the wanted service; found keeps its value across settle rounds.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(next);
            }
            for (Intent intent : started) {
                if (intent.getComponent().getClassName().equals(service.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        // The chosen intent is removed from the list so the same start is not run twice;
        // handleIntent then runs the service's work synchronously on the test thread.
        started.remove(found[0]);
        Robolectric.buildIntentService(service, found[0]).handleIntent();
    }

    private void enrolOnServer(String uuid) {
        // Stores the template and photo in the riims-faces bucket and points the student record at
        // them with face_version 1 and is_face_enrolled 1. For ST1201, for example, the template
        // is at students/ST1201/1/ST1201.dat.
        String prefix = "students/" + uuid + "/1/" + uuid;
        server.stand.putFile("riims-faces", prefix + ".dat", "FSDK-STANDIN-TRACKER-MEMORY 1\n".getBytes(StandardCharsets.UTF_8));
        server.stand.putFile("riims-faces", prefix + ".jpg", new byte[]{1, 2, 3});
        JsonObject student = server.stand.find("students", "uuid", uuid);
        student.addProperty("is_face_enrolled", 1);
        student.addProperty("face_version", 1);
        student.addProperty("face_image_object", prefix + ".jpg");
        student.addProperty("face_dat_object", prefix + ".dat");
        student.addProperty("enrolled_date", "2024-01-02 10:00:00");
    }

    @Test
    public void studentsAreFetchedStoredTheirFilesAndGroupFileDownloadedAndStatusShown() throws Exception {
        enrolOnServer("ST1201");
        StudentsEnrollmentListActivityNew activity = openClass7();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        settle(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        settle(() -> {
            try {
                // Waits until the fetched student is stored as active and face-enrolled, the state
                // enrolOnServer set on the server.
                return "ACTIVE".equals(query("SELECT column1 FROM student_enrollment_list_table WHERE uuid = 'ST1201' AND is_face_enrolled = 1"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gautam Nath", ((TextView) row.findViewById(R.id.student_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.uuid)).getText().toString());  // his roll number
        // For an enrolled student, the row's status icon must be created from face_ac.
        assertEquals(R.drawable.face_ac, shadowOf(((ImageView) row.findViewById(R.id.enroll_status)).getBackground()).getCreatedFromResId());

        // The class group file 12.dat is downloaded first, then the per-student files ST1201.dat
        // and ST1201.jpg.
        runStartedService(DownloadStudentDatFile.class);
        settle(() -> new File(download + "12.dat").exists());
        runStartedService(DownloadStudentDatFiles.class);
        settle(() -> new File(download + "ST1201.dat").exists() && new File(download + "ST1201.jpg").exists());
    }

    /** A student row as the face capture leaves it: captured here, not yet uploaded. */
    private void capturedLocally(String uuid) throws Exception {
        // Writes files to the same UPLOAD/12 folders that the capture screen uses, with a 40 by 40
        // JPEG as the photo.
        File photo = new File(app.getApplicationInfo().dataDir + AppHelper.imagesPath + "/STUDENT/UPLOAD/12/" + uuid + ".jpg");
        File dat = new File(app.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/UPLOAD/12/" + uuid + ".dat");
        photo.getParentFile().mkdirs();
        dat.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Files.write(dat.toPath(), "FSDK-STANDIN-TRACKER-MEMORY 1\n".getBytes(StandardCharsets.UTF_8));
        StudentFaceEnrollTest.db(() -> {
            StudentEnrollmentTable row = new StudentEnrollmentTable();
            row.setUuid(uuid);
            row.setName("Gautam Nath");
            row.setSchool_id(101);
            row.setDistrict_id(7);
            row.setSchool_class_id(12);
            row.setColumn1("ACTIVE");
            row.setColumn3("1");
            row.setFace_image("");
            row.setFace_image_object("");
            row.setFace_dat_object("");
            // is_face_enrolled 3 with enrollLocal "1" are the values StudentFaceEnrollTest expects
            // right after a capture.
            row.setIs_face_enrolled(3);
            row.setEnrollLocal("1");
            row.setLocal_image_path(photo.getAbsolutePath());
            row.setLocal_dat_path(dat.getAbsolutePath());
            row.setTemplatePath("");
            row.setPhotoId("");
            row.setColumn2("1");
            ApplicationRoomDatabase.getDatabase(app).wordDao().insertIntoStudentEnrollmentListTable(row);
            return null;
        });
    }

    private void tapSyncOk() throws InterruptedException {
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void localEnrolmentIsUploadedThenTheDelayedReloadStoresTheEnrolledShare() throws Exception {
        capturedLocally("ST1201");
        openClass7();
        tapSyncOk();

        // After the upload, ST1201 is enrolled on the server. The stored section then counts 1
        // enrolled at 100 percent, and the student row reads 1 enrolled, 0 local.
        settle(() -> ServerStandIn.num(server.stand.find("students", "uuid", "ST1201"), "is_face_enrolled") == 1);
        settle(() -> {
            try {
                return "1,100".equals(query("SELECT enrolled || ',' || enrolled_percentage FROM OrganizationSection WHERE school_class_id = 12"))
                        && "1,0".equals(query("SELECT is_face_enrolled || ',' || enrollLocal FROM student_enrollment_list_table WHERE uuid = 'ST1201'"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Once the student is enrolled, the per-student download service brings the template back
        // into the download folder.
        runStartedService(DownloadStudentDatFiles.class);
        settle(() -> new File(download + "ST1201.dat").exists());
    }

    @Test
    public void failedUploadKeepsTheEnrolmentLocal() throws Exception {
        capturedLocally("ST1299");
        openClass7();
        tapSyncOk();

        // String.valueOf turns a missing toast into "null", so an early round returns false
        // instead of throwing. The row then stays at 3 and "1".
        settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Enrolment refused"));
        assertEquals("3,1", query("SELECT is_face_enrolled || ',' || enrollLocal FROM student_enrollment_list_table WHERE uuid = 'ST1299'"));
    }

    @Test
    public void studentGoneFromTheServerListIsMadeInactive() throws Exception {
        // ST1202 exists only locally and the server's list for class 12 does not hold it. Opening
        // the class should mark it INACTIVE, while ST1201 from the server stays ACTIVE.
        StudentFaceEnrollTest.db(() -> {
            StudentEnrollmentTable row = new StudentEnrollmentTable();
            row.setUuid("ST1202");
            row.setName("Left School");
            row.setSchool_id(101);
            row.setDistrict_id(7);
            row.setSchool_class_id(12);
            row.setColumn1("ACTIVE");
            row.setFace_image("");
            ApplicationRoomDatabase.getDatabase(app).wordDao().insertIntoStudentEnrollmentListTable(row);
            return null;
        });
        openClass7();
        settle(() -> {
            try {
                return "INACTIVE".equals(query("SELECT column1 FROM student_enrollment_list_table WHERE uuid = 'ST1202'"))
                        && "ACTIVE".equals(query("SELECT column1 FROM student_enrollment_list_table WHERE uuid = 'ST1201'"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
