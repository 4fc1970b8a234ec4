/*
 * Drives the staff leave screens against a TestServer rule, signing in as staff before each test.
 * fill opens the apply form and waits for three leave types. It then picks both dates through
 * their date picker dialogs, types a reason, and answers the camera intent with a small JPEG
 * written at the form's imagePath. The first test applies for three days and finds a pending leave
 * of type 1 on the server. It then approves the leave there and, on resume, expects "3 Days",
 * approved, and a balance falling from 12 to 9. The second test expects toasts for a missing from
 * date, a missing reason and an overlapping leave.
 */
package com.calralio.riims.staff.leaves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StaffLeavesTest {
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() {
        TestServer.signIn(TestServer.STAFF);
    }

    /** Fills the own-leave form: dates, reason and the letter from the camera app. */
    private CreateLeaves_Staff_Activity fill(LocalDate from, LocalDate to) throws Exception {
        CreateLeaves_Staff_Activity form = Robolectric.buildActivity(CreateLeaves_Staff_Activity.class).setup().get();
        TestServer.await(() -> form.leaveTypeSpinner.getAdapter() != null && form.leaveTypeSpinner.getAdapter().getCount() == 3);
        pickDate(form, R.id.calandar_from, from);
        pickDate(form, R.id.calandar_to, to);
        ((EditText) form.findViewById(R.id.reason)).setText("wedding");
        form.findViewById(R.id.upload).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Bitmap letter = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The JPEG is written at the path the form handed to the camera before the result arrives,
        // so the form finds a real file when it handles RESULT_OK.
        try (OutputStream out = new FileOutputStream(form.imagePath)) {
            letter.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        return form;
    }

    private static void pickDate(Activity form, int button, LocalDate date) {
        form.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, while java.time months start at 1. For example, March (3)
        // is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work from the dialog run before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void awaitRows(RecyclerView list, int rows) {
        // The adapter can report its rows before they are laid out, and text reads laid-out
        // children, so the child count is awaited too.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    @Test
    public void ownLeaveIsAppliedAndListedWithTheBalancesLeft() throws Exception {
        ActivityController<Leaves_Staff_Activity> leaves = Robolectric.buildActivity(Leaves_Staff_Activity.class).setup();
        RecyclerView balances = leaves.get().findViewById(R.id.recyclerview_leaves);
        RecyclerView applied = leaves.get().findViewById(R.id.recyclerview_status);
        awaitRows(balances, 3);
        assertEquals("12", text(balances, 0, R.id.total));
        // Pausing lets resume refresh the screen later, which is when the applied and approved
        // leave is expected to appear.
        leaves.pause();

        LocalDate from = LocalDate.now().plusDays(1);
        // The leave runs from tomorrow to two days later, which is three days counted inclusively
        // and matches the "3 Days" asserted below.
        CreateLeaves_Staff_Activity form = fill(from, from.plusDays(2));
        form.applyButton.performClick();
        TestServer.await(form::isFinishing);
        JsonObject leave = server.stand.find("leaves", "user_id", "2001");
        assertEquals("pending", ServerStandIn.str(leave, "status"));
        assertEquals("1", ServerStandIn.str(leave, "leave_type_id"));

        // The leave is approved directly in the server's data, with no approver screen involved.
        leave.addProperty("status", "approved");
        leaves.resume();
        awaitRows(applied, 1);
        assertEquals("3 Days", text(applied, 0, R.id.noofdays));
        // The total of 12 minus the 3 approved days gives the 9 awaited here.
        TestServer.await(() -> text(applied, 0, R.id.status).equals("approved") && text(balances, 0, R.id.total).equals("9"));
        assertEquals("Casual Leave", text(balances, 0, R.id.type));
    }

    @Test
    public void aMissingFieldOrAnOverlappingLeaveIsRefused() throws Exception {
        CreateLeaves_Staff_Activity empty = Robolectric.buildActivity(CreateLeaves_Staff_Activity.class).setup().get();
        empty.applyButton.performClick();
        assertEquals("select from date", ShadowToast.getTextOfLatestToast());

        LocalDate day = LocalDate.now().plusDays(1);
        CreateLeaves_Staff_Activity form = fill(day, day);
        // Clearing the reason after fill shows that apply checks it even when the dates and the
        // letter are set.
        form.reasonInput.setText("");
        form.applyButton.performClick();
        assertEquals("enter reason", ShadowToast.getTextOfLatestToast());
        form.reasonInput.setText("wedding");
        form.applyButton.performClick();
        TestServer.await(form::isFinishing);

        // These dates share day with the leave already applied, so the server refuses them and
        // only one leaves row remains.
        CreateLeaves_Staff_Activity again = fill(day, day.plusDays(1));
        again.applyButton.performClick();
        TestServer.await(() -> "A leave is already applied for these days".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertEquals(1, server.stand.table("leaves").size());
    }
}
