/*
 * Builds the student face enrollment screen. onCreate turns preferences into the upload folders
 * and template file name, activates and initializes the FSDK library, then sets up a full-screen
 * portrait window and calls openCamera. openCamera stacks the views, creates the FSDK tracker and
 * configures it. The progress bar, status text and capture flags are static, so the preview and
 * enroll views can reach them without a reference to this activity. onPause and onResume drive a
 * handshake with the enroll view through captureState and captureDone, and onDestroy frees the
 * tracker.
 */
package com.calralio.riims.student.enrollment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

/**
 * Student face enrollment screen, the student twin of Staff_Face_Enroll. FaceEnrollView and
 * CameraPreview read and write its static fields, so capture state persists between launches
 * and the enrollment list resets it before each start.
 */
public class StudentFaceEnroll extends BaseActivity {
    public static float density = 1;
    public static MySharedPreference preferences;
    public static int eyesOpenPercent = 0;
    public static int eyesOpenReference = 100;
    public static int blinkState = 0;
    public static long blinkedFaceId;
    /**
     * Static view reference; onDestroy clears it only when it belongs to the activity being
     * destroyed, so a newer instance's bar is kept.
     */
    public static ProgressBar progressView;
    /**
     * Reset by onBackPressed and, under the isAutoTimeEnabled check, by onStop.
     */
    public static boolean readyToEnroll = false;
    public static TextView statusText;
    public static boolean photoSaved = false;
    public static int progress = 0;
    public static boolean isEnrolling = false;
    public static boolean isVerified = false;
    public static boolean isSaved = false;
    public static boolean isDetected = false;
    public static String photoDirName = "";
    public static String trackerDirName = "";
    public static String trackerFilePath = "";
    public static String trackerFileName = "";
    public static String enrollmentData;
    public static boolean hasBackCamera;
    /**
     * Set when library activation fails. mOverlay is then never created, so onResume returns early
     * instead of touching it.
     */
    private boolean isInitFailed = false;
    private FrameLayout mainFrame;
    private CameraPreview mPreview;
    private FaceEnrollView mOverlay;
    ImageView img_back;
    TextView tv_PoweredBylable;

    /**
     * Tapping Ok kills the whole process, as in the staff enrollment screen.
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
     * Raises captureState, then waits up to about one second for the view to report captureDone.
     */
    private void pauseEnrollView() {
        mOverlay.captureState = 1;
        // The loop stops as soon as the view sets captureDone to nonzero. An interrupt only cuts
        // one sleep short; the loop keeps counting.
        for (int i = 0; i < 100 && mOverlay.captureDone == 0; ++i) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    private void setTrackerParameters() {
        int[] errpos = new int[1];
        // A single semicolon-separated parameter string. THRESHOLD1 and RESIZE_WIDTH are inserted
        // from preferences exactly as stored.
        String param = "RecognizeFaces=true;" + "DetectFacialFeatures=true;" + "ContinuousVideoFeed=true;"
                + "RecognitionPrecision=1;" + "Threshold=" + preferences.getPref("THRESHOLD1") + ";" + "Threshold2=0.9995;" + "ThresholdFeed=0.97;"
                + "MemoryLimit=1000;" + "HandleArbitraryRotations=true;" + "DetermineFaceRotationAngle=true;" + "InternalResizeWidth=" + preferences.getPref("RESIZE_WIDTH") + ";"
                + "FaceDetectionThreshold=3;" + "DetectGender=false;" + "DetectExpression=true";
        FSDK.SetTrackerMultipleParameters(mOverlay.tracker, param, errpos);
        // Any nonzero value written to errpos[0] counts as a failure, and that position is shown
        // in the dialog.
        if (errpos[0] != 0) {
            showErrorAndExit("Error setting tracker parameters, position", errpos[0]);
        }
    }

    private void openCamera() {
        // Stacking order: black background, camera preview, enroll view, then the controls.
        View blackOverlay = new View(this);
        blackOverlay.setBackgroundColor(0xff000000);

        // The enroll view must exist before CameraPreview, which copies every frame into it. The
        // tracker must be set before setTrackerParameters uses it.
        mOverlay = new FaceEnrollView(this);
        mPreview = new CameraPreview(this, mOverlay);
        mOverlay.tracker = new FSDK.HTracker();
        int res = FSDK.CreateTracker(mOverlay.tracker);
        if (res != FSDK.FSDKE_OK) {
            // showErrorAndExit only shows the dialog and returns, so openCamera keeps running
            // until Ok is tapped.
            showErrorAndExit("Error 101 - Contact Technical Team", res);
        }
        setTrackerParameters();
        // A ColorDrawable with no color is transparent, so only the stacked views give the screen
        // its look.
        getWindow().setBackgroundDrawable(new ColorDrawable());

        mainFrame.setVisibility(View.VISIBLE);
        // Views added later draw on top, so the inflated controls at the end sit above the enroll
        // view, which sits above the camera preview.
        addContentView(blackOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addContentView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addContentView(mOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; its layout params come from the addContentView call at the end.
        View mainView = inflater.inflate(R.layout.activity_face_signup, null);

        img_back = (ImageView) mainView.findViewById(R.id.img_back);
        tv_PoweredBylable = (TextView) mainView.findViewById(R.id.powered_text);
        tv_PoweredBylable.setText(preferences.getPref("POWERED_BY_LABLE"));
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressView = (ProgressBar) mainView.findViewById(R.id.progressbar);
        statusText = (TextView) mainView.findViewById(R.id.login);

        addContentView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears the static capture state, since static fields outlive this activity.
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
        // Must be created first, because the paths below and openCamera read from it.
        preferences = new MySharedPreference(getApplicationContext());
        density = this.getResources().getDisplayMetrics().scaledDensity;

        // Template and photo go to the section's upload folders, named after the UUID preference.
        trackerDirName = AppHelper.datFilesPath + "/" + "STUDENT" + "/" + "UPLOAD" + "/" + preferences.getPref("CLASS_SECTION_ID");
        photoDirName = AppHelper.imagesPath + "/" + "STUDENT" + "/" + "UPLOAD" + "/" + preferences.getPref("CLASS_SECTION_ID");
        trackerFileName = preferences.getPref("UUID") + ".dat";
        // Any nonzero result skips all window and camera setup.
        int res = FSDK.ActivateLibrary(getFaceRegKey());
        if (res != 0) {
            isInitFailed = true;
            showErrorAndExit("Please Logout and Login", res);
        } else {
            FSDK.Initialize();
            // Window flags and the no-title feature have to be requested before setContentView
            // adds content.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // CameraPreview rotates the preview 90 degrees when the screen is not in landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Stays null if the launching intent has no photo_id extra.
            enrollmentData = getIntent().getStringExtra("photo_id");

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
        // mOverlay is null when library activation failed.
        if (!(mOverlay == null))
            pauseEnrollView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAutoTimeEnabled(StudentFaceEnroll.this)) {
            if (isInitFailed) {
                return;
            }
            // Clearing both flags lets the enroll view capture again after a pause. This only
            // happens when isAutoTimeEnabled returns true.
            mOverlay.captureState = 0;
            mOverlay.captureDone = 0;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isAutoTimeEnabled(StudentFaceEnroll.this)) {
            progress = 0;
            readyToEnroll = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tracker exists only if openCamera ran, which the mOverlay check confirms.
        if (mOverlay != null)
            FSDK.FreeTracker(mOverlay.tracker);
        if (progressView != null && progressView.getContext() == this) progressView = null;
        if (statusText != null && statusText.getContext() == this) statusText = null;
    }
}
