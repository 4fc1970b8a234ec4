/*
 * Shows one class section's students with their face-enrollment status and keeps the local Room
 * rows in step with the server. onResume observes local rows, then after a short delay either
 * offers to upload offline enrollments or calls loadStudents, whose response SaveEnrollmentTask
 * merges row by row while collecting students whose face files go to the DownloadStudentDatFiles
 * service. Progress broadcasts with a "per" extra reach ResponseReceiver, which drives a progress
 * dialog and empties downloadQueue when done. A successful upload marks each row through
 * UpdateOfflineEnrollTask, raises the TOTAL_COUNT preference and starts a DelayedReloadThread that
 * later reloads the list and rewrites the section's percentage. pendingStudents, downloadQueue,
 * the static studentList and the adapter are shared between these callbacks and background tasks.
 */
package com.calralio.riims.student.enrollment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.facerecognition.filedownload.DownloadStudentDatFiles;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.roomDB.student_db.enroll.StudentListDatModel;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.CameraSwitcher;
import com.calralio.riims.util.GridDividerDecoration;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudentsEnrollmentListActivityNew extends BaseActivity {
    /**
     * Mirrors the loop index in the upload success path and in loadStudents' onCompleted; its only
     * use is as the position handed to the task constructors.
     */
    private int currentIndex;
    MySharedPreference prefs;
    /**
     * ACTIVE rows of the current section from Room LiveData; observeEnrolledList replaces it
     * wholesale, the adapter filter searches it, and onNext compares it with the server list to
     * find students to mark INACTIVE.
     */
    List<StudentEnrollmentTable> enrolledStudents = new ArrayList<>();
    /**
     * Rows the view model returns for status "1" in this section, school and district; the
     * onResume and startSync observers both replace it, the upload payload is built from it, and a
     * successful upload clears it after queueing one UpdateOfflineEnrollTask per row.
     */
    List<StudentEnrollmentTable> pendingStudents = new ArrayList<>();
    EnrollmentAdapter adapter;
    ProgressBar downloadProgressBar;
    TextView downloadPercentText;
    List<String> sectionNames = new ArrayList<>();
    List<String> sectionIds = new ArrayList<>();
    ApplicationViewModel viewModel;
    RecyclerView recyclerView;
    /**
     * Students whose face files must be fetched: SaveEnrollmentTask appends from background
     * threads, the last save task hands it to DownloadStudentDatFiles, ResponseReceiver clears it
     * on completion, and while it is non-empty back and up navigation only show a toast.
     */
    List<StudentEnrollmentTable> downloadQueue = new ArrayList<>();
    /**
     * Set to pendingStudents.size() % 6 on upload success, so it is always 0 to 5 and only indexes
     * the first six thresholds; for example 14 uploaded rows give 2.
     */
    int batchRemainder;
    /**
     * Millisecond delays slept by DelayedReloadThread before the reload; with batchRemainder 2 the
     * reload waits 3000 ms. onResume only logs the entry at pendingCount / 6, clamped to the last
     * index.
     */
    int[] thresholds = new int[]{1000,2000,3000,4000,5000,600,7000,8500,9000,10000};


    /**
     * Called through the logout listener registered in onCreate and onUserInteraction; after
     * finish() the System.exit(0) call ends the whole process.
     */
    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }
    /**
     * Set to 1 by back and up navigation and reset to 0 by the sync button; when
     * uploadPendingEnrollments finds no pending rows it finishes the activity if this is 1 and
     * otherwise shows an error toast.
     */
    int leaveRequested = 0;

    @Override
    public void onBackPressed() {
        leaveRequested = 1;
        // While face files are still queued for download the screen stays open and only shows a
        // toast.
        if (progressReceiver != null && downloadQueue.size() > 0) {
            Toasty.info(this, "Please wait downloading in progress", Toast.LENGTH_SHORT).show();
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, which Android enforces by throwing
        // otherwise; syncDialog below keeps the same order for requestFeature.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_student_enrollment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Tints the up arrow white; it relies on setDisplayHomeAsUpEnabled above having given the
        // toolbar a navigation icon.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

        toolbarTitle = findViewById(R.id.toolbar_name);
        sectionSpinner = findViewById(R.id.sp_sections);
        bannerText = findViewById(R.id.tv_banner);
        sectionNameText = findViewById(R.id.section_name);
        sectionSpinner.setVisibility(View.GONE);
        cameraButton = findViewById(R.id.iv_camera);
        searchButton = findViewById(R.id.iv_search);
        spinnerLayout = findViewById(R.id.linear_spinner);
        searchContainer = findViewById(R.id.rel_search);
        searchEditText = findViewById(R.id.search_content);
        emptyText = findViewById(R.id.tv_empty_enrollment);
        syncButton = findViewById(R.id.sync);
        // One dialog instance is reused for every sync prompt: showSyncDialog fills its fields and
        // rebinds the OK button, and checkAndShowSync skips it while it is already visible.
        syncDialog = new Dialog(this);
        syncDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        syncDialog.setCancelable(true);
        syncDialog.getWindow().setGravity(Gravity.CENTER);
        syncDialog.setContentView(R.layout.dialog_sync);
        downloadButton = findViewById(R.id.iv_download);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new GridDividerDecoration(this));
        prefs = new MySharedPreference(this);
        // TOTAL_STUDENT is the divisor of the enrollment percentage both in onResume and in
        // ProgressUpdateRunnable, so it must be non-zero before either runs.
        totalStudents = prefs.getPrefInt("TOTAL_STUDENT");
        prefs.getPref("CLASS_SECTION_NAME");
        Date today = Calendar.getInstance().getTime();
        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device locale; the string is
        // sent with getStudentEnrollmentList.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        currentDate = df.format(today);


        Drawable cloudDownload = ContextCompat.getDrawable(this, android.R.drawable.stat_sys_download);
        cloudDownload = DrawableCompat.wrap(cloudDownload);
        DrawableCompat.setTint(cloudDownload, Color.RED);
        toolbarTitle.setText(getResources().getString(R.string.enrollment));

        try {
            // A missing "section" extra yields null, which leaves the label blank but still
            // visible.
            sectionName = getIntent().getStringExtra("section");
            sectionNameText.setText(sectionName);
            sectionNameText.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }

        bannerText.setText(prefs.getPref("STUDENT_EN_BANNER"));
        bannerText.setSelected(true);
        // The toolbar's up arrow follows the same download guard as the back button.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);


        // Registers this activity for the application's inactivity logout; any failure here, such
        // as an Application that is not MyApplication, is ignored.
        try {
            ((MyApplication) getApplication()).setLogoutListener(this);
            ((MyApplication) getApplication()).scheduleLogout();
        } catch (Exception ex) {

        }




        /*Search Button Click Listener*/
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    // Clearing the text fires afterTextChanged with an empty query, which restores
                    // the full list through the adapter filter before the box is hidden.
                    searchEditText.setText("");
                    searchContainer.setVisibility(View.GONE);
                    spinnerLayout.setVisibility(View.VISIBLE);
                } else {
                    searchContainer.setVisibility(View.VISIBLE);
                    spinnerLayout.setVisibility(View.GONE);
                }
            }
        });

        // change camera based on the preferances

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CameraSwitcher camera=new CameraSwitcher(StudentsEnrollmentListActivityNew.this);
                camera.cameraSwitchDialog();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading is refused while offline enrollments await upload; the message joins
                // the SYNC_STUDENT_DATA preference text, pendingCount and a string resource, so 3
                // pending rows put 3 between them.
                if (pendingCount > 0) {
                    new AlertDialog.Builder(StudentsEnrollmentListActivityNew.this)
                            .setMessage(prefs.getPref("SYNC_STUDENT_DATA") + pendingCount + getResources().getString(R.string.student_enroll_label))
                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();

                } else {
                    if (AppHelper.getInstance(StudentsEnrollmentListActivityNew.this).isNetworkAvailable()) {
                        ProgressBarDialog.showLoadingDialog(StudentsEnrollmentListActivityNew.this);
                        // The loading dialog shown here is dismissed by loadStudents' error or
                        // completion callback, or later by SaveEnrollmentTask.
                        loadStudents(selectedSectionId);
                    } else {
                        Toasty.error(StudentsEnrollmentListActivityNew.this, R.string.Error_Network, Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Name and id are read at the same position, so sectionNames and sectionIds must
                // be filled in parallel; the spinner itself is hidden in onCreate.
                selectedSectionName = sectionNames.get(position).toString();
                selectedSectionId = sectionIds.get(position).toString();

                ProgressBarDialog.showLoadingDialog(StudentsEnrollmentListActivityNew.this);
                loadStudents(selectedSectionId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The adapter exists only after a non-empty list has been bound, so the size check
                // keeps typing on an empty screen away from it; the query is lowercased to match
                // the lowercased name and column3 in the filter.
                if (enrolledStudents.size() != 0) {
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                }
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting syncDone lets startSync's observer upload and show the success toast
                // again; resetting leaveRequested keeps an empty upload from closing the screen.
                leaveRequested = 0;
                syncDone = false;
                startSync();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        selectedSectionId = prefs.getPref("CLASS_SECTION_ID");
        // CLASS_SECTION_ID must hold a number; Integer.parseInt throws NumberFormatException
        // otherwise.
        LiveData<List<StudentEnrollmentTable>> enrolledStudentsOnline = viewModel.getAllStudentsEnrolled(Integer.parseInt(prefs.getPref("CLASS_SECTION_ID")), "1", "ACTIVE");
        enrolledStudentsOnline.observe(this, new Observer<List<StudentEnrollmentTable>>() {
            @Override
            public void onChanged(List<StudentEnrollmentTable> studentEnrollmentTables) {
                // Read one second later by the percentage write; if the LiveData has not delivered
                // by then, the write uses the previous value, 0 on a fresh activity.
                enrolledCount = studentEnrollmentTables.size();
            }
        });
        LiveData<List<StudentEnrollmentTable>> pendingData = viewModel.getAllEnrolledStudents("1", prefs.getPref("CLASS_SECTION_ID"), prefs.getPref("SCHOOL_ID"), prefs.getPref("DISTRICT_ID"));
        pendingData.observe(this, new Observer<List<StudentEnrollmentTable>>() {
            @Override
            public void onChanged(List<StudentEnrollmentTable> studentEnrollmentTables) {
                Log.e("STUDENT", ".." + studentEnrollmentTables.size());
                pendingStudents = studentEnrollmentTables;
                pendingCount = pendingStudents.size();
                // Only logged: with 14 pending rows pos is 2 and the log shows 3000; the clamp
                // keeps the index at most 9 for large counts.
                int pos=pendingCount/6;
                Log.e("SET THRESHOLD", ".." + thresholds[Math.min(pos, thresholds.length - 1)]+"\n"+pos);
            }
        });

        try {
            // Any exception from the sync check is swallowed, so the screen still attaches its
            // list observer and registers the receiver.
            checkAndShowSync();
        } catch (Exception e) {
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // This loading dialog is cancelled by the delayed runnable below after 1000 ms.
        ProgressBarDialog.showLoadingDialog(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressBarDialog.cancelLoading();
                // Integer percentage of enrolled students, e.g. 45 of 60 gives 4500 / 60 = 75; a
                // zero totalStudents throws ArithmeticException on the UI thread.
                final int enrolledPercentage = (enrolledCount * 100) / totalStudents;
                Log.e("PER", ".." + enrolledPercentage);
                // The Room update runs on AsyncTask's default executor because Room rejects
                // database access on the main thread unless configured otherwise.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(StudentsEnrollmentListActivityNew.this);
                        db.wordDao().updateClassSectionEnrollment(prefs.getPref("CLASS_SECTION_ID"), enrolledCount, enrolledPercentage, totalStudents, prefs.getPref("SCHOOL_ID"));
                    }
                });

            }
        }, 1000);

        // Reattaches the enrolled-list observer that rebuilds the adapter on each change.
        observeEnrolledList();
        // Registered on every resume and unregistered in onStop, so progress broadcasts are
        // handled only until the activity stops.
        registerReceiver(progressReceiver, new IntentFilter(
                "com.rnit.nhmfrs"));

    }

    @Override
    protected void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch absorbs that case.
            unregisterReceiver(progressReceiver);
        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * Posts the built upload payload. The response is stored in onNext and acted on in onCompleted.
     */
    public void uploadEnrollmentData(JsonObject params, Context context) {
        ProgressBarDialog.showLoadingDialog(context);
        // The request runs on the io scheduler and every callback below runs on the main thread,
        // so the UI calls in them are allowed.
        AppHelper.getInstance(context)
                .getAuthenticatedApi()
                .uploadOfflineEnrollment(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onError(Throwable e) {
                        // Dismisses the loading dialog and passes the throwable's message to
                        // AppHelper.handleApiError; pendingStudents and syncDone stay unchanged,
                        // so the sync can be retried.
                        ProgressBarDialog.cancelLoading();
                        try {
                            String errorBody = e.getMessage();
                            AppHelper handler = new AppHelper(StudentsEnrollmentListActivityNew.this);
                            handler.handleApiError(errorBody);
                        } catch (Exception er) {
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // lastResponse must already have been set by onNext. On "Success", every
                        // uploaded row is marked in its own background task and its photo-id file
                        // is deleted.
                        if (lastResponse.getStatus().equalsIgnoreCase("Success")) {
                            // Taken before pendingStudents is cleared below; it selects the reload
                            // delay, e.g. 8 uploaded rows give 2 and a 3000 ms wait.
                            batchRemainder=pendingStudents.size()%6;
                            for (int i = 0; i < pendingStudents.size(); i++) {
                                // Each UpdateOfflineEnrollTask goes onto AsyncTask's serial
                                // default executor, so all of them finish before the
                                // ProgressUpdateRunnable that ReloadRunnable queues after the
                                // delay.
                                currentIndex = i;
                                new UpdateOfflineEnrollTask(pendingStudents.get(i), currentIndex, pendingStudents.size()).execute();
                                deleteFileOnExists(pendingStudents.get(i).getPhotoId());
                            }
                            int totalCount = prefs.getPrefInt("TOTAL_COUNT");
                            // TOTAL_COUNT accumulates uploaded rows across syncs, e.g. 40 plus 5
                            // becomes 45; ProgressUpdateRunnable reads it after the reload delay.
                            totalCount += pendingStudents.size();
                            prefs.setPrefInt("TOTAL_COUNT", totalCount);
                            pendingStudents.clear();
                            // The reload runs after thresholds[batchRemainder] ms on a separate
                            // thread and then refetches the section on the UI thread.
                            scheduleReload(selectedSectionId);

                            // syncDone limits the success toast to one per sync and makes
                            // startSync's observer skip further uploads until the sync button
                            // resets it.
                            if (!syncDone) {
                                Toasty.success(StudentsEnrollmentListActivityNew.this, lastResponse.getMessage(), Toast.LENGTH_LONG).show();
                                syncDone = true;
                            }
                        } else if (lastResponse.getStatus().equalsIgnoreCase("fail")) {
                            Toasty.error(StudentsEnrollmentListActivityNew.this, lastResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onNext(SuccessModel response) {
                        // Only the last emitted response is kept; onCompleted reads it after the
                        // stream ends.
                        lastResponse = response;
                    }
                });
    }

    /**
     * Returns the whole file as Base64 without line breaks, or an empty string when the file is
     * missing or reading throws.
     */
    private String readFileBase64(String filepath, JsonObject photo, JsonObject params, JsonArray finalobj) throws IOException {
        BufferedInputStream bis = null;
        String base64 = "";
        File tempFile = new File(filepath).getAbsoluteFile();
        try {
            if (tempFile.exists()) {
                // The buffer is sized from File.length, cast to int, and filled by one read call.
                byte[] byteArr = new byte[(int) tempFile.length()];
                bis = new BufferedInputStream(new FileInputStream(tempFile));
                bis.read(byteArr, 0, byteArr.length);
                base64 = Base64.encodeToString(byteArr, Base64.NO_WRAP);

            }
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
        } finally {
            // Closing happens even after a swallowed read error; an IOException from close itself
            // propagates to the caller.
            if (bis != null) {
                bis.close();
            }
        }
        return base64;
    }

    /**
     * Background task queued once per uploaded row by the upload success path; it rewrites that
     * row through updateStudentLocalEnrollOffline with "2", its uuid and "0".
     */
    private class UpdateOfflineEnrollTask extends AsyncTask<Void, Void, Boolean> {
        StudentEnrollmentTable student;

        public UpdateOfflineEnrollTask(StudentEnrollmentTable student, int pos, int length) {
            this.student = student;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Locking the row object serializes this with any other block that synchronizes on the
            // same instance.
            synchronized (student) {
                ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(StudentsEnrollmentListActivityNew.this);
                db.wordDao().updateStudentLocalEnrollOffline("2", student.getUuid(), "0");
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * Passes the group dat file name and timestamp captured in onNext to AppHelper, which decides
     * whether to download it.
     */
    private void syncEnrollmentRecords(final String groupDatFile, final long groupDatTimeStamp, ApplicationViewModel viewModel) {
        AppHelper.downloadGroupDatIfNeeded(viewModel, groupDatFile, groupDatTimeStamp, prefs, StudentsEnrollmentListActivityNew.this);

    }

    /**
     * Size of the list from onResume's first observer; feeds the one-second percentage write.
     */
    private int enrolledCount = 0;


    /**
     * Displays displayedStudents while its filter always searches allStudents, which is bound to
     * enrolledStudents at construction, so when built from studentList the filter results come
     * from the local list rather than the displayed server rows.
     */
    public class EnrollmentAdapter extends RecyclerView.Adapter<EnrollmentAdapter.EnrollmentViewHolder> implements Filterable {
        List<StudentEnrollmentTable> displayedStudents = new ArrayList<>();
        List<StudentEnrollmentTable> allStudents = new ArrayList<>();
        Context context;

        public EnrollmentAdapter(Context context, List<StudentEnrollmentTable> students) {
            this.context = context;
            displayedStudents = students;
            allStudents = enrolledStudents;
        }

        @Override
        public int getItemCount() {
            return displayedStudents.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returning the position as view type gives every row its own type, so RecyclerView never
         * reuses a holder bound at one position for a different position.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    // An empty query restores the full unfiltered list.
                    if (charSequence == null || charSequence.length() == 0) {
                        filterResults.values = allStudents;
                        filterResults.count = allStudents.size();
                    } else {
                        List<StudentEnrollmentTable> filteredList = new ArrayList<>();
                        // Keeps rows whose lowercased name or column3 contains the query as a
                        // substring; the caller lowercases the query, e.g. "12" matches a column3
                        // of "112".
                        for (StudentEnrollmentTable item : allStudents) {
                            // checking if the entered string matched with any item of our recycler view.
                            if (item.getName().toLowerCase(Locale.ENGLISH).contains(charSequence) || item.getColumn3().toLowerCase(Locale.ENGLISH).contains(charSequence)) {
                                // if the item is matched we are
                                // adding it to our filtered list.
                                filteredList.add(item);
                            }
                        }
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // on below line we are setting the filtered
                    // list to our main user ArrayList list
                    displayedStudents = (ArrayList<StudentEnrollmentTable>) filterResults.values;
                    // The filtered list becomes the displayed list, and getItemCount and binding
                    // follow it until the next filter run.
                    notifyDataSetChanged();
                }

            };

        }

        @Override
        public EnrollmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new EnrollmentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_enroll_students, null));
        }

        @Override
        public void onBindViewHolder(EnrollmentViewHolder holder, int position) {
            holder.nameText.setText(displayedStudents.get(position).getName());
            List<StudentEnrollmentTable> list = displayedStudents;
            holder.uuidText.setText(String.valueOf(list.get(position).getColumn3()));
            // A photo is shown only for a non-empty face_image with is_face_enrolled 1: the copy
            // in the section's DOWNLOAD folder named after face_image's last path segment wins,
            // otherwise face_image itself is loaded; e.g. ".../x/abc.jpg" looks for abc.jpg.
            if (!list.get(position).getFace_image().equalsIgnoreCase("") && list.get(position).getIs_face_enrolled()==1) {
                File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + list.get(position).getFace_image().substring(list.get(position).getFace_image().lastIndexOf('/') + 1)).getAbsoluteFile();
                if (imageFile.exists() && list.get(position).getIs_face_enrolled() != 0) {
                    try {
                        // Memory and network caching are both disabled, so a re-downloaded file
                        // with the same name is not served stale.
                        Picasso.get().load(imageFile).error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11).into(holder.photoView);
                    } catch (Exception ex) {

                    }


                } else {
                    try {
                        Picasso.get().load(list.get(position).getFace_image()).error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11).into(holder.photoView);

                    } catch (Exception ex) {

                    }

                }


            }else {
                holder.photoView.setImageResource(R.drawable.user11);

            }
            // Status icon: with enrollLocal null, is_face_enrolled 1 shows active, 2 approval and
            // anything else inactive; with "0", 3 also shows approval; any other enrollLocal value
            // shows the in-progress icon, whose click gives the SYNC_PENDING_ENROLLMENT warning.
            if (list.get(position).getEnrollLocal() == null) {
                if (list.get(position).getIs_face_enrolled() == 1) {
                    holder.statusIcon.setBackgroundResource(R.drawable.face_ac);
                } else if (list.get(position).getIs_face_enrolled() == 2) {
                    holder.statusIcon.setBackgroundResource(R.drawable.ic_face_approval);
                } else {
                    holder.statusIcon.setBackgroundResource(R.drawable.face_iac);

                }
            } else if (list.get(position).getEnrollLocal().equalsIgnoreCase("0")) {
                if (list.get(position).getIs_face_enrolled() == 1) {
                    holder.statusIcon.setBackgroundResource(R.drawable.face_ac);
                } else if (list.get(position).getIs_face_enrolled() == 2) {
                    holder.statusIcon.setBackgroundResource(R.drawable.ic_face_approval);

                } else if (list.get(position).getIs_face_enrolled() == 3) {
                    holder.statusIcon.setBackgroundResource(R.drawable.ic_face_approval);

                } else {
                    holder.statusIcon.setBackgroundResource(R.drawable.face_iac);
                }
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.face_progress);
            }


            // Clicks use the position and list captured at bind time; only is_face_enrolled 0
            // opens StudentFaceEnroll, after its static state is reset and the student's ids are
            // saved to preferences, while 2 and other values show preference messages.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.get(position).getEnrollLocal() == null) {
                        if (list.get(position).getIs_face_enrolled() == 0) {
                            // StudentFaceEnroll's static fields persist between launches, so they
                            // are reset before each new enrollment.
                            StudentFaceEnroll.blinkState = 0;
                            StudentFaceEnroll.photoSaved = false;
                            StudentFaceEnroll.isVerified = false;
                            StudentFaceEnroll.isSaved = false;
                            StudentFaceEnroll.isDetected = false;
                            StudentFaceEnroll.readyToEnroll = false;
                            StudentFaceEnroll.progress = 0;
                            try {
                                if (StudentFaceEnroll.progressView != null) {
                                    StudentFaceEnroll.progressView = new ProgressBar(StudentsEnrollmentListActivityNew.this);
                                    StudentFaceEnroll.progressView.setProgress(0);
                                }
                            } catch (Exception e) {

                            }

                            // This branch stores column3 as ROLL_NUMBER and also sets POLICYSCREEN
                            // and STUDENT_NAME, unlike the enrollLocal "0" branch, which stores
                            // getRoll_number.
                            prefs.setPref("UUID", list.get(position).getUuid());
                            prefs.setPref("ROLL_NUMBER", String.valueOf(list.get(position).getColumn3()));
                            prefs.setPref("POLICYSCREEN", "0");
                            Intent faceReIntent = new Intent(StudentsEnrollmentListActivityNew.this, StudentFaceEnroll.class);
                            faceReIntent.putExtra("IS_ENROLLED", String.valueOf(list.get(position).getIs_face_enrolled()));

                            prefs.setPref("MOBILE_NUMBER", list.get(position).getMobile_number());
                            faceReIntent.putExtra("FROM_SCREEN", "STUDENT_ENROLLMENT");
                            faceReIntent.putExtra("photo_id", "");
                            faceReIntent.putExtra("is_aadhar_verified", false);
                            faceReIntent.putExtra("STUDENT_NAME", list.get(position).getName());
                            startActivity(faceReIntent);
                        } else {
                            if (list.get(position).getIs_face_enrolled() == 2 ) {

                                Toasty.info(context, prefs.getPref("VERIFICATION_AND_APPROVAL"), Toast.LENGTH_LONG).show();

                            } else {
                                Toasty.info(context, prefs.getPref("REENROLLMENT_MESSAGE"), Toast.LENGTH_LONG).show();
                            }

                        }
                    } else {
                        if (list.get(position).getEnrollLocal().equalsIgnoreCase("0")) {
                            if (list.get(position).getIs_face_enrolled() == 0) {
                                StudentFaceEnroll.blinkState = 0;
                                StudentFaceEnroll.photoSaved = false;
                                StudentFaceEnroll.isVerified = false;
                                StudentFaceEnroll.isSaved = false;
                                StudentFaceEnroll.isDetected = false;
                                StudentFaceEnroll.readyToEnroll = false;
                                StudentFaceEnroll.progress = 0;
                                if (StudentFaceEnroll.progressView != null) {
                                    StudentFaceEnroll.progressView.setProgress(0);
                                }

                                prefs.setPref("UUID", list.get(position).getUuid());
                                prefs.setPref("ROLL_NUMBER", String.valueOf(list.get(position).getRoll_number()));
                                prefs.setPref("MOBILE_NUMBER", list.get(position).getMobile_number());
                                Intent faceReIntent = new Intent(StudentsEnrollmentListActivityNew.this, StudentFaceEnroll.class);
                                faceReIntent.putExtra("IS_ENROLLED", String.valueOf(list.get(position).getIs_face_enrolled()));
                                faceReIntent.putExtra("photo_id", "");
                                faceReIntent.putExtra("is_aadhar_verified", false);
                                faceReIntent.putExtra("FROM_SCREEN", "STUDENT_ENROLLMENT");
                                startActivity(faceReIntent);
                            } else {
                                if (list.get(position).getIs_face_enrolled() == 2) {

                                    Toasty.info(context, prefs.getPref("VERIFICATION_AND_APPROVAL"), Toast.LENGTH_LONG).show();

                                } else {
                                    Toasty.info(context, prefs.getPref("REENROLLMENT_MESSAGE"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // Any enrollLocal other than null or "0" is treated as awaiting sync
                            // and cannot be opened for enrollment from here.
                            Toasty.warning(context, prefs.getPref("SYNC_PENDING_ENROLLMENT"), Toast.LENGTH_LONG).show();
                        }

                    }

                }
            });
        }


        /**
         * Holds the row views found once in item_enroll_students so binding does not search the
         * layout again.
         */
        public class EnrollmentViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            RelativeLayout itemLayout;
            ImageView photoView;
            ImageView statusIcon;
            TextView uuidText;

            public EnrollmentViewHolder(View itemView) {
                super(itemView);
                uuidText = itemView.findViewById(R.id.uuid);
                nameText = itemView.findViewById(R.id.student_name);
                statusIcon = itemView.findViewById(R.id.enroll_status);
                photoView = itemView.findViewById(R.id.profilepic);
                itemLayout = itemView.findViewById(R.id.rel_main);

            }
        }
    }

    /**
     * Merges one server row into Room on AsyncTask's serial executor and decides whether its face
     * files join downloadQueue; the position lets the task for the last studentList entry start
     * the download service.
     */
    private class SaveEnrollmentTask extends AsyncTask<Void, Void, Boolean> {
        StudentEnrollmentTable student;
        int position;

        public SaveEnrollmentTask(StudentEnrollmentTable student, int pos) {
            this.student = student;
            this.position = pos;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            synchronized (student) {
                // DISTRICT_ID must parse as an integer; a row unknown locally for this uuid,
                // school, district and class is inserted as ACTIVE with the preference district
                // and queued when is_face_enrolled is 1.
                if (!viewModel.getStudentRecordExistsInDb(student.getUuid(), student.getSchool_id(), Integer.parseInt(prefs.getPref("DISTRICT_ID")), student.getSchool_class_id())) {
                    student.setDistrict_id(Integer.parseInt(prefs.getPref("DISTRICT_ID")));
                    student.setColumn1("ACTIVE");
                    viewModel.insertStudentEnrollmentList(student);
                    if (student.getIs_face_enrolled() == 1) {
                        downloadQueue.add(student);
                    }
                } else {
                    // When getStudentRecordTimeStampInDb returns false for this enrolled date,
                    // face flag, uuid, school and district, the server values overwrite the local
                    // row and an enrolled face is queued for download.
                    if (!viewModel.getStudentRecordTimeStampInDb(student.getEnrolled_date(), student.getUuid(), student.getIs_face_enrolled(), student.getSchool_id(), Integer.parseInt(prefs.getPref("DISTRICT_ID")))) {
                        if (student.getIs_face_enrolled() == 1) {
                            downloadQueue.add(student);
                        }
                        ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(StudentsEnrollmentListActivityNew.this);
                        db.wordDao().updateStudentEnrollment(student.getName(), student.getGender(), student.getRoll_number(), student.getIs_twin(), student.getTwin_uuid(), String.valueOf(student.getIs_face_enrolled()), student.getIs_present(), student.getEnrolled_date(), student.getUuid(), student.getFace_image(), student.getFace_dat(), "ACTIVE", student.getIo_time(), student.getSchool_class_id(), student.getEnrollmentNo(), student.getColumn3(), student.getColumn4(), student.getColumn5(), student.getMobile_number());
                    } else {
                        if (!viewModel.getStudentRecordTimeStampInDb(student.getEnrolled_date(), student.getUuid(), student.getIs_face_enrolled(), student.getSchool_id(), Integer.parseInt(prefs.getPref("DISTRICT_ID")))) {

                            /*  Check if face_image_object & face_dat_object in local is not matched with server*/
                            String localExistingFaceName = viewModel.getImageObject(student.getUuid(), student.getSchool_id());
                            String localExistingDatName = viewModel.getDatObject(student.getUuid(), student.getSchool_id());

                            // Queues the student when either stored object name differs from the
                            // server's, ignoring case.
                            if (!localExistingFaceName.equalsIgnoreCase(student.getFace_image_object()) || !localExistingDatName.equalsIgnoreCase(student.getFace_dat_object())) {
                                downloadQueue.add(student);
                            }
                            ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(StudentsEnrollmentListActivityNew.this);
                            db.wordDao().updateStudentEnrollment(student.getName(), student.getGender(), student.getRoll_number(), student.getIs_twin(), student.getTwin_uuid(), String.valueOf(student.getIs_face_enrolled()), student.getIs_present(), student.getEnrolled_date(), student.getUuid(), student.getFace_image(), student.getFace_dat(), "ACTIVE", student.getIo_time(), student.getSchool_class_id(), student.getEnrollmentNo(), student.getColumn3(), student.getColumn4(), student.getColumn5(), student.getMobile_number());
                        } else {
                            // With is_face_enrolled 0 the local face files are deleted and the
                            // database row is left unchanged.
                            if (student.getIs_face_enrolled() == 0) {
                                /*Remove local image file from directory when re-enrolling*/
                                File enrolledimageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + student.getFace_image().substring(student.getFace_image().lastIndexOf('/') + 1)).getAbsoluteFile();
                                // Here the image file is named after face_image's last path
                                // segment, while the is_face_enrolled 1 branch below checks
                                // <uuid>.jpg.
                                File enrolleddatFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + student.getUuid() + ".dat").getAbsoluteFile();
                                if (enrolledimageFile.exists() || enrolleddatFile.exists()) {
                                    deleteFileOnExists(enrolledimageFile.getAbsolutePath());
                                    deleteFileOnExists(enrolleddatFile.getAbsolutePath());

                                }

                            } else {
                                if (student.getIs_face_enrolled() == 1) {

                                    // Both files are looked up as <uuid>.jpg and <uuid>.dat in the
                                    // section's DOWNLOAD folder.
                                    File enrolledimageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + student.getUuid() + ".jpg").getAbsoluteFile();
                                    File enrolleddatFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + student.getUuid() + ".dat").getAbsoluteFile();

                                    String localExistingDatName = viewModel.getDatObject(student.getUuid(), student.getSchool_id());
                                    String localExistingFaceName = viewModel.getImageObject(student.getUuid(), student.getSchool_id());
                                 Log.e("QUERY IMG OBJ","..."+localExistingFaceName);
                                    Log.e("QUERY DAT OBJ","..."+localExistingDatName);
                                    // Queues a download when either local file is missing or
                                    // either stored object name differs exactly from the server's,
                                    // but only if the server has a non-empty dat object name.
                                    if(!enrolledimageFile.exists()||!enrolleddatFile.exists()||!localExistingFaceName.equals(student.getFace_image_object())||!localExistingDatName.equals(student.getFace_dat_object())) {

                                        if (!student.getFace_dat_object().isEmpty()){

                                            downloadQueue.add(student);
                                            Log.e("ADDD","...");
                                        }else{
                                            Log.e("NOTHING","...");
                                        }
                                    }

                                    // Check In Time & Presnt to avoid changing from ONLINE Enrollment
                                    String local_inTime = viewModel.getStudentAttendanceTime(student.getUuid(), student.getSchool_id());
                                    // Local attendance is kept over the server's: local is_present
                                    // wins unless it is 0, and local in-time wins unless it is
                                    // empty or AppHelper reports a negative difference from the
                                    // server time; e.g. local present 1 with server 0 stays 1.
                                    int local_isPresent = viewModel.getIsStudentPresent(student.getUuid(), student.getSchool_id());
                                    long diff = AppHelper.getInstance(StudentsEnrollmentListActivityNew.this).getTimeDifferenceFromStrings(local_inTime, student.getIo_time());
                                    if (local_isPresent == 0) {
                                        local_isPresent = student.getIs_present();
                                    }
                                    if (local_inTime.isEmpty() || diff < 0) {
                                        local_inTime = student.getIo_time();
                                    }
                                    // Rewrites the row with the server fields but the merged
                                    // presence and in-time, keeping status ACTIVE.
                                    ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(StudentsEnrollmentListActivityNew.this);
                                    db.wordDao().updateStudentEnrollment(student.getName(), student.getGender(), student.getRoll_number(), student.getIs_twin(), student.getTwin_uuid(), String.valueOf(student.getIs_face_enrolled()), local_isPresent, student.getEnrolled_date(), student.getUuid(), student.getFace_image(), student.getFace_dat(), "ACTIVE", local_inTime, student.getSchool_class_id(), student.getEnrollmentNo(), student.getColumn3(), student.getColumn4(), student.getColumn5(), student.getMobile_number());
                                }
                            }
                        }
                    }
                }
                return null;
            }
        }

        /**
         * Runs on the main thread after each task; since the default executor is serial, the task
         * at the last studentList index finishes after every other save, so downloadQueue is
         * complete when it starts the service. Every other task, and the last one with nothing
         * queued, cancels the loading dialog.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (downloadQueue.size() > 0 && position == studentList.size() - 1) {
                String path = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID");
                Intent intent = new Intent(getApplicationContext(), DownloadStudentDatFiles.class);
                // downloadQueue is an ArrayList, which is Serializable, so it travels whole in the
                // intent extra.
                intent.putExtra("LIST", (Serializable) downloadQueue);
                intent.putExtra("path", path);
                startService(intent);
            } else {
                try {
                    ProgressBarDialog.cancelLoading();
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * True after a successful upload in this sync; suppresses repeat toasts and uploads until the
     * sync button sets it false.
     */
    private boolean syncDone;

    private void scheduleReload(String sectionId) {
        // Sleeps on its own thread so the UI stays responsive during the delay.
        DelayedReloadThread delay = new DelayedReloadThread(this, sectionId);
        delay.start();
    }


    /**
     * Latest server list; being static it outlives this activity instance, and it is shared with
     * SaveEnrollmentTask's last-position check and the adapter created in loadStudents.
     */
    public static List<StudentEnrollmentTable> studentList = new ArrayList<>();

    final void loadStudents(final String section_id) {
        try {
            // Empties the previous list before the request; onNext then replaces the reference
            // with the response's list.
            if (studentList.size() > 0) {
                studentList.clear();
            }
        } catch (Exception ex) {

        }

        // The request is sent for the selectedSectionId field and currentDate.
        AppHelper.getInstance(this)
                .getAuthenticatedApi()
                .getStudentEnrollmentList(selectedSectionId, currentDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentListDatModel>() {
                    @Override
                    public void onError(Throwable throwable) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String errorBody = throwable.getMessage();
                            AppHelper handler = new AppHelper(StudentsEnrollmentListActivityNew.this);
                            handler.handleApiError(errorBody);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Order matters here: the group dat check starts, the queue clear is put
                        // on the serial executor, then one save task per row is queued behind that
                        // clear.
                        ProgressBarDialog.cancelLoading();
                        syncEnrollmentRecords(groupDatFile, groupDatFileTimeStamp, viewModel);

                        // Cleared on the save tasks' serial executor, before they refill it from
                        // this response.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                downloadQueue.clear();
                            }
                        });
                        if (studentList.size() > 0) {
                            for (int i = 0; i < studentList.size(); i++) {
                                currentIndex = i;
                                // Positions run from 0 to size - 1 in order, so only the final
                                // task's onPostExecute can start the download service.
                                new SaveEnrollmentTask(studentList.get(currentIndex), currentIndex).execute();

                            }
                            // An existing adapter is only notified and keeps whatever list it
                            // displays; a new one is bound to studentList and hides the empty
                            // text.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new EnrollmentAdapter(StudentsEnrollmentListActivityNew.this, studentList);
                                recyclerView.setLayoutManager(new LinearLayoutManager(StudentsEnrollmentListActivityNew.this));
                                recyclerView.setAdapter(adapter);
                                emptyText.setVisibility(View.GONE);
                            }
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        try {
                            // Wakes any thread waiting on the adapter's monitor; when studentList
                            // was empty and no adapter exists, synchronizing on null throws and
                            // the catch ignores it.
                            synchronized (adapter) {
                                adapter.notifyAll();

                            }
                        } catch (Exception ex) {

                        }


                    }

                    @Override
                    public void onNext(StudentListDatModel response) {
                        // The server list arrives here before onCompleted processes it.
                        groupDatFile = response.getGroupDatFile();
                        groupDatFileTimeStamp = response.getGroupDatFileTimeStamp();
                        studentList = response.getStudentEnrollmentTable();
                        // Local ACTIVE students absent from the server response, compared by uuid
                        // ignoring case, are rewritten as INACTIVE in the background; e.g. local
                        // A, B, C against server A, C marks only B.
                        List<StudentEnrollmentTable> missingStudents = new ArrayList<>();
                        for (StudentEnrollmentTable item : enrolledStudents) {
                            boolean found = false;
                            for (StudentEnrollmentTable stud : studentList) {
                                if (item.getUuid().equalsIgnoreCase(stud.getUuid())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                missingStudents.add(item);
                            }

                        }


                        for (StudentEnrollmentTable student : missingStudents) {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationRoomDatabase db = ApplicationRoomDatabase.getDatabase(StudentsEnrollmentListActivityNew.this);
                                    db.wordDao().updateStudentEnrollment(student.getName(), student.getGender(), student.getRoll_number(), student.getIs_twin(), student.getTwin_uuid(), String.valueOf(student.getIs_face_enrolled()), student.getIs_present(), student.getEnrolled_date(), student.getUuid(), student.getFace_image(), student.getFace_dat(), "INACTIVE", student.getIo_time(), student.getSchool_class_id(), student.getEnrollmentNo(), student.getColumn3(), student.getColumn4(), student.getColumn5(), student.getMobile_number());
                                }
                            });


                        }
                    }
                });
    }


    Spinner sectionSpinner;
    RelativeLayout searchContainer;
    LinearLayout spinnerLayout;
    TextView bannerText;
    EditText searchEditText;
    TextView toolbarTitle;
    TextView emptyText;
    ImageView searchButton;
    ImageView syncButton;
    private Dialog syncDialog;
    TextView sectionNameText;
    private SuccessModel lastResponse;
    int totalStudents;
    /**
     * Size of the latest pending-row emission; a non-zero value makes the download button show a
     * sync reminder instead of fetching.
     */
    private int pendingCount;

    private String sectionName;
    private ImageView cameraButton;
    private ImageView downloadButton;
    /**
     * Replaced in onCreate by today's yyyy-MM-dd date before any request uses it.
     */
    private String currentDate = " ";
    private String groupDatFile, selectedSectionName, selectedSectionId;
    private long groupDatFileTimeStamp;

    private void onNavigationClick(View v) {
        leaveRequested = 1;
        if (progressReceiver != null && downloadQueue.size() > 0) {
            Toasty.info(this, "Please wait downloading in progress", Toast.LENGTH_SHORT).show();
        } else
            finish();
    }

    /**
     * Fills the reusable sync dialog with the pending count and message; OK builds the same kind
     * of payload as uploadPendingEnrollments from pendingStudents and uploads it, except that rows
     * without a photo id get no photo_id key here.
     */
    private void showSyncDialog(Dialog syncDialog) {
        TextView subjectHeading = syncDialog.findViewById(R.id.txt_subject_body);
        Button ok = syncDialog.findViewById(R.id.btn_ok);
        final TextView totalRec = syncDialog.findViewById(R.id.tv_rec);
        // For five pending rows the text is "5", a line break, then " Records".
        totalRec.setText(pendingStudents.size() + "\n Records");
        subjectHeading.setText(prefs.getPref("SYNC_PENDING_ENROLLMENT"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncDialog.dismiss();
                JsonArray faceObj = new JsonArray();
                JsonObject params = new JsonObject();
                params.addProperty("school_id", prefs.getPref("SCHOOL_ID"));
                params.addProperty("district_id", prefs.getPref("DISTRICT_ID"));
                params.addProperty("sno", prefs.getPref("SNO"));
                params.addProperty("mac_address", "" + prefs.getPref("MAC_AADDRESS"));
                params.addProperty("school_class_section_id", prefs.getPref("CLASS_SECTION_ID"));
                try {
                    for (int i = 0; i < pendingStudents.size(); i++) {

                        JsonObject faceData = new JsonObject();
                        faceData.addProperty("uuid", "" + pendingStudents.get(i).getUuid());

                        // Photos are re-encoded as JPEG at quality 30 and Base64 with line breaks
                        // (DEFAULT); BitmapFactory.decodeFile returns null for a file it cannot
                        // decode, and the resulting exception ends the whole upload in the catch
                        // below without a message.
                        if (!pendingStudents.get(i).getPhotoId().equalsIgnoreCase("")) {
                            File photoIdFile = new File(pendingStudents.get(i).getPhotoId());
                            ByteArrayOutputStream photoIdStream = new ByteArrayOutputStream();
                            Bitmap photoIdBitmap = BitmapFactory.decodeFile(photoIdFile.getAbsolutePath());
                            photoIdBitmap.compress(Bitmap.CompressFormat.JPEG, 30, photoIdStream);
                            String photoIdBase64 = Base64.encodeToString(photoIdStream.toByteArray(), Base64.DEFAULT);
                            faceData.addProperty("photo_id", photoIdBase64);
                        }
                        if (!pendingStudents.get(i).getLocal_image_path().equalsIgnoreCase("")) {
                            File imageFile = new File(pendingStudents.get(i).getLocal_image_path());
                            ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                            Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 30, imageStream);
                            String imageBase64 = Base64.encodeToString(imageStream.toByteArray(), Base64.DEFAULT);
                            faceData.addProperty("image", imageBase64);
                            // The template string is sent as stored, and only alongside an image.
                            faceData.addProperty("chbase64template", pendingStudents.get(i).getTemplatePath());
                        }

                        if (pendingStudents.get(i).getLocal_dat_path() != null && pendingStudents.get(i).getLocal_dat_path().length() != 0) {
                            // The dat file goes through readFileBase64, which yields an empty
                            // string when the file is absent.
                            faceData.addProperty("datFile", readFileBase64(pendingStudents.get(i).getLocal_dat_path(), faceData, params, faceObj));
                            faceData.addProperty("pp_id", pendingStudents.get(i).getColumn2());
                        }

                        faceObj.add(faceData);
                    }

                    params.add("data", faceObj);
                    // uploadEnrollmentData shows its own loading dialog and reports the outcome by
                    // toast.
                    uploadEnrollmentData(params, StudentsEnrollmentListActivityNew.this);
                } catch (Exception e) {
                }
            }
        });
        Window window = syncDialog.getWindow();
        // The open animation style is set before show so the dialog appears with it.
        window.getAttributes().windowAnimations = R.style.DialogAnimationOpen;
        syncDialog.show();
    }

    /**
     * Does nothing without network; with network, the 500 ms delay gives the pending-row observer
     * time to fill pendingStudents before choosing between the sync dialog and a fresh server
     * load.
     */
    private void checkAndShowSync() {
        if (AppHelper.getInstance(this).isNetworkAvailable()) {
            ProgressBarDialog.showLoadingDialog(this);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressBarDialog.cancelLoading();
                    if (pendingStudents.size() > 0) {
                        // The dialog is reused, so it is opened only when not already visible.
                        if (!syncDialog.isShowing()) {
                            showSyncDialog(syncDialog);
                        }
                    } else {
                        // With nothing pending, the server list is loaded under a fresh loading
                        // dialog that loadStudents or the save tasks later cancel.
                        ProgressBarDialog.showLoadingDialog(StudentsEnrollmentListActivityNew.this);
                        loadStudents(selectedSectionId);
                    }
                }
            }, 500);

        }

    }

    /**
     * Every emission replaces enrolledStudents; a non-empty one builds a fresh adapter over it,
     * which drops any active filter and any adapter loadStudents bound to studentList, while an
     * empty one leaves the current adapter in place.
     */
    private void observeEnrolledList() {
        LiveData<List<StudentEnrollmentTable>> enrolled_list = viewModel.getAllEnrolledStudentsList(prefs.getPref("CLASS_SECTION_ID"), prefs.getPref("SCHOOL_ID"), "ACTIVE");
        enrolled_list
                .observe(this, new Observer<List<StudentEnrollmentTable>>() {
                    @Override
                    public void onChanged(List<StudentEnrollmentTable> studentEnrollmentTables) {
                        if (enrolledStudents.size() > 0) {
                            enrolledStudents.clear();
                        }
                        enrolledStudents = studentEnrollmentTables;
                        if (enrolledStudents.size() > 0) {
                            adapter = new EnrollmentAdapter(StudentsEnrollmentListActivityNew.this, enrolledStudents);
                            recyclerView.setLayoutManager(new LinearLayoutManager(StudentsEnrollmentListActivityNew.this));
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
    }

    /**
     * With network, observes pending rows and uploads on each non-empty emission until a success
     * sets syncDone; without network, only an error toast is shown.
     */
    private void startSync() {
        if (AppHelper.getInstance(this).isNetworkAvailable()) {
            LiveData<List<StudentEnrollmentTable>> pendingData = viewModel.getAllEnrolledStudents("1", prefs.getPref("CLASS_SECTION_ID"), prefs.getPref("SCHOOL_ID"), prefs.getPref("DISTRICT_ID"));
            pendingData.observe(this, new Observer<List<StudentEnrollmentTable>>() {
                @Override
                public void onChanged(List<StudentEnrollmentTable> studentEnrollmentTables) {
                    pendingStudents = studentEnrollmentTables;
                    if (pendingStudents.size() > 0) {
                        if (!syncDone) {
                            try {
                                uploadPendingEnrollments();
                            } catch (IOException e) {
                            }
                        }
                    } else {
                        if (!syncDone) {
                            // syncDone suppresses this message once an upload has succeeded.
                            Toasty.info(StudentsEnrollmentListActivityNew.this, "Offline data not available", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            Toasty.error(this, "Please Turn on Internet Inorder To Sync Locally Saved Data", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the upload JSON from pendingStudents, with shared school, district, device and
     * section fields plus one data entry per row, then uploads it unless syncDone is set; an empty
     * list toasts or finishes depending on leaveRequested.
     */
    private void uploadPendingEnrollments() throws IOException {
        if (pendingStudents.size() > 0) {
            new MultipartBody.Builder().setType(MultipartBody.FORM);

            JsonArray faceObj = new JsonArray();
            JsonArray finalobj = new JsonArray();
            JsonObject params = new JsonObject();
            params.addProperty("school_id", prefs.getPref("SCHOOL_ID"));
            params.addProperty("district_id", prefs.getPref("DISTRICT_ID"));
            params.addProperty("sno", prefs.getPref("SNO"));
            params.addProperty("mac_address", "" + prefs.getPref("MAC_AADDRESS"));
            params.addProperty("school_class_section_id", prefs.getPref("CLASS_SECTION_ID"));
            BufferedInputStream bis = null;
            for (int i = 0; i < pendingStudents.size(); i++) {

                JsonObject faceData = new JsonObject();
                faceData.addProperty("uuid", "" + pendingStudents.get(i).getUuid());

                if (!pendingStudents.get(i).getPhotoId().equalsIgnoreCase("")) {
                    File photoIdFile = new File(pendingStudents.get(i).getPhotoId());
                    ByteArrayOutputStream photoIdStream = new ByteArrayOutputStream();
                    Bitmap photoIdBitmap = BitmapFactory.decodeFile(photoIdFile.getAbsolutePath());
                    photoIdBitmap.compress(Bitmap.CompressFormat.JPEG, 30, photoIdStream);
                    String photoIdBase64 = Base64.encodeToString(photoIdStream.toByteArray(), Base64.DEFAULT);
                    faceData.addProperty("photo_id", photoIdBase64);
                } else {
                    // Unlike the dialog path, a row without a photo id still sends an empty
                    // photo_id.
                    faceData.addProperty("photo_id", "");
                }
                if (!pendingStudents.get(i).getLocal_image_path().equalsIgnoreCase("")) {
                    File imageFile = new File(pendingStudents.get(i).getLocal_image_path());
                    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 30, imageStream);
                    String imageBase64 = Base64.encodeToString(imageStream.toByteArray(), Base64.DEFAULT);
                    faceData.addProperty("image", imageBase64);
                    faceData.addProperty("chbase64template", pendingStudents.get(i).getTemplatePath());
                }

                if (pendingStudents.get(i).getLocal_dat_path() != null && pendingStudents.get(i).getLocal_dat_path().length() != 0) {
                    // Reads the whole dat file into an array sized from its length; only an
                    // existing file adds datFile and pp_id.
                    File tempFile = new File(pendingStudents.get(i).getLocal_dat_path()).getAbsoluteFile();
                    if (tempFile.exists()) {
                        byte[] byteArr = new byte[(int) tempFile.length()];
                        try {
                            bis = new BufferedInputStream(new FileInputStream(tempFile));
                            bis.read(byteArr, 0, byteArr.length);
                        } catch (FileNotFoundException e) {

                        } catch (IOException e) {
                        } finally {
                            if (bis != null) {
                                bis.close();
                            }
                        }
                        // The dat entry is sent even when reading the file failed
                        String datBase64 = Base64.encodeToString(byteArr, Base64.NO_WRAP);
                        faceData.addProperty("datFile", datBase64);
                        faceData.addProperty("pp_id", pendingStudents.get(i).getColumn2());
                    }

                }

                finalobj.add(faceData);
            }

            params.add("data", finalobj);
            Log.e("finalobj", new com.google.gson.Gson().toJson(faceObj));

            // syncDone blocks a second upload when the pending observer fires again after a
            // success.
            if (!syncDone) {
                uploadEnrollmentData(params, this);
            }
        }else{
            // Reached only for an empty pendingStudents; leaveRequested 1 closes the screen
            // instead of asking for an enrollment.
            if (leaveRequested == 0) {
                Toasty.error(this, "Please Enroll Atleast One Student").show();
            } else {
                finish();
            }
        }
    }

    ResponseReceiver progressReceiver = new ResponseReceiver();
    /**
     * Created lazily by the first progress broadcast and kept for later ones.
     */
    Dialog downloadDialog;

    /**
     * Handles progress broadcasts whose int extra "per", -1 when absent, is compared with
     * downloadQueue indexes.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int current = intent.getIntExtra("per", -1);
            // The first broadcast only builds the dialog and does not show it; a later broadcast
            // shows it unless it already carries the final index.
            if (downloadDialog == null) {
                downloadDialog = new Dialog(context);
                downloadDialog.setContentView(R.layout.download_progress_dialog);
                downloadProgressBar = downloadDialog.findViewById(R.id.pb_id);
                // Max is size - 1 so the last index fills the bar; e.g. 10 queued files give a max
                // of 9.
                downloadProgressBar.setMax(downloadQueue.size() - 1);
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadPercentText = downloadDialog.findViewById(R.id.tv_id);

            } else if (downloadDialog != null && !downloadDialog.isShowing()) {
                downloadProgressBar.setMax(downloadQueue.size() - 1);
                if (current != downloadQueue.size() - 1) {
                    downloadDialog.show();
                }
            }


            // Completion is accepted at either the last index or the queue size, e.g. 9 or 10 for
            // ten files; the dialog closes, the queue empties, which also unblocks back
            // navigation, and the loading dialog is cancelled.
            if (current == downloadQueue.size() - 1 || downloadQueue.size() == current) {
                downloadDialog.cancel();
                downloadDialog.dismiss();
                downloadQueue.clear();
                ProgressBarDialog.cancelLoading();

            } else {
                try {
                    // Intermediate values move the bar and show the raw index as text, not a
                    // percentage.
                    downloadProgressBar.setProgress(current);
                    downloadPercentText.setText("" + current);
                } catch (Exception ex) {

                }
            }

        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(this);
        ((MyApplication) getApplication()).resetLogoutTimer();

    }
}
