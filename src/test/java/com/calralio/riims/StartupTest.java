/*
 * Routing tests for the splash screen. nextScreen builds SplashscreenActivity, advances the main
 * looper by one simulated second, and returns the class name of the activity the splash started.
 * Prefs written before that call choose the destination.
 */
package com.calralio.riims;

import android.app.Activity;
import android.os.Looper;


import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.signup.BrandingScreen;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private String nextScreen() {
        Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // The splash's hand-off must fall due within this second, or getNextStartedActivity
        // returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallStartsOnDepartmentChoice() {
        // With no prefs written, the splash goes to BrandingScreen.
        assertEquals(BrandingScreen.class.getName(), nextScreen());
    }

    @Test
    public void schoolUserSetUpTodayStartsOnSchoolHome() {
        MySharedPreference prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        prefs.setPref("BASE_URL", "http://127.0.0.1:1/");
        prefs.setPrefInt("TIMESTAMP", 1);
        prefs.setPref("ROLEID", "1");
        // Today's date in yyyy-MM-dd form, so the stored setup counts as done today.
        prefs.setPref("CURRENT_DATE", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        assertEquals(HomeSchoolActivity.class.getName(), nextScreen());
    }
}
