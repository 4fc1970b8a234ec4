/*
 * Confirms a batch of staff attendance by face and then records it. onCreate reads the attendance
 * list, staff roster and coordinates from the Intent, activates the face library, draws a random
 * sample of the attendance list and builds a camera screen whose tracker is loaded from a
 * per-school file. When `verified` is true and checkedItems is not empty, the Check button matches
 * the checked entries against the roster and shows a checklist dialog. Submitting that dialog
 * updates attendance rows and inserts transaction rows on a background thread, clears
 * StaffLandscapeIdentify's shared lists and closes both screens. Tracker memory is saved on pause
 * and freed on destroy.
 */
package com.calralio.riims.school.attendance.multiple.landscape;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.roomDB.student_db.attendance.AttendanceMultiple;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.GetUpdatedLocationListener;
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
import model.MatchedStaff;

/**
 * Handles clicks for the bottom menu's submit and clear buttons through onClick. Both location
 * callbacks do nothing; the coordinates used come only from the launching Intent.
 */
@SuppressLint("NewApi")
public class StaffLandscapeVerify extends BaseActivity implements View.OnClickListener, GetUpdatedLocationListener {
    private VerifyFaceOverlay overlay;
    private VerifyCameraPreview cameraView;
    private FrameLayout rootLayout;
    /**
     * Filled by sampleList in onCreate. Cleared again at the next onCreate or when the user
     * confirms the cancel dialog.
     */
    public static List<StaffAttendanceTransactionTable> sampledAttendance;
    /**
     * Relative folder under the app's data directory. It is set in onCreate and used both to load
     * the tracker file in openCamera and to save it in onPause, so both use the same path.
     */
    public static String downloadDir = "";
    private Dialog verifyDialog;
    /**
     * Set to the display's scaledDensity in onCreate; the static default of 1 applies until then.
     */
    public static float density = 1;
    boolean torchOn = false;
    ImageView flashButton;
    TextView submitButton;
    /**
     * Of these two, only matchCount is reset here, to 0, when the cancel dialog is confirmed.
     */
    public static int matchCount, lowestEyesOpenPercent;
    public static MySharedPreference prefs;
    /**
     * onClick shows the verify dialog only while this is true. The cancel dialog resets it to
     * false.
     */
    public static Boolean verified = false;
    /**
     * Copy of attendanceList made in onCreate. It stays null when the Intent list is null or
     * empty, and then Check only shows an error toast.
     */
    List<StaffAttendanceTransactionTable> checkedItems;
    /**
     * Rebuilt on every showPendingVerify call from checkedItems and the roster.
     */
    List<StaffAttendanceTransactionTable> pendingAttendance;
    /**
     * Roster from the Intent extra "StaffList", replaced in each onCreate. Rows are matched to it
     * by comparing uuid with staffId as strings, ignoring case.
     */
    public static List<StaffEnrollmentTable> staffList = new ArrayList<>();
    /**
     * Entries written on submit. The adapter constructor resets it, and checkbox events add or
     * remove entries.
     */
    List<StaffAttendanceTransactionTable> selectedStaff = new ArrayList<>();
    public static List<AttendanceMultiple> multipleAttendance = new ArrayList<>();
    /**
     * Set when library activation fails; onResume then returns before touching the tracker.
     */
    private boolean cameraFailed = false;
    /**
     * latitude and longitude come from the Intent extras, defaulting to 0, and are copied into
     * every inserted transaction row.
     */
    double longitude;
    double latitude;
    /**
     * Set in onCreate to the SCHOOL_ID preference plus ".dat", so each school keeps its own
     * tracker memory file.
     */
    private String trackerFileName = "";
    public static List<Object> studentList;
    public static List<MatchedStaff> matchedItems;
    public static List<StaffAttendanceTransactionTable> attendanceList;
    /**
     * Source of the random indices used by sampleList.
     */
    SecureRandom random = new SecureRandom();

    /**
     * Sets overlay.paused to 1, then polls pausedDrawn every 10 ms for at most 100 tries, so it
     * returns after about one second at most whether or not the flag turns nonzero. Interruptions
     * are swallowed and the loop goes on. Does nothing while overlay is null. onPause calls it
     * before saving tracker memory, so the save runs only after the overlay signals or the wait
     * runs out.
     */
    private void stopTrackerThread() {
        if (overlay != null) {
            overlay.paused = 1;
            for (int iTry = 0; iTry < 100; iTry++) {
                if (overlay.pausedDrawn != 0)
                    break;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Asks for the camera and both location permissions together. Denying any of them closes the
     * activity. When all are granted and GPS is off, the system location settings screen is
     * opened, and this activity stays underneath. onResume calls this only on API 23 and above.
     */
    private void requestCameraPermissions() {
        Permissions.check(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                null, null, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                        finish();
                    }

                    @Override
                    public void onGranted() {
                        if (!BaseActivity.isGpsEnabled(StaffLandscapeVerify.this)) {
                            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(settingsIntent);
                        }
                    }
                });
    }

    /**
     * Applies the tracker options. The threshold comes from the THRESHOLD1 preference and is
     * spliced into the text unchanged. The second call repeats the first except that
     * InternalResizeWidth comes from the RESIZE_WIDTH preference.
     */
    private void setTrackerParameters() {
        int[] errpos = new int[1];
        FSDK.SetTrackerMultipleParameters(overlay.tracker, "RecognizeFaces=true;DetectFacialFeatures=true;" +
                "ContinuousVideoFeed=true;RecognitionPrecision=1;" +
                "Threshold=" + prefs.getPref("THRESHOLD1") + ";Threshold2=0.9995;ThresholdFeed=0.97;" +
                "MemoryLimit=1000;HandleArbitraryRotations=true;DetermineFaceRotationAngle=true;" +
                "InternalResizeWidth=100;FaceDetectionThreshold=3;" + "DetectGender=false;DetectExpression=true", errpos);
        FSDK.SetTrackerMultipleParameters(overlay.tracker, "RecognizeFaces=true;DetectFacialFeatures=true;" +
                "ContinuousVideoFeed=true;RecognitionPrecision=1;" +
                "Threshold=" + prefs.getPref("THRESHOLD1") + ";Threshold2=0.9995;ThresholdFeed=0.97;" +
                "MemoryLimit=1000;HandleArbitraryRotations=true;DetermineFaceRotationAngle=true;" +
                "InternalResizeWidth=" + prefs.getPref("RESIZE_WIDTH") + ";FaceDetectionThreshold=3;" + "DetectGender=false;DetectExpression=true", errpos);
        // A nonzero errpos after the second call is treated as a bad parameter string. The
        // resulting dialog ends the whole process when dismissed with Ok.
        if (errpos[0] != 0) {
            showErrorAndExit(getResources().getString(R.string.dat_file_error));
        }
    }

    /**
     * Undoes stopTrackerThread by clearing both flags. onResume calls it on each resume unless
     * camera setup failed.
     */
    private void resetTrackerState() {
        if (overlay != null) {
            overlay.pausedDrawn = 0;
            overlay.paused = 0;
        }
    }

    /**
     * Builds the camera screen. Must run after setContentView(rootLayout), because addContentView
     * stacks views on top of existing content, and after prefs, downloadDir and trackerFileName
     * are set, because they form the tracker path.
     */
    private void openCamera() {
        View placeHolder = new View(this);
        placeHolder.setBackgroundColor(0xFF000000);

        overlay = new VerifyFaceOverlay(this);
        cameraView = new VerifyCameraPreview(this, overlay);
        overlay.tracker = new FSDK.HTracker();
        // For example, if SCHOOL_ID is 42, this resolves to <dataDir>/<downloadDir>/42.dat.
        String templatePath = new File(getApplicationInfo().dataDir, downloadDir) + "/" + trackerFileName;
        // When no saved memory can be loaded, for instance on the first run for a school, an empty
        // tracker is created. If creation also fails, the error dialog appears but this method
        // keeps building the screen.
        if (FSDK.LoadTrackerMemoryFromFile(overlay.tracker, templatePath) != FSDK.FSDKE_OK) {
            if (FSDK.CreateTracker(overlay.tracker) != FSDK.FSDKE_OK) {
                showErrorAndExit("Error creating tracker");
            }
        }
        setTrackerParameters();

        // A ColorDrawable built with no color is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Views added later are drawn on top: a black placeholder, then the preview (held in
        // cameraView), then the face overlay (held in overlay), then the bottom menu.
        rootLayout.setVisibility(View.VISIBLE);
        addContentView(placeHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addContentView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addContentView(overlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The bottom menu is inflated without a parent and later added full-screen as the topmost
        // content view.
        View view = inflater.inflate(R.layout.bottom_menu_staff, null);
        submitButton = view.findViewById(R.id.submit);
        flashButton = view.findViewById(R.id.flash);
        // The submit button is relabelled Check at runtime, whatever text the layout holds.
        submitButton.setText("Check");


        // Submit and clearButton both go to this activity's onClick, which tells them apart by
        // view id.
        submitButton.setOnClickListener(this);
        flashButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                // torchOn and the icon are switched only after setTorchMode succeeds. The first
                // camera id in the list is always used.
                if (!torchOn) {
                    try {
                        camManager.setTorchMode(camManager.getCameraIdList()[0], true);
                        torchOn = true;
                        flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        camManager.setTorchMode(camManager.getCameraIdList()[0], false);
                        torchOn = false;
                        flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        view.findViewById(R.id.clearButton).setOnClickListener(this);
        addContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Created once here and reused on every Check tap. showPendingVerify will not show it
        // again while it is already showing.
        verifyDialog = new Dialog(this);
        Objects.requireNonNull(verifyDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        verifyDialog.setContentView(R.layout.attandance_verify);
    }


    /**
     * Binds the list to the dialog's RecyclerView and wires its submit button, then shows the
     * dialog. The latitude and longitude parameters shadow the fields, and the background writer
     * uses these parameter values.
     */
    public void showVerifyDialog(List<StaffAttendanceTransactionTable> list, double latitude, double longitude, Dialog dialog) {
        RecyclerView verifyList = dialog.findViewById(R.id.attendance_verify_list);
        LinearLayoutManager attendanceLayoutManager = new LinearLayoutManager(this);
        verifyList.setLayoutManager(attendanceLayoutManager);
        TextView submit = dialog.findViewById(R.id.submit_button);
        submit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes are allowed only when at least one row is still selected; otherwise a
                // toast is shown and the dialog stays open.
                if (selectedStaff != null && selectedStaff.size() > 0) {
                    dialog.dismiss();
                    dialog.cancel();
                    // Both timestamps are taken once on the UI thread, so every row written in the
                    // loop carries the same time.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateTime = simpleDateFormat.format(new Date());
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = simpleDateFormat1.format(new Date());
                    // Room queries run on AsyncTask's background executor. The clearing and
                    // finishing below do not wait for them to finish.
                    AsyncTask.execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < selectedStaff.size(); i++) {
                                // The UPDATE preference is set on every iteration, so it is set
                                // whenever at least one row is written.
                                prefs.setPref("UPDATE", "UPDATE");
                                // Column2 holds the roster in-time copied in showPendingVerify.
                                // When it is empty, currentDateTime fills both time arguments and
                                // the third is empty. Otherwise the stored in-time goes in the
                                // second slot and currentDateTime in the third.
                                if (selectedStaff.get(i).getColumn2().equals("")) {
                                    ApplicationRoomDatabase.getDatabase(StaffLandscapeVerify.this).wordDao().updateStaffAttendanceOffline("1", "" + selectedStaff.get(i).getStaffId(), prefs.getPref("SCHOOL_ID"), "" + currentDateTime, "" + currentDateTime, "", prefs.getPrefInt("NEXTDAY"));
                                } else {
                                    ApplicationRoomDatabase.getDatabase(StaffLandscapeVerify.this).wordDao().updateStaffAttendanceOffline("1", "" + selectedStaff.get(i).getStaffId(), prefs.getPref("SCHOOL_ID"), "" + currentDateTime, "" + selectedStaff.get(i).getColumn2(), "" + currentDateTime, prefs.getPrefInt("NEXTDAY"));
                                }
                                // A transaction row is inserted for each selected entry, with the
                                // coordinates stored as strings and the school id as organization.
                                StaffAttendanceTransactionTable staffAttendanceTransactionTable = new StaffAttendanceTransactionTable();
                                staffAttendanceTransactionTable.setStaffId(selectedStaff.get(i).getStaffId());
                                staffAttendanceTransactionTable.setDate("" + currentDateTime);
                                staffAttendanceTransactionTable.setStaffName(selectedStaff.get(i).getColumn1());
                                staffAttendanceTransactionTable.setLatitude(String.valueOf(latitude));
                                staffAttendanceTransactionTable.setLongitude(String.valueOf(longitude));
                                staffAttendanceTransactionTable.setOrganization_id(prefs.getPref("SCHOOL_ID"));
                                ApplicationRoomDatabase.getDatabase(StaffLandscapeVerify.this).wordDao().insertStaffAttendanceTransaction(staffAttendanceTransactionTable);
                            }
                        }

                    });
                    // The shared lists of the identify screen are emptied before that screen and
                    // this one are finished.
                    if (StaffLandscapeIdentify.pendingVerifications.size() > 0) {
                        StaffLandscapeIdentify.pendingVerifications.clear();
                    }
                    if (StaffLandscapeIdentify.selectedList.size() > 0) {
                        StaffLandscapeIdentify.selectedList.clear();
                    }
                    if (StaffLandscapeIdentify.recognizedList.size() > 0) {
                        StaffLandscapeIdentify.recognizedList.clear();
                    }
                    StaffLandscapeIdentify.currentActivity.finish();
                    finish();
                } else {
                    Toasty.error(StaffLandscapeVerify.this, "Select at least one Name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Appends a MatchedStaff to matchedItems for every roster entry whose uuid equals a row's
        // staffId, ignoring case. A staff id found twice in the roster gives two entries. Each
        // call adds to the list without clearing it.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < staffList.size(); j++) {
                if (String.valueOf(staffList.get(j).getUuid()).equalsIgnoreCase(String.valueOf(list.get(i).getStaffId()))) {
                    MatchedStaff matchedStudent = new MatchedStaff();
                    matchedStudent.setId(String.valueOf(list.get(i).getStaffId()));
                    matchedStudent.setName(list.get(i).getColumn1());
                    matchedItems.add(matchedStudent);
                }
            }
        }
        // Building the adapter replaces selectedStaff with the whole list, so the submit listener
        // above sees the new rows.
        verifyList.setAdapter(new StaffVerifyAdapter(this, list));
        // The dialog can be closed only through its own controls, not by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Ok resets the shared static state, finishes the identify screen and this one. Cancel only
     * closes the dialog. The dialog is not shown while this activity is finishing.
     */
    public void showCancelDialog() {
        Dialog cancelDialog = new Dialog(this);
        cancelDialog.setContentView(R.layout.dialog_face_detect_cancel);
        TextView ok = cancelDialog.findViewById(R.id.ok);
        TextView cancel = cancelDialog.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                matchCount = 0;
                multipleAttendance.clear();
                verified = false;
                attendanceList.clear();
                sampledAttendance.clear();
                cancelDialog.cancel();
                StaffLandscapeIdentify.currentActivity.finish();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.cancel();
            }
        });
        if (!this.isFinishing()) {
            //show dialog
            cancelDialog.show();
        }
    }

    /**
     * Shows one checkbox row per staff entry and keeps the outer activity's selectedStaff in step
     * with checkbox changes.
     */
    public class StaffVerifyAdapter extends RecyclerView.Adapter<StaffVerifyAdapter.VerifyViewHolder> {
        List<StaffAttendanceTransactionTable> staffItems;

        public StaffVerifyAdapter(@NonNull StaffLandscapeVerify attendanceVerifyLandscapeActivity, List<StaffAttendanceTransactionTable> list) {
            this.staffItems = list;
            // Every row passed in starts out in selectedStaff, in place of an earlier showing's, so
            // submitting without touching a checkbox records all of them once. Checkbox changes
            // then add or remove single entries.
            selectedStaff.clear();
            selectedStaff.addAll(list);
        }

        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public VerifyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Rows are inflated with no parent, so the row layout's root layout params are not
            // applied.
            return new VerifyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attandance_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull VerifyViewHolder verifyViewHolder, int i) {
            verifyViewHolder.nameText.setText(staffItems.get(i).getColumn1());
            // The position is read when the event fires rather than taken from i. An unchecked box
            // removes the first equal entry from selectedStaff.
            verifyViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        outerActivity().selectedStaff.add(staffItems.get(verifyViewHolder.getAdapterPosition()));
                    } else {
                        outerActivity().selectedStaff.remove(staffItems.get(verifyViewHolder.getAdapterPosition()));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return staffItems.size();
        }

        @Override
        public long getItemId(int position) {
            // Item ids and view types both equal the position. Because every row has its own view
            // type, a holder is never reused for another position, so a checkbox keeps its own
            // row.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        private StaffLandscapeVerify outerActivity() {
            return StaffLandscapeVerify.this;
        }

        public class VerifyViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            TextView nameText;

            public VerifyViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.attendance_check);
                nameText = itemView.findViewById(R.id.attendance_name);
            }
        }
    }

    // Picks random entries (repeats possible) from the attendance list.
    public List<StaffAttendanceTransactionTable> sampleList(List<StaffAttendanceTransactionTable> attendance, int sampleCount) {
        // attendance must be non-empty when sampleCount is above 0, because nextInt(0) throws
        // IllegalArgumentException; onCreate calls this only with a non-empty list. With 25
        // entries and sampleCount 3, the result is three picks that may repeat.
        List<StaffAttendanceTransactionTable> sampledList = new ArrayList<>();
        for (int i = 0; i < sampleCount; i++) {
            sampledList.add(attendance.get(random.nextInt(attendance.size())));
        }
        return sampledList;
    }

    /**
     * The only button kills the app's process, and the dialog can still be dismissed by other
     * means. Callers keep running after this returns, because the dialog does not block.
     */
    public void showErrorAndExit(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
    }


    /**
     * Builds one pending row per match between checkedItems and the roster: staffId from the uuid,
     * column1 from the name and column2 from the roster in-time. If nothing matches, no dialog
     * appears and no message is shown.
     */
    public void showPendingVerify(double latitude, double longitude, Dialog dialog) {
        pendingAttendance = new ArrayList<>();
        for (int i = 0; i < checkedItems.size(); i++) {
            for (int j = 0; j < staffList.size(); j++) {
                if (String.valueOf(staffList.get(j).getUuid()).equalsIgnoreCase(String.valueOf(checkedItems.get(i).getStaffId()))) {
                    StaffAttendanceTransactionTable staffAttendanceTransactionTable = new StaffAttendanceTransactionTable();
                    staffAttendanceTransactionTable.setStaffId(String.valueOf(staffList.get(j).getUuid()));
                    staffAttendanceTransactionTable.setColumn1(staffList.get(j).getName());
                    staffAttendanceTransactionTable.setColumn2(staffList.get(j).getIn_time());
                    pendingAttendance.add(staffAttendanceTransactionTable);
                }
            }
        }
        if (pendingAttendance.size() > 0) {
            // The check stops repeated Check taps from rebinding and showing a dialog that is
            // already open.
            if (!dialog.isShowing())
                showVerifyDialog(pendingAttendance, latitude, longitude, dialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The screen closes, and the static lists are cleared, only if the user picks Ok.
        try {
            // Any exception from building or showing the dialog is dropped, and back then does
            // nothing.
            showCancelDialog();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {

        // Both conditions must hold: there are checked entries and `verified` is true.
        if (view.getId() == R.id.submit) {
            if (checkedItems != null && checkedItems.size() > 0 && verified) {
                showPendingVerify(latitude, longitude, verifyDialog);
            } else {
                Toasty.error(getApplicationContext(), "Please verify all displayed names", Toast.LENGTH_LONG).show();
            }
        }
        if (view.getId() == R.id.clearButton) {
            try {
                showCancelDialog();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the launch extras, prepares the face library and the shared static lists, then builds
     * the screen. If activation fails, no views are set and only the error dialog appears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale, not only the screen density.
        density = metrics.scaledDensity;
        prefs = new MySharedPreference(getApplicationContext());
        downloadDir = AppHelper.datFilesPath + "/" + "STAFF" + "/" + "DOWNLOAD";
        String imagesDownloadDir = "" + AppHelper.imagesPath + "/" + "STAFF" + "//" + "DOWNLOAD";
        trackerFileName = prefs.getPref("SCHOOL_ID") + ".dat";
        // studentList is taken from StudentAttendanceListActivity.pendingObjects.
        studentList = StudentAttendanceListActivity.pendingObjects;
        matchedItems = new ArrayList<>();
        Intent intent = getIntent();
        // A missing coordinate extra becomes 0.
        latitude = intent.getDoubleExtra("LATITUDE", 0);
        longitude = intent.getDoubleExtra("LONGITUDE", 0);
        // cameraFailed is set before the dialog, so onResume skips tracker work even if the dialog
        // is dismissed without ending the process.
        if (FSDK.ActivateLibrary(getFaceRegKey()) != FSDK.FSDKE_OK) {
            cameraFailed = true;
            showErrorAndExit("FaceSDK activation failed");
        } else {
            FSDK.Initialize();
            Window window = getWindow();
            // requestWindowFeature has to run before setContentView, which happens further down,
            // or the framework throws an exception.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The unchecked cast takes the Intent's serialized list as a list of attendance rows.
            attendanceList = (List<StaffAttendanceTransactionTable>) intent.getSerializableExtra("Attendence_list");
            // The static lists may still hold data from an earlier launch, so they are emptied
            // here.
            if (sampledAttendance != null && sampledAttendance.size() > 0) {
                sampledAttendance.clear();
            }
            if (multipleAttendance != null && multipleAttendance.size() > 0) {
                multipleAttendance.clear();
            }

            if (attendanceList != null && attendanceList.size() > 0) {
                checkedItems = new ArrayList<>();
                checkedItems.addAll(attendanceList);
                // The sample factor defaults to 10; a non-empty STD_VERIFY_FG preference overrides
                // it and throws NumberFormatException if it is not numeric. The division is in
                // float: 25 entries with factor 10 give 2.5, which rounds up to 3 samples.
                float sampleFactor = 10;
                if (!prefs.getPref("STD_VERIFY_FG").equals("")) {
                    sampleFactor = Float.parseFloat(prefs.getPref("STD_VERIFY_FG"));
                }
                int sampleCount = (int) Math.ceil(attendanceList.size() / sampleFactor);
                sampledAttendance = sampleList(attendanceList, sampleCount);
            }
            rootLayout = new FrameLayout(this);
            ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            rootLayout.setLayoutParams(layoutParamsControl);

            setContentView(rootLayout);

            staffList = (List<StaffEnrollmentTable>) getIntent().getSerializableExtra("StaffList");
            // openCamera needs the root layout set above and staffList loaded before Check can
            // match rows.
            openCamera();
            // Location permission is requested with request code 1, and onRequestPermissionsResult
            // only passes the result to the superclass.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }

    /**
     * Saves the tracker's learned memory to the same file openCamera loads from, so the next
     * launch for this school starts from it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (overlay != null) {
            stopTrackerThread();
            String templatePath1 = new File(getApplicationInfo().dataDir, downloadDir) + "/" + trackerFileName;
            FSDK.SaveTrackerMemoryToFile(overlay.tracker, templatePath1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When isAutoTimeEnabled returns false, nothing below runs. In that case the tracker flags set
     * by the last pause are not cleared, and no permissions are requested.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAutoTimeEnabled(this)) {
            if (cameraFailed) return;
            resetTrackerState();
            if (Build.VERSION.SDK_INT >= 23) {
                requestCameraPermissions();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker handle is freed only if openCamera created the overlay.
        if (overlay != null) FSDK.FreeTracker(overlay.tracker);
    }

    private boolean resumeFlag = false;

    @Override
    protected void onStart() {
        super.onStart();
        // resumeFlag is only ever reset to false here.
        if (resumeFlag && (overlay == null)) {
            resumeFlag = false;
        }
    }

    /**
     * Location updates are ignored; the coordinates passed on submit come from the launching
     * Intent.
     */
    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog customProgressDialog, boolean isMock) {

    }

    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog customProgressDialog, boolean isMock) {

    }
}
