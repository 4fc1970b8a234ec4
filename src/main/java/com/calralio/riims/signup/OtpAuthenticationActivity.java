/*
 * Drives a three-step screen for resetting a login PIN: the user enters a mobile number to request
 * an OTP, types the OTP to verify it, then enters and confirms a new PIN. The button handlers
 * check input and call one of three RxJava requests, which run on the IO scheduler and deliver
 * results on the main thread. Each result updates the three step flags and calls
 * updateStepVisibility, so one step layout shows at a time. The OTP response fills otpData, whose
 * identifiers are sent again with the verify and set-PIN calls. A single 30-second CountDownTimer
 * gates the resend link.
 */
package com.calralio.riims.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

import otp.OtpDetails;
import otp.StatusResponse;

import rx.schedulers.Schedulers;

/**
 * Returns to the AssamGovStaffLogin screen once the PIN has been set, or when the user leaves
 * before any OTP has been received.
 */
public class OtpAuthenticationActivity extends BaseActivity {

    ImageView backIcon;
    TextView generateOtpButton, verifyOtpButton, setPasswordButton, resendOtpView, timerText,showPasswordText;
    LinearLayout mobileNumberLayout, otpVerificationLayout, resetPasswordLayout,showHideLayout;
    PinEntryEditText otpPinEntry;
    EditText mobileNumberField, newPasswordField, confirmPasswordField;
    /**
     * Filled by requestOtp's onNext and read by the verify and set-PIN handlers; a field is
     * overwritten only when the response carries it, so values from an earlier request remain if a
     * later one omits them.
     */
    OtpDetails otpData = new OtpDetails();
    /**
     * Written by requestOtp's onNext and read by its onCompleted; like otpData, it keeps earlier
     * values for any key a later response lacks.
     */
    StatusResponse apiResponse = new StatusResponse();
    /**
     * One of these three flags is expected to be true at a time; updateStepVisibility changes
     * nothing for any other combination.
     */
    boolean isMobileStep = true;
    boolean isOtpStep = false;
    boolean isPasswordStep = false;
    MySharedPreference preferences;
    /**
     * Raw verify response, stored by onNext and parsed later in onCompleted.
     */
    JsonObject savedResponse;
    ImageView showHideIcon;
    /**
     * Tracks whether both PIN fields currently show plain text; starts masked.
     */
    boolean passwordVisible = false;
    int timeoutMillis = 30000;
    /**
     * Derived from the timeout: 30000 / 1000 gives 30 seconds, counted down by one on each timer
     * tick.
     */
    int remainingSeconds = timeoutMillis / 1000; //30s
    /**
     * Built in onCreate; if construction throws it stays null, and every later start() call then
     * throws and is caught and logged.
     */
    CountDownTimer countDownTimer = null;


    /**
     * Binds views and attaches all click handlers; it must run after setContentView, since the
     * lookups here need the inflated layout.
     */
    private void initViews() {
        backIcon = findViewById(R.id.iv_back);
        mobileNumberLayout = findViewById(R.id.lly_mobile_number);
        otpVerificationLayout = findViewById(R.id.lly_otp_verification);
        resetPasswordLayout = findViewById(R.id.lly_reset_password);
        generateOtpButton = findViewById(R.id.generate_otp);
        verifyOtpButton = findViewById(R.id.verify_otp);
        setPasswordButton = findViewById(R.id.set_password);
        otpPinEntry = findViewById(R.id.et_otp_pin);
        mobileNumberField = findViewById(R.id.et_mobile_number);
        newPasswordField = findViewById(R.id.et_new_password);
        confirmPasswordField = findViewById(R.id.et_confirm_password);

        resendOtpView = findViewById(R.id.tv_resend_otp);
        // The resend link starts hidden; the countdown's onFinish reveals it.
        resendOtpView.setVisibility(View.GONE);
        showHideIcon = (ImageView) findViewById(R.id.iv_show_and_hide);
        showPasswordText = (TextView)findViewById(R.id.tv_show_password);
        showHideLayout = (LinearLayout)findViewById(R.id.lly_hide_and_show);
        timerText = (TextView)findViewById(R.id.tv_timer);

        showHideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles both PIN fields together: adding TYPE_TEXT_VARIATION_PASSWORD masks the
                // text, while plain TYPE_CLASS_TEXT shows it, and the checkbox icon and label
                // follow.
                if (passwordVisible){
                    passwordVisible = false;
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showHideIcon.setBackgroundResource(R.drawable.unchecked_checkbox);
                    showPasswordText.setText(getString(R.string.show_password));
                }
                else  {
                    passwordVisible = true;
                    showHideIcon.setBackgroundResource(R.drawable.checked_checkbox);
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    showPasswordText.setText(getString(R.string.hide_password));
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle back button action
                if (otpData != null && otpData.getOtp() != null && otpData.getOtp().length() > 0) {
                    // A non-empty OTP in otpData means a response carrying an OTP has arrived, so
                    // leaving asks for confirmation; otherwise the screen goes straight back to
                    // the login screen. onBackPressed applies the same check.
                    AppHelper.getInstance(OtpAuthenticationActivity.this).showConfirmDialog("Are sure you want to go back without verification/set password ?",
                            OtpAuthenticationActivity.this, getResources().getString(R.string.yes), getResources().getString(R.string.no));
                } else {
                    Intent intent = new Intent(OtpAuthenticationActivity.this, AssamGovStaffLogin.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        generateOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle generate OTP action
                if (AppHelper.getInstance(OtpAuthenticationActivity.this).isNetworkAvailable()) {
                    // Only the length is checked: a ten-character entry passes and a
                    // nine-character one is rejected.
                    if (mobileNumberField.getText().toString().length() > 9) {
                        try {
                            JsonObject params = new JsonObject();
                            params.addProperty("mobile_number", mobileNumberField.getText().toString());//Step 1
                            OtpAuthenticationActivity.this.requestOtp(params, OtpAuthenticationActivity.this);
                        }catch (Exception e1){
                            ProgressBarDialog.cancelLoading();
                            Log.e("--------- ", "----Exception----- " + e1.getMessage());
                        }
                    }else {
                        Toasty.error(OtpAuthenticationActivity.this, "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    showNoNetworkDialog();
                }
            }
        });

        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle verify OTP action
                if (otpPinEntry.getText().length() == 0) {
                    Toasty.error(OtpAuthenticationActivity.this, "OTP Number shouldn't be empty", Toast.LENGTH_LONG).show();
                } else if (otpPinEntry.getText().length() < String.valueOf(otpData.getOtp()).length()) {
                    Toasty.error(OtpAuthenticationActivity.this, "OTP must have " + String.valueOf(otpData.getOtp()).length() + " digits", Toast.LENGTH_LONG).show();
                } else {
                    JsonObject params = new JsonObject();
                    // Sends back the identifiers received with the OTP so the server can tie this
                    // attempt to that request.
                    params.addProperty("sno", otpData.getSno());
                    params.addProperty("district_id", otpData.getDistrictId());
                    params.addProperty("role_id", otpData.getRoleId());
                    params.addProperty("audit_id", otpData.getAuditId());
                    params.addProperty("OTP", otpPinEntry.getText().toString());
                    OtpAuthenticationActivity.this.verifyOtp(OtpAuthenticationActivity.this, params);

                    // Stops the resend countdown while verification runs; a successful verify
                    // starts it again in onCompleted.
                    if (countDownTimer != null){
                        countDownTimer.cancel();
                    }
                }

            }
        });

        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle set password action
                if (AppHelper.getInstance(OtpAuthenticationActivity.this).isNetworkAvailable()) {
                    // Both fields are compared as exact strings; an empty field or a mismatch
                    // stops here before any request is made.
                    String newPin = newPasswordField.getText().toString();
                    String confirmPin = confirmPasswordField.getText().toString();
                    if (newPin.length() == 0) {
                        Toasty.error(OtpAuthenticationActivity.this, "Please Enter New Pin", Toast.LENGTH_SHORT).show();
                    } else if (confirmPin.length() == 0) {
                        Toasty.error(OtpAuthenticationActivity.this, "Please Enter Conform Pin", Toast.LENGTH_SHORT).show();
                    } else if (!newPin.equals(confirmPin)) {
                        Toasty.error(OtpAuthenticationActivity.this, "Pin Not Matched", Toast.LENGTH_SHORT).show();
                    } else {
                        JsonObject params = new JsonObject();
                        // If encryption throws, encPin stays null and the request is still built
                        // and sent with new_pin left null.
                        String encPin = null;
                        try {
                            encPin = AppHelper.encrypt(newPin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        params.addProperty("new_pin", encPin);
                        // Reads the value stored earlier under this preference key; the key is
                        // used as it is spelled.
                        params.addProperty("mac_address", preferences.getPref("MAC_AADDRESS"));
                        params.addProperty("sno", otpData.getSno());
                        params.addProperty("district_id", otpData.getDistrictId());
                        params.addProperty("role_id", otpData.getRoleId());
                        params.addProperty("audit_id", otpData.getAuditId());
                        setNewPassword(params);
                    }
                } else {
                    showNoNetworkDialog();
                }


            }
        });

        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle resend OTP click
                if (mobileNumberField.getText().toString().length() > 9) {
                    try {
                        // Cancelling first means the start() in requestOtp's onCompleted begins a
                        // fresh 30-second run.
                        if (countDownTimer != null){
                            countDownTimer.cancel();
                        }
                        JsonObject params = new JsonObject();
                        params.addProperty("mobile_number", mobileNumberField.getText().toString());//Step 1
                        OtpAuthenticationActivity.this.requestOtp(params, OtpAuthenticationActivity.this);
                    }catch (Exception e1){
                    }
                }else {
                    Toasty.error(OtpAuthenticationActivity.this, "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Maps the three flags to layout visibility; each valid combination shows one layout and hides
     * the other two.
     */
    private void updateStepVisibility() {
        if (isMobileStep && !isOtpStep && !isPasswordStep) {
            // Only "Mobile Number" step is visible
            mobileNumberLayout.setVisibility(View.VISIBLE);
            otpVerificationLayout.setVisibility(View.GONE);
            resetPasswordLayout.setVisibility(View.GONE);
        } else if (!isMobileStep && isOtpStep && !isPasswordStep) {
            // Only "OTP Verification" step is visible
            mobileNumberLayout.setVisibility(View.GONE);
            otpVerificationLayout.setVisibility(View.VISIBLE);
            resetPasswordLayout.setVisibility(View.GONE);
        } else if (!isMobileStep && !isOtpStep && isPasswordStep) {
            // Only "Reset Password" step is visible
            mobileNumberLayout.setVisibility(View.GONE);
            otpVerificationLayout.setVisibility(View.GONE);
            resetPasswordLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens a loader and relies on the Rx order of onNext then onCompleted: onNext parses the
     * reply into apiResponse and otpData, and onCompleted reads them to choose the next step.
     * After an error onCompleted is not called, so onError closes the loader itself, returns to
     * the mobile step and passes the message to handleApiError.
     */
    private void requestOtp(JsonObject params, final Context context) {
        Log.e("--------- ", "----request----- " + params.toString());
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper.getInstance(context).createBaseApi().generateOtp(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.e("--------- ", "----onError----- " + e.getMessage());
                        ProgressBarDialog.cancelLoading();
                        try {
                            isMobileStep = true;
                            isOtpStep = false;
                            isPasswordStep = false;
                            updateStepVisibility();
                            final String message = e.getMessage();
                            new AppHelper(OtpAuthenticationActivity.this).handleApiError(message);
                        }catch (Exception e1){}
                    }

                    @Override
                    public void onCompleted() {
                        Log.e("--------- ", "----onCompleted----- ");
                        ProgressBarDialog.cancelLoading();
                        // Status 1 moves to the OTP step and starts the resend countdown; any
                        // other value, including the 0 set when parsing fails, keeps the mobile
                        // step and shows the server message as an error.
                        if (OtpAuthenticationActivity.this.apiResponse != null && OtpAuthenticationActivity.this.apiResponse.getStatus() == 1) {
                            /**Start-Timer*/
                            try {
                                countDownTimer.start();
                            }catch (Exception e1){
                                Log.e("--------- ", "----Exception----- " + e1.getMessage());
                            }
                            /**End-Timer*/
                            isMobileStep = false;
                            isOtpStep = true;
                            isPasswordStep = false;
                            updateStepVisibility();

                            Toasty.success(OtpAuthenticationActivity.this, "" + apiResponse.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            isMobileStep = true;
                            isOtpStep = false;
                            isPasswordStep = false;
                            updateStepVisibility();

                            Toasty.error(OtpAuthenticationActivity.this, "" + apiResponse.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        JSONObject responseObj;
                        try {
                            // Converts the Gson tree to org.json through its string form so the
                            // has and opt helpers can be used.
                            responseObj = new JSONObject(response.toString());
                            if (responseObj.has("status")) {
                                // Keys missing from the reply leave the previous values in
                                // apiResponse and otpData untouched.
                                apiResponse.setStatus(responseObj.optInt("status"));
                            }

                            if (responseObj.has("message")) {
                                apiResponse.setMessage(responseObj.optString("message"));
                            }
                            if (responseObj.has("data")) {
                                JSONObject userDataObj = responseObj.getJSONObject("data");
                                if (userDataObj.has("sno")) {
                                    otpData.setSno(userDataObj.optInt("sno"));
                                }
                                if (userDataObj.has("OTP")) {
                                    otpData.setOtp(userDataObj.optString("OTP"));
                                }
                                if (userDataObj.has("audit_id")) {
                                    otpData.setAuditId(userDataObj.optInt("audit_id"));
                                }
                                if (userDataObj.has("role_id")) {
                                    otpData.setRoleId(userDataObj.optString("role_id"));
                                }
                                if (userDataObj.has("district_id")) {
                                    otpData.setDistrictId(userDataObj.optString("district_id"));
                                }


                            }
                        } catch (Exception unused) {
                            // A parse failure forces status 0 so onCompleted takes the error
                            // branch.
                            apiResponse.setStatus(0);
                        }
                        // The response carries the OTP, so its content is not logged
                        Log.e("--------- ", "----onNext----- ");
                    }
                });

    }

    /**
     * Posts the entered OTP with the stored identifiers; onNext only keeps the raw reply in
     * savedResponse, and onCompleted parses it and picks the next step once the stream has
     * finished.
     */
    private void verifyOtp(final Context context, JsonObject params) {
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper.getInstance(context).createBaseApi().verifyOtp(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.e("--------- ", "----onError----- " + e.getMessage());
                        ProgressBarDialog.cancelLoading();
                        try {
                            // A network or HTTP failure sends the user back to the mobile step, so
                            // a new OTP has to be requested.
                            isMobileStep = true;
                            isOtpStep = false;
                            isPasswordStep = false;
                            updateStepVisibility();
                            final String message = e.getMessage();
                            new AppHelper(OtpAuthenticationActivity.this).handleApiError(message);
                        }catch (Exception e1){}
                    }

                    @Override
                    public void onCompleted() {
                        Log.e("--------- ", "----onCompleted----- ");
                        ProgressBarDialog.cancelLoading();

                        int status = 0;
                        String message = "";

                        try {
                            // If savedResponse is still null, toString throws and the empty catch
                            // below swallows it, leaving the current step on screen with the
                            // loader closed.
                            JSONObject responseObj = new JSONObject(OtpAuthenticationActivity.this.savedResponse.toString());
                            // optInt gives 0 when status is absent, so such a reply is treated as
                            // a failure.
                            status = responseObj.optInt("status");
                            message = responseObj.optString("message");
                            String JWT = responseObj.optString("token");

                            if (status == 1) {
                                // The token goes into preferences only on status 1, before the
                                // screen moves to the PIN step.
                                preferences.setPref("JWT_ACCESSTOKEN", JWT);

                                /**Start-Timer*/
                                try {
                                    countDownTimer.start();
                                }catch (Exception e1){
                                    Log.e("--------- ", "----Exception----- " + e1.getMessage());
                                }
                                /**End-Timer*/
                                isMobileStep = false;
                                isOtpStep = false;
                                isPasswordStep = true;
                                updateStepVisibility();

                                Toasty.success(OtpAuthenticationActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // A rejected OTP keeps the OTP step so the user can retry or use
                                // the resend link.
                                isMobileStep = false;
                                isOtpStep = true;
                                isPasswordStep = false;
                                updateStepVisibility();
                                Toasty.error(OtpAuthenticationActivity.this, "" + message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        savedResponse = response;
                    }
                });

    }

    /**
     * Sends the new PIN through the PIN API. The subscriber's pinChanged flag is set in onNext
     * only when the status equals "success", ignoring case, and onCompleted leaves for the login
     * screen only when it is set. Any other status shows the message and stays on the PIN step.
     * onError reports through handleApiError and does not navigate.
     */
    public void setNewPassword(JsonObject param) {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).createPinApi().setNewPin(param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            // Held by this subscriber alone, so each call to setNewPassword starts with it false.
            boolean pinChanged = false;

            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                try {
                    final String message = e.getMessage();
                    new AppHelper(OtpAuthenticationActivity.this).handleApiError(message);
                } catch (Exception unused) {

                }
            }

            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                if (!pinChanged) {
                    return;
                }
                Intent intent = new Intent(OtpAuthenticationActivity.this, AssamGovStaffLogin.class);
                OtpAuthenticationActivity.this.startActivity(intent);
                OtpAuthenticationActivity.this.finish();
            }

            @Override
            public void onNext(SuccessModel successModel) {
                ProgressBarDialog.cancelLoading();
                if (successModel.getStatus().equalsIgnoreCase("success")) {
                    // The fields are cleared only on success, so after a rejection the user can
                    // correct the entered PIN.
                    OtpAuthenticationActivity.this.newPasswordField.setText("");
                    OtpAuthenticationActivity.this.confirmPasswordField.setText("");
                    Toasty.success(OtpAuthenticationActivity.this, "" + successModel.getMessage(), Toast.LENGTH_SHORT).show();
                    pinChanged = true;
                } else {
                    Toasty.error(OtpAuthenticationActivity.this, "" + successModel.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back Button
     **/
    @Override
    public void onBackPressed() {

        // Does not call super, so back never simply closes the screen: it asks for confirmation
        // once an OTP has been received, and otherwise opens the login screen and finishes.
        if (otpData != null && otpData.getOtp() != null && otpData.getOtp().length() > 0) {
            AppHelper.getInstance(OtpAuthenticationActivity.this).showConfirmDialog("Are sure you want to go back without verification/set password ?",
                    OtpAuthenticationActivity.this, getResources().getString(R.string.yes), getResources().getString(R.string.no));
        } else {
            Intent intent = new Intent(OtpAuthenticationActivity.this, AssamGovStaffLogin.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_authentication);

        preferences = new MySharedPreference(OtpAuthenticationActivity.this);
        new Handler();
        /**Start-Timer*/
        try {
            // Created before initViews, but its callbacks touch timerText and resendOtpView only
            // after start(), which runs later in a request callback once the views are bound. Its
            // duration is read from timeoutMillis here, when the timer is built.
            countDownTimer = new CountDownTimer(timeoutMillis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    final NumberFormat f = new DecimalFormat("00");
                    // Splits the remaining time into minutes and seconds, e.g. 25000 ms gives 0
                    // and 25, shown as 00:25 through the two-digit DecimalFormat.
                    long min = (millisUntilFinished / 60000) % 60;
                    long sec = (millisUntilFinished / 1000) % 60;
                    // remainingSeconds drops by one on each tick; when it reaches 0, the text is
                    // cleared and both counters go back to 30 seconds.
                    if (--remainingSeconds <= 0) {
                        timerText.setText("");
                        remainingSeconds = 30;
                        timeoutMillis = 30000;
                        resendOtpView.setVisibility(View.VISIBLE);
                    } else {
                        timerText.setText("You can resend OTP after : " + f.format(min) + ":" + f.format(sec));
                    }
                    resendOtpView.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    // Resets both counters to 30 seconds for the next start() and reveals the
                    // resend link so another OTP can be requested.
                    timerText.setText("");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    remainingSeconds = 30;
                    timeoutMillis = 30000;
                    resendOtpView.setVisibility(View.VISIBLE);
                }
            };
        }catch (Exception e1){
            Log.e("countDownTimer", "countDownTimer ========== "+e1.getMessage());
        }
        /**End-Timer*/

        initViews();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
