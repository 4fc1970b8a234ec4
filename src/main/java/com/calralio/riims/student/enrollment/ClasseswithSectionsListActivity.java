package com.calralio.riims.student.enrollment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.facerecognition.filedownload.DownloadUserIndividualDatFile;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.student_db.attendance.PeriodTable;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.school.PeriodsActivity;
import com.calralio.riims.school.attendance.single.StaffFaceAttendanceSingleDat;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.staff.AddSubjects_Activity;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * checkLogoutTimeout, isAutoTimeEnabled, setupToolbar and deleteFileOnExists are inherited from
 * BaseActivity or its ancestors; LogoutSession is overridden here to end the whole process.
 */
public class ClasseswithSectionsListActivity extends BaseActivity {
    private MySharedPreference prefs;
    private SectionAdapter adapter;
    private Button addSubjectButton;
    ApplicationViewModel viewModel;
    RecyclerView recyclerView;
    /**
     * Holds the list the adapter shows. The local observer replaces it, and
     * fetchSectionsFromServer clears and refills it in place, so an adapter built on this same
     * object sees those in-place changes.
     */
    List<OrganizationSection> sections = new ArrayList<>();
    TextView toolbarTitle;
    String mode;
    String userType;
    EditText searchField;
    ImageView downloadButton;

    /**
     * Every locally saved attendance row for the school, replaced on each change from the Room
     * observer set up in onResume.
     */
    private List<StudentAttendanceTransactionTable> allTransactions = new ArrayList<>();
    /**
     * The subset of allTransactions with a non-null class section id, rebuilt from scratch on each
     * observer change and uploaded as a whole from the sync dialog.
     */
    private List<StudentAttendanceTransactionTable> pendingTransactions = new ArrayList<>();
    Dialog syncDialog;
    /**
     * Set by onNext of the attendance upload and read in onCompleted, so the completion logic
     * depends on onNext having run first.
     */
    SuccessModel attendanceResponse;
    /**
     * Set by onNext of the period upload and read in its onCompleted, the same way as
     * attendanceResponse.
     */
    SuccessModel syncResponse;
    /**
     * Guards uploadOfflinePeriods so that only one period upload is in flight; it is cleared in
     * both terminal callbacks of syncPeriods.
     */
    boolean syncInProgress;
    /**
     * The first three are "HH:mm:ss" style strings; the Digits fields join hour and minute, so
     * "08:30:00" becomes "0830", later parsed as 830 for the time-window check.
     */
    private String currentTime = "", startTime = "", endTime = "", startTimeDigits, endTimeDigits, currentTimeDigits;
    ProgressBar downloadProgressBar;
    /**
     * Registered in onResume and unregistered in onStop, with receiverRegistered recording whether
     * a registration is currently active.
     */
    ResponseReceiver responseReceiver = new ResponseReceiver();
    private boolean receiverRegistered;
    TextView downloadCountView;
    Dialog downloadDialog;
    List<PeriodTable> periods = new ArrayList<>();
    /**
     * Filled with the image URL and then the dat URL before the download service starts; its size
     * sets the progress bar maximum and the completion test in ResponseReceiver, and it is cleared
     * when the download finishes.
     */
    private final List<String> downloadUrls = new ArrayList<>();

    //Sync class section transaction details offline
    private void uploadAttendanceTransactions(JsonObject requestParams, final Context context, final List<StudentAttendanceTransactionTable> studentAttendanceTransactionTables) {
        // Uploads the given JSON of attendance rows; the response is stored in onNext and acted on
        // in onCompleted, both observed on the main thread while the request itself runs on the io
        // scheduler.
        ProgressBarDialog.showLoadingDialog(context);

        AppHelper.getInstance(context).getAuthenticatedApi().syncStudentAttendance(requestParams).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors only close the loader and pass the message to handleApiError; any
                        // exception thrown while handling it is swallowed, and the local rows stay
                        // in place for a later try.
                        ProgressBarDialog.cancelLoading();
                        try {
                            String message = e.getMessage();
                            new AppHelper(ClasseswithSectionsListActivity.this).handleApiError(message);
                        } catch (Exception exe) {
                        }
                    }

                    @Override
                    public void onCompleted() {
                        ProgressBarDialog.cancelLoading();
                        // The status check is case-insensitive, so "success" or "SUCCESS" also
                        // count as success.
                        if (attendanceResponse.getStatus().equalsIgnoreCase("Success")) {
                            Toasty.success(context, attendanceResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            // Each uploaded row is deleted in its own background task, since Room
                            // rejects queries on the main thread by default; the list deleted is
                            // the same one the request was built from.
                            for (final StudentAttendanceTransactionTable studentAttendanceTransactionTable : studentAttendanceTransactionTables) {
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        //syncing offline data
                                        ApplicationRoomDatabase.getDatabase(ClasseswithSectionsListActivity.this).wordDao().deleteAttendanceTransaction(studentAttendanceTransactionTable);
                                    }
                                });
                            }
                            //Sync period Info offline
                            viewModel.getAllPeriodList(1).observe(ClasseswithSectionsListActivity.this, new Observer<List<PeriodTable>>() {
                                @Override
                                public void onChanged(List<PeriodTable> periodTables) {
                                    // Each time the period list for argument 1 changes, the latest
                                    // list is kept in periods and, when it is not empty, handed to
                                    // uploadOfflinePeriods; an empty or null list triggers nothing
                                    // here.
                                    periods = periodTables;
                                    if (periodTables != null && periodTables.size() > 0) {
                                        try {
                                            uploadOfflinePeriods(periods);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                        } else {
                            // A non-success status only shows the server message; no local row is
                            // deleted, so the same rows are offered again next time.
                            Toasty.error(context, attendanceResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onNext(SuccessModel otpResponse) {
                        // Only the last emitted response is kept; onCompleted reads whatever this
                        // stored.
                        attendanceResponse = otpResponse;

                    }
                });


    }

    /**
     * Opens face attendance directly when both the user's dat and jpg files are already on disk;
     * otherwise, when online and enrolled, it starts a download whose completion is handled by
     * ResponseReceiver, which then opens the same screen.
     */
    private void startFaceAttendance(String attendance_mode, String section_name, MySharedPreference preferences) {
        // ISPEER is forced to "0" before every face attendance start, whichever branch follows.
        preferences.setPref("ISPEER", "0");
        try {
            // An empty ROLEID defaults to "2" so that later role checks have a value to compare.
            if (preferences.getPref("ROLEID").isEmpty()) {
                preferences.setPref("ROLEID", "2");
            }
            // Files are looked up by user id under the app's data dir, for example USER_ID "42"
            // gives ".../STAFF/DOWNLOAD/42.dat" and ".../STAFF/DOWNLOAD/42.jpg"; both must exist
            // to skip the download.
            String path = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
            File file = new File(path + "/" + preferences.getPref("USER_ID") + ".dat");
            File file1 = new File(path + "/" + preferences.getPref("USER_ID") + ".jpg");
            if (file.exists() && file1.exists()) {
                preferences.setPref("CAM_CONFIG", "front");
                //start Attendance
                preferences.setPref("UUID", "" + preferences.getPref("USER_ID"));
                preferences.setPref("ROLL_NUMBER", "" + preferences.getPref("ROLL_NUMBER"));
                preferences.setPref("STAFF_NAME", "" + preferences.getPref("STAFF_NAME"));
                // The static retry counter of the face screen is reset so every launch from here
                // starts its retries from zero.
                StaffFaceAttendanceSingleDat.retryCount = 0;
                // Two differently cased extras are passed: "mode" is the fixed value
                // "identification" and "Mode" carries this screen's attendance mode.
                startActivity(new Intent(getApplicationContext(), StaffFaceAttendanceSingleDat.class).putExtra("mode", "identification").putExtra("Mode", attendance_mode).putExtra("section", section_name));
            } else {
                if (AppHelper.getInstance(this).isNetworkAvailable()) {
                    // This loader is not closed in this method; ResponseReceiver cancels it when
                    // the final download broadcast arrives.
                    ProgressBarDialog.showLoadingDialog(ClasseswithSectionsListActivity.this);
                    // Only users whose ISFACEENROLLED flag is "1" get a download; others see the
                    // enroll message and no service starts.
                    if (preferences.getPref("ISFACEENROLLED").equals("1")) {
                        // The image URL is added before the dat URL, and both count towards the
                        // progress maximum and the finish index in ResponseReceiver.
                        downloadUrls.add(preferences.getPref("IMAGEURL"));
                        downloadUrls.add(preferences.getPref("DATFILEURL"));
                        String path1 = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
                        Log.e("path ", "Path ----- " + path1);
                        Intent msgIntent = new Intent(ClasseswithSectionsListActivity.this, DownloadUserIndividualDatFile.class);
                        // The list is passed as a Serializable extra, which ArrayList satisfies.
                        msgIntent.putExtra("LIST", (Serializable) downloadUrls);
                        msgIntent.putExtra("path", path1);
                        startService(msgIntent);
                    } else {
                        Toasty.error(this, "Please contact your school admin and enroll", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toasty.error(ClasseswithSectionsListActivity.this, getResources().getString(R.string.Error_Network)).show();
                }
            }
        } catch (Exception e) {
            // Any exception in the lookup or launch is only logged, so the user sees no message.
            e.getMessage();
            Log.e("Exception ", "Exception ----- " + e.getMessage());
        }
    }

    /**
     * Observes active sections for the stored SCHOOL_ID and SNO, then decides after a fixed 1000
     * ms delay what to show, using whatever the observer has stored by then.
     */
    private void loadSections() {
        viewModel.getClassSection(prefs.getPref("SCHOOL_ID"), prefs.getPref("SNO"), "active").observe(this, new Observer<List<OrganizationSection>>() {
            @Override
            public void onChanged(List<OrganizationSection> sectionList) {
                Lifecycle lifecycle = ClasseswithSectionsListActivity.this.getLifecycle();
                // A list delivered while the activity is not RESUMED is ignored, leaving sections
                // as it was.
                if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED) {
                    sections = sectionList;
                }
            }
        });
        // The delayed runnable runs on the main thread, closes the loader shown just before, and
        // either binds the stored sections or, when none are stored and the network is up, fetches
        // them from the server.
        Handler handler = new Handler(Looper.getMainLooper());
        ProgressBarDialog.showLoadingDialog(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressBarDialog.cancelLoading();
                // With zero local sections and no network, nothing is bound and the list stays
                // empty.
                if (sections.size() > 0) {
                    adapter = new SectionAdapter(ClasseswithSectionsListActivity.this, sections);
                    recyclerView.setLayoutManager(new GridLayoutManager(ClasseswithSectionsListActivity.this, 1));
                    recyclerView.setAdapter(adapter);
                } else {
                    //check network connection
                    if (AppHelper.getInstance(ClasseswithSectionsListActivity.this).isNetworkAvailable()) {
                        fetchSectionsFromServer();
                    }

                }


            }
        }, 1000);

    }

    /**
     * Reads the mode and user type from the intent, sets the title and time window, wires the
     * search, download and navigation controls, and finally loads the sections.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = findViewById(R.id.toolbar_name);
        downloadButton = findViewById(R.id.iv_download);
        recyclerView = findViewById(R.id.recyclerview);
        addSubjectButton = findViewById(R.id.btn_class);
        searchField = findViewById(R.id.et_search);
        setupToolbar(toolbar);
        // Both extras are read without a default, so the later equalsIgnoreCase calls expect the
        // launching intent to supply "mode".
        mode = getIntent().getStringExtra("mode");
        userType = getIntent().getStringExtra("userType");
        if (mode.equalsIgnoreCase("0")) {
            toolbarTitle.setText(getResources().getString(R.string.enrollment));
        } else {
            toolbarTitle.setText(getResources().getString(R.string.attendance));

            // Attendance mode reads the allowed window from START_TIME and END_TIME preferences
            // and captures the current time in the same "HH:mm:ss" shape.
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            currentTime = dateFormat.format(new Date());
            startTime = prefs.getPref("START_TIME");
            endTime = prefs.getPref("END_TIME");

            // Each time keeps hour and minute only, for example "09:15:00" becomes "0915"; a value
            // with no colon throws on the index, the exception is ignored and the digit fields
            // keep their earlier values.
            try {
                String[] startParts = startTime.split(":");
                String[] endParts = endTime.split(":");
                String[] currentParts = currentTime.split(":");
                startTimeDigits = (startParts[0] + startParts[1]);
                endTimeDigits = (endParts[0] + endParts[1]);
                currentTimeDigits = (currentParts[0] + currentParts[1]);

            } catch (Exception e) {
            }
        }

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // With no sections loaded the filter is skipped, and any exception from
                    // filtering is swallowed.
                    if (sections == null || sections.size() == 0) {
                        return;
                    }
                    // The query is lowercased here with the default locale, and the filter
                    // lowercases class names with the English locale before a substring match.
                    adapter.getFilter().filter(editable.toString().toLowerCase());

                } catch (Exception e) {

                }
            }
        });
        // A view can hold only one navigation click listener, so the listener set further down
        // replaces this one; both end in finish().
        toolbar.setNavigationOnClickListener(view -> goBack(view));
        // Both branches hide the add-subject button.
        if (prefs.getPref("ROLEID").equalsIgnoreCase("2") && mode.equalsIgnoreCase("0")) {
            addSubjectButton.setVisibility(View.GONE);
            prefs.getPref("USER_ID");
        } else {
            addSubjectButton.setVisibility(View.GONE);
            prefs.getPref("SCHOOL_ID");
        }

        toolbar.setNavigationOnClickListener(view -> exitScreen(view));
        // The download icon forces a fresh server fetch, which replaces the shown sections;
        // offline it only shows the network error.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.getInstance(ClasseswithSectionsListActivity.this).isNetworkAvailable()) {
                    fetchSectionsFromServer();
                } else {
                    Toasty.error(ClasseswithSectionsListActivity.this, getResources().getString(R.string.Error_Network), Toast.LENGTH_LONG).show();

                }

            }
        });
        addSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addSubjectsIntent = new Intent(getApplicationContext(), AddSubjects_Activity.class);
                startActivity(addSubjectsIntent);
            }
        });
        // Called last, after mode, userType and recyclerView are set, because loadSections and the
        // adapter it builds read them.
        loadSections();
    }

    /**
     * Starts one SectionSyncTask per section, so each section's insert-or-update runs as its own
     * task.
     */
    private void syncSections(List<OrganizationSection> organizationSectionList) {
        for (OrganizationSection classSection : organizationSectionList) {
            new SectionSyncTask(classSection).execute();
        }
    }

    /**
     * Stores one server section locally: it inserts the section when no row matches its
     * school_class_id with the stored SCHOOL_ID and SNO, and otherwise updates the existing row's
     * fields.
     */
    private class SectionSyncTask extends AsyncTask<Void, Void, Boolean> {
        OrganizationSection section;

        public SectionSyncTask(OrganizationSection section) {
            this.section = section;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The existence query runs in doInBackground, off the main thread, as Room requires by
            // default.
            boolean recordExists = viewModel.getRecordExistsInDb(section.getSchool_class_id(), prefs.getPref("SCHOOL_ID"), prefs.getPref("SNO"));
            if (!recordExists) {
                // New rows start with an empty group dat timestamp and the current SNO, so they
                // are tied to the logged-in user.
                section.setGroupDatUpdatedTimeStamp("");
                section.setSno(prefs.getPref("SNO"));
                section.setStatus(section.getStatus());
                viewModel.insertClassSectionList(section);
            } else {
                // The update path posts to the UI thread and from there hands the Room update back
                // to a background executor, so the query itself never runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(ClasseswithSectionsListActivity.this).wordDao().updateClassSection(section.getClass_name(), section.getSection(), section.getClass_section(), section.getSchool_class_id(), section.getTotal(), section.getEnrolled(), section.getAttended(), section.getEnrolled_percentage(), section.getAttended_percentage(), section.getColor_code(), section.getStatus());
                            }
                        });
                    }
                });
            }
            // The result is unused; onPostExecute below does nothing with it.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }

    /**
     * Both navigation handlers simply close this screen and return to the previous activity.
     */
    private void goBack(View view) {
        finish();
    }

    private void exitScreen(View view) {
        finish();
    }

    /**
     * Asks for camera and both location permissions on every resume from API 23 on; a denial
     * closes the screen, and a grant needs no further action.
     */
    private void requestPermissions(){
        Permissions.check(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                null,
                null,
                new PermissionHandler() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> permissionsDenied) {
                        super.onDenied(context, permissionsDenied);
                        finish();

                    }

                    @Override
                    public void onGranted() {

                    }
                });
    }

    /**
     * Builds one request holding school, device and district identifiers plus a "data" array with
     * one object per period, then starts syncPeriods unless an upload is already running. For two
     * periods the array holds two objects, each with image_base64 set to an empty string.
     */
    private void uploadOfflinePeriods(List<PeriodTable> periods) throws IOException {
        JsonObject requestParams = new JsonObject();
        JsonArray dataArray = new JsonArray();

        JsonObject params;
        if (periods != null && periods.size() > 0) {
            requestParams.addProperty("school_id", prefs.getPref("SCHOOL_ID"));
            requestParams.addProperty("mac_address", prefs.getPref("MAC_AADDRESS") + "");
            requestParams.addProperty("district_id", prefs.getPref("DISTRICT_ID"));
            requestParams.addProperty("sno", prefs.getPref("SNO"));
            for (int i = 0; i < periods.size(); i++) {
                params = new JsonObject();
                params.addProperty("period_id", periods.get(i).getPeriod_id());
                params.addProperty("class_id", periods.get(i).getClass_id());
                params.addProperty("lat", periods.get(i).getLatitude());
                params.addProperty("long", periods.get(i).getLongitude());
                params.addProperty("timetaken", periods.get(i).getTimetaken());
                params.addProperty("datetime", periods.get(i).getTime());
                params.addProperty("image_base64", "");
                dataArray.add(params);
            }
            requestParams.add("data", dataArray);
            // The flag lets only one period upload run at a time. It is reset by the completion
            // and error overrides in syncPeriods, and a call made while it is set builds the
            // request and drops it.
            if (!syncInProgress) {
                syncInProgress = true;
                syncPeriods(requestParams, this, periods);
            }
        } else {
            // A null or empty list only shows an info toast; no request is sent and syncInProgress
            // is left unchanged.
            Toasty.info(ClasseswithSectionsListActivity.this, "Offline data not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish() closes the screen and System.exit(0) then ends the app process, so no other
     * activity of the app stays alive.
     */
    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }

    //Sync period info details offline
    public void syncPeriods(JsonObject requestParams, final Context context, final List<PeriodTable> periodList) {
        // Uploads period records and, on a success status, marks them synced in Room and deletes
        // their image files; the loader closes in both terminal callbacks.
        ProgressBarDialog.showLoadingDialog(context);

        AppHelper.getInstance(context).getAuthenticatedApi().syncPeriodData(requestParams).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onError(Throwable e) {
                        // The flag is cleared before anything else so that a later
                        // uploadOfflinePeriods call can start a new upload after this failure.
                        syncInProgress = false;
                        ProgressBarDialog.cancelLoading();
                        try {
                            String message = e.getMessage();
                            new AppHelper(ClasseswithSectionsListActivity.this).handleApiError(message);
                        } catch (Exception exe) {
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // The flag is cleared before the status check, so both success and a
                        // server-side failure allow a new upload.
                        syncInProgress = false;
                        if (syncResponse.getStatus().equalsIgnoreCase("success")) {
                            // The loop runs in one background task; each period row is matched by
                            // its period id, class id and time and updated with the two fixed
                            // values passed here.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    //syncing offline period info data
                                    for (PeriodTable periodTable : periodList) {
                                        ApplicationRoomDatabase.getDatabase(context).wordDao().updateSyncPeriodTable(2, 1, periodTable.getPeriod_id(), periodTable.getClass_id(), periodTable.getTime());
                                    }
                                }
                            });
                            // Image files are deleted on the main thread right after the database
                            // task is queued, not after it finishes.
                            for (PeriodTable periodTable : periodList) {
                                deleteFileOnExists(periodTable.getImage());
                            }
                            Toasty.success(ClasseswithSectionsListActivity.this, "" + syncResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toasty.error(ClasseswithSectionsListActivity.this, "" + syncResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // On completion the loader closes only after the toast is shown, whichever
                        // status came back.
                        ProgressBarDialog.cancelLoading();
                    }

                    @Override
                    public void onNext(SuccessModel otpResponse) {
                        syncResponse = otpResponse;
                    }
                });
    }

    /**
     * Fetches sections for the current userType; onNext refills the shared sections list with
     * active ones and starts their local sync, and onCompleted binds a new adapter to that list.
     */
    public void fetchSectionsFromServer() {
        ProgressBarDialog.showLoadingDialog(this);

        AppHelper.getInstance(this).getAuthenticatedApi().getOrganizationSections(userType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<OrganizationSection>>() {
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                try {
                    String message = e.getMessage();
                    new AppHelper(ClasseswithSectionsListActivity.this).handleApiError(message);
                } catch (Exception exe) {
                }
            }

            @Override
            public void onCompleted() {
                // A new adapter is built on each completed fetch, so an earlier search filter is
                // not carried over to it.
                adapter = new SectionAdapter(ClasseswithSectionsListActivity.this, sections);
                recyclerView.setLayoutManager(new GridLayoutManager(ClasseswithSectionsListActivity.this, 1));
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onNext(List<OrganizationSection> classSectionlist) {
                // The loader is closed as soon as data arrives, before the list is rebuilt and
                // bound in onCompleted.
                ProgressBarDialog.cancelLoading();
                // The list is cleared in place, so any adapter still holding it sees the change
                // immediately.
                if (sections.size() > 0) {
                    sections.clear();
                }
                // Sections with status "active" in any case are kept for display; every other
                // section is written back locally with status "inactive", which keeps it out of
                // the "active" query used in loadSections.
                for (OrganizationSection section : classSectionlist) {
                    if (section.getStatus().equalsIgnoreCase("active")) {
                        sections.add(section);
                    } else {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                //mark the section inactive offline
                                ApplicationRoomDatabase.getDatabase(ClasseswithSectionsListActivity.this).wordDao().updateClassSection(section.getClass_name(), section.getSection(), section.getClass_section(), section.getSchool_class_id(), section.getTotal(), section.getEnrolled(), section.getAttended(), section.getEnrolled_percentage(), section.getAttended_percentage(), section.getColor_code(), "inactive");
                            }
                        });
                    }
                }
                // Only the active sections are inserted or updated through SectionSyncTask;
                // inactive ones were already updated above.
                syncSections(sections);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and the no-title feature are applied before setContentView, since
        // window features must be requested before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_staff_classwithsectionslist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The navigation icon is tinted white with SRC_ATOP so it shows against the toolbar.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        // The view model and preferences must exist before setupViews, which reads prefs
        // and starts loadSections.
        viewModel = ViewModelProviders.of(ClasseswithSectionsListActivity.this).get(ApplicationViewModel.class);
        prefs = new MySharedPreference(this);

        // The sync dialog is created once and reused; onResume fills its content each time it is
        // shown, and it can be dismissed with back.
        syncDialog = new Dialog(this);
        syncDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        syncDialog.setCancelable(true);
        setupViews();
    }

    /**
     * Stores the time the screen left the foreground in LOGINTIMESTAMP; prefs is then handed to
     * checkLogoutTimeout on the next resume.
     */
    @Override
    protected void onPause() {
        prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();
    }

    /**
     * Nothing below runs when checkLogoutTimeout returns true, and the sync, section loading and
     * receiver setup also require isAutoTimeEnabled to return true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!checkLogoutTimeout(this, prefs)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions();
            }
            if (isAutoTimeEnabled(this)) {
                // The observer stays attached for the activity's lifetime and rebuilds
                // pendingTransactions on every change, so the list the sync dialog reads is
                // current.
                viewModel.getAllAttendanceTransaction(prefs.getPref("SCHOOL_ID")).observe(this, new Observer<List<StudentAttendanceTransactionTable>>() {
                    @Override
                    public void onChanged(List<StudentAttendanceTransactionTable> studentAttendanceTransactionTables) {
                        allTransactions = studentAttendanceTransactionTables;
                        pendingTransactions.clear();
                        if (allTransactions.size() > 0) {
                            for (StudentAttendanceTransactionTable allTransaction : allTransactions) {
                                if (allTransaction.getClass_section_id() != null) {
                                    pendingTransactions.add(allTransaction);
                                }
                            }
                        }
                    }
                });

                // The upload offer and server fetch happen only when online and the toolbar text
                // equals "Student Attendance", which is the text the attendance title resource
                // must produce; in every other case the local sections are loaded.
                if (AppHelper.getInstance(this).isNetworkAvailable() && toolbarTitle.getText().equals("Student Attendance")) {
                    //Handler for progress dialog
                    ProgressBarDialog.showLoadingDialog(ClasseswithSectionsListActivity.this);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // After 500 ms, giving the observer time to fill pendingTransactions, the
                    // dialog is shown only when rows are pending and it is not already open; for 3
                    // rows the counter reads "3" and "Records" on two lines.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBarDialog.cancelLoading();
                            if (pendingTransactions.size() > 0 && !syncDialog.isShowing()) {
                                syncDialog.getWindow().setGravity(Gravity.CENTER);
                                syncDialog.setContentView(R.layout.dialog_sync);
                                TextView text = syncDialog.findViewById(R.id.txt_subject_body);
                                Button dialogButtononline = syncDialog.findViewById(R.id.btn_ok);
                                TextView text_rec = syncDialog.findViewById(R.id.tv_rec);
                                text_rec.setText(pendingTransactions.size() + "\n Records");

                                text.setText(getResources().getString(R.string.sync_message));
                                dialogButtononline.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        syncDialog.dismiss();
                                        // Builds a request with the user's sno and district and a
                                        // "users" array holding one object per pending row with a
                                        // class section id; most values are sent as strings, and
                                        // manual as a boolean.
                                        JsonObject requestParams = new JsonObject();
                                        JsonArray dataArray = new JsonArray();
                                        JsonObject params;


                                        requestParams.addProperty("sno", "" + prefs.getPref("SNO"));
                                        requestParams.addProperty("district_id", prefs.getPref("DISTRICT_ID"));

                                        for (int i = 0; i < pendingTransactions.size(); i++) {
                                            if (pendingTransactions.get(i).getClass_section_id() != null) {
                                                params = new JsonObject();
                                                params.addProperty("uuid", "" + pendingTransactions.get(i).getStudent_id());
                                                params.addProperty("date", "" + pendingTransactions.get(i).getDate_time());
                                                params.addProperty("class_section_id", "" + pendingTransactions.get(i).getClass_section_id());
                                                params.addProperty("manual", pendingTransactions.get(i).isManual());
                                                params.addProperty("latitude", "" + pendingTransactions.get(i).getLatitude());
                                                params.addProperty("longitude", "" + pendingTransactions.get(i).getLongitude());
                                                params.addProperty("imei", "" + pendingTransactions.get(i).getImei());
                                                params.addProperty("period_id", "" + pendingTransactions.get(i).getPeriod_id());
                                                dataArray.add(params);
                                            }
                                        }

                                        requestParams.add("users", dataArray);
                                        // The pendingTransactions list itself is passed, and the
                                        // same list is what onCompleted deletes from Room after a
                                        // successful upload.
                                        uploadAttendanceTransactions(requestParams, ClasseswithSectionsListActivity.this, pendingTransactions);

                                    }
                                });
                                syncDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
                                syncDialog.show();
                            }
                        }
                    }, 500);

                    // The server fetch runs at once, independently of the 500 ms sync-dialog check
                    // queued above.
                    fetchSectionsFromServer();
                } else {
                    loadSections();
                }

                // Only roles other than "1" use face attendance here, so only they register the
                // download progress receiver.
                if (!prefs.getPref("ROLEID").equalsIgnoreCase("1")) {
                    //faceAttendance
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // From API 33, a dynamically registered receiver must state whether it is
                        // exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
                        registerReceiver(responseReceiver, new IntentFilter("com.rnit.nhmfrs"), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(responseReceiver, new IntentFilter("com.rnit.nhmfrs"));
                    }
                    // Recorded so onStop unregisters only after a real registration and never
                    // twice.
                    receiverRegistered = true;
                }
            }
        }
    }

    /**
     * Pairs with the registration in onResume, so the receiver is live only while the screen is
     * between resume and stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        // This unregisters only when onResume actually registered the receiver.
        if (responseReceiver != null && receiverRegistered) {
            unregisterReceiver(responseReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Shows sections and filters them by class name; filteredList and fullList start as the same
     * list object, and filtering replaces only filteredList.
     */
    public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> implements Filterable {
        List<OrganizationSection> filteredList;
        List<OrganizationSection> fullList = new ArrayList<>();

        public SectionAdapter(Context context, List<OrganizationSection> sections) {
            filteredList = sections;
            fullList = sections;
        }

        /**
         * Item id and view type both equal the position, so each row has its own view type and a
         * recycled holder is only reused at the same position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }


        @Override
        public int getItemCount() {
            // A null list is treated as empty, so RecyclerView draws no rows.
            return (filteredList == null) ? 0 : filteredList.size();
        }

        /**
         * Returns a new Filter on each call; Filter runs performFiltering on a worker thread and
         * publishResults on the main thread.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                protected FilterResults performFiltering(CharSequence charSequence) {

                    FilterResults filterResults = new FilterResults();
                    // If there's nothing to filter on, return the original data for your list
                    if (charSequence == null || charSequence.length() == 0) {
                        // An empty query restores the full list, so clearing the search box shows
                        // all sections again.
                        filterResults.values = fullList;
                        filterResults.count = fullList.size();
                    } else {
                        ArrayList<OrganizationSection> filterResultsData = new ArrayList<>();

                        for (OrganizationSection data : fullList) {
                            // For example the class name "Class 10-A" becomes "class 10-a" and
                            // matches the query "10" or "class 1".
                            if (data.getClass_name().toLowerCase(Locale.ENGLISH).contains(charSequence))
                                filterResultsData.add(data);
                        }

                        filterResults.values = filterResultsData;
                        filterResults.count = filterResultsData.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The results replace filteredList and the whole list is redrawn; fullList
                    // keeps every section for the next query.
                    filteredList = (ArrayList<OrganizationSection>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, final int position) {
            holder.sectionNameView.setText(filteredList.get(position).getClass_name());
            // Enrollment mode shows both the total and the enrolled count; attendance mode hides
            // the count and shows the enrolled number in the total field.
            if (mode.equalsIgnoreCase("0")) {
                holder.totalLabel.setVisibility(View.VISIBLE);
                holder.totalView.setVisibility(View.VISIBLE);
                holder.totalView.setText(filteredList.get(position).getTotal() + "");
                holder.countView.setText(filteredList.get(position).getEnrolled() + "");
            } else {
                holder.countView.setVisibility(View.GONE);
                holder.countLabel.setVisibility(View.GONE);
                holder.totalView.setText("" + filteredList.get(position).getEnrolled());
            }

            if (mode.equalsIgnoreCase("0")) {
                // Enrollment compares a numeric percentage with 100, while attendance compares the
                // attended percentage as the string "100".
                if (filteredList.get(position).getEnrolled_percentage() == 100) {
                    holder.statusImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.statusImage.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (filteredList.get(position).getAttended_percentage().equalsIgnoreCase("100")) {
                    holder.statusImage.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);

                } else {
                    holder.statusImage.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            // Runs after both branches, so the progress bar ends hidden for every row whatever the
            // percentage checks chose.
            holder.progressBar.setVisibility(View.GONE);

            // A tap saves the section id, name and counts to preferences before any check, so
            // later screens and ResponseReceiver can read the chosen section.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.setPref("CLASS_SECTION_ID", "" + filteredList.get(position).getSchool_class_id());
                    prefs.setPref("CLASS_SECTION_NAME", "" + filteredList.get(position).getClass_name());
                    prefs.setPrefInt("TOTAL_COUNT", filteredList.get(position).getEnrolled());
                    prefs.setPrefInt("TOTAL_STUDENT", filteredList.get(position).getTotal());
                    Log.e("COUNT", "..." + filteredList.get(position).getEnrolled());
                    try {
                        // Continues only when the total is non-zero or the attended count parses
                        // to non-zero; a non-numeric attended value throws and is swallowed by the
                        // catch below, so the tap does nothing.
                        if (filteredList.get(position).getTotal() != 0 || Integer.parseInt(filteredList.get(position).getAttended()) != 0) {
                            if (mode.equalsIgnoreCase("0")) {
                                startActivity(new Intent(ClasseswithSectionsListActivity.this, StudentsEnrollmentListActivityNew.class).putExtra("mode", mode).putExtra("section", filteredList.get(position).getClass_name()));
                            } else {
                                // The current time is taken again at tap time as HHmm and compared
                                // as integers with the window; with start 800 and end 1630, a tap
                                // at 17:05 gives 1705, which is later than 1630 and shows the
                                // warning.
                                currentTimeDigits = new SimpleDateFormat("HHmm", Locale.getDefault()).format(new Date());
                                Log.e("START", "" + startTimeDigits);
                                Log.e("END", "" + endTimeDigits);
                                Log.e("CURRENT", "" + currentTimeDigits);

                                if (filteredList.get(position).getTotal() == 0 && Integer.parseInt(filteredList.get(position).getAttended()) == 0) {
                                    Toasty.warning(ClasseswithSectionsListActivity.this, prefs.getPref("ATTENDANCE_CAPTURED_MESSAGE"), Toast.LENGTH_LONG).show();

                                } else if (Integer.parseInt(startTimeDigits) > Integer.parseInt(currentTimeDigits) || (Integer.parseInt(endTimeDigits) < Integer.parseInt(currentTimeDigits))) {
                                    Toasty.warning(ClasseswithSectionsListActivity.this, prefs.getPref("ATTENDANCE_CAPTURED_MESSAGE"), Toast.LENGTH_LONG).show();
                                } else {
                                    // With period-wise attendance on, a school user type or role
                                    // "1" picks a period first, while any other user goes straight
                                    // to face attendance.
                                    if (prefs.getPrefBoolean("PERIODWISEENABLED")) {
                                        if (userType.equalsIgnoreCase("school") || prefs.getPref("ROLEID").equalsIgnoreCase("1")) {
                                            startActivity(new Intent(ClasseswithSectionsListActivity.this, PeriodsActivity.class).putExtra("Mode", mode).putExtra("section", filteredList.get(position).getClass_name()).putExtra("userType", userType));
                                        } else {
                                            // getOuterActivity returns the enclosing activity,
                                            // whose private startFaceAttendance does the file
                                            // check and optional download.
                                            getOuterActivity().startFaceAttendance(mode, filteredList.get(position).getClass_name(), prefs);
                                        }
                                    } else {
                                        //Enable normal attendance
                                        if (filteredList.get(position).getEnrolled() > 0 || Integer.parseInt(filteredList.get(position).getAttended()) > 0) {
                                            // Normal attendance proceeds only with at least one
                                            // enrolled or attended student; school users and role
                                            // "1" open the student list, and other users use face
                                            // attendance.
                                            if (userType.equalsIgnoreCase("school") || prefs.getPref("ROLEID").equalsIgnoreCase("1")) {
                                                startActivity(new Intent(ClasseswithSectionsListActivity.this, StudentAttendanceListActivity.class).putExtra("mode", mode).putExtra("section", filteredList.get(position).getClass_name()));
                                            } else {
                                                getOuterActivity().startFaceAttendance(mode, filteredList.get(position).getClass_name(), prefs);
                                            }
                                        }
                                    }

                                }
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            });
        }


        /**
         * Each row inflates item_sectionslist without attaching it to the parent, leaving
         * attachment to RecyclerView.
         */
        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            Context context = viewGroup.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_sectionslist, viewGroup, false);
            final SectionViewHolder namesListViewHolder = new SectionViewHolder(view);
            return namesListViewHolder;
        }

        /**
         * Caches the row's views once so onBindViewHolder only sets text and visibility.
         */
        public class SectionViewHolder extends RecyclerView.ViewHolder {
            TextView sectionNameView, countView, totalView, totalLabel, countLabel;
            ImageView statusImage;
            LinearLayout mainLayout;
            ProgressBar progressBar;

            public SectionViewHolder(View v) {
                super(v);
                sectionNameView = v.findViewById(R.id.sectionname);
                countView = v.findViewById(R.id.count);
                totalView = v.findViewById(R.id.total);
                totalLabel = v.findViewById(R.id.tv_total_label);
                countLabel = v.findViewById(R.id.tv_count_label);
                statusImage = v.findViewById(R.id.image);
                ImageView imageCount = v.findViewById(R.id.iv_image);
                mainLayout = v.findViewById(R.id.linear_main);
                progressBar = v.findViewById(R.id.progressbar);

            }
        }

        /**
         * Gives row click handlers a typed reference to the enclosing activity.
         */
        final ClasseswithSectionsListActivity getOuterActivity() {
            return ClasseswithSectionsListActivity.this;
        }
    }

    /**
     * Handles download progress broadcasts: "per" is the progress value, and -1 when absent. The
     * first broadcast only builds the dialog, later ones show it, and the last one finishes the
     * download and opens the face screen.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {

            int per = intent.getIntExtra("per", -1);
            Log.e("onReceive", "onReceive " + per);
            // The dialog is created on the first broadcast with its maximum set to the number of
            // URLs, but only shown on a later broadcast whose value is not the last index.
            if (downloadDialog == null) {
                downloadDialog = new Dialog(context);
                downloadDialog.setContentView(R.layout.download_progress_dialog);
                downloadProgressBar = downloadDialog.findViewById(R.id.pb_id);
                downloadProgressBar.setMax(downloadUrls.size());
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadCountView = downloadDialog.findViewById(R.id.tv_id);
            } else if (downloadDialog != null && !downloadDialog.isShowing() && (per != (downloadUrls.size() - 1))) {
                downloadDialog.show();
            }
            // Finishes when per equals the last index or the URL count; with two URLs, a value of
            // 1 or 2 ends the download.
            if (per == (downloadUrls.size() - 1) || downloadUrls.size() == per) {
                // Clearing the URLs lets the next startFaceAttendance call start again from an
                // empty list.
                downloadUrls.clear();
                Log.e("Exception", "success " + per);
                downloadDialog.cancel();
                downloadDialog.dismiss();
                ProgressBarDialog.cancelLoading();
                //login faceAttendance
                prefs.setPref("CAM_CONFIG", "front");
                //start Attendance
                prefs.setPref("UUID", "" + prefs.getPref("USER_ID"));
                prefs.setPref("ROLL_NUMBER", "" + prefs.getPref("ROLL_NUMBER"));
                prefs.setPref("STAFF_NAME", "" + prefs.getPref("STAFF_NAME"));
                // The section name comes from CLASS_SECTION_NAME, saved when the row was tapped,
                // because this receiver has no other link to the chosen row.
                startActivity(new Intent(getApplicationContext(), StaffFaceAttendanceSingleDat.class).putExtra("mode", "identification").putExtra("Mode", mode).putExtra("section", prefs.getPref("CLASS_SECTION_NAME")));
            } else {
                // Any other value moves the progress bar and counter to that value; an exception
                // here is only logged.
                try {
                    downloadProgressBar.setProgress(per);
                    downloadCountView.setText("" + per);
                    Log.e("Exception", "try issue " + per);
                } catch (Exception e) {
                    Log.e("Exception", "Downloading issue " + e.getMessage());
                }


            }
        }
    }
}
