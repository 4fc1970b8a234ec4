package alerts;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A plain message alert with an OK button, shown over an activity that is still running.
 */
public class AlertMessageDialog {
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
