/*
 * Tests the staff attendance history screen under Robolectric. openHistory stores one own punch
 * for staff 2001 and one peer punch for staff 2003, sets USER_ID to 2001, then starts the screen
 * in EMP mode. One test expects only the own punch at first and only the peer punch after the peer
 * tab is clicked. The other expects the peer list to stay shown after comeBack pauses and resumes
 * the screen. tearDown closes the started screens after each test.
 */
package com.calralio.riims.staff.attendance;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.calralio.riims.StaffFixtures.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StaffAttendanceHistoryTest {

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * Builds a stored punch whose roll number is T plus the staff id, so staff 2001 reads "Self
     * Staff (T2001)". peer goes into isPeer: 0 for an own punch and 1 for a peer punch.
     */
    private static StaffAttendanceTransactionTable punch(String staffId, String name, int peer) {
        StaffAttendanceTransactionTable t = new StaffAttendanceTransactionTable();
        t.setStaffId(staffId);
        t.setStaffName(name);
        t.setStaffRollNumber("T" + staffId);
        t.setOrganization_id("" + SCHOOL);
        t.setDate("2026-12-16 09:00:00");
        t.setIsPeer(peer);
        return t;
    }

    private static String firstRow(RecyclerView list) {
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls. The first child's first child is cast to the name
        // TextView.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** Staff 2001's history screen, with one own punch and one peer punch stored. */
    private static StaffAttendanceHistory openHistory() {
        device();
        // Set before the screen starts, so that 2001 can separate own punches from the peer punch
        // of 2003.
        prefs().setPref("USER_ID", "2001");
        db(() -> {
            dao().insertStaffAttendanceTransaction(punch("2001", "Self Staff", 0));
            dao().insertStaffAttendanceTransaction(punch("2003", "Peer Staff", 1));
        });
        return start(StaffAttendanceHistory.class,
                new Intent(app(), StaffAttendanceHistory.class).putExtra("HISTORY_MODE", "EMP"));
    }

    @Test
    public void ownPunchesThenPeerPunches() {
        StaffAttendanceHistory history = openHistory();
        RecyclerView list = history.findViewById(R.id.rvAttendanceHistory);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Self Staff (T2001)", firstRow(list));
        history.findViewById(R.id.peer).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1 && firstRow(list).startsWith("Peer Staff"));
    }

    @Test
    public void peerHistoryStaysShownOnComingBack() {
        StaffAttendanceHistory history = openHistory();
        RecyclerView list = history.findViewById(R.id.rvAttendanceHistory);
        waitFor(() -> list.getAdapter() != null);
        history.findViewById(R.id.peer).performClick();
        waitFor(() -> firstRow(list).startsWith("Peer Staff"));
        // Keeps the adapter built for the peer tab, so the wait below can tell when the screen has
        // replaced it after coming back.
        RecyclerView.Adapter<?> peer = list.getAdapter();
        comeBack(history);
        waitFor(() -> list.getAdapter() != peer);
        assertEquals("Peer Staff (T2003)", firstRow(list));
    }
}
