/*
 * Lets a signed-in user change their PIN: the typed current value is checked against the copy
 * cached under CURRENT_PASSWORD, all three fields are encrypted with AppHelper.encrypt, and the
 * result is posted with SNO, DISTRICT_ID and the Android ID through the authenticated
 * updatePassword call. On a "success" status the new value is written to preferences and to the
 * Room DAO, the server message is shown, and when the stream completes ROLEID is cleared and
 * AssamGovStaffLogin opens. Skip, the toolbar arrow and back each route to one of three home
 * screens by role. For the inactivity timeout, onPause stamps LOGINTIMESTAMP, onResume checks it
 * and onUserInteraction resets the timer.
 */
package com.calralio.riims.signup;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.ApplicationDao;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.staff.HomeStaffActivity;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

import rx.Subscriber;

public class UpdatePassword extends BaseActivity {

    AppCompatEditText currentPasswordField, newPasswordField, confirmPasswordField;
    TextView submitButton, skipButton,toolbarTitle;
    ImageView downloadIcon;
    /**
     * userId, schoolId and roleId come from Intent extras, and macAddress holds the getAndroidId()
     * value sent as mac_address.
     */
    String userId, schoolId, roleId, macAddress;
    /**
     * Stays 0 when roleId is absent, empty or not numeric, which sends the skip button to the
     * staff home screen.
     */
    int roleIdNumber = 0;
    MySharedPreference prefs;
    /**
     * Cached password, trimmed, used both as the length limit for the current-password field and
     * as the value it must equal.
     */
    private String current;

    /**
     * Finishes this screen and then ends the whole process with System.exit, so nothing from the
     * app stays running.
     */
    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }

    /**
     * Called on every touch or key event, so each interaction registers this activity as the
     * application's logout listener again and restarts the countdown.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Reset the logout timer whenever user interacts with the activity

        ((MyApplication)getApplication()).setLogoutListener(this);;
        ((MyApplication)getApplication()).resetLogoutTimer();
    }
    /**
     * prefs is assigned in onCreate, which runs before the first onResume, so the timeout check
     * always gets a non-null preference store.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Check whether the session has timed out
        checkLogoutTimeout(UpdatePassword.this,prefs);
    }

    /**
     * The stamp is written on every pause so that the next checkLogoutTimeout in onResume can
     * measure how long the screen was away.
     */
    @Override
    protected void onPause() {
        // Update the timestamp when the activity is paused
        prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView; Android refuses window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The up arrow exists because setDisplayHomeAsUpEnabled was called above; SRC_ATOP tints
        // it white.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        currentPasswordField = findViewById(R.id.current_password);
        toolbarTitle = findViewById(R.id.toolbar_name);
        newPasswordField = findViewById(R.id.new_password);
        confirmPasswordField = findViewById(R.id.confirm_password);
        downloadIcon = findViewById(R.id.iv_download);
        downloadIcon.setVisibility(View.GONE);
        submitButton = findViewById(R.id.submit);
        skipButton = findViewById(R.id.tv_skip);
        macAddress = getAndroidId();
        toolbarTitle = findViewById(R.id.toolbar_name);
        roleId = getIntent().getStringExtra("roleId");
        // Parses the role only when it is present and non-empty: "3" gives 3, while "abc" is
        // logged and leaves roleIdNumber at 0.
        if (roleId!=null) {
            try {
                if (roleId.length() > 0) {
                    roleIdNumber = Integer.parseInt(roleId);
                }
            }catch (Exception e){
                Log.e("Exception ","===== "+e.getMessage());
            }
        }
        userId = getIntent().getStringExtra("user_Id");
        schoolId = getIntent().getStringExtra("school_Id");

        prefs = new MySharedPreference(this);
        current = prefs.getPref("CURRENT_PASSWORD").trim();
        toolbarTitle.setText(getResources().getString(R.string.updatePassword));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        String from = getIntent().getStringExtra("from");
        // The "from" extra must be supplied; only the login flow shows Skip, and the drawer in
        // WebViewHomePageActivity passes "navigation", so it stays hidden there.
        if (from.equalsIgnoreCase("login")) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing uses the Intent role: "1" goes to the school home, a parsed value of 3
                // or more (for example "4") goes to the web home, and anything else, including "2"
                // or an unparsed 0, goes to the staff home.
                if (roleId.equalsIgnoreCase("1")) {
                    Intent intent = new Intent(UpdatePassword.this, HomeSchoolActivity.class);
                    startActivity(intent);
                    finish();
                } else if (roleIdNumber >= 3) {
                    Intent intent = new Intent(UpdatePassword.this, WebViewHomePageActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(UpdatePassword.this, HomeStaffActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });


        currentPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Warns on each keystroke once the text is longer than the stored password; with a
                // stored 4-character value, typing a fifth character shows the warning.
                int size = current.length();
                if (s.toString().length() > size){
                    es.dmoral.toasty.Toasty.warning(UpdatePassword.this, "Password length exceeded", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int size = current.length();
                // Checks only when the length matches exactly, and compares ignoring case: with a
                // stored "Ab12", typing "ab12" raises no field error here, but the case-sensitive
                // check on submit still rejects it.
                if (s.toString().length() == size) {
                    if (!s.toString().equalsIgnoreCase(current)) {
                        currentPasswordField.setError("Please enter valid password");
                    }
                }
            }
        });

        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same idea for the confirmation: the mismatch error appears only once both fields
                // have the same length and differ, ignoring case.
                int size = newPasswordField.length();
                if (s.length() == size) {
                    if (!s.toString().equalsIgnoreCase(newPasswordField.getText().toString())) {
                        confirmPasswordField.setError("Password Mismatched");
                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is encrypted or validated offline; only the network toast is shown.
                if (AppHelper.getInstance(UpdatePassword.this).isNetworkAvailable()) {
                    String oldPassEncrypt = "";
                    String newPassEncrypt = "";
                    String confirmPassEncrypt = "";
                    // All three values are encrypted before validation; if encrypt throws, every
                    // value not yet assigned stays an empty string.
                    try {
                            oldPassEncrypt = AppHelper.encrypt(currentPasswordField.getText().toString().trim());
                            newPassEncrypt = AppHelper.encrypt(newPasswordField.getText().toString().trim());
                            confirmPassEncrypt = AppHelper.encrypt(confirmPasswordField.getText().toString().trim());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checks run in a fixed order: empty current, empty new, empty confirm,
                    // encrypted new versus encrypted confirm, then the raw untrimmed current text
                    // against the cached password; only the first failing check shows a toast.
                    if (currentPasswordField.getText().toString().trim().length() == 0) {
                        es.dmoral.toasty.Toasty.error(UpdatePassword.this, "Please Enter Current Pin", Toast.LENGTH_SHORT).show();
                    } else if (newPasswordField.getText().toString().trim().length() == 0) {
                        es.dmoral.toasty.Toasty.error(UpdatePassword.this, "Please Enter New Pin", Toast.LENGTH_SHORT).show();
                    } else if (confirmPasswordField.getText().toString().trim().length() == 0) {
                        es.dmoral.toasty.Toasty.error(UpdatePassword.this, "Please Enter Conform Pin", Toast.LENGTH_SHORT).show();
                    } else if (!newPassEncrypt.equalsIgnoreCase(confirmPassEncrypt)) {
                        es.dmoral.toasty.Toasty.error(UpdatePassword.this, "Pin Not Matched", Toast.LENGTH_SHORT).show();
                    } else if (!currentPasswordField.getText().toString().equals(current)) {
                        es.dmoral.toasty.Toasty.error(UpdatePassword.this, "Please check current password which is invalid", Toast.LENGTH_LONG).show();
                    } else {
                        // The request body combines stored account identifiers with the encrypted
                        // old and new values and the device ID.
                        String sno = prefs.getPref("SNO");
                        String districtCode = prefs.getPref("DISTRICT_ID");

                        JsonObject params = new JsonObject();
                        params.addProperty("sno", sno);
                        params.addProperty("district_id", districtCode);
                        params.addProperty("new_pin", newPassEncrypt);
                        params.addProperty("old_pin", oldPassEncrypt);
                        params.addProperty("mac_address", macAddress);
                        updatePasswordRemote(params, confirmPassEncrypt);
                    }
                } else {
                    es.dmoral.toasty.Toasty.error(UpdatePassword.this, R.string.Error_Network, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Toolbar arrow handler; it uses the same role routing as the back button.
     */
    private void onNavigationClick(View view) {
        navigateToHomeScreen();
    }


    /**
     * Routes by the ROLEID preference, not the Intent role: "1" opens the school home, "2" the
     * staff home, and any other value, including the empty string written after a successful
     * update, opens the web home.
     */
    private void navigateToHomeScreen() {
        if (prefs.getPref("ROLEID").equalsIgnoreCase("1")) {
            Intent intent = new Intent(UpdatePassword.this, HomeSchoolActivity.class);
            startActivity(intent);
            finish();
        } else if (prefs.getPref("ROLEID").equalsIgnoreCase("2")) {
            Intent intent = new Intent(UpdatePassword.this, HomeStaffActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(UpdatePassword.this, WebViewHomePageActivity.class);
            startActivity(intent);
            finish();
        }


    }
    /**
     * Runs the default back handling and then also opens the role's home screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        navigateToHomeScreen();

    }

    /**
     * Shows the loading dialog, runs the request on the IO scheduler and delivers callbacks on the
     * main thread.
     */
    private void updatePasswordRemote(JsonObject params, String confirmPassEncrypt) {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().updatePassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    // Set only by a successful onNext, so onCompleted knows whether to leave for
                    // the login screen.
                    boolean updated = false;

                    @Override
                    public void onError(Throwable e) {
                        // Hides the dialog and hands the exception message to
                        // AppHelper.handleApiError; any exception thrown while handling is
                        // swallowed.
                        ProgressBarDialog.cancelLoading();
                            try {
                                String errorBody = e.getMessage();
                                AppHelper helper = new AppHelper(UpdatePassword.this);
                                helper.handleApiError(errorBody);
                            }
                            catch (Exception ignored){

                            }

                    }

                    @Override
                    public void onCompleted() {
                            // Return to the login screen once the password update succeeds
                            if (!updated) return;
                            new Thread() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(UpdatePassword.this, AssamGovStaffLogin.class);
                                    // Clearing ROLEID makes any later navigateToHomeScreen fall
                                    // into its default branch until a new login writes a role.
                                    prefs.setPref("ROLEID", "");
                                    startActivity(intent);
                                    finish();
                                }
                            }.start();

                    }

                    @Override
                    public void onNext(SuccessModel obj) {
                        ProgressBarDialog.cancelLoading();
                        // The status is compared ignoring case; preferences get the untrimmed
                        // confirm text, while the Room row keyed by userId and the old current
                        // value gets the trimmed text.
                        if (obj.getStatus().equalsIgnoreCase("success")) {
                            updated = true;
                            prefs.setPref("CURRENT_PASSWORD", confirmPasswordField.getText().toString());
                            // The Room update runs on a background executor because Room rejects
                            // main-thread database access by default.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarDialog.cancelLoading();
                                    ApplicationDao userDao = ApplicationRoomDatabase.getDatabase(UpdatePassword.this).wordDao();
                                    userDao.updateLoginpassword(userId,current,confirmPasswordField.getText().toString().trim());
                                }
                            });
                        }
                        // The server message is shown for every reply, whether or not the status
                        // was success.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                es.dmoral.toasty.Toasty.info(UpdatePassword.this, "" + obj.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                });
    }
}
