/*
 * Runs a face verification screen for a class section's attendance list: it activates and
 * initializes the FSDK face library, loads or creates a tracker from a per-section .dat file,
 * picks a random sample of the students passed in the intent, and layers a black background, two
 * face views and a bottom menu over the window. Its public static fields hold the session state
 * (attendance list, sampled and matched students, matchCount, allVerified), shared across
 * instances and readable from outside the class. Pressing Check with allVerified set writes
 * attendance rows to the Room database on a background thread and finishes this screen and
 * FaceRecognitionBlinkIdentify's current activity. onCreate must set preferences2 and downloadDir
 * before openCamera runs, onPause suspends the tracker and may save its memory, and onDestroy
 * frees it.
 */
package com.calralio.riims.faceverification;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.MySharedPreference;
import com.luxand.FSDK;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import es.dmoral.toasty.Toasty;

public class FaceRecognitionBlinkVerify extends BaseActivity implements View.OnClickListener {
    public static String downloadDir = "";
    public static String rootDir = "";
    public static int matchCount = 0;
    /**
     * Taken from scaledDensity in onCreate, so it includes the user's font scale.
     */
    public static float displayDensity = 1;
    public static Context appContext;
    public static List<StudentEnrollmentTable> studentEnrollments;
    public static boolean isVerifying = false;
    public static MySharedPreference preferences2;
    public static double latitude = 0, longitude = 0;
    public static List<Object> attendanceObjects;
    public static List<StudentAttendanceTransactionTable> attendanceList;
    /**
     * Cleared in onCreate and by the cancel dialog's OK, so a new session starts with no matches.
     */
    public static List<StudentAttendanceTransactionTable> matchedList = new ArrayList<>();
    public static List<StudentAttendanceTransactionTable> sampledList = new ArrayList<>();
    /**
     * Submitting only goes ahead while this is true; a successful submit and the cancel dialog's
     * OK both reset it to false.
     */
    public static Boolean allVerified = false;
    ImageView flashButton;
    TextView submitButton;
    /**
     * Holds the attendance entries copied at submit time; the background writer iterates this list
     * while the activity finishes and shared state is reset.
     */
    List<StudentAttendanceTransactionTable> pendingUpdates = new ArrayList<>();
    /**
     * Supplies the random indices used by sampleAttendance.
     */
    SecureRandom random = new SecureRandom();
    private FrameLayout rootLayout;                      // top-level layout
    private Dialog cameraDialog;
    private FaceOverlayView overlayView;
    private FaceOverlayView2 faceView;
    /**
     * Set when library activation fails; onResume then returns before resuming the tracker.
     */
    private boolean sdkFailed = false;
    private String trackerFileName = "";
    private boolean resumePending = false;
    /**
     * Overwritten by the TIME_TAKEN extra in onCreate and passed to updatePeriodTable for each
     * submitted student.
     */
    private int timeTaken = 10;
    boolean flashOn = false;


    /**
     * Sets the view's suspended flag and polls suspendedDrawn every 10 ms, leaving as soon as the
     * view acknowledges or after 100 polls; an interrupt only skips one sleep. onPause calls this
     * before saving tracker memory.
     */
    private void pauseTracker() {
        if (faceView != null) {
            faceView.suspended = 1;
            // wait up to a second for the view to acknowledge the suspension
            for (int i = 0; i < 100 && faceView.suspendedDrawn == 0; i++)
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
        }

    }

    /**
     * Asks for camera and location permissions; a denial finishes the activity, and a grant with
     * GPS off opens the location settings screen.
     */
    private void checkPermissions() {
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        Permissions.check(this, perms, null, null, new PermissionHandler() {

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }

            @Override
            public void onGranted() {

                if (!BaseActivity.isGpsEnabled(FaceRecognitionBlinkVerify.this)) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                }

            }
        });

    }

    /**
     * Applies every tracker option in one parameter string; THRESHOLD1 and RESIZE_WIDTH come from
     * preferences, so preferences2 must already be set. A nonzero errpos[0] is treated as failure
     * and leads to the fatal dialog, which kills the process.
     */
    private void configureTracker() {
        final int TRACKER_MEMORY_LIMIT = 1000;
        int[] errpos = new int[1];
        String templateFormat = "LivenessFramesCount=5;DetectLiveness=true;RecognizeFaces=true;DetectFacialFeatures=true;ContinuousVideoFeed=true;RecognitionPrecision=1;Threshold=" + preferences2.getPref("THRESHOLD1") + ";Threshold2=0.9995;ThresholdFeed=0.97;MemoryLimit=" + TRACKER_MEMORY_LIMIT + ";HandleArbitraryRotations=true;DetermineFaceRotationAngle=true;InternalResizeWidth=" + preferences2.getPref("RESIZE_WIDTH") + ";FaceDetectionThreshold=3;DetectGender=false;DetectExpression=true;KeepFaceImages=false";

        FSDK.SetTrackerMultipleParameters(faceView.tracker, templateFormat, errpos);
        if (errpos[0] != 0)
            showFatalError(getResources().getString(R.string.dat_file_error));

    }

    /**
     * suspendedDrawn is reset along with suspended so the next pauseTracker waits for a fresh
     * acknowledgement rather than seeing the old one.
     */
    private void resumeTracker() {

        if (faceView != null) {
            faceView.suspendedDrawn = 0;
            faceView.suspended = 0;
        }

    }

    private void openCamera() {

        View layer1 = new View(this);
        layer1.setBackgroundColor(0xff000000);

        faceView = new FaceOverlayView2(this);
        overlayView = new FaceOverlayView(this, faceView);

        //  Face Tracker
        faceView.tracker = new FSDK.HTracker();

        // The path joins the app data directory, downloadDir and the section file name, e.g.
        // section 12 ends in /STUDENT/DOWNLOAD/12/12.dat; onPause saves to the same path.
        String templatePath = new File(getApplicationInfo().dataDir, downloadDir) + "/" + trackerFileName;

        // Saved tracker memory is loaded when present, otherwise a fresh tracker is created, and
        // only when both fail does the fatal dialog appear; configureTracker then applies the
        // parameters in either case.
        if (FSDK.LoadTrackerMemoryFromFile(faceView.tracker, templatePath) != FSDK.FSDKE_OK) {
            if (FSDK.CreateTracker(faceView.tracker) != FSDK.FSDKE_OK)
                showFatalError("Error creating tracker");
        }

        configureTracker();
        getWindow().setBackgroundDrawable(new ColorDrawable());

        rootLayout.setVisibility(View.VISIBLE);

        // Each addContentView stacks above the previous one, so the black layer is at the bottom
        // and the inflated menu on top.
        addContentView(layer1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addContentView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addContentView(faceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rLayout = inflater.inflate(R.layout.bottom_menu_staff, null);
        this.submitButton = rLayout.findViewById(R.id.submit);
        this.flashButton = rLayout.findViewById(R.id.flash);

        submitButton.setText("Check");

        submitButton.setOnClickListener(this);

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

                // The torch is toggled on the first id from getCameraIdList, and flashOn tracks
                // its state so the button icon matches.
                if (!flashOn) {
                    flashOn = true;
                    flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
                    try {
                        cm.setTorchMode(cm.getCameraIdList()[0], true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }

                } else {
                    flashOn = false;
                    flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
                    try {
                        cm.setTorchMode(cm.getCameraIdList()[0], false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rLayout.findViewById(R.id.clearButton).setOnClickListener(this);

        addContentView(rLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The dialog is built with the verify layout and a transparent background but is not shown
        // here.
        cameraDialog = new Dialog(FaceRecognitionBlinkVerify.this);
        Objects.requireNonNull(cameraDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        cameraDialog.setContentView(R.layout.attandance_verify);
    }

    /**
     * Confirms leaving the session: OK resets shared state and finishes this activity and the
     * identify activity, while Cancel only dismisses.
     */
    public void showCancelDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_face_detect_cancel);

        TextView ok = dialog.findViewById(R.id.ok);
        TextView cancel = dialog.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Counters and shared lists are reset before both activities finish, so the next
                // verification starts empty.
                matchCount = 0;
                matchedList.clear();
                allVerified = false;
                attendanceList.clear();
                sampledList.clear();

                dialog.cancel();

                if (FaceRecognitionBlinkIdentify.currentActivity != null)
                    FaceRecognitionBlinkIdentify.currentActivity.finish();

                FaceRecognitionBlinkVerify.this.finish();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        // Nothing is shown once the activity is already finishing.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Draws without replacement, so every sampled student is distinct and can be matched once. A
     * sampleSize of 0 returns an empty list without calling nextInt.
     */
    public List<StudentAttendanceTransactionTable> sampleAttendance(List<StudentAttendanceTransactionTable> attendanceList, int sampleSize) {

        List<StudentAttendanceTransactionTable> tables = new ArrayList<>();
        // Working on a copy leaves the caller's list unchanged; each removal shrinks the pool,
        // e.g. 25 students and a size of 3 give three distinct picks from 25, 24 and 23
        // candidates.
        List<StudentAttendanceTransactionTable> remaining = new ArrayList<>(attendanceList);
        // The empty check caps the result at the list size, so a sampleSize above it returns every
        // student in random order.
        for (int i = 0; i < sampleSize && !remaining.isEmpty(); i++) {
            tables.add(remaining.remove(random.nextInt(remaining.size())));
        }
        return tables;
    }

    /**
     * Used for unrecoverable SDK and tracker errors; pressing Ok kills the whole process instead
     * of finishing only this activity.
     */
    public void showFatalError(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        android.os.Process.killProcess(android.os.Process.myPid()); // exit
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * super.onBackPressed is never called, so back only leaves through the cancel dialog or its
     * fallback.
     */
    @Override
    public void onBackPressed() {

        // The torch is switched off so it does not stay lit after leaving. The static lists are
        // cleared by the dialog's OK, so cancelling keeps this session.
        CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            cm.setTorchMode(cm.getCameraIdList()[0], false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }


        // If the dialog cannot be shown, this activity and the identify activity are finished
        // directly.
        try {
            showCancelDialog();

        } catch (Exception ex) {
            try {
                FaceRecognitionBlinkIdentify.currentActivity.finish();
            } catch (Exception ignored) {
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.submit) {

            if (allVerified) {

                // Disabled at once so a second tap cannot add attendanceList to pendingUpdates
                // again and write duplicate rows.
                submitButton.setEnabled(false);
                pendingUpdates.addAll(attendanceList);

                // Both stamps are taken once on the UI thread, so every row of this submission
                // shares the same date and time.
                final String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                final String onlyDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        // For each student the offline attendance row is marked present, a new
                        // present, non-manual transaction row is inserted with location and
                        // preference values, and a separate period table update is queued with the
                        // same arguments for every student.
                        for (int i = 0; i < pendingUpdates.size(); i++) {

                            preferences2.setPref("UPDATE", "UPDATE");

                            ApplicationRoomDatabase.getDatabase(appContext).wordDao().updateStudentAttendanceOffline(
                                    "1", String.valueOf(pendingUpdates.get(i).getStudent_id())
                                    , preferences2.getPref("CLASS_SECTION_ID"), dateTime);

                            StudentAttendanceTransactionTable table = new StudentAttendanceTransactionTable();

                            table.setStudent_id(pendingUpdates.get(i).getStudent_id());
                            table.setId(pendingUpdates.get(i).getId());
                            table.setDate("" + onlyDate);
                            table.setDate_time("" + dateTime);
                            table.setPresent(1);
                            table.setManual(false);
                            table.setLatitude(String.valueOf(latitude));
                            table.setLongitude(String.valueOf(longitude));
                            table.setImei(preferences2.getPref("MAC_AADDRESS"));
                            table.setSchool_id(preferences2.getPref("SCHOOL_ID"));
                            table.setClass_section_id("" + preferences2.getPref("CLASS_SECTION_ID"));
                            table.setSubject_id("" + preferences2.getPref("SUBJECT_ID"));
                            table.setPeriod_id(preferences2.getPrefInt("PERIODID"));

                            ApplicationRoomDatabase.getDatabase(appContext).wordDao().insertStuddentAttendanceTransactionTable(table);

                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationRoomDatabase.getDatabase(FaceRecognitionBlinkVerify.this).wordDao().updatePeriodTable(1, timeTaken, 0, preferences2.getPrefInt("PERIODID"),
                                            preferences2.getPref("CLASS_SECTION_ID"), onlyDate);
                                }
                            });
                        }
                    }
                });

                // These resets run right after the work is queued, without waiting for it; the
                // background task reads pendingUpdates, which they leave untouched.
                FaceRecognitionBlinkIdentify.attendanceList.clear();
                matchCount = 0;
                allVerified = false;
                if (FaceRecognitionBlinkIdentify.currentActivity != null) {
                    FaceRecognitionBlinkIdentify.currentActivity.finish();
                }
                finish();


            } else {
                // The button stays enabled so the user can submit again once every displayed name
                // is verified.
                Toasty.error(getApplicationContext(), "Please verify all displayed names", Toast.LENGTH_SHORT).show();
                submitButton.setEnabled(true);
            }


        }

        // The clear button takes the same path as back: the cancel dialog, or finishing both
        // activities if it cannot be shown.
        if (v.getId() == R.id.clearButton) {

            try {
                showCancelDialog();

            } catch (Exception ex) {
                try {
                    FaceRecognitionBlinkIdentify.currentActivity.finish();
                } catch (Exception ignored) {
                }
                finish();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // preferences2 and appContext are set before anything reads them, and downloadDir and
        // trackerFileName below depend on CLASS_SECTION_ID.
        displayDensity = getResources().getDisplayMetrics().scaledDensity;
        preferences2 = new MySharedPreference(getApplicationContext());
        appContext = getApplicationContext();

        downloadDir = com.calralio.riims.service.AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + preferences2.getPref("CLASS_SECTION_ID");
        String imagesDir = "" + com.calralio.riims.service.AppHelper.imagesPath + "/STUDENT" + "/" + preferences2.getPref("CLASS_SECTION_ID");
        trackerFileName = preferences2.getPref("CLASS_SECTION_ID") + ".dat";
        attendanceObjects = StudentAttendanceListActivity.pendingObjects;
        List<StudentAttendanceTransactionTable> pList = new ArrayList<>();

        int res = FSDK.ActivateLibrary(getFaceRegKey());

        // Location extras are read before the activation result is checked, so they are set even
        // when activation fails.
        latitude = getIntent().getDoubleExtra("LATITUDE", 0.0);
        longitude = getIntent().getDoubleExtra("LONGITUDE", 0.0);

        // On failure the window gets no content and only the fatal dialog shows; sdkFailed keeps
        // onResume away from the tracker.
        if (res != FSDK.FSDKE_OK) {
            sdkFailed = true;
            showFatalError("FaceSDK activation failed");
        } else {

            FSDK.Initialize();
            // The flags and the no-title feature are set before setContentView, which
            // requestWindowFeature requires.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            attendanceList = (List<StudentAttendanceTransactionTable>) getIntent().getSerializableExtra("Attendence_list");
            timeTaken = getIntent().getIntExtra("TIME_TAKEN", 10);

            sampledList.clear();
            matchedList.clear();


            int n;
            // k_value is students per verification: the sample size is the list size divided by
            // it, rounded up, e.g. 25 students with the default 10 give ceil(2.5) = 3, a
            // STD_VERIFY_FG of 5 gives 5, and an empty list gives 0.
            float k_value = 10;

            if (!preferences2.getPref("STD_VERIFY_FG").equals(""))
                k_value = Float.parseFloat(preferences2.getPref("STD_VERIFY_FG"));

            int listSize = attendanceList.size();
            n = (int) Math.ceil(listSize / k_value);

            sampledList = sampleAttendance(attendanceList, n);

            rootLayout = new FrameLayout(this);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(layoutParams);
            setContentView(rootLayout);
            studentEnrollments = StudentAttendanceListActivity.enrolledStudents;
            openCamera();

            // Location permissions are requested here with request code 1; the result is only
            // passed on to super.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //If not, then request permissions from the user
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // faceView is null when activation failed, and then there is no tracker to pause or save.
        if (faceView != null) {

            pauseTracker();
            String templatePath = new File(getApplicationInfo().dataDir, downloadDir) + "/" + trackerFileName;
            // Tracker memory is saved only when LEARNING is true, ignoring case, and only after
            // pauseTracker has suspended the view.
            if (preferences2.getPref("LEARNING").equalsIgnoreCase("true")) {
                FSDK.SaveTrackerMemoryToFile(faceView.tracker, templatePath);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker resumes and permissions are checked only when isAutoTimeEnabled returns
        // true; otherwise the tracker stays suspended from onPause.
        if (isAutoTimeEnabled(this)) {

            if (sdkFailed)
                return;

            resumeTracker();

            // Runtime permissions exist from API 23 on, so the check is skipped on earlier
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker is freed here, after onPause has had the chance to save its memory when
        // learning is on.
        if (faceView != null && faceView.tracker != null) {
            FSDK.FreeTracker(faceView.tracker);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (resumePending && faceView == null)
            resumePending = false;
    }

}
