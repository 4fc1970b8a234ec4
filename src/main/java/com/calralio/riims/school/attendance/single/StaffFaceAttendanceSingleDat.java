/*
 * Runs a staff attendance check: it confirms permissions, GPS and an optional geofence, then
 * builds a face-tracking camera screen backed by a per-user tracker memory file. onCreate
 * activates the FSDK library, picks the memory file name from preferences and calls
 * requestPermissions. That either opens the camera directly or waits for LocationUpdate to call
 * getUpdatedLocation. getUpdatedLocation matches the position against the stored GEOLOCATIONS
 * zones and either opens the camera or shows a dialog. Views, ids and settings sit in public
 * static fields so other classes can reach them. The tracker loop is paused and resumed through
 * faceCameraView.state and finishedFlag, and onPause writes the tracker memory back to the same
 * file openCamera loaded.
 */
package com.calralio.riims.school.attendance.single;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.PremisesModel;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.luxand.FSDK;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapter.PremisesAdapter;
import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffFaceAttendanceSingleDat extends BaseActivity
        implements GetUpdatedLocationListener {
    /**
     * Holds 1 until onCreate replaces it with the display's scaledDensity, which includes the
     * user's font scaling.
     */
    public static float density = 1;

    /**
     * Assigned in openCamera from the inflated sign-in layout. onDestroy clears each one only if
     * it still belongs to this activity, so views from a newer instance survive.
     */
    public static TextView blinkText, poweredText, infoText;
    public static View faceInPositionView;
    public static String label;
    public static MySharedPreference prefs;
    /**
     * Together with the next two ids, taken from the first configured zone that contains the
     * device in getUpdatedLocation; left untouched when no zone matches or none are configured.
     */
    public static long organizationId;
    public static long suborganizationId;
    public static long geoLocationId;
    public static boolean faceMatched;
    /**
     * The tracker memory file is named from the PEER_USER_ID or UUID preference plus ".dat". It
     * lives in datDirectory, resolved against the app's data directory.
     */
    public static String datFileName = "";
    /**
     * Copied from StaffAttendanceListActivity.enrolledStaffList each time the camera screen is
     * built.
     */
    public static List<StaffEnrollmentTable> staffList;
    public static String address;
    public static String datDirectory = "";
    public static int retryCount;
    public static ProgressBar progressBar;
    /**
     * Passed into FaceAttendanceView's constructor; nothing in this class changes it.
     */
    boolean isTracking = false;
    /**
     * Set just before the location settings screen opens. onResume uses it to rerun
     * requestPermissions once GPS is on and then clears it, so the rerun happens only once per
     * trip to settings.
     */
    boolean gpsSettingsOpened = false;
    /**
     * From the "mode" intent extra. "login" skips the geofence, and "identification" also reads
     * the "Mode" extra into identificationMode.
     */
    String mode;
    private TextView submitText;
    private TextView locationText;
    private FrameLayout rootLayout;
    private FaceAttendanceView faceCameraView;
    private OverlayView overlayView;
    /**
     * True when library activation failed. No camera view exists in that case, so onResume returns
     * before touching the tracker.
     */
    private boolean isFailed = false;
    private ApplicationViewModel viewModel;
    private float distanceDiff;
    public PremisesAdapter premisesAdapter;

    /**
     * Replaced by the reason the user taps in the out-of-premises dialog, then handed to
     * FaceAttendanceView in openCamera.
     */
    public PremisesModel selectedPremises = new PremisesModel();

    /**
     * Becomes true once any configured zone contains the device, and decides between opening the
     * camera and showing a dialog.
     */
    boolean withinZone = false;



    /**
     * Builds a fresh list of three unselected reasons ("Deputation", "Official Work", "Others") on
     * every call, so a choice made in one dialog does not carry into the next.
     */
    private ArrayList<PremisesModel> buildReasonList() {
        ArrayList<PremisesModel> premisesList = new ArrayList<>();

        PremisesModel dep = new PremisesModel();
        dep.setName("Deputation");
        dep.setSelcted(false);
        premisesList.add(dep);

        PremisesModel official = new PremisesModel();
        official.setName("Official Work");
        official.setSelcted(false);
        premisesList.add(official);

        PremisesModel other = new PremisesModel();
        other.setName("Others");
        other.setSelcted(false);
        premisesList.add(other);

        return premisesList;
    }

    /**
     * Shows a two-stage dialog. First comes the out-of-premises message; OK swaps it for the
     * reason list, and picking a reason reveals the reason text field. Submit opens the camera
     * only if a valid reason is chosen. The address and distance are written into views that stay
     * hidden.
     */
    private void showOutOfPremisesDialog(String address, float distanceDiff) {

        ArrayList<PremisesModel> premisesList = buildReasonList();
        final Dialog dialog = new Dialog(StaffFaceAttendanceSingleDat.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.distance_dialogue);
        Button mOk = dialog.findViewById(R.id.btn_ok);
        Button mCancel = dialog.findViewById(R.id.btn_cancel);
        Button mCancelDeputation = dialog.findViewById(R.id.btn_cancel_deputation);
        Button submit = dialog.findViewById(R.id.btn_submit);
        TextView mTextMessage = dialog.findViewById(R.id.tv_info_message);
        TextView txt_address = dialog.findViewById(R.id.tv_info_address);
        TextView txt_distance = dialog.findViewById(R.id.tv_info_distance);
        LinearLayout outOfPremisesLayout = dialog.findViewById(R.id.lly_out_off_premises);
        LinearLayout reasonLayout = dialog.findViewById(R.id.lly_reason);
        LinearLayout submitLayout = dialog.findViewById(R.id.lly_et_reason);


        LinearLayout official_work = dialog.findViewById(R.id.lly_official_work);
        LinearLayout lly_others = dialog.findViewById(R.id.lly_others);
        LinearLayout lly_deputation = dialog.findViewById(R.id.lly_deputation);
        RecyclerView recycler_view = dialog.findViewById(R.id.rcy_premises);
        TextView mSecretariatLocation = dialog.findViewById(R.id.tv_secretariat_location);
        TextView mCurrentLocation = dialog.findViewById(R.id.tv_current_location);
        EditText et_reason = dialog.findViewById(R.id.et_reason);
        TextView mDistance = dialog.findViewById(R.id.tv_distance);
        mSecretariatLocation.setVisibility(View.GONE);
        mCurrentLocation.setVisibility(View.GONE);
        mDistance.setVisibility(View.GONE);
        mTextMessage.setText(R.string.out_off_premises);
        txt_address.setVisibility(View.GONE);
        txt_address.setText(address);
        txt_distance.setVisibility(View.GONE);
        txt_distance.setText("Location is far away " + String.valueOf(distanceDiff) + " Meters");
        // Moves from the message stage to the reason stage inside the same dialog.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outOfPremisesLayout.setVisibility(View.GONE);
                reasonLayout.setVisibility(View.VISIBLE);
            }
        });


        // Leaving at the first stage closes both the dialog and the activity without marking
        // attendance.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog);
                finish();
            }
        });


        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // Selection is single-choice. The loop marks only the entry whose name equals the tapped
        // one and clears the rest, so tapping "Others" after "Deputation" leaves just "Others"
        // selected. The reason field appears on the first tap.
        premisesAdapter = new PremisesAdapter(this, premisesList, new PremisesAdapter.OnPremisesClickListener() {
            @Override
            public void onPremisesClick(PremisesModel model, int position) {
                for (int i = 0; i < premisesList.size(); i++) {
                    if (premisesList.get(i).getName().equals(model.getName())) {
                        premisesList.get(i).setSelcted(true);
                        selectedPremises = premisesList.get(i);
                        submitLayout.setVisibility(View.VISIBLE);
                    } else {
                        premisesList.get(i).setSelcted(false);

                    }

                }
                // Redraws every row, because one tap can change two rows (the old choice and the
                // new one).
                premisesAdapter.notifyDataSetChanged();
            }
        });
        recycler_view.setAdapter(premisesAdapter);


        mCancelDeputation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog);
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reason is stored exactly as typed, or as an empty string, so the length
                // check below never sees null.
                if (et_reason.getText().length() > 0) {
                    selectedPremises.setReason(et_reason.getText().toString());
                } else {
                    selectedPremises.setReason("");
                }
                // "Deputation" and "Official Work" need no text. "Others" proceeds only with a
                // non-empty reason, so an empty field shows "Please enter reason". If no row has
                // been marked selected, the select-a-reason toast appears instead.
                if (selectedPremises != null && selectedPremises.isSelcted()) {
                    if (!selectedPremises.getName().equals("Others")) {
                        dismissDialog(dialog);
                        openCamera();
                    } else {
                        if (selectedPremises.getReason().length() > 0) {
                            dismissDialog(dialog);
                            openCamera();
                        } else {
                            Toasty.error(StaffFaceAttendanceSingleDat.this, "Please enter reason").show();
                        }
                    }
                } else {
                    Toasty.error(StaffFaceAttendanceSingleDat.this, "Please Select the reason ").show();
                }
            }
        });


        // An outside tap cannot close the dialog. The show call is guarded because Android throws
        // BadTokenException when the activity's window is already gone.
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("WindowManagerBad ", e.toString());
        }
        // Swallow the back key so the dialog can't be dismissed
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * Closes the dialog; callers then either finish the activity or open the camera.
     */
    private void dismissDialog(Dialog dialog) {
        dialog.dismiss();
        dialog.cancel();
    }


    /**
     * Asks the tracker loop to stop, then polls finishedFlag up to 100 times at 10 ms intervals.
     * It returns as soon as the loop reports it has finished, or after roughly one second at most,
     * and onPause then saves the tracker memory.
     */
    private void pauseTracker() {
        // 1 pauses the tracker loop
        faceCameraView.state = 1;
        for (int i = 0; i < 100; ++i) {
            if (faceCameraView.finishedFlag != 0)
                break;

            try {
                // An interruption is ignored and polling simply continues with the next check.
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Denying any permission closes the activity. With GPS off, the location settings screen is
     * opened and this runs again once the screen resumes with GPS on. Login mode, or geofencing
     * turned off, skips the location check and opens the camera directly. Otherwise
     * LocationUpdate reports back through getUpdatedLocation.
     */
    private void requestPermissions() {

        // Asks for camera and both location permissions in one request, with no rationale text or
        // custom options.
        Permissions.check(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, null, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }


            @Override
            public void onGranted() {
                // GPS is required even in login mode, because this check comes before the mode
                // test.
                if (!BaseActivity.isGpsEnabled(StaffFaceAttendanceSingleDat.this)) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    gpsSettingsOpened = true;
                    startActivity(intent);
                } else if ((mode != null && mode.equalsIgnoreCase("login")) || !(prefs.getPrefBoolean("ISGEOENBLED"))) {
                    openCamera();
                } else {
                    // The position arrives asynchronously through getUpdatedLocation.
                    new LocationUpdate(StaffFaceAttendanceSingleDat.this, StaffFaceAttendanceSingleDat.this, true);
                }
            }
        });
    }

    /**
     * Sends all tracker settings as one semicolon-separated string. THRESHOLD1 and RESIZE_WIDTH
     * come from preferences, and the rest are fixed here. A nonzero errpos means the library
     * rejected part of the string, and the activity shows an error and exits.
     */
    private void configureTracker() {
        int[] errpos = new int[1];
        FSDK.SetTrackerMultipleParameters(faceCameraView.tracker, "LivenessFramesCount=2;DetectLiveness=true;RecognizeFaces=true;DetectFacialFeatures=true;ContinuousVideoFeed=true;RecognitionPrecision=1;Threshold=" + prefs.getPref("THRESHOLD1") + ";Threshold2=" + "0.9995" + ";ThresholdFeed=" + "0.97" + ";MemoryLimit=1000;HandleArbitraryRotations=true;DetermineFaceRotationAngle=true;InternalResizeWidth=" + prefs.getPref("RESIZE_WIDTH") + ";FaceDetectionThreshold=3;DetectGender=false;DetectExpression=true", errpos);


        if (errpos[0] != 0) {
            Log.e("-----resetTrackerParameters---- ", "---------resetTrackerParameters");
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
        }
    }

    private void resumeTracker() {
        // The flag is cleared before the state returns to 0, so the next pauseTracker waits for a
        // fresh finish signal and not a stale one from the last pause.
        faceCameraView.finishedFlag = 0;
        // 0 lets the tracker loop run
        faceCameraView.state = 0;
    }

    public boolean isWithinRadius(Location eventLocation, Location seckLocation, int radius) {
        // distanceTo gives metres, and the test is inclusive: a device exactly 50.0 m from the
        // centre with radius 50 counts as inside.
        double distance = eventLocation.distanceTo(seckLocation);

        if (distance <= radius) {
            return true;
        }
        return false;
    }


    // Ray-casting point-in-polygon test
    public boolean isInsidePolygon(Location location, List<Location> boundaryPoints) {
        // Casts a ray toward higher latitude; each polygon edge that straddles the point's
        // longitude and crosses above it flips the result. j trails i as the previous vertex,
        // starting at the last vertex so the closing edge is included. Example square
        // (0,0),(0,2),(2,2),(2,0) as (lat,lon) with point (1,1): edge (0,2)-(0,0) crosses at lat 0
        // (no flip) and edge (2,0)-(2,2) at lat 2 (flip), giving one flip and so inside. The
        // straddle test guarantees lon1 differs from lon2, so the division is safe.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        int size = boundaryPoints.size();
        boolean result = false;
        int j = size - 1;
        for (int i = 0; i < size; i++) {
            double lat1 = boundaryPoints.get(i).getLatitude();
            double lon1 = boundaryPoints.get(i).getLongitude();
            double lat2 = boundaryPoints.get(j).getLatitude();
            double lon2 = boundaryPoints.get(j).getLongitude();
            if (((lon1 > longitude) != (lon2 > longitude)) &&
                    (latitude < (lat2 - lat1) * (longitude - lon1) / (lon2 - lon1) + lat1)) {
                result = !result;
            }
            j = i;
        }
        return result;
    }

    /**
     * Inflates the sign-in layout and publishes its views into the static fields. It then creates
     * the camera and overlay views, loads the tracker memory file and stacks everything on the
     * window. The camera view receives the chosen reason, the last coordinates, mode and
     * identificationMode. In login mode or without geofencing, latitude and longitude are still
     * 0.0.
     */
    private void openCamera() {
        View facesignin = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_face_signin, null);
        submitText = (TextView) facesignin.findViewById(R.id.submit);
        poweredText = (TextView) facesignin.findViewById(R.id.powered_text);
        infoText = (TextView) facesignin.findViewById(R.id.tv_info);
        faceInPositionView = facesignin.findViewById(R.id.face_in_position);
        submitText.setVisibility(View.GONE);
        facesignin.findViewById(R.id.login).setVisibility(View.GONE);
        poweredText.setText(prefs.getPref("POWERED_BY_LABLE"));
        facesignin.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) facesignin.findViewById(R.id.progressbar);
        // The front camera gets the circular progress drawable; any other CAM_CONFIG value gets
        // circular_back.
        if (prefs.getPref("CAM_CONFIG").equalsIgnoreCase("front")) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circular, null));
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.circular_back, null));
        }
        blinkText = (TextView) facesignin.findViewById(R.id.blinktext);
        blinkText.setVisibility(View.GONE);

        View blackView = new View(this);
        blackView.setBackgroundColor(Color.BLACK);

        final View view = facesignin;


        faceCameraView = new FaceAttendanceView(this, isTracking, selectedPremises, viewModel, latitude, longitude, mode, identificationMode);
        overlayView = new OverlayView(StaffFaceAttendanceSingleDat.this, faceCameraView);

        faceCameraView.tracker = new FSDK.HTracker();
        File path = new File(getApplicationInfo().dataDir, datDirectory);
        String tmp_FileName = path + "/" + datFileName;
        Log.e("Tempe url ", "********** " + 0);
        // The file path matches the one onPause saves to, so recognition memory carries over
        // between sessions. On failure the error dialog's OK button ends the activity.
        int res = FSDK.LoadTrackerMemoryFromFile(faceCameraView.tracker, tmp_FileName);
        if (res != FSDK.FSDKE_OK) {
            Log.e("-----LoadTrackerMemoryFromFile---- ", "---------LoadTrackerMemoryFromFile----**");
            showErrorAndExit(getResources().getString(R.string.staff_dat_file_error));
        }
        configureTracker();


        staffList = StaffAttendanceListActivity.enrolledStaffList;

        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Views are added in drawing order: black background, overlay, camera preview, then the
        // sign-in layout on top.
        rootLayout.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(blackView, params);
        addContentView(overlayView, params);
        addContentView(faceCameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(view, params);
    }

    double latitude;
    double longitude;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        density = getResources().getDisplayMetrics().scaledDensity;
        prefs = new MySharedPreference(getApplicationContext());
        // Relative to the app's data directory; openCamera and onPause both resolve it the same
        // way.
        datDirectory = AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
        String imageDirectory = AppHelper.imagesPath + "/" + "STAFF" + "/" + "DOWNLOAD";
        mode = getIntent().getStringExtra("mode");
        // identificationMode is filled only in identification mode and otherwise stays null when
        // passed to FaceAttendanceView.
        if (mode.equalsIgnoreCase("identification")) {
            identificationMode = getIntent().getStringExtra("Mode");
        }
        // A peer setup, where ISPEER equals "1", uses the peer user's memory file instead of the
        // device UUID file.
        if (prefs.getPref("ISPEER").equals("1")) {
            datFileName = prefs.getPref("PEER_USER_ID") + ".dat";
            Log.e("********** ", "*****database******* " + datFileName);
        } else {
            datFileName = prefs.getPref("UUID") + ".dat";
        }
        viewModel = ViewModelProviders.of(StaffFaceAttendanceSingleDat.this).get(ApplicationViewModel.class);


        // A nonzero activation result stops setup entirely: no layout, no permission request, and
        // isFailed is set so onResume does nothing to the tracker.
        if (FSDK.ActivateLibrary(getFaceRegKey()) != 0) {
            isFailed = true;
            Log.e("-----mIsFailed---- ", "---------mIsFailed----");
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
        } else {

            FSDK.Initialize();

            // Android requires requestWindowFeature to run before setContentView, which is why the
            // window is configured first.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            rootLayout = new FrameLayout(this);
            ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(frameParams);

            setContentView(rootLayout);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The "fetching location" hint appears only when the geofence check will run, matching
            // the LocationUpdate branch in requestPermissions.
            if (mode != null && !mode.equalsIgnoreCase("login")) {
                if (prefs.getPrefBoolean("ISGEOENBLED")) {
                    locationText = new TextView(StaffFaceAttendanceSingleDat.this);
                    locationText.setLayoutParams(params);
                    locationText.setTextAppearance(this, android.R.style.TextAppearance_Large);
                    locationText.setGravity(Gravity.CENTER);
                    locationText.setText(getResources().getString(R.string.fetching_location_hint));
                    rootLayout.addView(locationText);
                }
            }
            requestPermissions();
        }
    }
    String identificationMode;

    @Override
    public void onPause() {
        // Records when the user left this screen, on every pause.
        prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();
        // Before openCamera runs, faceCameraView is null, so the access throws and the empty catch
        // skips the save.
        try {
            pauseTracker();
            File path = new File(getApplicationInfo().dataDir, datDirectory);
            String tmp_FileName = path + "/" + datFileName;
            // Writes what the tracker learned back to the file it was loaded from.
            FSDK.SaveTrackerMemoryToFile(faceCameraView.tracker, tmp_FileName);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing below runs if the logout timeout has passed or automatic time is disabled.
        if (!checkLogoutTimeout(this, prefs) && isAutoTimeEnabled(this)) {
            // The user is returning from location settings with GPS now on, so the permission and
            // location flow starts again.
            if (gpsSettingsOpened && isGpsEnabled(this)) {
                gpsSettingsOpened = false;
                requestPermissions();
            }
            try {
                if (isFailed) {
                    return;
                }
                // Throws before the camera view exists; the catch absorbs that case.
                resumeTracker();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The native tracker is released only if openCamera created it.
        if (faceCameraView != null) FSDK.FreeTracker(faceCameraView.tracker);
        if (blinkText != null && blinkText.getContext() == this) blinkText = null;
        if (poweredText != null && poweredText.getContext() == this) poweredText = null;
        if (infoText != null && infoText.getContext() == this) infoText = null;
        if (faceInPositionView != null && faceInPositionView.getContext() == this) faceInPositionView = null;
        if (progressBar != null && progressBar.getContext() == this) progressBar = null;
    }

    /**
     * The activity stays open until the user presses Ok.
     */
    public void showErrorAndExit(String message) {
        new AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog dialog, boolean isMockLocation) {
        locationText.setVisibility(View.GONE);
        if (isMockLocation) {
            showMockLocationDialog(this);
        } else {
            this.latitude = latitude;
            this.longitude = longitude;
            Location seckLocation;
            address = AppHelper.getAddressFromLocation(this, latitude, longitude);
            Log.e("Area ", "Address : " + address);
            ProgressBarDialog.cancelLoading();
            Location eventLocation = new Location("locationA");
            eventLocation.setLatitude(latitude);
            eventLocation.setLongitude(longitude);
            String response = prefs.getPref("GEOLOCATIONS");
            try {
                // Invalid JSON in the GEOLOCATIONS preference is rethrown unchecked and ends this
                // callback.
                JSONArray allGeoLocationArray = new JSONArray(response);
                if (allGeoLocationArray.length() > 0) {
                    for (int j = 0; j < allGeoLocationArray.length(); j++) {
                        JSONObject geoLocObj = allGeoLocationArray.getJSONObject(j);
                        long geoLocationIdTemp = geoLocObj.getLong("geo_location_id");
                        long orgIdTemp = geoLocObj.getLong("organization_id");
                        long subOrgIdTemp = geoLocObj.getLong("suborganization_id");
                        int selectRadiusTemp = geoLocObj.getInt("selected_radius");
                        JSONArray geoLocatioBoundariesArray = geoLocObj.getJSONArray("boundaries");
                        // A polygon needs at least three vertices, so an entry with two boundary
                        // points falls back to the radius test.
                        if (geoLocatioBoundariesArray.length() > 2) {
                            List<Location> loc = new ArrayList<>();
                            for (int i = 0; i < geoLocatioBoundariesArray.length(); i++) {
                                JSONObject boundaryData = geoLocatioBoundariesArray.getJSONObject(i);
                                Location tempLoc = new Location("Boundaries");
                                // Boundary coordinates are stored as strings and parsed; a
                                // non-numeric value throws NumberFormatException.
                                tempLoc.setLatitude(Double.parseDouble(boundaryData.getString("latitude")));
                                tempLoc.setLongitude(Double.parseDouble(boundaryData.getString("longitude")));
                                loc.add(tempLoc);
                            }
                            if (isInsidePolygon(eventLocation, loc)) {
                                geoLocationId = geoLocationIdTemp;
                                suborganizationId = subOrgIdTemp;
                                organizationId = orgIdTemp;
                                withinZone = true;
                                break;
                            }
                        } else {
                            seckLocation = new Location("locationB");
                            double lat = Double.parseDouble(geoLocObj.getString("latitude"));
                            double longt = Double.parseDouble(geoLocObj.getString("longitude"));
                            seckLocation.setLatitude(lat);
                            seckLocation.setLongitude(longt);
                            if (isWithinRadius(eventLocation, seckLocation, selectRadiusTemp)) {
                                geoLocationId = geoLocationIdTemp;
                                suborganizationId = subOrgIdTemp;
                                organizationId = orgIdTemp;
                                withinZone = true;
                                break;
                            }
                        }
                    }
                } else {
                    // No geo locations configured
                    try {
                        // With no zones configured, the camera opens without any location
                        // restriction and the zone ids keep their previous values.
                        ProgressBarDialog.cancelLoading();
                        openCamera();
                    } catch (Exception ignored) {

                    }
                    return;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            if (withinZone) {
                openCamera();
            } else {

                // Only when the package name contains the given identifier and ROLEID is "2" may
                // the user give a reason and continue. Everyone else gets a blocking dialog whose
                // single button ends the activity.
                if (getPackageName().contains("com.rnit.nhmfrs") && prefs.getPref("ROLEID").equalsIgnoreCase("2")) {
                    showOutOfPremisesDialog(address, distanceDiff);
                } else {
                    // Reuses the distance_dialogue layout with location, distance and cancel
                    // hidden, so OK is the only control left.
                    final Dialog mDialog = new Dialog(StaffFaceAttendanceSingleDat.this);
                    mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    mDialog.setContentView(R.layout.distance_dialogue);
                    Button mOk = (Button) mDialog.findViewById(R.id.btn_ok);
                    Button mCancel = (Button) mDialog.findViewById(R.id.btn_cancel);
                    TextView mSecretariatLocation = (TextView) mDialog.findViewById(R.id.tv_secretariat_location);
                    TextView mCurrentLocation = (TextView) mDialog.findViewById(R.id.tv_current_location);
                    TextView distance_diff = (TextView) mDialog.findViewById(R.id.tv_distance);
                    mSecretariatLocation.setVisibility(View.GONE);
                    mCurrentLocation.setText("Current Location: " + address);
                    mCurrentLocation.setVisibility(View.GONE);
                    distance_diff.setText("Distance Diff: " + (int) distanceDiff + " meters");
                    distance_diff.setVisibility(View.GONE);
                    mCancel.setVisibility(View.GONE);
                    mOk.setText(R.string.OK);
                    mOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mDialog.dismiss();
                            mDialog.cancel();
                            finish();
                        }
                    });

                    mDialog.setCanceledOnTouchOutside(false);
                    try {
                        mDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("WindowManagerBad ", e.toString());
                    }
                    mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                    && event.getAction() == KeyEvent.ACTION_UP) {
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }

        }
    }

    /**
     * Required by GetUpdatedLocationListener; this activity receives its positions through
     * getUpdatedLocation instead.
     */
    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {

    }

}
