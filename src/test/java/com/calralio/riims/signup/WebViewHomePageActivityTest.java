/*
 * Checks the officer's web home page and its navigation drawer. An officer's sign-in opens the
 * report page in the WebView, and the test fetches that page from the test server using the cookie
 * the WebView holds, to show that the login cookie was set. The same activity instance then
 * handles privacy, help, sign-out and change-password in turn. Drawer items are fed straight to
 * the activity's listener, and queued main-thread work runs after each one.
 */
package com.calralio.riims.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.school.HelpActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class WebViewHomePageActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() {
        // Switches automatic time and time zone on for every test, so the screens see these device
        // settings as enabled.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
    }

    /**
     * Calls the activity's handler with the drawer's real menu item, then runs any queued
     * main-looper work so that started screens and dialogs are in place before the asserts.
     */
    private void select(Activity home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        ((WebViewHomePageActivity) home).onNavigationItemSelected(drawer.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void officerSeesReportPageWithLoginCookieAndDrawerItemsWork() throws Exception {
        Intent intent = TestServer.signIn(TestServer.OFFICER);
        assertEquals(WebViewHomePageActivity.class.getName(), intent.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(WebViewHomePageActivity.class, intent).setup().get();

        // The address of the report page on the test server.
        String report = server.stand.url("pages/report");
        assertEquals(report, shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
        // Fetches the page outside the WebView and sends only the cookie CookieManager holds for
        // that URL, so the school name comes back only if the login set that cookie.
        HttpURLConnection page = (HttpURLConnection) new URL(report).openConnection();
        page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(report));
        String html = new String(page.getInputStream().readAllBytes());
        assertTrue(html, html.contains("Govt High School Riverside"));

        select(home, R.id.privacy);
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        select(home, R.id.help);
        // Help starts an intent whose data ends with the help page URL, not a named activity.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith(server.stand.url("pages/help")));
        select(home, R.id.signout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AssamGovStaffLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Sign-out clears the stored role.
        assertEquals("", new MySharedPreference(home).getPref("ROLEID"));
        // The activity is still alive after sign-out, so its drawer can still be used.
        select(home, R.id.changepassword);
        assertEquals(UpdatePassword.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
