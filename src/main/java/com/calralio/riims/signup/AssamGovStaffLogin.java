/*
 * Shows a staff sign-in screen, sends the typed credentials to the login API, and stores the
 * returned profile, geofence, menu and time data in shared preferences. After a successful login
 * it fetches roster details with a second call and then opens a home, password-update or web-view
 * screen according to the role and password flag. Both network calls run on the io scheduler and
 * report on the main thread, and loginUser hands its parsed result to navigateAfterLogin only
 * after the response has been stored. Separately, it queries Play in-app updates on create and
 * again on every resume, and offers a restart once a download finishes.
 */
package com.calralio.riims.signup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProviders;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.DashboardMenu;
import com.calralio.riims.models.RoosterModel;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.school.HelpActivity;
import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.staff.HomeStaffActivity;
import com.calralio.riims.util.Location;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import es.dmoral.toasty.Toasty;

import geolocations.GeoLocation;

import com.google.android.play.core.install.InstallStateUpdatedListener;

import com.google.gson.JsonObject;

import rx.android.schedulers.AndroidSchedulers;

import rx.Subscriber;

import com.google.android.play.core.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields carry state between callbacks: the login response, roster data, parsed
 * locations and the update manager with its listener.
 */
public class AssamGovStaffLogin extends BaseActivity {
    ImageView policyImage, logoImage;
    TextView banner;
    AppCompatEditText usernameInput, passwordInput;
    TextView createLoginView, versionLabel, forgotPasswordView;
    CardView changeDepartmentCard;
    MySharedPreference prefs;
    int sdkVersion;
    String deviceModel;
    TextView firstTimeLoginView;
    /**
     * Refilled on each successful login: cleared and rebuilt from usermenus, then saved under
     * USERMENUS.
     */
    ArrayList<DashboardMenu> dashboardMenus = new ArrayList<>();
    private AppUpdateManager appUpdateManager;
    /**
     * Built in checkForAppUpdate but registered only when a FLEXIBLE update is allowed;
     * unregisterInstallListener removes it again.
     */
    private InstallStateUpdatedListener installListener;
    /**
     * Cleared and rebuilt whenever the response carries geoLocations; it is saved under LOCATIONS
     * only when that array is non-empty.
     */
    private List<GeoLocation> geoLocationList = new ArrayList<>();
    /**
     * Boundary points of the first geoLocation only; cleared on every successful login before
     * being rebuilt.
     */
    List<Location> boundaries = new ArrayList<>();
    ImageView bottomImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags and the no-title feature are applied before setContentView, because a
        // window feature must be requested before any content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup_new);

        banner = findViewById(R.id.tv_banner);
        ImageView helper = findViewById(R.id.iv_helper);
        versionLabel = findViewById(R.id.tv_version);
        policyImage = findViewById(R.id.img_policy);
        forgotPasswordView = findViewById(R.id.tv_forgot_password);
        prefs = new MySharedPreference(AssamGovStaffLogin.this);
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        Spinner districtView = findViewById(R.id.sp_districts);

        createLoginView = findViewById(R.id.createlogin);
        firstTimeLoginView = findViewById(R.id.first_time_login);
        banner = findViewById(R.id.tv_banner);
        changeDepartmentCard = findViewById(R.id.change_department);
        bottomImage = findViewById(R.id.img_bottom);
        // Banner text comes from the login_banner preference; selecting the view is what lets a
        // TextView run marquee scrolling, if the layout asks for it.
        banner.setText(prefs.getPref("login_banner"));
        banner.setSelected(true);
        // The version shown here is a fixed string appended to a resource label, separate from the
        // app_version number sent in requestLogin.
        versionLabel.setText(getResources().getString(R.string.version_label) + " 1.0.12");
        TextView poweredText = findViewById(R.id.powered_text);

        poweredText.setText("" + prefs.getPref("POWERED_BY_LABLE"));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The bottom image is a square sized from the screen width: half the width on tablets, a
        // third on phones, anchored to the parent's bottom edge.
        if (isTablet(this)) {
            bottomImage.getLayoutParams().height = width / 2;
            bottomImage.getLayoutParams().width = width / 2;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bottomImage.getLayoutParams().height, bottomImage.getLayoutParams().height);
            // Negative left and bottom margins push the image partly past the bottom-left corner;
            // for a 1200 px tablet the side is 600 and each margin is -(int)(176.47) = -176.
            layoutParams.setMargins(-(int) (width / 6.8), 0, 0, -(int) (width / 6.8));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomImage.setLayoutParams(layoutParams);

        } else {
            bottomImage.getLayoutParams().height = width / 3;
            bottomImage.getLayoutParams().width = width / 3;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bottomImage.getLayoutParams().height, bottomImage.getLayoutParams().height);
            // On a 1080 px phone the side is 360, the left margin is -90 and the bottom margin is
            // -(90)/2 = -45, so only half as much overhangs the bottom.
            layoutParams.setMargins(-(width / 12), 0, 0, -(width / 12) / 2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomImage.setLayoutParams(layoutParams);

        }
        // Creates appUpdateManager, which onResume relies on; Android always runs onCreate before
        // the first onResume, so the manager exists by then.
        checkForAppUpdate();
        // ISFROMLOGIN is reset to NO both here and on every login click.
        prefs.setPref("ISFROMLOGIN", "NO");
        // Opens OTP authentication and finishes this screen, so Back does not return to the login
        // form.
        firstTimeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AssamGovStaffLogin.this, OtpAuthenticationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        changeDepartmentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored TIMESTAMP (set to -1) and SERVICECODEDEPT before returning to
                // BrandingScreen, then finishes this activity.
                prefs.setPrefInt("TIMESTAMP", -1);
                prefs.setPref("SERVICECODEDEPT", "");
                Intent intent = new Intent(AssamGovStaffLogin.this, BrandingScreen.class);
                startActivity(intent);
                finish();
            }
        });
        logoImage = findViewById(R.id.img_logo);
        // The logo is a Base64 string held in APPLOGO. BitmapFactory returns null for bytes it
        // cannot decode, and setImageBitmap(null) then shows no image.
        byte[] decodedString = Base64.decode(prefs.getPref("APPLOGO"), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        logoImage.setImageBitmap(decodedByte);

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fixed informational message only; no reset request is made. The dialog
                // is not cancelable, so the OK button is the way to close it.
                new AlertDialog.Builder(AssamGovStaffLogin.this)
                        .setMessage(getResources().getString(R.string.forgot_password_messsage))
                        .setCancelable(false)
                        .setTitle(getResources().getString(R.string.info))
                        .setPositiveButton(getResources().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        policyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SCREEN_PRIVACY extra is set to true for HelpActivity, and this screen stays
                // on the back stack.
                Intent intent = new Intent(AssamGovStaffLogin.this, HelpActivity.class);
                intent.putExtra("SCREEN_PRIVACY", true);
                startActivity(intent);
            }
        });

        ApplicationViewModel mAppViewViewmodel = ViewModelProviders.of(AssamGovStaffLogin.this).get(ApplicationViewModel.class);

        createLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setPref("ISFROMLOGIN", "NO");
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                // Checks run in order: empty user ID, then empty password (both after trimming),
                // then network availability. Only when all three pass does requestLogin run.
                if (username.length() == 0)
                    Toasty.error(AssamGovStaffLogin.this, "User ID can't be empty", Toast.LENGTH_SHORT).show();
                else if (password.length() == 0)
                    Toasty.error(AssamGovStaffLogin.this, "Password can't be empty", Toast.LENGTH_SHORT).show();
                else if (AppHelper.getInstance(AssamGovStaffLogin.this).isNetworkAvailable())
                    try {
                        // Any exception from encrypting or sending ends the click here with no
                        // message shown to the user.
                        requestLogin();
                    } catch (Exception e) {
                    }
                else {
                    Toasty.error(getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Reacts only to the DOWNLOADED status, showing the restart snackbar; all other install
        // states are ignored.
        installListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateDownloadedSnackbar();
                }
            }
        };
        // Update availability arrives asynchronously; handleAppUpdateInfo decides which flow to
        // start.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> handleAppUpdateInfo(appUpdateInfo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking on every resume catches a download that finished, or an update flow that was
        // left running, while the activity was in the background.
        resumeUpdateCheck();
    }

    private void resumeUpdateCheck() {
        // Uses the manager created in onCreate; the result goes to onUpdateStatusChanged rather
        // than handleAppUpdateInfo, so resuming never starts a new update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onUpdateStatusChanged(appUpdateInfo));
    }

    /**
     * Last roster response received by navigateAfterLogin.
     */
    RoosterModel roosterModel;

    /**
     * Posts the login JSON and processes it in onCompleted, after onNext has stored the body in
     * response. A failure goes to onError instead, and in that case no preference is written and
     * the user stays on this screen.
     */
    private void loginUser(JsonObject data) {
        // The loading dialog is cancelled in both onError and onCompleted, the two terminal RxJava
        // callbacks, only one of which runs.
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this)
                .createBaseApi().login(data)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {

                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String errorData = e.getMessage();
                            new AppHelper(AssamGovStaffLogin.this).handleApiError(errorData);
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onCompleted() {

                        ProgressBarDialog.cancelLoading();
                        try {
                            // Reads the body saved by onNext; the Gson object is converted to a
                            // string and re-parsed with org.json.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            Log.e("User Response : ", "Response data <> : " + jsonObject.optString("status"));
                            // Status is matched to success ignoring case; any other value shows
                            // the server's message and stores nothing.
                            if (!jsonObject.optString("status").equalsIgnoreCase("success")) {
                                Toasty.error(AssamGovStaffLogin.this, "" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                String accessToken = jsonObject.optString("accessToken");
                                String status = jsonObject.optString("status");
                                String userinfo = jsonObject.optString("userinfo");
                                // userinfo is read with optString and parsed again, so it can be a
                                // nested object or a JSON-encoded string. optInt and optBoolean
                                // below fall back to 0 and false for absent keys.
                                JSONObject jsonObject1 = new JSONObject(userinfo);
                                int serialId = jsonObject1.optInt("sno");
                                int roleId = jsonObject1.optInt("role_id");
                                int districtId = jsonObject1.optInt("district_id");
                                int userId = jsonObject1.optInt("user_id");
                                int organizationId = jsonObject1.optInt("organization_id");
                                int isPasswordUpdated = jsonObject1.optInt("is_password_updated");
                                String inTime = jsonObject1.optString("in_time");
                                String outTime = jsonObject1.optString("out_time");
                                boolean profileTimeUpdate = jsonObject1.optBoolean("profileTimeUpdate");
                                boolean enrollmentTimeUpdate = jsonObject1.optBoolean("enrollmentTimeUpdate");
                                prefs.setPrefBoolean("PROFILEUPDATE", profileTimeUpdate);
                                prefs.setPrefBoolean("ENROLLMENTUPDATE", enrollmentTimeUpdate);
                                boolean is_period_wise_attendance_enabled = jsonObject1.optBoolean("is_period_wise_attendance_enabled");
                                prefs.setPrefBoolean("PERIODWISEENABLED", is_period_wise_attendance_enabled);

                                if (jsonObject1.has("image")) {
                                    prefs.setPref("IMAGEURL", jsonObject1.optString("image"));
                                }
                                if (jsonObject1.has("datfile")) {
                                    prefs.setPref("DATFILEURL", jsonObject1.optString("datfile"));
                                }
                                if (jsonObject1.has("is_face_enrolled")) {
                                    prefs.setPref("ISFACEENROLLED", jsonObject1.optString("is_face_enrolled"));
                                }
                                // The enrollment date is written only while ENROLLEDTIMESTAMP is
                                // still empty, so the first stored value is kept across later
                                // logins.
                                if (jsonObject1.has("staff_enrolled_date") &&
                                        prefs.getPref("ENROLLEDTIMESTAMP").length() == 0) {
                                    prefs.setPref("ENROLLEDTIMESTAMP", jsonObject1.optString("staff_enrolled_date"));
                                }
                                if (jsonObject1.has("mobileNumber")) {
                                    prefs.setPref("USER_MOBILE", jsonObject1.optString("mobileNumber"));
                                }
                                if (jsonObject1.has("emailId")) {
                                    prefs.setPref("USER_EMAIL", jsonObject1.optString("emailId"));
                                }
                                if (jsonObject1.has("staff_name")) {
                                    prefs.setPref("STAFF_PROFILE_NAME", jsonObject1.optString("staff_name"));
                                }
                                if (jsonObject1.has("staff_code")) {
                                    prefs.setPref("STAFF_USER_NAME", jsonObject1.optString("staff_code"));
                                }
                                if (jsonObject1.has("staffrollnumber")) {
                                    prefs.setPref("ROLL_NUMBER", jsonObject1.optString("staffrollnumber"));
                                }
                                if (jsonObject1.has("organization_radius")) {
                                    prefs.setPref("GEOTAGGING", jsonObject1.optString("organization_radius"));
                                }
                                // The raw array is saved under GEOLOCATIONS as text, then each
                                // entry is parsed. A missing required key such as latitude throws
                                // JSONException and ends in the Login failed toast, but
                                // preferences written before that point stay.
                                if (jsonObject1.has("geoLocations")) {
                                    geoLocationList.clear();
                                    JSONArray jsonArray = jsonObject1.getJSONArray("geoLocations");
                                    prefs.setPref("GEOLOCATIONS", jsonObject1.getJSONArray("geoLocations").toString());
                                    // An empty geoLocations array leaves any earlier LOCATIONS
                                    // value in place, since setLocationArray is skipped.
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            GeoLocation locationData = new GeoLocation();
                                            locationData.setGeoLocationId(jsonArray.getJSONObject(i).getLong("geo_location_id"));
                                            locationData.setOrganizationId(jsonArray.getJSONObject(i).getLong("organization_id"));
                                            locationData.setSuborganizationId(jsonArray.getJSONObject(i).getLong("suborganization_id"));
                                            locationData.setLatitude(jsonArray.getJSONObject(i).getString("latitude"));
                                            locationData.setLongitude(jsonArray.getJSONObject(i).getString("longitude"));
                                            // A JSON null address becomes an empty string.
                                            if (!jsonArray.getJSONObject(i).isNull("location_address"))
                                                locationData.setLocationAddress(jsonArray.getJSONObject(i).getString("location_address"));
                                            else
                                                locationData.setLocationAddress("");
                                            // A radius of 0 is replaced by 500; for example radius
                                            // 0 stores 500 and radius 200 stores 200.
                                            if (jsonArray.getJSONObject(i).getInt("organization_radius") != 0)
                                                locationData.setOrganizationRadius(jsonArray.getJSONObject(i).getInt("organization_radius"));
                                            else
                                                locationData.setOrganizationRadius((long) 500);
                                            locationData.setLocationType((jsonArray.getJSONObject(i).getString("location_type")));
                                            geoLocationList.add(locationData);

                                        }
                                        prefs.setLocationArray("LOCATIONS", geoLocationList);
                                    }
                                }
                                prefs.setPref("INTIME", inTime);
                                prefs.setPref("OUTTIME", outTime);
                                // The access token is stored before navigateAfterLogin starts the
                                // roster request.
                                prefs.setPref("JWT_ACCESSTOKEN", accessToken);
                                if (jsonObject1.has("leaves_web_view_url")) {
                                    prefs.setPref("APPLYLEAVE", jsonObject1.optString("leaves_web_view_url"));
                                }
                                prefs.setPref("ROLEID", String.valueOf(roleId));

                                prefs.setPref("SNO", String.valueOf(serialId));
                                prefs.setPref("DISTRICT_ID", String.valueOf(districtId));
                                prefs.setPref("USER_ID", String.valueOf(userId));
                                // USER_UUID and USER_ID both hold the same user_id value.
                                prefs.setPref("USER_UUID", String.valueOf(userId));
                                prefs.setPref("SCHOOL_ID", String.valueOf(organizationId));
                                prefs.setPref("SCHOOL_NAME", jsonObject1.optString("organization_name"));
                                // User name and password are stored exactly as typed, without the
                                // trim applied to the values sent in requestLogin.
                                prefs.setPref("USER_NAME", usernameInput.getText().toString());
                                prefs.setPref("CURRENT_PASSWORD", passwordInput.getText().toString());
                                prefs.setPref("PASSWORD_UPDATED", String.valueOf(isPasswordUpdated));
                                prefs.setPref("school_manual_attendance", String.valueOf(jsonObject1.optInt("schoolmanualattendace")));
                                prefs.setPref("staff_manual_attendance", jsonObject1.optString("staffmanualattendace"));
                                prefs.setPref("LATITUDE", jsonObject1.optString("latitude"));
                                prefs.setPref("LONGITUDE", jsonObject1.optString("longitude"));
                                prefs.setPrefBoolean("MAPCOORDINATES", jsonObject1.optBoolean("map_coordinates_enabled"));
                                String detailedReportUrl = jsonObject1.optString("detailed_web_view_url");
                                prefs.setPref("DETAILEDREPORT", detailedReportUrl);

                                // A missing logout_time stores 0 rather than leaving an earlier
                                // value.
                                if (jsonObject1.has("logout_time")) {
                                    prefs.setPrefLong("LOGOUTTIMEOUT", jsonObject1.optLong("logout_time"));
                                } else {
                                    prefs.setPrefLong("LOGOUTTIMEOUT", 0);
                                }
                                prefs.setPrefBoolean("STAFFAADHAARCHECK", jsonObject1.optBoolean("is_staff_aadhar_checked"));
                                prefs.setPrefBoolean("STUDENTAADHAARCHECK", jsonObject1.optBoolean("is_student_aadhar_checked"));
                                prefs.setPrefBoolean("ISGEOENBLED", jsonObject1.optBoolean("is_geofense_enabled"));
                                prefs.setPrefBoolean("DISABLESTUDENTMODULE", jsonObject1.optBoolean("disable_student_module"));
                                prefs.setPref("NOSHIFTSMSG", jsonObject1.optString("no_shift_message"));
                                JSONArray jsonArray1 = new JSONArray();

                                // A user without geoLocations or boundaries gets an empty boundary list.
                                boundaries.clear();
                                // Boundaries are taken only from the first geoLocation and only
                                // when its boundaries array is present and non-empty; in every
                                // other case BOUNDARIES is cleared and an empty list is saved.
                                if (jsonObject1.has("geoLocations") && jsonObject1.getJSONArray("geoLocations").length() > 0
                                        && jsonObject1.getJSONArray("geoLocations").getJSONObject(0).has("boundaries")
                                        && jsonObject1.getJSONArray("geoLocations").getJSONObject(0).getJSONArray("boundaries").length() > 0) {
                                    JSONArray jsonArray12 = jsonObject1.getJSONArray("geoLocations").getJSONObject(0).getJSONArray("boundaries");
                                    for (int i = 0; i < jsonArray12.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray12.getJSONObject(i);
                                        Location location = new Location();
                                        location.setLatitude(jsonObject2.getDouble("latitude"));
                                        location.setLongitude(jsonObject2.getDouble("longitude"));
                                        boundaries.add(location);
                                        // The list is saved after each point is added, so once the
                                        // loop ends the stored list holds every point.
                                        prefs.saveBoundariesList(boundaries, "BOUNDARIES");
                                    }
                                } else {
                                    prefs.clearBoundariesList("BOUNDARIES");
                                    ArrayList<Location> boundariesNew = new ArrayList<>();
                                    prefs.saveBoundariesList(boundariesNew, "BOUNDARIES");
                                }

                                JSONArray jsonArray2 = new JSONArray();
                                // usermenus is required; if the key is absent getJSONArray throws
                                // and the login ends with the failure toast, without navigation.
                                jsonArray2 = jsonObject1.getJSONArray("usermenus");
                                dashboardMenus.clear();
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    DashboardMenu menu = new DashboardMenu();
                                    JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                                    menu.setUserTypeId(jsonObject2.getInt("user_type_activities_id"));
                                    menu.setMenuName(jsonObject2.getString("menu_name"));
                                    menu.setDashboardItem(jsonObject2.getString("dashboard_item"));
                                    menu.setSideMenuItem(jsonObject2.getString("sidemenu_item"));
                                    menu.setWidgetMenuItem(jsonObject2.getString("widget_item"));
                                    dashboardMenus.add(menu);
                                }
                                prefs.saveArrayList(dashboardMenus, "USERMENUS");
                                // current_time_stamp is parsed from text to a Long and compared
                                // with the device clock in milliseconds.
                                Long currentTime = Long.valueOf(jsonObject1.optString("current_time_stamp"));
                                Log.e("DIFF1", "..." + currentTime);
                                Log.e("DIFF2", "..." + System.currentTimeMillis());
                                prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
                                // The device clock is used when it is within 30 minutes (1800000
                                // ms) of the server's time; otherwise the server's time is used.
                                // For example, server 1000000 and device 1500000 differ by 500000,
                                // so the device value is stored.
                                if (Math.abs(System.currentTimeMillis() - currentTime) < 1800000) {
                                    prefs.setPrefLong("ACTIVITYDATE", System.currentTimeMillis());
                                } else {
                                    prefs.setPrefLong("ACTIVITYDATE", currentTime);
                                }
                                // Runs only after all preferences above are written, so screens
                                // opened from it can read them.
                                navigateAfterLogin(isPasswordUpdated, roleId, jsonObject1, inTime);
                            }
                        } catch (JSONException e) {
                            Log.e("EXP", "...." + e);
                            Toasty.error(AssamGovStaffLogin.this, "Login failed, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        // Holds the body for onCompleted, which RxJava calls after onNext on a
                        // successful stream.
                        AssamGovStaffLogin.this.response = response;
                    }


                });
    }

    /**
     * Written by onNext and read by onCompleted of loginUser.
     */
    JsonObject response;

    /**
     * Fetches roster details, then routes the user in onCompleted. If the call fails, onError runs
     * instead and the user stays on the login screen.
     */
    private void navigateAfterLogin(int isPasswordUpdated, int roleId, JSONObject jsonObject1, String inTime) {
        ProgressBarDialog.showLoadingDialog(AssamGovStaffLogin.this);
        AppHelper.getInstance(this)
                .getAuthenticatedApi()
                .getRosterDetails()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoosterModel>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String errorData = e.getMessage();
                            new AppHelper(AssamGovStaffLogin.this).handleApiError(errorData);
                        } catch (Exception ex) {
                        }

                    }

                    @Override
                    public void onNext(RoosterModel data) {
                        roosterModel = data;
                        // The roster and punch type lists are saved only when status is 1;
                        // navigation in onCompleted happens whatever the status.
                        if (roosterModel.getStatus() == 1) {
                            prefs.saveRoosterTypeList("ROOSTERLIST", roosterModel.getRosterData().getRoosterTypeList());
                            prefs.savePunchesTypeList("PUNCHESLIST", roosterModel.getRosterData().getPunchTypeMasterList());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        ProgressBarDialog.cancelLoading();
                        // The role test matches any roleId of 1 or more, so every such user with
                        // is_password_updated 0 goes to UpdatePassword first. Example: roleId 2
                        // with flag 0 goes to UpdatePassword, and roleId 2 with flag 1 goes to
                        // HomeStaffActivity.
                        if (isPasswordUpdated == 0 && (roleId == 2 || roleId == 1 || roleId >= 3)) {
                            Intent i = new Intent(AssamGovStaffLogin.this, UpdatePassword.class);
                            i.putExtra("roleId", prefs.getPref("ROLEID"));
                            i.putExtra("from", "login");
                            i.putExtra("user_Id", usernameInput.getText().toString().trim());
                            i.putExtra("organization_id",  String.valueOf(jsonObject1.optInt("organization_id")));
                            startActivity(i);
                            finish();

                        } else if (roleId == 1) {
                            Intent intent = new Intent(AssamGovStaffLogin.this, HomeSchoolActivity.class);
                            startActivity(intent);
                            finish();

                        } else if (roleId == 2) {
                            // INTIME is written again with the same value already stored during
                            // login.
                            prefs.setPref("INTIME", inTime);
                            Intent intent = new Intent(AssamGovStaffLogin.this, HomeStaffActivity.class);

                            startActivity(intent);
                            finish();
                        } else if (roleId >= 3) {
                            prefs.setPref("INTIME", inTime);
                            Intent intent = new Intent(AssamGovStaffLogin.this, WebViewHomePageActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Reached only for roleId 0 or below, including a missing role_id,
                            // which optInt reads as 0. The screen stays open and shows the
                            // ACCESS_DENIED text.
                            Toasty.error(AssamGovStaffLogin.this, prefs.getPref("ACCESS_DENIED"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    // Handle the update info and trigger appropriate action
    private void handleAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // Only UPDATE_AVAILABLE starts a flow. When FLEXIBLE is allowed it takes precedence, and
        // the install listener is registered before that flow begins.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                appUpdateManager.registerListener(installListener);
                startImmediateUpdate(appUpdateInfo);
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Used when FLEXIBLE is not allowed but IMMEDIATE is; startFlexibleUpdate requests
                // the IMMEDIATE flow.
                startFlexibleUpdate(appUpdateInfo);
            }
        }
    }

    // Handle the update status changes
    private void onUpdateStatusChanged(AppUpdateInfo appUpdateInfo) {
        // A download finished while away is announced on resume, even though the listener may not
        // have seen it.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedSnackbar();
        }
        // An update flow already in progress is resumed by requesting the IMMEDIATE flow again
        // through startFlexibleUpdate.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startFlexibleUpdate(appUpdateInfo);
        }
    }

    private void showUpdateDownloadedSnackbar() {
        try {
            // The snackbar is indefinite, so it stays until its action is pressed; it is attached
            // to the window's root view.
            Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.update_downloaded), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.restart, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // completeUpdate installs the downloaded update and restarts the app.
                    appUpdateManager.completeUpdate(); // triggers restart
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.orange));
            snackbar.show();
        } catch (Exception ex) {

        }
        // The listener is removed even if showing the snackbar threw, since the download has
        // already finished.
        unregisterInstallListener();
    }

    /**
     * Shared request code that lets onActivityResult recognise results from both update flows.
     */
    private static final int UPDATE_REQUEST_CODE = 530;

    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // Requests the FLEXIBLE flow. If the flow cannot be launched, the listener registered
            // in handleAppUpdateInfo is removed again.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            unregisterInstallListener();
        }
    }

    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // Requests the IMMEDIATE flow; a launch failure is ignored and no listener is
            // involved.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
        }
    }

    private void unregisterInstallListener() {
        // Null checks let this run from onDestroy or onActivityResult whether or not an update
        // check reached this point.
        if (appUpdateManager != null && installListener != null) {
            appUpdateManager.unregisterListener(installListener);
        }
    }

    /**
     * Builds the login request from trimmed input and passes it to loginUser. The declared crypto
     * exceptions come from AppHelper.encrypt and reach the click handler's catch.
     */
    private void requestLogin() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        JsonObject params = new JsonObject();
        String password = passwordInput.getText().toString().trim();


        // Only the encrypted form of the password is placed in the request.
        String encryptedPassword = AppHelper.encrypt(password);
        params.addProperty("username", usernameInput.getText().toString().trim());
        params.addProperty("password", encryptedPassword);


        try {
            // device_version is the SDK level read in onCreate, and device_model joins
            // manufacturer and model with a space.
            params.addProperty("device_version", sdkVersion);
            params.addProperty("device_model", deviceModel);
            // app_version is a fixed number sent with every login, alongside device_type Mobile.
            params.addProperty("app_version", 10012);
            params.addProperty("device_type", "Mobile");

            loginUser(params);

        } catch (Exception e) {

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result for the update request, such as a cancel, removes the install listener;
        // OK results leave it registered.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.d("FAILED", "Update failed" + resultCode);
                unregisterInstallListener();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the activity is torn down, so the update manager no
        // longer holds this activity's listener.
        unregisterInstallListener();
        super.onDestroy();
    }
}
