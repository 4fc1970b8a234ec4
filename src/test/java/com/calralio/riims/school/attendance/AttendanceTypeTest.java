/*
 * Tests the attendance summary screen as a tap on a push notification opens it. After sign-in, the
 * screen loads its two labels from the server. Each absentee card opens the web viewer with the
 * matching notification page. The drawer hides settings, and its home item returns to the school
 * home screen and closes the summary.
 */
package com.calralio.riims.school.attendance;

import android.content.Intent;
import android.widget.TextView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.school.HelpActivity;
import com.calralio.riims.school.HomeSchoolActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTypeTest {
    /**
     * The server rule supplies the seeded school and the notification pages whose URLs are
     * checked.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void notificationLinksOpenInTheWebViewer() {
        // Signing in first stores the school login that the screen needs to request its labels.
        TestServer.signIn(TestServer.SCHOOL);
        // as a tap on the push notification opens it
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), AttendanceType.class).putExtra("FROM NOTIFICATION", true);
        AttendanceType screen = Robolectric.buildActivity(AttendanceType.class, tap).setup().get();
        TextView staffLabel = screen.findViewById(R.id.staff_label);
        // The labels arrive from the server in the background, so the test waits for the staff
        // label text.
        TestServer.await(() -> "Staff absent today".equals(staffLabel.getText().toString()));
        assertEquals("Students absent today", ((TextView) screen.findViewById(R.id.student_label)).getText().toString());

        screen.findViewById(R.id.absentees_students).performClick();
        Intent students = shadowOf(screen).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), students.getComponent().getClassName());
        // The student card's link comes from the server's notification pages and is passed as the
        // LINK extra.
        assertEquals(server.stand.url("pages/notifications/students"), students.getStringExtra("LINK"));
        screen.findViewById(R.id.absentees_staff).performClick();
        assertEquals(server.stand.url("pages/notifications/staff"), shadowOf(screen).getNextStartedActivity().getStringExtra("LINK"));
        // Opening a link keeps the summary screen alive.
        assertFalse(screen.isFinishing());

        NavigationView drawer = screen.findViewById(R.id.nav_view);
        // The settings item is hidden in this screen's drawer.
        assertFalse(drawer.getMenu().findItem(R.id.settings).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.home, 0);
        assertEquals(HomeSchoolActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Going home finishes this screen as well as opening the home screen.
        assertTrue(screen.isFinishing());
    }
}
