/*
 * Counts down the OTP validity window, once per interval. Each tick rewrites the host activity's
 * timer label and locks or unlocks its resend controls. When the time runs out, it closes the
 * activity.
 */
package com.calralio.riims.school.enrollment;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.calralio.riims.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class OtpCountDownTimer extends CountDownTimer {
    final OtpRequestSubscriber subscriber;

    OtpCountDownTimer(OtpRequestSubscriber subscriber, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.subscriber = subscriber;
    }

    public void onTick(long millis) {
        String hms;
        NumberFormat f = new DecimalFormat("00");
        // Splits the remaining time into minutes and seconds; for example 599000 ms gives 9 and
        // 59, shown as "09:59".
        long min = (millis / 60000) % 60;
        long sec = (millis / 1000) % 60;
        long milli = (millis / 1000);
        Log.e("MILLI", ".." + sec);
        Log.e("MILLI12", ".." + milli);
        Log.e("MILLI13", ".." + sec);
        subscriber.hostActivity.lastTickMillis = System.currentTimeMillis();
        Log.e("DATA1", "...." + subscriber.hostActivity.lastTickMillis);
        hms = f.format(min) + ":" + f.format(sec);
        subscriber.hostActivity.timerLabel.setText(hms);
        // The label with its colon removed is read as a number. "08:00" becomes 800 and unlocks
        // resend, while "08:01" becomes 801 and keeps it locked, so in a 600000 ms window resend
        // unlocks after about two minutes.
        if (Long.valueOf(subscriber.hostActivity.timerLabel.getText().toString().replace(":", "")) <= 800) {
            subscriber.hostActivity.resendCountdown = 0;
            subscriber.hostActivity.resendHintLabel.setVisibility(View.GONE);
            subscriber.hostActivity.resendButton.setEnabled(true);
            subscriber.hostActivity.resendButton.setTextColor(subscriber.hostActivity.getResources().getColor(R.color.green));
        } else {
            if (subscriber.hostActivity.resendCountdown >= 0) {
                // Pre-decrement means the first tick after a reset to 120 shows 119.
                subscriber.hostActivity.resendHintLabel.setText(subscriber.hostActivity.getResources().getString(R.string.resendotp_hint) + --subscriber.hostActivity.resendCountdown + " Seconds");
                subscriber.hostActivity.resendHintLabel.setVisibility(View.VISIBLE);
            }
            subscriber.hostActivity.resendButton.setEnabled(false);
            subscriber.hostActivity.resendButton.setTextColor(subscriber.hostActivity.getResources().getColor(R.color.black_overlay, null));
        }
    }

    /**
     * Expiry without a successful verify ends the screen.
     */
    public void onFinish() {
        subscriber.hostActivity.timerLabel.setText("00:00:00");
        subscriber.hostActivity.finish();
    }
}
