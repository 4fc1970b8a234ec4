/*
 * Runs the school user's home screen: it builds a dashboard grid and a navigation drawer from the
 * USERMENUS list in preferences, keeping only entries whose names appear in two fixed name lists,
 * and sends each tap to another screen or action. On creation it asks Google Play for an in-app
 * update, and each resume either opens UpdateDBActivity once per new day or re-checks the update
 * state and fetches the messaging token. Two flows wait on Room LiveData before acting: uploading
 * each class's .dat file as Base64, and counting unsynced student and staff records before logout.
 * The shared fields prefs, viewModel, syncDialog and the update manager tie these paths together.
 */
package com.calralio.riims.school;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.Settings_Activity;
import com.calralio.riims.UpdateDBActivity;
import com.calralio.riims.models.DashboardMenu;
import com.calralio.riims.models.DatFileModel;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.school.attendance.single.StaffAttendanceListActivity;
import com.calralio.riims.school.enrollment.StaffEnrollmentListActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.signup.UpdatePassword;
import com.calralio.riims.student.enrollment.ClasseswithSectionsListActivity;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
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
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener itself, so every drawer tap lands in
 * onNavigationItemSelected. Helpers such as checkLogoutTimeout, isAutoTimeEnabled, setupDrawer,
 * isTablet, openUrl, isGpsEnabled and showMessageDialog are not defined here and are inherited
 * from BaseActivity.
 */
@SuppressWarnings("deprecation") public class HomeSchoolActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static final String TAG = HomeSchoolActivity.class.getSimpleName();
    RecyclerView recyclerView;
    DashboardAdapter menuAdapter;
    TextView headerName, toolbarName;
    DrawerLayout drawerLayout;
    /**
     * Each holds the single value from onNext of its call (upload for syncResponse, time table for
     * pdfResponse), which the matching onCompleted then reads.
     */
    SuccessModel syncResponse,pdfResponse;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    ImageView helpImage, policyImage;
    private ApplicationViewModel viewModel;
    private MySharedPreference prefs;
    /**
     * Built once in initViews and reused by every logout check, so its buttons' listeners and
     * texts are overwritten on each use.
     */
    Dialog syncDialog;
    /**
     * Set in onResume as yyyy-MM-dd and compared with the CURRENT_DATE preference to detect the
     * first resume of a new day.
     */
    String currentDate;
    /**
     * Names allowed as dashboard tiles; the adapter's switches give icons and click actions to
     * exactly these names.
     */
    ArrayList<String> dashboardMenuNames = new ArrayList<>();
    /**
     * Names allowed to make drawer items visible; the order here has no effect on the drawer's
     * order.
     */
    ArrayList<String> sideMenuNames = new ArrayList<>();
    private AppUpdateManager appUpdateManager;
    /**
     * Created in checkForAppUpdate but registered only when a flexible update starts; several
     * paths unregister it.
     */
    private com.google.android.play.core.install.InstallStateUpdatedListener installStateListener;
    /**
     * Replaced by the lists the logout-check observers deliver, then read once both have arrived.
     */
    private List<StaffAttendanceTransactionTable> pendingStaffRecords = new ArrayList<>();
    private List<StudentEnrollmentTable> pendingStudentRecords = new ArrayList<>();
    /**
     * userMenus is the full list from preferences; dashboardMenus is the filtered subset, and the
     * adapter keeps this same list instance.
     */
    private ArrayList<DashboardMenu> userMenus = new ArrayList<>();
    private ArrayList<DashboardMenu> dashboardMenus = new ArrayList<>();
    /**
     * A single field reused for each .dat file read in the sync loop and closed in its finally
     * block.
     */
    BufferedInputStream inputStream;
    /**
     * Cleared at the start of each observer emission in the sync flow, then copied into that
     * flow's own list.
     */
    ArrayList<DatFileModel> datFiles = new ArrayList<>();
    /**
     * Set from the time-table response and passed to HelpActivity.
     */
    String helpUrl;

    /**
     * Order matters: prefs must exist before the MAPCOORDINATES check, both name lists must be
     * full before initViews filters against them, and checkForAppUpdate must set appUpdateManager
     * before onResume calls checkUpdateOnResume.
     */
    @Override protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.school_layout);
        LocationUpdate locationUpdate = new LocationUpdate(getApplicationContext());
        Log.e(TAG, "-------GoogleApi Client--------- ");
        // The ViewModel is scoped to this activity, so its LiveData queries are observed with this
        // activity as lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);
        prefs = new MySharedPreference(this);
        dashboardMenuNames.add("Staff Enrollment");
        dashboardMenuNames.add("Staff Attendance");
        dashboardMenuNames.add("Student Enrollment");
        dashboardMenuNames.add("Student Attendance");
        dashboardMenuNames.add("Detailed Report");
        dashboardMenuNames.add("Leaves");
        dashboardMenuNames.add("Log Out");

        sideMenuNames.add("Staff Enrollment");
        sideMenuNames.add("Staff Attendance");
        sideMenuNames.add("Student Enrollment");
        sideMenuNames.add("Student Attendance");
        sideMenuNames.add("Leaves");
        sideMenuNames.add("Privacy Policy");
        sideMenuNames.add("Help");
        sideMenuNames.add("Time Table");
        sideMenuNames.add("Detailed Report");
        sideMenuNames.add("Change Password");
        sideMenuNames.add("Raise a Ticket");
        sideMenuNames.add("Sync Dat Files");
        sideMenuNames.add("Settings");
        // The map entry is whitelisted only when this flag is true, so its drawer item needs both
        // the flag and a USERMENUS entry with side menu "1".
        if(prefs.getPrefBoolean("MAPCOORDINATES")){
            sideMenuNames.add("Map Geo Coordinates");
        }
        sideMenuNames.add("Log Out");
        // Fills the grid and drawer from USERMENUS, so it reads the whitelists built above.
        initViews();
        checkForAppUpdate();
    }

    /**
     * Three gates run in order: nothing happens if the logout timeout has passed or automatic time
     * is off. On the first resume of a new day the date is stored and UpdateDBActivity opens,
     * skipping the update check and token fetch that time; on later same-day resumes those two run
     * instead.
     */
    @Override protected void onResume() {
        super.onResume();
        // prefs is passed in, and onPause writes LOGINTIMESTAMP into it; when this returns true
        // the rest of the method is skipped.
        if (!checkLogoutTimeout(this, prefs)) {
            // When this returns false none of the steps below run, neither the daily refresh nor
            // the update check.
            if (isAutoTimeEnabled(HomeSchoolActivity.this)) {
                currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                // The stored date is overwritten before starting UpdateDBActivity, so later
                // resumes the same day take the else branch.
                if (!prefs.getPref("CURRENT_DATE").equalsIgnoreCase(currentDate)) {
                    prefs.setPref("CURRENT_DATE", currentDate);
                    startActivity(new Intent(HomeSchoolActivity.this, UpdateDBActivity.class));
                } else {
                    checkUpdateOnResume();
                    // The token is only logged here; a failed task logs a warning and returns.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("DASHBOARD", "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            String token = task.getResult();
                            Log.d("TOKEN", token);
                        }
                    });
                    // Runs on every same-day resume, so the topic subscription is requested
                    // repeatedly.
                    FirebaseMessaging.getInstance().subscribeToTopic("RIIMS");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Records when the screen leaves the foreground; this value is written before
        // super.onPause.
        prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the install listener so the update manager stops calling into a destroyed
        // activity.
        unregisterUpdateListener();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        // Each touch re-registers this activity as the application's logout listener and restarts
        // its timer, so inactivity is counted from the last interaction.
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }

    /**
     * Sends the upload on an IO thread and handles the result on the main thread; the loader
     * opened here is closed in both onError and onCompleted.
     */
    private void submitRequest(JsonObject params, Context context) {
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper appHelper = AppHelper.getInstance(context);
        appHelper.getAuthenticatedApi().uploadGroupDatFiles(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                // The error message goes to handleApiError; any exception it throws is caught and
                // ignored.
                try {
                    String error = e.getMessage();
                    new AppHelper(HomeSchoolActivity.this).handleApiError(error);
                } catch (Exception e1) {
                }
            }

            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                // syncResponse is set only in onNext. This body therefore relies on onNext having run
                // earlier in the same subscription.
                if (syncResponse.getStatus().equalsIgnoreCase("success")) {
                    // Status is compared with "success" ignoring case; the "" + prefix turns a
                    // null message into the text "null" instead of throwing.
                    Toasty.success(HomeSchoolActivity.this, "" + syncResponse.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toasty.error(HomeSchoolActivity.this, "" + syncResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(SuccessModel response) {
                syncResponse = response;
            }
        });
    }

    /**
     * Creates the manager, prepares the install listener and asks for update info asynchronously;
     * startUpdateFlow runs only if that query succeeds.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Returns a task that yields the current update info.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Create a listener to track request state updates.
        installStateListener = new com.google.android.play.core.install.InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                // Only the DOWNLOADED state matters here; downloading, installing and failure
                // states are ignored.
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateDownloadedSnackbar();
                }
            }
        };
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(this::startUpdateFlow);
    }

    /**
     * Depends on appUpdateManager from onCreate, and on this resume re-checks whether a downloaded
     * or in-progress update needs attention.
     */
    private void checkUpdateOnResume() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateStatus);
    }

    /**
     * Same pattern as submitRequest; a successful response opens HelpActivity with the URL read
     * from the PDF content.
     */
    private void openTimeTable() {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper appHelper = AppHelper.getInstance(this);
        appHelper.getAuthenticatedApi().getTimeTable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                try {
                    String error = e.getMessage();
                    new AppHelper(HomeSchoolActivity.this).handleApiError(error);
                } catch (Exception e1) {
                }
            }

            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                // pdfResponse is set only in onNext. Only a message equal to "successfully", ignoring
                // case, opens the viewer; any other message closes the loader and shows nothing.
                if (pdfResponse.getMessage().equalsIgnoreCase("successfully")) {
                    try {
                        // getPdfContent is turned into a string and parsed as JSON; optString
                        // yields an empty string when webview_url is missing, and a parse error is
                        // printed with no screen opened.
                        JSONObject jObj = new JSONObject(pdfResponse.getPdfContent().toString());
                        helpUrl = jObj.optString("webview_url");
                        Intent intentHelping = new Intent(HomeSchoolActivity.this, HelpActivity.class);
                        intentHelping.putExtra("SCREEN_PRIVACY", false);
                        intentHelping.putExtra("PDF_URL", helpUrl);
                        startActivity(intentHelping);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNext(SuccessModel response) {
                pdfResponse = response;
            }
        });
    }

    /**
     * Wires the toolbar, drawer and header, prepares the sync dialog, then fills the grid and
     * drawer from USERMENUS.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarName = findViewById(R.id.toolbar_name);
        recyclerView = findViewById(R.id.recyclerview);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // header section
        View headerLayout = navigationView.getHeaderView(0); // 0-index header
        headerName = headerLayout.findViewById(R.id.header_name);
        ImageView headerImage = headerLayout.findViewById(R.id.header_image);
        policyImage = findViewById(R.id.img_policy);
        navigationView.setNavigationItemSelectedListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        helpImage = findViewById(R.id.img_help);
        // The "" + prefix shows "null" when the preference has no value.
        headerName.setText("" + prefs.getPref("SCHOOL_NAME"));
        TextView appCopyRight = findViewById(R.id.powered_text);
        appCopyRight.setText("" + prefs.getPref("POWERED_BY_LABLE"));
        toolbarName.setText(getResources().getString(R.string.home));

        // Built once here; the window feature is requested before setContentView, as Dialog
        // requires.
        syncDialog = new Dialog(HomeSchoolActivity.this);
        syncDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        syncDialog.setCancelable(true);
        syncDialog.getWindow().setGravity(Gravity.CENTER);
        syncDialog.setContentView(R.layout.dialog_sync);
        policyImage.setVisibility(View.GONE);
        helpImage.setVisibility(View.GONE);
        navigationView.getMenu().getItem(0).setChecked(true);
        // A null tint list keeps each drawer icon's own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
        setupToolbar(toolbar);
        setupDrawer(HomeSchoolActivity.this, drawerToggle, drawerLayout, toolbar);
        // Tablets get three columns and phones two; onBindViewHolder sizes tiles to match.
        if (isTablet(HomeSchoolActivity.this)) {
            recyclerView.setLayoutManager(new GridLayoutManager(HomeSchoolActivity.this, 3));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(HomeSchoolActivity.this, 2));
        }
        // Any exception in this block is caught and ignored, leaving the grid without an adapter
        // and the drawer items as the layout defines them.
        try {
            userMenus = prefs.getArrayList("USERMENUS");
            // With an empty list no adapter is set and the header keeps its layout state.
            if (userMenus.size() > 0) {
                for (DashboardMenu obj : userMenus) {
                    // A tile needs dashboard "1", widget "0" and a whitelisted name; for example
                    // "Leaves" with dashboard "1" and widget "0" becomes a tile, but with widget
                    // "1" it does not.
                    if (obj.getDashboardItem().equalsIgnoreCase("1") && obj.getWidgetMenuItem().equalsIgnoreCase("0")) {
                        if (dashboardMenuNames.contains(obj.getMenuName())) {
                            dashboardMenus.add(obj);
                        }
                    }
                    // Drawer visibility is decided apart from the tile rule; this loop only ever
                    // makes items visible and never hides any.
                    if (sideMenuNames.contains(obj.getMenuName())) {
                        if (obj.getSideMenuItem().equalsIgnoreCase("1")) {
                            Menu navMenu = navigationView.getMenu();
                            // Names are matched exactly and case-sensitively, as contains above
                            // also is.
                            switch (obj.getMenuName()) {
                                case "Student Enrollment":
                                    navMenu.findItem(R.id.studentenrollment).setVisible(true);
                                    break;
                                case "Student Attendance":
                                    navMenu.findItem(R.id.studentattendance).setVisible(true);
                                    break;
                                case "Staff Enrollment":
                                    navMenu.findItem(R.id.staffenrollment).setVisible(true);
                                    break;
                                case "Staff Attendance":
                                    navMenu.findItem(R.id.staffattendance).setVisible(true);
                                    break;
                                case "Leaves":
                                    navMenu.findItem(R.id.leaves).setVisible(true);
                                    break;
                                case "Privacy Policy":
                                    navMenu.findItem(R.id.privacy).setVisible(true);
                                    break;
                                case "Help":
                                    navMenu.findItem(R.id.help).setVisible(true);
                                    break;
                                case "Time Table":
                                    navMenu.findItem(R.id.time_table).setVisible(true);
                                    break;
                                case "Detailed Report":
                                    navMenu.findItem(R.id.absenteesList).setVisible(true);
                                    break;
                                case "Log Out":
                                    navMenu.findItem(R.id.signout).setVisible(true);
                                    break;
                                case "Settings":
                                    navMenu.findItem(R.id.settings).setVisible(true);
                                    break;
                                case "Change Password":
                                    navMenu.findItem(R.id.changepassword).setVisible(true);
                                    break;
                                case "Raise a Ticket":
                                    navMenu.findItem(R.id.createTicket).setVisible(true);
                                    break;
                                case "Sync Dat Files":
                                    navMenu.findItem(R.id.syncDatFiles).setVisible(true);
                                    break;
                                case "Map Geo Coordinates":
                                    navMenu.findItem(R.id.mapCoordinates).setVisible(true);
                                    break;
                            }
                        }
                    }
                }
                // After a non-empty menu list the header shows the ID row instead of the separate
                // name and ID views.
                LinearLayout headerIDNav = headerLayout.findViewById(R.id.header_id_nav);
                TextView name = headerLayout.findViewById(R.id.name);
                TextView headerID = headerLayout.findViewById(R.id.header_id);
                name.setVisibility(View.GONE);
                headerID.setVisibility(View.GONE);
                headerIDNav.setVisibility(View.VISIBLE);
                // Tiles appear in the order entries come in USERMENUS.
                menuAdapter = new DashboardAdapter(this, dashboardMenus);
                recyclerView.setAdapter(menuAdapter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only when an update is available; flexible is preferred, and immediate is used only
     * when flexible is not allowed.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        // Checks whether an update is available.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Before starting an update, register a listener for updates.
                appUpdateManager.registerListener(installStateListener);
                // Start an update.
                startFlexibleUpdate(appUpdateInfo);
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startImmediateUpdate(appUpdateInfo);
            }
        }
    }

    /**
     * Runs on each same-day resume: a flexible update already downloaded shows the restart prompt
     * again, and an immediate update already started is resumed.
     */
    private void handleUpdateStatus(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedSnackbar();
        }
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startImmediateUpdate(appUpdateInfo);
        }
    }

    private void showUpdateDownloadedSnackbar() {
        // LENGTH_INDEFINITE keeps the prompt until the user taps restart, which calls
        // completeUpdate to install.
        Snackbar snackbar = Snackbar.make(drawerLayout, getString(R.string.update_downloaded), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.restart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.orange));
        snackbar.show();
        // No later install state is needed once the prompt is up, so the listener is dropped.
        unregisterUpdateListener();
    }

    /**
     * Requests coarse and fine location together. When granted, GPS off sends the user to location
     * settings and GPS on opens MapCoordinates; when denied, this activity finishes.
     */
    private void requestLocationPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        Permissions.check(this, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                if (!isGpsEnabled(HomeSchoolActivity.this)) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(HomeSchoolActivity.this, MapCoordinates.class));
                }
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }
        });
    }

    /*
     * Request a flexible update for a newly available version.
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // Request code 530 is the one onActivityResult checks; if the flow cannot be launched
            // the listener is removed.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 530);
        } catch (IntentSender.SendIntentException io) {
            unregisterUpdateListener();
        }
    }

    /*
     * Request an immediate update, also to resume one already in progress.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // Also used by handleUpdateStatus to resume an update already in progress; a launch
            // failure is ignored.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 530);
        } catch (IntentSender.SendIntentException io) {
        }
    }

    private void unregisterUpdateListener() {
        // Guards against either field being null before unregistering.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    @Override
    public void LogoutSession() {
        // After finishing the activity, System.exit(0) ends the whole app process.
        finish();
        System.exit(0);
    }

    /**
     * Each id is tested in its own if, and one tap matches one id. The drawer is always closed
     * afterwards and true is returned, so the tapped item is shown as selected.
     */
    @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home) {
            // Opens a new instance of this same activity on top of the current one.
            startActivity(new Intent(HomeSchoolActivity.this, HomeSchoolActivity.class));
        }
        if (id == R.id.staffattendance) {
            startActivity(new Intent(HomeSchoolActivity.this, StaffAttendanceListActivity.class));
        }
        if (id == R.id.staffenrollment) {
            startActivity(new Intent(HomeSchoolActivity.this, StaffEnrollmentListActivity.class));
        }
        if (id == R.id.privacy) {
            Intent intent = new Intent(HomeSchoolActivity.this, HelpActivity.class);
            intent.putExtra("SCREEN_PRIVACY", true);
            startActivity(intent);
        }

        if (id == R.id.studentattendance) {
            // Attendance mode "1" and enrollment mode "0" match the MODE values used by the
            // dashboard tiles; only attendance writes DOWNLOADTYPE.
            prefs.setPref("DOWNLOADTYPE", "schoolattendance");
            Intent intent = new Intent(HomeSchoolActivity.this, ClasseswithSectionsListActivity.class);
            intent.putExtra("mode", "1");
            intent.putExtra("userType", "school");
            startActivity(intent);
        }
        if (id == R.id.studentenrollment) {
            Intent intent = new Intent(HomeSchoolActivity.this, ClasseswithSectionsListActivity.class);
            intent.putExtra("mode", "0");
            intent.putExtra("userType", "school");
            startActivity(intent);
        }

        if (id == R.id.syncDatFiles) {

            // Each class's file is read from
            // dataDir/<datFilesPath>/STUDENT/DOWNLOAD/<classId>/<classId>.dat; for class id 12 the
            // name ends in /12/12.dat.
            String datFilesPath = AppHelper.datFilesPath + "/" + "STUDENT" + "/" + "DOWNLOAD";
            // Starts at one; the observer's countDown releases the sending thread once filesToSend
            // is filled.
            final CountDownLatch sectionsRead = new CountDownLatch(1);
            final List<DatFileModel> filesToSend = new ArrayList<>();
            // Loads the active sections of the school saved under SCHOOL_ID.
            final LiveData<List<OrganizationSection>> sectionData = viewModel.getClassSection(prefs.getPref("SCHOOL_ID"), "school", "active");
            sectionData.observe(this, new Observer<List<OrganizationSection>>() {
                @Override public void onChanged(List<OrganizationSection> organizationSectionList) {
                    // Only the first emission is used. The list is cleared first, so files from
                    // an earlier tap are replaced rather than added to.
                    sectionData.removeObserver(this);
                    datFiles.clear();
                    for (OrganizationSection section : organizationSectionList) {
                        File dataFile;
                        String filePath;
                        filePath = new File(getApplicationInfo().dataDir, datFilesPath + "/" + section.getSchool_class_id()) + "/" + section.getSchool_class_id() + ".dat";
                        File f = new File(filePath);
                        // Sections whose .dat file is missing are skipped, so they are absent from
                        // the request.
                        if (f.exists()) {
                            if (datFiles.contains(filePath)) {
                                // The file exists, but has already been added to the list.
                            } else {
                                dataFile = new File(filePath).getAbsoluteFile();
                                // The file length is cast to int and the whole file goes into one
                                // array of that size.
                                int size = (int) dataFile.length();
                                Log.e("SIZE", "..." + size);
                                byte[] bytes = new byte[size];
                                try {
                                    inputStream = new BufferedInputStream(new FileInputStream(dataFile));
                                    inputStream.read(bytes, 0, bytes.length);
                                } catch (IOException e) {
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            //log the exception
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // NO_WRAP gives one line with no breaks; every 3 bytes become 4
                                // characters, so a 300-byte file becomes 400 characters.
                                String base64String = Base64.encodeToString(bytes, Base64.NO_WRAP);
                                DatFileModel model = new DatFileModel();
                                // The class id goes into classSection and the Base64 text into the
                                // path field, which become class_id and group_dat below.
                                model.setClassSection(String.valueOf(section.getSchool_class_id()));
                                model.setPath(base64String);
                                datFiles.add(model);
                            }
                        }
                    }
                    // Copying into filesToSend gives the thread its own list before the latch
                    // opens.
                    filesToSend.addAll(datFiles);
                    sectionsRead.countDown();
                }
            });
            // This thread waits until the observer above has read the section files into its own
            // copy. An empty list still sends a request whose data array is empty.
            Thread t = new Thread() {
                public void run() {
                    try {
                        // Blocks this background thread, not the UI; if interrupted, the flag is
                        // restored and the finally block still sends whatever filesToSend holds.
                        sectionsRead.await();
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    } finally {
                        // The body has the form
                        // {"data":[{"class_id":"12","group_dat":"<Base64>"}]}, with one object per
                        // file found.
                        final JsonObject groupDatRequest = new JsonObject();
                        JsonArray requestParamArray = new JsonArray();
                        for (DatFileModel obj : filesToSend) {
                            JsonObject requestParams = new JsonObject();
                            requestParams.addProperty("class_id", obj.getClassSection());
                            requestParams.addProperty("group_dat", obj.getPath());
                            requestParamArray.add(requestParams);
                        }
                        groupDatRequest.add("data", requestParamArray);
                        Log.e("OBJECT", "..." + groupDatRequest);
                        // submitRequest shows a loading dialog, so it is posted back to the main
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                submitRequest(groupDatRequest, HomeSchoolActivity.this);
                            }
                        });
                    }
                }
            };

            t.start();
        }

        if (id == R.id.leaves) {
            Intent intenth = new Intent(HomeSchoolActivity.this, HelpActivity.class);
            intenth.putExtra("SCREEN_PRIVACY", false);
            // The extra keys contain spaces and must match exactly the keys HelpActivity reads.
            intenth.putExtra("LEAVES LINK", prefs.getPref("APPLYLEAVE"));
            startActivity(intenth);
        }
        if (id == R.id.mapCoordinates) {
            requestLocationPermission();
        }
        if (id == R.id.createTicket) {
            openUrl(prefs.getPref("GREVIENCE"));
        }
        if (id == R.id.help) {
            openUrl(prefs.getPref("HELPURL"));
        }
        if (id == R.id.settings) {
            startActivity(new Intent(HomeSchoolActivity.this, Settings_Activity.class));
        }
        if (id == R.id.absenteesList) {
            Intent intent = new Intent(HomeSchoolActivity.this, HelpActivity.class);
            intent.putExtra("SCREEN_PRIVACY", false);
            intent.putExtra("DETAILED LINK", prefs.getPref("DETAILEDREPORT"));
            startActivity(intent);
        }
        if (id == R.id.time_table) {
            // The time table is requested only when the network is available; otherwise an error
            // toast is shown.
            if(AppHelper.getInstance(this).isNetworkAvailable()){
                openTimeTable();
            } else {
                Toasty.error(HomeSchoolActivity.this, getResources().getString(R.string.Error_Network), Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.changepassword) {
            startActivity(new Intent(HomeSchoolActivity.this, UpdatePassword.class).putExtra("user_Id", prefs.getPref("USER_NAME")).putExtra("school_Id", prefs.getPref("SCHOOL_ID")).putExtra("roleId", prefs.getPref("ROLEID"))
                    .putExtra("from", "navigation"));
            // This dashboard finishes after opening the password screen.
            finish();
        }
        if (id == R.id.signout) {
            checkPendingSyncBeforeLogout();
        }
        // Same view as drawerLayout; the drawer is closed after every item, including the ones
        // that finish the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Two LiveData queries are counted down from 2 in a one-element array, which the anonymous
     * observers can change. Each observer removes itself after its first list, so later database
     * changes do not trigger it again. The one that brings the count to zero posts
     * showLogoutChoice on the main looper; whichever arrives first only brings the count to 1.
     */
    protected void checkPendingSyncBeforeLogout() {
        final Handler handler = new Handler(Looper.getMainLooper());
        final int[] pendingQueries = {2};
        ProgressBarDialog.showLoadingDialog(this);
        // Both observers below fill their lists asynchronously. The lists are read only after
        // both have delivered their first result. The loading dialog covers that wait.
        final Runnable showLogoutChoice = new Runnable() {
            @Override public void run() {
                ProgressBarDialog.cancelLoading();
                // With no pending records a plain logout confirmation is shown; otherwise the sync
                // dialog lists what is waiting.
                if (pendingStudentRecords.size() == 0 && pendingStaffRecords.size() == 0) {
                    AppHelper.getInstance(HomeSchoolActivity.this).showConfirmDialog("" + getResources().getString(R.string.messageLogoutMessage), HomeSchoolActivity.this, getResources().getString(R.string.yes), getResources().getString(R.string.no));
                } else {
                    TextView title = syncDialog.findViewById(R.id.txt_subject_body);
                    Button okButton = syncDialog.findViewById(R.id.btn_ok);
                    Button logoutButton = syncDialog.findViewById(R.id.btn_logout);
                    okButton.setText("Ok");
                    logoutButton.setVisibility(View.VISIBLE);
                    TextView pendingRecords = syncDialog.findViewById(R.id.tv_rec);
                    // Shows the combined total; for example 3 students and 2 staff give "5" above
                    // "Records".
                    pendingRecords.setText(String.valueOf(pendingStudentRecords.size() + pendingStaffRecords.size()) + "\nRecords");
                    // Both kinds pending use the string resource plus two appended count lines;
                    // only students uses SYNC_STUDENT_ENROLLED_DATA and only staff uses
                    // SYNC_STAFF_MESSAGE from preferences.
                    if (pendingStudentRecords.size() > 0 && pendingStaffRecords.size() > 0) {
                        title.setText(getResources().getString(R.string.logout_check_existing_records));
                    } else if (pendingStudentRecords.size() > 0) {
                        title.setText(prefs.getPref("SYNC_STUDENT_ENROLLED_DATA"));
                    } else if (pendingStaffRecords.size() > 0) {
                        title.setText(prefs.getPref("SYNC_STAFF_MESSAGE"));
                    }
                    if (pendingStudentRecords.size() > 0 && pendingStaffRecords.size() > 0) {
                        title.append("\nStudents Records : " + pendingStudentRecords.size());
                    }
                    if (pendingStudentRecords.size() > 0 && pendingStaffRecords.size() > 0) {
                        title.append("\nStaff Records : " + pendingStaffRecords.size());
                    }
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            syncDialog.dismiss();
                        }
                    });
                    logoutButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            syncDialog.dismiss();
                            // Logging out anyway leads to a second confirmation offering logout or
                            // going back to sync.
                            AppHelper.getInstance(HomeSchoolActivity.this).showConfirmDialog("" + getResources().getString(R.string.messageLogoutConformation), HomeSchoolActivity.this, getResources().getString(R.string.logout), getResources().getString(R.string.sync_back));
                        }
                    });
                    syncDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
                    // The dialog is created once in initViews and reused. This guard keeps a
                    // second tap made before it is dismissed from showing it again.
                    if (!syncDialog.isShowing()) {
                        syncDialog.show();
                    }
                }

            }
        };

        // Student records are queried with "1", the school and the district stored in preferences.
        final LiveData<List<StudentEnrollmentTable>> studentData = viewModel.getAllTotalEnrolledStudents("1", prefs.getPref("SCHOOL_ID"), prefs.getPref("DISTRICT_ID"));
        studentData.observe(this, new Observer<List<StudentEnrollmentTable>>() {
            @Override public void onChanged(List<StudentEnrollmentTable> transactionLocationTables) {
                studentData.removeObserver(this);
                // The delivered list replaces the field rather than being merged into it.
                pendingStudentRecords = transactionLocationTables;
                if (--pendingQueries[0] == 0) {
                    handler.post(showLogoutChoice);
                }
            }
        });

        // Staff transactions for the school are queried with false as the second argument.
        final LiveData<List<StaffAttendanceTransactionTable>> staffData = viewModel.getAllPendingSchoolStaffDataTransactionList(prefs.getPref("SCHOOL_ID"), false);
        staffData.observe(this, new Observer<List<StaffAttendanceTransactionTable>>() {
            @Override public void onChanged(List<StaffAttendanceTransactionTable> transactionLocationTables) {
                staffData.removeObserver(this);
                pendingStaffRecords = transactionLocationTables;
                if (--pendingQueries[0] == 0) {
                    handler.post(showLogoutChoice);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 530 matches the code passed when starting either update flow; any result other than
        // RESULT_OK removes the listener, while OK keeps it for a flexible download.
        if (requestCode == 530) {
            if (resultCode != RESULT_OK) {
                unregisterUpdateListener();
            }
        }
    }

    @Override public void onBackPressed() {
        // Closes an open start drawer first, then an open end drawer; only when both are closed
        // does back open the exit dialog.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            AppHelper.getInstance(HomeSchoolActivity.this).showExitDialog("" + getResources().getString(R.string.message), this);
        }
    }

    /**
     * An inner class, so it uses the activity's prefs, isTablet and startActivity. It keeps the
     * list passed in, dashboardMenus, and does not store the context.
     */
    public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.MenuViewHolder> {
        ArrayList<DashboardMenu> menus;

        public DashboardAdapter(Context context, ArrayList<DashboardMenu> userMenus) {
            this.menus = userMenus;
        }

        /**
         * The second parameter is the view type; getItemViewType returns the position, so this
         * value equals the row index.
         */
        @Override public DashboardAdapter.MenuViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_images, parent, false);
            return new MenuViewHolder(view);
        }

        /**
         * Tile sizes follow screen width: on phones the circle is width/2.8 and the icon
         * width/5.6, so 1080 px gives 385 and 192; on tablets they are width/3.5 and width/7, so
         * 1600 px gives 457 and 228. In both cases the icon is half the circle.
         */
        @Override public void onBindViewHolder(MenuViewHolder holder, int position) {
            holder.titleView.setText(menus.get(position).getMenuName());
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (isTablet(HomeSchoolActivity.this)) {

                int width = displayMetrics.widthPixels;
                holder.circleLayout.getLayoutParams().height = (int) (width / 3.5);
                holder.circleLayout.getLayoutParams().width = (int) (width / 3.5);
                // Before layout the measured size may still be zero; these values are only logged.
                int circleLayoutWidth = holder.circleLayout.getMeasuredWidth();
                int circleLayoutHeight = holder.circleLayout.getMeasuredHeight();
                Log.e("WIDTH", "...." + circleLayoutWidth);
                Log.e("HEIGHT", "...." + circleLayoutHeight);
                holder.iconView.getLayoutParams().height = (int) (width / 7);
                holder.iconView.getLayoutParams().width = (int) (width / 7);
            } else {
                int width = displayMetrics.widthPixels;
                holder.circleLayout.getLayoutParams().height = (int) (width / 2.8);
                holder.circleLayout.getLayoutParams().width = (int) (width / 2.8);
                holder.iconView.getLayoutParams().height = (int) (width / 5.6);
                holder.iconView.getLayoutParams().width = (int) (width / 5.6);
            }
            // A name without a case keeps the image set in the item layout.
            switch (menus.get(position).getMenuName()) {

                case "Student Enrollment":
                    holder.iconView.setImageResource(R.drawable.student_enrollment_icon);
                    break;
                case "Student Attendance":
                    holder.iconView.setImageResource(R.drawable.student_attendance_icon);
                    break;
                case "Staff Enrollment":
                    holder.iconView.setImageResource(R.drawable.staff_enrollment_icon);
                    break;
                case "Staff Attendance":
                    holder.iconView.setImageResource(R.drawable.staff_attendance_icon);
                    break;
                case "Leaves":
                    holder.iconView.setImageResource(R.drawable.leaves_icon);
                    break;
                case "Detailed Report":
                    holder.iconView.setImageResource(R.drawable.detailed_report);
                    break;
                case "Log Out":
                    holder.iconView.setImageResource(R.drawable.logout_icon);
                    break;
            }
            holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Uses the position captured at bind time; rows of both student modules are
                    // blocked when DISABLESTUDENTMODULE is true.
                    switch (menus.get(position).getMenuName()) {
                        case "Detailed Report":
                            Intent intent = new Intent(HomeSchoolActivity.this, HelpActivity.class);
                            intent.putExtra("SCREEN_PRIVACY", false);
                            intent.putExtra("DETAILED LINK", prefs.getPref("DETAILEDREPORT"));
                            startActivity(intent);
                            break;
                        case "Leaves":
                            Intent intenth = new Intent(HomeSchoolActivity.this, HelpActivity.class);
                            intenth.putExtra("SCREEN_PRIVACY", false);
                            intenth.putExtra("LEAVES LINK", prefs.getPref("APPLYLEAVE"));
                            startActivity(intenth);
                            break;
                        case "Log Out":
                            checkPendingSyncBeforeLogout();
                            break;

                        case "Student Enrollment":
                            if (prefs.getPrefBoolean("DISABLESTUDENTMODULE")) {
                                showMessageDialog("Students module has been disabled for this pilot.", HomeSchoolActivity.this, "ok");
                            } else {
                                Intent intentE = new Intent(HomeSchoolActivity.this, ClasseswithSectionsListActivity.class);
                                // MODE is written to preferences and read straight back into the
                                // extra, so other screens can read the same mode later.
                                prefs.setPref("MODE", "0");
                                intentE.putExtra("mode", prefs.getPref("MODE"));
                                intentE.putExtra("userType", "school");
                                startActivity(intentE);
                            }

                            break;
                        case "Student Attendance":
                            if (prefs.getPrefBoolean("DISABLESTUDENTMODULE")) {
                                showMessageDialog("Students module has been disabled for this pilot.", HomeSchoolActivity.this, "ok");
                            } else {
                                Intent intentA = new Intent(HomeSchoolActivity.this, ClasseswithSectionsListActivity.class);
                                prefs.setPref("MODE", "1");
                                intentA.putExtra("mode", prefs.getPref("MODE"));
                                intentA.putExtra("userType", "school");
                                startActivity(intentA);
                            }
                            break;
                        case "Staff Enrollment":
                            Intent intentEs = new Intent(HomeSchoolActivity.this, StaffEnrollmentListActivity.class);
                            startActivity(intentEs);
                            break;
                        case "Staff Attendance":
                            Intent intentAs = new Intent(HomeSchoolActivity.this, StaffAttendanceListActivity.class);
                            startActivity(intentAs);
                            break;
                    }
                }
            });
        }

        @Override public int getItemCount() {
            // One tile per filtered dashboard menu.
            return menus.size();
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;
            FrameLayout detailsLayout;
            LinearLayout circleLayout;

            public MenuViewHolder(View iteView) {
                super(iteView);
                titleView = iteView.findViewById(R.id.tv_title);
                iconView = iteView.findViewById(R.id.img_icon);
                detailsLayout = iteView.findViewById(R.id.layout_details);
                LinearLayout parentLayout = iteView.findViewById(R.id.layout_parent);
                circleLayout = iteView.findViewById(R.id.linear_circle);
            }
        }

        @Override public long getItemId(int position) {
            // Returns the row index as the item id.
            return position;
        }

        @Override public int getItemViewType(int position) {
            // Every row gets its own view type, so holders are never reused between different
            // positions.
            return position;
        }

    }


}
