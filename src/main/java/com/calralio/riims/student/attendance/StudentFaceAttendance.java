/*
 * Runs one student's face-recognition attendance screen, from location check to the moment a
 * record is written to the Room database. onCreate activates the FSDK library, picks the student's
 * template file (a twin's when "IS_TWIN" is "1") and sets up a full-screen portrait window. Each
 * onResume, when automatic time is on, re-runs the permission check. That check either asks
 * LocationUpdate for a fix, which comes back through getUpdatedLocation and a geofence test
 * against the stored school position, or goes straight to openCamera. openCamera stacks the
 * CameraPreview, the FaceOverlayView and the controls, and loads the tracker memory from the
 * template. onPause saves that memory back to the same file and onDestroy frees it. Static fields
 * such as prefs and hasBackCamera are shared with the camera classes.
 */
package com.calralio.riims.student.attendance;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.luxand.FSDK;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StudentFaceAttendance extends BaseActivity implements GetUpdatedLocationListener {

    ImageView flashButton;
    public static ProgressBar progressBar;
    public static TextView blinkText;
    public static TextView poweredText;
    /**
     * Set to true by CameraPreview when it finds a back camera and never set back to false here,
     * so it stays true for the rest of the process.
     */
    public static boolean hasBackCamera = false;
    private boolean activationFailed = false;
    private CameraPreview cameraPreview;
    private FaceOverlayView faceOverlay;
    TextView locationText;
    /**
     * Assigned in onCreate; CameraPreview reads it when the surface is created, which is after
     * openCamera has run.
     */
    public static MySharedPreference prefs;
    /**
     * Together with downloadDir this forms the template path dataDir/downloadDir/dataFileName that
     * openCamera loads and onPause saves.
     */
    public static String dataFileName = "";
    private FrameLayout rootLayout;
    public static String TAG = "StudentFaceAttendance";
    public static String downloadDir = "";
    float distanceMeters;
    double latitude, longitude;
    public static int pendingCount;
    /**
     * Read as the record id when showFaceDialog builds the attendance row.
     */
    public static String attendanceId;
    boolean flashOn = false;

    private ApplicationViewModel viewModel;


    /**
     * Sets paused to 1, then polls frameHandled every 10 ms up to 100 times, waiting at most about
     * one second. The loop stops early once the overlay reports a non-zero frameHandled.
     * Interrupts are ignored and polling goes on. onPause and onDestroy call this before they save
     * or free the tracker.
     */
    private void pauseTracking() {
        if (faceOverlay != null) {
            faceOverlay.paused = 1;
            for (int i = 0; i < 100; ++i) {
                if (faceOverlay.frameHandled != 0)
                    break;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * A denial finishes the activity. If geofencing is on but GPS is off, the location settings
     * screen opens and no camera starts. Returning from it triggers onResume, which runs this
     * check again.
     */
    private void checkPermissions() {
        Permissions.check(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, null, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();

            }

            @Override
            public void onGranted() {
                if (prefs.getPrefBoolean("ISGEOENBLED")) {
                    if (!BaseActivity.isGpsEnabled(StudentFaceAttendance.this)) {
                        Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(mIntent);

                    } else {
                        // The fix arrives later through getUpdatedLocation, which decides whether
                        // the camera opens.
                        new LocationUpdate(StudentFaceAttendance.this, StudentFaceAttendance.this, null);
                    }
                } else {
                    openCamera();
                }
            }
        });
    }

    /**
     * Builds one FSDK parameter string, splicing in "THRESHOLD1" and "RESIZE_WIDTH" from
     * preferences. A non-zero errpos[0] after the call is treated as failure and leads to the exit
     * dialog.
     */
    private void configureTracker() {
        int[] errpos = new int[1];
        FSDK.SetTrackerMultipleParameters(faceOverlay.tracker, "LivenessFramesCount=2;DetectLiveness=true;RecognizeFaces=true;DetectFacialFeatures=true;ContinuousVideoFeed=true;RecognitionPrecision=1;Threshold=" + prefs.getPref("THRESHOLD1") + ";Threshold2=0.9995;ThresholdFeed=0.97;MemoryLimit=1000;HandleArbitraryRotations=true;DetermineFaceRotationAngle=true;InternalResizeWidth=" + prefs.getPref("RESIZE_WIDTH") + ";FaceDetectionThreshold=3;DetectGender=false;DetectExpression=true", errpos);
        if (errpos[0] != 0) {
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
        }
    }

    /**
     * Undoes pauseTracking when the activity resumes. Before openCamera has run, faceOverlay is
     * null and nothing happens.
     */
    private void resetTracker() {
        if (faceOverlay != null) {
            faceOverlay.frameHandled = 0;
            faceOverlay.paused = 0;

        }
    }

    /**
     * Shows the student's roll number, name and photo, then a background thread waits 1.5 s and
     * writes attendance unless attendanceSaved is already true. The context must be an
     * AppCompatActivity: otherwise the cast at the end throws, the catch swallows it, and the
     * activity stays open.
     */
    public void showFaceDialog(Context context, GetUpdatedLocationListener getUpdatedLocationListener, double latitude, double longitude) {

        android.app.Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.face_detect_dialog);

        TextView txtDescription = (TextView) dialog.findViewById(R.id.id);
        CircleImageView imgg = (CircleImageView) dialog.findViewById(R.id.imgg);
        TextView button_yes = (TextView) dialog.findViewById(R.id.layout_positive);
        button_yes.setVisibility(View.VISIBLE);
        TextView txtName = (TextView) dialog.findViewById(R.id.name);
        txtDescription.setText("" + prefs.getPref("ROLL_NUMBER"));
        txtName.setText("" + prefs.getPref("STUDENT_NAME"));

        Log.e("Image", ".." + prefs.getPref("STUDENT_IMAGE"));
        try {
            Picasso.get()
                    .load(prefs.getPref("STUDENT_IMAGE"))
                    .fit().centerCrop().placeholder(R.drawable.user11)
                    .into(imgg);
        } catch (Exception ex) {
        }
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();

            ProgressBarDialog.showLoadingDialog(context);
            new Thread() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(1500);
                        if (!attendanceSaved) {
                            // Both stamps use the device clock and time zone; onResume only
                            // proceeds when automatic time is enabled.
                            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            String dateStamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            pendingCount = 0;

                            prefs.setPref("UPDATE", "UPDATE");

                            // AsyncTask.execute with a Runnable uses the serial default executor,
                            // so the offline update, the insert and the sync-period update run one
                            // after another in this order.
                            AsyncTask.execute(new Runnable() {

                                @Override
                                public void run() {

                                    ApplicationRoomDatabase.getDatabase(context).wordDao().updateStudentAttendanceOffline("1", prefs.getPref("UUID"), prefs.getPref("CLASS_SECTION_ID"), timeStamp);
                                }
                            });
                            // One row per successful check-in: present is 1, manual is false, and
                            // the location is the fix passed to this method, stored as text.
                            final StudentAttendanceTransactionTable mainTable = new StudentAttendanceTransactionTable();
                            mainTable.setStudent_id(prefs.getPref("UUID"));
                            mainTable.setId(attendanceId + "");
                            mainTable.setDate(dateStamp + "");
                            mainTable.setDate_time(timeStamp + "");
                            mainTable.setPresent(1);
                            mainTable.setManual(false);
                            mainTable.setLatitude(String.valueOf(latitude));
                            mainTable.setLongitude(String.valueOf(longitude));
                            mainTable.setSchool_id(prefs.getPref("SCHOOL_ID"));
                            mainTable.setImei(prefs.getPref("MAC_AADDRESS"));
                            mainTable.setClass_section_id(prefs.getPref("CLASS_SECTION_ID") + "");
                            mainTable.setPeriod_id(prefs.getPrefInt("PERIODID"));
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {


                                    ApplicationRoomDatabase.getDatabase(context).wordDao().insertStuddentAttendanceTransactionTable(mainTable);
                                }
                            });
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationRoomDatabase.getDatabase(context).wordDao().updateSyncPeriodTable(1, 0, prefs.getPrefInt("PERIODID"), prefs.getPref("CLASS_SECTION_ID"), dateStamp);

                                }
                            });
                            // Set after the writes are queued, so a later call to this method
                            // skips saving, while the activity is finished without waiting for
                            // those writes.
                            attendanceSaved = true;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ProgressBarDialog.cancelLoading();
                            AppCompatActivity activity = (AppCompatActivity) context;
                            activity.finish();
                        }


                    } catch (Exception e) {
                    }
                }
            }.start();

        } catch (Exception e) {
        }
    }

    /**
     * Passed into the FaceOverlayView constructor as a primitive, so the overlay gets its value at
     * that moment; later changes here are not seen through that argument.
     */
    boolean attendanceSaved = false;

    private void openCamera() {
        // Every resume re-runs the permission check, so the camera layers are built only once.
        if (faceOverlay != null) return;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View userInput = inflater.inflate(R.layout.activity_face_signin, null);
        // The shared sign-in layout is reused with its submit and login buttons hidden;
        // clearButton just closes the screen.
        userInput.findViewById(R.id.submit).setVisibility(View.GONE);
        userInput.findViewById(R.id.login).setVisibility(View.GONE);
        userInput.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These views are stored in static fields; onDestroy clears them only when they belong to
        // this instance.
        progressBar = (ProgressBar) userInput.findViewById(R.id.progressbar);
        blinkText = (TextView) userInput.findViewById(R.id.blinktext);
        poweredText = (TextView) userInput.findViewById(R.id.powered_text);
        poweredText.setText(prefs.getPref("POWERED_BY_LABLE"));
        flashButton = (ImageView) userInput.findViewById(R.id.flash);
        blinkText.setVisibility(View.GONE);

        View view = new View(this);
        view.setBackgroundColor(0xFF000000);
        // latitude and longitude are the last fix from getUpdatedLocation, or 0.0 when geofencing
        // is off and no fix was requested.
        faceOverlay = new FaceOverlayView(this, viewModel, attendanceSaved, latitude, longitude);
        cameraPreview = new CameraPreview(this, faceOverlay);

        faceOverlay.tracker = new FSDK.HTracker();
        String templatePath = new File(getApplicationInfo().dataDir, downloadDir) + "/" + dataFileName;
        FSDK.CreateTracker(faceOverlay.tracker);
        // A failed load shows the exit dialog, but setup continues until the user presses Ok.
        if (FSDK.LoadTrackerMemoryFromFile(faceOverlay.tracker, templatePath) != FSDK.FSDKE_OK) {
            showErrorAndExit(getResources().getString(R.string.dat_file_error));

        }
        configureTracker();

        getWindow().setBackgroundDrawable(new ColorDrawable());
        // rootLayout holds the location hint from onCreate. Each addContentView draws above the
        // views added before it: black backing, camera preview, face overlay, then the controls on
        // top.
        rootLayout.setVisibility(View.VISIBLE);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(cameraPreview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(faceOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(userInput, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // flashOn tracks only the button state. The torch target is the first id in
        // CameraManager's list, not looked up from the camera that CameraPreview opened.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

                if (!flashOn) {
                    flashOn = true;
                    flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
                    try {
                        String cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, true);   //Turn ON
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    flashOn = false;
                    flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
                    try {
                        String cameraId = camManager.getCameraIdList()[0];
                        camManager.setTorchMode(cameraId, false);   //Turn OFF
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The process ends only when Ok is pressed; until then the activity keeps running behind the
     * dialog.
     */
    public void showErrorAndExit(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Process.killProcess(Process.myPid());
            }
        }).show();
    }

    public static float density = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored statically for other classes; nothing in this class reads it.
        density = getResources().getDisplayMetrics().scaledDensity;
        prefs = new MySharedPreference(getApplicationContext());
        // Templates are grouped per class section, so every student of a section shares this
        // directory.
        downloadDir = AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID");
        new StringBuilder().append("").append(AppHelper.imagesPath).append("/").append("STUDENT").append("/").append(prefs.getPref("CLASS_SECTION_ID"));

        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);


        if (prefs.getPref("IS_TWIN").equalsIgnoreCase("1")) {

            dataFileName = prefs.getPref("TWIN_UUID") + ".dat";
        } else {
            dataFileName = prefs.getPref("UUID") + ".dat";
        }
        // On failure activationFailed makes onResume skip all further work, and returning here
        // leaves no content view behind the error dialog.
        if (FSDK.ActivateLibrary(getFaceRegKey()) != FSDK.FSDKE_OK) {
            activationFailed = true;
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
            return;
        } else {
            FSDK.Initialize();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window feature has to be requested before setContentView below, or the platform
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        rootLayout = new FrameLayout(this);
        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        setContentView(rootLayout);
        ViewGroup.LayoutParams layoutParamsWrap = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The hint and the loading dialog stay until getUpdatedLocation reports a fix.
        if (prefs.getPrefBoolean("ISGEOENBLED")) {

            locationText = new TextView(this);
            locationText.setLayoutParams(layoutParamsWrap);

            locationText.setTextAppearance(this, android.R.style.TextAppearance_Large);
            locationText.setGravity(Gravity.CENTER);
            locationText.setText(getResources().getString(R.string.fetching_location_hint));
            rootLayout.addView(locationText);
            ProgressBarDialog.showLoadingDialog(this);
        }

    }

    /**
     * Compares the fix with the school position saved in "LATITUDE"/"LONGITUDE"; if either is
     * empty, locationA stays at 0,0. The distance is checked against the whole-metre limit in
     * "GEOTAGGING": with "100", 85.4 m opens the camera and 140.9 m shows the blocking dialog.
     * Geofencing off skips the check and opens the camera.
     */
    public void getUpdatedLocation(double latitude1, double longitude1, Dialog dialogCustom, boolean isMockLocation) {
        Log.e(TAG, "-----lat-long------- : " + latitude1 + " -- " + longitude1);
        this.latitude = latitude1;
        this.longitude = longitude1;

        if (prefs.getPrefBoolean("ISGEOENBLED")) {
            ProgressBarDialog.cancelLoading();
            Location locationA = new Location("locationA");
            if (prefs.getPref("LATITUDE") != null && !prefs.getPref("LATITUDE").isEmpty() && !prefs.getPref("LONGITUDE").isEmpty() && prefs.getPref("LONGITUDE") != null) {
                locationA.setLatitude(Double.valueOf(prefs.getPref("LATITUDE")));
                locationA.setLongitude(Double.valueOf(prefs.getPref("LONGITUDE")));
            }
            Location locationB = new Location("locationB");
            locationB.setLatitude(Double.parseDouble(String.valueOf(latitude1)));
            locationB.setLongitude(Double.parseDouble(String.valueOf(longitude1)));
            distanceMeters = locationA.distanceTo(locationB);
            if (distanceMeters <= Integer.parseInt(prefs.getPref("GEOTAGGING"))) {
                openCamera();
            } else {
                final Dialog dialog = new Dialog(StudentFaceAttendance.this);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.distance_dialogue);
                Button buttonCancel = (Button) dialog.findViewById(R.id.btn_ok);
                Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                btn_cancel.setVisibility(View.GONE);
                TextView tvSecretariatLocation = (TextView) dialog.findViewById(R.id.tv_secretariat_location);
                TextView tvCurrentLocation = (TextView) dialog.findViewById(R.id.tv_current_location);
                TextView tvDistance = (TextView) dialog.findViewById(R.id.tv_distance);
                tvSecretariatLocation.setText(("School Location: " + locationA.getLatitude() + "," + locationA.getLongitude()));
                tvCurrentLocation.setText("Current Location: " + latitude1 + "," + longitude1);
                // The cast drops the fraction, so 140.9 m is shown as 140.
                tvDistance.setText("Distance Diff: " + (int) distanceMeters + " meters");
                buttonCancel.setText(R.string.OK);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        dialog.cancel();
                        finish();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);

                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("WindowManagerBad ", e.toString());
                }
                // Consumes the back key's release, where Dialog acts on back, so only Ok can close
                // this dialog, and Ok also finishes the activity.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
                    }

                });
            }
        } else {
            try {
                ProgressBarDialog.cancelLoading();
                openCamera();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Twin location updates are ignored on this screen.
     */
    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Nothing happens unless isAutoTimeEnabled returns true. Below API 23 checkPermissions is
     * never called, so the camera is never opened from here.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean isTimeAutomatic = isAutoTimeEnabled(this);
        if(isTimeAutomatic) {
            if (activationFailed)
                return;

            // Runs before the permission check; openCamera returns early when the layers already
            // exist, so a resume only clears the pause flags.
            resetTracker();

            if (Build.VERSION.SDK_INT >= 23) {
                checkPermissions();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (faceOverlay != null) {
            pauseTracking();

            // Writes the tracker memory back to the same file openCamera loaded, so what was
            // learned during this session carries over to the next one.
            String templatePath = new File(getApplicationInfo().dataDir, downloadDir) + "/" + dataFileName;
            FSDK.SaveTrackerMemoryToFile(faceOverlay.tracker, templatePath);

        }
    }

    @Override
    protected void onDestroy() {
        // The tracker is paused first so the overlay is not using it while it is freed.
        if (faceOverlay != null && faceOverlay.tracker != null) {
            pauseTracking();
            FSDK.FreeTracker(faceOverlay.tracker);
        }
        // The context check leaves alone views that a newer instance of this activity has already
        // stored in the static fields.
        if (progressBar != null && progressBar.getContext() == this) progressBar = null;
        if (blinkText != null && blinkText.getContext() == this) blinkText = null;
        if (poweredText != null && poweredText.getContext() == this) poweredText = null;
        super.onDestroy();
    }

}
