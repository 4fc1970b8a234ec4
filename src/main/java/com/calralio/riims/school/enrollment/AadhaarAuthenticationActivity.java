/*
 * Runs an OTP identity check for a staff user. On creation it requests an OTP at once. When the
 * user submits six digits, it sends a verify call carrying the transaction id from the earlier
 * reply. Both calls build a JsonObject, store an RxJava observable in requestObservable and pass
 * through sendRequest, which subscribes an OtpRequestSubscriber. That subscriber treats the reply
 * as a send or a verify reply by reading the shared otpSent flag. The subscriber, the timer and
 * the dialog listeners all read and write this activity's package-visible fields directly.
 */
package com.calralio.riims.school.enrollment;

import static android.Manifest.permission.CAMERA;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import com.google.gson.JsonObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class AadhaarAuthenticationActivity extends BaseActivity {

    TextView timerLabel,resendButton,resendHintLabel,titleLabel;
    TextView toolbarTitle;
    private JsonObject request;
    JsonObject response;
    private Observable<JsonObject> requestObservable;
    /**
     * Seconds shown in the resend hint: set to 120 after a successful send, decremented on each
     * timer tick while resend is locked, and set to 0 once it unlocks.
     */
    int resendCountdown;
    CardView submitButton;
    PinEntryEditText otpInput;
    /**
     * Wall-clock time of the latest countdown tick, written by OtpCountDownTimer.
     */
    long lastTickMillis;
    private String photoPath;
    /**
     * False means the next completed reply is handled as a send-OTP reply, true means it is
     * handled as a verify reply.
     */
    boolean otpSent = false;
    long userId;
    /**
     * Null until a send reply succeeds, which is why every cancel elsewhere is null-checked.
     */
    CountDownTimer countDownTimer;
    JSONObject responseJson;
    MySharedPreference preferences;
    /**
     * Filled from "trans_id" in a successful send reply and echoed back in the verify request.
     */
    String transactionId;
    /**
     * Passed on unchanged to the face enrolment screen.
     */
    String enrolledFlag;
    private ImageView downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_aadhaar_auth_layout);
        TextView tvClickEvent = findViewById(R.id.tv_click_event);
        TextView tvHint = findViewById(R.id.tv_hint);
        otpInput = findViewById(R.id.et_otp_pin);
        resendButton = findViewById(R.id.tv_resend_otp);
        resendHintLabel = findViewById(R.id.tv_resend_otp_hint_text);
        timerLabel = findViewById(R.id.tv_timer);
        titleLabel = findViewById(R.id.tv_title_label);
        submitButton = findViewById(R.id.submit);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        downloadButton = findViewById(R.id.iv_download);
        downloadButton.setVisibility(View.GONE);
        enrolledFlag = getIntent().getStringExtra("IS_ENROLLED");

        // Defaults to 0 when the starting intent carries no "user_id".
        userId = getIntent().getLongExtra("user_id",0);

        setSupportActionBar(toolbar);
        preferences = new MySharedPreference(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Resending cancels any running countdown and marks the next reply as a send reply;
        // requestOtp then disables this button again.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                resendButton.setEnabled(true);
                otpSent = false;
                requestOtp();
            }
        });
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
        toolbarTitle = findViewById(R.id.toolbar_name);
        toolbarTitle.setText(getResources().getString(R.string.aadhaar_authentication));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty input and one shorter than six characters get separate errors; for
                // example "12345" gets the six-digit error and no request is made.
                if (otpInput.getText().length() == 0) {
                    es.dmoral.toasty.Toasty.error(AadhaarAuthenticationActivity.this, "OTP Number shouldn't be empty", Toast.LENGTH_LONG).show();
                }
                else if(otpInput.getText().length() < 6){
                    es.dmoral.toasty.Toasty.error(AadhaarAuthenticationActivity.this,"OTP must have 6 digits",Toast.LENGTH_LONG).show();
                }
                else{
                    request = new JsonObject();
                    request.addProperty("trans_id",transactionId);
                    request.addProperty("user_id",userId);
                    // The OTP is sent as a number, so leading zeros are dropped: "004567" goes out
                    // as 4567.
                    request.addProperty("otp",Long.parseLong(otpInput.getText().toString()));
                    // The call runs on the io scheduler and is observed on the main thread, so the
                    // subscriber can update views.
                    requestObservable = AppHelper.getInstance(AadhaarAuthenticationActivity.this).getAuthenticatedApi()
                            .verifyOtp(request)
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    sendRequest(request);
                }
            }
        });
        // The first OTP is requested as soon as the screen is built.
        requestOtp();
    }

    /**
     * Builds the send-OTP request (mode "OTP", user_type "staff", empty pid_data and class_id,
     * school id from preferences) and sends it. The resend button is then greyed out until the
     * countdown or a retry enables it.
     */
    void requestOtp(){
        request = new JsonObject();
        request.addProperty("pid_data", "");
        request.addProperty("user_id", userId);
        request.addProperty("mode","OTP");
        request.addProperty("user_type", "staff");
        request.addProperty("class_id", "");
        request.addProperty("school_id", preferences.getPref("SCHOOL_ID"));
        requestObservable = AppHelper.getInstance(AadhaarAuthenticationActivity.this)
                .getAuthenticatedApi().sendOtp(request)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        sendRequest(request);
        resendButton.setEnabled(false);
        resendButton.setTextColor(getResources().getColor(R.color.black_overlay, null));
        System.currentTimeMillis();
    }

    /**
     * Subscribes whatever requestObservable currently holds, so callers must assign it first. The
     * request argument only goes to the subscriber for later retries, and the loading dialog shown
     * here is closed in the subscriber's onNext or onError.
     */
    void sendRequest(JsonObject request){
        ProgressBarDialog.showLoadingDialog(this);
        requestObservable.subscribe(new OtpRequestSubscriber(AadhaarAuthenticationActivity.this,request));
    }

    /**
     * Toolbar back: removes the captured photo file if a path was set, then closes the screen.
     */
    private void onNavigateBack(View view) {

        if(photoPath != null)
            deletePhoto(photoPath);

        finish();
    }

    /**
     * A grant needs no action; a denial closes the activity.
     */
    private void requestCameraPermission() {

        Permissions.check(this, new String[]{CAMERA}, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }
        });
    }

    /**
     * Logs whether the delete worked; it is false when the file is missing or cannot be removed.
     */
    public void deletePhoto(String fileName) {
        File file = new File(fileName);

        boolean deleted;

        deleted = file.delete();

        Log.e("Delete", ".." + deleted);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (photoPath != null)
            deletePhoto(photoPath);
        finish();

    }

    /**
     * Camera permission is only requested when isAutoTimeEnabled returns true and the device runs
     * API 23 or later, where runtime permissions apply.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isAutoTimeEnabled(this)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission();
            }
        }
    }
}
