/*
 * Face-recognition attendance screen for staff. onCreate sets the tracker file paths from
 * SCHOOL_ID, activates and initializes the FSDK library, then asks for camera and location
 * permissions. Once GPS is on, LocationUpdate calls getUpdatedLocation, which may check the
 * distance to a stored point before openCamera stacks the preview, the tracking view and the
 * controls. Recording goes through showFaceDetectDialog, which starts AttendanceThread, or through
 * showTwinsSelectionDialog, whose rows record one chosen entry. Static fields such as staffList,
 * prefs and attendanceInProgress are shared with those classes, and tracker memory is loaded in
 * openCamera, saved in onPause and freed in onDestroy.
 */
package com.calralio.riims.school.attendance.multiple;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.calralio.riims.util.UpdateTouchIndex;
import com.luxand.FSDK;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StaffPotraitAttendance extends BaseActivity implements GetUpdatedLocationListener {

    /**
     * Set from the display's scaledDensity in onCreate; stays 1.0 until then.
     */
    public static float screenDensity = 1.0f;

    /**
     * Set in onCreate to the SCHOOL_ID preference plus ".dat"; with downloadDirectory it names the
     * tracker memory file under the app's data directory that openCamera loads and onPause saves.
     */
    public static String datFileName = "";
    public static String downloadDirectory = "";
    /**
     * Read by the follow-up LocationUpdate in getUpdatedLocation and by the transaction insert in
     * the selection adapter.
     */
    public static Context appContext;

    /**
     * Shared static list read by AttendanceThread, both queued tasks and the selection adapter;
     * the code that calls get(0) needs it to be non-empty.
     */
    public static List<StaffEnrollmentTable> staffList = new ArrayList<>();

    /**
     * Replaced in onCreate by the "StaffList" intent extra, which is null when the intent carries
     * none.
     */
    public static List<StaffEnrollmentTable> intentStaffList = new ArrayList<>();
    /**
     * Created in onCreate from the application context; static so the adapter and the tracker
     * setup can read preferences.
     */
    public static MySharedPreference prefs;
    private FrameLayout rootLayout;
    private CameraPreview cameraPreview;
    private FaceTrackingView cameraView;
    private TextView submitButton;
    ImageView clearButton;
    ImageView flashButton;
    /**
     * Set when library activation fails in onCreate; onResume then leaves the tracker flags alone.
     */
    private boolean trackerLoadFailed = false;
    /**
     * Static views taken from the inflated overlay in openCamera; onDestroy clears them only when
     * they belong to this instance, so a newer screen's views are kept.
     */
    public static ProgressBar progressBar;
    public static TextView blinkTextView;
    public static String pendingStaffId = "";
    /**
     * Set just before openCamera so repeated location callbacks and resumes don't build the camera
     * views a second time.
     */
    boolean cameraStarted = false;
    /**
     * Set when location settings are opened from onGranted. onResume clears it and starts the
     * location request only if GPS is on by then; otherwise it stays set for the next resume.
     */
    boolean gpsSettingsOpened = false;
    /**
     * Cleared by AttendanceThread and by the selection adapter after a record is queued.
     */
    public static boolean attendanceInProgress = false;
    /**
     * Set by StaffAttendanceListActivity before starting this screen from its group dialog.
     */
    public static boolean isMultiple = false;
    /**
     * Set after a row in the selection dialog is recorded; further row taps in this screen then
     * skip the write.
     */
    boolean attendanceRecorded = false;
    /**
     * Mirrors the torch state; it flips only when setTorchMode returns without
     * CameraAccessException.
     */
    boolean torchOn = false;
    /**
     * Filled by getUpdatedLocation before openCamera hands them to FaceTrackingView.
     */
    double currentLatitude;
    double currentLongitude;
    /**
     * Distance in meters from the stored reference point, as returned by Location.distanceTo.
     */
    float distanceMeters;
    Dialog twinsDialog;

    /**
     * Denial of any of the three permissions finishes the screen; a grant continues in onGranted
     * below.
     */
    private void requestPermissions() {

        Permissions.check(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                null, null, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedByUser) {
                        super.onDenied(context, deniedByUser);
                        finish();
                    }

                    // When GPS is off, the settings screen opens and the location request starts
                    // once this screen resumes with GPS on. When it is on, LocationUpdate later
                    // calls getUpdatedLocation, which opens the camera.
                    @Override
                    public void onGranted() {


                            // Now check if GPS is enabled
                            if (!isGpsEnabled(StaffPotraitAttendance.this))
                            {

                                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                gpsSettingsOpened = true;
                                startActivity(callGPSSettingIntent);
                            } else {
                                ProgressBarDialog.showLoadingDialog(StaffPotraitAttendance.this);
                                LocationUpdate update = new LocationUpdate(StaffPotraitAttendance.this, StaffPotraitAttendance.this, null);
                            }

                    }
                });



    }


    public StaffPotraitAttendance() {
        List<StaffEnrollmentTable> studentData = new ArrayList<>();
    }

    /**
     * Asks the tracking view to pause by setting pauseMode to 1, then polls drawnPaused every 10
     * ms for up to 100 tries, about one second. It returns early once drawnPaused turns non-zero,
     * and otherwise returns after the last try whether or not the view has paused. An interrupt is
     * restored on the thread so callers can still see it.
     */
    private void pauseTracking() {
        if (cameraView != null) {
            cameraView.pauseMode = 1;
            for (int wait = 0; wait < 100; ++wait) {
                if (cameraView.drawnPaused != 0) break;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Log.e("EXCEP5", ".." + ex.toString());
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Applies all tracker options as one semicolon-separated string, with THRESHOLD1 and
     * RESIZE_WIDTH spliced in exactly as stored in preferences. The SDK writes its result code
     * into error[0], and anything but FSDKE_OK leads to showErrorAndExit.
     */
    private void setTrackerParameters() {
        int[] error = new int[1];
        FSDK.SetTrackerMultipleParameters(cameraView.tracker,
                "RecognizeFaces=true;DetectFacialFeatures=true;ContinuousVideoFeed=true;RecognitionPrecision=1;Threshold=" + prefs.getPref("THRESHOLD1") + ";Threshold2=0.9995;ThresholdFeed=0.97;"
                        + "MemoryLimit=1000;HandleArbitraryRotations=true;DetermineFaceRotationAngle=true;InternalResizeWidth=" + prefs.getPref("RESIZE_WIDTH") + ";FaceDetectionThreshold=3;DetectGender=false;DetectExpression=true", error);
        if (error[0] != FSDK.FSDKE_OK) {
            showErrorAndExit("Error setting tracker parameters, position");
        }
    }

    /**
     * Undoes pauseTracking by zeroing both flags so the tracking view runs again.
     */
    private void resetTrackerState() {
        if (cameraView != null) {
            cameraView.drawnPaused = 0;
            cameraView.pauseMode = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles the return from location settings. All three conditions must hold, and the flag
        // is cleared first so a later resume doesn't start a second request.
        if (gpsSettingsOpened && !cameraStarted && isGpsEnabled(this)) {
            gpsSettingsOpened = false;
            ProgressBarDialog.showLoadingDialog(StaffPotraitAttendance.this);
            new LocationUpdate(StaffPotraitAttendance.this, StaffPotraitAttendance.this, null);
        }

        // The tracking view is unpaused only when isAutoTimeEnabled reports true and activation
        // did not fail in onCreate.
        if (isAutoTimeEnabled(this)) {
            if (!trackerLoadFailed) {
                resetTrackerState();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracking is paused before the memory is written, so the save waits up to about a second
        // for the view to stop.
        if (cameraView != null) {
            pauseTracking();
            // Same path openCamera loads from: the data directory, then downloadDirectory, then
            // for example "42.dat" when SCHOOL_ID is 42.
            String templatePath = new File(getApplicationInfo().dataDir, downloadDirectory).toString() + "/" + datFileName;
            FSDK.SaveTrackerMemoryToFile(cameraView.tracker, templatePath);

        }
    }


    /**
     * Builds the recognition screen on top of rootLayout. It inflates the control layout and
     * creates the tracking view and preview, then loads the tracker memory file and sets its
     * parameters. Finally it adds the views in back-to-front order.
     */
    private void openCamera() {

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.activity_face_signin, null);
        submitButton = (TextView) mView.findViewById(R.id.submit);
        clearButton = (ImageView) mView.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               finish();
                                           }
                                       }


        );
        submitButton.setText("Proceed");
        flashButton = (ImageView) mView.findViewById(R.id.flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the torch on the first camera ID that CameraManager reports;
                // setTorchMode needs API 23 or later.
                CameraManager cm= (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (!torchOn) {
                    try {
                        cm.setTorchMode(cm.getCameraIdList()[0], true);
                        torchOn = true;
                        flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        cm.setTorchMode(cm.getCameraIdList()[0], false);
                        torchOn = false;
                        flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // The button relabelled Proceed closes the screen, like the clear button.
        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                    finish();
                                            }
                                        }

        );
        View mApplylogin = mView.findViewById(R.id.login);
        // The login part of the shared layout is hidden, and the blink hint starts hidden.
        mApplylogin.setVisibility(View.GONE);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressbar);
        blinkTextView = (TextView) mView.findViewById(R.id.blinktext);
        blinkTextView.setVisibility(View.GONE);

        // Opaque black backing view, added first so it sits under the camera preview.
        View view = new View(this);
        view.setBackgroundColor(0xFF000000);

        // FaceTrackingView receives copies of attendanceRecorded and the coordinates as they are
        // now, since Java passes primitives by value.
        cameraView = new com.calralio.riims.school.attendance.multiple.FaceTrackingView(this,attendanceRecorded,currentLatitude,currentLongitude);
        cameraPreview = new CameraPreview(this, cameraView);

        cameraView.tracker = new FSDK.HTracker();


        String templatePath = new File(getApplicationInfo().dataDir, downloadDirectory).toString() + "/" + datFileName;

        // showErrorAndExit only shows a dialog, so on failure the rest of this method still runs;
        // the process ends when the user taps Ok.
        if (FSDK.LoadTrackerMemoryFromFile(cameraView.tracker, templatePath) != FSDK.FSDKE_OK) {
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
        }


        setTrackerParameters();
        intentStaffList  = intentStaffList;
        // A default ColorDrawable is fully transparent and replaces the theme's window background.
        this.getWindow().setBackgroundDrawable(new ColorDrawable());
        rootLayout.setVisibility(View.VISIBLE);
        // Each addContentView child is drawn above the earlier ones: backing view, then preview,
        // then tracking view, with the controls on top.
        this.addContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addContentView(cameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addContentView(cameraView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addContentView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StaffPotraitAttendance.this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker exists only if openCamera ran.
        if (cameraView != null) FSDK.FreeTracker(cameraView.tracker);
        if (progressBar != null && progressBar.getContext() == this) progressBar = null;
        if (blinkTextView != null && blinkTextView.getContext() == this) blinkTextView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        intentStaffList = (List<StaffEnrollmentTable>) getIntent().getSerializableExtra("StaffList");


        screenDensity = this.getResources().getDisplayMetrics().scaledDensity;
        prefs = new MySharedPreference(getApplicationContext());

        // Tracker memory lives under a STAFF/DOWNLOAD subfolder of AppHelper.datFilesPath, one
        // file per school.
        downloadDirectory = AppHelper.datFilesPath + "/" + "STAFF" + "/" + "DOWNLOAD";
        String imageDirectory = "" + AppHelper.imagesPath + "/" + "STAFF" + "/" + "DOWNLOAD";
        datFileName = prefs.getPref("SCHOOL_ID") + ".dat";

        // On activation failure the method returns before Initialize and the permission request,
        // so the camera never opens.
        int res = FSDK.ActivateLibrary(getFaceRegKey());
        if (res != FSDK.FSDKE_OK) {
            trackerLoadFailed = true;
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
            return;
        }


        FSDK.Initialize();
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootLayout = new FrameLayout(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);


        // rootLayout stays empty here; openCamera makes it visible and adds the real views through
        // addContentView.
        setContentView(rootLayout);

        // request camera and location permissions
        requestPermissions();

    }

    /**
     * Shows a non-cancelable list of every staffList entry. Tapping a row records that entry
     * through StaffListAdapter, which also receives the touch index callback and the coordinates.
     */
    public void showTwinsSelectionDialog(final Context context, UpdateTouchIndex touchIndex, double lati, double longi) {
        twinsDialog = new Dialog(context);


        twinsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        twinsDialog.setCancelable(false);
        Log.e("HERE","33");
        twinsDialog.setContentView(R.layout.twins_selection_dialog);

        RecyclerView twinsSelectionRv = (RecyclerView) twinsDialog.findViewById(R.id.twinse_list);
        twinsSelectionRv.setLayoutManager(new LinearLayoutManager(context));
        StaffListAdapter adapter = new StaffListAdapter(context, twinsDialog, StaffPotraitAttendance.this,  touchIndex, lati, longi);
        twinsSelectionRv.setAdapter(adapter);


        twinsDialog.show();
    }


    /**
     * Shows the matched person's ID, name and photo along with a loading dialog, then starts
     * AttendanceThread, which records after 1.5 s and closes both dialogs. The dialog can't be
     * cancelled by back or by an outside touch.
     */
    public void showFaceDetectDialog(final Context context, String enrollNo, String studentName, String studentImage, final MySharedPreference preference, GetUpdatedLocationListener listener, UpdateTouchIndex touchIndex, double lati, double longi) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.face_detect_dialog);

        final TextView enrollNoTv = (TextView) dialog.findViewById(R.id.id);
        final CircleImageView studentPhotoIv = (CircleImageView) dialog.findViewById(R.id.imgg);
        final TextView layoutPositive = (TextView) dialog.findViewById(R.id.layout_positive);
        final TextView studentNameTv = (TextView) dialog.findViewById(R.id.name);
        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView proceed = (TextView) dialog.findViewById(R.id.btn_proceed);
        cancel.setVisibility(View.VISIBLE);
        proceed.setVisibility(View.VISIBLE);

        dialog.setCancelable(false);
        enrollNoTv.setText("" + enrollNo);
        studentNameTv.setText("" + studentName);

        // The photo sits beside the tracker memory, named studentImage plus ".jpg". The path is
        // joined straight onto dataDir, so AppHelper.datFilesPath needs a leading separator.
        File imgPath = new File(context.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/" + "STAFF" + "/" + "DOWNLOAD" + "/" + studentImage + ".jpg").getAbsoluteFile();
        Log.e("PORTRAIT", "..." + imgPath);
        try {


            Picasso.get().load(imgPath).fit().centerCrop()
                    .placeholder(R.drawable.user11)
                    .into(studentPhotoIv);
        } catch (Exception e) {
            Log.e("EXCEP10", ".." + e.toString());
        }

        dialog.setCanceledOnTouchOutside(false);
        // A failure to show the dialog is logged, and the thread still starts.
        try {
            if (!dialog.isShowing())
                dialog.show();
        } catch (Exception e) {
            Log.e("EXCEP9", ".." + e.toString());
        }
        ProgressBarDialog.showLoadingDialog(context);

        // records the attendance after a 1500 ms wait
        AttendanceThread timer = new AttendanceThread(StaffPotraitAttendance.this, preference, context, lati, longi, touchIndex, dialog);
        timer.start();
    }

    /**
     * Tapping Ok kills this app's whole process. The builder leaves the dialog cancelable, so back
     * closes only the dialog.
     */
    public void showErrorAndExit(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                })
                .show();
    }


    /**
     * Left empty; this screen acts only on getUpdatedLocation.
     */
    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog,boolean isMockLocation) {
    }

    /**
     * Entry point after each location fix. With geofencing on, the camera opens once if the fix is
     * within GEOTAGGING meters of the stored point; otherwise a distance dialog ends the screen.
     * With geofencing off, the camera opens without a check.
     */
    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog dialog,boolean isMockLocation) {


        currentLatitude = latitude;
        currentLongitude = longitude;

        if (prefs.getPrefBoolean("ISGEOENBLED")) {

            ProgressBarDialog.cancelLoading();
            Location locationA = new Location("locationA");
            // A stored coordinate that fails to parse is skipped and stays at the Location default
            // of 0.
            try {
                locationA.setLatitude(Double.parseDouble(prefs.getPref("LATITUDE")));
                locationA.setLongitude(Double.parseDouble(prefs.getPref("LONGITUDE")));
            } catch (NumberFormatException e) {
            }

            Location locationB = new Location("locationB");
            locationB.setLatitude(Double.parseDouble(String.valueOf(latitude)));
            locationB.setLongitude(Double.parseDouble(String.valueOf(longitude)));
            distanceMeters = locationA.distanceTo(locationB);

            // The limit is inclusive and in meters: with GEOTAGGING "100", 99.6 or 100.0 opens the
            // camera and 100.4 shows the dialog. GEOTAGGING must be an integer string, since
            // Integer.parseInt throws otherwise.
            if (distanceMeters <= Integer.parseInt(prefs.getPref("GEOTAGGING"))) {
                try {
                    if (!cameraStarted) {
                        // The flag is set before openCamera, so if openCamera throws, later fixes
                        // do not retry.
                        cameraStarted = true;
                        openCamera();
                    }
                } catch (Exception exception) {
                    Log.e("EXCEP8", ".." + exception.toString());

                }
            } else {
                final Dialog dialog1 = new Dialog(StaffPotraitAttendance.this);
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog1.setContentView(R.layout.distance_dialogue);
                Button btn_ok = (Button) dialog1.findViewById(R.id.btn_ok);
                Button btn_cancel = (Button) dialog1.findViewById(R.id.btn_cancel);
                btn_cancel.setVisibility(View.GONE);
                TextView tv_secretariat_location = (TextView) dialog1.findViewById(R.id.tv_secretariat_location);
                TextView tv_current_location = (TextView) dialog1.findViewById(R.id.tv_current_location);
                TextView tv_distance = (TextView) dialog1.findViewById(R.id.tv_distance);
                tv_secretariat_location.setText("Health Center Location: " + locationA.getLatitude() + "," + locationA.getLongitude());
                tv_current_location.setText("Current Location: " + latitude + "," + longitude);
                // The cast truncates, so 150.9 meters shows as 150.
                tv_distance.setText("Distance Diff: " + (int) distanceMeters + " meters");
                btn_ok.setText(R.string.OK);

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog1.dismiss();
                        dialog1.cancel();
                        finish();
                    }
                });


                dialog1.setCanceledOnTouchOutside(false);
                try {
                    dialog1.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("EXCEP7", ".." + e.toString());
                    Log.e("WindowManagerBad ", e.toString());
                }
                // Returning true for the back key's release keeps the dialog from cancelling
                // itself on back, which leaves Ok as the way out.
                dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        // consume the release of the back key
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
                    }
                });


            }
        } else {


            try {
                if (!cameraStarted) {
                    cameraStarted = true;
                    ProgressBarDialog.cancelLoading();
                    openCamera();
                    new LocationUpdate(appContext, StaffPotraitAttendance.this, true);
                }
            } catch (Exception e) {

                Log.e("EXCEP6", ".." + e.toString());
            }


        }

    }

    /**
     * Row views for the selection dialog: name, ID and the clickable row layout of
     * twinse_list_item.
     */
    public class StaffViewHolder extends RecyclerView.ViewHolder {

        TextView nameView,idView;

        LinearLayout rowLayout;


        public StaffViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            idView = (TextView) itemView.findViewById(R.id.enrool_id);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.liner);


        }

    }

    /**
     * One row per staffList entry, with the count read live from the static list. A row tap writes
     * the offline update and the transaction for that entry alone.
     */
    public class StaffListAdapter extends RecyclerView.Adapter<StaffPotraitAttendance.StaffViewHolder> {

        Context context;
        Dialog dialog;
        UpdateTouchIndex touchIndex;
        GetUpdatedLocationListener listener;
        double latitude, longitude;
        StaffListAdapter(Context context, Dialog dialog, GetUpdatedLocationListener listener, UpdateTouchIndex touchIndex, double lati, double longi) {
            this.context = context;
            this.dialog = dialog;
            this.listener = listener;
            this.touchIndex = touchIndex;
            this.latitude = lati;
            this.longitude = longi;
        }

        @Override
        public int getItemCount() {
            return staffList.size();

        }


        @Override
        public void onBindViewHolder(final StaffViewHolder holder, final int position) {
            holder.nameView.setText("Name: " + staffList.get(position).getName());
            holder.idView.setText("ID: " + staffList.get(position).getStaffrollnumber());


            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection dialog closes first, which lets the isShowing check below
                    // pass.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    pendingStaffId = "";
                    // With GPS off, the tap opens location settings and records nothing.
                    if (!isGpsEnabled(context)) {
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(callGPSSettingIntent);

                    } else {
                        if (!dialog.isShowing()) {
                            ProgressBarDialog.showLoadingDialog(context);

                            try {
                                // After one row has been recorded in this screen, further taps
                                // skip the write.
                                if (!attendanceRecorded)

                                    if (staffList.size()>0) {
                                        // One timestamp in the default time zone, shared by the
                                        // update and the transaction so both rows carry the same
                                        // value.
                                        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                        String futureStringDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                                        // Updates only the tapped entry in staffList. An empty
                                        // in-time passes now twice and a blank third
                                        // value. Otherwise the stored in-time is kept and now is
                                        // passed as the third value.
                                        AsyncTask.execute(new Runnable() {
                                            @Override
                                            public void run() {

                                                // position is the bound row's index, captured when
                                                // the listener was set.
                                                int i = position;
                                                    prefs.setPref("UPDATE", "UPDATE");
                                                    if (staffList.get(i).getIn_time().isEmpty()) {

                                                        ApplicationRoomDatabase.getDatabase(StaffPotraitAttendance.this).wordDao().updateStaffAttendanceOffline("1", String.valueOf(staffList.get(i).getUuid()), prefs.getPref("SCHOOL_ID"), currentDate, currentDate, "", prefs.getPrefInt("NEXTDAY"));
                                                    } else {
                                                        ApplicationRoomDatabase.getDatabase(StaffPotraitAttendance.this).wordDao().updateStaffAttendanceOffline("1", String.valueOf(staffList.get(i).getUuid()), prefs.getPref("SCHOOL_ID"), currentDate, staffList.get(i).getIn_time(), currentDate, prefs.getPrefInt("NEXTDAY"));
                                                    }

                                            }


                                        });

                                        // Only the tapped row gets a transaction, matching the
                                        // update above.
                                        StaffAttendanceTransactionTable tableTransaction = new StaffAttendanceTransactionTable();
                                        tableTransaction.setStaffId(String.valueOf(staffList.get(position).getUuid()));
                                        tableTransaction.setDate("" + currentDate);
                                        tableTransaction.setStaffRollNumber(staffList.get(position).getStaffrollnumber());
                                        tableTransaction.setStaffName("" + staffList.get(position).getName());
                                        tableTransaction.setOrganization_id("" + prefs.getPref("SCHOOL_ID"));
                                        // The coordinates are the ones passed to
                                        // showTwinsSelectionDialog, stored as text.
                                        tableTransaction.setLatitude(String.valueOf(latitude));
                                        tableTransaction.setLongitude(String.valueOf(longitude));
                                        tableTransaction.setDeviceId("" + prefs.getPref("MAC_AADDRESS"));


                                        AsyncTask.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (tableTransaction.getStaffId() != null) {
                                                    ApplicationRoomDatabase.getDatabase(appContext).wordDao().insertStaffAttendanceTransaction(tableTransaction);
                                                }
                                            }
                                        });

                                        // Flags and UI are reset right after queueing, while the
                                        // two background writes may still be pending.
                                        attendanceRecorded = true;
                                        attendanceInProgress = false;
                                        // Same touch index reset that AttendanceThread makes after
                                        // recording.
                                        touchIndex.updateTouchIndex(-1, true);

                                        ProgressBarDialog.cancelLoading();


                                        dialog.dismiss();

                                    }

                            } catch (Exception ex) {
                            }
                        }

                    }

                }
            });

        }

        @Override
        public StaffPotraitAttendance.StaffViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Inflating with a null parent drops the row root's XML layout params, so the layout
            // manager's defaults apply.
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.twinse_list_item, null);


            return new StaffPotraitAttendance.StaffViewHolder(itemView);
        }


    }



}
