/*
 * Handles the retry button after a failed OTP send. It closes the dialog, stops any countdown and
 * clears the input. It then resets otpSent, which the failed reply had set to true.
 */
package com.calralio.riims.school.enrollment;

import android.content.DialogInterface;

class RetrySendListener implements DialogInterface.OnClickListener {
    final OtpRequestSubscriber subscriber;

    RetrySendListener(OtpRequestSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (subscriber.hostActivity.countDownTimer != null)
            subscriber.hostActivity.countDownTimer.cancel();
        subscriber.hostActivity.resendButton.setEnabled(true);
        subscriber.hostActivity.otpInput.getText().clear();
        subscriber.hostActivity.otpSent = false;
        // sendRequest subscribes whatever requestObservable holds; the stored request is only
        // handed to the new subscriber for any later retry.
        subscriber.hostActivity.sendRequest(subscriber.request);
    }
}
