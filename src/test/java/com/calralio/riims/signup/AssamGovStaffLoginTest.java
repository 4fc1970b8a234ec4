/*
 * Tests the department staff login screen against a TestServer. typeAndLogin builds the screen
 * from the intent TestServer.chooseDepartment returns, types the credentials and taps login. The
 * tests then check the preferences the login stores, the toasts shown on a wrong password or an
 * unreachable server, and the privacy and change-department links.
 */
package com.calralio.riims.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.school.HelpActivity;
import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssamGovStaffLoginTest {
    @Rule
    public final TestServer server = new TestServer();
    private MySharedPreference prefs;

    @Before
    public void setUp() {
        prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
    }

    private Activity typeAndLogin(String user, String password) {
        // Building from the chooseDepartment intent means the department's branding settings are
        // already stored before the login screen opens.
        Activity login = Robolectric.buildActivity(AssamGovStaffLogin.class, TestServer.chooseDepartment()).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.createlogin).performClick();
        return login;
    }

    @Test
    public void schoolLoginStoresSessionAndRosterThenOpensSchoolHome() {
        // signIn goes through a full school login and returns the intent that opens the school
        // home screen. The assertions after it check the role, the school, the token, the report
        // URL, the logout timeout, the menus, the rosters and the punch types stored in
        // preferences.
        Intent home = TestServer.signIn(TestServer.SCHOOL);

        assertEquals(HomeSchoolActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", prefs.getPref("ROLEID"));
        assertEquals("101", prefs.getPref("SCHOOL_ID"));
        // The stored access token is resolved back to its user on the server, proving it is the
        // token issued to ghs101.
        assertEquals("ghs101", server.stand.userOfToken(prefs.getPref("JWT_ACCESSTOKEN")).get("username").getAsString());
        assertEquals(server.stand.url("pages/report"), prefs.getPref("DETAILEDREPORT"));
        assertEquals(28800L, (long) prefs.getPrefLong("LOGOUTTIMEOUT"));
        assertTrue(prefs.getArrayList("USERMENUS").size() > 5);
        assertEquals("General Shift", prefs.getRoosterTypeList("ROOSTERLIST").get(0).getRosterName());
        assertEquals("Check In", prefs.getPunchTypeTypeList("PUNCHESLIST").get(0).getPunchName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        Activity login = typeAndLogin(TestServer.SCHOOL[0], "School@999");

        TestServer.await(() -> "Invalid user ID or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the token preference empty, and no activity is started.
        assertEquals("", prefs.getPref("JWT_ACCESSTOKEN"));
    }

    @Test
    public void serverDownShowsErrorAndStays() {
        Activity login = Robolectric.buildActivity(AssamGovStaffLogin.class, TestServer.chooseDepartment()).setup().get();
        // The server is stopped after the screen is built from the department settings, so only
        // the login request itself fails.
        server.stop();
        ((EditText) login.findViewById(R.id.et_username)).setText(TestServer.SCHOOL[0]);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestServer.SCHOOL[1]);
        login.findViewById(R.id.createlogin).performClick();

        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void changeDepartmentAndPrivacyLinkWork() {
        Activity login = Robolectric.buildActivity(AssamGovStaffLogin.class, TestServer.chooseDepartment()).setup().get();

        login.findViewById(R.id.img_policy).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("SCREEN_PRIVACY", false));

        login.findViewById(R.id.change_department).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BrandingScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Changing department resets TIMESTAMP to -1, where BrandingScreenTest sees 1 after a
        // department is chosen. It also clears SERVICECODEDEPT and finishes the login screen.
        assertEquals(-1, prefs.getPrefInt("TIMESTAMP"));
        assertTrue(login.isFinishing());
        assertFalse(prefs.getPref("SERVICECODEDEPT").length() > 0);
    }
}
