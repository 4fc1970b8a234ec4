package rdservice;

import android.content.Intent;

/**
 * Callbacks of RdDeviceManager: what the RD-service fingerprint apps on the phone answered to
 * device discovery (INFO) and to a capture (CAPTURE).
 */
public interface ManageDevice {

    /** An RD service did not answer the INFO request; reason says why. */
    void onDiscoveryFailed(int resultCode, Intent data, String packageName, String reason);

    /** An RD service answered the INFO request with its RD_SERVICE_INFO XML. */
    void onDeviceDiscovered(String rdServiceInfo, String packageName, Boolean isWhitelisted);

    /** The capture came back without PID data. */
    void onCaptureFailed(int resultCode, Intent data, String packageName);

    /** No app on the phone handles the RD-service INFO action. */
    void onDriversNotFound();

    /** The capture came back with the PID_DATA XML. */
    void onCaptureResponse(String pidData, String packageName);
}
