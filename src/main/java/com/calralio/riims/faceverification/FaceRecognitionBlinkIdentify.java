/*
 * Runs a full-screen camera screen that identifies enrolled students with the FSDK face tracker
 * and passes the collected attendance on to a follow-up screen. onCreate activates the library and
 * builds the tracker file paths from shared preferences, and in geofencing mode it waits for a
 * location fix. onResume asks for permissions; when they are granted, the code either checks the
 * location again or opens the camera. getUpdatedLocation opens the camera only within the allowed
 * distance of the stored site. The public static attendanceList and similarList outlive a single
 * instance; this class copies them into intents in submitAttendance and clears them on every exit
 * path. onPause pauses the tracker and may save its memory file, and onDestroy frees the tracker.
 */
package com.calralio.riims.faceverification;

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
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;
import android.widget.Toast;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.luxand.FSDK;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** @noinspection ALL*/
public class FaceRecognitionBlinkIdentify extends BaseActivity implements View.OnClickListener, GetUpdatedLocationListener
{
    private FrameLayout rootLayout;
    private CameraTrackerView trackerView;
    private CameraPreview overlayView;
    /**
     * Set when licence activation fails; onResume then returns early, so neither tracker resume
     * nor the permission and camera path runs.
     */
    private boolean activationFailed = false;
    /**
     * Set in onCreate to "<CLASS_SECTION_ID>.dat", so section "12" gives "12.dat". It is loaded in
     * openCamera and saved in onPause, inside downloadDir under the app data directory.
     */
    private String trackerFileName = "";
    TextView locationText;
    public static float screenDensity = 1.0f;
    public static MySharedPreference sharedPref;
    public static Activity currentActivity;
    /**
     * Relative path that openCamera and onPause join under the app's data directory to locate the
     * tracker memory file.
     */
    public static String downloadDir = "";
    /**
     * submitAttendance cancels pendingRunnable on this handler and drops the reference before
     * leaving the screen; this class never assigns either field.
     */
    public static Handler handler;
    public static Runnable pendingRunnable;
    /**
     * Last fix received in getUpdatedLocation, forwarded as LATITUDE/LONGITUDE extras; both stay 0
     * when geofencing is off.
     */
    double latitude,longitude;
    /**
     * Metres between the stored site and the current fix, compared with the GEOTAGGING preference.
     */
    float distance;
    private boolean pendingRestart = false;
    ImageView flashButton;
    /**
     * Torch state as this screen last set it; it is not read back from the camera.
     */
    boolean flashOn=false;
    TextView verifyButton;

    public static List<StudentEnrollmentTable> enrollmentList = new ArrayList<>();
    public static boolean processingFlag = false;
    public static List<StudentAttendanceTransactionTable> attendanceList = new ArrayList<>();
    public static List<StudentAttendanceTransactionTable> similarList = new ArrayList<>();
    /**
     * Forwarded as the TIME_TAKEN extra; this class never changes it from 0.
     */
    public static int timeTaken=0;

    /**
     * Requests camera and location permissions. On grant in geofencing mode with GPS off, it opens
     * the location settings; returning from there triggers onResume, which asks again. With GPS
     * on, it starts LocationUpdate, whose callback is getUpdatedLocation. Without geofencing it
     * opens the camera directly. Denial closes the screen.
     */
    private void requestPermissions() {
        String[] permissions = {"android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"};

        Permissions.check(this, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                if(sharedPref.getPrefBoolean("ISGEOENBLED"))
                {
                    if (!isGpsEnabled(FaceRecognitionBlinkIdentify.this))
                    {
                        Intent intent1 = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent1);
                    }
                    else
                        new LocationUpdate(FaceRecognitionBlinkIdentify.this, FaceRecognitionBlinkIdentify.this, true);
                }
                else
                    openCamera();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }
        });
    }

    /**
     * Sets pauseRequested and then polls pauseAcknowledged every 10 ms up to 100 times, so it
     * waits at most about one second before giving up; an interrupted sleep is ignored and the
     * polling continues. onPause calls it before saving tracker memory.
     */
    private void requestTrackerPause() {
        if (trackerView != null) {
            int yield = 0;
            trackerView.pauseRequested = 1;
            while (yield < 100)
                if (trackerView.pauseAcknowledged != 0)
                    break;
                else {
                    yield++;

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                    }
                }
        }
    }

    /**
     * Clears the acknowledgement before the request flag so the view sees both reset and can run
     * again.
     */
    private void resumeTracker() {
        if (trackerView != null) {
            trackerView.pauseAcknowledged = 0;
            trackerView.pauseRequested = 0;
        }
    }

    private void openCamera()
    {
        // Every resume asks for permissions again and a granted check opens the camera at once, so
        // a camera that is already open is kept rather than opened a second time.
        if (trackerView != null)
            return;
        // Total RAM in megabytes (0x100000 is 1,048,576 bytes), so 4,294,967,296 bytes gives 4096;
        // the value goes to CameraTrackerView.
        ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem / 0x100000L;

        // Plain black full-screen view, added first so it lies beneath the preview and tracker
        // layers.
        View view2 = new View(this);
        view2.setBackgroundColor(Color.BLACK);
        trackerView = new CameraTrackerView(this, totalMemory);
        overlayView = new CameraPreview(this, trackerView);

        int res;

        trackerView.tracker = new FSDK.HTracker();
        // Tries the tracker memory saved for this class section. If it is missing or unreadable,
        // an empty tracker is created instead, and the error dialog appears only if that also
        // fails.
        res = FSDK.LoadTrackerMemoryFromFile(trackerView.tracker, new File(getApplicationInfo().dataDir, downloadDir) + "/" + trackerFileName);
        if (res != FSDK.FSDKE_OK)
        {
            res = FSDK.CreateTracker(trackerView.tracker);
            if (res != FSDK.FSDKE_OK)
                showErrorAndExit(getResources().getString(R.string.dat_file_error));
        }

        // Must run after the tracker handle exists, because it configures that handle.
        configureTracker();

        getWindow().setBackgroundDrawable(new ColorDrawable());
        rootLayout.setVisibility(View.VISIBLE);
        // addContentView stacks views in call order: black background, camera preview, tracker
        // view, and finally the button overlay on top.
        addContentView(view2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addContentView(trackerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Overlay with buttons
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; its layout params are supplied when it is added at the end of
        // this method.
        View menuOverlay = layoutInflater.inflate(R.layout.bottom_menu_staff, null);

        verifyButton=menuOverlay.findViewById(R.id.submit);
        flashButton=menuOverlay.findViewById(R.id.flash);
        verifyButton.setText("Verify");
        verifyButton.setOnClickListener(this);
        View cancelButton = menuOverlay.findViewById(R.id.clearButton);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The torch always targets the first id in the camera list. flashOn and the icon
                // change before the call, so after a CameraAccessException they show the new state
                // even if the torch did not change.
                final CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if(!flashOn)
                {
                    flashOn=true;
                    flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
                    try {
                        manager.setTorchMode(manager.getCameraIdList()[0], true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    flashOn=false;
                    flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
                    try {
                        manager.setTorchMode(manager.getCameraIdList()[0], false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared static lists before finishing so a later session does not
                // start with these entries.
                attendanceList.clear();
                similarList.clear();
                finish();
            }
        });
        addContentView(menuOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one FSDK parameter string in which Threshold comes from THRESHOLD1 and
     * InternalResizeWidth from RESIZE_WIDTH, with every other value fixed. If FSDK reports a
     * non-OK status in error[0], the whole process ends through showErrorAndExit.
     */
    private void configureTracker()
    {
        int[] error = new int[1];

        FSDK.SetTrackerMultipleParameters(trackerView.tracker, "RecognizeFaces=true;DetectFacialFeatures=true;ContinuousVideoFeed=true;" +
                "RecognitionPrecision=1;Threshold="+sharedPref.getPref("THRESHOLD1")+";Threshold2=0.9995;ThresholdFeed=0.97;MemoryLimit=1000;" +
                "HandleArbitraryRotations=true;DetermineFaceRotationAngle=true;" +
                "InternalResizeWidth="+sharedPref.getPref("RESIZE_WIDTH")+";" +
                "FaceDetectionThreshold=3;" +
                "DetectGender=false;" +
                "DetectExpression=true;" +
                "KeepFaceImages=false", error);
        if (error[0] != FSDK.FSDKE_OK)
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
    }
    /**
     * The OK button kills the whole process rather than only finishing this activity.
     */
    public void showErrorAndExit(String message)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .show();
    }

    public void submitAttendance()
    {
        // A separate copy is made so the intent extra still holds every entry after the shared
        // attendanceList is cleared below.
        List<StudentAttendanceTransactionTable> tempAttenList=new ArrayList<>();
        tempAttenList.clear();
        tempAttenList.addAll(attendanceList);

        // With nothing collected, a toast is shown and the screen stays open.
        if(attendanceList.size()>0)
        {
            verifyButton.setEnabled(true);
            // Cancels any queued runnable so it cannot fire after this screen has handed off.
            if(handler!=null)
                handler.removeCallbacks(pendingRunnable);
            if(pendingRunnable!=null)
                pendingRunnable=null;

            // Any similar faces send the user to the picking screen with both lists. Otherwise the
            // user goes straight to verification, whose static matchCount and allVerified are
            // reset first.
            if(similarList.size()>0)
            {
                List<StudentAttendanceTransactionTable> temp=new ArrayList<>();
                temp.clear();
                temp.addAll(similarList);
                Intent intent=new Intent(this,FaceRecognitionBlinkSimilarFaces.class);

                intent.putExtra("Attendence_list",(Serializable)tempAttenList);
                intent.putExtra("Similar_list",(Serializable)temp);
                intent.putExtra("TIME_TAKEN",timeTaken);
                intent.putExtra("LATITUDE",latitude);
                intent.putExtra("LONGITUDE",longitude);
                attendanceList.clear();
                startActivity(intent);
                finish();
            }
            else
            {
                Intent intent=new Intent(this,FaceRecognitionBlinkVerify.class);
                intent.putExtra("Attendence_list",(Serializable)tempAttenList);
                intent.putExtra("TIME_TAKEN",timeTaken);
                intent.putExtra("LATITUDE",latitude);
                intent.putExtra("LONGITUDE",longitude);
                attendanceList.clear();
                FaceRecognitionBlinkVerify.matchCount=0;
                FaceRecognitionBlinkVerify.allVerified=false;
                startActivity(intent);
                finish();
            }
        }
        else
            es.dmoral.toasty.Toasty.error(FaceRecognitionBlinkIdentify.this, "Please take atleast one person verify", Toast.LENGTH_SHORT).show();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenDensity = getResources().getDisplayMetrics().scaledDensity;
        currentActivity=this;
        sharedPref=new MySharedPreference(getApplicationContext());
        // For example, CLASS_SECTION_ID "12" gives datFilesPath + "/STUDENT/DOWNLOAD/12".
        downloadDir=AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" +sharedPref.getPref("CLASS_SECTION_ID");
        String imgDir =AppHelper.imagesPath + "/" + "STUDENT"+"/"+ sharedPref.getPref("CLASS_SECTION_ID");
        trackerFileName = sharedPref.getPref("CLASS_SECTION_ID") + ".dat";
        // Activation has to succeed before Initialize and any tracker call. On failure,
        // activationFailed is set and the exiting dialog is shown.
        int res = com.luxand.FSDK.ActivateLibrary(getFaceRegKey());
        if (res != com.luxand.FSDK.FSDKE_OK) {
            activationFailed = true;
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
        }
        else
        {
            com.luxand.FSDK.Initialize();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Android requires requestWindowFeature to run before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            rootLayout = new FrameLayout(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(params);
            setContentView(rootLayout);

            // The shared list reference is taken over, not copied.
            enrollmentList =StudentAttendanceListActivity.enrolledStudents;

            if(enrollmentList ==null || enrollmentList.size()==0)
                FaceRecognitionBlinkIdentify.this.finish();

            // Clearing the static lists stops leftovers from an earlier session being submitted
            // from this one.
            attendanceList.clear();
            similarList.clear();

            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // In geofencing mode a placeholder text and a loading dialog are shown until
            // getUpdatedLocation arrives; the camera is not opened here.
            if(sharedPref.getPrefBoolean("ISGEOENBLED"))
            {
                locationText=new TextView(this);
                locationText.setLayoutParams(params1);
                locationText.setTextAppearance(this,android.R.style.TextAppearance_Large);
                locationText.setGravity(Gravity.CENTER);
                locationText.setText(getResources().getString(R.string.fetching_location_hint));
                rootLayout.addView(locationText);
                ProgressBarDialog.showLoadingDialog(this);
                new LocationUpdate(this,this,true);
            }
        }
    }
    /**
     * Measures the metre distance with Location.distanceTo from the site stored in the
     * LATITUDE/LONGITUDE preferences to the fix. If those preferences are empty, locationA stays
     * at 0,0. With GEOTAGGING "100", a fix 80 m away opens the camera, while 150 m shows a dialog
     * whose OK closes the screen.
     */
    @Override
    public void getUpdatedLocation(double lat, double longi, Dialog dialog, boolean isMockLocation)
    {
        if(sharedPref.getPrefBoolean("ISGEOENBLED"))
        {
            ProgressBarDialog.cancelLoading();
            Location locationA = new Location("locationA");
            latitude=lat;
            longitude=longi;
            if(sharedPref.getPref("LATITUDE")!=null && !sharedPref.getPref("LATITUDE").isEmpty() && !sharedPref.getPref("LONGITUDE").isEmpty() && sharedPref.getPref("LONGITUDE")!=null)
            {
                locationA.setLatitude(Double.valueOf(sharedPref.getPref("LATITUDE")));
                locationA.setLongitude(Double.valueOf(sharedPref.getPref("LONGITUDE")));
            }

            Location locationB = new Location("locationB");

            locationB.setLatitude(Double.parseDouble(String.valueOf(lat)));
            locationB.setLongitude(Double.parseDouble(String.valueOf(longi)));

            distance = locationA.distanceTo(locationB);
            // GEOTAGGING must hold an integer string; a non-numeric value throws
            // NumberFormatException here.
            if (distance <=Integer.parseInt(sharedPref.getPref("GEOTAGGING")))
                openCamera();
            else
            {
                Dialog cust = new Dialog(this);
                cust.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                cust.setContentView(R.layout.distance_dialogue);

                Button brn_ok = cust.findViewById(R.id.btn_ok);
                Button btn_cancel = cust.findViewById(R.id.btn_cancel);
                btn_cancel.setVisibility(View.GONE);
                TextView tv_slocation = cust.findViewById(R.id.tv_secretariat_location);
                TextView tv_clocation = cust.findViewById(R.id.tv_current_location);
                TextView tv_dloaction = cust.findViewById(R.id.tv_distance);
                tv_slocation.setText("Health Center Location: " + locationA.getLatitude() + "," + locationA.getLongitude());
                tv_clocation.setText("Current Location: " + lat + "," + longi);
                tv_dloaction.setText("Distance Diff: " + ((int) distance) + " meters");
                brn_ok.setText(R.string.OK);
                brn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        cust.dismiss();
                        cust.cancel();
                        FaceRecognitionBlinkIdentify.this.finish();
                    }
                });
                // Outside touches and the back key are both blocked, so OK is the only way to
                // close the dialog, and it ends this screen.
                cust.setCanceledOnTouchOutside(false);
                try {
                    cust.show();
                } catch (WindowManager.BadTokenException e) {
                    // Showing can fail if the activity window is already gone; the failure is only
                    // logged.
                    Log.e("WindowManagerBad ", e.toString());
                }
                cust.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                            return true;
                        else
                            return false;
                    }
                });
            }
        }
        else
        {
            // Without geofencing the location only dismisses the loading dialog before the camera
            // opens; any exception here is swallowed.
            try
            {
                ProgressBarDialog.cancelLoading();
                openCamera();
            }
            catch (Exception e)
            {

            }
        }
    }
    @Override
    public void onBackPressed() {

        // Clears the shared lists like the cancel button does, then finishes without calling the
        // superclass.
        attendanceList.clear();
        similarList.clear();
        finish();
    }
    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {

    }
    @Override
    public void onResume() {
        super.onResume();

        // Returns early, skipping tracker resume and the permission request, when
        // isAutoTimeEnabled reports false.
        if (isAutoTimeEnabled(this) == false)
            return;

        if (activationFailed)
            return;
        resumeTracker();

        // The permission request, and with it openCamera, runs only on API 23 and above.
        if (Build.VERSION.SDK_INT>=23) {
            requestPermissions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if ((pendingRestart) && (trackerView==null))
            pendingRestart = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (trackerView != null)
        {
            requestTrackerPause();
            String template_file = new File(getApplicationInfo().dataDir, downloadDir) + "/"+ trackerFileName;
            // When LEARNING equals "true" (any case), tracker memory is written back to the file
            // openCamera loads, so faces learned in this session are used next time.
            if(sharedPref.getPref("LEARNING").equalsIgnoreCase("true"))
                FSDK.SaveTrackerMemoryToFile(trackerView.tracker, template_file);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance's
        // reference is kept.
        if (currentActivity == this)
            currentActivity = null;
        // Frees the native tracker created or loaded in openCamera.
        if (trackerView != null)
            FSDK.FreeTracker(trackerView.tracker);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is routed here; the flash and cancel buttons have their own
        // listeners.
        if(v.getId()==R.id.submit){
            submitAttendance();
        }

    }
}
