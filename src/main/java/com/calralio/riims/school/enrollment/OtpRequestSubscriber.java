/*
 * Receives the reply of a send-OTP or verify-OTP call and acts on it in the host activity. onNext
 * closes the loading dialog and stores the reply. onCompleted then parses it and branches on
 * otpSent. A successful verify opens Staff_Face_Enroll and closes this screen. A successful send
 * stores the transaction id and starts a ten-minute OtpCountDownTimer. Any failure shows the
 * server message with a retry dialog. The request is kept so a retry can resend it unchanged.
 */
package com.calralio.riims.school.enrollment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.ProgressBarDialog;

import es.dmoral.toasty.Toasty;

import com.google.gson.JsonObject;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

class OtpRequestSubscriber extends Subscriber<JsonObject> {
    final AadhaarAuthenticationActivity hostActivity;
    final JsonObject request;

    OtpRequestSubscriber(AadhaarAuthenticationActivity activity, JsonObject request) {
        hostActivity = activity;
        this.request = request;
    }

    @Override
    public void onNext(JsonObject response) {
        ProgressBarDialog.cancelLoading();
        // The reply is stored on the activity because onCompleted() reads it from there.
        hostActivity.response = response;
    }

    @Override
    public void onError(Throwable e) {
        // Under RxJava's contract, onCompleted does not follow onError, so otpSent stays unchanged
        // after a failed call.
        ProgressBarDialog.cancelLoading();
        try {
            // Any exception from the error handler is swallowed here.
            new AppHelper(hostActivity).handleApiError(e.getMessage());
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCompleted() {
        try {
            // True means this reply answers a verify call.
            if (hostActivity.otpSent) {
                // The Gson object is converted through its JSON text into an org.json object.
                // optString returns "" for a missing key, so a reply without "status" counts as a
                // failure.
                hostActivity.responseJson = new JSONObject(hostActivity.response.toString());
                if (hostActivity.responseJson.optString("status").equalsIgnoreCase("Success")) {
                    // Stops the countdown so it no longer updates or finishes this activity after
                    // the next screen opens.
                    hostActivity.countDownTimer.cancel();
                    hostActivity.otpInput.getText().clear();
                    hostActivity.timerLabel.setVisibility(View.GONE);
                    Intent intent = new Intent(hostActivity, Staff_Face_Enroll.class);
                    intent.putExtra("IS_ENROLLED", hostActivity.enrolledFlag);
                    intent.putExtra("photo_id", "");
                    intent.putExtra("is_aadhar_verified", true);
                    hostActivity.startActivity(intent);
                    hostActivity.finish();
                } else {
                    // Verify failures show the "message" key, while send failures show "msg".
                    Toasty.error(hostActivity, "" + hostActivity.responseJson.optString("message"), Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(hostActivity);
                    dialog.setMessage(hostActivity.getResources().getString(R.string.retry));
                    dialog.setCancelable(false);
                    // Retry requests a fresh OTP through ResendOtpListener; cancel goes to
                    // RetryCancelListener.
                    dialog.setPositiveButton(hostActivity.getResources().getString(R.string.retry_pos), new ResendOtpListener(this));
                    dialog.setNegativeButton(hostActivity.getResources().getString(R.string.cancel), new RetryCancelListener(this));
                    dialog.create().show();
                }
            } else {
                hostActivity.responseJson = new JSONObject(hostActivity.response.toString());
                if (hostActivity.responseJson.optString("status").equalsIgnoreCase("Success")) {
                    Toasty.success(hostActivity, "" + hostActivity.responseJson.optString("message"), Toast.LENGTH_LONG).show();
                    // Seeds the resend hint countdown at 120 seconds.
                    hostActivity.resendCountdown = 120;
                    hostActivity.transactionId = hostActivity.responseJson.optString("trans_id");
                    hostActivity.titleLabel.setText(hostActivity.getResources().getString(R.string.otp_label));
                    hostActivity.submitButton.setEnabled(true);
                    // 600000 ms is a ten-minute window ticking every 1000 ms; the timer reaches
                    // the activity through this subscriber.
                    hostActivity.countDownTimer = new OtpCountDownTimer(this, 600000, 1000).start();
                } else {
                    Toasty.error(hostActivity, "" + hostActivity.responseJson.optString("msg"), Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(hostActivity);
                    dialog.setMessage(hostActivity.getResources().getString(R.string.retry));
                    dialog.setCancelable(false);
                    // Retry resends the stored request through RetrySendListener.
                    dialog.setPositiveButton(hostActivity.getResources().getString(R.string.retry_pos), new RetrySendListener(this));
                    dialog.setNegativeButton(hostActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
                // Set after any send reply, success or failure, so the next completed reply is
                // read as a verify reply; retries reset it first.
                hostActivity.otpSent = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
