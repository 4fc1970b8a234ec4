/*
 * Checks the forced password change on a first login, against the test server's stored accounts.
 * The first test signs in with the first-login account, submits a new password, is sent back to
 * the staff login with the stored role cleared, and then signs in with the new password to reach
 * the staff home. The second test shows that a wrong current password is refused, and that the
 * user stays on the screen with the role still stored.
 */
package com.calralio.riims.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.staff.HomeStaffActivity;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordTest {
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Fills the EditText with the given id, as a user typing into that field would.
     */
    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void firstLoginUpdatesPasswordAndNextLoginNeedsTheNewOne() {
        // The first-login account's sign-in is routed to the password change screen rather than to
        // a home screen.
        Intent update = TestServer.signIn(TestServer.FIRST_LOGIN);
        assertEquals(UpdatePassword.class.getName(), update.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(UpdatePassword.class, update).setup().get();
        type(screen, R.id.current_password, TestServer.FIRST_LOGIN[1]);
        type(screen, R.id.new_password, "New@2002");
        type(screen, R.id.confirm_password, "New@2002");
        screen.findViewById(R.id.submit).performClick();
        // The intent the screen starts after submitting.
        Intent next = TestServer.next(screen);
        assertEquals(AssamGovStaffLogin.class.getName(), next.getComponent().getClassName());
        // An empty ROLEID shows the change also ends the session, so the user has to sign in
        // again.
        assertEquals("", new MySharedPreference(RuntimeEnvironment.getApplication()).getPref("ROLEID"));

        // Signs in with the same user name and the new password, so a staff home here proves the
        // server now holds "New@2002".
        Activity login = Robolectric.buildActivity(AssamGovStaffLogin.class, next).setup().get();
        type(login, R.id.et_username, TestServer.FIRST_LOGIN[0]);
        type(login, R.id.et_password, "New@2002");
        login.findViewById(R.id.createlogin).performClick();
        assertEquals(HomeStaffActivity.class.getName(), TestServer.next(login).getComponent().getClassName());
    }

    @Test
    public void currentPasswordInOtherCaseIsRefusedAndTheUserStays() {
        Activity screen = Robolectric.buildActivity(UpdatePassword.class, TestServer.signIn(TestServer.FIRST_LOGIN)).setup().get();
        // Only the letter case differs from the real password, so the comparison must be
        // case-sensitive for this to fail.
        type(screen, R.id.current_password, TestServer.FIRST_LOGIN[1].toLowerCase());
        type(screen, R.id.new_password, "New@2002");
        type(screen, R.id.confirm_password, "New@2002");
        screen.findViewById(R.id.submit).performClick();
        TestServer.await(() -> "Please check current password which is invalid".equals(ShadowToast.getTextOfLatestToast()));
        // No screen is started and the role "2" is kept, so the user is neither moved on nor
        // signed out.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("2", new MySharedPreference(RuntimeEnvironment.getApplication()).getPref("ROLEID"));
    }
}
