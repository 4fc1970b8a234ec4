/*
 * Checks the staff member's class-section list and the screen that adds to it, against the test
 * server's staff_classes table. The list loads asynchronously. Its controller is paused while the
 * add screen runs, and resuming it reloads the list with the new entry. Other tests cover an empty
 * list that blocks Back, a submit with no class chosen, and a stopped server that makes both
 * screens show a toast.
 */
package com.calralio.riims.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubjectsStaffTest {
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() {
        // Each test starts signed in as the staff account; the returned intent is not needed.
        TestServer.signIn(TestServer.STAFF);
    }

    /**
     * Waits until the adapter reports count items and all of them are laid out as child views, so
     * getChildAt is safe.
     */
    private static RecyclerView awaitSubjects(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    @Test
    public void staffAddsAClassSectionAndSeesItListed() {
        // Keeps the controller so the list can be paused and resumed around the add screen.
        ActivityController<SubjectsStaffActivity> subjects = Robolectric.buildActivity(SubjectsStaffActivity.class).setup();
        RecyclerView list = awaitSubjects(subjects.get(), 1);
        assertEquals("Mathematics", ((TextView) list.getChildAt(0).findViewById(R.id.subject_name)).getText().toString());
        // A section with no attendance yet shows 0%.
        assertEquals("0%", ((TextView) list.getChildAt(0).findViewById(R.id.percentage)).getText().toString());

        subjects.get().findViewById(R.id.iv_camera).performClick();
        Intent intent = shadowOf(subjects.get()).getNextStartedActivity();
        // Paused as if covered by the add screen, so resume later reloads it.
        subjects.pause();
        Activity add = Robolectric.buildActivity(AddSubjects_Activity.class, intent).setup().get();
        AutoCompleteTextView classes = add.findViewById(R.id.auto_class);
        // Waits for the one class suggestion loaded from the server.
        TestServer.await(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 1);
        // The user types, the suggestions drop down and the first is chosen.
        classes.setText("Cl");
        classes.showDropDown();
        // Lets the drop-down show before an item is selected, and again before the completion.
        shadowOf(Looper.getMainLooper()).idle();
        classes.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Completes the text with the selected suggestion, which is also what the screen submits.
        classes.performCompletion();
        add.findViewById(R.id.submit).performClick();
        TestServer.await(add::isFinishing);
        assertEquals("Class 7 - A added", ShadowToast.getTextOfLatestToast());
        // The server now holds two rows for user 2001: the existing one and the one just added.
        assertEquals(2, server.stand.where("staff_classes", "user_id", "2001").size());

        subjects.resume();
        // After resume the list shows both sections, the new one second.
        list = awaitSubjects(subjects.get(), 2);
        assertEquals("7 - A", ((TextView) list.getChildAt(1).findViewById(R.id.section_name)).getText().toString());
    }

    @Test
    public void noClassChosenIsRefusedAndBackWaitsForAClass() {
        // Removes the only staff_classes row, so the list loads empty.
        server.stand.table("staff_classes").remove(0);
        SubjectsStaffActivity subjects = Robolectric.buildActivity(SubjectsStaffActivity.class).setup().get();
        awaitSubjects(subjects, 0);
        subjects.onBackPressed();
        // With no classes, Back neither finishes nor opens another screen.
        assertFalse(subjects.isFinishing());
        assertNull(shadowOf(subjects).getNextStartedActivity());

        Activity add = Robolectric.buildActivity(AddSubjects_Activity.class).setup().get();
        add.findViewById(R.id.submit).performClick();
        assertEquals(add.getString(R.string.entervalidclass), ShadowToast.getTextOfLatestToast());
        // The refused submit sends nothing to the server.
        assertEquals(0, server.stand.table("staff_classes").size());
    }

    @Test
    public void failedLoadIsShown() {
        // With the server stopped, each screen's load fails and shows a toast.
        server.stop();
        Robolectric.buildActivity(SubjectsStaffActivity.class).setup();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Clears the toast record, so the next wait sees only the add screen's toast.
        ShadowToast.reset();
        Robolectric.buildActivity(AddSubjects_Activity.class).setup();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
    }
}
