/*
 * Checks the staff profile and the monthly attendance report, both opened from the staff home
 * drawer. Profile tests turn on the login's profile_update flag to show the edit icon. Contact
 * changes are checked by the app first and then by the server, and only an accepted change reaches
 * the server's staff row and preferences. The report test adds attendance and a leave for a chosen
 * month to the server. It checks that the day rows the server works out are shown.
 */
package com.calralio.riims.staff.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.staff.HomeStaffActivity;
import com.calralio.riims.util.MySharedPreference;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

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
import java.time.Duration;
import java.time.LocalDate;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProfileAndReportTest {
    @Rule
    public final TestServer server = new TestServer();

    /** Signs the staff member in, opens the staff home and taps the drawer item the login's menus show; returns the screen it opens. */
    private <T extends Activity> T fromHome(int item, Class<T> screen) {
        // Each call signs in again, so changes to the server's login data made before it take
        // effect.
        HomeStaffActivity home = Robolectric.buildActivity(HomeStaffActivity.class, TestServer.signIn(TestServer.STAFF)).setup().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The item must be shown for this login, not just triggered.
        assertTrue(drawer.findItem(item).isVisible());
        drawer.performIdentifierAction(item, 0);
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The profile with the edit icon (the department allows it) and the update dialog open. */
    private Dialog updateDialog(ProfileActivity profile) {
        // The edit icon opens a dialog whose update card opens the contact form, the latest
        // dialog.
        profile.findViewById(R.id.img_edit_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.card_update).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the contact form, proceeds and returns the latest toast, which holds the check's
     * message.
     */
    private static String proceed(Dialog dialog, String mobile, String email) {
        ((EditText) dialog.findViewById(R.id.et_mobile_number)).setText(mobile);
        ((EditText) dialog.findViewById(R.id.et_email)).setText(email);
        dialog.findViewById(R.id.card_proceed).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheStaffAndSavesNewContactDetailsOnTheServer() throws Exception {
        // Turns profile_update on before fromHome signs in, so the profile shows the edit icon.
        server.stand.data().getAsJsonObject("login").addProperty("profile_update", true);
        // The face photo that the staff home downloads with the face data.
        File photo = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir
                + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/2001.jpg");
        // Creates the download folder first, or the photo could not be written.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40x40 JPEG is enough for the profile to load an image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProfileActivity profile = fromHome(R.id.profile, ProfileActivity.class);
        assertEquals("Anita Das", text(profile, R.id.name));
        assertEquals("T2001", text(profile, R.id.header_id));
        assertEquals("9000002001", text(profile, R.id.mobile));
        ImageView image = profile.findViewById(R.id.header_image);
        // Each poll also moves the main looper on 200 ms, so delayed image loading can finish.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() instanceof BitmapDrawable;
        });

        proceed(updateDialog(profile), "9123456789", "anita@school.example");
        // An accepted update finishes the profile.
        TestServer.await(profile::isFinishing);
        assertEquals("Contact details updated", ShadowToast.getTextOfLatestToast());
        JsonObject staff = server.stand.find("staff", "uuid", "2001");
        // The mobile number is saved on the server, and the e-mail in preferences.
        assertEquals("9123456789", ServerStandIn.str(staff, "mobileNumber"));
        assertEquals("anita@school.example", new MySharedPreference(profile).getPref("USER_EMAIL"));
    }

    @Test
    public void contactChecksAndAServerRefusalKeepTheOldDetails() {
        ProfileActivity locked = fromHome(R.id.profile, ProfileActivity.class);
        // Without the flag the edit icon is gone.
        assertEquals(View.GONE, locked.findViewById(R.id.img_edit_profile).getVisibility());

        server.stand.data().getAsJsonObject("login").addProperty("profile_update", true);
        ProfileActivity profile = fromHome(R.id.profile, ProfileActivity.class);
        Dialog dialog = updateDialog(profile);
        // Five digits fail the app's own length check, and "anita@" fails its e-mail check;
        // neither reaches the server.
        assertEquals("Please enter 10 digit mobile number", proceed(dialog, "98765", ""));
        assertEquals("Please enter validMailId", proceed(dialog, "9123456789", "anita@"));
        // A failed check leaves the form open for another try.
        assertTrue(dialog.isShowing());

        // Passes the app's checks, but the server refuses it with its own message.
        proceed(dialog, "1234567890", "");
        TestServer.await(() -> "Enter a valid 10-digit mobile number".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());
        // After the refusal the old number stays in both preferences and the server's row.
        assertEquals("9000002001", new MySharedPreference(profile).getPref("USER_MOBILE"));
        assertEquals("9000002001", ServerStandIn.str(server.stand.find("staff", "uuid", "2001"), "mobileNumber"));
    }

    /** The date (0) or the times and status (1) of a day of the report, scrolled into view. */
    private static String day(RecyclerView days, int position, int line) {
        // Scrolls first, since a row off screen has no view holder.
        days.scrollToPosition(position);
        TestServer.await(() -> days.findViewHolderForAdapterPosition(position) != null);
        View row = days.findViewHolderForAdapterPosition(position).itemView;
        // The row's children hold the date at index 0 and the times and status at index 1.
        return ((TextView) ((ViewGroup) row).getChildAt(line)).getText().toString();
    }

    @Test
    public void chosenMonthShowsTheDaysTheServerWorksOutFromItsAttendance() {
        ReportsActivity reports = fromHome(R.id.reports, ReportsActivity.class);
        RecyclerView days = reports.findViewById(R.id.rvStaffAttendanceHistory);
        // Waits until the report's list has its first adapter.
        TestServer.await(() -> days.getAdapter() != null);
        Spinner months = reports.findViewById(R.id.months_spinner);
        // The month before this one (this one in January): its days up to today.
        int position = months.getCount() > 1 ? 1 : 0;
        // If today were 15 March, position 1 gives first = 1 February and last = 28 February in a
        // non-leap year. In January, position 0 gives 1 to 15 January.
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(position);
        LocalDate last = position == 1 ? first.plusMonths(1).minusDays(1) : LocalDate.now();
        // An in punch (type 1) and an out punch (type 2) on the first day make it a present day.
        server.stand.table("staff_attendance").add(ServerStandIn.obj("uuid", "2001", "day", first.toString(), "time", "09:05:00", "punch_type_id", "1"));
        server.stand.table("staff_attendance").add(ServerStandIn.obj("uuid", "2001", "day", first.toString(), "time", "16:10:00", "punch_type_id", "2"));
        // An approved one-day leave on the last day.
        server.stand.table("leaves").add(ServerStandIn.obj("leave_id", 1, "user_type_id", "2", "user_id", "2001", "organization_id", "101",
                "leave_type_id", "1", "from_date", last.toString(), "to_date", last.toString(), "status", "approved"));

        months.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the current adapter, so the wait below ends only once Go has set a new one.
        RecyclerView.Adapter<?> opened = days.getAdapter();
        reports.findViewById(R.id.go_button).performClick();
        TestServer.await(() -> days.getAdapter() != opened && days.getChildCount() > 0);
        // One row per day from the 1st, e.g. 28 rows for a 28-day February.
        assertEquals(last.getDayOfMonth(), days.getAdapter().getItemCount());
        assertEquals(first.toString(), day(days, 0, 0));
        assertEquals("In Time : 09:05:00    Out Time : 16:10:00\nStatus : Present", day(days, 0, 1));
        // When last is also the 1st, the single row holds the punches, so the leave row is not
        // checked.
        if (last.getDayOfMonth() > 1) {
            assertEquals("In Time : -    Out Time : -\nStatus : Leave", day(days, last.getDayOfMonth() - 1, 1));
        }
        // With days listed, the no-data message stays hidden.
        assertEquals(View.GONE, reports.findViewById(R.id.tvNoDataMsg).getVisibility());
    }
}
