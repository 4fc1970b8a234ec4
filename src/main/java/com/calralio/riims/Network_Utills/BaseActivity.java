/*
 * Base activity that the app's screens extend. It resolves the server configuration and routes the
 * user to a home screen by stored role. getAppBaseUrl fetches the base URL and timestamp, then
 * loadDepartments passes the list to a DepartmentCallback; on failure it falls back to the native
 * base URL and calls navigateByRole directly. The fields timestamp, departmentList, baseUrl and
 * currentContext are shared by these steps and by the dialogs. While the activity is resumed, a
 * connectivity receiver is registered, and each user interaction re-arms the application's logout
 * timer. Time-tamper checks, consent dialogs, file cleanup and device-info helpers are also
 * provided.
 */
package com.calralio.riims.Network_Utills;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import alerts.AlertMessageDialog;

import com.calralio.riims.MyApplication;
import com.calralio.riims.R;
import com.calralio.riims.models.DepartmentListModel;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.school.enrollment.AadhaarAuthenticationActivity;
import com.calralio.riims.school.enrollment.AadhaarBioAuthenticationActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.signup.AssamGovStaffLogin;
import com.calralio.riims.signup.WebViewHomePageActivity;
import com.calralio.riims.staff.HomeStaffActivity;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.calralio.riims.util.timeout.LogoutInterface;

import androidx.core.content.ContextCompat;

import departments.DepartmentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class BaseActivity extends AppCompatActivity implements LogoutInterface {
    static {
        // Loaded in the static initializer so the native methods below can be resolved before any
        // instance calls them; if the library cannot be loaded, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }
    /**
     * Holds the toggle built by setupDrawer, so it must be called before the toggle is used.
     */
    ActionBarDrawerToggle drawerToggle;
    /**
     * Each of these values is returned by the native library; within this class only getBaseUrl is
     * called, as the fallback server address when getAppBaseUrl fails.
     */
    public native String getBaseUrl();
    public native String getAndhraBaseUrl();
    public native String getFaceRegKey();
    public native String getAlgorithmName();
    public native String getHelpUrl();
    public native String getAlgorithmSecretKey();
    public native String getSDCAccessKey();
    public native String getSDCSecretKey();
    public native String getSDCRegion();
    public native String getAlgorithmIVKey();
    /**
     * Set through the static networkListener field; the connectivity receiver calls it on every
     * broadcast, whether the device is online or offline.
     */
    public interface NetworkListener {
        void onNetworkChanged(boolean isConnected);
    }

    /**
     * The timestamp is the frkey timestamp parsed in getAppBaseUrl, or 0 if no response set it.
     */
    public interface DepartmentCallback {
        void onDepartmentsLoaded(List<DepartmentItem> departmentList, int timestamp);
    }

    /**
     * Written only by getAppBaseUrl's onNext; read when navigateByRole is called from the base-URL
     * error path and after app settings load.
     */
    int timestamp = 0;
    /**
     * Starts empty, so a failed department request hands the callback an empty list unless an
     * earlier load replaced it.
     */
    private List<DepartmentItem> departmentList=new ArrayList<>();
    private String baseUrl="";
    /**
     * Set by isNetworkConnected and setupDrawer; the OK button of both time-tamper dialogs
     * finishes the activity stored here, not the context passed to them.
     */
    Context currentContext;
    /**
     * Assigned by checkTimeTamper; the other methods use the preferences passed to them.
     */
    MySharedPreference preferences;

    /**
     * Masks the screen-size bits out of screenLayout, so only LARGE or XLARGE count as a tablet;
     * NORMAL and SMALL return false.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Checks only the GPS provider, so network-based location being on does not make this true.
     */
    public static boolean isGpsEnabled(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Both automatic time and automatic time zone must read exactly 1; a missing setting defaults
     * to 0 and fails. Only the first failing check shows the dialog, so the user sees one dialog,
     * not two.
     */
    public boolean isAutoTimeEnabled(Context context) {
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) != 1) {
            showTimeTamperDialog(context);
            return false;
        } else if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) != 1) {
            showTimeTamperDialog(context);
            return false;
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which closes the screen held in
     * currentContext.
     */
    private void showTimeTamperDialog(Context context) {
        new AlertDialog.Builder(context).setMessage(context.getString(R.string.messageTimeTamper)).setCancelable(false).setTitle(context.getResources().getString(R.string.titleTimeTamper)).setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
                ((AppCompatActivity)currentContext).finish();
            }
        }).show();
    }

    /**
     * Besides answering, this records the context in currentContext, which the time-tamper dialogs
     * later finish. A network that is still connecting counts as connected.
     */
    public boolean isNetworkConnected(Context context) {
        currentContext = context;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * The list is saved only on completion. onNext replaces the list outright. On error the loader
     * closes and the callback gets the current list without saving it, and timestamp passes
     * through unchanged.
     */
    private void loadDepartments(Context context, DepartmentCallback callback, int timestamp, MySharedPreference preferences) {
        ProgressBarDialog.showLoadingDialog(context);
        // Runs the request on the io scheduler and delivers results on the main thread, so the
        // callback may update views. The list lands in the shared departmentList field.
        AppHelper.getInstance(context).createBaseApi().getDepartmentList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DepartmentListModel>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        callback.onDepartmentsLoaded(departmentList, timestamp);
                    }

                    @Override
                    public void onCompleted() {
                        ProgressBarDialog.cancelLoading();
                        // Only a non-empty list replaces the cache, so BrandingScreen can fall back to it.
                        if (departmentList != null && departmentList.size() > 0)
                            preferences.saveDeptArrayList(departmentList, "PROJECTSLIST");
                        // Notify the callback once the list is loaded
                        callback.onDepartmentsLoaded(departmentList, timestamp);
                    }

                    @Override
                    public void onNext(DepartmentListModel model) {
                        // Replaces the field's reference instead of appending. If getList returns
                        // null, the null reaches the callback, and the null check in onCompleted
                        // skips the cache save.
                        departmentList = model.getList();
                    }
                });
    }


    /**
     * Reads preferences stored by earlier screens and writes many new ones. navigateByRole calls
     * it only for a role-less user on the branding screen.
     */
    private void loadAppSettings(Context context, MySharedPreference preferences) {
        try {
            // The request is keyed by the MAC_AADDRESS preference. The surrounding try catches
            // only exceptions raised while building or subscribing; failures of the request itself
            // arrive in onError.
            AppHelper.getInstance(context).createBaseApi().getAppSettings(preferences.getPref("MAC_AADDRESS"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SuccessModel>() {
                        @Override
                        public void onError(Throwable t) {
                            // On any failed settings request the user goes to the login screen and
                            // this activity closes; no settings are saved.
                            startActivity(new Intent(context, AssamGovStaffLogin.class));
                            finish();
                        }

                        @Override
                        public void onCompleted() {
                            // Runs after onNext has stored the settings, and also when the stream
                            // completes without emitting an item; the only navigation on success.
                            navigateByRole(preferences, context, timestamp);
                        }

                        // Copies each response field into its own preference key so later screens
                        // can read the server's messages, banners and thresholds offline.
                        @Override
                        public void onNext(SuccessModel response) {
                            String fr_key = response.getFr_key();
                            String status = response.getStatus();
                            String delay_time = response.getDelay_time();
                            String support_link = response.getSupport_link();
                            try {
                                // The privacy-policy object is re-parsed from its string form;
                                // optString stores "" for any key the server omits.
                                JSONObject jsonObject = new JSONObject(response.getPrivacyPolicies().toString());
                                preferences.setPref("POLICYID", jsonObject.optString("privacy_policies_id"));
                                preferences.setPref("STUDENTPOLICYPHOTOIDDATA", jsonObject.optString("student_privacy_policies"));
                                preferences.setPref("STUDENTPOLICYDATADECLARATION", jsonObject.optString("student_privacy_policies_declaration"));
                                preferences.setPref("STAFFPOLICYPHOTOIDDATA", jsonObject.optString("staff_privacy_policies"));
                                preferences.setPref("STAFFPOLICYDATADECLARATION", jsonObject.optString("staff_privacy_policies_declaration"));

                                preferences.setPref("STAFFAADHAARCONSENT", jsonObject.optString("staff_aadhar_consent"));
                                preferences.setPref("STUDENTAADHAARCONSENT", jsonObject.optString("student_aadhar_consent"));
                            } catch (JSONException e) {

                            }
                            preferences.setPref("FACEURL", fr_key);
                            preferences.setPref("PRIVACYPOLICYURL", response.getPrivacyPolicy());
                            preferences.setPref("HELPURL", response.getHelpUrl());
                            preferences.setPref("POWERED_BY_LABLE", response.getPoweredByLable());
                            preferences.setPref("STATUS", status);
                            // These two values are fixed here and do not come from the response,
                            // so each settings load resets camera and attendance type to these
                            // defaults.
                            preferences.setPref("CAM_CONFIG", "back");
                            preferences.setPref("TYPE_ATTENDANCE", "single");
                            preferences.setPref("DELAY_TIME", delay_time);
                            preferences.setPref("GREVIENCE", support_link);
                            preferences.setPref("SIGN_DAT", response.getDatfile());
                            preferences.setPref("BLINK_PERCENTAGE", response.getBlink_percentage());
                            preferences.setPref("THRESHOLD1", response.getThreshold1());
                            preferences.setPref("THRESHOLD2", response.getThreshold2());
                            preferences.setPref("THRESHOLD3", response.getThreshold3());
                            preferences.setPref("START_TIME", response.getStart_time());
                            preferences.setPref("END_TIME", response.getEnd_time());
                            preferences.setPref("MANUAL_ATTENDANCE_ERROR", response.getManual_attendance_not_enabled_message());
                            preferences.setPref("SYNC_DATA_AVAILABLE", response.getWithout_sync_data_trying_to_download_error_message());
                            preferences.setPref("STAFF_ATTENDANCE_ALREADY_TAKEN", response.getAlready_attendance_taken_message());
                            preferences.setPref("FORCE_UPDATE", response.getAlready_attendance_taken_message());
                            preferences.setPref("SYNC_STAFF_MESSAGE", response.getSyn_pending_staff_message());
                            preferences.setPref("FACE_NOT_REGISTERED", response.getUser_not_registered_error_message());
                            preferences.setPref("SYNC_STUDENT_ENROLLED_DATA", response.getSync_pending_enrolled_student_datat_message());
                            preferences.setPref("ATTENDANCE_CAPTURED_MESSAGE", response.getAttenance_captured_message());
                            preferences.setPref("SYNC_STUDENT_ATTENDANCE", response.getSync_offline_attendance_data_oft_message());
                            preferences.setPref("SYNC_STAFF_ATTENDANCE", response.getSyn_pending_staff_message());
                            preferences.setPref("SYNC_PENDING_ENROLLMENT", response.getSync_pending_enrolled_student_datat_message());
                            preferences.setPref("SYNC_PENDING_ENROLLMENT_SERVER", response.getSyn_enrollment_data_to_servert_message());
                            preferences.setPref("SYNC_PENDING_ENROLLMENT_SERVER", response.getSyn_enrollment_data_to_servert_message());
                            preferences.setPref("VERIFICATION_AND_APPROVAL", response.getVerification_and_approval_message());
                            preferences.setPref("REENROLLMENT_MESSAGE", response.getReenrollment_message());
                            preferences.setPref("ACCESS_DENIED", response.getAccess_denied_message());
                            preferences.setPref("STAFF_AT_BANNER", response.getStaffat_banner());
                            preferences.setPref("STAFF_EN_BANNER", response.getStaffen_banner());
                            preferences.setPref("STUDENT_AT_BANNER", response.getStudentat_banner());
                            preferences.setPref("STUDENT_EN_BANNER", response.getStudenten_banner());
                            preferences.setPref("login_banner", response.getLogin_banner());
                            preferences.setPref("zero_enroll_students_to_take_attendance_message", response.getZero_enroll_students_to_take_attendance_message());
                            preferences.setPref("zero_enroll_staff_to_take_attendance_message", response.getZero_enroll_staff_to_take_attendance_message());
                            preferences.setPref("DATIMAGEBUCKET",response.getImageDatBucketName());
                            preferences.setPref("GROUPDATBUCKET",response.getGroupBucketName());
                            preferences.setPref("DEVICESPECS", response.getDeviceSpecs());

                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Routes by the stored ROLEID: 1 and 2 go to the school and staff homes, 3 and above to the
     * web view home. Anything else either reloads app settings or goes to login.
     */
    public void navigateByRole(MySharedPreference preferences, Context activity, int timestamp) {
        String roleIdStr = preferences.getPref("ROLEID");
        int roleId = 0;
        try {
            // A missing or non-numeric ROLEID leaves roleId at 0, so for example "abc" falls
            // through to the default branch.
            roleId = Integer.parseInt(roleIdStr);
        } catch (Exception e) {
            Log.e("========= ", "Exception == " + e.getMessage());
        }

        switch (roleId) {
            case 1:
                startActivity(new Intent(activity, HomeSchoolActivity.class));
                finish();
                break;
            case 2:
                startActivity(new Intent(activity, HomeStaffActivity.class));
                finish();
                break;
            default:
                // The default branch also catches negative ids, which go to the network check
                // below just like 0.
                if (roleId >= 3) {
                    startActivity(new Intent(activity, WebViewHomePageActivity.class));
                    finish();
                } else {
                    // Offline, a role-less user always goes to login, whatever the timestamp.
                    if (AppHelper.getInstance(activity).isNetworkAvailable()) {
                        // Reload the app settings only from the branding screen when the server timestamp is newer
                        if (activity.getClass().getSimpleName().equalsIgnoreCase("BrandingScreen") && (timestamp > preferences.getPrefInt("TIMESTAMP"))) {
                            // The new timestamp is stored before settings load. When
                            // loadAppSettings' onCompleted calls back in, the field equals the
                            // stored value and the user goes to login instead of looping. Example:
                            // stored 3, server 5 → store 5 and load; on re-entry, 5 > 5 is false →
                            // login.
                            preferences.setPrefInt("TIMESTAMP", timestamp);
                            loadAppSettings(activity, preferences);
                        } else {
                            navigateToLogin(activity);
                        }
                    } else {
                        navigateToLogin(activity);
                    }
                }
                break;
        }

    }

    /**
     * The intent is built from the given context, but finish() closes this activity instance.
     */
    public void navigateToLogin(Context context) {
        startActivity(new Intent(context, AssamGovStaffLogin.class));
        finish();
    }

    /**
     * Tapping outside does not close the dialog; the OK card does, and back still does because
     * setCancelable is left at its default.
     */
    public void showNoNetworkDialog() {
        final Dialog dialog = new Dialog(BaseActivity.this);
        View sheetView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.no_network_dialog, null);
        dialog.setContentView(sheetView);
        dialog.setCanceledOnTouchOutside(false);
        CardView close = (CardView) sheetView.findViewById(R.id.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // Full width and wrap-content height; the transparent window background leaves only the
        // inflated layout visible.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Registered in onResume and removed in onPause, so only the resumed activity reacts to
     * connectivity changes.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a receiver registered from an activity, the context is that activity, so this is
            // the subclass's simple name. isNetworkConnected also stores it in currentContext.
            String activityName = context.getClass().getSimpleName();
            if (!isNetworkConnected(context)) {
                // These screens keep working offline, so no network alert is shown on them
                if (activityName.equalsIgnoreCase("SubjectswithSectionsList_Staff_Activity") ||
                        activityName.equalsIgnoreCase("SplashscreenActivity") ||
                        activityName.equalsIgnoreCase("LoginActivity") ||
                        activityName.equalsIgnoreCase("Home_Staff_Activity") ||
                        activityName.equalsIgnoreCase("StudentAttendanceListActivity") ||
                        activityName.equalsIgnoreCase("StudentFaceAttendanceSingleDat") ||
                        activityName.equalsIgnoreCase("FaceRecognitionBlinkIdentify") ||
                        activityName.equalsIgnoreCase("StudentFaceAttendance") ||
                        activityName.equalsIgnoreCase("FaceRecognitionBlinkVerify") ||
                        activityName.equalsIgnoreCase("HomeSchoolActivity") ||
                        activityName.equalsIgnoreCase("ClasseswithSectionsListActivity") ||
                        activityName.equalsIgnoreCase("StudentsEnrollmentListActivityNew") ||
                        activityName.equalsIgnoreCase("ReportsActivity") ||
                        activityName.equalsIgnoreCase("PeriodsActivity") ||
                        activityName.equalsIgnoreCase("ProfileActivity") ||
                        activityName.equalsIgnoreCase("StudentFaceEnroll") ||
                        activityName.equalsIgnoreCase("Home_Staff_Activity_dummy") ||
                        activityName.equalsIgnoreCase("Settings_Activity") ||
                        activityName.equalsIgnoreCase("AttendanceType") ||
                        activityName.equalsIgnoreCase("StaffLandscapeIdentify") ||
                        activityName.equalsIgnoreCase("StaffLandscapeSimilarFaces") ||
                        activityName.equalsIgnoreCase("StaffLandscapeVerify") ||
                        activityName.equalsIgnoreCase("StaffPotraitAttendance") ||
                        activityName.equalsIgnoreCase("StaffAttendanceHistory") ||
                        activityName.equalsIgnoreCase("HomeStaffActivity") ||
                        activityName.equalsIgnoreCase("ManualAttendance") ||
                        activityName.equalsIgnoreCase("PhotoCaptureActivity") ||
                        activityName.equalsIgnoreCase("StaffManualAttendance") ||
                        activityName.equalsIgnoreCase("Staff_Face_Enroll") ||
                        activityName.equalsIgnoreCase("AssamGovStaffLogin") ||
                        activityName.equalsIgnoreCase("FaceRecognitionBlinkSimilarFaces") ||
                        activityName.equalsIgnoreCase("StaffFaceAttendanceSingleDat") ||
                        activityName.equalsIgnoreCase("Home_School_Activity_Dummy") ||
                        activityName.equalsIgnoreCase("StaffAttendanceListActivity") ||
                        activityName.equalsIgnoreCase("StaffEnrollmentListActivity")) {
                    // The flag is only written while offline: true on the listed screens, false
                    // elsewhere. Regaining the network does not change it.
                    networkAllowed = true;
                } else {
                    // Offline on any other screen, both the AlertMessageDialog and the no-network
                    // dialog are shown, one after the other.
                    AlertMessageDialog alert = new AlertMessageDialog();
                    alert.setMessage(context.getString(R.string.Error_Network));
                    alert.show(BaseActivity.this);
                    showNoNetworkDialog();
                    networkAllowed = false;

                }
            }

            // Connectivity is queried again here so the listener gets the current state for both
            // online and offline broadcasts.
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            if (networkListener != null) {
                networkListener.onNetworkChanged(isConnected);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity as the application's logout target, so LogoutSession is called
        // on whichever activity registered last.
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).setLogoutListener(this);
    }

    /**
     * The context must be an AppCompatActivity. The toggle passed in is stored and then replaced
     * by a new one bound to the given drawer and toolbar.
     */
    public void setupDrawer(Context context, ActionBarDrawerToggle toggle, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerToggle = toggle;
        currentContext = context;

        drawerToggle = new ActionBarDrawerToggle((AppCompatActivity) context, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        // syncState sets the indicator to match the drawer's current open or closed state; the
        // menu icon is set after it so it replaces the toggle's indicator.
        drawerToggle.syncState();
        toolbar.setNavigationIcon(R.drawable.menu_white);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Makes the toolbar the action bar. The up and overflow icons are set only when the action bar
     * exists, which it should right after setSupportActionBar.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.menu_white);
            toolbar.setOverflowIcon(drawable);
        }

    }

    /**
     * The positive button's text comes from shortTermString. Tapping outside or pressing back
     * closes the dialog without running dismissDialogAndFinish.
     */
    public void showMessageDialog(String msg, final Activity context, String shortTermString) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
        builder1.setMessage(msg);
        builder1.setCancelable(true);

        builder1.setPositiveButton(shortTermString, (dialog, which) -> dismissDialogAndFinish(context, dialog, which));

        AlertDialog alert11 = builder1.create();
        alert11.show();
        // getButton returns null until the dialog has been shown, so the colour is set after
        // show().
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black, null));
    }

    /**
     * Only on CreateLeaves_School_Activity does OK also close the screen; finish() acts on this
     * instance, which is that screen when it is the caller.
     */
    private void dismissDialogAndFinish(Activity context, DialogInterface dialog, int which) {
        dialog.dismiss();
        String className = context.getClass().getSimpleName();
        if (className.equalsIgnoreCase("CreateLeaves_School_Activity")) {
            finish();
        }
    }

    /**
     * First tries the googlechrome navigate scheme. If no app handles it, it opens the plain URL
     * with any viewer. A failure there is also swallowed by the outer catch, so the call never
     * throws.
     */
    public void openUrl(String url) {
        try {
            try {
                Uri uri = Uri.parse("googlechrome://navigate?url=" + url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the same intent work when started from a non-activity context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Listens for the platform's connectivity-change broadcast action named by this string.
     */
    private IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

    @Override
    protected void onResume() {
        // Paired with the unregister in onPause so each resume registers the receiver exactly
        // once.
        registerReceiver(connectivityReceiver, connectivityFilter);
        super.onResume();
    }


    @Override
    protected void onPause() {
        // Unregister the connectivityReceiver to avoid receiving unnecessary updates
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch keeps onPause
            // from crashing in that case.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {

        }
        super.onPause();
    }

    /**
     * Static, so one listener is shared by every activity; the last assignment wins.
     */
    public static NetworkListener networkListener;
    public boolean networkAllowed;

    /**
     * The caller owns the dialog and may reuse it. The consent text comes from the preferences
     * saved by loadAppSettings: the student text for STUDENT_ENROLLMENT, the staff text for any
     * other fromScreen.
     */
    public void showConsentDialog(Dialog dialog, Context context, String fromScreen, StaffEnrollmentTable enrollmentTable, MySharedPreference preferences) {

        dialog.setContentView(R.layout.dialog_consent_photo_id);

        TextView tvConsentText = dialog.findViewById(R.id.tv_consent_text);
        Button btnAccept = dialog.findViewById(R.id.btn_accept);
        Button btnReject = dialog.findViewById(R.id.btn_reject);

        // Set dynamic text
        if (fromScreen.equalsIgnoreCase("STUDENT_ENROLLMENT")) {
            tvConsentText.setText(preferences.getPref("STUDENTAADHAARCONSENT"));
        } else {
            tvConsentText.setText(preferences.getPref("STAFFAADHAARCONSENT"));
        }

        // Accepting only opens the mode chooser; POLICYSCREEN is set to "1" there, when the OTP
        // option is picked.
        btnAccept.setOnClickListener(v -> {
            dialog.dismiss();
            showAadhaarModeDialog(context, fromScreen, preferences, enrollmentTable);

        });

        btnReject.setOnClickListener(v -> {
            dialog.dismiss();
            // Rejecting records POLICYSCREEN as "0" and starts nothing.
            preferences.setPref("POLICYSCREEN", "0");
        });

        // Show the dialog
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
        // Avoids showing an already visible dialog again when this is called twice with the same
        // instance.
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    public void showAadhaarModeDialog(Context context, String fromScreen, MySharedPreference preferences, StaffEnrollmentTable enrollmentTable) {

        Dialog dialog = new Dialog(context);
        // requestFeature must run before setContentView, or the window throws, so this order must
        // be kept.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.layout_aadhar_mode_dialog);

        LinearLayout otpLayout = dialog.findViewById(R.id.layout_otp);
        LinearLayout biometricLayout = dialog.findViewById(R.id.layout_biometric);

        // POLICYSCREEN becomes "1" on any tap, but the OTP screen only opens when fromScreen is
        // StaffEnrollmentListActivity; from other screens the dialog stays open and nothing
        // starts.
        otpLayout.setOnClickListener(view -> {
            preferences.setPref("POLICYSCREEN", "1");
            try {

                if (fromScreen.equalsIgnoreCase("StaffEnrollmentListActivity")) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, AadhaarAuthenticationActivity.class);
                    intent.putExtra("IS_ENROLLED", enrollmentTable.getIs_enrolled());
                    intent.putExtra("user_id", enrollmentTable.getUuid());
                    intent.putExtra("FROM_SCREEN", "STAFF_ENROLLMENT");
                    startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        // The biometric option opens for every fromScreen and always reports STAFF_ENROLLMENT. It
        // needs a non-null enrollmentTable, since there is no catch here.
        biometricLayout.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(context, AadhaarBioAuthenticationActivity.class);
            intent.putExtra("IS_ENROLLED", enrollmentTable.getIs_enrolled());
            intent.putExtra("FROM_SCREEN", "STAFF_ENROLLMENT");
            intent.putExtra("user_id", enrollmentTable.getUuid());
            startActivity(intent);

        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen; //style id
        dialog.show();
    }

    /**
     * Called by the application when the logout timer fires. The process is killed after finish,
     * so no other activity survives.
     */
    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }

    /**
     * The dialog cannot be cancelled. OK finishes the given context only when it is an Activity;
     * otherwise the button does nothing.
     */
    public void showMockLocationDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.mocklocation_dialogue);
        dialog.setCancelable(false);

        Button btnOK = dialog.findViewById(R.id.btn_ok);

        btnOK.setOnClickListener(v -> {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * File.delete returns false for a missing file or a non-empty directory; the result is only
     * logged.
     */
    public void deleteFileOnExists(String dataDir) {
        File file = new File(dataDir);
        boolean is_deleted = file.delete();
        Log.e("Delete", ".." + is_deleted);
    }

    @Keep
    public void getAppBaseUrl(Context context, MySharedPreference preferences, DepartmentCallback callback) {
        ProgressBarDialog.showLoadingDialog(context);
        // On success the order is: onNext stores the URLs and timestamp, then onCompleted loads
        // departments, and the callback ends the flow. On error the callback is never called.
        AppHelper.getInstance(context).getAndhraApi().getBaseUrlConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onError(Throwable t) {
                        ProgressBarDialog.cancelLoading();
                        // Fall back to the default server addresses (the built-in one from the keys library)
                        baseUrl = getBaseUrl().replaceAll("/$", "");
                        preferences.setPref("BASE_URL", baseUrl + "/");
                        preferences.setPref("MINIOBASEURL", "https://storage.example:443");
                        // The error path skips loading departments and routes at once, with
                        // timestamp still at its previous value (0 if never set).
                        navigateByRole(preferences, context, timestamp);
                    }

                    @Override
                    public void onCompleted() {
                        ProgressBarDialog.cancelLoading();
                        // After base URL is loaded, call department list
                        loadDepartments(context, callback, timestamp, preferences);
                    }

                    @Override
                    public void onNext(SuccessModel response) {
                        String frkey_timestamp = response.getFrkey_timestamp();
                        // This is the timestamp later compared with the stored TIMESTAMP in
                        // navigateByRole.
                        timestamp = Integer.parseInt(frkey_timestamp);
                        baseUrl = response.getBase_url();
                        // The server's URL gets "/" appended without stripping, unlike the
                        // fallback path.
                        preferences.setPref("BASE_URL", baseUrl + "/");
                        String minioBaseUrl = response.getMinioBaseUrl();
                        preferences.setPref("MINIOBASEURL", minioBaseUrl);
                        preferences.setPref("SERVICECODE", response.getServiceCode());
                    }
                });
    }

    @Override
    public void onUserInteraction() {
        // Each touch re-registers this activity and restarts the application's inactivity timer,
        // so the logout fires only after a quiet period.
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }

    /**
     * Returns true when the clock is behind the last recorded activity time. A stored 0 means no
     * record yet, so the current time is saved and false is returned.
     */
    public boolean checkTimeTamper(Context context) {
        preferences = new MySharedPreference(context);
        Long timeStamp = preferences.getPrefLong("ACTIVITYDATE");
        if (timeStamp != 0) {
            long currentDateTime = System.currentTimeMillis();
            long difference = currentDateTime - timeStamp;
            // The clock was set back since the last recorded activity
            if (difference < 0) {
                new AlertDialog.Builder(context).setMessage(context.getString(R.string.messageTimeTamper)).setCancelable(false).setTitle(context.getResources().getString(R.string.titleTimeTamper)).setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ((AppCompatActivity)currentContext).finish();
                    }
                }).show();

                return true;
            } else {
                // Each passing check moves the record forward, so the next check compares against
                // this moment.
                preferences.setPrefLong("ACTIVITYDATE", System.currentTimeMillis());
                return false;
            }
        } else {
            preferences.setPrefLong("ACTIVITYDATE", System.currentTimeMillis());
            return false;
        }
    }

    public void clearAppData(Context context) {
        try {
            // Removes the RIIMS folder under the app's data directory; any error is swallowed and
            // the folder may be partly deleted.
            File dir = new File(context.getApplicationInfo().dataDir, "/RIIMS");
            deleteRecursive(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes children before their parent because a directory must be empty to delete. The first
     * failure stops the walk and returns false, leaving the remaining entries. A null or
     * nonexistent path also returns false.
     */
    public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    /**
     * The timeout is in seconds; elapsed milliseconds are integer-divided by 1000. Example:
     * timeout 1800 and 1,799,999 ms elapsed gives 1799, so the session stays; at 1,800,000 it logs
     * out. A timeout of 0 or no login timestamp never logs out.
     */
    public boolean checkLogoutTimeout(Context context, MySharedPreference preferences) {
        boolean isLogout = false;

        long currentTime = System.currentTimeMillis();
        long logOutTime = preferences.getPrefLong("LOGOUTTIMEOUT");

        if (logOutTime > 0 && preferences.getPrefLong("LOGINTIMESTAMP") != 0) {
            if ((currentTime - preferences.getPrefLong("LOGINTIMESTAMP")) / 1000 >= preferences.getPrefLong("LOGOUTTIMEOUT")) {
                startActivity(new Intent(context, AssamGovStaffLogin.class));
                // finishAffinity closes every activity in this task below the new login screen as
                // well.
                finishAffinity();
                isLogout = true;
            }
        }
        return isLogout;
    }

    /**
     * Counts only the direct entries of the cache directory, not files inside subfolders.
     */
    public int getCacheCount(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.isDirectory()) {
            return cacheDir.list().length;
        }
        return 0;
    }
    /**
     * Below API 28 the id is never read and an empty string is returned.
     */
    public String getAndroidId() {

        String android_id = "";
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return android_id;
    }

    /**
     * The match is case-sensitive on Build.HARDWARE and the first matching substring wins;
     * unmatched values are kept raw. Example: a value containing "sdm" on an 8-core device gives
     * that branch's label plus "_8cores".
     */
    public String getChipsetName() {

        String hardwareName = Build.HARDWARE;
        if (hardwareName.contains("qualcomm")) {
            hardwareName = "Qualcomm";
        } else if (hardwareName.contains("exynos")) {
            hardwareName = "Exynos";
        } else if (hardwareName.contains("kirin")) {
            hardwareName = "Kirin";
        } else if (hardwareName.contains("mediatek")) {
            hardwareName = "Mediatek";
        } else if (hardwareName.contains("sdm")) {
            hardwareName = "Snapdragon";
        }


        int numberOfCores = Runtime.getRuntime().availableProcessors();

        String chipsetName = hardwareName + "_" + numberOfCores + "cores";
        return chipsetName;
    }
    /**
     * Converts total bytes to GiB and rounds to two decimals. Example: 4,000,000,000 bytes →
     * 3.7253 → 372.53 × … → round(372.53) = 373 → 3.73.
     */
    public double getTotalMemoryGb(Context context) {
        double totalMemoryGB = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        totalMemoryGB = memoryInfo.totalMem / 1073741824.0;
        totalMemoryGB = Math.round(totalMemoryGB * 100.0) / 100.0;
        return totalMemoryGB;
    }
}
