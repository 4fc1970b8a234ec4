package com.calralio.riims.school.enrollment;

import android.content.DialogInterface;

/**
 * Cancel after a failed verify: closes the retry dialog and leaves the screen as it is, so the
 * user can enter the OTP again or resend it.
 */
class RetryCancelListener implements DialogInterface.OnClickListener {
    final OtpRequestSubscriber subscriber;

    RetryCancelListener(OtpRequestSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
