package com.calralio.riims.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calralio.riims.TestServer;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrandingScreenTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void tappedDepartmentIsBrandedAndSettingsLoadBeforeLogin() {
        // chooseDepartment runs the branding screen, taps a department and returns the intent
        // started next.
        Intent next = TestServer.chooseDepartment();

        assertEquals(AssamGovStaffLogin.class.getName(), next.getComponent().getClassName());
        MySharedPreference prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        assertEquals(server.stand.baseUrl() + "/", prefs.getPref("BASE_URL"));
        assertEquals("SED", prefs.getPref("SERVICECODEDEPT"));
        // APPLOGO is stored as Base64, and it has to decode to bytes that BitmapFactory accepts as
        // an image.
        byte[] logo = Base64.decode(prefs.getPref("APPLOGO"), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(logo, 0, logo.length));
        assertEquals("900000", prefs.getPref("DELAY_TIME"));
        assertEquals("riims-faces", prefs.getPref("DATIMAGEBUCKET"));
        assertEquals(server.stand.url("pages/privacy"), prefs.getPref("PRIVACYPOLICYURL"));
        assertEquals(1, prefs.getPrefInt("TIMESTAMP"));
    }

    @Test
    public void unreachableConfigServerFallsBackToBuiltInServerAndLogin() {
        // The server is stopped before the screen is built, so fetching the department
        // configuration fails from the start.
        server.stop();
        Activity branding = Robolectric.buildActivity(BrandingScreen.class).setup().get();

        assertEquals(AssamGovStaffLogin.class.getName(), TestServer.next(branding).getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + System.getProperty("riims.port") + "/", new MySharedPreference(branding).getPref("BASE_URL"));
    }
}
