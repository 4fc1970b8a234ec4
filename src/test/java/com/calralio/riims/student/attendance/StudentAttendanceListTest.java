package com.calralio.riims.student.attendance;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.calralio.riims.StudentClass.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StudentAttendanceListTest {

    @Test
    public void failedSubmitKeepsRows() throws Exception {
        MySharedPreference prefs = setUp(1, 2);
        prefs.setPref("BASE_URL", "http://127.0.0.1:1/");
        markedByFace(0);
        StudentAttendanceListActivity list = openList();
        RecyclerView present = list.findViewById(R.id.recyclerview_present);
        waitFor("present student shown", () -> present.getChildCount() == 1);
        list.findViewById(R.id.submit).performClick();
        waitFor("submit failed", () -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        assertEquals(1, count("SELECT * FROM student_attendance_transaction_table WHERE student_id = ?", uuid(0)));
        assertEquals(1, count("SELECT * FROM student_enrollment_list_table WHERE uuid = ? AND is_present = 1", uuid(0)));
    }
}
