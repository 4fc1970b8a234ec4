/*
 * Runs a face attendance screen for one class section using a single tracker template file.
 * onCreate activates FSDK and prepares a full-screen frame. onResume asks for camera and location
 * permissions; once they are granted, the camera opens either directly or after a location fix has
 * been checked against a stored school position. openCamera stacks the camera layers and loads the
 * section's tracker memory. Attendance is written to the Room database through recordAttendance,
 * or through the twins dialog, which lists every entry of matchedStudents so one can be picked.
 * State is shared through public static fields, which outlive any single instance of the activity.
 */
package com.calralio.riims.student.attendance.single;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.calralio.riims.util.UpdateTouchIndex;
import com.luxand.FSDK;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.MatchedStaff;

/**
 * The activity passes itself as the listener when it creates LocationUpdate. getUpdatedLocation is
 * where the geofence decision and the camera start happen, while getUpdatedLocationForTwins does
 * nothing.
 */
public class StudentFaceAttendanceSingleDat extends BaseActivity implements GetUpdatedLocationListener {

    /**
     * Set in onCreate from the display's scaledDensity, so it holds the font scale of the most
     * recently created instance.
     */
    public static float textScale = 1;
    /**
     * Built in onCreate as the section ID plus ".dat". openCamera loads the tracker from this
     * file, and onPause may write it back.
     */
    public static String dataFileName = "";
    /**
     * Cleared to an empty string whenever a row in the twins dialog is tapped.
     */
    public static String selectedTwinId = "";
    /**
     * Never assigned in this class. It is concatenated with an empty string when written into a
     * transaction row, so a null value is stored as the text null.
     */
    public static String attendanceId;
    public static String faceDataDir = "";
    /**
     * Reset to 0 before each attendance write, both in recordAttendance and in the twins adapter.
     */
    public static int recordCount;
    public static Context appContext;
    public static MySharedPreference prefs;
    public static boolean attendanceSaved;
    public static ProgressBar progressBar;
    public static TextView blinkText;
    public static TextView nameText;
    /**
     * recordAttendance always uses index 0, while the twins adapter shows one row per entry and
     * records the tapped one.
     */
    public static List<MatchedStaff> matchedStudents = new ArrayList<>();
    /**
     * Replaced in openCamera by the list held statically in StudentAttendanceListActivity, so both
     * names refer to the same list object.
     */
    public static List<StudentEnrollmentTable> enrolledStudents = new ArrayList<>();
    /**
     * Cleared after each write, both in recordAttendance and in the twins adapter.
     */
    public static boolean attendanceInProgress = false;
    /**
     * Null until openCamera runs. The null checks in pauseFaceTracking, resetFaceState, onPause
     * and onDestroy rely on this to skip work before the camera exists, and openCamera uses it to
     * run its setup only once.
     */
    private FaceTrackingView faceView;
    private TextView submitText;
    double latitude;
    double longitude;
    TextView locationHint;
    float distanceMeters;
    CameraManager cameraManager;
    String cameraId;
    ApplicationViewModel viewModel;
    Dialog twinsDialog;
    ImageView clearButton;
    ImageView flashButton;
    private FaceOverlayView overlayView;
    private FrameLayout rootLayout;
    /**
     * Set when library activation fails in onCreate. onResume then returns early, so no permission
     * request or camera setup ever starts.
     */
    private boolean hasInitError = false;
    /**
     * Passed to FaceTrackingView at construction. recordAttendance and the twin-row click only
     * write while it is false.
     */
    boolean attendanceDone = false;
    /**
     * Toggled by the flash button. It records the requested torch state and is not read back from
     * the camera.
     */
    boolean torchOn = false;


    /**
     * Asks the tracking view to stop, then waits for it to acknowledge by setting pausedDrawn. One
     * hundred polls at 10 ms give a wait of about one second at most, after which the method
     * returns whether or not drawing has stopped. An interrupt during a sleep is swallowed and
     * polling continues.
     */
    private void pauseFaceTracking() {
        // detect drawing & pause
        if (faceView != null) {
            faceView.paused = 1;
            for (int i = 0; i < 100; i++) {
                if (faceView.pausedDrawn != 0) break;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Requests camera, coarse location and fine location in one call through the Permissions
     * library. If permission is denied, onDenied finishes the activity.
     */
    private void checkPermissions() {
        Permissions.check(this, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, null, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }

            @Override
            public void onGranted() {
                // With geofencing on (the ISGEOENBLED preference), the camera waits for a location
                // fix; without it, the camera opens straight away.
                if (prefs.getPrefBoolean("ISGEOENBLED")) {
                    if (!isGpsEnabled(StudentFaceAttendanceSingleDat.this)) {
                        // If GPS is off, the user is sent to the system location settings. Coming
                        // back triggers onResume, which repeats this whole check.
                        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(gpsOptionsIntent);
                    } else {
                        // The activity serves as both context and listener, so the fix arrives in
                        // getUpdatedLocation, which decides whether to open the camera.
                        new LocationUpdate(StudentFaceAttendanceSingleDat.this, StudentFaceAttendanceSingleDat.this, true);
                    }
                } else {
                    openCamera();
                }

            }
        });

    }

    /**
     * Builds one semicolon-separated string of name=value pairs. Threshold and InternalResizeWidth
     * come from the THRESHOLD1 and RESIZE_WIDTH preferences, and every other value is fixed. It
     * must run after openCamera has created the tracker handle and loaded its memory.
     */
    private void setTrackerParameters() {
        int[] errpos = new int[1];
        FSDK.SetTrackerMultipleParameters(faceView.tracker,
                "LivenessFramesCount=2;DetectLiveness=true;RecognizeFaces=true;DetectFacialFeatures=true;ContinuousVideoFeed=true;RecognitionPrecision=1;"
                        + "Threshold="
                        + prefs.getPref("THRESHOLD1")
                        + ";"
                        + "Threshold2=0.9995;"
                        + "ThresholdFeed=0.97;"
                        + "MemoryLimit=1000;"
                        + "HandleArbitraryRotations=true;"
                        + "DetermineFaceRotationAngle=true;"
                        + "InternalResizeWidth="
                        + prefs.getPref("RESIZE_WIDTH")
                        + ";"
                        + "FaceDetectionThreshold=" + "3;" + "DetectGender=false;DetectExpression=true;KeepFaceImages=false" + "", errpos);
        // errpos comes back nonzero when part of the string could not be applied. The error dialog
        // then ends the process once the user presses Ok.
        if (errpos[0] != 0)
            showErrorDialog("Error setting tracker parameters, position");
    }

    /**
     * Clears both pause flags that pauseFaceTracking set, so tracking resumes. onResume calls it
     * before the permission check.
     */
    private void resetFaceState() {
        if (faceView != null) {
            faceView.pausedDrawn = 0;
            faceView.paused = 0;
        }
    }

    private void openCamera() {
        // Every resume re-runs the permission check, so the camera layers are built only once.
        if (faceView != null) return;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout supplies the buttons, progress bar and text overlays. Its root is
        // attached last in this method, so it sits above the camera view.
        View progressLayout = inflater.inflate(R.layout.activity_face_signin, null);
        submitText = progressLayout.findViewById(R.id.submit);
        clearButton = progressLayout.findViewById(R.id.clearButton);
        flashButton = progressLayout.findViewById(R.id.flash);

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTorch relies on a torch API from API level 23, so on older devices the tap
                // does nothing and torchOn is left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    torchOn = !torchOn;
                    setTorch(torchOn);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submitText.setText("Proceed");
        // Proceed and the clear button both only close the activity. Attendance is written at the
        // moment a student is recorded, so nothing is submitted here.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressLayout.findViewById(R.id.login).setVisibility(View.GONE);
        // progressBar, blinkText and nameText are stored in static fields. onDestroy nulls each
        // one only if it still belongs to this instance.
        progressBar = (ProgressBar) progressLayout.findViewById(R.id.progressbar);

        blinkText = (TextView) progressLayout.findViewById(R.id.blinktext);
        nameText = (TextView) progressLayout.findViewById(R.id.tv_name);
        nameText.setText("");
        blinkText.setVisibility(View.GONE);
        View backgroundView = new View(this);
        backgroundView.setBackgroundColor(Color.BLACK);

        //create a view with the face
        faceView = new FaceTrackingView(this, viewModel, attendanceDone, latitude, longitude);
        overlayView = new FaceOverlayView(this, faceView);

        // The handle must exist before memory is loaded and parameters are set; onDestroy frees
        // it.
        faceView.tracker = new FSDK.HTracker();

        // Built the same way as in onPause, so the tracker saves its memory to the same file it
        // loaded from.
        File dir = new File(getApplicationInfo().dataDir, faceDataDir);
        String templatePath = dir + "/" + dataFileName;

        // loading template file
        int ret = FSDK.LoadTrackerMemoryFromFile(faceView.tracker, templatePath);
        // On a failed load, the error dialog appears and its Ok button kills the process. Setup
        // continues behind the dialog in the meantime.
        if (ret != FSDK.FSDKE_OK) {
            showErrorDialog(getResources().getString(R.string.dat_file_error));
        }

        setTrackerParameters();
        enrolledStudents = StudentAttendanceListActivity.enrolledStudents;

        // Each later addContentView call draws above the earlier ones, so the stack runs: black
        // background, overlay, tracking view, controls.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // rootLayout was set as the content view in onCreate and holds the location hint when
        // geofencing is on. Everything added below sits on top of it.
        rootLayout.setVisibility(View.VISIBLE);
        addContentView(backgroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(faceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(progressLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows a dialog that Back cannot dismiss, listing every entry of matchedStudents; the adapter
     * records the student whose row is tapped. attendanceDone is cleared first so that one
     * selection can be written.
     */
    public void showTwinsDialog(Context context, ApplicationViewModel viewModel, UpdateTouchIndex touchIndex, double latitude, double longitude) {
        attendanceDone = false;
        twinsDialog = new Dialog(context);
        twinsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        twinsDialog.setCancelable(false);
        Log.e("HERE", "33");
        twinsDialog.setContentView(R.layout.twins_selection_dialog);

        RecyclerView twinsList = twinsDialog.findViewById(R.id.twinse_list);
        twinsList.setLayoutManager(new LinearLayoutManager(context));
        twinsList.setAdapter(new TwinsAdapter(context, twinsDialog, viewModel, this, touchIndex, latitude, longitude));
        twinsDialog.show();
    }

    public void recordAttendance(Context context, String studentUuid, MySharedPreference prefs, GetUpdatedLocationListener listener, UpdateTouchIndex touchIndex, double latitude, double longitude) {
        // Nothing is written while attendanceDone is true. Otherwise a loading dialog appears and
        // the work moves to a new thread.
        if (!attendanceDone) {
            ProgressBarDialog.showLoadingDialog(context);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The 800 ms pause happens off the main thread, so the loading dialog
                        // stays visible and responsive meanwhile.
                        Thread.sleep(800);
                    } catch (InterruptedException pE) {
                        Thread.currentThread().interrupt();
                    } finally {
                        // Both stamps are taken here, in the device's default time zone, so all
                        // three database jobs below share the same date and time.
                        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        String dateStamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        Log.e("STUDENT", "...." + matchedStudents.get(0).getStudentId());
                        Log.e("LATLONG DB", "" + latitude);
                        Log.e("LATLONG DB", "" + longitude);
                        recordCount = 0;
                        // AsyncTask.execute posts to its shared serial executor, so these three
                        // jobs run one at a time in order. First the student is marked present
                        // offline, then the transaction row is inserted, then the period sync row
                        // is updated with the values 1 and 0.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(context).wordDao().updateStudentAttendanceOffline("1", matchedStudents.get(0).getStudentId(), prefs.getPref("CLASS_SECTION_ID"), timeStamp);
                            }
                        });

                        //Recording into transaction table
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {

                                // Every field comes from matchedStudents' first entry, the stored
                                // preferences and the captured coordinates; present is 1 and
                                // manual is false.
                                StudentAttendanceTransactionTable table = new StudentAttendanceTransactionTable();
                                table.setStudent_id(matchedStudents.get(0).getStudentId());
                                table.setName(matchedStudents.get(0).getName());
                                table.setId("" + attendanceId);
                                table.setDate("" + dateStamp);
                                table.setDate_time("" + timeStamp);
                                table.setPresent(1);
                                table.setManual(false);
                                table.setLatitude(String.valueOf(latitude));
                                table.setLongitude(String.valueOf(longitude));
                                table.setImei(prefs.getPref("MAC_AADDRESS"));
                                table.setSchool_id(prefs.getPref("SCHOOL_ID"));
                                table.setClass_section_id("" + StudentFaceAttendanceSingleDat.prefs.getPref("CLASS_SECTION_ID"));
                                table.setPeriod_id(prefs.getPrefInt("PERIODID"));
                                table.setStudent_id(matchedStudents.get(0).getStudentId());
                                ApplicationRoomDatabase.getDatabase(context).wordDao().insertStuddentAttendanceTransactionTable(table);
                            }
                        });
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(context).wordDao().updateSyncPeriodTable(1, 0, prefs.getPrefInt("PERIODID"), prefs.getPref("CLASS_SECTION_ID"), dateStamp);
                            }
                        });


                        // Flags and the touch index are reset right after the jobs are queued,
                        // without waiting for them to finish. The call with -1 and true matches
                        // the one the twins adapter makes after its write.
                        attendanceDone = false;
                        attendanceInProgress = false;
                        touchIndex.updateTouchIndex(-1, true);
                        ProgressBarDialog.cancelLoading();
                    }
                }
            };
            thread.start();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Serves the setup errors in this class. Pressing Ok ends the whole app process, not only this
     * activity.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        });
        dialog.show();

    }

    /**
     * Uses the first ID in the camera list, looked up again on every call. A CameraAccessException
     * is printed and the torch state stays as it was.
     */
    public void setTorch(boolean switchOn) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, switchOn);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the static preferences and paths first, because openCamera and onPause later build
     * the template path from them. If activation fails, the content view is never set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textScale = getResources().getDisplayMetrics().scaledDensity;
        prefs = new MySharedPreference(getApplicationContext());
        appContext = getApplicationContext();
        // For example, with CLASS_SECTION_ID 12 this becomes <datFilesPath>/STUDENT/DOWNLOAD/12,
        // and together with dataFileName the template lives at .../12/12.dat under the app data
        // directory.
        faceDataDir = AppHelper.datFilesPath + "/" + "STUDENT" + "/" + "DOWNLOAD" + "/" + prefs.getPref("CLASS_SECTION_ID");
        String imagesDir = AppHelper.imagesPath + "/" + "STUDENT" + "/" +
                prefs.getPref("CLASS_SECTION_ID");
        dataFileName = prefs.getPref("CLASS_SECTION_ID") + ".dat";


        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

        // Activation has to succeed before Initialize and before any tracker call. On failure, the
        // dat-file error message is reused.
        int res = FSDK.ActivateLibrary(getFaceRegKey());

        if (res != FSDK.FSDKE_OK) {
            hasInitError = true;
            showErrorDialog(getResources().getString(R.string.dat_file_error));
        } else {
            FSDK.Initialize();

            // Hide the window title.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestWindowFeature only takes effect before content is set, which is why it comes
            // ahead of setContentView below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            rootLayout = new FrameLayout(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(params);
            setContentView(rootLayout);

            // Add textview
            ViewGroup.LayoutParams textViewParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Geofencing shows a full-size "fetching location" hint and a loading dialog;
            // getUpdatedLocation cancels the dialog once a fix arrives.
            if (prefs.getPrefBoolean("ISGEOENBLED")) {
                locationHint = new TextView(this);
                locationHint.setLayoutParams(textViewParam);
                locationHint.setTextAppearance(this, android.R.style.TextAppearance_Large);
                locationHint.setGravity(Gravity.CENTER);
                locationHint.setText(getResources().getString(R.string.fetching_location_hint));
                rootLayout.addView(locationHint);
                ProgressBarDialog.showLoadingDialog(this);
            }


        }

    }

    /**
     * Stops tracking before any save, so the memory file is written while the tracker is idle. The
     * save happens only when the LEARNING preference equals true, ignoring case.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (faceView != null) {
            pauseFaceTracking();
            File dir = new File(getApplicationInfo().dataDir, faceDataDir);
            String templatePath = dir + "/" + dataFileName;
            if (prefs.getPref("LEARNING").equalsIgnoreCase("true")) {
                FSDK.SaveTrackerMemoryToFile(faceView.tracker, templatePath);
            }

        }
    }

    /**
     * Runs on the first start and after every return to the screen, such as from location settings
     * or a permission prompt. Nothing happens unless isAutoTimeEnabled reports true.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAutoTimeEnabled(this)) {
            // Skips the rest of the start-up after an activation failure, leaving the error dialog
            // as the only way forward.
            if (hasInitError) return; // if initialization error, then return
            resetFaceState();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            }
        }
    }

    /**
     * Stores the fix, then, with geofencing on, compares the straight-line distance from the
     * stored school coordinates with the GEOTAGGING limit in meters. For example, with a limit of
     * 100, a distance of 85.4 opens the camera. A distance of 120.7 shows a dialog reading
     * "Distance Diff: 120 meters", and its Ok button closes the activity.
     */
    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog dialog, boolean isMockLocation) {
        this.latitude = latitude;
        this.longitude = longitude;
        Log.e("LATITUDE", "..." + this.latitude);
        Log.e("LONGITUDE", "..." + this.longitude);

        if (prefs.getPrefBoolean("ISGEOENBLED")) {
            ProgressBarDialog.cancelLoading();
            Location secretariatLoc = new Location("locationA");
            // The stored coordinates are copied in only when both are present; otherwise the
            // reference Location keeps its default coordinates, and the distance is measured from
            // there.
            if (!(prefs.getPref("LATITUDE") == null || prefs.getPref("LATITUDE").isEmpty() ||
                    prefs.getPref("LONGITUDE").isEmpty() || prefs.getPref("LONGITUDE") == null)) {
                secretariatLoc.setLatitude(Double.valueOf(prefs.getPref("LATITUDE")));
                secretariatLoc.setLongitude(Double.valueOf(prefs.getPref("LONGITUDE")));
            }
            Location remoteLocation = new Location("locationB");
            remoteLocation.setLatitude(Double.parseDouble(String.valueOf(latitude)));
            remoteLocation.setLongitude(Double.parseDouble(String.valueOf(longitude)));
            distanceMeters =
                    secretariatLoc.distanceTo(remoteLocation);
            // GEOTAGGING must hold an integer string. The float distance is compared against it,
            // so a value exactly on the limit still passes.
            if (distanceMeters <= Integer.parseInt(prefs.getPref("GEOTAGGING"))) {

                openCamera();
            } else {
                // The dialog offers only Ok, cannot be closed by touching outside it, and consumes
                // Back, so the user has to acknowledge the distance before the activity closes.
                final Dialog distanceDialog = new Dialog(this);
                distanceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                distanceDialog.setContentView(R.layout.distance_dialogue);
                Button btn_ok = (Button) distanceDialog.findViewById(R.id.btn_ok);
                Button btn_cancel = (Button) distanceDialog.findViewById(R.id.btn_cancel);
                btn_cancel.setVisibility(View.GONE);
                TextView school_loc = (TextView) distanceDialog.findViewById(R.id.tv_secretariat_location);
                TextView current_loc = (TextView) distanceDialog.findViewById(R.id.tv_current_location);
                TextView tv_distance = (TextView) distanceDialog.findViewById(R.id.tv_distance);
                school_loc.setText("School Location: " + secretariatLoc.getLatitude() + "," + secretariatLoc.getLongitude());
                current_loc.setText("Current Location: " + latitude + "," + longitude);
                tv_distance.setText("Distance Diff: " + (int) distanceMeters + " meters");
                btn_ok.setText(R.string.OK);

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        distanceDialog.dismiss();
                        distanceDialog.cancel();
                        finish();
                    }
                });
                distanceDialog.setCanceledOnTouchOutside(false);
                // A BadTokenException, thrown when the activity's window is no longer valid, is
                // logged instead of crashing the app.
                try {
                    distanceDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    //use a log message
                    Log.e("WindowManagerBad ", e.toString());
                }

                distanceDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Returning true for the Back key-up consumes it, so the dialog stays
                        // open.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                            return true;
                        }
                        return false;
                    }
                });
            }
        } else {
            // Without geofencing, this only cancels any loading dialog and opens the camera; any
            // exception thrown by openCamera is swallowed here.
            try {
                ProgressBarDialog.cancelLoading();
                openCamera();
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Left empty; this screen takes no action on twins-specific location updates.
     */
    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {

    }

    /**
     * Frees the native tracker. Each static view field is cleared only when its context is this
     * activity. This way, a newer instance's views are not dropped, and this instance's views do
     * not keep the destroyed activity reachable.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (faceView != null)
            FSDK.FreeTracker(faceView.tracker);
        if (progressBar != null && progressBar.getContext() == this) progressBar = null;
        if (blinkText != null && blinkText.getContext() == this) blinkText = null;
        if (nameText != null && nameText.getContext() == this) nameText = null;
    }

    /* TWINE ADAPTER */
    public class TwinsAdapter extends RecyclerView.Adapter<TwinsAdapter.TwinsViewHolder> {
        /**
         * Copied from the constructor. latitude and longitude are stored as boxed Double values
         * and written as text into each transaction row.
         */
        Context context;
        Dialog dialog;
        GetUpdatedLocationListener listener;
        Double latitude, longitude;
        UpdateTouchIndex touchIndex;


        /**
         * Keeps the dialog so a tapped row can close it, and the touch index callback so it can
         * report back once a student is recorded.
         */
        TwinsAdapter(Context context, Dialog dialog, ApplicationViewModel viewModel, GetUpdatedLocationListener listener, UpdateTouchIndex touchIndex, double latitude, double longitude) {
            this.context = context;
            this.dialog = dialog;
            this.latitude = latitude;
            this.longitude = longitude;
            this.touchIndex = touchIndex;
            this.listener = listener;
        }


        @Override
        public TwinsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.twinse_list_item, null);
            return new TwinsViewHolder(view);
        }

        /**
         * Row i shows the name and enroll ID of matchedStudents entry i. The click handler
         * captures i, so it records whichever student sits at that position when the row is
         * tapped.
         */
        @Override
        public void onBindViewHolder(TwinsViewHolder holder, int i) {
            holder.nameView.setText("Name: " + matchedStudents.get(i).getName());
            holder.idView.setText("ID: " + matchedStudents.get(i).getEnrollId());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Dismissing first makes the following isShowing check false, so recording
                    // goes ahead, and no further rows can be tapped afterwards.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    selectedTwinId = "";
                    if (!dialog.isShowing()) {
                        ProgressBarDialog.showLoadingDialog(context);
                        // attendanceDone becomes true after one write, so later taps in this same
                        // adapter add nothing until showTwinsDialog clears the flag again. An
                        // empty list also skips the write.
                        if (!attendanceDone && matchedStudents.size() > 0) {
                            // Both stamps come from this tap and are shared by the offline update,
                            // the transaction row and the sync update below.
                            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            String dateStamp = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            recordCount = 0;
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on AsyncTask's serial executor, so it completes before
                                    // the insert and the sync update queued after it.
                                    ApplicationRoomDatabase.getDatabase(appContext).wordDao().updateStudentAttendanceOffline("1", matchedStudents.get(i).getStudentId(), prefs.getPref("CLASS_SECTION_ID"), timeStamp);
                                }
                            });
                            Log.e("LATLONG DB", "" + latitude);
                            Log.e("LATLONG DB", "" + longitude);

                            //Recording into transaction table
                            StudentAttendanceTransactionTable table = new StudentAttendanceTransactionTable();
                            // The row is built here on the main thread and only inserted in the
                            // background. The insert is skipped if the student ID is null.
                            table.setStudent_id(matchedStudents.get(i).getStudentId());
                            table.setId("" + attendanceId);
                            table.setName("" + matchedStudents.get(i).getName());
                            table.setDate("" + dateStamp);
                            table.setDate_time("" + timeStamp);
                            table.setPresent(1);
                            table.setManual(false);
                            table.setLatitude(String.valueOf(latitude));
                            table.setLongitude(String.valueOf(longitude));
                            table.setImei(prefs.getPref("MAC_AADDRESS"));
                            table.setSchool_id("" + prefs.getPref("SCHOOL_ID"));
                            table.setClass_section_id("" + prefs.getPref("CLASS_SECTION_ID"));
                            table.setPeriod_id(prefs.getPrefInt("PERIODID"));
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (table.getStudent_id() != null) {
                                        ApplicationRoomDatabase.getDatabase(appContext).wordDao().insertStuddentAttendanceTransactionTable(table);
                                    }
                                }
                            });
                            // The same sync-table update as in recordAttendance, using this tap's
                            // date stamp.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationRoomDatabase.getDatabase(appContext).wordDao().updateSyncPeriodTable(1, 0, prefs.getPrefInt("PERIODID"), prefs.getPref("CLASS_SECTION_ID"), dateStamp);
                                }
                            });
                            // Marks this dialog's selection as done and clears the in-progress
                            // flag right after the jobs are queued, not after they finish.
                            attendanceDone = true;
                            attendanceInProgress = false;
                            ProgressBarDialog.cancelLoading();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Reports completion with -1 and true, matching recordAttendance.
                            touchIndex.updateTouchIndex(-1, true);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per entry in the static matchedStudents list.
            return matchedStudents.size();
        }

        /**
         * Looks up the name, ID and clickable container views once per row, so binding only sets
         * text and a click listener.
         */
        public class TwinsViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, idView;
            LinearLayout itemLayout;

            public TwinsViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                idView = itemView.findViewById(R.id.enrool_id);
                itemLayout = itemView.findViewById(R.id.liner);
            }
        }
    }


}
