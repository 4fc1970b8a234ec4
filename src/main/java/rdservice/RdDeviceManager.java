package rdservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the RD-service fingerprint apps installed on the phone and talks to them through their
 * intents: INFO (device discovery, answered with RD_SERVICE_INFO) and CAPTURE (given PID_OPTIONS,
 * answered with PID_DATA). The host activity implements ManageDevice and hands its
 * onActivityResult calls on to {@link #onActivityResult(int, int, Intent)}.
 */
public class RdDeviceManager {

    public static final String ACTION_INFO = "in.gov.uidai.rdservice.fp.INFO";
    public static final String ACTION_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    static final int REQUEST_INFO = 5101;
    static final int REQUEST_CAPTURE = 5102;

    /** The RD services the app supports (the devices it lists for capture). */
    static final Set<String> WHITELIST = new LinkedHashSet<>(Arrays.asList(
            "com.mantra.rdservice", "com.secugen.rdservice", "com.acpl.registersdk"));

    private final Activity activity;
    private final ManageDevice callback;
    /** Packages still to be asked for INFO in the running discovery, asked one at a time. */
    private final Deque<String> pendingInfo = new ArrayDeque<>();
    private String infoPackage;
    private String capturePackage;

    RdDeviceManager(Activity activity, ManageDevice callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Asks every installed RD service for its device info. With none installed the callback hears
     * onDriversNotFound.
     */
    public void discoverDevices() {
        List<ResolveInfo> services = activity.getPackageManager()
                .queryIntentActivities(new Intent(ACTION_INFO), PackageManager.MATCH_DEFAULT_ONLY);
        pendingInfo.clear();
        for (ResolveInfo info : services) {
            String packageName = info.activityInfo.packageName;
            if (!pendingInfo.contains(packageName)) {
                pendingInfo.add(packageName);
            }
        }
        if (pendingInfo.isEmpty()) {
            callback.onDriversNotFound();
            return;
        }
        askNextInfo();
    }

    /** Starts the RD service of packageName to capture a fingerprint as pidOptions describe. */
    public void capture(String packageName, String pidOptions) {
        Intent intent = new Intent(ACTION_CAPTURE);
        intent.setPackage(packageName);
        intent.putExtra("PID_OPTIONS", pidOptions);
        capturePackage = packageName;
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            callback.onCaptureFailed(Activity.RESULT_CANCELED, null, packageName);
        }
    }

    /** Reads the RD service's answer to an INFO or CAPTURE request this manager started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_INFO) {
            String packageName = infoPackage;
            infoPackage = null;
            String rdServiceInfo = data != null ? data.getStringExtra("RD_SERVICE_INFO") : null;
            if (resultCode == Activity.RESULT_OK && rdServiceInfo != null) {
                callback.onDeviceDiscovered(rdServiceInfo, packageName, WHITELIST.contains(packageName));
            } else {
                callback.onDiscoveryFailed(resultCode, data, packageName,
                        "No device information from " + packageName);
            }
            askNextInfo();
        } else if (requestCode == REQUEST_CAPTURE) {
            String packageName = capturePackage;
            capturePackage = null;
            String pidData = data != null ? data.getStringExtra("PID_DATA") : null;
            if (resultCode == Activity.RESULT_OK && pidData != null) {
                callback.onCaptureResponse(pidData, packageName);
            } else {
                callback.onCaptureFailed(resultCode, data, packageName);
            }
        }
    }

    private void askNextInfo() {
        while (!pendingInfo.isEmpty()) {
            String packageName = pendingInfo.poll();
            Intent intent = new Intent(ACTION_INFO);
            intent.setPackage(packageName);
            try {
                infoPackage = packageName;
                activity.startActivityForResult(intent, REQUEST_INFO);
                return;
            } catch (Exception e) {
                infoPackage = null;
                callback.onDiscoveryFailed(Activity.RESULT_CANCELED, null, packageName,
                        "Could not start " + packageName);
            }
        }
    }

    /** Builds a manager for an activity that implements ManageDevice, its callback. */
    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public RdDeviceManager create() {
            return new RdDeviceManager(activity, (ManageDevice) activity);
        }
    }
}
