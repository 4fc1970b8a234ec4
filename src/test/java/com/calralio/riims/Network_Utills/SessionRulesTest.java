/*
 * Robolectric tests of three session rules that the screens enforce. An idle limit read from the
 * DELAY_TIME pref ends the process through System.exit. A login lifetime (LOGOUTTIMEOUT, measured
 * from LOGINTIMESTAMP) sends UpdatePassword back to the staff login. Automatic time being off
 * blocks WebViewHomePageActivity behind a dialog. Each test writes its prefs or global settings
 * before it builds the screen.
 */
package com.calralio.riims.Network_Utills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.signup.AssamGovStaffLogin;
import com.calralio.riims.signup.UpdatePassword;
import com.calralio.riims.signup.WebViewHomePageActivity;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    /**
     * Backed by the test application, which Robolectric creates afresh for each test, so prefs
     * written in one test are not seen by the next.
     */
    private MySharedPreference prefs;

    @Before
    public void setUp() {
        prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
    }

    /** Refuses System.exit (recording its status) so the idle logout can be watched. */
    static class ExitWatch extends SecurityManager {
        /**
         * Stays null until an exit is attempted. It is volatile because the test thread polls it
         * while the exit call may come from another thread.
         */
        volatile Integer status;

        /**
         * Lets every other permission check pass, so installing this manager only intercepts
         * exits.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing keeps the test JVM alive. The status is stored first so the waiting loop
            // sees it.
            throw new SecurityException("exit refused by the test");
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void idleScreenLogsOutAfterDelayTime() {
        prefs.setPref("DELAY_TIME", "300");
        Activity screen = Robolectric.buildActivity(AssamGovStaffLogin.class).setup().get();
        ExitWatch watch = new ExitWatch();
        // Installed only around the wait and removed in finally, so a timeout or failure still
        // leaves later tests without a manager.
        System.setSecurityManager(watch);
        try {
            long now = SystemClock.uptimeMillis();
            // One touch is the last user activity; no more input follows while the test waits for
            // the exit.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            TestServer.await(() -> watch.status != null);
        } finally {
            System.setSecurityManager(null);
        }
        // The exit must use status 0, and the screen must also be finishing.
        assertEquals(0, (int) watch.status);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sessionEndsAfterLogoutTimeout() {
        prefs.setPrefLong("LOGOUTTIMEOUT", 600);
        prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis() - 599_000);
        Intent intent = new Intent().putExtra("from", "navigation").putExtra("roleId", "1");
        Activity within = Robolectric.buildActivity(UpdatePassword.class, intent).setup().get();
        // No started activity means the screen stayed open.
        assertNull(shadowOf(within).getNextStartedActivity());

        prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis() - 601_000);
        // The same intent is reused; only the stored timestamp differs, and a fresh build reads
        // the new value.
        Activity expired = Robolectric.buildActivity(UpdatePassword.class, intent).setup().get();
        assertEquals(AssamGovStaffLogin.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertTrue(expired.isFinishing());
    }

    @Test
    public void automaticTimeOffBlocksTheScreen() {
        // A value of 0 turns automatic network time off.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        Activity home = Robolectric.buildActivity(WebViewHomePageActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.messageTimeTamper), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's follow-up work is posted to the main looper, so the looper is run before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
