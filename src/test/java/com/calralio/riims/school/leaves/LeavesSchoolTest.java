/*
 * Covers the school's leave screens against a TestServer: listing staff leaves, deciding them with
 * a reason, and applying for one through the form. pendingLeave seeds the server's "leaves" table
 * with JsonObjects the server updates in place, so a test can keep a reference and await a change
 * of status on it. Tests open Leaves_School_Activity, wait in awaitRows until rows are laid out,
 * then tap rows and dialog buttons. The apply form is reached through the leaves screen's toolbar
 * icon; pickDate fills its date fields through the DatePickerDialog, and captureLetter answers the
 * camera intent by writing a JPEG to form.photoPath. TestServer.await polls each condition because
 * server replies arrive asynchronously.
 */
package com.calralio.riims.school.leaves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.staff.camps.Camps_DocumentView_Activity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalDate;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LeavesSchoolTest {
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() {
        // Camera permission is granted before any screen opens, so the letter button starts the
        // camera intent that captureLetter reads back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Every test starts signed in as the school, whose SCHOOL_ID is "101", the same
        // organization_id that pendingLeave writes.
        TestServer.signIn(TestServer.SCHOOL);
    }

    /** A pending leave of a staff member of the school, as the server holds one applied elsewhere. */
    private JsonObject pendingLeave(String userId, String from) {
        // from_date and to_date are the same day, and user_type_id "2" is staff. The object
        // returned is the very one stored in the table, so changes the server makes show up
        // through it.
        JsonObject leave = ServerStandIn.obj("leave_id", server.stand.nextId("leaves", "leave_id"), "user_type_id", "2",
                "user_id", userId, "organization_id", "101", "leave_type_id", "1", "from_date", from, "to_date", from,
                "reason", "fever", "status", "pending", "applied_date", ServerStandIn.today(), "document", "");
        server.stand.table("leaves").add(leave);
        return leave;
    }

    private Activity leavesScreen() {
        return Robolectric.buildActivity(Leaves_School_Activity.class).setup().get();
    }

    private RecyclerView awaitRows(Activity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The child count must match as well as the adapter's item count, because text and decide
        // reach rows with getChildAt, which only sees rows that are laid out.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps the row, types the reason in the dialog and taps approve or reject. */
    private Dialog decide(RecyclerView list, int row, String reason, int button) {
        // The tap on a row's linear_main opens the decision dialog. The reason is typed before the
        // button is clicked, and the dialog is returned so a caller can check whether it stayed
        // open.
        list.getChildAt(row).findViewById(R.id.linear_main).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reason)).setText(reason);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void staffLeavesAreApprovedAndRejectedWithAReason() {
        // Leaves for users 2001 and 2002 start three and four days ahead. Row 0 shows user 2001,
        // named Anita Das with staff code T2001.
        JsonObject first = pendingLeave("2001", LocalDate.now().plusDays(3).toString());
        JsonObject second = pendingLeave("2002", LocalDate.now().plusDays(4).toString());
        Activity screen = leavesScreen();
        RecyclerView list = awaitRows(screen, 2);
        assertEquals("Name : Anita Das", text(list, 0, R.id.name));
        assertEquals("Staff Code : T2001", text(list, 0, R.id.tv_roll_number));

        decide(list, 0, "approved by the head master", R.id.approve);
        // The server writes the decision into first, so the wait ends once the app's request has
        // been handled.
        TestServer.await(() -> "approved".equals(ServerStandIn.str(first, "status")));
        // Waits again for two laid-out rows after the first decision before tapping the second
        // row.
        decide(awaitRows(screen, 2), 1, "exams", R.id.reject);
        TestServer.await(() -> "rejected".equals(ServerStandIn.str(second, "status")));

        assertEquals("exams", ServerStandIn.str(second, "decision_reason"));
        // Row 1's status text updates only after the rejection reply, so it is awaited. Row 0
        // already shows approved by then.
        TestServer.await(() -> text(list, 1, R.id.status).equals("Status : rejected"));
        assertEquals("Status : approved", text(list, 0, R.id.status));
    }

    @Test
    public void anEmptyReasonSendsNothingAndADecidedLeaveOpensNoDialog() {
        JsonObject leave = pendingLeave("2001", LocalDate.now().plusDays(3).toString());
        // The second leave is already approved before the screen opens, so it should not open a
        // dialog.
        pendingLeave("2002", LocalDate.now().plusDays(4).toString()).addProperty("status", "approved");
        RecyclerView list = awaitRows(leavesScreen(), 2);

        // With an empty reason the dialog stays open behind the toast, and the leave remains
        // pending on the server.
        Dialog dialog = decide(list, 0, "", R.id.approve);
        assertEquals("please enter reason", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("pending", ServerStandIn.str(leave, "status"));

        dialog.findViewById(R.id.cancel).performClick();
        // Tapping the decided row opens nothing new, which shows up as the latest dialog still
        // being the one just cancelled.
        list.getChildAt(1).findViewById(R.id.linear_main).performClick();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Opens the apply form from the leaves screen's toolbar icon, as the app does. */
    private CreateLeaves_School_Activity openForm() {
        Activity leaves = leavesScreen();
        // The form is built from the exact intent the toolbar icon starts, carrying fg "school".
        leaves.findViewById(R.id.home).performClick();
        Intent intent = shadowOf(leaves).getNextStartedActivity();
        assertEquals("school", intent.getStringExtra("fg"));
        return Robolectric.buildActivity(CreateLeaves_School_Activity.class, intent).setup().get();
    }

    private static void awaitUsers(Activity form, int count) {
        Spinner users = form.findViewById(R.id.sp_user);
        // Polls until the user spinner has an adapter with exactly count entries, which happens
        // only after the user list loads from the server.
        TestServer.await(() -> users.getAdapter() != null && users.getAdapter().getCount() == count);
    }

    /** Taps the letter button; the camera app writes a photo to the file the form gave it. */
    private static void captureLetter(CreateLeaves_School_Activity form) throws Exception {
        form.findViewById(R.id.upload).performClick();
        // The photo is written to form.photoPath before RESULT_OK is delivered with null data. The
        // form therefore has to read the file it named itself rather than anything in the result.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Bitmap letter = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        letter.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(form.photoPath)) {
            letter.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static String apply(Activity form) {
        form.findViewById(R.id.applyleave).performClick();
        // Idling the main looper lets the form show its validation toast before that toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void schoolAppliesALeaveForAStaffMemberWithTheLetter() throws Exception {
        CreateLeaves_School_Activity form = openForm();
        awaitUsers(form, 3);
        LocalDate from = LocalDate.now().plusDays(1);
        // From tomorrow to two days later is three days counted inclusively, which is why the list
        // shows "No Of Days : 3 Days".
        pickDate(form, R.id.calandar_from, from);
        pickDate(form, R.id.calandar_to, from.plusDays(2));
        ((EditText) form.findViewById(R.id.reason)).setText("family function");
        captureLetter(form);
        form.findViewById(R.id.applyleave).performClick();
        TestServer.await(form::isFinishing);

        // The table was empty before this test, so get(0) is the leave just applied. It went to
        // user 2001 as user type 2.
        JsonObject leave = server.stand.table("leaves").get(0).getAsJsonObject();
        assertEquals("2001", ServerStandIn.str(leave, "user_id"));
        assertEquals("2", ServerStandIn.str(leave, "user_type_id"));
        assertEquals(from.plusDays(2).toString(), ServerStandIn.str(leave, "to_date"));

        // The leave is listed with its letter, which the document icon opens.
        RecyclerView list = awaitRows(leavesScreen(), 1);
        assertEquals("No Of Days : 3 Days", text(list, 0, R.id.noofdays));
        Activity listScreen = (Activity) list.getContext();
        // The document icon starts Camps_DocumentView_Activity, which is then built from that
        // intent to show the uploaded letter.
        list.getChildAt(0).findViewById(R.id.document).performClick();
        Intent view = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(Camps_DocumentView_Activity.class.getName(), view.getComponent().getClassName());
        ImageView image = Robolectric.buildActivity(Camps_DocumentView_Activity.class, view).setup().get().findViewById(R.id.image);
        // Picasso hands the loaded picture over after a short delay of the main looper's clock.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void missingFieldsAndAServerRefusalKeepTheFormOpen() throws Exception {
        LocalDate day = LocalDate.now().plusDays(2);
        // This seeded leave is for ST1101, with its type changed to 1, on the same day the form
        // will later ask for. That overlap is what the server refuses with "A leave is already
        // applied for these days".
        JsonObject taken = pendingLeave("ST1101", day.toString());
        taken.addProperty("user_type_id", "1");
        CreateLeaves_School_Activity form = openForm();
        awaitUsers(form, 3);
        ((Spinner) form.findViewById(R.id.sp_usertypes)).setSelection(1);
        awaitUsers(form, 3);
        assertEquals("Select Student", ((TextView) form.findViewById(R.id.spu)).getText().toString());

        // The checks run in a fixed order: from date, then reason, then the letter. Each missing
        // field stops the apply with its own toast, and the table stays at the single seeded
        // leave.
        assertEquals("select from date", apply(form));
        pickDate(form, R.id.calandar_from, day);
        pickDate(form, R.id.calandar_to, day);
        assertEquals("enter reason", apply(form));
        ((EditText) form.findViewById(R.id.reason)).setText("fever");
        assertEquals("please capture leave letter", apply(form));
        assertEquals(1, server.stand.table("leaves").size());

        captureLetter(form);
        form.findViewById(R.id.applyleave).performClick();
        TestServer.await(() -> "A leave is already applied for these days".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.stand.table("leaves").size());
        // After the refusal the form is still open and the captured letter file is still there
        // with its contents.
        assertTrue(!form.isFinishing() && new File(form.photoPath).length() > 0);
    }

    @Test
    public void aUserTypeWithoutClassesAppliesWithNoClassChosen() throws Exception {
        // Adds a third user type, which the form offers at spinner position 2. Choosing it swaps
        // in a new user adapter, and the wait watches for that change.
        server.stand.table("user_types").add(ServerStandIn.obj("id", 3, "name", "Office Staff"));
        CreateLeaves_School_Activity form = openForm();
        awaitUsers(form, 3);
        Spinner users = form.findViewById(R.id.sp_user);
        Object staffUsers = users.getAdapter();
        ((Spinner) form.findViewById(R.id.sp_usertypes)).setSelection(2);
        TestServer.await(() -> users.getAdapter() != staffUsers);
        LocalDate day = LocalDate.now().plusDays(1);
        pickDate(form, R.id.calandar_from, day);
        pickDate(form, R.id.calandar_to, day);
        ((EditText) form.findViewById(R.id.reason)).setText("meeting");
        captureLetter(form);
        form.findViewById(R.id.applyleave).performClick();
        TestServer.await(form::isFinishing);
        // The applied leave is stored with user_type_id "3" even though no class was chosen.
        assertEquals("3", ServerStandIn.str(server.stand.table("leaves").get(0).getAsJsonObject(), "user_type_id"));
    }

    private static void pickDate(Activity form, int button, LocalDate date) {
        form.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0 while LocalDate months start at 1, so March becomes
        // 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date the picker set reach the form before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
