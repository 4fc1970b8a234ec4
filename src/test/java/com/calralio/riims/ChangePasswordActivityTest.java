/*
 * Drives the change-PIN screen under Robolectric against the TestServer rule. Each test checks two
 * things: what the screen does next (the started activity and the toast), and what the server's
 * stored users row holds afterwards.
 */
package com.calralio.riims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.calralio.riims.signup.AssamGovStaffLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activity on the JVM, without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    /**
     * JUnit builds a new test instance, and so a new server, for each test; its stand holds the
     * users table that the assertions read.
     */
    @Rule
    public final TestServer server = new TestServer();

    /** Signs in as staff and submits the change form with this current PIN and the new PIN Pin@7777. */
    private static Activity changePin(String currentPin) {
        TestServer.signIn(TestServer.STAFF);
        Activity screen = Robolectric.buildActivity(ChangePassword_Activity.class).setup().get();
        ((EditText) screen.findViewById(R.id.current_password)).setText(currentPin);
        ((EditText) screen.findViewById(R.id.new_password)).setText("Pin@7777");
        ((EditText) screen.findViewById(R.id.confirm_password)).setText("Pin@7777");
        // The click only starts the change; the tests read its outcome after this returns.
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    @Test
    public void changedPinIsKeptByServerAndLeadsToLogin() {
        // STAFF[0] is the username and STAFF[1] the current password, as the lookup by username
        // and the stored-value check show.
        Activity screen = changePin(TestServer.STAFF[1]);

        assertEquals(AssamGovStaffLogin.class.getName(), TestServer.next(screen).getComponent().getClassName());
        assertEquals("Password changed, sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals("Pin@7777", server.stand.find("users", "username", TestServer.STAFF[0]).get("password").getAsString());
    }

    @Test
    public void wrongCurrentPinLeavesThePinAsItWas() {
        Activity screen = changePin("Wrong@1");

        // The wrong-PIN answer comes back asynchronously, so the test waits for its toast. Only
        // then does it check that no activity was started and that the stored password is
        // unchanged.
        TestServer.await(() -> "The current PIN is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(TestServer.STAFF[1], server.stand.find("users", "username", TestServer.STAFF[0]).get("password").getAsString());
    }
}
