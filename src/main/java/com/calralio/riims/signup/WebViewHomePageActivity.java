/*
 * Home screen that loads the URL saved under DETAILEDREPORT in a JavaScript-enabled WebView after
 * setting a token cookie and a SERVICECODEDEPT cookie for that URL. Drawer items are shown only
 * for names that appear in both the saved USERMENUS list, with side-menu flag "1", and the fixed
 * menuNames list filled in onCreate. Play in-app updates are checked once in onCreate, and
 * onResume, when automatic time is on, either re-checks the update state and subscribes to the
 * Firebase topic or, on the first resume of a new day, opens UpdateDBActivity. Drawer selections
 * open logout confirmation, password change, privacy, help or ticket pages.
 */
package com.calralio.riims.signup;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.UpdateDBActivity;
import com.calralio.riims.models.DashboardMenu;
import com.calralio.riims.school.HelpActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.play.core.install.InstallStateUpdatedListener;

public class WebViewHomePageActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    WebView webView;
    DrawerLayout drawerLayout;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    MySharedPreference prefs;

    /**
     * Request code passed to every startUpdateFlowForResult call here.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 530;

    /**
     * Created in checkForAppUpdate during onCreate, so onResume's listenForUpdateStatus can rely
     * on it.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;
    /**
     * Allow-list of drawer names; it must be filled before setupNavigationDrawer runs, or no item
     * would match.
     */
    ArrayList<String> menuNames = new ArrayList<>();
    private ArrayList<DashboardMenu> menus = new ArrayList<>();
    /**
     * Day key in yyyy-MM-dd form, compared with the CURRENT_DATE preference in onResume.
     */
    String currentDate;


    /**
     * Builds the install-state listener, which shows the restart snackbar when a download
     * finishes, but registers it only in onUpdateAvailable's flexible-allowed branch.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        com.google.android.play.core.tasks.Task<AppUpdateInfo> updateInfoTask = appUpdateManager.getAppUpdateInfo();
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateDownloadedSnackbar();
                }
            }
        };
        updateInfoTask.addOnSuccessListener(appUpdateInfo -> onUpdateAvailable(appUpdateInfo));
    }

    /**
     * Fetches update info again so that a finished download or an update already in progress is
     * picked up when the screen returns.
     */
    private void listenForUpdateStatus() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onUpdateStatusChanged(appUpdateInfo));
    }

    private void setupNavigationDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarName = findViewById(R.id.toolbar_name);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View hView = navigationView.getHeaderView(0);
        ImageView imgPolicy = findViewById(R.id.img_policy);
        navigationView.setNavigationItemSelectedListener(this);
        ImageView imgHelp = findViewById(R.id.img_help);
        // The first drawer item is checked, whatever its visibility.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setItemIconTintList(null);
        setupToolbar(toolbar);
        setupDrawer(this, drawerToggle, drawerLayout, toolbar);

        try {
            // A missing or empty saved list is replaced by a single "Log Out" entry with side flag
            // "1", so the drawer always offers sign-out.
            menus = prefs.getArrayList("USERMENUS");
            if (menus == null) menus = new ArrayList<>();
            Log.e("webview ", "======== " + menus.size());
            if (menus == null || menus.size() <= 0) {
                DashboardMenu menu = new DashboardMenu();
                menu.setMenuName("Log Out");
                menu.setSideMenuItem("1");
                menus.add(menu);
            }
            if (menus != null && menus.size() > 0) {
                for (DashboardMenu menu : menus) {
                    Log.e("webview ", "======== " + menu.getMenuName());
                    // Needs an exact, case-sensitive name match plus side flag "1"; a null flag
                    // throws, and the catch below stops the rest of the loop.
                    if (menuNames.contains(menu.getMenuName()) && menu.getSideMenuItem().equalsIgnoreCase("1")) {
                        Menu nav_Menu = navigationView.getMenu();
                        // Each of the 14 allow-listed names has a case, and every case only makes
                        // an item visible, never hides one.
                        switch (menu.getMenuName()) {
                            case "Student Enrollment":
                                nav_Menu.findItem(R.id.studentenrollment).setVisible(true);
                                break;
                            case "Settings":
                                nav_Menu.findItem(R.id.settings).setVisible(true);
                                break;
                            case "Log Out":
                                nav_Menu.findItem(R.id.signout).setVisible(true);
                                break;
                            case "Student Attendance":
                                nav_Menu.findItem(R.id.studentattendance).setVisible(true);
                                break;
                            case "Staff Enrollment":
                                nav_Menu.findItem(R.id.staffenrollment).setVisible(true);
                                break;
                            case "Staff Attendance":
                                nav_Menu.findItem(R.id.staffattendance).setVisible(true);
                                break;
                            case "Leaves":
                                nav_Menu.findItem(R.id.leaves).setVisible(true);
                                break;
                            case "Time Table":
                                nav_Menu.findItem(R.id.time_table).setVisible(true);
                                break;
                            case "Privacy Policy":
                                nav_Menu.findItem(R.id.privacy).setVisible(true);
                                break;
                            case "Change Password":
                                nav_Menu.findItem(R.id.changepassword).setVisible(true);
                                break;
                            case "Raise a ticket":
                                nav_Menu.findItem(R.id.createTicket).setVisible(true);
                                break;
                            case "Help":
                                nav_Menu.findItem(R.id.help).setVisible(true);
                                break;
                            case "Detailed Report":
                                nav_Menu.findItem(R.id.absenteesList).setVisible(true);
                                break;
                            case "Sync Dat Files":
                                nav_Menu.findItem(R.id.syncDatFiles).setVisible(true);
                                break;

                        }

                    }
                }
                // The header always shows the header_id_nav layout and hides the name and role
                // text views.
                LinearLayout linearLayout = (LinearLayout) hView.findViewById(R.id.header_id_nav);
                TextView rolesTextView = (TextView) hView.findViewById(R.id.name);
                TextView roleHeaderTextView = (TextView) hView.findViewById(R.id.header_id);
                rolesTextView.setVisibility(View.GONE);
                roleHeaderTextView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.e("webview ", "Failed to set up navigation drawer", e);
        }
    }

    /**
     * When an update is available and FLEXIBLE is allowed, the listener is registered and
     * startImmediateUpdate runs the flow with type FLEXIBLE; otherwise, if IMMEDIATE is allowed,
     * startFlexibleUpdate runs it with type IMMEDIATE.
     */
    private void onUpdateAvailable(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                appUpdateManager.registerListener(installStateListener);
                startImmediateUpdate(info);
            } else if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startFlexibleUpdate(info);
            }
        }
    }

    private void onUpdateStatusChanged(AppUpdateInfo info) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            // Update has been downloaded, prompt the user to restart the app
            showUpdateDownloadedSnackbar();
        }
        // An update already started by the app is resumed through startFlexibleUpdate, which asks
        // for the IMMEDIATE flow.
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startFlexibleUpdate(info);
        }
    }

    /**
     * Asks for confirmation through AppHelper's dialog with localized yes and no labels; this
     * method does nothing else.
     */
    private void showLogoutConfirmation() {
        AppHelper instance = AppHelper.getInstance(WebViewHomePageActivity.this);
        instance.showConfirmDialog("" + getResources().getString(R.string.messageLogoutMessage), WebViewHomePageActivity.this
                , getResources().getString(R.string.yes)
                , getResources().getString(R.string.no));

    }

    /**
     * The indefinite snackbar is anchored to the drawer layout; its action calls completeUpdate,
     * which installs the downloaded update and restarts the app.
     */
    private void showUpdateDownloadedSnackbar() {
        Snackbar snackbar = Snackbar.make(
                drawerLayout,
                getString(R.string.update_downloaded),
                Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setAction(R.string.restart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.orange)); // You can set any color you want
        snackbar.show();
        // The download has finished, so install-state events are no longer needed.
        unregisterUpdateListener();
    }

    /**
     * Requests the FLEXIBLE flow; if the flow cannot start, the listener is removed because no
     * download will report to it.
     */
    private void startImmediateUpdate(AppUpdateInfo info) {
        try {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE,
                    this,
                    APP_UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            unregisterUpdateListener();
        }
    }

    /**
     * Requests the IMMEDIATE flow; a failure to start is ignored and nothing is registered.
     */
    private void startFlexibleUpdate(AppUpdateInfo info) {
        try {
            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE,
                    this,
                    APP_UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
        }
    }

    /**
     * The null checks allow a call before checkForAppUpdate has created either object, and both
     * the snackbar and onDestroy may call it.
     */
    private void unregisterUpdateListener() {
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each id is tested in its own if, and the drawer is closed and true returned for any
        // item.
        if (id == R.id.signout) {
            showLogoutConfirmation();
        }
        if (id == R.id.changepassword) {
            // Empty roleId and from "navigation" hide Skip in UpdatePassword and leave its
            // roleIdNumber at 0; finishing here means UpdatePassword's home routing starts a new
            // home screen.
            startActivity(new Intent(WebViewHomePageActivity.this, UpdatePassword.class)
                    .putExtra("user_Id", prefs.getPref("USER_ID"))
                    .putExtra("school_Id", "")
                    .putExtra("roleId", "")
                    .putExtra("from", "navigation"));
            finish();
        }
        if (id == R.id.privacy) {
            Intent intent = new Intent(WebViewHomePageActivity.this, HelpActivity.class);
            intent.putExtra("SCREEN_PRIVACY", true);
            startActivity(intent);
        }
        if (id == R.id.help) {
            // Help and ticket items open URLs stored in preferences under HELPURL and GREVIENCE.
            openUrl(prefs.getPref("HELPURL"));
        }
        if (id == R.id.createTicket) {
            openUrl(prefs.getPref("GREVIENCE"));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Back only steps through WebView history; super is not called, so on the first page the press
     * has no effect.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // prefs is created before setContentView because the cookie, URL and menu setup below all
        // read from it.
        prefs = new MySharedPreference(WebViewHomePageActivity.this);
        setContentView(R.layout.activity_web_view_home_page);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (AppHelper.getInstance(this).isNetworkAvailable()) {
            // Existing cookies are cleared and the token and department cookies are set for the
            // report URL before loadUrl, so the first request already carries them.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            String cookie = "token=" + prefs.getPref("JWT_ACCESSTOKEN");
            String cookieDept = "SERVICECODEDEPT=" + prefs.getPref("SERVICECODEDEPT");
            cookieManager.setCookie(prefs.getPref("DETAILEDREPORT"), cookie);
            cookieManager.setCookie(prefs.getPref("DETAILEDREPORT"), cookieDept);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            webView.loadUrl(prefs.getPref("DETAILEDREPORT"));
        } else {
            // Offline, the WebView is left empty and only the no-network dialog appears.
            showNoNetworkDialog();
        }
        menuNames.add("Student Enrollment");
        menuNames.add("Student Attendance");
        menuNames.add("Staff Enrollment");
        menuNames.add("Staff Attendance");
        menuNames.add("Leaves");
        menuNames.add("Privacy Policy");
        menuNames.add("Help");
        menuNames.add("Time Table");
        menuNames.add("Detailed Report");
        menuNames.add("Change Password");
        menuNames.add("Raise a ticket");
        menuNames.add("Sync Dat Files");
        menuNames.add("Settings");
        menuNames.add("Log Out");
        // The drawer setup depends on the filled menuNames list; the update check then creates the
        // appUpdateManager used by onResume.
        setupNavigationDrawer();
        checkForAppUpdate();
    }
    @Override
    protected void onDestroy() {
        // Removes the install listener before the activity goes away.
        unregisterUpdateListener();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With automatic time off, neither branch runs, so no update check, token fetch or daily
        // database screen happens on resume.
        if (isAutoTimeEnabled(this)) {
            currentDate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
            // The first resume on a new day stores the date and opens UpdateDBActivity; later
            // resumes that day re-check updates and Firebase messaging instead.
            if (prefs.getPref("CURRENT_DATE").equalsIgnoreCase(currentDate)) {
                listenForUpdateStatus();
                // The token fetch only logs success or failure; the token value is not logged or
                // stored here.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("DASHBOARD", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        Log.d("TOKEN", "FCM registration token received");
                    }
                });
                // Subscribes to the "RIIMS" topic on every same-day resume.
                FirebaseMessaging.getInstance().subscribeToTopic("RIIMS");

            } else {
                prefs.setPref("CURRENT_DATE", currentDate);
                startActivity(new Intent(this, UpdateDBActivity.class));
            }
        }
    }
}
