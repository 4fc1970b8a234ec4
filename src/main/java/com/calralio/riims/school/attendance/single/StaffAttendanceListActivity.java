/*
 * Shows a searchable list of a school's enrolled staff and starts face attendance for one chosen
 * person once a shift, a punch type and, for next-day shifts, a date have been picked. Staff rows
 * come from a Room-backed view model. When the local list is empty, or the download button is
 * pressed with nothing pending, the server list is fetched and StaffSyncTask reconciles each
 * record with the database. Staff whose face files are absent or out of date go to a download
 * service, and ResponseReceiver shows its progress broadcasts. Pending attendance rows are loaded
 * in onResume and by the download button, then posted by syncAttendance, which marks them synced
 * on success. The chosen staff, shift, punch and date reach the face screen through shared
 * preferences, not intent extras.
 */
package com.calralio.riims.school.attendance.single;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.facerecognition.filedownload.DownloadStaffDatFiles;
import com.calralio.riims.models.PunchTypeMaster;
import com.calralio.riims.models.RoosterTypeMaster;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.staff_db.OrganizationListDatModel;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.school.attendance.multiple.StaffPotraitAttendance;
import com.calralio.riims.school.attendance.multiple.landscape.StaffLandscapeIdentify;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.staff.attendance.StaffManualAttendance;
import com.calralio.riims.util.CameraSwitcher;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.GridDividerDecoration;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.google.android.gms.location.LocationServices;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Activity that also receives location updates through GetUpdatedLocationListener. Its fields
 * carry state between dialogs, observers and background tasks, so most of the flow depends on the
 * order in which those callbacks fire.
 */
public class StaffAttendanceListActivity extends BaseActivity implements GetUpdatedLocationListener {
    EditText searchEditText;
    StaffAdapter adapter;
    MySharedPreference prefs;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    TextView progressText, toolbarName, bannerText;
    ImageView ivGroup, cameraButton, manualButton, downloadButton;

    /**
     * Staff records that StaffSyncTask found needing their photo or dat file fetched. Background
     * tasks add to it, the last task hands it to AppHelper.staffEnrollments, and ResponseReceiver
     * sizes its progress bar from it. It is cleared when a new server load starts and when the
     * final progress broadcast arrives.
     */
    ArrayList<StaffEnrollmentTable> staffToDownload = new ArrayList<>();

    /**
     * Registered in onResume and unregistered in both onPause and onStop. Each unregister is
     * wrapped in a try, so calling it on a receiver that is not registered does nothing.
     */
    ResponseReceiver receiver = new ResponseReceiver();
    ApplicationViewModel viewModel;
    /**
     * Filled by loadPendingTransactions from each emission of the unsynced-rows query.
     * transactionList is the copy that both sync paths read, and syncAttendance empties it after
     * the server confirms.
     */
    private List<StaffAttendanceTransactionTable> pendingTransactions = new ArrayList<>();
    private List<StaffAttendanceTransactionTable> transactionList = new ArrayList<>();

    /**
     * Static and public, so other screens see the same list. loadEnrolledAttendance replaces it on
     * every database emission, and loadStaffFromServer rebuilds it from the server response. It is
     * passed as the "StaffList" extra to the group screens and decides whether manual attendance
     * may open.
     */
    public static List<StaffEnrollmentTable> enrolledStaffList = new ArrayList<>();
    /**
     * Absent staff for the manual-attendance button, filled by that button's observer before its
     * worker thread reads it.
     */
    private List<StaffEnrollmentTable> absentList = new ArrayList<>();
    private int requestCode = 2;
    /**
     * Metres between the stored school coordinates and the latest reported position.
     * getUpdatedLocation sets it only when geofencing is enabled.
     */
    float distance;
    private int position;
    /**
     * Last SuccessModel from onNext. onCompleted reads it to decide whether the posted rows are
     * marked synced.
     */
    private SuccessModel response;
    /**
     * Created on the first progress broadcast and set back to null after the last one, so the next
     * download builds a fresh dialog sized to its own queue.
     */
    Dialog downloadDialog;
    private Dialog syncDialog;
    /**
     * currentDate is the date sent with the staff request. groupDatFile and its timestamp come
     * from the server and are passed to downloadGroupDatIfNeeded once the request completes.
     */
    String currentDate, groupDatFile;
    long groupDatTimeStamp;
    /**
     * shiftId and punchId stay 0 until the user picks them; proceed refuses while either is 0, and
     * both are reset when the roster dialog is dismissed or back is pressed. nextDay comes from
     * the chosen roster type, and any value other than 0 sends the user to the date dialog.
     */
    int shiftId, punchId, nextDay, enrolledCount;
    /**
     * Read from preferences. Radio button ids in the roster and punch groups are the list indexes,
     * so the change listeners index these lists with checkedId.
     */
    List<RoosterTypeMaster> roosterTypes = new ArrayList<>();
    List<PunchTypeMaster> punchTypes = new ArrayList<>();
    /**
     * Built once in onCreate and reused for every selection, so their listeners and radio state
     * carry over between uses.
     */
    private Dialog groupDialog, roosterDialog, dayCheckDialog;
    /**
     * Staff tapped in the list, set only after permissions are granted. The radio listeners and
     * the proceed and date handlers read its in time, uuid and presence.
     */
    StaffEnrollmentTable selectedStaff;
    RadioGroup rosterGroup, punchGroup;
    private RadioGroup dateGroup;
    CardView proceedCard;
    /**
     * Raised around clearCheck calls. Clearing a RadioGroup fires onCheckedChanged with -1, and
     * without these flags the listeners would index the type lists with -1 or read a null button.
     */
    private boolean ignoreRosterCheck = false, ignoreDateCheck = false, ignorePunchCheck = false;
    /**
     * Label of the picked date radio button. It is reset to empty each time the date dialog opens,
     * and OK refuses while it is empty.
     */
    private String selectedDate = "";
    /**
     * onResume runs on every return to the screen. This flag makes sure the enrolled-staff
     * observers are attached once per activity instance, not stacked.
     */
    private boolean enrolledObserversAdded = false;

    /**
     * Builds views and dialogs once, fills the roster and punch radio groups from preferences and
     * wires every click and change listener. Loading data and syncing are left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Removing the title and going fullscreen must happen before setContentView, or the window
        // feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_student_attendance_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The view model is scoped to this activity, so every observer below shares it and stops
        // with the activity's lifecycle.
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // setDisplayHomeAsUpEnabled supplies the navigation icon that is tinted white here. The
        // toolbar's navigation listener then closes the screen.
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        syncDialog = new Dialog(this);
        syncDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        syncDialog.setCancelable(true);
        syncDialog.getWindow().setGravity(Gravity.CENTER);
        syncDialog.setContentView(R.layout.dialog_sync);
        // currentDate is today in yyyy-MM-dd, in the device's default time zone.
        // loadStaffFromServer sends it to getStaffEnrollmentList.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        currentDate = sdf.format(new Date());

        prefs = new MySharedPreference(this);
        AppHelper.getInstance(this).isNetworkAvailable();


        LocationServices.getFusedLocationProviderClient(this);
        toolbarName = findViewById(R.id.toolbar_name);
        TextView submit = findViewById(R.id.submit);
        searchEditText = findViewById(R.id.search_content);
        searchEditText.setHint("Search Staff");
        manualButton = findViewById(R.id.manual);
        ivGroup = findViewById(R.id.group);
        cameraButton = findViewById(R.id.iv_camera);
        downloadButton = findViewById(R.id.iv_download);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));  // Attach the layout manager to the recycler view
        recyclerView.addItemDecoration(new GridDividerDecoration(this));
        AppHelper.getInstance(this).getCurrentDate();
        bannerText = findViewById(R.id.tv_banner);
        bannerText.setText(prefs.getPref("STUDENT_AT_BANNER"));
        bannerText.setSelected(true);

        toolbarName.setText(getResources().getString(R.string.staffattendance));


        toolbar.setNavigationOnClickListener(view -> closeActivity(view));

        // Loads the cached type lists first. The roster-dialog setup further down reads them again
        // before it builds the radio buttons.
        if (prefs.getRoosterTypeList("ROOSTERLIST") != null)
            roosterTypes = prefs.getRoosterTypeList("ROOSTERLIST");
        if (prefs.getRoosterTypeList("PUNCHESLIST") != null)
            punchTypes = prefs.getPunchTypeTypeList("PUNCHESLIST");
        // Opens the CameraSwitcher dialog so the user can pick which camera the attendance screens
        // use.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraSwitcher cameraSwitcher = new CameraSwitcher(StaffAttendanceListActivity.this);
                cameraSwitcher.cameraSwitchDialog();
            }
        });


        // Shows a spinner and fetches active absentees for this school from the view model. A
        // worker thread then waits for that data and picks one outcome: a toast when no staff are
        // enrolled, StaffManualAttendance with the absent list, or a toast saying attendance is
        // already taken.
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ProgressBarDialog.showLoadingDialog(StaffAttendanceListActivity.this);
                // The latch counts down on the observer's first emission. Later emissions only
                // overwrite absentList and count an already-open latch down again.
                final CountDownLatch absentLoaded = new CountDownLatch(1);
                viewModel.getstaffAbsentess("1", Integer.parseInt(prefs.getPref("SCHOOL_ID")), "", "ACTIVE").observe(StaffAttendanceListActivity.this, new Observer<List<StaffEnrollmentTable>>() {
                    @Override
                    public void onChanged(List<StaffEnrollmentTable> studentEnrollmentTablesList) {
                        absentList = studentEnrollmentTablesList;
                        absentLoaded.countDown();
                    }
                });
                // LiveData delivers to the main thread, so the wait runs on its own thread.
                // Waiting on the main thread would block the very delivery it waits for.
                new Thread() {
                    public void run() {
                        try {
                            // Waits until the absentee observer above has delivered.
                            // The checks below read the absentList it stored.
                            absentLoaded.await();

                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } finally {
                            ProgressBarDialog.cancelLoading();
                            // Runs in finally, so the spinner is cancelled and a decision is made
                            // even if the wait is interrupted, using whatever absentList holds at
                            // that moment.
                            if (enrolledStaffList.size() > 0) {

                                if (absentList.size() > 0) {
                                    Intent intent = new Intent(StaffAttendanceListActivity.this, StaffManualAttendance.class);
                                    intent.putExtra("Attendance_List", (Serializable) absentList);
                                    startActivity(intent);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Toasty.info(StaffAttendanceListActivity.this, prefs.getPref("STAFF_ATTENDANCE_ALREADY_TAKEN"), Toast.LENGTH_LONG).show();

                                        }
                                    });
                                }

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toasty.info(StaffAttendanceListActivity.this, prefs.getPref("zero_enroll_staff_to_take_attendance_message"), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                        }


                    }
                }.start();
            }
        });
        // Re-attaches the pending-transaction observer, then branches on transactionList, which
        // holds rows from that observer's latest emission. Offline, only an error toast is shown.
        // Online, pending rows must be synced first, and only an empty pending list leads to a
        // fresh staff download.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPendingTransactions();
                if (AppHelper.getInstance(StaffAttendanceListActivity.this).isNetworkAvailable()) {
                    // With pending rows, a dialog shows their count, and OK builds the payload and
                    // posts it through syncAttendance.
                    if (transactionList.size() > 0) {
                        final Dialog dialog = new Dialog(StaffAttendanceListActivity.this);
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCancelable(true);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.setContentView(R.layout.dialog_sync);
                        TextView title = dialog.findViewById(R.id.txt_subject_body);
                        Button ok = dialog.findViewById(R.id.btn_ok);
                        TextView records = dialog.findViewById(R.id.tv_rec);

                        records.setText(transactionList.size() + "\n Records");
                        title.setText(getResources().getString(R.string.sync_message));
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Payload shape: sno and district_id at the top and a "users"
                                // array with one object per row. This path sends fewer fields per
                                // row than the onResume sync, with no organization_id,
                                // sub_organization_id, attendance mode or device details.
                                JsonObject params = new JsonObject();
                                JsonArray jsonArray = new JsonArray();
                                params.addProperty("sno", "" + prefs.getPref("SNO"));
                                params.addProperty("district_id", prefs.getPref("DISTRICT_ID"));

                                for (int i = 0; i < transactionList.size(); i++) {
                                    // Rows without an organization id are left out of the array,
                                    // while the whole transactionList is still passed to
                                    // syncAttendance.
                                    if (transactionList.get(i).getOrganization_id() != null) {
                                        JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("uuid", "" + transactionList.get(i).getStaffId());
                                        jsonObject.addProperty("date", "" + transactionList.get(i).getDate());
                                        jsonObject.addProperty("school_id", "" + transactionList.get(i).getOrganization_id());
                                        jsonObject.addProperty("latitude", "" + transactionList.get(i).getLatitude());
                                        jsonObject.addProperty("longitude", "" + transactionList.get(i).getLongitude());
                                        jsonObject.addProperty("imei", "" + transactionList.get(i).getDeviceId());
                                        // Fields prefixed with "" are sent as strings, so a null
                                        // getter value becomes the text "null". manual, address,
                                        // location_id, punch_type_id, shift_id and attendance_date
                                        // keep their own JSON types.
                                        jsonObject.addProperty("manual", transactionList.get(i).isManual());
                                        jsonObject.addProperty("address", transactionList.get(i).getAddress());
                                        jsonObject.addProperty("location_id", transactionList.get(i).getLocationId());
                                        jsonObject.addProperty("punch_type_id", transactionList.get(i).getPunchTypeId());
                                        jsonObject.addProperty("shift_id", transactionList.get(i).getShiftId());
                                        jsonObject.addProperty("attendance_date", transactionList.get(i).getSelectedDate());
                                        jsonArray.add(jsonObject);
                                    }

                                }
                                params.add("users", jsonArray);
                                syncAttendance(params, StaffAttendanceListActivity.this, transactionList);
                            }
                        });
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
                        dialog.show();

                    } else {
                        // The button is re-enabled in the completion or error callback of
                        // loadStaffFromServer.
                        downloadButton.setEnabled(false);
                        ProgressBarDialog.showLoadingDialog(StaffAttendanceListActivity.this);
                        loadStaffFromServer();
                    }
                } else {
                    Toasty.error(StaffAttendanceListActivity.this, getResources().getString(R.string.Error_Network), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Dialog offering single or multiple staff capture. Its two layouts are wired each time
        // the group icon is tapped.
        groupDialog = new Dialog(this);
        groupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        groupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        groupDialog.setCancelable(true);
        syncDialog.getWindow().setGravity(Gravity.CENTER);
        groupDialog.setContentView(R.layout.layout_group_dialog);

        // Date-choice dialog used by showDateDialog for shifts whose roster type has a next-day
        // value.
        dayCheckDialog = new Dialog(this);
        dayCheckDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dayCheckDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dayCheckDialog.setCancelable(true);
        dayCheckDialog.getWindow().setGravity(Gravity.CENTER);
        dayCheckDialog.setContentView(R.layout.dialog_daycheck);

        // Fullscreen dialog holding the roster and punch radio groups and the proceed card.
        roosterDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        roosterDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        roosterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        roosterDialog.setCancelable(true);
        roosterDialog.getWindow().setGravity(Gravity.CENTER);
        roosterDialog.setContentView(R.layout.dialog_rooster);
        rosterGroup = roosterDialog.findViewById(R.id.radioGroup_roster_type);
        proceedCard = roosterDialog.findViewById(R.id.card_proceed);
        punchGroup = roosterDialog.findViewById(R.id.radioGroup_punch_type);
        // Each radio button's id is its list index, 0 to size - 1, so checkedId maps straight to a
        // roster or punch type. The punch button with id 0, the first punch type, is the one that
        // checkPermissionsAndSelect and the roster listener enable or disable.
        if (prefs != null) {
            if (prefs.getRoosterTypeList("ROOSTERLIST") != null) {
                roosterTypes = prefs.getRoosterTypeList("ROOSTERLIST");
                for (int i = 0; i < roosterTypes.size(); i++) {
                    RadioButton rbn = new RadioButton(this);
                    rbn.setText(roosterTypes.get(i).getRosterName());
                    rbn.setId(i);
                    rosterGroup.addView(rbn);
                }

            }
            if (prefs.getPunchTypeTypeList("PUNCHESLIST") != null) {
                punchTypes = prefs.getPunchTypeTypeList("PUNCHESLIST");
                for (int i = 0; i < punchTypes.size(); i++) {
                    RadioButton rbn = new RadioButton(this);
                    rbn.setText(punchTypes.get(i).getPunchName());
                    rbn.setId(i);
                    punchGroup.addView(rbn);
                }
            }
        }


        // The single option opens StaffPotraitAttendance with isMultiple false, and the multiple
        // option opens StaffLandscapeIdentify. Both pass enrolledStaffList as "StaffList".
        ivGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout layout_single = groupDialog.findViewById(R.id.layout_single);
                LinearLayout layout_multiple = groupDialog.findViewById(R.id.layout_multiple);


                layout_single.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        groupDialog.dismiss();
                        // isMultiple is a static field on the target screen, so it is set before
                        // the activity starts.
                        StaffPotraitAttendance.isMultiple = false;
                        Intent intent = new Intent(StaffAttendanceListActivity.this, StaffPotraitAttendance.class);
                        intent.putExtra("StaffList", (Serializable) enrolledStaffList);

                        startActivity(intent);
                    }
                });

                layout_multiple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        groupDialog.dismiss();
                        // These static lists on StaffLandscapeIdentify survive between sessions.
                        // They are emptied so a new multi-capture session does not start with the
                        // previous one's results.
                        if (StaffLandscapeIdentify.pendingVerifications.size() > 0)
                            StaffLandscapeIdentify.pendingVerifications.clear();
                        if (StaffLandscapeIdentify.selectedList.size() > 0)
                            StaffLandscapeIdentify.selectedList.clear();
                        if (StaffLandscapeIdentify.recognizedList.size() > 0)
                            StaffLandscapeIdentify.recognizedList.clear();
                        if (StaffLandscapeIdentify.matchedList.size() > 0)
                            StaffLandscapeIdentify.matchedList.clear();
                        Intent intent = new Intent(StaffAttendanceListActivity.this, StaffLandscapeIdentify.class);
                        intent.putExtra("StaffList", (Serializable) enrolledStaffList);
                        startActivity(intent);
                    }
                });

                groupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
                groupDialog.show();
            }
        });

        // Only afterTextChanged acts, passing the lowercased text to the adapter's filter.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Filtering runs only once staff are loaded. Any exception, such as adapter
                    // still being null, is swallowed, leaving the list as it was.
                    if (enrolledStaffList != null && enrolledStaffList.size() != 0) {
                        adapter.getFilter().filter(s.toString().toLowerCase());
                    }
                } catch (Exception e) {

                }
            }
        });

        // Zeroing punchId and shiftId on every dismiss forces a fresh pick on the next opening.
        // nextDay is not reset here and keeps the last roster choice.
        roosterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                punchId = 0;
                shiftId = 0;

            }
        });

        // Continues only when both a shift and a punch type are chosen. It clears both groups
        // without firing their handlers, closes the dialog and formats today as yyyy-MM-dd. A
        // nextDay of 0 marks today directly, and any other value opens the date dialog.
        proceedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (punchId != 0 && shiftId != 0) {

                    ignoreRosterCheck = true;
                    rosterGroup.clearCheck();
                    ignoreRosterCheck = false;
                    ignorePunchCheck = true;
                    punchGroup.clearCheck();
                    ignorePunchCheck = false;
                    roosterDialog.dismiss();
                    Date c = new Date();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String formattedDate = df.format(c);
                    //If current shift is selected
                    if (nextDay == 0) {
                        // Same-day path: the selected staff's identity, times, image, shift,
                        // punch, next-day flag and today's date go into preferences for
                        // StaffFaceAttendanceSingleDat to read.
                        prefs.setPref("UUID", "" + selectedStaff.getUuid());
                        prefs.setPref("ROLL_NUMBER", "" + selectedStaff.getStaffrollnumber());
                        prefs.setPref("INTIME", "" + selectedStaff.getIn_time());

                        prefs.setPref("OUTTIME", "" + selectedStaff.getOut_time());
                        prefs.setPref("STAFF_NAME", "" + selectedStaff.getName());
                        prefs.setPref("STUDENT_IMAGE", "" + selectedStaff.getImage());
                        prefs.setPrefInt("SHIFTID", shiftId);
                        prefs.setPrefInt("PUNCHID", punchId);
                        prefs.setPrefInt("NEXTDAY", nextDay);
                        prefs.setPref("ROOSTERDATE", formattedDate);
                        // The face screen opens only when is_present is "0" or "1". Any other
                        // value does nothing after the preferences are written. retryCount is
                        // reset so each attempt starts with a fresh retry count.
                        if (selectedStaff.getIs_present().equalsIgnoreCase("0") || selectedStaff.getIs_present().equalsIgnoreCase("1")) {
                            StaffFaceAttendanceSingleDat.retryCount = 0;
                            // ROLEID "1" marks the punch as not peer. Any other role also stores
                            // the selected staff as the peer name, id and roll number and sets
                            // ISPEER to "1".
                            if (prefs.getPref("ROLEID").equalsIgnoreCase("1")) {
                                prefs.setPref("ISPEER", "0");
                            } else {
                                prefs.setPref("PEER_NAME", selectedStaff.getName());
                                prefs.setPref("PEER_USER_ID", "" + selectedStaff.getUuid());
                                prefs.setPref("PEER_ROLNUMBER", selectedStaff.getStaffrollnumber());

                                prefs.setPref("ISPEER", "1");
                            }
                            startActivity(new Intent(getApplicationContext(), StaffFaceAttendanceSingleDat.class).putExtra("mode", "attendance"));
                        }

                    } else {
                        try {
                            Date currentDate = df.parse(formattedDate);
                            // Parsing the formatted date gives today's midnight. Subtracting 2 ms
                            // lands at 23:59:59.998 on the previous calendar day, so formatting it
                            // yields yesterday's date for the second choice.
                            long previos = currentDate.getTime() - 2;
                            Date previosDate = new Date(previos);
                            String previousDate = df.format(previosDate);
                            showDateDialog(previousDate, formattedDate, shiftId, punchId);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                } else {
                    Toasty.error(StaffAttendanceListActivity.this, "Please select shift type/punch type", Toast.LENGTH_LONG).show();

                }
            }
        });

        // checkedId is the index into roosterTypes. The first punch button is enabled when the
        // staff has no in time yet or when the shift has a next-day value. With an in time and
        // nextDay 0 it stays disabled.
        rosterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (ignoreRosterCheck) return;
                RoosterTypeMaster selectedRoosterType = roosterTypes.get(checkedId);
                shiftId = selectedRoosterType.getMasterId();
                nextDay = selectedRoosterType.getNextDay();
                RadioButton firstPunch = (RadioButton) punchGroup.getChildAt(0);
                firstPunch.setEnabled(selectedStaff.getIn_time().isEmpty() || nextDay != 0);
            }
        });

        // Accepts a pick and stores its punch type id in three cases: index 0, any index above 0
        // when an in time exists, or nextDay equal to 1. Otherwise the button is unchecked and a
        // warning shows, leaving punchId unchanged. Example: no in time, nextDay 0, index 2 is
        // rejected.
        punchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (ignorePunchCheck) return;
                if (!selectedStaff.getIn_time().isEmpty() && checkedId > 0 || checkedId == 0 || nextDay == 1) {
                    PunchTypeMaster selectedPunchType = punchTypes.get(checkedId);
                    punchId = selectedPunchType.getPunchTypeId();

                } else {
                    RadioButton radioButton = (RadioButton) group.getChildAt(checkedId);
                    radioButton.setChecked(false);
                    Toasty.warning(StaffAttendanceListActivity.this, getResources().getString(R.string.punch_alert), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * Uses the stored LATITUDE and LONGITUDE only when ISGEOENBLED is true. If either stored value
     * fails to parse, location1 keeps its initial 0,0 and the distance is measured from there.
     * distanceTo gives metres.
     */
    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog locDialog, boolean isMockLocation) {

        if (prefs.getPrefBoolean("ISGEOENBLED")) {
            Location location1 = new Location("locationA");
            try {
                location1.setLatitude(Double.parseDouble(prefs.getPref("LATITUDE")));
                location1.setLongitude(Double.parseDouble(prefs.getPref("LONGITUDE")));
            } catch (NumberFormatException nfe) {
            }
            Location location2 = new Location("locationB");
            location2.setLatitude(Double.parseDouble(String.valueOf(latitude)));
            location2.setLongitude(Double.parseDouble(String.valueOf(longitude)));
            distance = location1.distanceTo(location2);
            Integer.parseInt(prefs.getPref("ISGEOENBLED"));

        }
    }


    /**
     * Required by GetUpdatedLocationListener and does nothing on this screen.
     */
    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog locDialog, boolean isMockLocation) {

    }

    /**
     * Posts the payload on the io scheduler and handles results on the main thread. onNext stores
     * the response and hides the spinner, and onCompleted marks the rows synced when the status is
     * "Success". onError only hides the spinner and logs, so the rows stay unsynced and are sent
     * again on the next sync.
     */
    private void syncAttendance(JsonObject params, Context context, final List<StaffAttendanceTransactionTable> transactionList) {
        ProgressBarDialog.showLoadingDialog(context);

        AppHelper.getInstance(context).getAuthenticatedApi().syncStaffAttendance(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {

            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                Log.d("error", String.valueOf(e.getMessage()));
            }

            @Override
            public void onCompleted() {
                // response is assigned only in onNext(). The sync counts as confirmed only when its
                // status equals "Success", ignoring case.
                if (response.getStatus().equalsIgnoreCase("Success")) {
                    for (StaffAttendanceTransactionTable transaction : transactionList) {
                        // Room queries are kept off the main thread, so each row's sync flag is
                        // updated in its own background runnable. Each runnable holds its row
                        // object, not the list, so the clear() right after the loop does not
                        // affect them.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(context).wordDao().updateStaffAttendanceSync(true, transaction.getStaffTransactionId());
                            }
                        });
                    }
                    // When called from this activity the list is the transactionList field, so
                    // clearing it stops the download button from offering to sync the same rows
                    // again before the observer next emits.
                    transactionList.clear();
                    Toasty.success(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(SuccessModel succcessModel) {
                ProgressBarDialog.cancelLoading();
                response = succcessModel;
            }
        });
    }


    /**
     * Unregisters the progress receiver and stores the current time as LOGINTIMESTAMP. onResume
     * passes the same preferences to checkLogoutTimeout.
     */
    @Override
    protected void onPause() {
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        prefs.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();

    }

    /**
     * Resets the shift and punch choice like the roster dialog's dismiss listener does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        punchId = 0;
        shiftId = 0;


    }

    /**
     * Shown when no roster types are cached. It uses the NOSHIFTSMSG preference when non-empty,
     * otherwise the please_logout string. It cannot be cancelled, and OK only closes it.
     */
    private void showNoShiftDialog() {
        new AlertDialog.Builder(this).setMessage(!prefs.getPref("NOSHIFTSMSG").isEmpty() ? prefs.getPref("NOSHIFTSMSG") : getResources().getString(R.string.please_logout)).setCancelable(false).setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).show();
    }

    /**
     * Asks for camera and both location permissions before a staff member can be selected. Denial
     * only runs the library's default handling. On grant with roster types present, the staff is
     * selected, both groups are silently cleared, the first punch button is set up and the roster
     * dialog opens.
     */
    private void checkPermissionsAndSelect(StaffEnrollmentTable staffEnrollmentTable, Context context) {
        Permissions.check(this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, null, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);

            }

            @Override
            public void onGranted() {
                if (roosterTypes.size() > 0) {
                    selectedStaff = staffEnrollmentTable;
                    ignoreRosterCheck = true;
                    rosterGroup.clearCheck();
                    ignoreRosterCheck = false;
                    ignorePunchCheck = true;
                    punchGroup.clearCheck();
                    ignorePunchCheck = false;
                    // nextDay still holds the previous roster choice at this point. With an in
                    // time recorded and nextDay 0, the first punch type is unchecked and disabled,
                    // otherwise it is enabled and unchecked.
                    if (!selectedStaff.getIn_time().isEmpty() && nextDay == 0) {
                        RadioButton radioButton = (RadioButton) punchGroup.getChildAt(0);
                        radioButton.setChecked(false);
                        radioButton.setEnabled(false);

                    } else {
                        RadioButton radioButton = (RadioButton) punchGroup.getChildAt(0);
                        radioButton.setEnabled(true);
                        radioButton.setChecked(false);

                    }
                    roosterDialog.show();
                } else {
                    showNoShiftDialog();
                }
            }


        });
    }

    /**
     * Labels the two radio buttons with today and the previous date and clears any earlier pick
     * silently. The OK listener is replaced on each call, so it writes this call's shiftId and
     * punchId. Because they are parameters, they keep the chosen values after the dismiss listener
     * zeroes the fields.
     */
    private void showDateDialog(String previosDate, String currentDate, int shiftId, int punchId) {
        TextView body = dayCheckDialog.findViewById(R.id.txt_subject_body);
        RadioButton rbCurrent = dayCheckDialog.findViewById(R.id.currentDate);
        RadioButton rbPrevious = dayCheckDialog.findViewById(R.id.previousDate);
        dateGroup = dayCheckDialog.findViewById(R.id.rgp_date);
        rbCurrent.setText(currentDate);
        rbPrevious.setText(previosDate);
        body.setText("select the date and mark the attendance for the day");
        Button ok = dayCheckDialog.findViewById(R.id.btn_ok);
        // clearCheck fires the change listener with -1, and findViewById(-1) would give no button,
        // so the flag skips that call.
        ignoreDateCheck = true;
        dateGroup.clearCheck();
        ignoreDateCheck = false;
        selectedDate = "";

        // Writes the same preferences as the same-day path, but ROOSTERDATE takes the date the
        // user picked. The face screen again opens only for is_present "0" or "1", and the group
        // is cleared first so the next opening starts blank.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedDate.isEmpty()) {
                    dayCheckDialog.dismiss();
                    prefs.setPref("UUID", "" + selectedStaff.getUuid());
                    prefs.setPref("ROLL_NUMBER", "" + selectedStaff.getStaffrollnumber());
                    prefs.setPref("INTIME", "" + selectedStaff.getIn_time());

                    prefs.setPref("OUTTIME", "" + selectedStaff.getOut_time());
                    prefs.setPref("STAFF_NAME", "" + selectedStaff.getName());
                    prefs.setPref("STUDENT_IMAGE", "" + selectedStaff.getImage());
                    prefs.setPrefInt("SHIFTID", shiftId);
                    prefs.setPrefInt("PUNCHID", punchId);
                    prefs.setPrefInt("NEXTDAY", nextDay);
                    prefs.setPref("ROOSTERDATE", selectedDate);
                    if (selectedStaff.getIs_present().equalsIgnoreCase("0") || selectedStaff.getIs_present().equalsIgnoreCase("1")) {
                        StaffFaceAttendanceSingleDat.retryCount = 0;
                        if (prefs.getPref("ROLEID").equalsIgnoreCase("1")) {
                            prefs.setPref("ISPEER", "0");
                        } else {
                            prefs.setPref("PEER_NAME", selectedStaff.getName());
                            prefs.setPref("PEER_USER_ID", "" + selectedStaff.getUuid());
                            prefs.setPref("PEER_ROLNUMBER", selectedStaff.getStaffrollnumber());

                            prefs.setPref("ISPEER", "1");
                        }
                        ignoreDateCheck = true;
                        dateGroup.clearCheck();
                        ignoreDateCheck = false;
                        startActivity(new Intent(getApplicationContext(), StaffFaceAttendanceSingleDat.class).putExtra("mode", "attendance"));
                    }
                } else {
                    Toasty.error(StaffAttendanceListActivity.this, "Please select the date to mark as attendance", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Reads the label of the checked button, which is one of the two formatted dates, as
        // selectedDate.
        dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (ignoreDateCheck) return;
                RadioButton radioButton = radioGroup.findViewById(i);
                selectedDate = radioButton.getText().toString();

            }
        });

        dayCheckDialog.show();
    }

    /**
     * The work runs only when checkLogoutTimeout returns false and isAutoTimeEnabled returns true.
     * It loads pending rows and, when online, syncs them after a short delay. It attaches the
     * enrolled-staff observers once and registers the progress receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!checkLogoutTimeout(this, prefs))
            if (isAutoTimeEnabled(this)) {
                loadPendingTransactions();
                if (AppHelper.getInstance(this).isNetworkAvailable()) {
                    ProgressBarDialog.showLoadingDialog(StaffAttendanceListActivity.this);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The 500 ms delay lets the pending-transaction observer attached just above
                    // fill transactionList before it is read. When nothing is pending, only the
                    // spinner is shown and hidden.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressBarDialog.cancelLoading();
                            if (transactionList.size() > 0) {
                                JsonObject params = new JsonObject();
                                JsonArray jsonArray = new JsonArray();
                                params.addProperty("sno", "" + prefs.getPref("SNO"));
                                params.addProperty("district_id", prefs.getPref("DISTRICT_ID"));
                                for (int i = 0; i < transactionList.size(); i++) {
                                    if (transactionList.get(i).getOrganization_id() != null) {
                                        JsonObject jsonObject = new JsonObject();
                                        jsonObject.addProperty("uuid", "" + transactionList.get(i).getStaffId());
                                        jsonObject.addProperty("date", "" + transactionList.get(i).getDate());
                                        // A column2 other than "0" replaces the organization id
                                        // sent for the record. Rows without a column2 (peer and
                                        // group punches) send their organization id.
                                        if (transactionList.get(i).getColumn2() != null && !transactionList.get(i).getColumn2().equalsIgnoreCase("0"))
                                            jsonObject.addProperty("organization_id", "" + transactionList.get(i).getColumn2());
                                        else
                                            jsonObject.addProperty("organization_id", "" + transactionList.get(i).getOrganization_id());
                                        jsonObject.addProperty("latitude", "" + transactionList.get(i).getLatitude());
                                        jsonObject.addProperty("longitude", "" + transactionList.get(i).getLongitude());
                                        jsonObject.addProperty("imei", "" + transactionList.get(i).getDeviceId());
                                        jsonObject.addProperty("manual", transactionList.get(i).isManual());
                                        jsonObject.addProperty("address", transactionList.get(i).getAddress());
                                        jsonObject.addProperty("location_id", transactionList.get(i).getLocationId());
                                        jsonObject.addProperty("sub_organization_id", transactionList.get(i).getColumn1());
                                        jsonObject.addProperty("punch_type_id", transactionList.get(i).getPunchTypeId());
                                        jsonObject.addProperty("shift_id", transactionList.get(i).getShiftId());
                                        jsonObject.addProperty("attendance_date", transactionList.get(i).getSelectedDate());
                                        // ROLEID "2" reports each row as Peer or Self according to
                                        // its isPeer flag. Every other role reports Organization.
                                        if (prefs.getPref("ROLEID").equalsIgnoreCase("2")) {
                                            if (transactionList.get(i).getIsPeer() == 1)
                                                jsonObject.addProperty("attendancemode", "Peer");
                                            else
                                                jsonObject.addProperty("attendancemode", "Self");

                                        } else {
                                            jsonObject.addProperty("attendancemode", "Organization");
                                        }

                                        jsonArray.add(jsonObject);
                                    }
                                }
                                // Device details go on the top-level object alongside "users": OS
                                // name, SDK level, model, a fixed app version string, total memory
                                // with a " GB" suffix and the chipset name.
                                params.addProperty("os_type", "Android");
                                params.addProperty("os_version", "" + Build.VERSION.SDK_INT);
                                params.addProperty("device_model", "" + android.os.Build.MODEL);
                                params.addProperty("app_version", "1.0.12");
                                params.addProperty("ram_capacity", getTotalMemoryGb(StaffAttendanceListActivity.this) + " GB");
                                params.addProperty("processor_name", "" + getChipsetName());
                                params.add("users", jsonArray);
                                syncAttendance(params, StaffAttendanceListActivity.this, transactionList);
                            }
                        }
                    }, 500);
                }
                // enrolledCount follows the size of the active enrolled list for this school and
                // district. It is only recorded here.
                if (!enrolledObserversAdded) {
                    enrolledObserversAdded = true;
                    viewModel.getAllEnrolledStaffList("1", prefs.getPref("SCHOOL_ID"), prefs.getPref("DISTRICT_ID"), "ACTIVE").observe(this, new Observer<List<StaffEnrollmentTable>>() {
                        @Override
                        public void onChanged(List<StaffEnrollmentTable> studentEnrollmentTablesList) {
                            enrolledCount = studentEnrollmentTablesList.size();
                        }
                    });

                    loadEnrolledAttendance();
                }
                // Progress broadcasts with this action reach ResponseReceiver while the screen is
                // resumed.
                registerReceiver(receiver, new IntentFilter("com.rnit.nhmfrs"));
            }

    }


    /**
     * Also unregisters here. When onPause has already done so, the resulting exception is
     * swallowed.
     */
    @Override
    public void onStop() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.requestCode == requestCode) {
            if (grantResults.length > 0) {
                int receiveData = grantResults[0];
            }
        }
    }

    private void closeActivity(View view) {
        this.finish();
    }

    /**
     * Each database emission replaces the shared list. A non-empty list gets a new adapter. An
     * empty list with a network starts a server download, whose StaffSyncTask inserts rows that
     * make this observer emit again.
     */
    public void loadEnrolledAttendance() {
        viewModel.getAllEnrolledAttendanceList("1", prefs.getPref("SCHOOL_ID"), "ACTIVE").observe(this, new Observer<List<StaffEnrollmentTable>>() {
            @Override
            public void onChanged(List<StaffEnrollmentTable> staffEnrolledList) {
                // Clears the previous list object before dropping it, so any holder of that old
                // reference, such as a previous adapter, sees it emptied.
                if (enrolledStaffList.size() > 0) enrolledStaffList.clear();
                enrolledStaffList = staffEnrolledList;
                if (enrolledStaffList.size() > 0) {
                    adapter = new StaffAdapter(enrolledStaffList, StaffAttendanceListActivity.this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                } else {
                    // Without a network an empty list just stays empty, with no spinner and no
                    // message.
                    if (AppHelper.getInstance(StaffAttendanceListActivity.this).isNetworkAvailable()) {
                        ProgressBarDialog.showLoadingDialog(StaffAttendanceListActivity.this);
                        loadStaffFromServer();
                    }
                }


            }
        });
    }

    /**
     * Every call attaches another observer for this school's unsynced rows. Each emission copies
     * the rows into transactionList, so every sync path reads the latest set.
     */
    private void loadPendingTransactions() {


        viewModel.getAllPendingSchoolStaffDataTransactionList(prefs.getPref("SCHOOL_ID"), false).observe(StaffAttendanceListActivity.this, new Observer<List<StaffAttendanceTransactionTable>>() {
            @Override
            public void onChanged(List<StaffAttendanceTransactionTable> transactions) {
                // pendingTransactions is cleared before being replaced, so the previous emission's
                // list object is emptied too.
                transactionList.clear();
                pendingTransactions.clear();
                pendingTransactions = transactions;
                if (pendingTransactions.size() > 0) {
                    for (StaffAttendanceTransactionTable transactionTable : pendingTransactions) {
                        transactionList.add(transactionTable);
                    }
                }

            }
        });
    }


    /**
     * Requests the staff list for currentDate. onNext reconciles it with the local list and starts
     * a StaffSyncTask per enrolled record. onCompleted re-enables the download button and checks
     * the group dat file.
     */
    private void loadStaffFromServer() {
        AppHelper.getInstance(StaffAttendanceListActivity.this).getAuthenticatedApi().getStaffEnrollmentList(currentDate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OrganizationListDatModel>() {
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                downloadButton.setEnabled(true);
                Log.d("error", String.valueOf(e.getMessage()));
            }

            @Override
            public void onCompleted() {
                // With staff to process, the spinner stays up until the last StaffSyncTask or the
                // download progress closes it.
                if (enrolledStaffList.size() == 0)
                    ProgressBarDialog.cancelLoading();

                downloadButton.setEnabled(true);
                // groupDatFile and groupDatTimeStamp were set in onNext() from the server response.
                downloadStaffData(groupDatFile, groupDatTimeStamp, viewModel);
            }

            @Override
            public void onNext(OrganizationListDatModel organizationListDatModel) {

                // Stored for onCompleted, which passes them to downloadStaffData.
                groupDatFile = organizationListDatModel.getGroupDatFileStaff();
                groupDatTimeStamp = organizationListDatModel.getGroupDatFileTimeStampStaff();
                final List<StaffEnrollmentTable> staffFromServer = organizationListDatModel.getStaffEnrollmentTables();
                List<StaffEnrollmentTable> deleteList = new ArrayList<>();
                // A local row counts as present when some server row has the same uuid. Local rows
                // with no match are collected and written back with status INACTIVE.
                for (StaffEnrollmentTable tab : enrolledStaffList) {
                    boolean exists = false;
                    for (StaffEnrollmentTable tab_s : staffFromServer) {
                        if (tab.getUuid() == tab_s.getUuid()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists)
                        deleteList.add(tab);
                }
                for (StaffEnrollmentTable table : deleteList) {

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps every local field and only changes the status to INACTIVE, so
                            // the row leaves the active lists without being deleted.
                            ApplicationRoomDatabase.getDatabase(StaffAttendanceListActivity.this).wordDao().updateStaffEnrollment(table.getName(), table.getGender(), table.getEnrollmentNo(), table.getIs_enrolled(), table.getCamera_config(), table.getEnrolled_date(), table.getIn_time(), table.getOut_time(), table.getIs_present(), table.getUuid(), table.getImage(), table.getDatfile(), "INACTIVE", table.getFace_image_object(), table.getFace_dat_object(), table.getEmailId(), table.getMobileNumber());

                        }
                    });
                }

                // The local list is compared with the server first, then cleared so it ends up
                // holding only the server's enrolled staff.
                enrolledStaffList.clear();
                for (StaffEnrollmentTable tab : staffFromServer) {
                    if (tab.getIs_enrolled().equalsIgnoreCase("1"))
                        enrolledStaffList.add(tab);

                }
                // A new download queue is started for this response.
                if (staffToDownload.size() > 0) staffToDownload.clear();
                if (enrolledStaffList.size() > 0) {
                    // Each record gets its own task with its index. AsyncTask.execute runs tasks
                    // one after another in submission order, so the task holding the last index
                    // finishes last and makes the download decision.
                    for (int i = 0; i < enrolledStaffList.size(); i++) {
                        position = i;
                        new StaffSyncTask(enrolledStaffList.get(i), position).execute();
                    }
                    adapter = new StaffAdapter(enrolledStaffList, StaffAttendanceListActivity.this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    bannerText.setText(prefs.getPref("STAFF_AT_BANNER"));

                } else {
                    bannerText.setText(prefs.getPref("zero_enroll_staff_to_take_attendance_message"));

                }
            }
        });
    }

    private void downloadStaffData(String groupDatFile, long groupDatTimeStamp, ApplicationViewModel viewModel) {
        AppHelper.downloadGroupDatIfNeeded(viewModel, groupDatFile, groupDatTimeStamp, prefs, StaffAttendanceListActivity.this);
    }

    /**
     * Reconciles one server staff record with the database in the background. The task whose
     * position is the last index then either starts the file download service or closes the
     * spinner.
     */
    private class StaffSyncTask extends AsyncTask<Void, Void, Boolean> {
        StaffEnrollmentTable staff;
        int position;

        public StaffSyncTask(StaffEnrollmentTable table, int pos) {
            staff = table;
            position = pos;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Locks on the record object, so work on the same record is not interleaved.
            synchronized (staff) {
                // A record not yet stored for this uuid, organization and district gets the
                // district id and "ACTIVE" in column1 before it is inserted. Enrolled records are
                // also queued for download.
                if (!viewModel.getStaffRecordExistsInDb(staff.getUuid(), staff.getOrganization_id(), Integer.parseInt(prefs.getPref("DISTRICT_ID")))) {
                    staff.setDistrict_id(Integer.parseInt(prefs.getPref("DISTRICT_ID")));
                    staff.setColumn1("ACTIVE");
                    try {
                        if (staff.getIs_enrolled().equalsIgnoreCase("1"))
                            staffToDownload.add(staff);
                    } catch (Exception e) {
                    }
                    viewModel.insertStaffEnrollmentList(staff);

                } else {
                    // Enrolled staff already in the database are queued when the <uuid>.jpg or
                    // <uuid>.dat file under STAFF/DOWNLOAD is absent, or when the stored face
                    // objects differ from the server's.
                    if (staff.getIs_enrolled().equalsIgnoreCase("1")) {
                        File photoFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + staff.getUuid() + ".jpg").getAbsoluteFile();
                        File datFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + staff.getUuid() + ".dat").getAbsoluteFile();

                        String image_object = viewModel.getStaffImageObject(String.valueOf(staff.getUuid()), staff.getOrganization_id());
                        String dat_object = viewModel.getStaffDatObject(String.valueOf(staff.getUuid()), staff.getOrganization_id());
                        try {
                            // The record downloads again when either file is missing or the
                            // server's image or dat object differs from the stored one. A null
                            // stored object counts as differing from a non-null server object.
                            if (!photoFile.exists() || !datFile.exists() || !TextUtils.equals(image_object, staff.getFace_image_object()) || !TextUtils.equals(dat_object, staff.getFace_dat_object())) {
                                staffToDownload.add(staff);
                            }
                        } catch (Exception e) {
                        }
                    } else if (staff.getIs_enrolled().equalsIgnoreCase("0")) {
                        // Staff no longer enrolled have their cached photo and dat file removed.
                        // The photo file is named by the last path segment of the image URL, so an
                        // image ending in "/abc.jpg" maps to "abc.jpg".
                        File photoFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + staff.getImage().substring(staff.getImage().lastIndexOf('/') + 1)).getAbsoluteFile();
                        File datFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + staff.getUuid() + ".dat").getAbsoluteFile();
                        if (photoFile.exists() || datFile.exists()) {
                            deleteFileOnExists(photoFile.getAbsolutePath());
                            deleteFileOnExists(datFile.getAbsolutePath());


                        }
                    }
                    // Merges attendance from both sides. A local presence of "0" takes the
                    // server's value, and any other local value is kept.
                    String inTime_Local = viewModel.getInTime(staff.getUuid(), staff.getOrganization_id());
                    String outTime_Local = viewModel.getOutTime(staff.getUuid(), staff.getOrganization_id());
                    String isPresent_Local = viewModel.getIsPresent(staff.getUuid(), staff.getOrganization_id());
                    long diff_inTime = AppHelper.getInstance(StaffAttendanceListActivity.this).getTimeDifferenceFromStrings(inTime_Local, staff.getIn_time());
                    long diff_outTime = AppHelper.getInstance(StaffAttendanceListActivity.this).getTimeDifferenceFromStrings(outTime_Local, staff.getOut_time());
                    String isPresentUpdated = isPresent_Local.equalsIgnoreCase("0") ? staff.getIs_present() : isPresent_Local;

                    // An empty local in time, or a negative difference from the server's in time,
                    // takes the server value. Out time is the reverse: an empty local value or a
                    // positive difference takes the server value. In every other case the local
                    // time is kept.
                    String inTime_Updated = inTime_Local.isEmpty() || diff_inTime < 0 ? staff.getIn_time() : inTime_Local;
                    String outTime_Updated = outTime_Local.isEmpty() || diff_outTime > 0 ? staff.getOut_time() : outTime_Local;

                    // Writes the merged times and presence with the server's other fields and sets
                    // the status back to ACTIVE.
                    ApplicationRoomDatabase.getDatabase(StaffAttendanceListActivity.this).wordDao().updateStaffEnrollment(staff.getName(), staff.getGender(), staff.getEnrollmentNo(), staff.getIs_enrolled(), staff.getCamera_config(), staff.getEnrolled_date(), inTime_Updated, outTime_Updated, isPresentUpdated, staff.getUuid(), staff.getImage(), staff.getDatfile(), "ACTIVE", staff.getFace_image_object(), staff.getFace_dat_object(), staff.getEmailId(), staff.getMobileNumber());


                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only the task at the last index acts. Example: with 3 enrolled staff, positions 0
            // and 1 do nothing and position 2 decides. A non-empty queue is published as
            // AppHelper.staffEnrollments, and DownloadStaffDatFiles starts with the target
            // directory.
            if (staffToDownload.size() > 0 && position == enrolledStaffList.size() - 1) {
                String dir = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
                Intent serviceIntent = new Intent(getApplicationContext(), DownloadStaffDatFiles.class);
                AppHelper.staffEnrollments = staffToDownload;
                serviceIntent.putExtra("path", dir);
                startService(serviceIntent);
            } else {
                // With nothing queued and no download list left in AppHelper, the spinner is
                // closed here, since no progress broadcast will arrive.
                if (AppHelper.staffEnrollments.size() == 0 && position == enrolledStaffList.size() - 1) {
                    try {
                        ProgressBarDialog.cancelLoading();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }


    /**
     * staffList is what is shown and originalList is what the filter searches. Both start as the
     * same list object, and the filter swaps only staffList.
     */
    public class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.StaffViewHolder> implements Filterable {
        Context context;
        List<StaffEnrollmentTable> staffList = new ArrayList<>();
        List<StaffEnrollmentTable> originalList = new ArrayList<>();

        public StaffAdapter(List<StaffEnrollmentTable> staffEnrollmentTables, Context context) {
            this.staffList = staffEnrollmentTables;
            this.context = context;
            this.originalList = staffEnrollmentTables;
        }

        @Override
        public StaffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_staff, parent, false);
            StaffViewHolder viewHolder = new StaffViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(StaffViewHolder holder, int j) {
            holder.nameView.setText("" + staffList.get(j).getName());
            holder.inTimeView.setText("In Time : " + staffList.get(j).getIn_time());
            holder.outTimeView.setText("Out Time : " + staffList.get(j).getOut_time());
            holder.rollNumberView.setText(staffList.get(j).getStaffrollnumber());
            // An empty image URL shows the default avatar. Otherwise the cached file named by the
            // URL's last segment is used when it exists, else the URL itself. Picasso caching is
            // turned off so a changed photo shows on the next bind.
            String imageUrl = staffList.get(j).getImage().toString();
            if (imageUrl.equalsIgnoreCase("")) {
                holder.photoView.setImageResource(R.drawable.user11);

            } else {
                File f = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + staffList.get(j).getImage().substring(staffList.get(j).getImage().lastIndexOf('/') + 1)).getAbsoluteFile();
                boolean exists = f.exists();
                try {

                    if (!exists) {
                        Picasso.get().load(staffList.get(j).getImage()).error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11).into(holder.photoView);
                    } else {
                        Picasso.get().load(f).error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11).into(holder.photoView);
                    }
                } catch (Exception e) {
                }

            }
            if (enrolledStaffList.size() > 0) {
                List<Boolean> selectedList = new ArrayList<>();
                selectedList.clear();
                for (int i = 0; i < staffList.size(); i++) {
                    if (staffList.get(i).getIs_present().equalsIgnoreCase("1")) {
                        selectedList.add(true);
                    } else {
                        selectedList.add(false);
                    }
                }

                for (int i = 0; i < staffList.size(); i++) {

                    for (int k = 0; k < enrolledStaffList.size(); k++) {
                        String uuid = String.valueOf(staffList.get(i).getUuid());
                        if (String.valueOf(enrolledStaffList.get(k).getUuid()).equalsIgnoreCase(uuid)) {
                            selectedList.set(i, true);
                            holder.attendedIcon.setVisibility(View.VISIBLE);

                        } else {

                            holder.attendedIcon.setVisibility(View.GONE);
                        }
                    }
                }
                // The icon ends visible exactly when the row has an in time or an out time.
                if (staffList.get(j).getIn_time().isEmpty() && staffList.get(j).getOut_time().isEmpty()) {
                    holder.attendedIcon.setVisibility(View.GONE);
                } else {
                    holder.attendedIcon.setVisibility(View.VISIBLE);
                }
            }


            // Taps only act on API 23 and above, where runtime permissions exist. The row selected
            // is the one at this bind position.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissionsAndSelect(staffList.get(j), context);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return staffList.size();
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. performFiltering runs on a worker thread and
            // publishResults on the main thread.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // An empty query brings back the full original list. Otherwise a row matches
                    // when its lowercased name or roll number contains the query, which the
                    // TextWatcher has already lowercased. Example: "ra" matches a name containing
                    // "Ra".
                    FilterResults filterResults = new FilterResults();
                    //If there's nothing to filter on
                    if (charSequence == null || charSequence.length() == 0) {
                        filterResults.values = originalList;
                        filterResults.count = originalList.size();
                    } else {

                        //We perform filtering operation
                        List<StaffEnrollmentTable> nPlanetList = new ArrayList<>();

                        for (StaffEnrollmentTable p : originalList) {
                            if (p.getName().toLowerCase(Locale.ENGLISH).contains(charSequence) || String.valueOf(p.getStaffrollnumber()).toLowerCase(Locale.ENGLISH).contains(charSequence)) {
                                nPlanetList.add(p);
                            }
                        }
                        filterResults.values = nPlanetList;
                        filterResults.count = nPlanetList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults results) {

                    //Now we have to inform the adapter about the new list filtered
                    staffList = (ArrayList<StaffEnrollmentTable>) results.values;
                    notifyDataSetChanged();
                }

            };
        }

        /**
         * Caches the row's views once per holder so onBindViewHolder only sets text, image and
         * icon visibility.
         */
        public class StaffViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, inTimeView, outTimeView, rollNumberView;
            ImageView attendedIcon;
            RelativeLayout parentLayout;
            CircleImageView photoView;

            public StaffViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.stu_name);
                photoView = itemView.findViewById(R.id.imgg);
                parentLayout = itemView.findViewById(R.id.rel_parent);
                ImageView undoIcon = itemView.findViewById(R.id.undo_button);
                attendedIcon = itemView.findViewById(R.id.attended);
                inTimeView = itemView.findViewById(R.id.intime);
                outTimeView = itemView.findViewById(R.id.outtime);
                rollNumberView = itemView.findViewById(R.id.rollnumber);
            }
        }
    }

    /**
     * Receives download progress. The first broadcast only creates the dialog, and later ones show
     * it unless they carry the final value. Progress runs from 0 to the queue size minus 1.
     */
    public class ResponseReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The "per" extra is the progress index, or -1 when the broadcast has none.
            int per = intent.getIntExtra("per", -1);
            if (downloadDialog == null) {
                downloadDialog = new Dialog(context);
                downloadDialog.setContentView(R.layout.download_progress_dialog);
                progressBar = (ProgressBar) downloadDialog.findViewById(R.id.pb_id);
                progressBar.setMax(staffToDownload.size() - 1);
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                progressText = downloadDialog.findViewById(R.id.tv_id);
            } else {
                if (downloadDialog != null && !downloadDialog.isShowing() && per != staffToDownload.size() - 1) {
                    downloadDialog.show();
                }

            }

            // Finishes when per reaches size - 1 or size. Example: 5 queued gives a maximum of 4,
            // so 0 to 3 move the bar and 4 or 5 close the dialog, clear the queue and hide the
            // spinner. With an empty queue, per -1 also finishes.
            if (per == staffToDownload.size() - 1 || staffToDownload.size() == per) {
                staffToDownload.clear();
                downloadDialog.cancel();
                downloadDialog.dismiss();
                downloadDialog = null;
                ProgressBarDialog.cancelLoading();
            } else {
                try {
                    progressBar.setProgress(per);
                    progressText.setText(per + "");
                } catch (Exception e) {
                }
            }

        }
    }
}
