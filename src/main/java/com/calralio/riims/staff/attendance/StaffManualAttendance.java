/*
 * Lets staff mark attendance by hand for the staff records passed in the launching intent, then
 * stores it offline after an optional location check. The records are shown in a filterable
 * RecyclerView, and each row's checkbox adds or removes its record in selectedList, which starts
 * out holding every passed record. Pressing proceed requires GPS and starts a LocationUpdate that
 * calls back getUpdatedLocation. That callback either saves at once or, when geofencing is on in
 * shared preferences, first compares the distance to a stored centre against an allowed radius.
 * saveAttendance writes each selected record on a background thread and closes the screen.
 */
package com.calralio.riims.staff.attendance;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own GetUpdatedLocationListener, so location results requested from LocationUpdate
 * come back into getUpdatedLocation on this activity.
 */
public class StaffManualAttendance extends BaseActivity implements GetUpdatedLocationListener {
    private TextView toolbarName;
    private List<StaffEnrollmentTable> attendanceList;
    /**
     * Prefilled in onCreate with all passed records, so everyone counts as selected until their
     * checkbox is unchecked; the proceed button and saveAttendance both read this list.
     */
    List<StaffEnrollmentTable> selectedList = new ArrayList<>();
    Button proceedButton;
    /**
     * Distance in meters from the stored centre to the last reported position, set in
     * getUpdatedLocation and shown in whole meters in the out-of-range dialog.
     */
    float distance;
    MySharedPreference sharedPreference;
    /**
     * Set by saveAttendance and never cleared, so a second location callback cannot write the
     * batch again before the activity finishes.
     */
    boolean isSubmitting = false;
    private View downloadView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why the no-title and
        // fullscreen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_manual_selection);
        proceedButton = findViewById(R.id.btn_proceed);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarName = findViewById(R.id.toolbar_name);
        downloadView = findViewById(R.id.iv_download);
        downloadView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        toolbarName.setText(getResources().getString(R.string.manual_attendance));
        ApplicationViewModel mApplicationViewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);
        sharedPreference = new MySharedPreference(this);

        RecyclerView recyclerView = findViewById(R.id.twinse_list);

        // The extra is read without a null check, so the launcher must always supply the
        // "Attendance_List" serializable list; this same list object later backs the adapter.
        attendanceList = (List<StaffEnrollmentTable>) getIntent().getSerializableExtra("Attendance_List");
        selectedList.addAll(attendanceList);
        toolbar.setNavigationOnClickListener(view -> goBack(view));;

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives attendanceList itself, not a copy, as both its displayed list and
        // its full list.
        recyclerView.setAdapter(new AttendanceAdapter(this, attendanceList));

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without GPS the click only opens the system location settings, and the user must
                // press proceed again after enabling it.
                if (!BaseActivity.isGpsEnabled(StaffManualAttendance.this)) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                } else {
                    ProgressBarDialog.showLoadingDialog(StaffManualAttendance.this);
                    // The loading dialog stays up while LocationUpdate works; it is cancelled in
                    // getUpdatedLocation or saveAttendance, or right here when nothing is
                    // selected.
                    if (selectedList.size() > 0) {
                        // The instance is not kept; passing this activity as the listener means
                        // the result arrives through getUpdatedLocation.
                        new LocationUpdate(StaffManualAttendance.this, StaffManualAttendance.this, null);
                    } else {
                        ProgressBarDialog.cancelLoading();
                        es.dmoral.toasty.Toasty.warning(StaffManualAttendance.this, getResources().getString(R.string.select_person_alert), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void goBack(View view) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions are requested on every resume, but only when automatic time is enabled and
        // the platform has runtime permissions, which is Android 6.0 and later.
        if (isAutoTimeEnabled(StaffManualAttendance.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every touch registers this activity again as the application's logout listener and resets
     * the application's logout timer.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }

    /**
     * displayedList is what the RecyclerView shows, while allStaff keeps the full list so an empty
     * query can restore it.
     */
    public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> implements Filterable {
        Context context;
        List<StaffEnrollmentTable> displayedList = new ArrayList<>();
        List<StaffEnrollmentTable> allStaff = new ArrayList<>();

        @Override
        public int getItemCount() {
            return displayedList.size();
        }

        /**
         * Both lists are set to the same passed reference; filtering replaces displayedList with
         * another list but never changes allStaff.
         */
        public AttendanceAdapter(Context context, List<StaffEnrollmentTable> displayedList) {
            this.displayedList = displayedList;
            this.context = context;
            allStaff = displayedList;

        }

        @Override
        public android.widget.Filter getFilter() {
            return new android.widget.Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    // Matching is a case-insensitive substring test on the name or on the uuid as
                    // text, both lowercased with the English locale; for example, query "an"
                    // matches the name "Anita" and query "12" matches uuid 3124. A null or empty
                    // query returns the full list.
                    if (charSequence != null && charSequence.length() != 0) {
                        ArrayList<StaffEnrollmentTable> tempList = new ArrayList<>();
                        for (StaffEnrollmentTable staffEnrollmentTable : allStaff) {
                            if (staffEnrollmentTable.getName().toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH)) || String.valueOf(staffEnrollmentTable.getUuid()).toLowerCase(Locale.ENGLISH).contains(charSequence.toString().toLowerCase(Locale.ENGLISH))) {
                                tempList.add(staffEnrollmentTable);
                            }
                        }
                        results.values = tempList;
                        results.count = tempList.size();
                    } else {
                        results.values = allStaff;
                        results.count = allStaff.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence CharSequence, FilterResults filterResults) {
                    // Swapping displayedList and notifying the whole set redraws every row;
                    // positions shift after filtering, which is why the checkbox listener looks
                    // the item up from the holder's current position.
                    displayedList = (ArrayList<StaffEnrollmentTable>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        public class AttendanceViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView inTimeView;
            TextView outTimeView;
            TextView rollNumberView;

            CircleImageView photoView;
            CheckBox attendanceCheck;

            public AttendanceViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.stu_name);
                photoView = view.findViewById(R.id.imgg);
                RelativeLayout l_up = view.findViewById(R.id.rel_parent);
                ImageView undo = view.findViewById(R.id.undo_button);
                ImageView attended = view.findViewById(R.id.attended);
                inTimeView = view.findViewById(R.id.intime);
                outTimeView = view.findViewById(R.id.outtime);
                rollNumberView = view.findViewById(R.id.tv_staff_roll_number);
                attendanceCheck = view.findViewById(R.id.attendance_check);

            }
        }


        @Override
        public AttendanceViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attendance_staff_manual, viewGroup, false);

            return new AttendanceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AttendanceViewHolder holder, final int position) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = simpleDateFormat.format(new Date());
            holder.nameView.setText(displayedList.get(position).getName() + "");
            holder.inTimeView.setText("In Time : " + displayedList.get(position).getIn_time());
            holder.outTimeView.setText("Out Time : " + displayedList.get(position).getOut_time());
            String imageurl = displayedList.get(position).getImage().toString();
            holder.rollNumberView.setText(String.valueOf(displayedList.get(position).getStaffrollnumber()));


            // An empty image string uses the bundled placeholder; otherwise a local copy under the
            // app data directory is tried first, and the image URL is loaded only when that file
            // is missing.
            if (displayedList.get(position).getImage().equalsIgnoreCase("")) {
                holder.photoView.setImageResource(R.drawable.user11);
            } else {
                // Prefer the locally downloaded copy of the photo when it exists
                File localPhoto = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + displayedList.get(position).getImage().substring(displayedList.get(position).getImage().lastIndexOf('/') + 1));
                // The local file name is the part of the image value after its last slash, so a
                // value ending in "/staff/42.jpg" maps to "42.jpg" inside the STAFF/DOWNLOAD
                // folder.
                localPhoto = localPhoto.getAbsoluteFile();
                if (!localPhoto.exists()) {
                    try {
                        // Both loads skip Picasso's memory cache and the network cache, so every
                        // bind reads the photo again, and both show the placeholder while loading
                        // and on error.
                        Picasso.get()
                                .load(displayedList.get(position).getImage())
                                .error(R.drawable.user11)
                                .fit()
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11)
                                .into(holder.photoView);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Picasso.get()
                                .load(localPhoto)
                                .error(R.drawable.user11)
                                .fit()
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11)
                                .into(holder.photoView);
                    } catch (Exception e) {
                    }
                }
            }
            // The item is resolved through getAdapterPosition when the box is clicked, not at bind
            // time, so the toggled entry matches the row currently shown even after the list was
            // filtered.
            holder.attendanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectedList.add(displayedList.get(holder.getAdapterPosition()));
                    } else {
                        selectedList.remove(displayedList.get(holder.getAdapterPosition()));
                    }
                }
            });
        }


        /**
         * Item ids are just positions, so an id does not stay with a record when filtering changes
         * the list.
         */
        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Returning the position as the view type makes every row its own type, so RecyclerView
         * reuses a holder only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Asks for coarse and fine location; refusing closes the screen, and granting still sends the
     * user to location settings when GPS is off.
     */
    private void requestLocationPermission() {
        Permissions.check(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                null, null,
                new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> permissions) {
                        super.onDenied(context, permissions);
                        finish();
                    }

                    @Override
                    public void onGranted() {
                        if (!BaseActivity.isGpsEnabled(StaffManualAttendance.this)) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        }
                    }

                });

    }


    /**
     * Called by LocationUpdate with the current position after proceed was pressed with at least
     * one record selected.
     */
    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog pDialog, boolean isMockLocation) {
        // With geofencing off, the position is saved without any distance check.
        if (sharedPreference.getPrefBoolean("ISGEOENBLED")) {
            ProgressBarDialog.cancelLoading();


            Location locationA = new Location("locationA");
            // If the stored centre coordinates do not parse, the exception is ignored and
            // locationA keeps its initial coordinates, so the distance is measured from those.
            try {
                locationA.setLatitude(Double.parseDouble(sharedPreference.getPref("LATITUDE")));
                locationA.setLongitude(Double.parseDouble(sharedPreference.getPref("LONGITUDE")));
            } catch (NumberFormatException e) {

            }

            Location locationB = new Location("locationB");
            locationB.setLatitude(Double.parseDouble(String.valueOf(latitude)));
            locationB.setLongitude(Double.parseDouble(String.valueOf(longitude)));

            // distanceTo returns meters, and the comparison against the integer GEOTAGGING
            // preference is inclusive; with a radius of 100, a distance of 100.0 saves while 100.4
            // shows the dialog.
            distance = locationA.distanceTo(locationB);
            if (distance <= Integer.parseInt(sharedPreference.getPref("GEOTAGGING"))) {
                saveAttendance(latitude, longitude);
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.distance_dialogue);
                Button dialogButton = dialog.findViewById(R.id.btn_ok);
                Button dialogNo = dialog.findViewById(R.id.btn_cancel);
                dialogNo.setVisibility(View.GONE);
                TextView secretariateLoc = dialog.findViewById(R.id.tv_secretariat_location);
                TextView currentLoc = dialog.findViewById(R.id.tv_current_location);
                TextView distanceText = dialog.findViewById(R.id.tv_distance);
                secretariateLoc.setText("Health Center Location: " + locationA.getLatitude() + "," + locationA.getLongitude());
                currentLoc.setText("Current Location: " + latitude + "," + longitude);
                // The int cast truncates, so a distance of 150.9 meters is shown as 150.
                distanceText.setText("Distance Diff: " + (int) distance + " meters");

                dialogButton.setText(R.string.OK);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK is the only way out of the dialog: it closes it and finishes the
                        // activity without saving anything.
                        dialog.dismiss();
                        dialog.cancel();
                        StaffManualAttendance.this.finish();

                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                // show can throw BadTokenException when the activity window is no longer valid; it
                // is only logged, leaving no dialog on screen.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("WindowManagerBad ", e.toString());
                }

                // Swallow the back key so the dialog can only be closed with its button
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                });
            }
        } else {
            // The loading dialog is not cancelled on this path; saveAttendance cancels it after
            // scheduling the writes.
            saveAttendance(latitude, longitude);
        }

    }

    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {

    }

    /**
     * Finishes the screen and then ends the whole process with System.exit, not only this
     * activity.
     */
    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }

    private void saveAttendance(double latitude, double longitude) {
        if (!isSubmitting) {
            isSubmitting = true;
            // Timestamps are taken once on the calling thread, so every record in the batch gets
            // the same date-time string.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateTimeString = simpleDateFormat.format(new Date());
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = simpleDateFormat1.format(new Date());
            // The loop runs as a background task so the database writes stay off the main thread;
            // selectedList is read there while the activity is already finishing.
            AsyncTask.execute(new Runnable() {


                @Override
                public void run() {


                    for (int a = 0; a < selectedList.size(); a++) {

                        // The UPDATE flag is written with the same value for each record, so after
                        // the loop it is set whenever at least one record was processed.
                        sharedPreference.setPref("UPDATE", "UPDATE");

                        // An empty in-time means this mark is an arrival: in-time becomes now and
                        // out-time stays empty. Otherwise the existing in-time is kept and now
                        // becomes the out-time, so marking a record that already has an in-time
                        // records departure.
                        if (selectedList.get(a).getIn_time().isEmpty()) {
                            ApplicationRoomDatabase.getDatabase(StaffManualAttendance.this).wordDao().updateStaffAttendanceOffline("1", String.valueOf(selectedList.get(a).getUuid()), sharedPreference.getPref("SCHOOL_ID"), currentDateTimeString, currentDateTimeString, "", sharedPreference.getPrefInt("NEXTDAY"));
                        } else {
                            ApplicationRoomDatabase.getDatabase(StaffManualAttendance.this).wordDao().updateStaffAttendanceOffline("1", String.valueOf(selectedList.get(a).getUuid()), sharedPreference.getPref("SCHOOL_ID"), currentDateTimeString, selectedList.get(a).getIn_time(), currentDateTimeString, sharedPreference.getPrefInt("NEXTDAY"));

                        }


                        // Besides updating the enrollment row, each mark is also logged as a
                        // manual transaction carrying the reported position and the stored device
                        // id.
                        StaffAttendanceTransactionTable transaction = new StaffAttendanceTransactionTable();
                        transaction.setStaffId(selectedList.get(a).getUuid() + "");
                        transaction.setStaffRollNumber(selectedList.get(a).getStaffrollnumber());
                        transaction.setDate(currentDateTimeString + "");
                        transaction.setOrganization_id(selectedList.get(a).getOrganization_id() + "");
                        transaction.setLatitude(String.valueOf(latitude));
                        transaction.setLongitude(String.valueOf(longitude));
                        transaction.setStaffRollNumber(selectedList.get(a).getStaffrollnumber());
                        transaction.setStaffName(selectedList.get(a).getStaff_name() + "");
                        transaction.setDeviceId(sharedPreference.getPref("MAC_AADDRESS") + "");
                        transaction.setManual(true);

                        // Each insert is scheduled as a separate task, so the inserts are not
                        // ordered against each other or awaited by the outer loop.
                        AsyncTask.execute(new Runnable() {

                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(StaffManualAttendance.this).wordDao().insertStaffAttendanceTransaction(transaction);
                            }
                        });

                    }
                }
            });
            // These run right after the outer task is scheduled, before any database write has
            // finished, so the writes can still be running when the activity closes.
            ProgressBarDialog.cancelLoading();
            finish();

        }
    }
}
