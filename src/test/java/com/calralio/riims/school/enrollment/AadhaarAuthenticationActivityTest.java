/*
 * Tests the Aadhaar OTP step between the staff list and face enrolment. setUp sends System.out to
 * a buffer so that the OTPs the test server prints can be read back with a regex in otps. It also
 * turns on automatic time settings, grants camera and location permissions, creates the database
 * and flags school 101 for the Aadhaar check. tearDown restores the original stream. One test
 * enters the sent OTP and expects Staff_Face_Enroll with the verified flag. The other enters a
 * wrong OTP and dismisses the retry dialog. After the 120-second resend lock it requests a new
 * transaction and is accepted with the second code.
 */
package com.calralio.riims.school.enrollment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Aadhaar check by OTP before the face capture, reached from the staff list when the school asks for it. */
@RunWith(RobolectricTestRunner.class)
public class AadhaarAuthenticationActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream stdout;

    @Before
    public void setUp() {
        stdout = System.out;
        // Autoflush is on, so every println reaches the buffer before the log is searched.
        System.setOut(new PrintStream(log, true));
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The database is created before any screen opens.
        ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // Setting this flag on school 101 makes the staff list offer the Aadhaar consent.
        server.stand.find("schools", "organization_id", 101).addProperty("is_staff_aadhar_checked", true);
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /** Taps a staff member on the list, accepts the Aadhaar consent and picks a mode: the screen it opens. */
    static Intent aadhaarModeFromList(String staffName, int mode) throws Exception {
        StaffEnrollmentListActivity list = StaffEnrollmentListActivityTest.openList();
        StaffEnrollmentListActivityTest.row(list, staffName).performClick();
        // Proceeding with the stored contacts leads to the consent dialog that the next lines wait
        // for.
        list.editProfileDialog.findViewById(R.id.card_proceed).performClick();  // contacts as stored
        TestServer.await(() -> list.enrollDialog.isShowing());
        assertEquals("I agree to verify my identity with Aadhaar.",
                ((TextView) list.enrollDialog.findViewById(R.id.tv_consent_text)).getText().toString());
        list.enrollDialog.findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(mode).performClick();
        return TestServer.next(list);
    }

    /** The OTPs the stand-in made for the staff member, as its log shows them (the SMS). */
    String otps(long uuid) {
        StringBuilder codes = new StringBuilder();
        // Group 1 holds the digits after the transaction id. Every match for the uuid is joined
        // with commas in log order, so two sends give "a,b", and a uuid with no OTP gives an empty
        // string.
        Matcher otp = Pattern.compile("Aadhaar OTP for staff " + uuid + " \\(TX\\d+\\): (\\d+)").matcher(log.toString());
        while (otp.find()) {
            codes.append(codes.length() == 0 ? "" : ",").append(otp.group(1));
        }
        return codes.toString();
    }

    AadhaarAuthenticationActivity open(Intent intent) {
        AadhaarAuthenticationActivity screen = Robolectric.buildActivity(AadhaarAuthenticationActivity.class, intent).setup().get();
        // The screen is returned only after the toast confirms that an OTP was sent, so the log
        // already holds it.
        TestServer.await(() -> "OTP sent to the mobile number linked with Aadhaar".equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    void submit(AadhaarAuthenticationActivity screen, String otp) {
        ((EditText) screen.findViewById(R.id.et_otp_pin)).setText(otp);
        screen.findViewById(R.id.submit).performClick();
    }

    @Test
    public void theOtpSentIsVerifiedAndTheFaceCaptureFollows() throws Exception {
        Intent intent = aadhaarModeFromList("Anita Das", R.id.layout_otp);
        assertEquals(AadhaarAuthenticationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2001L, intent.getLongExtra("user_id", 0));
        AadhaarAuthenticationActivity screen = open(intent);
        // Only one OTP has been sent at this point, so the string holds a single code.
        submit(screen, otps(2001));
        Intent next = TestServer.next(screen);
        assertEquals(Staff_Face_Enroll.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_aadhar_verified", false));
        assertEquals("0", next.getStringExtra("IS_ENROLLED"));
        assertTrue(server.stand.find("staff", "uuid", 2001).get("is_aadhar_verified").getAsBoolean());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongOtpIsRefusedAndANewOneCanBeSentAfterTwoMinutes() throws Exception {
        TestServer.signIn(TestServer.SCHOOL);
        // as the mode dialog starts it
        AadhaarAuthenticationActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AadhaarAuthenticationActivity.class)
                .putExtra("IS_ENROLLED", "0").putExtra("user_id", 2002L).putExtra("FROM_SCREEN", "STAFF_ENROLLMENT"));
        String sent = otps(2002);
        // The code sent back starts with a different first digit from the sent one, so it cannot
        // match. For example, "912345" gets "100000" and "412345" gets "999999".
        submit(screen, sent.startsWith("9") ? "100000" : "999999");
        TestServer.await(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        // The negative button closes the retry dialog without leaving the screen, which the null
        // check confirms.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        TextView resend = screen.findViewById(R.id.tv_resend_otp);
        assertFalse(resend.isEnabled());
        // Idling the main looper for 120 seconds runs the delayed task that re-enables resend.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(resend.isEnabled());
        String firstTransaction = screen.transactionId;
        resend.performClick();
        // A new transaction id shows that the resend request completed.
        TestServer.await(() -> !firstTransaction.equals(screen.transactionId));
        // Index 1 is the second OTP in log order, the one sent for the new transaction.
        submit(screen, otps(2002).split(",")[1]);
        assertEquals(Staff_Face_Enroll.class.getName(), TestServer.next(screen).getComponent().getClassName());
    }
}
