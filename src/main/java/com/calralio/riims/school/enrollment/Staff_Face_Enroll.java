/*
 * Runs a full-screen portrait face-enrollment screen built on the FSDK face library. onCreate
 * activates and initializes the library with a key and derives upload paths and the template file
 * name from stored preferences. openCamera then creates a tracker, configures it from preference
 * values, and stacks a black background, the camera preview, the overlay and an inflated control
 * layout as content views. Most state lives in public static fields shared by every instance, some
 * of which the camera preview reads and writes. Pausing signals the overlay's worker to stop,
 * resuming clears the stop and finish flags, and destruction frees the tracker.
 */
package com.calralio.riims.school.enrollment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.luxand.FSDK;

import java.util.ArrayList;

public class Staff_Face_Enroll extends BaseActivity {
    public static boolean readyToEnroll = false;
    public static int progress = 0;
    public static int blinkState = 0;
    public static int eyesOpenPercent = 0;
    public static int eyesOpenReference = 100;
    public static float scaledDensity = 1;
    /**
     * Assigned in onCreate; CameraPreview reads it when its surface is created, so it must be set
     * before openCamera.
     */
    public static MySharedPreference mySharedPreference;
    private FrameLayout mainFrame;
    private CameraPreview mPreview;
    /**
     * Static, so it outlives the activity; onDestroy clears it only when it belongs to that
     * activity.
     */
    public static FaceEnrollOverlay mOverlay;
    public static boolean photoSaved = false;
    public static long blinkedFaceId;
    public static String photoID;
    protected static boolean isAadhar_verified;
    public static String DAT_UPLOAD_PATH = "";
    public static String IMAGE_UPLOAD_PATH = "";
    public static String FaceTemplateFileName = "";
    /**
     * Written by CameraPreview when it finds a back-facing camera, and never reset here.
     */
    public static boolean hasBackCamera;
    public static TextView tv_login;
    /**
     * Lets onResume skip the overlay, which is never created when activation fails.
     */
    private boolean isInitFailed = false;
    /**
     * A per-instance reference to the tracker, so onDestroy frees this activity's tracker even if
     * the static overlay now belongs to another instance.
     */
    private FSDK.HTracker mTracker;
    ImageView img_back;
    public static TextView tv_PoweredBylable;
    public static ProgressBar mProgressBar;
    public static CountDownTimer mCountDownTimer;

    static {
        new ArrayList<>();
    }

    /**
     * Appends the code to the message, so message "X" with code 5 shows "X: 5"; show returns at
     * once and the caller keeps running, and Ok kills the whole process.
     */
    public void showErrorAndExit(String errorMessage, int errorCode) {
        final Context mContext = this;
        new AlertDialog.Builder(mContext)
                .setMessage(errorMessage + ": " + errorCode)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .show();
    }

    /**
     * Polls the overlay's finished flag every 10 ms for at most 100 tries, about one second, then
     * returns even if the worker never reported done; interrupts are ignored.
     */
    private void waitForThreadToFinish() {
        mOverlay.stopped = 1; // signals "stop" to the thread
        // wait until it finished
        for (int i = 0; i < 100 && mOverlay.finished == 0; ++i) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    private void setTrackerParameters() {
        // Receives the position of a parameter the library could not parse; a nonzero value means
        // failure.
        int[] errpos = new int[1];
        // The threshold and resize width are inserted verbatim from preference strings.
        String[] parts = {"RecognizeFaces=true;" + "DetectFacialFeatures=true;" + "ContinuousVideoFeed=true;"
                + "RecognitionPrecision=1;" + "Threshold=" + mySharedPreference.getPref("THRESHOLD1") + ";" + "Threshold2=0.9995;" + "ThresholdFeed=0.97;"
                + "MemoryLimit=1000;" + "HandleArbitraryRotations=true;" + "DetermineFaceRotationAngle=true;" + "InternalResizeWidth=" + mySharedPreference.getPref("RESIZE_WIDTH") + ";"
                + "FaceDetectionThreshold=3;" + "DetectGender=false;" + "DetectExpression=true"
        };
        // Joins the parts into the single semicolon-separated key=value string the library call
        // takes.
        String param = "";
        for (String part : parts) {
            param += part;
        }
        FSDK.SetTrackerMultipleParameters(mOverlay.tracker, param, errpos);
        if (errpos[0] != 0) {
            showErrorAndExit("Error setting tracker parameters, position", errpos[0]);
        }
    }

    /**
     * Only clears the stop and finish flags so the overlay's worker can run again after onPause;
     * the tracker itself is left unchanged.
     */
    private void resetTrackerAndOverlay() {

        mOverlay.finished = 0;
        mOverlay.stopped = 0;
    }

    private void openCamera() {

        View blackOverlay = new View(this);
        blackOverlay.setBackgroundColor(0xff000000); // background behind the camera

        // The overlay must exist before the preview, which holds it and feeds it frames.
        mOverlay = new FaceEnrollOverlay(this);
        mPreview = new CameraPreview(this, mOverlay);
        // The tracker is created before setTrackerParameters, which configures the overlay's
        // tracker.
        mOverlay.tracker = new FSDK.HTracker();
        mTracker = mOverlay.tracker;
        int res = FSDK.CreateTracker(mOverlay.tracker); // create a tracker
        // show does not block, so setup continues into setTrackerParameters even after this error.
        if (res != FSDK.FSDKE_OK) {
            showErrorAndExit("Error 101 - Contact Technical Team", res);
        }
        setTrackerParameters();
        // A default ColorDrawable is transparent, replacing the window background.
        getWindow().setBackgroundDrawable(new ColorDrawable());

        mainFrame.setVisibility(View.VISIBLE);
        // Views are added back to front: black fill, camera preview, overlay, then the inflated
        // controls on top.
        addContentView(blackOverlay, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addContentView(mPreview, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addContentView(mOverlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params are supplied when it is added below.
        View mainView = inflater.inflate(R.layout.activity_face_signup, null);

        img_back = (ImageView) mainView.findViewById(R.id.img_back);
        tv_PoweredBylable = (TextView) mainView.findViewById(R.id.powered_text);
        tv_PoweredBylable.setText(mySharedPreference.getPref("POWERED_BY_LABLE"));
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mProgressBar = (ProgressBar) mainView.findViewById(R.id.progressbar);
        TextView tv_tap = (TextView) mainView.findViewById(R.id.taptoenroll);
        tv_login = (TextView) mainView.findViewById(R.id.login);

        // Adding it on the screen
        addContentView(mainView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));


    }

    /**
     * The static enrollment state outlives the activity, so it is cleared before finishing.
     */
    @Override
    public void onBackPressed() {
        readyToEnroll = false;
        blinkState = 0;
        photoSaved = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first because the paths below and CameraPreview both read preferences through it.
        mySharedPreference = new MySharedPreference(getApplicationContext());
        scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;

        // With school id 12 this gives datFilesPath/STAFF/UPLOAD/12; the image path follows the
        // same pattern.
        DAT_UPLOAD_PATH = AppHelper.datFilesPath + "/" + "STAFF" + "/" + "UPLOAD" + "/" + mySharedPreference.getPref("SCHOOL_ID");
        IMAGE_UPLOAD_PATH = AppHelper.imagesPath + "/" + "STAFF" + "/" + "UPLOAD" + "/" + mySharedPreference.getPref("SCHOOL_ID");
        FaceTemplateFileName = mySharedPreference.getPref("UUID") + ".dat";
        // Initialise face recognition library
        int res = FSDK.ActivateLibrary(getFaceRegKey());
        // A nonzero result skips the rest of setup, so no overlay, tracker or camera is created.
        if (res != 0) {
            isInitFailed = true;
            showErrorAndExit("Please Logout and Login", res);
        } else {
            FSDK.Initialize();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Must run before setContentView below, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            photoID = getIntent().getStringExtra("photo_id");

            isAadhar_verified = getIntent().getBooleanExtra("is_aadhar_verified", false);

            mainFrame = new FrameLayout(this);
            ViewGroup.LayoutParams mainLayout = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainFrame.setLayoutParams(mainLayout);
            setContentView(mainFrame);

            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After failed initialization the overlay is null, so there is no worker to stop.
        if (!(mOverlay == null))
            waitForThreadToFinish();
    }

    @Override
    public void onResume() {
        super.onResume();


        // The flags are cleared only when isAutoTimeEnabled returns true and initialization
        // succeeded; otherwise the worker stays stopped after onPause.
        if (isAutoTimeEnabled(Staff_Face_Enroll.this)) {
            if (isInitFailed) {
                return;
            }
            resetTrackerAndOverlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Enrollment progress is reset only under the same isAutoTimeEnabled check.
        if (isAutoTimeEnabled(Staff_Face_Enroll.this)) {
            progress = 0;
            readyToEnroll = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after freeing so the tracker is never freed twice.
        if (mTracker != null) {
            FSDK.FreeTracker(mTracker);
            mTracker = null;
        }
        // The static overlay and views are cleared only if they belong to this activity, so a
        // newer instance's views are left in place.
        if (mOverlay != null && mOverlay.getContext() == this) {
            mOverlay = null;
            tv_login = null;
            tv_PoweredBylable = null;
            mProgressBar = null;
        }
    }

}
