/*
 * Checks the admin dashboard drawer: settings is hidden, Home opens the school home, and Sign out,
 * once confirmed, returns to the staff login screen.
 */
package com.calralio.riims.school;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.calralio.riims.R;
import com.calralio.riims.signup.AssamGovStaffLogin;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAdminDashBoardTest {

    @Test
    public void homeAndSignOutDoWhatTheSchoolHomesDo() {
        // Sets up a logged-in session for role "1" before the dashboard is built.
        HomeSchoolActivityTest.loggedIn("1");
        HomeAdminDashBoard admin = Robolectric.buildActivity(HomeAdminDashBoard.class).setup().get();
        NavigationView drawer = admin.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.settings).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.home, 0);
        assertEquals(HomeSchoolActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.signout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted to the main looper by the confirmation run, so the login screen has
        // been started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AssamGovStaffLogin.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }
}
