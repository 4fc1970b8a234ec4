/*
 * Lets a signed-in user replace their PIN. The submit handler checks connectivity and the three
 * fields, then builds a JSON body, and changePassword sends it through the shared API on an IO
 * thread while a loading dialog is shown. Results come back on the main thread. A success status
 * clears the fields and, once the stream completes, opens the staff login screen and closes this
 * one. Failures and non-success replies keep the user here with a message.
 */
package com.calralio.riims;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.signup.AssamGovStaffLogin;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

public class ChangePassword_Activity extends BaseActivity {
    EditText currentPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    TextView submitButton;
    MySharedPreference prefs;
    TextView toolbarTitle;


    /**
     * Bound to the toolbar's navigation icon in onCreate; the view argument is ignored and the
     * screen simply finishes.
     */
    private void goBack(final View view) {
        ChangePassword_Activity.this.finish();
    }

    public void changePassword(final JsonObject params) {
        // The dialog is shown before the request starts; onNext and onError each cancel it when a
        // reply or failure arrives.
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).createBaseApi().changePassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    // Carries the outcome of onNext to onCompleted; it stays false unless the
                    // reply status was success, so only a successful change leads to the login
                    // redirect.
                    private boolean changed;

                    @Override
                    public void onError(final Throwable t) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            // The raw exception message is handed to the shared API error handler,
                            // and any exception thrown while doing so is caught and dropped.
                            String err = t.getMessage();
                            new AppHelper(ChangePassword_Activity.this).handleApiError(err);
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onNext(final SuccessModel response) {
                        ProgressBarDialog.cancelLoading();
                        // Status is compared ignoring case, so Success or SUCCESS also count. The
                        // server message is toasted either way, and the string concatenation turns
                        // a null message into the text null.
                        if (response.getStatus().equalsIgnoreCase("success")) {
                            changed = true;
                            currentPasswordField.setText("");
                            newPasswordField.setText("");
                            confirmPasswordField.setText("");
                        }
                        Toasty.info(ChangePassword_Activity.this,response.getMsg() + "",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        // Under the RxJava 1 contract, onCompleted follows a normal end of stream
                        // and is not called after onError, so a failed request never reaches this
                        // redirect.
                        if (!changed) {
                            return;
                        }
                        // After a successful change the user is sent to the staff login screen and
                        // this activity finishes, so back does not return to the emptied form.
                        Intent i = new Intent(ChangePassword_Activity.this, AssamGovStaffLogin.class);
                        startActivity(i);
                        ChangePassword_Activity.this.finish();
                    }
                });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it and the
        // fullscreen flags come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_change_password);
        toolbarTitle = findViewById(R.id.toolbar_name);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
        this.currentPasswordField = this.findViewById(R.id.current_password);
        this.newPasswordField = this.findViewById(R.id.new_password);
        this.confirmPasswordField = this.findViewById(R.id.confirm_password);
        this.submitButton = this.findViewById(R.id.submit);
        this.prefs = new MySharedPreference(this);
        toolbarTitle.setText(getResources().getString(R.string.changepassword));
        toolbar.setNavigationOnClickListener(view -> ChangePassword_Activity.this.goBack(view));
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Connectivity is checked before any field is read, so a tap while offline only
                // shows the connection toast and nothing is validated or sent.
                if (AppHelper.getInstance(ChangePassword_Activity.this).isNetworkAvailable()) {
                    final String currentPassword = ChangePassword_Activity.this.currentPasswordField.getText().toString();
                    final String newPassword = ChangePassword_Activity.this.newPasswordField.getText().toString();
                    final String confirmPassword = ChangePassword_Activity.this.confirmPasswordField.getText().toString();
                    // Checks run in order and stop at the first failure: empty current, empty new,
                    // empty confirm, then mismatch. For example, new 1234 with confirm 1243 passes
                    // the emptiness checks and stops with Pin Not Matched.
                    if (currentPassword.length() == 0) {
                        Toasty.error(ChangePassword_Activity.this,"Please Enter Current Pin",Toast.LENGTH_SHORT).show();
                    } else if (newPassword.length() == 0) {
                        Toasty.error(ChangePassword_Activity.this,"Please Enter New Pin",Toast.LENGTH_SHORT).show();

                    } else if (confirmPassword.length() == 0) {
                        Toasty.error(ChangePassword_Activity.this,"Please Enter Conform Pin",Toast.LENGTH_SHORT).show();

                    }else if(!newPassword.equals(confirmPassword)) {
                        Toasty.error(ChangePassword_Activity.this,"Pin Not Matched",Toast.LENGTH_SHORT).show();
                    } else {
                        final JsonObject params = new JsonObject();
                        params.addProperty("old_pin", currentPassword);
                        params.addProperty("new_pin", newPassword);
                        // The device identifier and serial number are read from preferences
                        // written elsewhere; the key MAC_AADDRESS must match the one the splash
                        // screen writes.
                        params.addProperty("mac_address", ChangePassword_Activity.this.prefs.getPref("MAC_AADDRESS"));
                        params.addProperty("sno", ChangePassword_Activity.this.prefs.getPref("SNO"));
                        ChangePassword_Activity.this.changePassword(params);
                    }
                } else {
                    Toasty.error(ChangePassword_Activity.this,"Please check internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
