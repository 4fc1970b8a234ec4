/*
 * Lets a user tick students from a list passed in the intent and mark them present manually,
 * stamped with the device location. onResume asks for location permissions when automatic time is
 * enabled and the device runs Android 6.0 or later, and opens location settings if GPS is off. The
 * proceed button, once at least one student is ticked, shows a loading dialog and starts a
 * LocationUpdate, which reports back through getUpdatedLocation. When geofencing is switched on in
 * preferences, that callback compares the fix with a stored school position and either saves or
 * shows a distance dialog; otherwise it saves at once. saveAttendance writes to the Room database
 * on a background thread, guarded by the static submitting flag.
 */
package com.calralio.riims.student.attendance;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements GetUpdatedLocationListener so that the LocationUpdate started from the proceed button
 * can deliver its fix to getUpdatedLocation.
 */
public class ManualAttendance extends BaseActivity implements GetUpdatedLocationListener {
    Button proceedButton;
    private TextView toolbarName;
    private View downloadIcon;
    MySharedPreference preferences;
    private List<StudentEnrollmentTable> attendanceList;
    /**
     * Distance in metres between the stored school position and the latest fix, set in
     * getUpdatedLocation and shown truncated in the distance dialog.
     */
    float distanceMeters;
    /**
     * Static, so it is shared by every instance of this activity; saveAttendance sets it before
     * starting the background write and does nothing while it is true.
     */
    public static boolean submitting = false;
    /**
     * Filled and emptied by the row checkboxes; remove deletes the first entry equal to the
     * unticked student, and the proceed button requires this list to be non-empty.
     */
    List<StudentEnrollmentTable> selectedStudents = new ArrayList<>();

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Runs on the location thread's result and hands all database work to a background Runnable,
     * so no Room call runs on the main thread.
     */
    private void saveAttendance(double latitude, double longitude) {

        if (!submitting) {
            // dateTime goes on each transaction row and into the offline attendance update, while
            // the date-only string is stored on the row and keys the sync-period update.
            final String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            final String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            submitting = true;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // For each ticked student it sets the UPDATE preference, updates the student's
                    // offline attendance record for the current class section, inserts a
                    // transaction row, and queues a sync-period update.
                    for (int i = 0; i < selectedStudents.size(); i++) {

                        preferences.setPref("UPDATE", "UPDATE");
                        ApplicationRoomDatabase.getDatabase(ManualAttendance.this).wordDao()
                                .updateStudentAttendanceOffline("1", selectedStudents.get(i).getUuid(),
                                        preferences.getPref("CLASS_SECTION_ID"), dateTime);
                        // The transaction row records the student's uuid, the numeric student id
                        // as text, present as 1, manual as true, the coordinates as strings, and
                        // school, class section, subject and period taken from preferences.
                        final StudentAttendanceTransactionTable studentAttendanceTransactionTable = new StudentAttendanceTransactionTable();
                        studentAttendanceTransactionTable.setStudent_id(selectedStudents.get(i).getUuid());
                        studentAttendanceTransactionTable.setId("" + selectedStudents.get(i).getStudentId());
                        studentAttendanceTransactionTable.setDate("" + date);
                        studentAttendanceTransactionTable.setDate_time("" + dateTime);
                        studentAttendanceTransactionTable.setPresent(1);
                        studentAttendanceTransactionTable.setManual(true);
                        studentAttendanceTransactionTable.setLatitude(String.valueOf(latitude));
                        studentAttendanceTransactionTable.setLongitude(String.valueOf(longitude));
                        studentAttendanceTransactionTable.setImei(preferences.getPref("MAC_AADDRESS"));
                        studentAttendanceTransactionTable.setSchool_id(preferences.getPref("SCHOOL_ID"));
                        studentAttendanceTransactionTable.setClass_section_id("" + preferences.getPref("CLASS_SECTION_ID"));
                        studentAttendanceTransactionTable.setSubject_id("" + preferences.getPref("SUBJECT_ID"));
                        studentAttendanceTransactionTable.setPeriod_id(preferences.getPrefInt("PERIODID"));
                        ApplicationRoomDatabase.getDatabase(ManualAttendance.this).wordDao()
                                .insertStuddentAttendanceTransactionTable(studentAttendanceTransactionTable);

                        // AsyncTask.execute uses the default serial executor, so this nested
                        // update is queued behind the outer Runnable and only runs after it
                        // returns.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(ManualAttendance.this).wordDao()
                                        .updateSyncPeriodTable(1, 0,
                                                preferences.getPrefInt("PERIODID"), preferences.getPref("CLASS_SECTION_ID"), date);
                            }
                        });
                        ProgressBarDialog.cancelLoading();
                        finish();
                    }
                }
            });
        }
    }

    /**
     * If the user denies either location permission the screen closes; if both are granted but GPS
     * is off, the system location settings screen is opened.
     */
    private void requestLocationPermission() {
        Permissions.check(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                null, null, new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                        finish();
                    }
                    @Override
                    public void onGranted() {
                        if (!BaseActivity.isGpsEnabled(ManualAttendance.this)) {
                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        }
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_manual_selection);
        proceedButton = findViewById(R.id.btn_proceed);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarName = findViewById(R.id.toolbar_name);
        downloadIcon = findViewById(R.id.iv_download);
        downloadIcon.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);

        toolbarName.setText(getResources().getString(R.string.manual_attendance));

        ApplicationViewModel mApplicationViewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

        preferences = new MySharedPreference(this);

        RecyclerView recyclerView = findViewById(R.id.twinse_list);
        // The students arrive as a serializable extra under "Attendance_List"; the same objects
        // are displayed and later added to selectedStudents.
        attendanceList = (List<StudentEnrollmentTable>) getIntent().getSerializableExtra("Attendance_List");

        toolbar.setNavigationOnClickListener(view -> onBackClick(view));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new StudentAttendanceAdapter(this, attendanceList));

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three outcomes are: GPS off leads to location settings, with nothing saved;
                // at least one ticked student leads to the loading dialog and a location request;
                // and no ticked students leads to an error toast.
                if (!BaseActivity.isGpsEnabled(ManualAttendance.this)) {
                    Intent myIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                } else if (selectedStudents.size() > 0) {
                        ProgressBarDialog.showLoadingDialog(ManualAttendance.this);
                        new LocationUpdate(ManualAttendance.this, ManualAttendance.this, true);
                } else {
                    Toasty.error(ManualAttendance.this, "Please select at least one student to proceed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }

    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {
    }

    @Override
    public void getUpdatedLocation(final double latitude, final double longitude, final Dialog dialog, final boolean isMockLocation) {
        // With geofencing on, the loading dialog is closed first because either a save or the
        // distance dialog follows.
        if (preferences.getPrefBoolean("ISGEOENBLED")) {
            ProgressBarDialog.cancelLoading();
            final Location locationA = new Location("locationA");
            // The stored school coordinates become the reference point only when both preferences
            // hold text; otherwise locationA keeps its default coordinates.
            if (preferences.getPref("LATITUDE") != null && !preferences.getPref("LATITUDE").isEmpty() && !preferences.getPref("LONGITUDE").isEmpty() &&
                    preferences.getPref("LONGITUDE") != null) {
                locationA.setLatitude(Double.valueOf(preferences.getPref("LATITUDE")));
                locationA.setLongitude(Double.valueOf(preferences.getPref("LONGITUDE")));
            }

            final Location locationB = new Location("locationB");
            locationB.setLatitude(latitude);
            locationB.setLongitude(longitude);
            // distanceTo gives metres, and the limit comes from the GEOTAGGING preference parsed
            // as an int. For example, with "100", a distance of 85.3 saves, while 120.7 opens the
            // dialog showing "Distance Diff: 120 meters", because the int cast truncates.
            distanceMeters = locationA.distanceTo(locationB);
            if (distanceMeters <= Integer.parseInt(preferences.getPref("GEOTAGGING"))) {
                saveAttendance(latitude, longitude);
            } else {
                Button btnOk, btnClose;
                TextView secretariatLocationTxt, currentLocationTxt, distanceTxt;
                // Out of range, the user sees both positions and the distance, with only an OK
                // button, which closes the dialog and the screen without saving anything.
                final Dialog distanceDialog = new Dialog(ManualAttendance.this);
                distanceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                distanceDialog.setContentView(R.layout.distance_dialogue);
                btnOk = distanceDialog.findViewById(R.id.btn_ok);
                btnClose = distanceDialog.findViewById(R.id.btn_cancel);
                btnClose.setVisibility(View.GONE);
                secretariatLocationTxt = distanceDialog.findViewById(R.id.tv_secretariat_location);
                currentLocationTxt = distanceDialog.findViewById(R.id.tv_current_location);
                distanceTxt = distanceDialog.findViewById(R.id.tv_distance);
                secretariatLocationTxt.setText("School Location: " + locationA.getLatitude() + "," + locationA.getLongitude());
                currentLocationTxt.setText("Current Location: " + latitude + "," + longitude);
                distanceTxt.setText("Distance Diff: " + (int) distanceMeters + " meters");
                btnOk.setText(R.string.OK);

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        distanceDialog.dismiss();
                        distanceDialog.cancel();
                        finish();
                    }
                });
                // Outside touches cannot dismiss the dialog, and the key listener below also
                // consumes the back key, so OK is the only way out.
                distanceDialog.setCanceledOnTouchOutside(false);
                // show throws BadTokenException when the activity's window is already gone, so
                // that case is only logged instead of crashing.
                try {
                    distanceDialog.show();
                } catch (WindowManager.BadTokenException e) {

                    Log.e("WindowManagerBad ", e.toString());
                }
                distanceDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // swallow the back key release so the dialog stays open
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
                    }
                });
            }
        } else {
            // With geofencing off, any location fix is accepted and the attendance is saved
            // straight away.
            saveAttendance(latitude, longitude);
        }
    }

    @Override
    public void onUserInteraction() {
        // Each touch or key press re-registers this activity as the logout listener and restarts
        // the application's logout timer.
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runtime location permissions exist only from Android 6.0 (API 23), and the request is
        // made only when automatic time is enabled.
        if (isAutoTimeEnabled(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestLocationPermission();
            }
        }
    }

    /**
     * Lists each student with a name, an enrollment number, a stored photo and a checkbox that
     * adds or removes the student in selectedStudents.
     */
    public class StudentAttendanceAdapter extends RecyclerView.Adapter<StudentAttendanceAdapter.StudentViewHolder> {

        List<StudentEnrollmentTable> students;
        private Context context;

        public StudentAttendanceAdapter(Context context, List<StudentEnrollmentTable> students) {
            this.students = students;
            this.context = context;

        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public int getItemViewType(int i) {
            // As in the other adapters, each position gets its own view type, so holders and their
            // checkbox state are not reused across rows.
            return i;
        }

        @Override
        public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new StudentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attandance__image_item, null));
        }

        @Override
        public void onBindViewHolder(final StudentViewHolder holder, int position) {
                holder.nameView.setText(students.get(position).getName());
                holder.enrollmentIdView.setText(String.valueOf(students.get(position).getColumn3()));
            // The photo is read from the app's data directory under the AppHelper data path, then
            // "/STUDENT/DOWNLOAD/", the class section id and the file name after the last '/' of
            // face_image. For example, "img/a.jpg" with section "7" resolves to
            // ".../STUDENT/DOWNLOAD/7/a.jpg".
            File imgFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath +
                    "/STUDENT/DOWNLOAD/" + preferences.getPref("CLASS_SECTION_ID") + "/" +
                    students.get(position).getFace_image().substring(students.get(position).getFace_image().lastIndexOf('/') + 1)).getAbsoluteFile();
                // Picasso shows the user11 drawable while loading and when the file cannot be
                // read; any exception thrown while setting up the load is ignored.
                try {
                    Picasso.get().load(imgFile).error(R.drawable.user11).
                            fit().placeholder(R.drawable.user11).into(holder.photoView);
                } catch (Exception e) {

                }
            // The position is read with getAdapterPosition at the moment the box changes, not from
            // the bind-time position, so the student matches the row as it is shown at that
            // moment.
            holder.attendanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked)
                            selectedStudents.add(students.get(holder.getAdapterPosition()));
                        else
                            selectedStudents.remove(students.get(holder.getAdapterPosition()));

                }
            });
        }

        @Override
        public int getItemCount() {
            return students.size();

        }

        public class StudentViewHolder extends RecyclerView.ViewHolder {
            TextView enrollmentIdView, nameView;
            ImageView photoView;
            CheckBox attendanceCheck;


            public StudentViewHolder(View v) {
                super(v);
                attendanceCheck = v.findViewById(R.id.attendance_check);
                nameView = v.findViewById(R.id.attendance_name);
                enrollmentIdView = v.findViewById(R.id.enrollment_id);
                photoView = v.findViewById(R.id.imgg);
            }

        }
    }
}
