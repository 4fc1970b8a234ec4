/*
 * Shows one class section's students in two grids, those not yet marked and those present, for the
 * section id stored under CLASS_SECTION_ID in preferences. onResume starts the Room LiveData chain
 * (loadEnrolledStudents, then loadAttendanceLists); an empty local list leads to
 * downloadStudentList, which replaces the static enrolledStudents with the server's list, marks
 * on-screen students the server dropped as INACTIVE, and runs one StudentSyncTask per student.
 * Those tasks insert or update Room rows and collect students needing face files into
 * downloadQueue; the last one starts the DownloadStudentDatFiles service, whose progress
 * broadcasts drive ResponseReceiver. The submit button turns stored attendance transactions into
 * one request and deletes the uploaded rows on success, and the mark-absent dialog writes manual
 * absent transactions. Most steps share state through preference keys, the static enrolledStudents
 * list and downloadQueue.
 */
package com.calralio.riims.student.attendance;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.facerecognition.filedownload.DownloadStudentDatFiles;
import com.calralio.riims.faceverification.FaceRecognitionBlinkIdentify;
import com.calralio.riims.models.DatFileModel;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.roomDB.student_db.enroll.StudentListDatModel;
import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.staff.HomeStaffActivity;
import com.calralio.riims.student.attendance.single.StudentFaceAttendanceSingleDat;
import com.calralio.riims.util.CameraSwitcher;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.schedulers.Schedulers;

public class StudentAttendanceListActivity extends BaseActivity {
    /**
     * Stream used only by the upload thread to read the group dat file; it is closed in that
     * thread's finally block.
     */
    private BufferedInputStream inputStream = null;
    MySharedPreference prefs;
    ApplicationViewModel viewModel;
    /**
     * Each LiveData is kept so its observers can be removed before the same query is issued again,
     * which stops repeated onResume calls from stacking observers.
     */
    private LiveData<List<StudentEnrollmentTable>> enrolledData;
    private LiveData<List<StudentEnrollmentTable>> absentData;
    private LiveData<List<StudentEnrollmentTable>> presentData;
    private LiveData<OrganizationSection> aiModeData;

    {
        // Location callback that stores the reported position in preferences
        new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                prefs.setPref("LATITUDE", String.valueOf(location.getLatitude()));
                prefs.setPref("LONGITUDE", String.valueOf(location.getLongitude()));
            }
        };
    }

    TextView toolbarName;
    TextView submitButton;
    TextView bannerText;

    EditText searchContent;
    /**
     * Loop index copied into each StudentSyncTask in downloadStudentList's onCompleted; the task
     * with the last index is the one that starts the download service.
     */
    private int currentIndex;

    ImageView groupButton;
    ImageView uploadButton;
    ImageView downloadButton;
    RelativeLayout searchLayout;
    ImageView manualButton;
    ImageView homeButton;
    ImageView cameraButton;
    /**
     * Both lists are reassigned to the lists delivered by the Room observers in
     * loadAttendanceLists, and they are cleared and refilled in downloadStudentList's onCompleted,
     * so their contents depend on whichever ran last.
     */
    List<StudentEnrollmentTable> presentStudents = new ArrayList<>();
    List<StudentEnrollmentTable> absentStudents = new ArrayList<>();
    RecyclerView presentRecyclerView;
    StudentListAdapter studentListAdapter;
    PresentListAdapter presentListAdapter;
    SuccessModel uploadResponse;


    Dialog syncDialog;
    Dialog groupDialog;
    /**
     * Set together with groupDatFile in downloadStudentList's onNext and read in its onCompleted
     * when syncAttendance is called.
     */
    long groupDatTimeStamp;
    String groupDatFile;
    Button markAbsentButton, proceedButton;
    Dialog absentDialog, infoDialog;
    SuccessModel attendanceResponse;
    private String sectionName;
    /**
     * Reset to false on every submit click and set to true in the upload's onCompleted; the submit
     * observer checks it before showing its "take attendance" errors.
     */
    boolean attendanceSubmitted;

    TextView sectionNameView;
    /**
     * Only read in loadEnrolledStudents: while it is false, an empty local student list triggers a
     * server fetch.
     */
    boolean syncStarted;
    /**
     * Taken from OrganizationSection.isAIMode for the current section in onResume; the manual
     * button refuses to open ManualAttendance while it is false.
     */
    boolean aiModeEnabled;
    SwitchCompat learningSwitch;
    public static List<Object> pendingObjects = new ArrayList<>();
    /**
     * Static list shared across the class and its tasks: loadEnrolledStudents and
     * downloadStudentList's onNext each replace it wholesale, and StudentSyncTask reads its size
     * when each task is built.
     */
    public static List<StudentEnrollmentTable> enrolledStudents = new ArrayList<>();
    TextView sectionCountText;
    Dialog downloadDialog;
    ProgressBar downloadProgressBar;
    TextView downloadProgressText;
    String classSectionId;
    /**
     * Group dat payloads gathered by the upload thread, at most one per class section because
     * hasDatFile is checked before adding. Every entry is sent in each upload request, and access
     * in that thread is synchronized on this list.
     */
    ArrayList<DatFileModel> datFiles = new ArrayList<>();
    /**
     * Registered in onResume for the "com.rnit.nhmfrs" action and unregistered in onStop, so
     * progress broadcasts are only handled while the screen is started.
     */
    ResponseReceiver responseReceiver = new ResponseReceiver();

    /**
     * Reconciles one server student with its local Room row on a background thread and may add the
     * student to downloadQueue. Tasks go through AsyncTask's default serial executor, so they run
     * one after another in the order they were executed.
     */
    private class StudentSyncTask extends AsyncTask<Void, Void, Boolean> {
        StudentEnrollmentTable student;
        int position;
        /**
         * Read when the task object is built, so in a loop over 30 students every task has total
         * 30 and only the task built with index 29 can start the download service.
         */
        int total = enrolledStudents.size();

        public StudentSyncTask(StudentEnrollmentTable studentEnrollmentTable, int index) {
            student = studentEnrollmentTable;
            position = index;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Locks on the student object itself, so two tasks given the same instance do not
            // update it at the same time.
            synchronized (student) {
                // First case: no local row matches this uuid, school, district and class. The row
                // is inserted with the stored DISTRICT_ID and column1 "ACTIVE"; for a
                // face-enrolled student the queued object carries an empty io_time and is_present
                // 0.
                if (!viewModel.getStudentRecordExistsInDb(student.getUuid(), student.getSchool_id(), Integer.parseInt(prefs.getPref("DISTRICT_ID")), student.getSchool_class_id())) {
                    student.setDistrict_id(Integer.parseInt(prefs.getPref("DISTRICT_ID")));
                    student.setColumn1("ACTIVE");
                    viewModel.insertStudentEnrollmentList(student);
                    if (student.getIs_face_enrolled() == 1) {
                        student.setIo_time("");
                        student.setIs_present(0);
                        downloadQueue.add(student);
                    }
                } else if (!viewModel.getStudentRecordTimeStampInDb(student.getEnrolled_date(), student.getUuid(), student.getIs_face_enrolled(), student.getSchool_id(), Integer.parseInt(prefs.getPref("DISTRICT_ID")))) {
                    // Reached when a local row exists but getStudentRecordTimeStampInDb returns
                    // false for this enrolled date and face flag. Face-enrolled students are
                    // queued for a fresh download, and the local row is overwritten with every
                    // server field plus status "ACTIVE".
                    if (student.getIs_face_enrolled() == 1) {
                        downloadQueue.add(student);
                    }
                    ApplicationRoomDatabase.getDatabase(StudentAttendanceListActivity.this).wordDao().updateStudentEnrollment(student.getName(), student.getGender(), student.getRoll_number(), student.getIs_twin(),
                            student.getTwin_uuid(), String.valueOf(student.getIs_face_enrolled()), student.getIs_present(), student.getEnrolled_date(), student.getUuid(), student.getFace_image(), student.getFace_dat(), "ACTIVE", student.getIo_time(), student.getSchool_class_id(), student.getEnrollmentNo(), student.getColumn3(), student.getColumn4(), student.getColumn5(), student.getMobile_number());

                } else if (!viewModel.getStudentRecordTimeStampInDb(student.getEnrolled_date(), student.getUuid(), student.getIs_face_enrolled(), student.getSchool_id(), Integer.parseInt(prefs.getPref("DISTRICT_ID")))) {
                    String imageObject = viewModel.getImageObject(student.getUuid(), student.getSchool_id());
                    String datObject = viewModel.getDatObject(student.getUuid(), student.getSchool_id());
                    if (!imageObject.equals(student.getFace_image_object()) || !datObject.equals(student.getFace_dat_object())) {
                        downloadQueue.add(student);
                    }
                    ApplicationRoomDatabase.getDatabase(StudentAttendanceListActivity.this).wordDao().updateStudentEnrollment(student.getName(), student.getGender(), student.getRoll_number(), student.getIs_twin(),
                            student.getTwin_uuid(), String.valueOf(student.getIs_face_enrolled()), student.getIs_present(), student.getEnrolled_date(), student.getUuid(), student.getFace_image(), student.getFace_dat(), "ACTIVE", student.getIo_time(), student.getSchool_class_id(), student.getEnrollmentNo(), student.getColumn3(), student.getColumn4(), student.getColumn5(), student.getMobile_number());

                } else if (student.getIs_face_enrolled() == 0) {
                    // Reached for a record the timestamp check accepts whose face flag is 0. The
                    // image name is the last path segment of face_image, so ".../faces/ab12.jpg"
                    // gives "ab12.jpg", and the dat is "<uuid>.dat"; if either file is present
                    // both deletions are attempted.
                    File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + student.getFace_image().substring(student.getFace_image().lastIndexOf('/') + 1)).getAbsoluteFile();
                    File datFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + student.getUuid() + ".dat").getAbsoluteFile();
                    if (imageFile.exists() || datFile.exists()) {
                        deleteFileOnExists(imageFile.getAbsolutePath());
                        deleteFileOnExists(datFile.getAbsolutePath());
                    }

                } else if (student.getIs_face_enrolled() == 1) {
                    // Up-to-date record with a face enrolled: here the files are expected as
                    // "<uuid>.jpg" and "<uuid>.dat". The student is queued when either file is
                    // missing or the stored object keys differ from the server's, but only if the
                    // server's face_dat_object is non-empty. Any exception in this check, such as
                    // a null key, skips queuing.
                    File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + student.getUuid() + ".jpg").getAbsoluteFile();
                    File datFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + student.getUuid() + ".dat").getAbsoluteFile();
                    String imageObject = viewModel.getImageObject(student.getUuid(), student.getSchool_id());
                    String datObject = viewModel.getDatObject(student.getUuid(), student.getSchool_id());
                    try {
                        if (!imageFile.exists() || !datFile.exists() || !imageObject.equals(student.getFace_image_object()) || !datObject.equals(student.getFace_dat_object())) {
                            if (!student.getFace_dat_object().isEmpty()) {
                                downloadQueue.add(student);
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // Merges local and server attendance. A local status of 0 takes the server's
                    // value, so local 0 and server 1 gives 1, while local 1 is kept. The local
                    // time is replaced by the server's when it is empty or when the helper reports
                    // a negative difference between the two.
                    String currentTime = viewModel.getStudentAttendanceTime(student.getUuid(), student.getSchool_id());
                    int presentStatus = viewModel.getIsStudentPresent(student.getUuid(), student.getSchool_id());
                    long milis = AppHelper.getInstance(StudentAttendanceListActivity.this).getTimeDifferenceFromStrings(currentTime, student.getIo_time());
                    if (presentStatus == 0) {
                        presentStatus = student.getIs_present();
                    }
                    if (currentTime.isEmpty() || milis < 0) {
                        currentTime = student.getIo_time();
                    }
                    ApplicationRoomDatabase.getDatabase(StudentAttendanceListActivity.this).wordDao().updateStudentEnrollment(student.getName(), student.getGender(), student.getRoll_number(), student.getIs_twin(),
                            student.getTwin_uuid(), String.valueOf(student.getIs_face_enrolled()), presentStatus, student.getEnrolled_date(), student.getUuid(), student.getFace_image(), student.getFace_dat(), "ACTIVE", currentTime, student.getSchool_class_id(), student.getEnrollmentNo(), student.getColumn3(), student.getColumn4(), student.getColumn5(), student.getMobile_number());

                }
                // The Boolean result is never used; onPostExecute decides only from downloadQueue
                // and the task's position.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only the task at the last position starts the download, and only when something was
            // queued. Because the tasks run serially, every earlier task has added its student by
            // then. Every other case just closes the loading dialog, ignoring any failure to do
            // so.
            if (downloadQueue.size() > 0 && position == total - 1) {
                String path = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID");
                Intent intent = new Intent(getApplicationContext(), DownloadStudentDatFiles.class);
                // The whole queue goes to the service as a Serializable list together with the
                // section's download directory,
                // "<dataDir><datFilesPath>/STUDENT/DOWNLOAD/<CLASS_SECTION_ID>".
                intent.putExtra("LIST", (Serializable) downloadQueue);
                intent.putExtra("path", path);
                startService(intent);
            } else {
                try {
                    ProgressBarDialog.cancelLoading();
                } catch (Exception ex) {

                }
            }

        }
    }

    /**
     * Students whose face files are to be downloaded. It is filled by StudentSyncTask, used by
     * ResponseReceiver to size the progress bar, and cleared when the receiver sees the final
     * count. While it is non-empty, back navigation is refused.
     */
    List<StudentEnrollmentTable> downloadQueue = new ArrayList<>();
    RecyclerView absentRecyclerView;
    /**
     * Optional "period" extra from the intent, appended after the section name in the title; it
     * stays empty when the extra is absent.
     */
    String period = "";
    /**
     * Set when the submit request contains at least one row with a class section id; cleared after
     * the upload completes.
     */
    boolean hasTransactions = false;

    private boolean networkAvailable = true;

    private String currentDate = "";


    private ImageView arrowImage;


    /**
     * Filled by the download button's observer with every transaction for the school and section;
     * filteredTransactions keeps only the rows whose class_section_id is not null.
     */
    private List<StudentAttendanceTransactionTable> transactions = new ArrayList<>();

    private List<StudentAttendanceTransactionTable> filteredTransactions = new ArrayList<>();

    private int permissionRequestCode = 2;


    @Override
    public boolean isTablet(Context mContext) {
        // Masks screenLayout down to its size bits; LARGE or XLARGE counts as a tablet, which
        // gives the grids four columns instead of three.
        boolean xlarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    public void LogoutSession() {
        // Closes the screen and then ends the whole process with System.exit(0), so nothing else
        // in the app keeps running after this call.
        finish();
        System.exit(0);
    }

    /**
     * Sends the attendance request behind a loading dialog. The SuccessModel handed to onNext is kept
     * in attendanceResponse, and onCompleted reads it from there. transactions is the list the request was
     * built from, so only uploaded rows are deleted.
     */
    public void uploadTransactions(JsonObject requestParams, StudentAttendanceListActivity studentAttendanceListActivity, final List<StudentAttendanceTransactionTable> transactions) {
        // The dialog is closed in onNext on a result or in onError on failure; onCompleted itself
        // does not close it.
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().syncStudentAttendance(requestParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            @Override
            public void onCompleted() {
                // Set before the status check, so a failed status also counts as submitted. The
                // submit observer is removed after its first emission, so deleting the uploaded
                // rows does not make it fire again.
                attendanceSubmitted = true;
                // Cleared so that the next submit recomputes hasTransactions from fresh rows; the
                // download button is made clickable again.
                hasTransactions = false;
                downloadButton.setClickable(true);

                // attendanceResponse holds whatever onNext stored. The status is compared with
                // "Success" ignoring case, and only a success deletes rows, each one through its
                // own background runnable.
                if (attendanceResponse.getStatus().equalsIgnoreCase("Success")) {
                    for (StudentAttendanceTransactionTable studentAttendanceTransactionTable : transactions) {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(StudentAttendanceListActivity.this).wordDao().deleteAttendanceTransaction(studentAttendanceTransactionTable);
                            }
                        });

                    }
                    Toasty.success(StudentAttendanceListActivity.this, attendanceResponse.getMessage(), Toast.LENGTH_SHORT).show();
                } else {

                    Toasty.error(StudentAttendanceListActivity.this, attendanceResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable e) {
                // Closes the loading dialog and hands the error message to
                // AppHelper.handleApiError; any exception thrown while doing so is ignored.
                try {
                    ProgressBarDialog.cancelLoading();
                    String str = e.getMessage();
                    new AppHelper(StudentAttendanceListActivity.this).handleApiError(str);
                } catch (Exception ex) {

                }

            }

            @Override
            public void onNext(SuccessModel successModel) {
                // Stores the result for onCompleted, which runs after onNext for a single-value
                // stream.
                ProgressBarDialog.cancelLoading();
                attendanceResponse = successModel;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is refused with a toast while downloadQueue is non-empty; ResponseReceiver clears
        // the queue once the final progress count arrives.
        if (responseReceiver != null && downloadQueue.size() > 0) {
            Toasty.info(StudentAttendanceListActivity.this, "Please wait downloading in progress", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }

    }

    /**
     * Students ticked in the mark-absent dialog. TwinSelectAdapter adds and removes them, and the
     * list is cleared each time the dialog is prepared.
     */
    List<StudentEnrollmentTable> selectedStudents = new ArrayList<>();

    /**
     * Toolbar navigation follows the same rule as onBackPressed: it finishes only when no
     * face-file download is pending.
     */
    private void onBackClicked(View view) {
        if (responseReceiver != null && downloadQueue.size() > 0) {
            Toasty.info(StudentAttendanceListActivity.this, "Please wait downloading in progress", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0) {
                int grantResult = grantResults[0];
            }
        }

    }

    private void requestPermissions() {
        // Asks for camera and both location permissions through the Permissions library; if any is
        // denied the screen finishes, and granting needs no further action.
        Permissions.check(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied(Context appcontext, ArrayList<String> appnames) {
                        super.onDenied(appcontext, appnames);
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws, so
        // this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_student_attendance_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The ViewModel comes from the activity-scoped provider, so Room queries below share one
        // instance across configuration changes.
        viewModel = ViewModelProviders
                .of(this)
                .get(ApplicationViewModel.class);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        prefs = new MySharedPreference(this);

        LocationServices.getFusedLocationProviderClient(this);
        // Sampled once here; the submit button samples it again on each click.
        networkAvailable = AppHelper.getInstance(this).isNetworkAvailable();
        toolbarName = findViewById(R.id.toolbar_name);
        submitButton = findViewById(R.id.submit);
        Spinner spinner = findViewById(R.id.sp_sections);
        groupButton = findViewById(R.id.group);
        downloadButton = findViewById(R.id.iv_download);
        uploadButton = findViewById(R.id.iv_upload);
        LinearLayout linearSp = findViewById(R.id.linear_spinner);

        searchLayout = findViewById(R.id.rel_search);
        markAbsentButton = findViewById(R.id.btn_mark_absent);

        searchContent = findViewById(R.id.search_content);
        manualButton = findViewById(R.id.manual);
        homeButton = findViewById(R.id.home);
        searchLayout.setVisibility(View.GONE);
        searchContent.setVisibility(View.GONE);
        cameraButton = findViewById(R.id.iv_camera);
        sectionNameView = findViewById(R.id.section_name);
        absentRecyclerView = findViewById(R.id.recyclerview);
        sectionCountText = findViewById(R.id.section_count);
        presentRecyclerView = findViewById(R.id.recyclerview_present);

        bannerText = findViewById(R.id.tv_banner);
        // The banner text comes from preferences, and selecting the view lets a marquee-ellipsized
        // TextView scroll.
        bannerText.setText(prefs.getPref("STUDENT_AT_BANNER"));
        bannerText.setSelected(true);

        // Each dialog asks for FEATURE_NO_TITLE on its window before setContentView, as Android
        // requires, and gets a transparent background so the layout's own shape shows.
        syncDialog = new Dialog(this);
        syncDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        syncDialog.setCancelable(true);
        syncDialog.getWindow().setGravity(Gravity.CENTER);
        syncDialog.setContentView(R.layout.dialog_sync);

        infoDialog = new Dialog(this);
        infoDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoDialog.setCancelable(true);
        infoDialog.getWindow().setGravity(Gravity.CENTER);
        infoDialog.setContentView(R.layout.dialog_info);

        absentDialog = new Dialog(this);
        absentDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        absentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        absentDialog.setCancelable(true);
        absentDialog.getWindow().setGravity(Gravity.CENTER);
        // This later call overrides the earlier setCancelable(true), so the absent dialog closes
        // only through its arrow or proceed button.
        absentDialog.setCancelable(false);
        absentDialog.setContentView(R.layout.layout_absent_mark_attendance);

        try {
            getIntent().getStringExtra("Mode");
            // Falls back to "" when the extra is missing, so the title never shows the word "null"
            // for the period.
            period = getIntent().getStringExtra("period") != null ? getIntent().getStringExtra("period") : "";
        } catch (Exception ex) {

        }

        try {
            sectionName = getIntent().getStringExtra("section");
            // Title is the section name and the period joined by a space, for example "8-A" and
            // "3" give "8-A 3".
            sectionNameView.setText(sectionName + " " + period);
        } catch (Exception ex) {

        }
        AppHelper.getInstance(this).getCurrentDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Today's date in yyyy-MM-dd, formatted with Locale.US so the digits stay ASCII; it is
        // sent with every student-list request.
        currentDate = simpleDateFormat.format(new Date());

        toolbarName.setText(getResources().getString(R.string.attendance));
        // Clears the UPDATE flag each time the screen is created.
        prefs.setPref("UPDATE", "");


        groupDialog = new Dialog(this);
        groupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        groupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        groupDialog.setCancelable(true);
        syncDialog.getWindow().setGravity(Gravity.CENTER);
        groupDialog.setContentView(R.layout.layout_group_dialog);

        // The upload button starts out hidden; its listener below still builds the group dat
        // request when it is clicked.
        uploadButton.setVisibility(View.GONE);

        // Upload the section's group dat file
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relative path; dataDir is prefixed when the file name is built below.
                String path = AppHelper.datFilesPath + "/STUDENT/DOWNLOAD";
                Thread t = new Thread() {
                    public void run() {
                        try {
                            // Waits 800 ms before reading. An interrupt restores the thread's
                            // interrupt flag, and the work still runs because it sits in finally.
                            Thread.sleep(100 * 8);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } finally {
                            // Synchronized on datFiles so that two clicks running at the same time
                            // do not read or append the list at once.
                            synchronized (datFiles) {
                            // Resolves to
                            // "<dataDir><datFilesPath>/STUDENT/DOWNLOAD/<id>/<id>.dat", where <id>
                            // is CLASS_SECTION_ID.
                            String fileName = new File(getApplicationInfo().dataDir, path + "/" + prefs.getPref("CLASS_SECTION_ID")) + "/" + prefs.getPref("CLASS_SECTION_ID") + ".dat";
                            // The file is read and added only if it exists and this section has no
                            // entry yet, so repeated clicks do not add duplicates.
                            if (new File(fileName).exists() && !hasDatFile(prefs.getPref("CLASS_SECTION_ID"))) {
                                File file = new File(fileName).getAbsoluteFile();
                                // The length is cast to int to size the buffer, and a single read
                                // call fills it.
                                int size = (int) file.length();
                                Log.e("SIZE", "..." + size);
                                byte[] bytes = new byte[size];
                                try {
                                    inputStream = new BufferedInputStream(new FileInputStream(file));
                                    inputStream.read(bytes, 0, size);
                                } catch (IOException e) {
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // NO_WRAP encodes the bytes as one Base64 line without newlines,
                                // which is the form stored as group_dat.
                                String profileString = Base64.encodeToString(bytes, Base64.NO_WRAP);
                                DatFileModel datFileModel = new DatFileModel();
                                datFileModel.setClassSection(prefs.getPref("CLASS_SECTION_ID"));
                                datFileModel.setPath(profileString);
                                datFiles.add(datFileModel);
                            }
                            // Body shape: {"data":[{"class_id":..,"group_dat":..}, ...]}, with one
                            // object for each entry ever added to datFiles.
                            JsonObject requestParams = new JsonObject();
                            JsonArray requestArray = new JsonArray();
                            for (DatFileModel datFileModel : datFiles) {
                                JsonObject object = new JsonObject();
                                object.addProperty("class_id", datFileModel.getClassSection());
                                object.addProperty("group_dat", datFileModel.getPath());
                                requestArray.add(object);
                            }
                            requestParams.add("data", requestArray);
                            Log.e("OBJECT", "..." + requestParams);
                            // uploadGroupDat shows a dialog, so it is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadGroupDat(requestParams, StudentAttendanceListActivity.this);
                                }
                            });
                            }
                        }
                    }
                };
                t.start();
            }
        });

        // The learning switch starts unchecked and LEARNING is reset to "false" every time the
        // screen is created; later toggles write the new value to LEARNING.
        learningSwitch = groupDialog.findViewById(R.id.learningSwitch);
        learningSwitch.setChecked(false);
        prefs.setPref("LEARNING", "false");
        groupButton.setOnClickListener(view -> {
            // The listener is attached again on each open of the group dialog; each attach
            // replaces the previous one.
            learningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.setPref("LEARNING", String.valueOf(isChecked));
                }
            });
            LinearLayout singleStudentButton = groupDialog.findViewById(R.id.layout_single);
            LinearLayout multipleStudentButton = groupDialog.findViewById(R.id.layout_multiple);
            singleStudentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupDialog.dismiss();
                    // Resets the single-student screen's static counters before launching it, so
                    // each session starts at zero.
                    StudentFaceAttendanceSingleDat.recordCount = 0;
                    StudentFaceAttendanceSingleDat.attendanceInProgress = false;
                    Intent intent = new Intent(StudentAttendanceListActivity.this, StudentFaceAttendanceSingleDat.class);
                    startActivity(intent);
                }
            });
            multipleStudentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupDialog.dismiss();
                    // Clears the static results list and timer of the multi-face screen before
                    // opening it.
                    FaceRecognitionBlinkIdentify.attendanceList.clear();
                    FaceRecognitionBlinkIdentify.timeTaken = 0;
                    Intent intent = new Intent(StudentAttendanceListActivity.this, FaceRecognitionBlinkIdentify.class);
                    startActivity(intent);
                }
            });
            groupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
            groupDialog.show();
        });

        // Both grids use the same column count: 4 on large or xlarge screens and 3 otherwise.
        if (isTablet(this)) {
            absentRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            presentRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        } else {
            absentRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            presentRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        }

        toolbar.setNavigationOnClickListener(view -> {
            onBackClicked(view);

        });
        markAbsentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when there are absent students. Otherwise a warning is
                // shown and the method returns before arrowImage and proceedButton, which are
                // looked up here, would be used.
                if (absentStudents.size() > 0) {
                    RecyclerView recyclerView = absentDialog.findViewById(R.id.twinse_list);

                    arrowImage = absentDialog.findViewById(R.id.img_arrow);
                    proceedButton = absentDialog.findViewById(R.id.btn_proceed);
                    recyclerView.setLayoutManager(new LinearLayoutManager(StudentAttendanceListActivity.this));
                    // Selections from a previous opening are dropped, and a new adapter is built
                    // over the current absent list.
                    selectedStudents.clear();
                    recyclerView.setAdapter(new TwinSelectAdapter(StudentAttendanceListActivity.this, absentStudents));
                } else {
                    Toasty.warning(StudentAttendanceListActivity.this, prefs.getPref("STAFF_ATTENDANCE_ALREADY_TAKEN"), Toast.LENGTH_LONG).show();
                    return;
                }


                arrowImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        absentDialog.dismiss();
                    }
                });
                proceedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        absentDialog.dismiss();
                        // Each selected student gets its own background write: the enrollment
                        // row's status in this section is set to 2 and a manual transaction with
                        // present 2 is stored. On submit, any present value other than 1 is sent
                        // as "absent".
                        for (StudentEnrollmentTable studentEnrollmentTable : selectedStudents) {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationRoomDatabase.getDatabase(StudentAttendanceListActivity.this).wordDao().updateMarkAsAbsent(prefs.getPref("CLASS_SECTION_ID"), 2, studentEnrollmentTable.getUuid());
                                    // The full timestamp is stored as date_time and the day alone
                                    // as date, both taken from the device clock in US locale.
                                    String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                                    String localDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                                    StudentAttendanceTransactionTable studentAttendanceTransactionTable = new StudentAttendanceTransactionTable();
                                    studentAttendanceTransactionTable.setStudent_id(studentEnrollmentTable.getUuid());
                                    // The transaction id is the student's numeric id written as a
                                    // string; the uuid goes in student_id.
                                    studentAttendanceTransactionTable.setId("" + String.valueOf(studentEnrollmentTable.getStudentId()));
                                    studentAttendanceTransactionTable.setDate("" + localDateString);
                                    studentAttendanceTransactionTable.setDate_time("" + dateString);
                                    studentAttendanceTransactionTable.setPresent(2);
                                    studentAttendanceTransactionTable.setManual(true);
                                    // Manual absences carry empty coordinates; the IMEI field
                                    // takes the MAC_AADDRESS preference value.
                                    studentAttendanceTransactionTable.setLatitude("");
                                    studentAttendanceTransactionTable.setLongitude("");
                                    studentAttendanceTransactionTable.setImei(prefs.getPref("MAC_AADDRESS"));
                                    studentAttendanceTransactionTable.setSchool_id(prefs.getPref("SCHOOL_ID"));
                                    studentAttendanceTransactionTable.setClass_section_id("" + prefs.getPref("CLASS_SECTION_ID"));
                                    studentAttendanceTransactionTable.setSubject_id("" + prefs.getPref("SUBJECT_ID"));
                                    studentAttendanceTransactionTable.setPeriod_id(prefs.getPrefInt("PERIODID"));
                                    ApplicationRoomDatabase.getDatabase(StudentAttendanceListActivity.this).wordDao().insertStuddentAttendanceTransactionTable(studentAttendanceTransactionTable);
                                }
                            });

                        }

                    }
                });
                absentDialog.show();

            }
        });
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ManualAttendance opens only if AI mode is on, one of the two manual-attendance
                // flags equals "1", the section has any students, and some are still absent; it
                // receives the absent list as a Serializable extra.
                if (aiModeEnabled) {
                    if (prefs.getPref("school_manual_attendance").equalsIgnoreCase("1") || prefs.getPref("staff_manual_attendance").equalsIgnoreCase("1")) {
                        if ((absentStudents.size() + presentStudents.size()) > 0) {
                            if (absentStudents.size() > 0) {
                                ManualAttendance.submitting = false;
                                Intent manual = new Intent(StudentAttendanceListActivity.this, ManualAttendance.class);
                                manual.putExtra("Attendance_List", (Serializable) absentStudents);
                                startActivity(manual);
                            } else {
                                Toasty.warning(StudentAttendanceListActivity.this, prefs.getPref("STAFF_ATTENDANCE_ALREADY_TAKEN"), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toasty.warning(StudentAttendanceListActivity.this, prefs.getPref("zero_enroll_students_to_take_attendance_message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toasty.error(StudentAttendanceListActivity.this, prefs.getPref("MANUAL_ATTENDANCE_ERROR"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toasty.warning(StudentAttendanceListActivity.this, "Manual Attendance is disabled for the 1st period", Toast.LENGTH_LONG).show();
                }
            }


        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click adds an observer that copies the section's transactions into
                // transactions, keeping rows with a class section id in filteredTransactions.
                viewModel.getAllStudentAttendanceTransactionFromClasses(prefs.getPref("SCHOOL_ID"), prefs.getPref("CLASS_SECTION_ID")).observe(StudentAttendanceListActivity.this, new Observer<List<StudentAttendanceTransactionTable>>() {
                    @Override
                    public void onChanged(List<StudentAttendanceTransactionTable> transactions1) {
                        transactions = transactions1;
                        filteredTransactions.clear();
                        if (transactions.size() > 0) {
                            for (StudentAttendanceTransactionTable studentAttendanceTransactionTable : transactions) {
                                if (studentAttendanceTransactionTable.getClass_section_id() != null) {
                                    filteredTransactions.add(studentAttendanceTransactionTable);
                                }
                            }
                        }
                    }
                });
                // When the network is available, the loading dialog is shown, and after 500 ms on
                // the main looper it is replaced by a fresh one and the section's student list is
                // fetched.
                if (AppHelper.getInstance(StudentAttendanceListActivity.this).isNetworkAvailable()) {
                    ProgressBarDialog.showLoadingDialog(StudentAttendanceListActivity.this);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBarDialog.cancelLoading();
                            ProgressBarDialog.showLoadingDialog(StudentAttendanceListActivity.this);
                            downloadStudentList(prefs.getPref("CLASS_SECTION_ID"));
                        }
                    }, 500);

                } else {
                    Toasty.error(StudentAttendanceListActivity.this, getResources().getString(R.string.Error_Network), Toast.LENGTH_LONG).show();
                }

            }
        });
        cameraButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.GONE);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role "4" goes to the staff home and every other role, including an empty one, to
                // the school home. Both clear the task, so back does not return here.
                switch (prefs.getPref("ROLEID")) {
                    default:
                        Intent intent = new Intent(getApplicationContext(), HomeSchoolActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                    case "4":
                        Intent intent2 = new Intent(getApplicationContext(), HomeStaffActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent2);
                        break;
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens CameraSwitcher's dialog for choosing the camera.
                CameraSwitcher cameraSwitcher = new CameraSwitcher(StudentAttendanceListActivity.this);
                cameraSwitcher.cameraSwitchDialog();
            }


        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before observing, so the observer below treats this click as a new
                // submit.
                attendanceSubmitted = false;
                networkAvailable = AppHelper.getInstance(StudentAttendanceListActivity.this).isNetworkAvailable();
                if (networkAvailable) {
                    // A one-shot read of the section's transactions: the observer removes itself
                    // on its first emission, so later database changes such as the post-upload
                    // deletes do not resubmit.
                    final LiveData<List<StudentAttendanceTransactionTable>> transactionData = viewModel.getAllStudentAttendanceTransactionFromClasses(prefs.getPref("SCHOOL_ID"), prefs.getPref("CLASS_SECTION_ID"));
                    transactionData.observe(StudentAttendanceListActivity.this, new Observer<List<StudentAttendanceTransactionTable>>() {
                        @Override
                        public void onChanged(final List<StudentAttendanceTransactionTable> transactionTables) {
                            transactionData.removeObserver(this);


                            if (transactionTables.size() > 0) {
                                JsonObject requestParams = new JsonObject();
                                JsonArray requestArray = new JsonArray();
                                new JsonArray();
                                // Request body: sno and district_id from preferences plus a
                                // "users" array with one object per transaction row.
                                requestParams.addProperty("sno", "" + prefs.getPref("SNO"));
                                requestParams.addProperty("district_id", prefs.getPref("DISTRICT_ID"));
                                for (int i = 0; i < transactionTables.size(); i++) {
                                    JsonObject object = new JsonObject();
                                    // Rows without a class section id are left out of the request,
                                    // and the first included row sets hasTransactions.
                                    if (transactionTables.get(i).getClass_section_id() != null) {
                                        hasTransactions = true;
                                        object.addProperty("uuid", "" + transactionTables.get(i).getStudent_id());
                                        object.addProperty("date", "" + transactionTables.get(i).getDate_time());
                                        object.addProperty("class_section_id", "" + transactionTables.get(i).getClass_section_id());
                                        object.addProperty("manual", "" + transactionTables.get(i).isManual());
                                        object.addProperty("latitude", "" + transactionTables.get(i).getLatitude());
                                        object.addProperty("longitude", "" + transactionTables.get(i).getLongitude());
                                        object.addProperty("imei", "" + transactionTables.get(i).getImei());
                                        // Only present == 1 is sent as "present"; 0 and the manual
                                        // value 2 are both sent as "absent".
                                        if (transactionTables.get(i).getPresent() != 1) {
                                            object.addProperty("action_type", "absent");
                                        } else {
                                            object.addProperty("action_type", "present");
                                        }
                                        requestArray.add(object);
                                    }
                                }
                                requestParams.add("users", requestArray);
                                Log.e("OBJECT", "..." + requestParams);
                                // Uploads only when at least one row qualified; if all rows lacked
                                // a class section id, an error toast is shown instead.
                                if (!attendanceSubmitted && hasTransactions) {
                                    uploadTransactions(requestParams, StudentAttendanceListActivity.this, transactionTables);
                                } else if (!attendanceSubmitted && !hasTransactions) {
                                    Toasty.error(StudentAttendanceListActivity.this, "Please take atleast one student attendance", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                // No transaction rows exist for this section, so nothing is sent.
                                if (!attendanceSubmitted) {
                                    Toasty.error(StudentAttendanceListActivity.this, "Please take atleast one person attendance", Toast.LENGTH_SHORT).show();
                                }

                            }


                        }
                    });
                } else {
                    Toasty.error(StudentAttendanceListActivity.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything after the tamper check runs only while automatic time is enabled, including
        // the receiver registration that onStop undoes.
        checkTimeTamper(StudentAttendanceListActivity.this);
        if (isAutoTimeEnabled(StudentAttendanceListActivity.this)) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions();
            }
            // Captured here because downloadStudentList sends this field, not its own argument, to
            // the server.
            classSectionId = prefs.getPref("CLASS_SECTION_ID");
            loadEnrolledStudents();
            // The old AI-mode observer is dropped before querying again, so each resume leaves
            // exactly one observer updating aiModeEnabled.
            if (aiModeData != null) {
                aiModeData.removeObservers(StudentAttendanceListActivity.this);
            }
            aiModeData = viewModel.getIsAIModeEnabled(Integer.parseInt(prefs.getPref("CLASS_SECTION_ID")), prefs.getPref("SCHOOL_ID"));
            aiModeData.observe(StudentAttendanceListActivity.this, new Observer<OrganizationSection>() {
                @Override
                public void onChanged(final OrganizationSection mode) {
                    aiModeEnabled = mode.isAIMode();
                }
            });
            // Registered on every qualifying resume; onStop unregisters it and ignores the
            // exception raised when the receiver was never registered.
            registerReceiver(responseReceiver, new IntentFilter("com.rnit.nhmfrs"));
        }
    }

    @Override
    protected void onStop() {
        try {
            unregisterReceiver(responseReceiver);
        } catch (Exception ex) {

        }
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        // Every touch sets this activity as the logout listener and restarts the inactivity timer.
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }

    private void loadAttendanceLists() {
        if (absentData != null) {
            absentData.removeObservers(StudentAttendanceListActivity.this);
        }
        // Queries the section's not-yet-marked students using the filter values "0", "1" and
        // "ACTIVE".
        absentData = viewModel.getAllStudents(Integer.parseInt(prefs.getPref("CLASS_SECTION_ID")), "0", "1", "ACTIVE");
        absentData.observe(StudentAttendanceListActivity.this, new Observer<List<StudentEnrollmentTable>>() {
            @Override
            public void onChanged(final List<StudentEnrollmentTable> students) {
                // The old list is cleared and the field then points at Room's new list; when that
                // list is empty no new adapter is built, so the grid keeps its previous adapter.
                if (absentStudents.size() > 0) {
                    absentStudents.clear();
                }
                absentStudents = students;

                if (students.size() > 0) {
                    studentListAdapter = new StudentListAdapter(absentStudents, StudentAttendanceListActivity.this);
                    absentRecyclerView.setAdapter(studentListAdapter);
                    absentRecyclerView.setHasFixedSize(true);
                    studentListAdapter.notifyDataSetChanged();
                }
            }
        });

        if (presentData != null) {
            presentData.removeObservers(StudentAttendanceListActivity.this);
        }
        // Same filter values as the absent query, but reading the present-students query.
        presentData = viewModel.getPresentStudentsAttendance(Integer.parseInt(prefs.getPref("CLASS_SECTION_ID")), "0", "1", "ACTIVE");
        presentData.observe(StudentAttendanceListActivity.this, new Observer<List<StudentEnrollmentTable>>() {
            @Override
            public void onChanged(final List<StudentEnrollmentTable> students) {
                if (presentStudents.size() > 0) {
                    presentStudents.clear();
                }
                presentStudents = students;

                if (students.size() > 0) {
                    if (absentStudents.size() > 0) {
                        markAbsentButton.setVisibility(View.GONE);
                    } else {
                        markAbsentButton.setVisibility(View.GONE);
                    }
                    // A new adapter is built over each non-empty present list rather than updating
                    // the old one.
                    presentListAdapter = new PresentListAdapter(presentStudents, StudentAttendanceListActivity.this);
                    presentRecyclerView.setAdapter(presentListAdapter);
                    presentRecyclerView.setHasFixedSize(true);
                    presentListAdapter.notifyDataSetChanged();
                }
                try {
                    // When nothing is absent, the absent adapter is refreshed; an exception, for
                    // example before any absent adapter exists, is ignored.
                    if (absentStudents.size() == 0) {
                        studentListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {

                }

                // The counter is present over face-enrolled: students in presentStudents with
                // is_present 1 against enrolledStudents with is_face_enrolled 1, for example "8-A
                // Attendance:    18/25".
                List<String> enrollIds = new ArrayList<>();
                List<String> presentIds = new ArrayList<>();
                for (StudentEnrollmentTable studentEnrollmentTable : enrolledStudents) {
                    if (studentEnrollmentTable.getIs_face_enrolled() == 1) {
                        enrollIds.add(studentEnrollmentTable.getUuid());
                    }
                }
                for (StudentEnrollmentTable studentEnrollmentTable : presentStudents) {
                    if (studentEnrollmentTable.getIs_present() == 1) {
                        presentIds.add(studentEnrollmentTable.getUuid());
                    }
                }
                sectionCountText.setText(sectionName + " " + "Attendance: " + "   " + presentIds.size() + "/" + enrollIds.size());

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Guarded so TOTAL_COUNT 0 cannot divide by zero. Integer math uses
                        // presentStudents.size(), so 18 present of 25 gives 1800 / 25 = 72, and 2
                        // of 3 gives 66 because the fraction is dropped.
                        if (prefs.getPrefInt("TOTAL_COUNT") > 0) {
                            int percent = (presentStudents.size() * 100) / prefs.getPrefInt("TOTAL_COUNT");
                            Log.e("PERCENT", "%%%" + percent);
                            ApplicationRoomDatabase.getDatabase(StudentAttendanceListActivity.this).wordDao().updateClassSectionLocalAttendancePercentage(prefs.getPref("CLASS_SECTION_ID"), String.valueOf(percent), String.valueOf(presentStudents.size()), enrolledStudents.size());
                        }
                    }
                });
            }
        });
    }

    /**
     * Watches the section's ACTIVE enrolled students. A non-empty list loads the two attendance
     * grids; an empty list fetches from the server when the network is available and otherwise
     * shows a network error.
     */
    private void loadEnrolledStudents() {
        if (enrolledData != null) {
            enrolledData.removeObservers(this);
        }
        enrolledData = viewModel.getAllEnrolledStudentsList(prefs.getPref("CLASS_SECTION_ID"), prefs.getPref("SCHOOL_ID"), "ACTIVE");
        enrolledData.observe(this, new Observer<List<StudentEnrollmentTable>>() {
            @Override
            public void onChanged(final List<StudentEnrollmentTable> students) {
                if (enrolledStudents.size() > 0) {
                    enrolledStudents.clear();
                }
                // The static list now points at Room's list, which StudentSyncTask later reads
                // through enrolledStudents.size().
                enrolledStudents = students;
                if (students.size() > 0) {
                    loadAttendanceLists();
                } else {
                    if (!syncStarted) {
                        if (AppHelper.getInstance(StudentAttendanceListActivity.this).isNetworkAvailable()) {
                            ProgressBarDialog.showLoadingDialog(StudentAttendanceListActivity.this);
                            downloadStudentList(prefs.getPref("CLASS_SECTION_ID"));
                        } else {
                            Toasty.error(StudentAttendanceListActivity.this, getResources().getString(R.string.Error_Network), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Linear scan over datFiles comparing the class section with equals; an empty list gives
     * false.
     */
    private boolean hasDatFile(String classSection) {
        for (DatFileModel datFileModel : datFiles) {
            if (classSection.equals(datFileModel.getClassSection())) {
                return true;
            }
        }
        return false;
    }

    /**
     * AppHelper decides whether to fetch the group dat from the file name and timestamp the server
     * returned.
     */
    private void syncAttendance(String groupDatFile, long groupDatTimeStamp, ApplicationViewModel viewModel) {
        AppHelper.downloadGroupDatIfNeeded(viewModel, groupDatFile, groupDatTimeStamp, prefs, StudentAttendanceListActivity.this);
    }

    /**
     * Handled like the attendance upload. onNext stores the SuccessModel in uploadResponse, and onCompleted
     * closes the loading dialog and shows a toast by its status, compared with success ignoring
     * case.
     */
    private void uploadGroupDat(JsonObject requestParams, Context context) {
        // Shown here and closed in onCompleted or onError.
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper.getInstance(context).getAuthenticatedApi().uploadGroupDatFiles(requestParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onCompleted() {
                        ProgressBarDialog.cancelLoading();


                        // Reads the result stored by onNext; the status is compared with "success"
                        // ignoring case.
                        if (uploadResponse.getStatus().equalsIgnoreCase("success")) {
                            Toasty.success(StudentAttendanceListActivity.this, "" + uploadResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {

                            Toasty.error(StudentAttendanceListActivity.this, "" + uploadResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String str = e.getMessage();
                            new AppHelper(StudentAttendanceListActivity.this).handleApiError(str);
                        } catch (Exception ex) {

                        }

                    }

                    @Override
                    public void onNext(SuccessModel successModel) {
                        uploadResponse = successModel;
                    }
                });
    }


    /**
     * Grid adapter for not-yet-marked students. Tapping a row stores the student in preferences
     * for the face screen; it also supports name or uuid filtering through getFilter.
     */
    public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.StudentViewHolder> implements Filterable {
        List<StudentEnrollmentTable> items = new ArrayList<>();
        List<StudentEnrollmentTable> allItems = new ArrayList<>();
        Context context;

        public StudentListAdapter(List<StudentEnrollmentTable> students, Context context1) {
            // items and allItems start as the same list, so the filter's full set is the list
            // passed in here.
            items = students;
            context = context1;
            allItems = students;
        }

        @NonNull
        @Override
        public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_attendance_students, parent, false);

            final StudentViewHolder viewHolder = new StudentViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final StudentViewHolder holder, final int position) {
            new SimpleDateFormat("yyyy-MM-dd");
            holder.studentNameView.setText("" + items.get(position).getName());
            holder.studentIdView.setText("" + items.get(position).getColumn3());
            holder.timeView.setText("" + items.get(position).getIo_time());
            String uuid = items.get(position).getUuid();

            // Local copy of the face image, named by the last path segment of face_image under the
            // section's download folder.
            final File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT" + "/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + items.get(position).getFace_image().substring(items.get(position).getFace_image().lastIndexOf('/') + 1)).getAbsoluteFile();
            final boolean exists = imageFile.exists();

            try {
                // Without a local file the image is loaded from the face_image URL; NO_CACHE and
                // NO_STORE make Picasso skip its memory cache both ways, and the network policy
                // skips the disk cache.
                if (!exists) {
                    Picasso.get()
                            .load(items.get(position).getFace_image())
                            .error(R.drawable.user11)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .fit()
                            .placeholder(R.drawable.user11)
                            .into(holder.imageView);

                } else {
                    Picasso.get()
                            .load(imageFile)
                            .error(R.drawable.user11)
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .placeholder(R.drawable.user11)
                            .into(holder.imageView);
                }
            } catch (Exception ex) {

            }
            // Shows the attended icon if any student in the list has this row's uuid as twin_uuid
            // and is present; the scan stops at the first match, and non-matching entries leave
            // the icon hidden.
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (String.valueOf(items.get(i).getTwin_uuid()).equalsIgnoreCase(String.valueOf(uuid)) && items.get(i).getIs_present() == 1) {
                        holder.attendedIcon.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        holder.attendedIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                if (items.get(position).getIs_present() == 1) {
                    holder.attendedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.attendedIcon.setVisibility(View.GONE);
                }
            }

            // The info button opens the shared info dialog with this row's student and the local
            // image file.
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStudentDialog(context, items.get(position), imageFile);
                }
            });


            holder.linearParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tapped student is handed to the next screen through preferences, read at
                    // click time with getAdapterPosition so the row's current position is used.
                    prefs.setPref("UUID", "" + items.get(holder.getAdapterPosition()).getUuid());
                    prefs.setPref("ROLL_NUMBER", "" + items.get(holder.getAdapterPosition()).getColumn3());
                    prefs.setPref("STUDENT_NAME", "" + items.get(holder.getAdapterPosition()).getName());
                    prefs.setPref("STUDENT_IMAGE", "" + items.get(holder.getAdapterPosition()).getFace_image());
                    prefs.setPref("IS_TWIN", "" + items.get(holder.getAdapterPosition()).getIs_twin());
                    prefs.setPref("TWIN_UUID", "" + items.get(holder.getAdapterPosition()).getTwin_uuid());
                    // Face-enrolled students open StudentFaceAttendance with its pending count
                    // reset; others get an alert saying the face is not registered.
                    if (items.get(holder.getAdapterPosition()).getIs_face_enrolled() == 1) {
                        StudentFaceAttendance.pendingCount = 0;
                        Intent intent = new Intent(getApplicationContext(), StudentFaceAttendance.class);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(StudentAttendanceListActivity.this);
                        alertDialog.setMessage(getResources().getString(R.string.facenotregistered));
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.create().dismiss();
                            }
                        });
                        alertDialog.show();
                    }


                }
            });

        }

        /**
         * Reuses the activity's single infoDialog, filling its picture, name and roll number each
         * time before showing it.
         */
        private void showStudentDialog(Context context, StudentEnrollmentTable studentEnrollmentTable, File imageFile) {
            CircleImageView imageView = infoDialog.findViewById(R.id.img_pic);
            TextView nameText = infoDialog.findViewById(R.id.dialog_name);
            TextView rollText = infoDialog.findViewById(R.id.dialog_rollnumber);
            CardView cardView = infoDialog.findViewById(R.id.btn_ok);


            try {
                Picasso.get()
                        .load(imageFile)
                        .error(R.drawable.user11)
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.user11)
                        .into(imageView);
            } catch (Exception ex) {

            }

            nameText.setText(studentEnrollmentTable.getName());
            rollText.setText(String.valueOf(studentEnrollmentTable.getColumn3()));

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                }
            });


            infoDialog.show();
        }


        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // Name and uuid are lower-cased in English locale and the constraint is
                    // matched as given; for example "ra" matches "Ravi", since "ravi" contains it.
                    if (constraint != null && constraint.length() != 0) {
                        List<StudentEnrollmentTable> foundFilteredItems = new ArrayList<StudentEnrollmentTable>();
                        for (StudentEnrollmentTable item1 : allItems) {
                            if (item1.getName().toLowerCase(Locale.ENGLISH).contains(constraint) || String.valueOf(item1.getUuid()).toLowerCase(Locale.ENGLISH).contains(constraint)) {
                                foundFilteredItems.add(item1);
                            }
                        }

                        filterResults.values = foundFilteredItems;
                        filterResults.count = foundFilteredItems.size();
                    } else {
                        // A null or empty constraint brings back the full list.
                        filterResults.values = allItems;
                        filterResults.count = allItems.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The filtered list replaces items, and the grid is redrawn from it.
                    items = (ArrayList<StudentEnrollmentTable>) results.values;
                    notifyDataSetChanged();
                }
            };
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public class StudentViewHolder extends RecyclerView.ViewHolder {
            TextView timeView, studentNameView, studentIdView;
            CircleImageView imageView;
            ImageView infoButton, attendedIcon;
            LinearLayout linearParent;

            public StudentViewHolder(@NonNull View itemView) {
                super(itemView);
                timeView = itemView.findViewById(R.id.time);
                studentIdView = itemView.findViewById(R.id.stu_id);
                studentNameView = itemView.findViewById(R.id.stu_name);
                imageView = itemView.findViewById(R.id.imgg);
                linearParent = itemView.findViewById(R.id.linear_parent);
                infoButton = itemView.findViewById(R.id.info);
                ImageView undoButton = itemView.findViewById(R.id.undo_button);
                attendedIcon = itemView.findViewById(R.id.attended);
            }
        }
    }

    /**
     * Grid adapter for present students; it shows the attended icon for status 1 and the marked
     * icon for any other status.
     */
    public class PresentListAdapter extends RecyclerView.Adapter<PresentListAdapter.PresentViewHolder> {
        List<StudentEnrollmentTable> items = new ArrayList<>();
        List<StudentEnrollmentTable> allItems = new ArrayList<>();
        Context context;

        public PresentListAdapter(List<StudentEnrollmentTable> students, Context context1) {
            items = students;
            context = context1;
            allItems = students;
        }

        @NonNull
        @Override
        public PresentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_attendance_students, parent, false);

            final PresentViewHolder viewHolder = new PresentViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final PresentViewHolder holder, final int position) {
            new SimpleDateFormat("yyyy-MM-dd");
            holder.studentNameView.setText("" + items.get(position).getName());
            holder.studentIdView.setText("" + items.get(position).getColumn3());
            try {
                // io_time's second space-separated token is the time part, so "<date> 09:15:30"
                // gives "09:15:30". The view is then hidden, and a value without a space throws
                // and is ignored.
                holder.timeView.setText("" + items.get(position).getIo_time().split(" ")[1]);
                holder.timeView.setVisibility(View.GONE);
            } catch (Exception ex) {

            }


            // Same local-file-or-URL choice as the absent grid.
            final File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + items.get(position).getFace_image().substring(items.get(position).getFace_image().lastIndexOf('/') + 1)).getAbsoluteFile();
            final boolean exists = imageFile.exists();


            try {
                if (!exists) {
                    Picasso.get()
                            .load(items.get(position).getFace_image())
                            .error(R.drawable.user11)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .fit()
                            .placeholder(R.drawable.user11)
                            .into(holder.imageView);

                } else {
                    Picasso.get()
                            .load(imageFile)
                            .error(R.drawable.user11)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .fit()
                            .placeholder(R.drawable.user11)
                            .into(holder.imageView);
                }
            } catch (Exception ex) {

            }
            // Status 1 shows the attended icon; any other value, such as 2 from a manual absence,
            // shows the marked icon.
            if (items.get(position).getIs_present() == 1) {
                holder.attendedIcon.setVisibility(View.VISIBLE);
                holder.markedIcon.setVisibility(View.GONE);
            } else {
                holder.attendedIcon.setVisibility(View.GONE);
                holder.markedIcon.setVisibility(View.VISIBLE);
            }

            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStudentDialog(context, items.get(position), imageFile);
                }
            });
        }

        private void showStudentDialog(Context context, StudentEnrollmentTable studentEnrollmentTable, File imageFile) {
            CircleImageView imageView = infoDialog.findViewById(R.id.img_pic);
            TextView nameText = infoDialog.findViewById(R.id.dialog_name);
            TextView rollText = infoDialog.findViewById(R.id.dialog_rollnumber);
            CardView cardView = infoDialog.findViewById(R.id.btn_ok);

            try {
                Picasso.get()
                        .load(imageFile)
                        .error(R.drawable.user11)
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.user11)
                        .into(imageView);
            } catch (Exception ex) {

            }

            nameText.setText(studentEnrollmentTable.getName());
            rollText.setText(String.valueOf(studentEnrollmentTable.getColumn3()));

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                }
            });


            infoDialog.show();
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PresentViewHolder extends RecyclerView.ViewHolder {
            TextView timeView, studentNameView, studentIdView;
            CircleImageView imageView;
            ImageView infoButton, attendedIcon, markedIcon;

            public PresentViewHolder(@NonNull View itemView) {
                super(itemView);
                timeView = itemView.findViewById(R.id.time);
                studentIdView = itemView.findViewById(R.id.stu_id);
                studentNameView = itemView.findViewById(R.id.stu_name);
                imageView = itemView.findViewById(R.id.imgg);
                RelativeLayout relativeLayout = itemView.findViewById(R.id.rel_parent);
                ImageView undoButton = itemView.findViewById(R.id.undo_button);
                infoButton = itemView.findViewById(R.id.info);
                attendedIcon = itemView.findViewById(R.id.attended);
                markedIcon = itemView.findViewById(R.id.marked);
            }
        }
    }

    /**
     * Checkbox list for the mark-absent dialog; each check adds the student to selectedStudents
     * and each uncheck removes it.
     */
    public class TwinSelectAdapter extends RecyclerView.Adapter<TwinSelectAdapter.SelectViewHolder> {
        List<StudentEnrollmentTable> items;
        private Context context;

        public TwinSelectAdapter(Context mContext, List<StudentEnrollmentTable> studentEnrollmentTables) {
            items = studentEnrollmentTables;
            context = mContext;
        }

        @NonNull
        @Override
        public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the item layout's own layout parameters are not
            // applied from a container.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.attandance__image_item, null);


            final SelectViewHolder viewHolder = new SelectViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull SelectViewHolder holder, final int position) {
            holder.nameView.setText(items.get(position).getName());
            holder.enrollmentIdView.setText(String.valueOf(items.get(position).getColumn3()));
            File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STUDENT/DOWNLOAD/" + prefs.getPref("CLASS_SECTION_ID") + "/" + items.get(position).getFace_image().substring(items.get(position).getFace_image().lastIndexOf('/') + 1)).getAbsoluteFile();


            try {
                Picasso.get()
                        .load(imageFile)
                        .error(R.drawable.user11)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .fit()
                        .placeholder(R.drawable.user11)
                        .into(holder.imageView);
            } catch (Exception ex) {

            }


            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // Removal uses equals on the student object, so it removes the same entry
                        // that was added for this row.
                        selectedStudents.add(items.get(holder.getAdapterPosition()));
                    } else {
                        selectedStudents.remove(items.get(holder.getAdapterPosition()));
                    }
                }
            });


        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type gives every row its own type, so
            // RecyclerView does not reuse a row's holder, and its checkbox state, for another
            // position.
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class SelectViewHolder extends RecyclerView.ViewHolder {

            TextView nameView, enrollmentIdView;
            CheckBox checkBox;
            ImageView imageView;

            public SelectViewHolder(@NonNull View view) {
                super(view);

                checkBox = view.findViewById(R.id.attendance_check);
                nameView = view.findViewById(R.id.attendance_name);
                enrollmentIdView = view.findViewById(R.id.enrollment_id);
                imageView = view.findViewById(R.id.imgg);
            }


        }
    }

    /**
     * Receives download progress from the service. The "per" extra is the current count, and -1
     * when missing.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int downloadCount = intent.getIntExtra("per", -1);

            // The first broadcast only builds the dialog. Later broadcasts reset the maximum and
            // show it when it is hidden, unless the count is already the last index.
            if (downloadDialog == null) {
                downloadDialog = new Dialog(context);
                downloadDialog.setContentView(R.layout.download_progress_dialog);
                downloadProgressBar = downloadDialog.findViewById(R.id.pb_id);
                // The maximum comes from the queue size when the dialog is first built. Later runs
                // reuse this dialog and set the maximum again before it reopens.
                downloadProgressBar.setMax(downloadQueue.size() - 1);
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadProgressText = downloadDialog.findViewById(R.id.tv_id);
            } else {
                if (downloadDialog != null) {
                    if (!downloadDialog.isShowing()) {
                        downloadProgressBar.setMax(downloadQueue.size() - 1);
                        if (downloadCount != downloadQueue.size() - 1) {
                            downloadDialog.show();
                        }
                    }
                }
            }

            // With 10 queued students, counts 0 to 8 move the bar, while 9 or 10 closes the
            // dialog, empties the queue and cancels the loading dialog.
            if (downloadCount != (downloadQueue.size() - 1) && downloadQueue.size() != downloadCount) {
                try {
                    downloadProgressBar.setProgress(downloadCount);
                    downloadProgressText.setText("" + downloadCount);
                } catch (Exception ex) {
                }
            } else {
                downloadDialog.cancel();
                downloadDialog.dismiss();
                // Emptying the queue lets back navigation finish the screen again.
                downloadQueue.clear();
                ProgressBarDialog.cancelLoading();
            }


        }
    }

    /**
     * Fetches the section's student list for currentDate, using the classSectionId field set in
     * onResume. onNext handles the payload and onCompleted rebuilds the screen. onCompleted relies on groupDatFile,
     * groupDatTimeStamp and enrolledStudents as onNext left them.
     */
    private void downloadStudentList(String classId) {
        try {
            // The static list is emptied before the request, so it only holds the server's list
            // once onNext sets it.
            if (enrolledStudents.size() > 0) {
                enrolledStudents.clear();
            }
        } catch (Exception ex) {

        }
        AppHelper.getInstance(StudentAttendanceListActivity.this).getAuthenticatedApi().getStudentEnrollmentList(classSectionId, currentDate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StudentListDatModel>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted re-enables the download button, clears both grids' lists and
                        // rebuilds them from the server's list below.
                        downloadButton.setEnabled(true);
                        if (absentStudents.size() > 0) {
                            absentStudents.clear();
                        }
                        if (presentStudents.size() > 0) {
                            presentStudents.clear();
                        }
                        // This clear goes onto AsyncTask's serial executor ahead of the sync
                        // tasks, so it finishes before any task adds to downloadQueue.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                downloadQueue.clear();
                            }
                        });
                        // One StudentSyncTask per server student, each with its index, so only the
                        // last index can start the file download.
                        for (int i = 0; i < enrolledStudents.size(); i++) {
                            currentIndex = i;
                            new StudentSyncTask(enrolledStudents.get(i), currentIndex).execute();
                        }
                        if (enrolledStudents.size() > 0) {
                            for (StudentEnrollmentTable studentEnrollmentTable : enrolledStudents) {
                                // Face-enrolled students split by status: not present with column1
                                // "ACTIVE" go to the absent grid and present ones to the present
                                // grid. Students without an enrolled face go to neither grid.
                                if (studentEnrollmentTable.getIs_present() == 0 && studentEnrollmentTable.getIs_face_enrolled() == 1 && studentEnrollmentTable.getColumn1() != null && studentEnrollmentTable.getColumn1().equalsIgnoreCase("ACTIVE")
                                ) {
                                    absentStudents.add(studentEnrollmentTable);
                                } else if (studentEnrollmentTable.getIs_present() == 1 && studentEnrollmentTable.getIs_face_enrolled() == 1
                                ) {
                                    presentStudents.add(studentEnrollmentTable);
                                }
                            }
                            // An existing adapter is only notified; otherwise one is created and
                            // attached to its grid.
                            if (studentListAdapter != null) {
                                studentListAdapter.notifyDataSetChanged();
                            } else {
                                studentListAdapter = new StudentListAdapter(absentStudents, StudentAttendanceListActivity.this);
                                absentRecyclerView.setAdapter(studentListAdapter);
                                absentRecyclerView.setHasFixedSize(true);
                            }

                            if (presentListAdapter != null) {
                                presentListAdapter.notifyDataSetChanged();
                            } else {
                                presentListAdapter = new PresentListAdapter(presentStudents, StudentAttendanceListActivity.this);
                                presentRecyclerView.setAdapter(presentListAdapter);
                                presentRecyclerView.setHasFixedSize(true);
                                bannerText.setText(prefs.getPref("STUDENT_AT_BANNER"));
                            }
                            // AppHelper decides on the group dat download from the file name and
                            // timestamp stored by onNext.
                            syncAttendance(groupDatFile, groupDatTimeStamp, viewModel);
                        } else {
                            // With no students from the server, the banner shows the
                            // zero-enrolment message and no group dat check runs.
                            bannerText.setText(prefs.getPref("zero_enroll_students_to_take_attendance_message"));
                        }

                        // Runs on both paths, so the button is clickable and the loading dialog
                        // closed however the list came back.
                        downloadButton.setClickable(true);
                        ProgressBarDialog.cancelLoading();

                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String str = e.getMessage();
                            downloadButton.setClickable(true);
                            new AppHelper(StudentAttendanceListActivity.this).handleApiError(str);
                        } catch (Exception ex) {

                        }

                    }

                    @Override
                    public void onNext(final StudentListDatModel studentListDatModel) {
                        // Kept for onCompleted, which passes both values to syncAttendance.
                        groupDatFile = studentListDatModel.getGroupDatFile();
                        groupDatTimeStamp = studentListDatModel.getGroupDatFileTimeStamp();
                        // Any student in the on-screen lists whose uuid, ignoring case, is missing
                        // from the server's list is written back with status "INACTIVE". For
                        // example, if the grids hold A, B and C and the server returns A and C, B
                        // becomes INACTIVE.
                        List<StudentEnrollmentTable> exitedStudents = new ArrayList<>();
                        List<StudentEnrollmentTable> newList = new ArrayList<>();
                        newList.addAll(absentStudents);
                        newList.addAll(presentStudents);

                        for (StudentEnrollmentTable studentEnrollmentTable : newList) {
                            boolean contains = false;
                            for (StudentEnrollmentTable studentEnrollmentTable1 : studentListDatModel.getStudentEnrollmentTable()) {
                                if (studentEnrollmentTable.getUuid().equalsIgnoreCase(studentEnrollmentTable1.getUuid())) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                exitedStudents.add(studentEnrollmentTable);

                            }
                        }
                        for (final StudentEnrollmentTable j : exitedStudents) {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationRoomDatabase.getDatabase(StudentAttendanceListActivity.this).wordDao().updateStudentEnrollment(j.getName(), j.getGender(), j.getRoll_number(), j.getIs_twin(),
                                            j.getTwin_uuid(), String.valueOf(j.getIs_face_enrolled()), j.getIs_present(), j.getEnrolled_date(), j.getUuid(), j.getFace_image(), j.getFace_dat(), "INACTIVE", j.getIo_time(), j.getSchool_class_id(), j.getEnrollmentNo(), j.getColumn3(), j.getColumn4(), j.getColumn5(), j.getMobile_number());

                                }
                            });

                        }
                        if (enrolledStudents.size() > 0) {
                            enrolledStudents.clear();
                        }
                        // The static list is replaced by the server's list, which onCompleted then iterates.
                        enrolledStudents = studentListDatModel.getStudentEnrollmentTable();

                    }
                });
    }


}
