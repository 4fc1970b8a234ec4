/*
 * Checks that the help screen's WebView loads the address it is given and sets the login's cookies
 * for it. After a school sign-in, the detailed-report link saved in preferences points at the test
 * server. Its cookies carry the access token and department code, and a plain HTTP request sending
 * those cookies gets the page. The privacy flag and a PDF address each choose which page is
 * loaded.
 */
package com.calralio.riims.school;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Builds the screen through setup and returns the last URL its WebView was asked to load.
     */
    private static String loaded(Intent intent) {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        return shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl();
    }

    @Test
    public void pagesLoadFromTheServerWithTheLoginsCookies() throws Exception {
        // Signing in fills the preferences read below: the report link, access token and
        // department code.
        TestServer.signIn(TestServer.SCHOOL);
        MySharedPreference prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        String report = prefs.getPref("DETAILEDREPORT");
        assertEquals(server.stand.url("pages/report"), report);
        Intent detailed = new Intent().setClass(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("SCREEN_PRIVACY", false).putExtra("DETAILED LINK", report);
        assertEquals(report, loaded(detailed));
        String cookies = CookieManager.getInstance().getCookie(report);
        // The cookie value must equal the stored access token, so a stale or missing token fails
        // here.
        assertTrue(cookies.contains("token=" + prefs.getPref("JWT_ACCESSTOKEN")));
        assertTrue(cookies.contains("SERVICECODEDEPT=" + prefs.getPref("SERVICECODEDEPT")));
        // the server answers the page to the cookies the screen set
        HttpURLConnection page = (HttpURLConnection) new URL(report).openConnection();
        page.setRequestProperty("Cookie", cookies);
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Detailed report"));
        }

        // A copy of the report intent with the privacy flag set loads the privacy page instead of
        // the report link.
        Intent privacy = new Intent(detailed).putExtra("SCREEN_PRIVACY", true);
        assertEquals(server.stand.url("pages/privacy"), loaded(privacy));
        Intent timetable = new Intent().setClass(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("SCREEN_PRIVACY", false).putExtra("PDF_URL", server.stand.url("pages/timetable?organization_id=101"));
        assertEquals(server.stand.url("pages/timetable?organization_id=101"), loaded(timetable));
    }
}
