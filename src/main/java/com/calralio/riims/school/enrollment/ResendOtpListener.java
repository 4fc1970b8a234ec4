/*
 * Handles the retry button after a failed verification. It closes the dialog, clears the typed OTP
 * and stops any countdown. It then asks the activity for a fresh OTP, resetting otpSent first so
 * the new reply is handled as a send reply.
 */
package com.calralio.riims.school.enrollment;

import android.content.DialogInterface;

class ResendOtpListener implements DialogInterface.OnClickListener {
    final OtpRequestSubscriber subscriber;

    ResendOtpListener(OtpRequestSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        subscriber.hostActivity.otpSent = false;
        subscriber.hostActivity.otpInput.getText().clear();
        if (subscriber.hostActivity.countDownTimer != null)
            subscriber.hostActivity.countDownTimer.cancel();
        subscriber.hostActivity.resendButton.setEnabled(true);
        subscriber.hostActivity.requestOtp();
    }
}
