package com.calralio.riims.student.enrollment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClasseswithSectionsListActivityTest {
    private Application app;
    private MySharedPreference prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = new MySharedPreference(app);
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
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.findViewHolderForAdapterPosition(0) == null); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_main).performClick();
        return activity;
    }

    @Test
    public void attendanceOpensOnlyInsideStartToEndTime() throws Exception {
        // A one-minute window two minutes from now never holds the present minute.
        String later = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 120_000));
        prefs.setPref("START_TIME", later);
        prefs.setPref("END_TIME", later);
        Activity closed = tapStoredSectionOffline();
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertEquals("Attendance closed", ShadowToast.getTextOfLatestToast());

        prefs.setPref("START_TIME", "00:00:00");
        prefs.setPref("END_TIME", "23:59:00");
        Activity open = tapStoredSectionOffline();
        Intent next = shadowOf(open).getNextStartedActivity();
        assertEquals(StudentAttendanceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Class 5 A", next.getStringExtra("section"));
        assertEquals("12", prefs.getPref("CLASS_SECTION_ID"));
    }
}
