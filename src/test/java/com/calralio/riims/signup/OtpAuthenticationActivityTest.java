/*
 * Walks through first-time login by OTP: asking for an OTP for a mobile number, entering it,
 * setting a PIN, and logging in with that PIN. The server prints each OTP to standard output, so
 * setUp swaps System.out for a buffer and tearDown puts the original back; smsTo then reads the
 * OTP from that buffer. otpSentAndEntered brings the screen up to a verified OTP, which two tests
 * share, and the refusal tests check that the stored password stays unchanged.
 */
package com.calralio.riims.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.staff.HomeStaffActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OtpAuthenticationActivityTest {
    @Rule
    public final TestServer server = new TestServer();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        stdout = System.out;
        // Auto-flush is on, so each println reaches the buffer at once. tearDown must restore
        // stdout, or later tests would keep printing into this buffer.
        System.setOut(new PrintStream(log, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /** The first-login screen as the login screen opens it. */
    private Activity openOtpScreen() {
        Activity login = Robolectric.buildActivity(AssamGovStaffLogin.class, TestServer.chooseDepartment()).setup().get();
        login.findViewById(R.id.first_time_login).performClick();
        // The OTP screen is built from the intent the first-login link started.
        return Robolectric.buildActivity(OtpAuthenticationActivity.class, TestServer.next(login)).setup().get();
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The OTP the server sent to the mobile (its log stands for the SMS). */
    private String smsTo(String mobile) {
        // For a log line such as "OTP for mobile 9000002002 (audit 5): 123456", group 1 is
        // "123456". find() takes the first match in the whole buffer.
        Matcher otp = Pattern.compile("OTP for mobile " + mobile + " \\(audit \\d+\\): (\\d+)").matcher(log.toString());
        assertTrue("no OTP logged", otp.find());
        return otp.group(1);
    }

    private boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The OTP screen after T2002's mobile asked for an OTP and the one sent was entered and verified. */
    private Activity otpSentAndEntered() {
        Activity otp = openOtpScreen();
        // 9000002002 is the mobile registered to T2002, whose password the refusal tests check
        // stays unchanged.
        type(otp, R.id.et_mobile_number, "9000002002");
        otp.findViewById(R.id.generate_otp).performClick();
        TestServer.await(() -> shown(otp, R.id.lly_otp_verification));
        type(otp, R.id.et_otp_pin, smsTo("9000002002"));
        otp.findViewById(R.id.verify_otp).performClick();
        return otp;
    }

    @Test
    public void otpThenNewPinThenLoginWithThePin() {
        Activity otp = otpSentAndEntered();
        TestServer.await(() -> "OTP verified, set your PIN".equals(ShadowToast.getTextOfLatestToast()));
        type(otp, R.id.et_new_password, "Pin@4321");
        type(otp, R.id.et_confirm_password, "Pin@4321");
        otp.findViewById(R.id.set_password).performClick();

        // The login screen is built from the intent the OTP screen started after the PIN was set.
        // Logging in with the new PIN leads to the staff home screen.
        Activity login = Robolectric.buildActivity(AssamGovStaffLogin.class, TestServer.next(otp)).setup().get();
        type(login, R.id.et_username, TestServer.FIRST_LOGIN[0]);
        type(login, R.id.et_password, "Pin@4321");
        login.findViewById(R.id.createlogin).performClick();
        assertEquals(HomeStaffActivity.class.getName(), TestServer.next(login).getComponent().getClassName());
    }

    @Test
    public void unknownMobileAndWrongOtpAreRefused() {
        Activity otp = openOtpScreen();
        // An unregistered number is refused, and the screen stays on the mobile number section.
        type(otp, R.id.et_mobile_number, "9123456789");
        otp.findViewById(R.id.generate_otp).performClick();
        TestServer.await(() -> "This mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(otp, R.id.lly_mobile_number));

        type(otp, R.id.et_mobile_number, "9000002002");
        otp.findViewById(R.id.generate_otp).performClick();
        TestServer.await(() -> shown(otp, R.id.lly_otp_verification));
        type(otp, R.id.et_otp_pin, "000000");
        otp.findViewById(R.id.verify_otp).performClick();
        TestServer.await(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(otp, R.id.lly_otp_verification));
        // A wrong OTP leaves T2002's stored password unchanged.
        assertEquals("Staff@2002", server.stand.find("users", "username", "T2002").get("password").getAsString());
    }

    @Test
    public void pinAndConfirmationDifferingInCaseAreRefused() {
        Activity otp = otpSentAndEntered();
        TestServer.await(() -> shown(otp, R.id.lly_reset_password));

        type(otp, R.id.et_new_password, "Pin@4321");
        // The two entries differ only in the case of their first letter, and that is enough for a
        // refusal, so the comparison is case-sensitive. The stored password stays as it was.
        type(otp, R.id.et_confirm_password, "pin@4321");
        otp.findViewById(R.id.set_password).performClick();
        TestServer.await(() -> "Pin Not Matched".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Staff@2002", server.stand.find("users", "username", "T2002").get("password").getAsString());
    }
}
