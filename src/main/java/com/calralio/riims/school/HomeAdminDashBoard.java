/*
 * Admin home screen: a full-screen activity with a toolbar and a navigation drawer whose menu is
 * cut down to home and sign out. Choosing home starts HomeSchoolActivity, while sign out asks for
 * confirmation through AppHelper; the drawer closes after either choice. The back key does nothing
 * here. Every user interaction registers this activity as the logout listener on MyApplication and
 * resets its logout timer.
 */
package com.calralio.riims.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.google.android.material.navigation.NavigationView;

public class HomeAdminDashBoard extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    MySharedPreference preference;

    /**
     * Looks up views, so it must run after setContentView. It configures the toolbar, hands the
     * drawer to the base class, hides the menu items the admin does not use and fills in the
     * powered-by label.
     */
    private void setupDashboard() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() !=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);
        setupToolbar(toolbar);
        setupDrawer(this, drawerToggle, drawerLayout, toolbar);
        // The admin dashboard only offers home and sign out
        Menu nav_Menu = navigationView.getMenu();
        // findItem returns null for an id missing from the menu resource, so each id listed must
        // exist there or this line throws.
        nav_Menu.findItem(R.id.staffattendance).setVisible(false);
        nav_Menu.findItem(R.id.staffenrollment).setVisible(false);
        nav_Menu.findItem(R.id.privacy).setVisible(false);
        nav_Menu.findItem(R.id.studentenrollment).setVisible(false);
        nav_Menu.findItem(R.id.studentattendance).setVisible(false);
        nav_Menu.findItem(R.id.leaves).setVisible(false);
        nav_Menu.findItem(R.id.settings).setVisible(false);
        nav_Menu.findItem(R.id.createTicket).setVisible(false);
        nav_Menu.findItem(R.id.changepassword).setVisible(false);
        nav_Menu.findItem(R.id.signout).setVisible(true);
        nav_Menu.findItem(R.id.time_table).setVisible(false);
        nav_Menu.findItem(R.id.absenteesList).setVisible(false);
        nav_Menu.findItem(R.id.home).setVisible(true);
        // Checks whichever item comes first in the menu resource, not necessarily home.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setItemIconTintList(null);
        // Assigned here rather than in a field initialiser, so preference is null until
        // setupDashboard has run.
        preference = new MySharedPreference(this);
        TextView poweredText = findViewById(R.id.powered_text);
        // The empty-string prefix turns the value into a String; a null preference would appear as
        // the text "null".
        poweredText.setText(""+preference.getPref("POWERED_BY_LABLE"));
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);

        if(getSupportActionBar() !=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setOverflowIcon(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.menu_newicon));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == R.id.home) {
            startActivity(new Intent(this, HomeSchoolActivity.class));
        }
        if (id == R.id.signout) {
            AppHelper.getInstance(this).showConfirmDialog(getString(R.string.messageLogoutMessage), this, getString(R.string.yes), getString(R.string.no));
        }
        // A local lookup is used here instead of the drawerLayout field.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // absent_layout must contain the toolbar, drawer_layout, nav_view and powered_text views
        // that setupDashboard looks up.
        setContentView(R.layout.absent_layout);

        setupDashboard();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty, so the back key neither closes the drawer nor leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * The cast requires the application class to be MyApplication, or this throws a
     * ClassCastException on the first touch.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ((MyApplication) this.getApplication()).setLogoutListener(this);
        ((MyApplication) this.getApplication()).resetLogoutTimer();

    }


}
