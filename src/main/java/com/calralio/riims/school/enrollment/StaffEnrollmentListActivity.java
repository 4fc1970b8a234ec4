/*
 * Shows the staff enrollment list for the school and district held in preferences, reading it from
 * Room and refreshing Room from the server. onResume loads the local list into the adapter and
 * watches records pending upload; after a short delay it either offers to upload them or fetches
 * the server list, and a successful upload triggers a fresh fetch. fetchStaffList marks local
 * records missing from the server as INACTIVE and hands each server record to a
 * StaffRecordSyncTask, which inserts or updates it and queues files for DownloadStaffDatFiles,
 * whose progress ResponseReceiver shows. Row taps go through EditProfileClickListener and end in
 * checkPermissionsAndEnroll.
 */
package com.calralio.riims.school.enrollment;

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
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.facerecognition.filedownload.DownloadStaffDatFiles;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.staff_db.OrganizationListDatModel;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.CameraSwitcher;
import com.calralio.riims.util.GridDividerDecoration;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import es.dmoral.toasty.Toasty;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StaffEnrollmentListActivity extends BaseActivity {

    /**
     * Holds the latest server list. onNext() replaces it by reference, and StaffRecordSyncTask compares
     * its position against this size to find the last record.
     */
    public static List<StaffEnrollmentTable> staffList = new ArrayList<>();

    /**
     * Created with the activity and registered in onResume only after its checks pass; onPause and
     * onStop both unregister it, each ignoring the error when it is not registered.
     */
    ResponseReceiver responseReceiver = new ResponseReceiver();
    ApplicationViewModel viewModel;
    /**
     * Records whose image or dat file must be fetched. StaffRecordSyncTask fills it, and onCompleted()
     * empties it before each new pass so only the current pass is queued.
     */
    ArrayList<StaffEnrollmentTable> staffToDownload = new ArrayList<>();
    /**
     * Set once in onCreate in yyyy-MM-dd form with the default locale, so every fetch requests the
     * day the activity was created.
     */
    private String currentDate;
    /**
     * Built by ResponseReceiver on its first broadcast and reused afterwards; progressBar and
     * downloadPercentText are views inside it.
     */
    Dialog downloadDialog;
    ProgressBar progressBar;
    TextView downloadPercentText;
    /**
     * Latest active list from Room, set by loadStaffData; fetchStaffList's onNext compares it with
     * the server list to find records to mark INACTIVE.
     */
    public static List<StaffEnrollmentTable> allStaffList = new ArrayList<>();
    /**
     * Replaced by a new adapter on every non-empty Room emission and null until the first one,
     * which the search watcher checks before filtering.
     */
    StaffAdapter staffAdapter;

    RecyclerView recyclerView;

    TextView emptyText, toolbarTitle;
    TextView bannerText;
    /**
     * Written by uploadStaffRecords' onNext and read in its onCompleted.
     */
    SuccessModel successModel;
    LinearLayout spinnerLayout;
    MySharedPreference preferences;
    RelativeLayout searchLayout;
    EditText searchEditText;
    /**
     * Created once in onCreate and reused; each opener replaces the content with setContentView
     * before showing, and the row and card listeners reach editProfileDialog and updateDialog
     * directly.
     */
    Dialog syncDialog,enrollDialog, editProfileDialog, updateDialog;
    /**
     * Index of the last StaffRecordSyncTask started; each task keeps its own copy, which is what
     * its onPostExecute compares.
     */
    private int currentPosition;
    /**
     * Reset by the sync button and set once an upload success toast or the "Offline data not
     * available" toast has been shown; while true, Room observer emissions no longer start an
     * upload.
     */
    private boolean messageShown;
    /**
     * Pending-upload records from Room, replaced on each emission of the observers in onResume and
     * loadOfflineStaffAndSync.
     */
    private List<StaffEnrollmentTable> offlineStaffList = new ArrayList<>();
    /**
     * Reply of updateUserContact, stored by onNext and read by onCompleted.
     */
    private JsonObject userInfoResponse;
    /**
     * Size of the pending-upload list from onResume's observer; while above zero the download
     * button refuses to refresh and asks for a sync instead.
     */
    private int pendingSyncCount;
    private ImageView cameraButton;

    // Group dat file on staff list
    String groupDatFile;
    /**
     * Timestamp that goes with groupDatFile; both come from the latest server response and are
     * passed on in onCompleted.
     */
    long groupDatTimestamp;

    /**
     * Deletes the file at the path and logs whether File.delete() succeeded; a missing file only
     * logs false.
     */
    private void deleteLocalFile(String filePath) {

        File photoPath = new File(filePath);
        boolean isDeleted = photoPath.delete();

        Log.e("Delete", ".." + isDeleted);

    }

    ImageView searchButton, syncButton, downloadButton;

    /**
     * Fetches the staff list for currentDate. onNext() stores the response and onCompleted() then merges every
     * record into Room through StaffRecordSyncTask. The caller shows the loading dialog. It is
     * closed here on error or an empty list; otherwise the task for the last record closes it.
     */
    private void fetchStaffList() {
        // Emptied before the request, so until onNext replaces it staffList.size() is 0.
        if (staffList.size() > 0) {
            staffList.clear();
        }
        AppHelper.getInstance(StaffEnrollmentListActivity.this).getAuthenticatedApi().
                getStaffEnrollmentList(currentDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrganizationListDatModel>() {
                    @Override
                    public void onCompleted() {
                        if (staffToDownload.size() > 0) {
                            staffToDownload.clear();
                        }
                        // Update group dat file
                        if (!groupDatFile.isEmpty()) {
                            updateGroupDatFile(groupDatFile,groupDatTimestamp,viewModel);
                        }

                        // currentPosition is overwritten on each iteration and ends at size - 1;
                        // each task receives its own index.
                        if (staffList.size() > 0) {
                            for (int j = 0; j < staffList.size(); j++) {
                                currentPosition = j;
                                new StaffRecordSyncTask(staffList.get(j), currentPosition).execute();
                            }
                            try {
                                synchronized (staffAdapter) {
                                    staffAdapter.notifyAll();
                                }
                            } catch (Exception e) {

                            }
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }

                        if (staffList.size() == 0) {
                            ProgressBarDialog.cancelLoading();
                        }
                    }

                    @Override
                    public void onNext(OrganizationListDatModel model) {
                        // Get data from response
                        groupDatFile = model.getGroupDatFileStaff();
                        groupDatTimestamp = model.getGroupDatFileTimeStampStaff();
                        ArrayList<StaffEnrollmentTable> serverStaffList = model.getStaffEnrollmentTables();

                        if (staffList.size() > 0) {
                            staffList.clear();
                        }
                        // staffList now refers to the response's own list, so
                        // StaffRecordSyncTask's setters change those same objects.
                        staffList = serverStaffList;

                        boolean containe = false;

                        List<StaffEnrollmentTable> inactiveListData = new ArrayList<>();

                        // check inactive from table
                        for (StaffEnrollmentTable table : allStaffList) {
                            containe = false;
                            for (StaffEnrollmentTable apitable : staffList) {
                                // Matched by uuid; a local record whose uuid is absent from the
                                // server list is collected, e.g. local uuids 5 and 9 against
                                // server uuids 5 and 7 collect only 9.
                                if (table.getUuid() == apitable.getUuid()) {
                                    containe = true;
                                    break;
                                }
                            }

                            if (!containe) {
                                inactiveListData.add(table);
                            }
                        }

                        //save inactive data in DB
                        for (StaffEnrollmentTable st : inactiveListData) {
                            // Each inactive record is written on a background thread using its own
                            // local values, with the status argument set to "INACTIVE".
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ApplicationRoomDatabase.getDatabase(StaffEnrollmentListActivity.this).wordDao().
                                            updateStaffEnrollment(st.getName(), st.getGender(),
                                                    st.getEnrollmentNo(), st.getIs_enrolled(),
                                                    st.getCamera_config(), st.getEnrolled_date(), st.getIn_time(), st.getOut_time(), st.getIs_present(),
                                                    st.getUuid(), st.getImage(), st.getDatfile(), "INACTIVE",
                                                    st.getFace_image_object(), st.getFace_dat_object(), st.getEmailId(), st.getMobileNumber());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Closes the loading dialog the caller opened and passes the error message
                        // to handleApiError; exceptions thrown by that handling are swallowed.
                        ProgressBarDialog.cancelLoading();
                        try {
                            String errBody = e.getMessage();
                            new AppHelper(StaffEnrollmentListActivity.this).handleApiError(errBody);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Reads the whole file and returns it Base64-encoded with NO_WRAP, so the result has no line
     * breaks; a missing file gives "". One read() call fills the buffer and open or read failures
     * are swallowed, leaving unread bytes as zeros; only an IOException from close() reaches the
     * caller.
     */
    private String encodeFileBase64(String path) throws IOException {
        File file = new File(path).getAbsoluteFile();
        byte[] buffer;
        String encodedString = "";
        if (file.exists()) {

            int size = (int) file.length();
            buffer = new byte[size];
            BufferedInputStream buf = null;
            try {
                buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(buffer, 0, buffer.length);
            } catch (FileNotFoundException ignored) {
            } catch (IOException ignored) {
            } finally {
                if (buf != null) {
                    buf.close();
                }
            }
            encodedString = Base64.encodeToString(buffer, Base64.NO_WRAP);
        }

        return encodedString;
    }

    /**
     * Toolbar navigation listener; closes the screen the same way the back key does.
     */
    private void onBackClicked(View view) {
        this.finish();
    }

    /**
     * Requests camera and both location permissions and, once granted, routes by record state: a
     * pending local enrollment shows the sync message, is_enrolled "0" starts enrollment, "2"
     * shows the awaiting-approval message, and any other value restarts this activity with the
     * re-enrollment message. Denial is left to the permission library's default handler.
     */
    final void checkPermissionsAndEnroll(StaffEnrollmentTable table, Context context) {
        Permissions.check(this,
                new String[]{"android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"}, null, null,
                new PermissionHandler() {
                    @Override
                    public void onDenied(Context deniedContext, ArrayList<String> deniedPermissions) {
                        super.onDenied(deniedContext, deniedPermissions);
                    }

                    @Override
                    public void onGranted() {
                        if (table.getIs_Local_enrolled() != null && !table.getIs_Local_enrolled().equalsIgnoreCase("0")) {
                            // Enrollment is saved locally and still waits for sync
                            Toasty.info(context, preferences.getPref("SYNC_STAFF_MESSAGE"), Toast.LENGTH_LONG).show();
                        } else if (table.getIs_enrolled().equalsIgnoreCase("0")) {
                            // These statics survive between captures, so they are reset before any
                            // capture screen opens.
                            Staff_Face_Enroll.blinkState = 0;
                            Staff_Face_Enroll.progress = 0;
                            Staff_Face_Enroll.readyToEnroll = false;
                            Staff_Face_Enroll.photoSaved = false;
                            // The record's identity is stored in preferences before either branch
                            // below opens the next screen.
                            preferences.setPref("UUID", String.valueOf(table.getUuid()));
                            preferences.setPref("STAFF_ID", String.valueOf(table.getColumn3()));
                            preferences.setPref("POLICYSCREEN", "0");
                            if (preferences.getPrefBoolean("STAFFAADHAARCHECK")) {
                                // Offline, only an error alert is shown and enrollment does not
                                // start.
                                if (AppHelper.getInstance(context).isNetworkAvailable()) {
                                    showConsentDialog(enrollDialog, context,
                                            context.getClass().getSimpleName(), table, preferences);
                                } else {
                                    new AlertDialog.Builder(context)
                                            .setMessage(context.getResources().getString(R.string.aadhaar_authentication_error))
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            } else {
                                // This path repeats the resets, then opens the photo-ID capture
                                // (POLICYSCREEN "0" shows its consent first), which goes on to
                                // the face capture.
                                Staff_Face_Enroll.blinkState = 0;
                                Staff_Face_Enroll.progress = 0;
                                Staff_Face_Enroll.readyToEnroll = false;
                                Staff_Face_Enroll.photoSaved = false;
                                preferences.setPref("UUID", String.valueOf(table.getUuid()));
                                preferences.setPref("STAFF_ID", String.valueOf(table.getColumn3()));
                                Intent intent = new Intent(StaffEnrollmentListActivity.this, PhotoCaptureActivity.class);
                                intent.putExtra("IS_ENROLLED", table.getIs_enrolled());
                                intent.putExtra("photo_id", "");
                                intent.putExtra("is_aadhar_verified", false);
                                intent.putExtra("FROM_SCREEN", "STAFF_ENROLLMENT");
                                intent.putExtra("STUDENT_NAME", table.getName());
                                startActivity(intent);
                            }
                        } else if (table.getIs_enrolled().equalsIgnoreCase("2")) {
                            Toasty.info(context, preferences.getPref("VERIFICATION_AND_APPROVAL"), Toast.LENGTH_LONG).show();
                        } else {
                            // Starts a fresh instance of this screen and finishes the current one
                            // before showing the message.
                            Intent intent = new Intent(StaffEnrollmentListActivity.this, StaffEnrollmentListActivity.class);
                            startActivity(intent);
                            finish();
                            Toasty.info(context, preferences.getPref("REENROLLMENT_MESSAGE"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Sends the contact update. onNext() stores the reply in userInfoResponse and onCompleted() reads it. On
     * status 1 the email and mobile are saved to preferences and enrollment continues. The server
     * message is shown in both cases.
     */
    final void updateUserContact(Context context, JsonObject params, StaffEnrollmentTable table, String email, String mobileNumber) {
        // Closed again in both onCompleted and onError.
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper
                .getInstance(this)
                .getAuthenticatedApi()
                .updateStaffContact(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                        ProgressBarDialog.cancelLoading();
                        if (userInfoResponse.get("status").getAsInt() == 1) {
                            preferences.setPref("USER_EMAIL", email);
                            preferences.setPref("USER_MOBILE", mobileNumber);
                            Toasty.success(context, "" + userInfoResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            // Below API 23 the contacts are saved, but enrollment does not
                            // continue from here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissionsAndEnroll(table, context);
                            }
                        } else {
                            Toasty.error(context, "" + userInfoResponse.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JsonObject response) {
                        userInfoResponse = response;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String errBody = e.getMessage();
                            new AppHelper(StaffEnrollmentListActivity.this).handleApiError(errBody);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }

    /**
     * Posts a prepared upload payload. On a "Success" status it updates uploaded records whose
     * is_enrolled is "3" through updateStaffEnrollmentOffline with "2" and "0" and deletes their
     * photo ID file on a background thread, then refetches the server list after one second. Any
     * other status shows the server message as an error toast.
     */
    public void uploadStaffRecords(final JsonObject requestParams, Context context) {
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper
                .getInstance(context)
                .getAuthenticatedApi()
                .syncStaffEnrollment(requestParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onCompleted() {
                        ProgressBarDialog.cancelLoading();
                        // Compared case-insensitively with "Success"; successModel is the value
                        // stored by onNext.
                        if (successModel.getStatus().equalsIgnoreCase("Success")) {
                            // A local reference keeps the background loop on the uploaded list
                            // even if an observer replaces offlineStaffList meanwhile; the clear()
                            // at the end empties that same list object.
                            final List<StaffEnrollmentTable> uploadedStaffList = offlineStaffList;
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (StaffEnrollmentTable st : uploadedStaffList) {
                                        // Only records with is_enrolled "3" are updated and lose
                                        // their photo ID file; other uploaded records are left
                                        // unchanged.
                                        if (st.getIs_enrolled().equalsIgnoreCase("3")) {
                                            ApplicationRoomDatabase.getDatabase(context).wordDao().updateStaffEnrollmentOffline("2", st.getUuid(), "0");
                                            deleteLocalFile(st.getPhotoId());
                                        }
                                    }
                                    uploadedStaffList.clear();
                                }
                            });
                            synchronized (staffAdapter) {
                                staffAdapter.notifyAll();
                            }
                            // Refetches after a one-second pause on a plain thread; the finally
                            // block makes the fetch run even if the sleep is interrupted.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                    } finally {
                                        fetchStaffList();
                                    }
                                }
                            };

                            thread.start();
                            // Limits the success toast to once per sync-button press; the same
                            // flag stops further uploads from the Room observers.
                            if (!messageShown) {
                                Toasty.success(StaffEnrollmentListActivity.this, successModel.getMessage(), Toast.LENGTH_LONG).show();
                                messageShown = true;
                            }

                        } else {
                            Toasty.error(StaffEnrollmentListActivity.this, successModel.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }

                    @Override
                    public void onNext(SuccessModel r) {
                        successModel = r;
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String errBody = e.getMessage();
                            new AppHelper(StaffEnrollmentListActivity.this).handleApiError(errBody);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with no title; requestWindowFeature must come before setContentView, which
        // is why it sits here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_staff_enrollment);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        myToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbarTitle = findViewById(R.id.toolbar_name);
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);
        searchButton = findViewById(R.id.iv_search);
        downloadButton = findViewById(R.id.iv_download);
        spinnerLayout = findViewById(R.id.linear_spinner);
        searchLayout = findViewById(R.id.rel_search);
        searchEditText = findViewById(R.id.search_content);
        syncButton = findViewById(R.id.sync);
        emptyText = findViewById(R.id.tv_empty_enrollment);
        cameraButton = findViewById(R.id.iv_camera);
        recyclerView = findViewById(R.id.recyclerview);
        bannerText = findViewById(R.id.tv_banner);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new GridDividerDecoration(this));
        preferences = new MySharedPreference(this);
        File datFilePath = new File(getApplicationInfo().dataDir, AppHelper.datFilesPath
                + "/STAFF/" + preferences.getPref("CLASS_SECTION_ID") + "/" + preferences.getPref("SCHOOL_ID") + ".dat").getAbsoluteFile();

        bannerText.setText(preferences.getPref("STAFF_EN_BANNER"));
        bannerText.setSelected(true);
        searchEditText.setHint("Search Staff");
        toolbarTitle.setText(getResources().getString(R.string.staffenrollment));
        syncDialog = new Dialog(this);
        // requestFeature on each dialog window must come before the dialog's content is set, which
        // the openers do later.
        syncDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        syncDialog.setCancelable(true);

        editProfileDialog = new Dialog(this);
        editProfileDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        editProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editProfileDialog.setCancelable(true);

        updateDialog = new Dialog(this);
        updateDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateDialog.setCancelable(true);

        enrollDialog = new Dialog(this);
        enrollDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        enrollDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        enrollDialog.setCancelable(true);
        enrollDialog.getWindow().setGravity(Gravity.CENTER);
        // Overrides the true set above, so enrollDialog closes only from its own controls.
        enrollDialog.setCancelable(false);

        myToolbar.setNavigationOnClickListener(this::onBackClicked);

        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Log.d("Current Date::", currentDate);
        // Registers this screen for the application's inactivity logout, which onUserInteraction
        // restarts; any failure here, such as a different Application class, is ignored.
        try {
            ((MyApplication) getApplication()).setLogoutListener(StaffEnrollmentListActivity.this);
            ((MyApplication) getApplication()).scheduleLogout();
        } catch (Exception e) {

        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search field and the spinner row share the same space, and the button
                // toggles which of them is visible.
                if (searchLayout.getVisibility() == View.VISIBLE) {

                    searchLayout.setVisibility(View.GONE);
                    spinnerLayout.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                    spinnerLayout.setVisibility(View.GONE);
                }

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraSwitcher cameraSwitcher = new CameraSwitcher(StaffEnrollmentListActivity.this);
                cameraSwitcher.cameraSwitchDialog();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While pendingSyncCount is above zero the refresh is refused and the message
                // includes the count, e.g. 3 records pending.
                if (pendingSyncCount > 0) {
                    new AlertDialog.Builder(StaffEnrollmentListActivity.this).setMessage(getResources().getString(R.string.sync_enroll_staff_records) + pendingSyncCount + getResources().getString(R.string.attendance_label))
                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            })
                            .show();
                } else {
                    if (AppHelper.getInstance(StaffEnrollmentListActivity.this).isNetworkAvailable()) {
                        try {
                            ProgressBarDialog.showLoadingDialog(StaffEnrollmentListActivity.this);
                            fetchStaffList();
                        } catch (Exception ignored) {
                        }
                    } else {
                        Toasty.error(StaffEnrollmentListActivity.this, R.string.Error_Network, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (staffAdapter != null) {
                    try {
                        // The query is lower-cased here and the adapter lower-cases names and ids
                        // before a contains test, so typing "12" matches staff id 4512.
                        staffAdapter.getFilter().filter(s.toString().toLowerCase());
                    } catch (Exception ignored) {
                    }
                }
            }
        });


        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flag allows one upload for this press.
                messageShown = false;
                loadOfflineStaffAndSync();

            }
        });


    }

    /**
     * Observes the pending-upload query and, on each emission while messageShown is false, builds
     * and sends the upload; an empty result shows the "not available" toast once. Each press
     * registers a new observer tied to the activity's lifecycle, and messageShown keeps these
     * observers from uploading again after a result has been shown.
     */
    private void loadOfflineStaffAndSync() {
        if (AppHelper.getInstance(StaffEnrollmentListActivity.this).isNetworkAvailable()) {
            viewModel.getAllEnrolledStaffList(
                            "1", preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), "ACTIVE")
                    .observe(StaffEnrollmentListActivity.this, new Observer<List<StaffEnrollmentTable>>() {
                        @Override
                        public void onChanged(List<StaffEnrollmentTable> staffTables) {
                            offlineStaffList = staffTables;
                            if (offlineStaffList.size() > 0) {
                                if (!messageShown) {
                                    try {
                                        uploadOfflineRecords();
                                    } catch (IOException ignored) {
                                    }
                                }
                            } else {
                                if (!messageShown) {
                                    messageShown = true;
                                    Toasty.info(StaffEnrollmentListActivity.this, "Offline data not available", Toast.LENGTH_SHORT).show();
                                }

                            }

                        }
                    });
        } else {
            Toasty.warning(StaffEnrollmentListActivity.this, "Please Turn on Internet Inorder To Sync Locally Saved Data", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the sync payload: school id, MAC, district and serial number from preferences, plus a
     * data array with one object per pending record holding its uuid, the local image as JPEG
     * Base64, the stored template string, the optional photo ID image and, when the dat file
     * exists, its bytes with pp_id and the verification flag.
     */
    private void uploadOfflineRecords() throws IOException {
        if (offlineStaffList.size() > 0) {
            JsonArray jsonArray = new JsonArray();
            JsonObject mainJSONObject = new JsonObject();
            mainJSONObject.addProperty("school_id", preferences.getPref("SCHOOL_ID"));
            mainJSONObject.addProperty("mac_address", preferences.getPref("MAC_AADDRESS") + "");
            mainJSONObject.addProperty("district_id", preferences.getPref("DISTRICT_ID"));
            mainJSONObject.addProperty("sno", preferences.getPref("SNO"));
            BufferedInputStream buf = null;
            for (int i = 0; i < offlineStaffList.size(); i++) {
                JsonObject internalJSONObject = new JsonObject();
                internalJSONObject.addProperty("uuid", offlineStaffList.get(i).getUuid() + "");
                // The photo ID is added only when a path is stored; an empty string skips it.
                if (!offlineStaffList.get(i).getPhotoId().equalsIgnoreCase("")) {
                    File photoPath = new File(offlineStaffList.get(i).getPhotoId());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap image = BitmapFactory.decodeFile(photoPath.getAbsolutePath());
                    // Quality 30 reduces the encoded size; Base64.DEFAULT inserts line breaks,
                    // unlike the NO_WRAP used for dat files.
                    image.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    byte[] bArray = stream.toByteArray();
                    String base64ImageString = Base64.encodeToString(bArray, Base64.DEFAULT);
                    internalJSONObject.addProperty("photo_id", base64ImageString);
                }
                File imagePath = new File(offlineStaffList.get(i).getLocal_image_path());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap image = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
                image.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                byte[] bArray = stream.toByteArray();
                String base64ImageString = Base64.encodeToString(bArray, Base64.DEFAULT);

                internalJSONObject.addProperty("image", base64ImageString);
                Log.e("========= ", "----------- " + offlineStaffList.get(i).getBase64ImageString());
                internalJSONObject.addProperty("chbase64template", offlineStaffList.get(i).getBase64ImageString());

                File file = new File(offlineStaffList.get(i).getLocal_dat_path()).getAbsoluteFile();
                // pp_id and is_aadhar_verified are sent only together with a dat file; without one
                // the object carries just uuid, images and template.
                if (file.exists()) {

                    int size = (int) file.length();
                    byte[] buffer = new byte[size];

                    // buf is reused across records and closed in finally after each file read.
                    try {
                        buf = new BufferedInputStream(new FileInputStream(file));
                        buf.read(buffer, 0, buffer.length);
                    } catch (IOException ignored) {
                    } finally {
                        if (buf != null) {
                            buf.close();
                        }
                    }
                    String encodedString = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    internalJSONObject.addProperty("datFile", encodedString);
                    internalJSONObject.addProperty("pp_id", offlineStaffList.get(i).getColumn2());
                    internalJSONObject.addProperty("is_aadhar_verified", offlineStaffList.get(i).isIs_aadhar_verified());

                }
                jsonArray.add(internalJSONObject);
            }

            mainJSONObject.add("data", jsonArray);
            // Skipped once messageShown is true, so an observer emission after a completed sync
            // does not resend.
            if (!messageShown) {
                uploadStaffRecords(mainJSONObject, StaffEnrollmentListActivity.this);
            }
        } else {
            Toasty.info(StaffEnrollmentListActivity.this, "Offline data not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delegates to AppHelper.downloadGroupDatIfNeeded, which receives the file name, timestamp,
     * view model and preferences.
     */
    private void updateGroupDatFile(String groupDatFile, long groupDatFileTimeStamp, ApplicationViewModel viewModel) {

        AppHelper.downloadGroupDatIfNeeded(viewModel,groupDatFile,groupDatFileTimeStamp,preferences,this);


    }

    @Override
    protected void onPause() {
        if (responseReceiver != null) {
            try {
                unregisterReceiver(responseReceiver);
            } catch (IllegalArgumentException ignored) {
                // Receiver is only registered when onResume passed its checks
            }
        }
        preferences.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!checkLogoutTimeout(StaffEnrollmentListActivity.this, preferences)) {
            if (isAutoTimeEnabled(StaffEnrollmentListActivity.this)) {
                viewModel.getAllEnrolledStaffList(
                                "1", preferences.getPref("SCHOOL_ID"), preferences.getPref("DISTRICT_ID"), "ACTIVE")
                        .observe(StaffEnrollmentListActivity.this, new Observer<List<StaffEnrollmentTable>>() {
                            @Override
                            public void onChanged(List<StaffEnrollmentTable> staffTables) {
                                offlineStaffList = staffTables;
                                // Each emission updates both the list and the count the download
                                // button checks.
                                pendingSyncCount = staffTables.size();
                            }
                        });

                if (AppHelper.getInstance(StaffEnrollmentListActivity.this).isNetworkAvailable()) {
                    ProgressBarDialog.showLoadingDialog(StaffEnrollmentListActivity.this);
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressBarDialog.cancelLoading();
                                    // With pending records the user is asked to sync first; the
                                    // server fetch only happens when nothing is pending.
                                    if (offlineStaffList.size() > 0) {
                                        if (!syncDialog.isShowing()) {


                                            syncDialog.getWindow().setGravity(Gravity.CENTER);
                                            syncDialog.setContentView(R.layout.dialog_sync);
                                            TextView subjectBody = syncDialog.findViewById(R.id.txt_subject_body);
                                            Button okButton = syncDialog.findViewById(R.id.btn_ok);
                                            TextView recordTextView = syncDialog.findViewById(R.id.tv_rec);
                                            recordTextView.setText(offlineStaffList.size() + "\n Records");
                                            recordTextView.setText(offlineStaffList.size() + "\n Records");
                                            subjectBody.setText(preferences.getPref("SYNC_STAFF_MESSAGE"));

                                            okButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    syncDialog.dismiss();
                                                    // Builds the same payload as uploadOfflineRecords,
                                                    // except the dat file goes through encodeFileBase64,
                                                    // so a missing file still sends datFile as "" with
                                                    // pp_id and the verification flag; this path also
                                                    // uploads without checking messageShown.
                                                    JsonArray jsonArray = new JsonArray();
                                                    JsonObject mainJSONObject = new JsonObject();
                                                    mainJSONObject.addProperty("school_id", preferences.getPref("SCHOOL_ID"));
                                                    mainJSONObject.addProperty("mac_address", preferences.getPref("MAC_AADDRESS") + "");
                                                    mainJSONObject.addProperty("district_id", preferences.getPref("DISTRICT_ID"));
                                                    mainJSONObject.addProperty("sno", preferences.getPref("SNO"));
                                                    for (int i = 0; i < offlineStaffList.size(); i++) {
                                                        JsonObject internalJSONObject = new JsonObject();
                                                        internalJSONObject.addProperty("uuid", offlineStaffList.get(i).getUuid() + "");
                                                        if (!offlineStaffList.get(i).getPhotoId().isEmpty()) {
                                                            File photoPath = new File(offlineStaffList.get(i).getPhotoId());
                                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                            Bitmap image = BitmapFactory.decodeFile(photoPath.getAbsolutePath());
                                                            image.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                                                            byte[] bArray = stream.toByteArray();
                                                            String base64ImageString = Base64.encodeToString(bArray, Base64.DEFAULT);
                                                            internalJSONObject.addProperty("photo_id", base64ImageString);
                                                        }

                                                        File imagePath = new File(offlineStaffList.get(i).getLocal_image_path());
                                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                        Bitmap image = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
                                                        image.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                                                        byte[] bArray = stream.toByteArray();
                                                        String base64ImageString = Base64.encodeToString(bArray, Base64.DEFAULT);

                                                        internalJSONObject.addProperty("image", base64ImageString);
                                                        internalJSONObject.addProperty("chbase64template", offlineStaffList.get(i).getBase64ImageString());
                                                        //Handle File is not found

                                                        try {
                                                            String encodedString = encodeFileBase64(offlineStaffList.get(i).getLocal_dat_path());
                                                            internalJSONObject.addProperty("datFile", encodedString);
                                                            internalJSONObject.addProperty("pp_id", offlineStaffList.get(i).getColumn2());
                                                            internalJSONObject.addProperty("is_aadhar_verified", offlineStaffList.get(i).isIs_aadhar_verified());
                                                        } catch (IOException ignored) {
                                                        }
                                                        jsonArray.add(internalJSONObject);
                                                    }
                                                    mainJSONObject.add("data", jsonArray);
                                                    uploadStaffRecords(mainJSONObject, StaffEnrollmentListActivity.this);
                                                }
                                            });


                                            // Set before show() so the animation applies to this
                                            // showing.
                                            syncDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
                                            syncDialog.show();
                                        }
                                    } else {
                                        try {
                                            ProgressBarDialog.showLoadingDialog(StaffEnrollmentListActivity.this);
                                            fetchStaffList();
                                        } catch (Exception ignored) {
                                        }
                                    }

                                }
                            }, 500);

                }
                // Runs on every resume, so the Room list is shown even offline.
                loadStaffData();
                registerReceiver(responseReceiver, new IntentFilter("com.rnit.nhmfrs"));
            }
        }
    }

    @Override
    public void onStop() {
        // After onPause has already unregistered, this throws IllegalArgumentException, which is
        // ignored.
        try {
            unregisterReceiver(responseReceiver);
        } catch (Exception ignored) {

        }
        super.onStop();
    }

    /**
     * Shows download progress from broadcasts whose "per" extra is an index compared with
     * AppHelper.staffEnrollments.size() - 1. The first broadcast only creates the dialog; later
     * ones show it. When the index reaches size - 1 or size, the queue is cleared and both dialogs
     * close: with 5 queued records, per 0 to 3 move the bar and 4 finishes. A broadcast without
     * "per" reads -1, which finishes only when the queue is empty.
     */
    public class ResponseReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            int perc = intent.getIntExtra("per", -1);

            if (downloadDialog == null) {
                downloadDialog = new Dialog(context);
                downloadDialog.setContentView(R.layout.download_progress_dialog);
                progressBar = downloadDialog.findViewById(R.id.pb_id);
                // The maximum comes from the queue size when the dialog is first created.
                progressBar.setMax(AppHelper.staffEnrollments.size() - 1);
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadPercentText = downloadDialog.findViewById(R.id.tv_id);
            } else if ((downloadDialog != null) && !downloadDialog.isShowing() && (perc !=
                    AppHelper.staffEnrollments.size() - 1)) {
                downloadDialog.show();
            }

            if (perc == AppHelper.staffEnrollments.size() - 1 ||
                    AppHelper.staffEnrollments.size() == perc) {
                // Clearing the shared queue lets isQueuedForDownload accept the same records again
                // on a later refresh.
                AppHelper.staffEnrollments.clear();
                downloadDialog.cancel();
                downloadDialog.dismiss();
                ProgressBarDialog.cancelLoading();
            } else {
                try {
                    progressBar.setProgress(perc);
                    downloadPercentText.setText(perc + "");
                } catch (Exception ignored) {
                }

            }
        }
    }

    public void loadStaffData() {

        viewModel.getAllEnrolledStaffListData(preferences.getPref("SCHOOL_ID"),
                        preferences.getPref("DISTRICT_ID"), "ACTIVE")
                .observe(this, new Observer<List<StaffEnrollmentTable>>() {
                    @Override
                    public void onChanged(List<StaffEnrollmentTable> staffEnrollments) {
                        if (allStaffList.size() > 0) {
                            allStaffList = new ArrayList<>();
                        }
                        if (staffEnrollments.size() > 0) {
                            allStaffList = staffEnrollments;
                            staffAdapter = new StaffAdapter(StaffEnrollmentListActivity.this, staffEnrollments);
                            recyclerView.setLayoutManager(new LinearLayoutManager(StaffEnrollmentListActivity.this));
                            recyclerView.setAdapter(staffAdapter);
                        }
                    }
                });
    }

    /**
     * allStaff is the full list and shownStaff the shown one; both start as the same
     * object. Each position returns its own view type, so holders are never reused between
     * positions.
     */
    public class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.StaffViewHolder> implements Filterable {
        List<StaffEnrollmentTable> allStaff = new ArrayList<>();
        List<StaffEnrollmentTable> shownStaff = new ArrayList<>();
        /**
         * The activity; listeners use it for the network check and as the context for the contact
         * update.
         */
        Context context;

        public StaffAdapter(Context context, List<StaffEnrollmentTable> mList) {
            this.context = context;
            allStaff = mList;
            shownStaff = mList;
        }

        @Override
        public int getItemCount() {
            return shownStaff.size();
        }

        @Override
        public Filter getFilter() {
            // performFiltering runs on the Filter's worker thread and publishResults on the main
            // thread, where shownStaff is swapped.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence str) {
                    FilterResults filterResults = new FilterResults();
                    // A null or empty query restores the full list.
                    if (str == null || str.length() == 0) {
                        filterResults.values = allStaff;
                        filterResults.count = allStaff.size();
                    } else {
                        List<StaffEnrollmentTable> mFilteredList = new ArrayList<>();
                        for (StaffEnrollmentTable staff : allStaff) {
                            // str arrives already lower-cased from the search watcher, while names
                            // and ids are lowered here, e.g. "ab" matches the name "LAB Staff".
                            if (staff.getName().toLowerCase(Locale.ENGLISH).contains(str) ||
                                    String.valueOf(staff.getColumn3()).toLowerCase(Locale.ENGLISH).contains(str)) {
                                mFilteredList.add(staff);
                            }
                        }
                        filterResults.values = mFilteredList;
                        filterResults.count = mFilteredList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    shownStaff = (ArrayList<StaffEnrollmentTable>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public void onBindViewHolder(StaffViewHolder holder, int position) {
            StaffEnrollmentTable staff = shownStaff.get(position);
            holder.nameText.setText(staff.getName());
            holder.uuidText.setText(String.valueOf(staff.getColumn3()));


            // Records not enrolled, or without an image URL, get the default user11 picture.
            if ((!staff.getImage().equalsIgnoreCase("")) && (staff.getIs_enrolled().equalsIgnoreCase("1"))) {
                File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath
                        + "/STAFF/DOWNLOAD/" + staff.getImage().substring(staff.getImage().lastIndexOf('/') + 1)).getAbsoluteFile();
                if (!imageFile.exists()) {
                    try {
                        Picasso.get().load(staff.getImage())
                                .error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11).into(holder.photoView);
                    } catch (Exception ignored) {

                    }

                } else {
                    try {
                        Picasso.get().load(imageFile)
                                .error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11).into(holder.photoView);
                    } catch (Exception ignored) {
                    }


                }

            } else {
                holder.photoView.setImageResource(R.drawable.user11);
            }


            // A null or "0" local flag shows the server state ("1" enrolled, "2" awaiting
            // approval, anything else not enrolled); any other local flag shows the in-progress
            // icon, e.g. local "1" with is_enrolled "0" gives face_progress.
            if (staff.getIs_Local_enrolled() == null) {

                if (staff.getIs_enrolled().toString().equalsIgnoreCase("1")) {

                    holder.statusIcon.setBackgroundResource(R.drawable.face_ac);
                } else if (staff.getIs_enrolled().toString().equalsIgnoreCase("2")) {

                    holder.statusIcon.setBackgroundResource(R.drawable.ic_face_approval);
                } else {

                    holder.statusIcon.setBackgroundResource(R.drawable.face_iac);
                }
            } else {

                if (staff.getIs_Local_enrolled().equalsIgnoreCase("0")) {

                    if (staff.getIs_enrolled().toString().equalsIgnoreCase("1")) {
                        holder.statusIcon.setBackgroundResource(R.drawable.face_ac);
                    } else if (staff.getIs_enrolled().toString().equalsIgnoreCase("2")) {

                        holder.statusIcon.setBackgroundResource(R.drawable.ic_face_approval);
                    } else {

                        holder.statusIcon.setBackgroundResource(R.drawable.face_iac);
                    }
                } else {

                    holder.statusIcon.setBackgroundResource(R.drawable.face_progress);
                }

            }

            // A new listener per bind carries this exact record, so a tap acts on the row's
            // current item even after filtering.
            holder.rowLayout.setOnClickListener(new EditProfileClickListener(this, StaffEnrollmentListActivity.this, staff));
        }

        @Override
        public StaffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root's XML layout params are not applied.
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enroll_students, null);
            return new StaffViewHolder(listItem);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        public class StaffViewHolder extends RecyclerView.ViewHolder {

            TextView uuidText, nameText;
            ImageView photoView, statusIcon;
            RelativeLayout rowLayout;


            public StaffViewHolder(View itemView) {
                super(itemView);

                uuidText = itemView.findViewById(R.id.uuid);
                nameText = itemView.findViewById(R.id.student_name);
                statusIcon = itemView.findViewById(R.id.enroll_status);
                photoView = itemView.findViewById(R.id.profilepic);
                rowLayout = itemView.findViewById(R.id.rel_main);
            }
        }
    }

    /**
     * Merges one server record into Room on a background thread. A record not yet stored is
     * inserted as ACTIVE with the current district and queued if enrolled; an existing one has its
     * files checked, its attendance fields merged with the local values and its other fields
     * overwritten from the server. onPostExecute of the last position's task starts the download
     * service or closes the loading dialog.
     */
    private class StaffRecordSyncTask extends AsyncTask<Void, Void, Boolean> {

        StaffEnrollmentTable table;
        int position;

        public StaffRecordSyncTask(StaffEnrollmentTable table, int position) {
            this.table = table;
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            synchronized (table) {
                // Looked up by uuid, organization and the DISTRICT_ID preference parsed as an int,
                // which throws NumberFormatException if that preference is not numeric.
                if (!viewModel.getStaffRecordExistsInDb(table.getUuid(), table.getOrganization_id(),
                        Integer.parseInt(preferences.getPref("DISTRICT_ID")))) {
                    table.setDistrict_id(Integer.parseInt(preferences.getPref("DISTRICT_ID")));
                    table.setMobileNumber(table.getMobileNumber());
                    table.setColumn1("ACTIVE");

                    try {
                        if (table.getIs_enrolled().equalsIgnoreCase("1")) {
                            // A new record with is_enrolled "1" is queued without any file check.
                            staffToDownload.add(table);
                        }
                    } catch (Exception ignored) {

                    }
                    viewModel.insertStaffEnrollmentList(table);
                } else {

                    // Queue missing or changed files for download, remove files of staff that are not enrolled
                    if (table.getIs_enrolled().equalsIgnoreCase("1")) {
                        // For uuid 42 the files checked are STAFF/DOWNLOAD/42.jpg and 42.dat under
                        // the app data dir plus datFilesPath.
                        File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath
                                + "/STAFF/DOWNLOAD/" + table.getUuid() + ".jpg").getAbsoluteFile();
                        File datFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath
                                + "/STAFF/DOWNLOAD/" + table.getUuid() + ".dat").getAbsoluteFile();

                        // Get old image object name and dat object name
                        String oldImageObject = viewModel.getStaffImageObject(String.valueOf(table.getUuid()), table.getOrganization_id());
                        String oldDatObject = viewModel.getStaffDatObject(String.valueOf(table.getUuid()), table.getOrganization_id());

                        // Queued when either file is missing or the stored image or dat object
                        // name differs from the server's, ignoring case, so a changed object name
                        // triggers a download even when both files exist.
                        if (!imageFile.exists() || !datFile.exists() ||
                                !oldImageObject.equalsIgnoreCase(table.getFace_image_object()) ||
                                !oldDatObject.equalsIgnoreCase(table.getFace_dat_object())) {
                            staffToDownload.add(table);
                        }
                    } else if (table.getIs_enrolled().equalsIgnoreCase("0")) {
                        File imageFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath
                                + "/STAFF/DOWNLOAD/" + table.getImage().substring(table.getImage().lastIndexOf('/') + 1)).getAbsoluteFile();
                        File datFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath
                                + "/STAFF/DOWNLOAD/" + table.getUuid() + ".dat").getAbsoluteFile();
                        // Records with is_enrolled "0" lose any downloaded image and dat file; a
                        // missing one only makes deleteLocalFile log false.
                        if (imageFile.exists() || datFile.exists()) {
                            deleteLocalFile(imageFile.getAbsolutePath());
                            deleteLocalFile(datFile.getAbsolutePath());
                        }
                    }
                    //Fetching the inTime, outTime and isPresent for comparing with the value from server table. If inTime or outTime is empty , then it will set the table value instead of comparing with server table.
                    //isPresent keeps the local value unless it is "0", then the server value is used.
                    String inTime = viewModel.getInTime(table.getUuid(), table.getOrganization_id());
                    String outTime = viewModel.getOutTime(table.getUuid(), table.getOrganization_id());
                    String isPresent = viewModel.getIsPresent(table.getUuid(), table.getOrganization_id());
                    // Besides the empty case, the server in-time replaces the local one when the
                    // difference is below zero and the server out-time when it is above zero; a
                    // zero difference keeps both local values.
                    long inTimeComparison = AppHelper.getInstance(StaffEnrollmentListActivity.this).getTimeDifferenceFromStrings(inTime, table.getIn_time());
                    long outTimeComparison = AppHelper.getInstance(StaffEnrollmentListActivity.this).getTimeDifferenceFromStrings(outTime, table.getOut_time());
                    String isPresentValue = isPresent;
                    String inTimeValue = inTime;
                    String outTimeValue = outTime;
                    if (isPresent.equalsIgnoreCase("0")) {
                        isPresentValue = table.getIs_present();
                    }
                    if (inTime.isEmpty() || inTimeComparison < 0L) {
                        inTimeValue = table.getIn_time();
                    }
                    if (outTime.isEmpty() || outTimeComparison > 0L) {
                        outTimeValue = table.getOut_time();
                    }

                    // Status is forced to ACTIVE, so a record marked INACTIVE earlier becomes
                    // active again once the server lists it.
                    ApplicationRoomDatabase.getDatabase(StaffEnrollmentListActivity.this).wordDao().
                            updateStaffEnrollment(table.getName(), table.getGender(),
                                    table.getEnrollmentNo(), table.getIs_enrolled(),
                                    table.getCamera_config(), table.getEnrolled_date(), inTimeValue, outTimeValue, isPresentValue,
                                    table.getUuid(), table.getImage(), table.getDatfile(), "ACTIVE",
                                    table.getFace_image_object(), table.getFace_dat_object(), table.getEmailId(), table.getMobileNumber());
                }
                // The result is unused; onPostExecute decides only from position and the queues.
                return null;
            }
        }


        /**
         * Searches the shared AppHelper.staffEnrollments queue, comparing uuids as strings, so a
         * record still waiting from an earlier pass is not added twice.
         */
        private boolean isQueuedForDownload(StaffEnrollmentTable staff) {
            for (StaffEnrollmentTable queued : AppHelper.staffEnrollments) {
                if (String.valueOf(queued.getUuid()).equals(String.valueOf(staff.getUuid()))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean avoid) {
            // Only the task at position staffList.size() - 1 acts, e.g. the fifth of five;
            // AsyncTask.execute() runs tasks one after another, so every earlier task has finished
            // and staffToDownload is complete. It appends new records to the shared queue and
            // starts DownloadStaffDatFiles with the download folder.
            if (staffToDownload.size() > 0 && position == (staffList.size() - 1)) {
                String path = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
                Intent msgIntent = new Intent(getApplicationContext(), DownloadStaffDatFiles.class);
                for (StaffEnrollmentTable st : staffToDownload) {
                    if (!isQueuedForDownload(st)) {
                        AppHelper.staffEnrollments.add(st);
                    }
                }

                msgIntent.putExtra("path", path);
                startService(msgIntent);
            } else {
                // With nothing queued this pass, the last task closes the loading dialog; if the
                // shared queue still holds records from an earlier pass, the dialog is left for
                // ResponseReceiver to close.
                if ((AppHelper.staffEnrollments.size() == 0 && position == (staffList.size() - 1))) {
                    try {
                        ProgressBarDialog.cancelLoading();
                    } catch (Exception ignored) {
                    }

                }

            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(StaffEnrollmentListActivity.this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }


}
