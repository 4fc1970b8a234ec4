/*
 * Shows a full-screen camera that recognizes staff faces with the Luxand FSDK tracker and sends
 * the resulting attendance entries on to a verification screen. onCreate activates the library and
 * asks for camera and location permissions. Once they are granted and GPS is on, a location fix
 * arrives in getUpdatedLocation; when geofencing is on, it opens the camera only within the
 * allowed distance of the stored site. openCamera loads saved tracker memory or creates a tracker,
 * applies its settings, and stacks the preview, tracking overlay and menu. submitAttendance reads
 * the public static lists and opens StaffLandscapeVerify or StaffLandscapeSimilarFaces, while
 * tracker memory is saved in onPause and freed in onDestroy.
 */
package com.calralio.riims.school.attendance.multiple.landscape;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.calralio.riims.util.TrackGPS;
import com.luxand.FSDK;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StaffLandscapeIdentify extends BaseActivity implements View.OnClickListener, GetUpdatedLocationListener {

    /**
     * Set to the newest instance in onCreate and never cleared here.
     */
    public static Activity currentActivity;
    /**
     * Holds the display's scaledDensity once onCreate runs; it is 1 before that.
     */
    public static float fontScale = 1;
    public static String statusText = "";
    public static MySharedPreference prefs;
    /**
     * Folder below the app data directory, set in onCreate; with trackerFileName it names the file
     * that openCamera loads tracker memory from and onPause saves it to.
     */
    public static String downloadDirectory = "";
    public static String lastTrackerId;
    /**
     * Replaced in onCreate by the StaffList extra and forwarded with every batch that
     * submitAttendance sends.
     */
    public static List<StaffEnrollmentTable> staffList = new ArrayList<>();
    /**
     * A non-empty list makes submitAttendance enable the submit view; it is cleared when a batch
     * is sent and when the user confirms cancel.
     */
    public static ArrayList pendingVerifications = new ArrayList();
    /**
     * Cleared only on the similar-faces route of submitAttendance.
     */
    public static ArrayList matchedList = new ArrayList();
    /**
     * Sent straight to verification when recognizedList is empty; emptied whenever a batch is sent
     * or the user confirms cancel.
     */
    public static List<StaffAttendanceTransactionTable> selectedList = new ArrayList();
    /**
     * This class only reads and clears it; whether it has entries decides which screen
     * submitAttendance opens.
     */
    public static List<StaffAttendanceTransactionTable> recognizedList = new ArrayList();
    TextView submitView;
    ImageView flashButton;
    /**
     * Set by the location callback and again by updateAddressFromGps; sent as the LATITUDE and
     * LONGITUDE extras.
     */
    double latitude, longitude;
    private FrameLayout rootLayout;
    private IdentifyCameraPreview preview;
    private FaceTrackingView faceView;
    private boolean cameraError = false;
    private String trackerFileName = "";
    private boolean cameraStopped = false;
    /**
     * True while the user is in location settings after GPS was found off; onResume then starts
     * the location request.
     */
    private boolean waitingForGps = false;
    /**
     * Staff ids already put into a batch, used to skip repeats; cleared only on the similar-faces
     * route.
     */
    private ArrayList<String> verifiedStaffIds = new ArrayList<>();
    boolean flashOn = false;
    /**
     * Meters from the stored site to the last fix, set in getUpdatedLocation.
     */
    float distanceMeters;

    /**
     * Called from onPause so the tracker memory is saved while the tracking view is paused. The
     * loop ends as soon as frameShown turns non-zero or after 100 sleeps of 10 ms, and an
     * interrupt is swallowed so waiting continues.
     */
    private void pauseTracker() {
        if (this.faceView != null) {
            this.faceView.pauseState = 1;
            // Wait up to about a second for the tracking view to acknowledge the pause.
            for (int i = 0; i < 100 && this.faceView.frameShown == 0; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException unused) {
                }
            }
        }
    }

    /**
     * If any of the three permissions is denied, the screen closes. The camera opens only through
     * the location callback below. When GPS is off, the user is sent to location settings and the
     * location request starts in onResume once GPS is on.
     */
    private void requestCameraPermissions() {
        Permissions.check(this, new String[]{"android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, null, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> arrayList) {
                super.onDenied(context, arrayList);
                StaffLandscapeIdentify.this.finish();
            }

            @Override
            public void onGranted() {
                if (!BaseActivity.isGpsEnabled(StaffLandscapeIdentify.this)) {
                    waitingForGps = true;
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else {
                    // This loading dialog is dismissed in getUpdatedLocation when the fix arrives.
                    ProgressBarDialog.showLoadingDialog(StaffLandscapeIdentify.this);
                    new LocationUpdate(StaffLandscapeIdentify.this, StaffLandscapeIdentify.this, null);
                }
            }
        });
    }

    /**
     * Builds one semicolon-separated name=value string and applies it in a single call. Threshold
     * and InternalResizeWidth come straight from the THRESHOLD1 and RESIZE_WIDTH preferences
     * without checks, while the other values are fixed. A failure result shows the error dialog,
     * whose Ok kills the process.
     */
    private void setTrackerParameters() {
        int[] iArr = new int[1];
        StringBuilder sb = new StringBuilder();
        sb.append("RecognizeFaces=true;");
        sb.append("DetectFacialFeatures=true;");
        sb.append("ContinuousVideoFeed=true;");
        sb.append("RecognitionPrecision=1;");
        sb.append("Threshold=");
        sb.append(prefs.getPref("THRESHOLD1"));
        sb.append(";");
        sb.append("Threshold2=0.9995;");
        sb.append("ThresholdFeed=0.97;");
        sb.append("MemoryLimit=1000;");
        sb.append("HandleArbitraryRotations=true;");
        sb.append("DetermineFaceRotationAngle=true;");
        sb.append("InternalResizeWidth=");
        sb.append(prefs.getPref("RESIZE_WIDTH"));
        sb.append(";");
        sb.append("FaceDetectionThreshold=3;");
        sb.append("DetectGender=false;");
        sb.append("DetectExpression=true");
        FSDK.SetTrackerMultipleParameters(this.faceView.tracker, sb.toString(), iArr);
        if (iArr[0] != FSDK.FSDKE_OK) {
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
        }
    }

    /**
     * Clears both flags that pauseTracker sets and waits on, so tracking resumes. onResume calls
     * it only when automatic time is on and library activation did not fail.
     */
    private void resetTrackerState() {
        if (this.faceView != null) {
            this.faceView.frameShown = 0;
            this.faceView.pauseState = 0;
        }
    }

    /**
     * Runs only from getUpdatedLocation, once a fix passes the distance check or geofencing is
     * off.
     */
    private void openCamera() {

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Total device RAM in whole megabytes for the tracking view, e.g. 3221225472 bytes /
        // 1048576 = 3072.
        long totalMemoryMb = memoryInfo.totalMem / 1048576;
        View view = new View(this);
        view.setBackgroundColor(Color.BLACK);
        this.faceView = new FaceTrackingView(this, totalMemoryMb);
        this.preview = new IdentifyCameraPreview(this, this.faceView);
        this.faceView.tracker = new FSDK.HTracker();
        // Same path that onPause writes to: the app data dir, then downloadDirectory, then the
        // school id with .dat.
        String str = new File(getApplicationInfo().dataDir, downloadDirectory) + "/" + this.trackerFileName;
        // Prefers tracker memory saved by an earlier session and falls back to a new empty
        // tracker. The error dialog appears only if both calls fail, and since that dialog does
        // not block, execution goes on to setTrackerParameters.
        if (!(FSDK.LoadTrackerMemoryFromFile(this.faceView.tracker, str) == FSDK.FSDKE_OK || FSDK.CreateTracker(this.faceView.tracker) == FSDK.FSDKE_OK)) {
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
        }
        setTrackerParameters();
        getWindow().setBackgroundDrawable(new ColorDrawable());
        this.rootLayout.setVisibility(View.VISIBLE);
        // Views are stacked in the order they are added: black backdrop, camera preview, face
        // tracking overlay, then the bottom menu added last so its buttons stay on top.
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(this.preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(this.faceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_menu_staff, null);
        submitView = (TextView) inflate.findViewById(R.id.submit);
        flashButton = (ImageView) inflate.findViewById(R.id.flash);
        submitView.setText("Verify");
        submitView.setOnClickListener(this);
        View findViewById = inflate.findViewById(R.id.clearButton);
        // The flag and icon change only after the torch call succeeds. The torch is always
        // switched on the first id from getCameraIdList.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (!flashOn) {
                    try {
                        cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], true);
                        flashOn = true;
                        flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], false);
                        flashOn = false;
                        flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The screen closes only if the user picks Ok in the dialog.
        inflate.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    showCancelDialog();
                } catch (Exception unused) {
                }
            }
        });
        addContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Ok clears only pendingVerifications and selectedList before closing; recognizedList and
     * matchedList are left as they are. Cancel just closes the dialog, and a failure to show it is
     * ignored.
     */
    public void showCancelDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_face_detect_cancel);
        TextView textView = (TextView) dialog.findViewById(R.id.ok);
        TextView textView2 = (TextView) dialog.findViewById(R.id.cancel);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StaffLandscapeIdentify.pendingVerifications.clear();
                StaffLandscapeIdentify.selectedList.clear();
                dialog.cancel();
                finish();
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when the GPS preference equals "0" and TrackGPS can supply a fix. It then
     * overwrites latitude and longitude, which submitAttendance sends as extras. A geocoder
     * IOException is ignored and the fields keep the new coordinates.
     */
    public void updateAddressFromGps() {
        if (prefs.getPref("GPS").equalsIgnoreCase("0")) {
            TrackGPS trackGPS = new TrackGPS(this);
            if (trackGPS.canGetLocation()) {
                StringBuilder sb = new StringBuilder();
                sb.append("");
                double longitude = trackGPS.getLongitude();
                this.longitude = longitude;
                sb.append(String.valueOf(longitude));
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                double latitude = trackGPS.getLatitude();
                this.latitude = latitude;
                sb2.append(String.valueOf(latitude));
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                try {
                    List fromLocation = geocoder.getFromLocation(this.latitude, this.longitude, 1);
                    if (fromLocation.size() != 0) {
                        StringBuilder sb7 = new StringBuilder();
                        sb7.append("");
                        sb7.append(((Address) fromLocation.get(0)).getAddressLine(0));
                        String sb8 = sb7.toString();
                        StringBuilder sb9 = new StringBuilder();
                        sb9.append("");
                        sb9.append(((Address) fromLocation.get(0)).getLocality());
                        String sb10 = sb9.toString();
                        StringBuilder sb11 = new StringBuilder();
                        sb11.append("");
                        sb11.append(((Address) fromLocation.get(0)).getAdminArea());
                        String sb12 = sb11.toString();
                        StringBuilder sb13 = new StringBuilder();
                        sb13.append("");
                        sb13.append(((Address) fromLocation.get(0)).getCountryName());
                        String sb14 = sb13.toString();
                        StringBuilder sb15 = new StringBuilder();
                        sb15.append("");
                        sb15.append(((Address) fromLocation.get(0)).getPostalCode());
                        String sb16 = sb15.toString();
                        StringBuilder sb17 = new StringBuilder();
                        sb17.append("");
                        sb17.append(((Address) fromLocation.get(0)).getFeatureName());
                        String sb18 = sb17.toString();
                    }
                } catch (IOException unused) {
                }
            }
        }
    }

    /**
     * show returns at once, so callers that must stop have to return themselves; Ok kills the
     * whole app process rather than finishing this screen.
     */
    public void showErrorAndExit(String str) {
        new AlertDialog.Builder(this).setMessage(str).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).show();
    }

    /**
     * Collects a batch and opens the next screen; coordinates are refreshed first because they go
     * out as extras.
     */
    public void submitAttendance() {
        updateAddressFromGps();
        ArrayList arrayList = new ArrayList();
        if (pendingVerifications.size() > 0) {
            submitView.setEnabled(true);
        }
        if (recognizedList.size() > 0) {
            Iterator it = recognizedList.iterator();
            while (it.hasNext()) {
                StaffAttendanceTransactionTable staffAttendanceTransactionTable = (StaffAttendanceTransactionTable) it.next();
                // verifiedStaffIds filters repeats by staff id: for recognized ids A, B, A the
                // batch gets A and B, and a later selected B is skipped too.
                if (!verifiedStaffIds.contains(staffAttendanceTransactionTable.getStaffId())) {
                    verifiedStaffIds.add(staffAttendanceTransactionTable.getStaffId());
                    arrayList.add(staffAttendanceTransactionTable);
                }
            }
        }
        // The condition reduces to recognizedList being empty. In that case selectedList alone
        // goes to StaffLandscapeVerify, or a toast appears if it is empty too. Otherwise the
        // deduplicated recognized and selected entries go to StaffLandscapeSimilarFaces.
        if ((recognizedList.size() <= 0 || selectedList.size() != 0) && (recognizedList.size() <= 0 || selectedList.size() <= 0)) {
            ArrayList arrayList2 = new ArrayList();
            if (selectedList.size() > 0) {
                // arrayList2 is a separate list, so clearing selectedList below leaves the extra's
                // contents intact.
                arrayList2.addAll(selectedList);
            } else if (recognizedList.size() > 0) {
                arrayList2.addAll(recognizedList);
            }
            if (arrayList2.size() > 0) {
                Intent intent = new Intent(this, StaffLandscapeVerify.class);
                intent.putExtra("Attendence_list", arrayList2);
                intent.putExtra("StaffList", (Serializable) staffList);
                intent.putExtra("LATITUDE", this.latitude);
                intent.putExtra("LONGITUDE", this.longitude);
                selectedList.clear();
                pendingVerifications.clear();
                // Resets the verify screen's static match state before it starts, so counts from
                // an earlier batch do not carry over.
                StaffLandscapeVerify.matchCount = 0;
                StaffLandscapeVerify.verified = Boolean.valueOf(false);
                startActivity(intent);
            } else {
                Toasty.error(this, "Please take atleast one person verify", Toast.LENGTH_LONG).show();
            }
        } else {
            if (selectedList.size() > 0) {
                Iterator it2 = selectedList.iterator();
                while (it2.hasNext()) {
                    StaffAttendanceTransactionTable staffAttendanceTransactionTable2 = (StaffAttendanceTransactionTable) it2.next();
                    if (!verifiedStaffIds.contains(staffAttendanceTransactionTable2.getStaffId())) {
                        verifiedStaffIds.add(staffAttendanceTransactionTable2.getStaffId());
                        arrayList.add(staffAttendanceTransactionTable2);
                    }
                }
            }
            // For recognized A, B and selected B, C with nothing verified yet, the batch sent is
            // A, B, C.
            Intent intent2 = new Intent(this, StaffLandscapeSimilarFaces.class);
            intent2.putExtra("Attendence_list", arrayList);
            intent2.putExtra("StaffList", (Serializable) staffList);
            intent2.putExtra("LATITUDE", this.latitude);
            intent2.putExtra("LONGITUDE", this.longitude);
            // This route clears every shared list and verifiedStaffIds, while the verify route
            // above leaves recognizedList, matchedList and verifiedStaffIds untouched.
            selectedList.clear();
            pendingVerifications.clear();
            recognizedList.clear();
            matchedList.clear();
            verifiedStaffIds.clear();
            StaffLandscapeVerify.matchCount = 0;
            StaffLandscapeVerify.verified = Boolean.valueOf(false);
            startActivity(intent2);
        }
    }

    /**
     * Required by GetUpdatedLocationListener; this screen takes no action on it.
     */
    @Override
    public void getUpdatedLocationForTwins(double lat, double longi, int index, Dialog dialog, boolean isMockLocation) {

    }

    /**
     * Receives the fix requested after permissions or on return from settings, stores it for
     * submitAttendance, and decides whether the camera may open.
     */
    @Override
    public void getUpdatedLocation(final double lat, final double longi, final Dialog dialog, boolean isMockLocation) {
        this.latitude = lat;
        this.longitude = longi;
        ProgressBarDialog.cancelLoading();
        if (prefs.getPrefBoolean("ISGEOENBLED")) {
            // Site location from the LATITUDE and LONGITUDE preferences; if parsing fails, the
            // coordinates not yet set stay at 0, the default of a new Location.
            Location location = new Location("locationA");
            try {
                location.setLatitude(Double.parseDouble(prefs.getPref("LATITUDE")));
                location.setLongitude(Double.parseDouble(prefs.getPref("LONGITUDE")));
            } catch (NumberFormatException unused) {
            }
            Location location2 = new Location("locationB");
            location2.setLatitude(Double.parseDouble(String.valueOf(lat)));
            location2.setLongitude(Double.parseDouble(String.valueOf(longi)));
            // Only open the camera when within the allowed distance of the registered location.
            this.distanceMeters = location.distanceTo(location2);
            // GEOTAGGING is a whole number of meters. With 100, a distance of 85.4 opens the
            // camera, while 140.7 shows the dialog with "Distance Diff: 140 meters", cut down by
            // the int cast.
            if (this.distanceMeters <= ((float) Integer.parseInt(prefs.getPref("GEOTAGGING")))) {
                openCamera();
                return;
            }
            // Its only visible button finishes the screen, outside touches are ignored and the
            // back key is swallowed, so the user cannot reach the camera from this dialog.
            final Dialog dialog2 = new Dialog(this);
            dialog2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog2.setContentView(R.layout.distance_dialogue);
            Button button = (Button) dialog2.findViewById(R.id.btn_ok);
            ((Button) dialog2.findViewById(R.id.btn_cancel)).setVisibility(View.GONE);
            TextView textView = (TextView) dialog2.findViewById(R.id.tv_secretariat_location);
            TextView textView2 = (TextView) dialog2.findViewById(R.id.tv_current_location);
            TextView textView3 = (TextView) dialog2.findViewById(R.id.tv_distance);
            StringBuilder sb = new StringBuilder();
            sb.append("Health Center Location: ");
            sb.append(location.getLatitude());
            sb.append(",");
            sb.append(location.getLongitude());
            textView.setText(sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Current Location: ");
            sb2.append(lat);
            sb2.append(",");
            sb2.append(longi);
            textView2.setText(sb2.toString());
            StringBuilder sb3 = new StringBuilder();
            sb3.append("Distance Diff: ");
            sb3.append((int) this.distanceMeters);
            sb3.append(" meters");
            textView3.setText(sb3.toString());
            button.setText(R.string.OK);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog2.dismiss();
                    dialog2.cancel();
                    StaffLandscapeIdentify.this.finish();
                }
            });
            dialog2.setCanceledOnTouchOutside(false);
            try {
                // A BadTokenException here is logged instead of crashing the screen.
                dialog2.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("WindowManagerBad ", e.toString());
            }
            dialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Returns true, consuming the event, only for the back key's release.
                    return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP;
                }
            });
            return;
        }
        // Geofencing off: the camera opens for any fix.
        ProgressBarDialog.cancelLoading();
        openCamera();
    }

    /**
     * Refreshes coordinates after any returning activity, whatever the request or result code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateAddressFromGps();
    }

    /**
     * Back opens the cancel dialog instead of closing, so leaving by back always goes through its
     * Ok, which clears the pending lists.
     */
    public void onBackPressed() {
        try {
            showCancelDialog();
        } catch (Exception unused) {
        }
    }

    /**
     * Only the submit view routes here; the flash and clear buttons have their own listeners.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            submitAttendance();
        }
    }

    /**
     * Activates and initializes the face library, sets up an empty full-screen root and starts the
     * permission step; the camera itself opens later.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        fontScale = getResources().getDisplayMetrics().scaledDensity;
        currentActivity = this;
        // Preferences must exist before anything below reads them, including SCHOOL_ID for the
        // tracker file name, e.g. SCHOOL_ID 57 gives 57.dat.
        prefs = new MySharedPreference(getApplicationContext());
        downloadDirectory = AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
        StringBuilder sb = new StringBuilder();
        sb.append(AppHelper.imagesPath);
        sb.append("/");
        sb.append("STAFF");
        sb.append("/");
        sb.append("DOWNLOAD");
        this.trackerFileName = prefs.getPref("SCHOOL_ID") + ".dat";
        // A non-zero result means activation failed. cameraError then keeps onResume from touching
        // the tracker, and onCreate returns before any view or permission request.
        if (FSDK.ActivateLibrary(getFaceRegKey()) != 0) {
            this.cameraError = true;
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
            return;
        }
        FSDK.Initialize();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView adds content, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.rootLayout = new FrameLayout(this);
        this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(this.rootLayout);
        staffList = (List) getIntent().getSerializableExtra("StaffList");
        // Static lists outlive the activity, so recognitions from an earlier visit are dropped
        // here.
        if (recognizedList.size() > 0) {
            recognizedList.clear();
        }
        // The camera opens only after permissions are granted and a location fix arrives.
        requestCameraPermissions();
    }

    /**
     * Saves the tracker's learned memory to the file openCamera loads, after pausing the tracking
     * view; skipped when the camera never opened.
     */
    public void onPause() {
        super.onPause();
        if (this.faceView != null) {
            pauseTracker();
            String str = new File(getApplicationInfo().dataDir, downloadDirectory) + "/" + this.trackerFileName;
            FSDK.SaveTrackerMemoryToFile(this.faceView.tracker, str);
        }
    }

    /**
     * Request code 1 triggers a coordinate refresh; other codes only reach the base class.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            updateAddressFromGps();
        }
    }

    public void onResume() {
        super.onResume();
        // isAutoTimeEnabled comes from BaseActivity; tracking resumes only when it returns true
        // and activation succeeded.
        if (isAutoTimeEnabled(this) && !this.cameraError) {
            resetTrackerState();
        }
        // Completes the settings detour from requestCameraPermissions; if GPS is still off, the
        // flag stays set and the next resume tries again.
        if (this.waitingForGps && BaseActivity.isGpsEnabled(this)) {
            this.waitingForGps = false;
            ProgressBarDialog.showLoadingDialog(this);
            new LocationUpdate(this, this, null);
        }
    }

    protected void onStart() {
        super.onStart();
        if (this.cameraStopped && this.faceView == null) {
            this.cameraStopped = false;
        }
    }

    /**
     * Frees the native tracker before the base teardown; its memory was already written in
     * onPause.
     */
    public void onDestroy() {
        if (this.faceView != null && this.faceView.tracker != null) {
            FSDK.FreeTracker(this.faceView.tracker);
        }
        super.onDestroy();
    }


}
