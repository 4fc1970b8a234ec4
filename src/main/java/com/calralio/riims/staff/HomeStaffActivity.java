/*
 * Runs the staff home screen. It builds a dashboard grid and drawer entries from a saved menu
 * list, filtered by two name whitelists, and drives self attendance. That flow checks enrollment
 * with the server when online, or looks for local face files when offline. Missing files are
 * fetched by a download service whose progress broadcasts reach ResponseReceiver; then come a
 * shift and punch dialog, an optional date dialog, and the face attendance screen, with the
 * choices stored in preferences. On resume it resets punches on a new date, uploads unsynced
 * attendance after a short delay, and checks for app updates.
 */
package com.calralio.riims.staff;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.Settings_Activity;
import com.calralio.riims.UpdateDBActivity;
import com.calralio.riims.facerecognition.filedownload.DownloadUserIndividualDatFile;
import com.calralio.riims.models.DashboardMenu;
import com.calralio.riims.models.PunchTypeMaster;
import com.calralio.riims.models.RoosterModel;
import com.calralio.riims.models.RoosterTypeMaster;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.school.HelpActivity;
import com.calralio.riims.school.attendance.single.DownloadAttendanceActivity;
import com.calralio.riims.school.attendance.single.StaffAttendanceListActivity;
import com.calralio.riims.school.attendance.single.StaffFaceAttendanceSingleDat;
import com.calralio.riims.school.enrollment.StaffEnrollmentListActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.signup.UpdatePassword;
import com.calralio.riims.staff.attendance.ProfileActivity;
import com.calralio.riims.staff.attendance.ReportsActivity;
import com.calralio.riims.staff.attendance.StaffAttendanceHistory;
import com.calralio.riims.student.enrollment.ClasseswithSectionsListActivity;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeStaffActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static final String TAG = "HomeStaffActivity";
    /**
     * Static, so a value set here is shared by every instance of this activity in the process.
     * ResponseReceiver reads it once a download completes.
     */
    private static boolean openTimeTableAfterDownload;
    TextView headerName,toolbarName,staffNameView;
    private Dialog syncDialog,dayCheckDialog,rosterDialog;
    Dialog downloadDialog;
    RadioGroup rosterTypeGroup,punchTypeGroup;
    /**
     * Zero means nothing chosen yet. The proceed button needs both to be non-zero, and the roster
     * dialog's dismiss listener resets both to zero. shiftId holds a roster master id and
     * punchTypeId a punch type id, not radio button indexes.
     */
    int shiftId,punchTypeId;
    /**
     * Index i of this list matches the radio button with id i in rosterTypeGroup. The roster
     * listener uses the checked id directly as a list index, so buttons must be added in list
     * order starting at id 0.
     */
    List<RoosterTypeMaster>rosterTypes=new ArrayList<>();
    CardView proceedCard;
    /**
     * Copied from the chosen roster type. With 0 the proceed button goes straight to the camera
     * for today; with any other value it first shows the date dialog. It also decides whether the
     * first punch button may be used. It is not reset when the dialog closes.
     */
    int nextDay;
    /**
     * Same rule as rosterTypes: radio button id i maps to element i. Element 0 is treated as the
     * first punch of the day and is the one gated by the INTIME preference.
     */
    List<PunchTypeMaster>punchTypes=new ArrayList<>();
    RoosterModel roosterResponse;
    private SuccessModel successResponse;
    String timeTimeTableUrl;
    ImageView helpImage,headerImage;
    TextView userIdView;
    String currentDate;
    private JsonObject enrollmentResponse;
    ProgressBar downloadProgress;
    TextView downloadPercent;
    /**
     * Registered at the end of onResume and unregistered in onStop, so download progress is only
     * received while this screen is in the foreground.
     */
    ResponseReceiver downloadReceiver = new ResponseReceiver();
    private MySharedPreference prefs;
    /**
     * Blocks repeated Self Attendance taps on the dashboard while an online enrollment check or
     * its follow-up download is running. It is set in startSelfAttendance and cleared when the
     * check ends in a message, a dialog or a finished download.
     */
    boolean enrollmentCheckRunning=false;
    /**
     * Filled by the one-shot observer in showLogoutDialog. Its size chooses between the plain
     * logout confirmation and the pending-records dialog.
     */
    private List<StaffAttendanceTransactionTable>pendingAttendance=new ArrayList<>();
    /**
     * The image URL is added first and the dat file URL second; the list is then passed to the
     * download service. Its size sets the progress bar maximum and the completion index in
     * ResponseReceiver. It is cleared when a download finishes and when self attendance starts.
     */
    private final List<String> downloadUrls=new ArrayList<>();

    private AppUpdateManager appUpdateManager;
    private com.google.android.play.core.install.InstallStateUpdatedListener installListener;
    /**
     * Copy of the unsynced rows delivered by the observer in onResume. The delayed upload reads
     * it, and uploadAttendance clears it after a successful sync.
     */
    private List<StaffAttendanceTransactionTable>savedAttendance=new ArrayList<>();
    private List<StaffAttendanceTransactionTable>loadedAttendance=new ArrayList<>();
    private ApplicationViewModel viewModel;
    /**
     * Kept so onResume can remove the observers added on an earlier resume before observing a new
     * query. Otherwise each resume would stack another observer.
     */
    private LiveData<List<StaffAttendanceTransactionTable>> attendanceLiveData;
    /**
     * Whitelist filled in onCreate before initViews. A server menu item reaches the dashboard only
     * if its name is in this list.
     */
    ArrayList<String>dashboardMenuNames=new ArrayList<>();
    /**
     * Whitelist filled in onCreate. A server menu item can unhide a drawer entry only if its name
     * is in this list.
     */
    ArrayList<String>sideMenuNames=new ArrayList<>();
    private ArrayList<DashboardMenu> userMenus=new ArrayList<>();
    private ArrayList<DashboardMenu> dashboardItems=new ArrayList<>();
    DashboardMenuAdapter menuAdapter;
    DrawerLayout drawerLayout;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    RecyclerView menuList;
    /**
     * Each flag is set to true only around a programmatic clearCheck so that the matching listener
     * returns at once. Without this, the roster listener would get -1 and call
     * rosterTypes.get(-1), which throws.
     */
    private boolean suppressRosterListener = false;
    private boolean suppressPunchListener = false;
    private boolean suppressDateListener = false;
    /**
     * Text of the checked date radio button, in yyyy-MM-dd form. Empty means no date chosen; the
     * date dialog's dismiss listener empties it again.
     */
    private String selectedDate = "";
    double screenInches;
    /**
     * Set after each upload attempt to the number of rows left in the list passed in: zero after a
     * successful sync, and the full count otherwise.
     */
    int pendingCount;
    /**
     * Shown when no roster types are stored. It uses the NOSHIFTSMSG preference when that is
     * non-empty and falls back to a string resource otherwise. It cannot be cancelled, so only OK
     * closes it.
     */
    private void showNoShiftDialog() {

            new AlertDialog.Builder(this)
                    .setMessage(!prefs.getPref("NOSHIFTSMSG").isEmpty()? prefs.getPref("NOSHIFTSMSG"):getResources().getString(R.string.please_logout))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.OK), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();


    }

    // Online: the enrollment is checked with the server first; offline: the local face data is used
    private void startSelfAttendance() {
        // Stops URLs left from an earlier run from adding to the new download list and raising the
        // progress maximum.
        downloadUrls.clear();
        // Face data downloaded from here goes on to the roster dialog, even after a Time Table tap.
        openTimeTableAfterDownload = false;
        // Written before either branch, so the attendance screen always sees "0" for ISPEER on
        // this path.
        prefs.setPref("ISPEER","0");
        if(AppHelper.getInstance(this).isNetworkAvailable()) {
            enrollmentCheckRunning=true;
            // The USER_NAME value from the static preference instance is sent as the user id for
            // the enrollment check.
            fetchEnrollmentStatus(StaffFaceAttendanceSingleDat.prefs.getPref("USER_NAME"));
        }
        else {
            enrollmentCheckRunning=false;
            checkFaceDataAndProceed();
        }
    }

    /**
     * Fetches the timetable entry. On completion, a "successfully" message, compared without case,
     * leads to parsing the webview_url field and opening it in HelpActivity. The URL is also kept
     * in timeTimeTableUrl, which ResponseReceiver uses when openTimeTableAfterDownload is set.
     */
    private void openTimeTable() {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().getTimeTable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            @Override
            public void onError(Throwable throwable) {
                ProgressBarDialog.cancelLoading();
                // Any exception raised while reporting the error is swallowed, so a failed request
                // only hides the loader.
                try{
                    String message = throwable.getMessage();
                    AppHelper appHelper = new AppHelper(HomeStaffActivity.this);
                    appHelper.handleApiError(message);
                }catch (Exception e){
                }
            }

            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                // onNext stores the response before onCompleted runs. Any other message text ends
                // the call without opening anything.
                if (successResponse.getMessage().equalsIgnoreCase("successfully")) {
                    try {
                        // The PDF content is turned into text and parsed again with org.json. A
                        // parse failure is only printed.
                        JSONObject object=new JSONObject(successResponse.getPdfContent().toString());
                        timeTimeTableUrl=object.optString("webview_url");
                        Intent intent=new Intent(HomeStaffActivity.this, HelpActivity.class);
                        intent.putExtra("SCREEN_PRIVACY",false);
                        intent.putExtra("PDF_URL",timeTimeTableUrl);
                        startActivity(intent);
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onNext(SuccessModel successModel) {
                successResponse = successModel;
            }
        });
    }


    /**
     * Fetches the roster and, when status is 1, saves both the roster type and punch type lists to
     * preferences. Called with true from the new-day path in onResume, which then opens
     * UpdateDBActivity. Called with false from the Shift Refresh menu item, which only rebuilds
     * the roster buttons. The punch buttons keep what initViews built.
     */
    private void refreshRoster(boolean isShowUpdatePage) {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().getRosterDetails().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RoosterModel>() {
            @Override
            public void onError(Throwable throwable) {
                ProgressBarDialog.cancelLoading();
                try{
                    String message = throwable.getMessage();
                    AppHelper appHelper = new AppHelper(HomeStaffActivity.this);
                    appHelper.handleApiError(message);
                }catch (Exception e){
                }
            }

            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                // Runs even when the status was not 1. The roster buttons are then rebuilt from
                // the lists saved earlier.
                if(isShowUpdatePage){
                    Intent intent = new Intent(HomeStaffActivity.this, UpdateDBActivity.class);
                    startActivity(intent);
                }else{
                    reloadRosterTypes();
                }
            }

            @Override
            public void onNext(RoosterModel roosterModel) {
                roosterResponse = roosterModel;
                if (roosterResponse.getStatus() == 1) {
                    prefs.saveRoosterTypeList("ROOSTERLIST", roosterResponse.getRosterData().getRoosterTypeList());
                    prefs.savePunchesTypeList("PUNCHESLIST", roosterResponse.getRosterData().getPunchTypeMasterList());

                }
            }
        });
    }

    /**
     * Called once from onCreate. It needs StaffFaceAttendanceSingleDat.prefs and both name
     * whitelists to be set already. It wires up the drawer, builds the three reusable dialogs,
     * fills the radio groups from the saved lists, installs their listeners, and fills the
     * dashboard.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbarName = (TextView)findViewById(R.id.toolbar_name);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View v = navigationView.getHeaderView(0);
        headerName = (TextView) v.findViewById(R.id.header_name);
        headerImage = (ImageView) v.findViewById(R.id.header_image);
        navigationView.setNavigationItemSelectedListener(this);
        menuList = (RecyclerView) findViewById(R.id.recyclerview);
        helpImage = (ImageView) findViewById(R.id.img_help);
        helpImage.setVisibility(View.GONE);

        // Built here but not shown anywhere in this class; showLogoutDialog inflates its own copy
        // of the same layout.
        syncDialog = new Dialog(this);
        syncDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        syncDialog.setCancelable(true);
        syncDialog.getWindow().setGravity(Gravity.CENTER);
        syncDialog.setContentView(R.layout.dialog_sync);

        // Reused by every showDateSelectionDialog call. That method installs fresh listeners on
        // the same views each time.
        dayCheckDialog = new Dialog(this);
        dayCheckDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dayCheckDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dayCheckDialog.setCancelable(true);
        dayCheckDialog.getWindow().setGravity(Gravity.CENTER);
        dayCheckDialog.setContentView(R.layout.dialog_daycheck);

        // Uses a full-screen no-action-bar theme. The radio groups inside it stay the same objects
        // for the whole life of the activity, and reloadRosterTypes only swaps their child
        // buttons.
        rosterDialog = new Dialog(this,android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        rosterDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rosterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rosterDialog.setCancelable(true);
        rosterDialog.getWindow().setGravity(Gravity.CENTER);
        rosterDialog.setContentView(R.layout.dialog_rooster);

        ScrollView rosterContainer = (ScrollView) rosterDialog.findViewById(R.id.layout_shift_details);
        rosterTypeGroup=(RadioGroup) rosterDialog.findViewById(R.id.radioGroup_roster_type);
        // Assigned before the dismiss listener and the list loading below, which both rely on
        // prefs.
        prefs = new MySharedPreference(this);
        // The ids are reset from a message Android posts after dismiss. A proceed click therefore
        // still reads the chosen ids after calling dismiss, and any later opening starts with
        // nothing chosen.
        rosterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                punchTypeId=0;
                shiftId=0;
            }
        });
        proceedCard=(CardView)rosterDialog.findViewById(R.id.card_proceed);
        punchTypeGroup=(RadioGroup) rosterDialog.findViewById(R.id.radioGroup_punch_type);
        if(prefs!=null) {
            if (prefs.getRoosterTypeList("ROOSTERLIST") != null) {
                rosterTypes = prefs.getRoosterTypeList("ROOSTERLIST");
                // The button id is set to the list index, which the roster listener depends on.
                // With two roster types the ids are 0 and 1.
                for (int i1 = 0; i1 < rosterTypes.size(); i1++) {
                    RadioButton rb = new RadioButton(this);
                    rb.setText(rosterTypes.get(i1).getRosterName());
                    rb.setId(i1);
                    rosterTypeGroup.addView(rb);
                }
            }
            if (prefs.getPunchTypeTypeList("PUNCHESLIST") != null) {
                // The presence check uses prefs, but the list itself is read through the static
                // preference instance set in onCreate.
                punchTypes = StaffFaceAttendanceSingleDat.prefs.getPunchTypeTypeList("PUNCHESLIST");
                for (int i2 = 0; i2 < punchTypes.size(); i2++) {
                    RadioButton rb = new RadioButton(this);
                    rb.setText(punchTypes.get(i2).getPunchName());
                    rb.setId(i2);
                    punchTypeGroup.addView(rb);
                }
            }
        }

        // Only for one specific application package. It fills in the header id, name and image
        // views, though the id and name views are hidden. A failed Picasso load is ignored.
        if (this.getPackageName().contains("com.rnit.nhmfrs")) {
            userIdView = (TextView) v.findViewById(R.id.header_id);
            userIdView.setVisibility(View.GONE);
            staffNameView=(TextView)v.findViewById(R.id.name);
            staffNameView.setVisibility(View.GONE);
            staffNameView.setText(StaffFaceAttendanceSingleDat.prefs.getPref("STAFF_NAME"));
            userIdView.setText(StaffFaceAttendanceSingleDat.prefs.getPref("USER_NAME"));
            try {
                Picasso.get().load(StaffFaceAttendanceSingleDat.prefs.getPref("IMAGEURL")).fit().centerCrop().into(headerImage);
            } catch (Exception e) {
            }
        }

        toolbarName.setText(this.getResources().getString(R.string.home));
        toolbarName.setVisibility(View.GONE);
        headerName.setText("" + prefs.getPref("SCHOOL_NAME"));
        TextView poweredText = findViewById(R.id.powered_text);
        poweredText.setText("" + StaffFaceAttendanceSingleDat.prefs.getPref("POWERED_BY_LABLE"));
        // Marks the first drawer item as checked. The icon tint is removed so item icons keep
        // their own colours.
        MenuItem menuItem = navigationView.getMenu().getItem(0);
        menuItem.setChecked(true);
        navigationView.setItemIconTintList(null);
        setupToolbar(toolbar);
        setupDrawer(this, drawerToggle, drawerLayout, toolbar);
        // Stores the chosen shift and its nextDay value, then decides whether the first punch may
        // be used. It is allowed when INTIME is empty or the shift spans days. For example, with
        // INTIME already set and nextDay 0, a checked first punch is cleared silently, punchTypeId
        // goes back to 0, and the button is disabled. Needs at least one punch button.
        rosterTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (suppressRosterListener) return;
                RoosterTypeMaster roosterDetails=rosterTypes.get(checkedId);
                shiftId=roosterDetails.getMasterId();
                nextDay=roosterDetails.getNextDay();
                RadioButton firstPunch = (RadioButton) punchTypeGroup.getChildAt(0);
                boolean firstPunchAllowed = prefs.getPref("INTIME").isEmpty() || nextDay != 0;
                if (!firstPunchAllowed && firstPunch.isChecked()) {
                    suppressPunchListener = true;
                    punchTypeGroup.clearCheck();
                    suppressPunchListener = false;
                    punchTypeId = 0;
                }
                firstPunch.setEnabled(firstPunchAllowed);
            }
        });
        punchTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (suppressPunchListener) return;
                // A punch is accepted if it is the first one (id 0), or a later one once INTIME is
                // set, or any punch on a shift with nextDay 1. For example, with INTIME empty and
                // nextDay 0, picking id 1 is rejected: the button is unchecked and a warning is
                // shown.
                if((!prefs.getPref("INTIME").isEmpty()&&checkedId>0)||(checkedId==0)||(nextDay==1)) {
                    PunchTypeMaster punchTypeDetails = punchTypes.get(checkedId);
                    punchTypeId = punchTypeDetails.getPunchTypeId();
                }
                else {
                    RadioButton selectedRadioBtn=(RadioButton)group.getChildAt(checkedId);
                    selectedRadioBtn.setChecked(false);
                    Toasty.warning(
                            HomeStaffActivity.this,getResources().getString(R.string.punch_alert),Toast.LENGTH_SHORT).show();

                }
            }
        });
        // The help image is hidden in this method, so this listener only fires if the view is made
        // visible elsewhere.
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    Intent i = new Intent(HomeStaffActivity.this, HelpActivity.class);
                    startActivity(i);
                }
            }
        });

        // Needs both a shift and a punch. The radio groups are cleared with their listeners
        // suppressed, so no callback reads index -1. For nextDay 0, the choices and today's date
        // go to the static preference instance and the camera opens. For any other nextDay the
        // date dialog opens instead; the ids are passed as values, so the later dismiss reset
        // cannot change them.
        proceedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    if(punchTypeId!=0&&shiftId!=0) {
                        suppressRosterListener = true;
                        rosterTypeGroup.clearCheck();
                        suppressRosterListener = false;
                        suppressPunchListener = true;
                        punchTypeGroup.clearCheck();
                        suppressPunchListener = false;
                        rosterDialog.dismiss();
                        Date curDate = new Date();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // This local variable hides the currentDate field, which onResume sets.
                        String currentDate = simpleDateFormat.format(curDate);
                        if (nextDay == 0 ) {
                            prefs.setPref("CAM_CONFIG", "front");
                            StaffFaceAttendanceSingleDat.prefs.setPref("UUID", "" + StaffFaceAttendanceSingleDat.prefs.getPref("USER_ID"));
                            StaffFaceAttendanceSingleDat.prefs.setPref("ROLL_NUMBER", "" + StaffFaceAttendanceSingleDat.prefs.getPref("ROLL_NUMBER"));
                            // STAFF_NAME is overwritten with the value of STAFF_PROFILE_NAME just
                            // before the camera screen starts.
                            StaffFaceAttendanceSingleDat.prefs.setPref("STAFF_NAME", "" + StaffFaceAttendanceSingleDat.prefs.getPref("STAFF_PROFILE_NAME"));
                            StaffFaceAttendanceSingleDat.prefs.setPrefInt("SHIFTID",shiftId);
                            StaffFaceAttendanceSingleDat.prefs.setPrefInt("PUNCHID",punchTypeId);
                            StaffFaceAttendanceSingleDat.prefs.setPref("ROOSTERDATE",currentDate);
                            // The retry counter on the attendance screen starts at zero for each
                            // new attempt.
                            StaffFaceAttendanceSingleDat.retryCount = 0;
                            Intent iSubmit = new Intent(getApplicationContext(), StaffFaceAttendanceSingleDat.class).putExtra("mode", "attendance");
                            startActivity(iSubmit);
                        }else {
                            try {
                                // Parsing the formatted date gives local midnight of today. The
                                // formatter handles the step back over month and year ends, so the
                                // previous calendar day is always produced.
                                Date dateNow = simpleDateFormat.parse(currentDate);
                                // Two milliseconds before today's midnight falls on the previous day
                                long offsetMillis = 2;

                                long timeDifference = dateNow.getTime() - offsetMillis;
                                Date previousDate = new Date(timeDifference);

                                String previousFormattedDate = simpleDateFormat.format(previousDate);

                                // Offers yesterday and today as the two choices, for shifts that
                                // cross midnight.
                                showDateSelectionDialog(previousFormattedDate, currentDate, shiftId, punchTypeId);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        Toasty.warning(HomeStaffActivity.this, "Please select shift type/punch type", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Tablets get three dashboard columns and phones two. The tile sizes in onBindViewHolder
        // match these counts.
        if(isTablet(this)) {
            menuList.setLayoutManager(new GridLayoutManager(this, 3));
        }
        else{
            menuList.setLayoutManager(new GridLayoutManager(this, 2));
        }
        // A menu item goes to the dashboard when its dashboard flag is "1", its widget flag is "0"
        // and its name is whitelisted. It unhides a drawer entry when its side flag is "1" and its
        // name is whitelisted. Any exception in this block is swallowed, so the adapter gets
        // whatever items were added before it.
        try {
            userMenus=prefs.getArrayList("USERMENUS");
            if (userMenus.size()>0){
                for (DashboardMenu item:userMenus){
                    if (item.getDashboardItem().equalsIgnoreCase("1")&& item.getWidgetMenuItem().equalsIgnoreCase("0")&&dashboardMenuNames.contains(item.getMenuName())){
                        dashboardItems.add(item);
                    }
                    if (sideMenuNames.contains(item.getMenuName())&&item.getSideMenuItem().equalsIgnoreCase("1")){
                        Menu menu = navigationView.getMenu();
                        // "Self Attendance" unhides R.id.studentenrollment, which
                        // onNavigationItemSelected routes to startSelfAttendance. "Reports" and
                        // "Detailed Report" both unhide R.id.reports. Whitelisted names without a
                        // case here leave the drawer unchanged.
                        switch (item.getMenuName()) {
                            case "Staff Attendance":
                                menu.findItem(R.id.staffattendance).setVisible(true);
                                break;
                            case "Profile":
                                menu.findItem(R.id.profile).setVisible(true);
                                break;
                            case "Student Attendance":
                                menu.findItem(R.id.studentattendance).setVisible(true);
                                break;
                            case "Self Attendance":
                                menu.findItem(R.id.studentenrollment).setVisible(true);
                                break;
                            case "Shift Refresh":
                                menu.findItem(R.id.refreshRooster).setVisible(true);
                                break;
                            case "Time Table":
                                menu.findItem(R.id.time_table).setVisible(true);
                                break;
                            case "Privacy Policy":
                                menu.findItem(R.id.privacy).setVisible(true);
                                break;
                            case "Change Password":
                                menu.findItem(R.id.changepassword).setVisible(true);
                                break;
                            case "Settings":
                                menu.findItem(R.id.settings).setVisible(true);
                                break;
                            case "Reports":
                                menu.findItem(R.id.reports).setVisible(true);
                                break;
                            case "Help":
                                menu.findItem(R.id.help1).setVisible(true);
                                break;
                            case "Staff Enrollment":
                                menu.findItem(R.id.staffenrollment).setVisible(true);
                                break;
                            case "Peer Attendance":
                                menu.findItem(R.id.peer_attendance).setVisible(true);
                                break;
                            case "Student Enrollment":
                                menu.findItem(R.id.student_enrollment).setVisible(true);
                                break;
                            case "Local History":
                                menu.findItem(R.id.localhistory).setVisible(true);
                                break;
                            case "Leaves":
                                menu.findItem(R.id.leaves).setVisible(true);
                                break;
                            case "Log Out":
                                menu.findItem(R.id.signout).setVisible(true);
                                break;
                            case "Detailed Report":
                                menu.findItem(R.id.reports).setVisible(true);
                                break;
                            case "Raise a Ticket":
                                menu.findItem(R.id.createTicket).setVisible(true);
                                break;
                        }
                    }
                }
            }
        }
        catch (Exception e){
        }
        // The adapter keeps a reference to dashboardItems, not a copy.
        menuAdapter=new DashboardMenuAdapter(this,dashboardItems);
        menuList.setAdapter(menuAdapter);
    }

    // 2: update available; update type 0 with an install listener, otherwise type 1
    private void handleUpdateAvailability(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Registered before the flexible flow starts, so the DOWNLOADED state reaches
                // installListener and shows the restart snackbar.
                appUpdateManager.registerListener(installListener);
                startFlexibleUpdate(appUpdateInfo);
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startImmediateUpdate(appUpdateInfo);
            }
        }
    }

    // 11: update downloaded; 3: update already in progress
    private void handleUpdateState(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
        }
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startImmediateUpdate(appUpdateInfo);
        }
    }

    /**
     * Can be reached from installListener and from handleUpdateState. It stays until the restart
     * action runs completeUpdate. Removing the listener stops further DOWNLOADED states from
     * adding more snackbars.
     */
    private void showUpdateReadySnackbar() {
        Snackbar snackbar = Snackbar.make(
                drawerLayout,
                getString(R.string.update_downloaded),
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.restart, v -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.orange));
        snackbar.show();
        unregisterUpdateListener();
    }

    /**
     * Removes all buttons and the old list, clears the checked state with the listener suppressed,
     * then adds fresh buttons whose ids restart at 0. This keeps the id-to-index rule when the
     * roster list changes size.
     */
    private void reloadRosterTypes() {
        rosterTypeGroup.removeAllViews();
        rosterTypes.clear();
        suppressRosterListener = true;
        rosterTypeGroup.clearCheck();
        suppressRosterListener = false;
        if (prefs != null && prefs.getRoosterTypeList("ROOSTERLIST") != null) {
            rosterTypes = prefs.getRoosterTypeList("ROOSTERLIST");
            for (int i = 0; i < rosterTypes.size(); i++) {
                RadioButton rb = new RadioButton(this);
                rb.setText(rosterTypes.get(i).getRosterName());
                rb.setId(i);
                rosterTypeGroup.addView(rb);
            }
        }

    }

    /**
     * The online path. A network error falls back to the local file check. Otherwise the server
     * must return a status other than fail or failed, and is_enrolled must be 1. The enrolled_date
     * is compared with ENROLLEDTIMESTAMP to find stale local files. Finally either the roster
     * dialog opens or the download service starts.
     */
    private void fetchEnrollmentStatus(String userId) {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(getApplicationContext()).getAuthenticatedApi().getEnrollmentStatus(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onError(Throwable throwable) {
                ProgressBarDialog.cancelLoading();
                enrollmentCheckRunning=false;
                try {
                    // The offline check runs even after a server error, so a user with local face
                    // files can still mark attendance.
                    checkFaceDataAndProceed();
                }
                catch (Exception ignore){}

            }

            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                try {
                    JSONObject object = new JSONObject(enrollmentResponse.toString());
                    String status=object.optString("status");
                    if(status.equalsIgnoreCase("fail")){
                        enrollmentCheckRunning=false;
                        Toasty.error(HomeStaffActivity.this, "" + object.optString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if(status.equalsIgnoreCase("failed")){
                        enrollmentCheckRunning=false;
                        String message=object.optString("message");
                        Toasty.error(HomeStaffActivity.this, "" + message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // getJSONObject throws JSONException when "list" is missing. That reaches the
                    // outer catch, which shows the internal server error toast.
                    JSONObject jsonObject=object.getJSONObject("list");
                    String enrolledDate=jsonObject.optString("enrolled_date");
                    int enrolledStatus=jsonObject.optInt("is_enrolled");
                    enrollmentCheckRunning=false;
                    if(enrolledStatus!=1){
                        enrollmentCheckRunning=false;
                        Toasty.error(HomeStaffActivity.this, "Please contact your Health Officer and enroll", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        // An empty ROLEID is filled with "2" before the face files are used.
                        if (prefs.getPref("ROLEID").isEmpty()) {
                            prefs.setPref("ROLEID", "2");
                        }
                        // The .dat and .jpg files are named after USER_ID inside this directory.
                        // The download service is given the same directory, so the existence check
                        // below finds what it writes.
                        String path = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
                        String dat_filename_val = path + "/" +  prefs.getPref("USER_ID") + ".dat";
                        String jpg_filename_val = path + "/" +  prefs.getPref("USER_ID") + ".jpg";
                        // A new enrollment on the server makes the local face data stale
                        if(!enrolledDate.equalsIgnoreCase(prefs.getPref("ENROLLEDTIMESTAMP"))){
                            File datFile = new File(dat_filename_val);
                            File imageFile=new File(jpg_filename_val);
                            if (datFile.exists()||imageFile.exists()) {
                                Log.e("DELETED","..." +datFile.delete());
                                Log.e("DELETED","..." +imageFile.delete());
                            }
                        }
                        File datFile = new File(dat_filename_val);
                        File imageFile = new File(jpg_filename_val);
                        // The flag is cleared here because no download is needed. In the download
                        // branch it stays set until ResponseReceiver finishes.
                        if (datFile.exists() && imageFile.exists()) {
                            enrollmentCheckRunning=false;
                            if (rosterTypes.size() > 0) {
                                showRosterDialog();
                            }
                            else {
                                showNoShiftDialog();
                            }
                        } else {
                            // The stamp is stored when a download starts, so the next check sees
                            // matching dates.
                            prefs.setPref("ENROLLEDTIMESTAMP",enrolledDate);
                            // This loader stays up during the download; ResponseReceiver cancels
                            // it when the last file is reported.
                            ProgressBarDialog.showLoadingDialog(HomeStaffActivity.this);
                            downloadUrls.add(prefs.getPref("IMAGEURL"));
                            downloadUrls.add(prefs.getPref("DATFILEURL"));
                            String filepath = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
                            Log.e("path ", "Path ----- " + filepath);
                            Intent intent = new Intent(HomeStaffActivity.this, DownloadUserIndividualDatFile.class);
                            intent.putExtra("LIST", (Serializable) downloadUrls);
                            intent.putExtra("path", filepath);
                            startService(intent);
                        }
                    }
                    catch (Exception e) {
                        e.getMessage();
                        Log.e("Exception ", "Exception ----- " + e.getMessage());
                    }
                }
                catch (JSONException e) {
                    enrollmentCheckRunning=false;
                    Toasty.error(HomeStaffActivity.this,"Internal server error ",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(JsonObject user) {
                enrollmentResponse=user;
            }
        });
    }

    /**
     * Reuses dayCheckDialog. Each call replaces the OK, radio group and dismiss listeners, so only
     * the latest shiftId and punchTypeId are used. OK needs a chosen date. It writes the choices
     * through the instance preference object, clears the date group silently, and starts the
     * camera screen.
     */
    private void showDateSelectionDialog(String previousDate, String currentDate, int shiftId, int punchTypeId) {
        TextView textView = (TextView) dayCheckDialog.findViewById(R.id.txt_subject_body);
        RadioButton rbCurrentDate = (RadioButton) dayCheckDialog.findViewById(R.id.currentDate);
        RadioButton rbPreviousDate = (RadioButton) dayCheckDialog.findViewById(R.id.previousDate);
        RadioGroup rgDate = (RadioGroup) dayCheckDialog.findViewById(R.id.rgp_date);
        rbCurrentDate.setText(currentDate);
        rbPreviousDate.setText(previousDate);
        textView.setText("select the date and mark the attendance for the day");
        Button ok = (Button) dayCheckDialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    if (!selectedDate.isEmpty()) {
                        dayCheckDialog.dismiss();
                        prefs.setPref("CAM_CONFIG", "front");
                        prefs.setPref("UUID", "" + prefs.getPref("USER_ID"));
                        prefs.setPref("ROLL_NUMBER", "" + prefs.getPref("ROLL_NUMBER"));
                        prefs.setPref("STAFF_NAME", "" + prefs.getPref("STAFF_PROFILE_NAME"));
                        prefs.setPrefInt("SHIFTID",shiftId);
                        prefs.setPrefInt("PUNCHID",punchTypeId);
                        // ROOSTERDATE gets the chosen date, either yesterday or today, where the
                        // nextDay 0 path always stores today.
                        prefs.setPref("ROOSTERDATE",selectedDate);
                        suppressDateListener = true;
                        rgDate.clearCheck();
                        suppressDateListener = false;
                        StaffFaceAttendanceSingleDat.retryCount = 0;
                        Intent iSubmit = new Intent(getApplicationContext(), StaffFaceAttendanceSingleDat.class).putExtra("mode", "attendance");
                        startActivity(iSubmit);
                    }
                    else {
                        Toasty.warning(HomeStaffActivity.this, "Please select the date to mark as attendance", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (suppressDateListener) return;
                // The chosen button's text is one of the two yyyy-MM-dd strings set above, so it
                // can be stored as ROOSTERDATE unchanged.
                RadioButton selectedRadioButton = (RadioButton) group.findViewById(checkedId);
                selectedDate = selectedRadioButton.getText().toString();
            }
        });
        // Closing the dialog in any way empties the choice, so OK cannot reuse a date from an
        // earlier opening.
        dayCheckDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectedDate="";
                suppressDateListener = true;
                rgDate.clearCheck();
                suppressDateListener = false;
            }
        });
        dayCheckDialog.show();
    }

    /**
     * Needs at least one punch button, since child 0 is read without a check. With exactly one
     * roster type, that type is checked with the listener active, so nextDay and the first punch
     * state come from it. With several, nothing is checked. Punch choices are always cleared
     * silently.
     */
    private void showRosterDialog() {
        if(rosterTypes.size()==1){
            RadioButton rb=(RadioButton) rosterTypeGroup.getChildAt(0);
            shiftId=rosterTypes.get(0).getMasterId();
            rb.setChecked(true);
        }
        else{
            suppressRosterListener = true;
            rosterTypeGroup.clearCheck();
            suppressRosterListener = false;
        }
        suppressPunchListener = true;
        punchTypeGroup.clearCheck();
        suppressPunchListener = false;
        // The first punch button is disabled once INTIME is recorded on a same-day shift. When
        // several roster types exist, the roster listener updates this once a shift is picked.
        if(prefs.getPref("INTIME").isEmpty()||(nextDay!=0)) {
            RadioButton rb = (RadioButton) punchTypeGroup.getChildAt(0);
            rb.setEnabled(true);
            rb.setChecked(false);
        }
        else{
            RadioButton rb = (RadioButton) punchTypeGroup.getChildAt(0);
            rb.setChecked(false);
            rb.setEnabled(false);
        }
        // The dialog can be requested from both the enrollment check and the download receiver;
        // this check keeps it from being shown on top of itself.
        if (!rosterDialog.isShowing()) {
            rosterDialog.show();
        }
    }

    // Receives the download progress of the staff face data files
    public class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final int percentage = intent.getIntExtra("per", -1);
            Log.e("onReceive", "onReceive " + percentage);
            if (downloadDialog == null) {

                downloadDialog = new Dialog(context);
                downloadDialog.setContentView(R.layout.download_progress_dialog);
                downloadProgress = (ProgressBar) downloadDialog.findViewById(R.id.pb_id);
                downloadProgress.setMax(downloadUrls.size());
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadPercent = downloadDialog.findViewById(R.id.tv_id);
            } else if (downloadDialog != null && !downloadDialog.isShowing() && !(percentage == downloadUrls.size()-1)) {
                downloadDialog.show();


            }
            if (percentage == downloadUrls.size()-1 || downloadUrls.size() == percentage) {
                Log.e("Exception", "success " + percentage);
                // The URL list is cleared here so the next run starts empty.
                downloadDialog.cancel();
                downloadUrls.clear();
                downloadDialog.dismiss();
                ProgressBarDialog.cancelLoading();
                StaffFaceAttendanceSingleDat.retryCount = 0;
                // Waits one second off the main thread, then does the next step on the UI thread,
                // since dialogs and activities need the main thread.
                Thread thread = new Thread() {


                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                            Thread.currentThread().interrupt();
                        } finally {


                            // This static flag is set only by the Time Table menu item and cleared
                            // when self attendance starts. While it is false, a finished download
                            // continues into the roster dialog; while true, it opens the timetable PDF.
                            if (!openTimeTableAfterDownload) {
                                enrollmentCheckRunning=false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {                                if (rosterTypes.size() > 0) {
                                        showRosterDialog();
                                    }
                                    else {
                                        showNoShiftDialog();
                                    }
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        AppHelper appHelper = new AppHelper(HomeStaffActivity.this);
                                        // The file name is the part of the timetable URL after the
                                        // last slash, so a URL ending in /tt.pdf maps to tt.pdf in
                                        // TIMETABLE/DOWNLOAD.
                                        File file = appHelper.getExternalFile("TIMETABLE/DOWNLOAD", timeTimeTableUrl.substring((timeTimeTableUrl.lastIndexOf('/') + 1)));

                                        // A FileProvider URI with read permission lets another app
                                        // open the PDF from this app's storage.
                                        Uri path = FileProvider.getUriForFile(
                                                HomeStaffActivity.this,
                                                "com.rnit.nhmfrs.android" + ".fileprovider", file);
                                        Intent objIntent = new Intent(Intent.ACTION_VIEW);
                                        objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        objIntent.setDataAndType(path, "application/pdf");
                                        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            startActivity(objIntent);
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pdfviewer&c=apps")));
                                        }
                                    }
                                });
                            }
                        }
                    }
                };


                thread.start();
            } else {
                try {
                    // An exception here, such as progress arriving before the views exist, is only
                    // logged.
                    downloadProgress.setProgress(percentage);
                    downloadPercent.setText("" + percentage);
                    Log.e("Exception", "try issue " + percentage);
                } catch (Exception e) {
                    Log.e("Exception", "Downloading issue " + e.getMessage());
                }
            }
        }

    }

    /**
     * Uses a fixed request code for the update flow. If the flow cannot start, the install
     * listener is removed because no download will report to it.
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    this,
                    530);
        } catch (IntentSender.SendIntentException e) {
            unregisterUpdateListener();

        }
    }

    /**
     * A failure to start the immediate flow is ignored, so the app keeps running on its current
     * version.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    530);
        } catch (IntentSender.SendIntentException ignored) {
        }
    }

    // Uses the local face data if present, otherwise downloads it for an enrolled user
    private void checkFaceDataAndProceed() {
        try {
            if (prefs.getPref("ROLEID").isEmpty()) {
                prefs.setPref("ROLEID", "2");
            }
            String path = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
            String dat_filename_val = path + "/" + prefs.getPref("USER_ID") + ".dat";
            String jpg_filename_val = path + "/" + prefs.getPref("USER_ID") + ".jpg";
            if (new File(dat_filename_val).exists() && new File(jpg_filename_val).exists()) {
                if (prefs.getPref("ROLEID").isEmpty()) {
                    prefs.setPref("ROLEID", "2");
                }
                if (rosterTypes.size() > 0) {
                    showRosterDialog();
                }
                else {
                    showNoShiftDialog();
                }
            } else {
                ProgressBarDialog.showLoadingDialog(this);
                // Starts the download service; ResponseReceiver then goes on to the roster dialog
                // when it finishes.
                if (prefs.getPref("ISFACEENROLLED").equals("1")) {
                    downloadUrls.add(prefs.getPref("IMAGEURL"));
                    downloadUrls.add(prefs.getPref("DATFILEURL"));
                    String filepath = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
                    Log.e("path ", "Path ----- " + filepath);
                    Intent intent = new Intent(this, DownloadUserIndividualDatFile.class);
                    intent.putExtra("LIST", (Serializable) downloadUrls);
                    intent.putExtra("path", filepath);
                    startService(intent);
                }
                else {
                    // Hides the loader shown just above, because no download will follow to cancel
                    // it.
                    ProgressBarDialog.cancelLoading();
                    Toasty.error(this, "Please contact your Health officer and enroll", Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e) {
            e.getMessage();
            Log.e("Exception ", "Exception ----- " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        new LocationUpdate(getApplicationContext());
        Log.e(TAG, "-------GoogleApi Client--------- ");
        // Must run before initViews, which reads the static preference instance when filling the
        // punch list and header texts.
        StaffFaceAttendanceSingleDat.prefs = new MySharedPreference(getApplicationContext());
        setContentView(R.layout.staff_layout);
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

        // Both whitelists must be filled before initViews, because it filters the saved menu list
        // against them.
        dashboardMenuNames.add("Self Attendance");
        dashboardMenuNames.add("Peer Attendance");
        dashboardMenuNames.add("Staff Enrollment");
        dashboardMenuNames.add("Staff Attendance");
        dashboardMenuNames.add("Student Enrollment");
        dashboardMenuNames.add("Student Attendance");
        dashboardMenuNames.add("My Locations");
        dashboardMenuNames.add("Local History");
        dashboardMenuNames.add("Leaves");
        dashboardMenuNames.add("Detailed Report");
        dashboardMenuNames.add("Log Out");

        sideMenuNames.add("Self Attendance");
        sideMenuNames.add("Staff Enrollment");
        sideMenuNames.add("Staff Attendance");
        sideMenuNames.add("Student Enrollment");
        sideMenuNames.add("Student Attendance");
        sideMenuNames.add("Peer Attendance");
        sideMenuNames.add("Local History");
        sideMenuNames.add("Leaves");
        sideMenuNames.add("Privacy Policy");
        sideMenuNames.add("Change Password");
        sideMenuNames.add("Settings");
        sideMenuNames.add("Help");
        sideMenuNames.add("Raise a Ticket");
        sideMenuNames.add("Profile");
        sideMenuNames.add("Shift Refresh");
        sideMenuNames.add("Time Table");
        sideMenuNames.add("Reports");
        sideMenuNames.add("Detailed Report");
        sideMenuNames.add("Log Out");
        initViews();
        // Runs after initViews, because the update snackbar is anchored to drawerLayout.
        setupAppUpdate();
        headerImage.setVisibility(View.GONE);
    }


    @Override
    protected void onPause() {
        // Stores the time the screen was left, in milliseconds since the epoch, each time it
        // pauses.
        prefs.setPrefLong("LOGINTIMESTAMP",System.currentTimeMillis());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Open drawers are closed first. The exit dialog only appears when neither side is open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            AppHelper.getInstance(this).showExitDialog("" + getResources().getString(R.string.message), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either early return skips the rest, including the daily reset, the upload and the
        // receiver registration.
        if(checkLogoutTimeout(HomeStaffActivity.this,prefs)) {
            return;
        }
        if (!isAutoTimeEnabled(this)) {
            return;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = simpleDateFormat.format(new Date());

        // First start on a new day resets the punches and refreshes the roster
        if(!prefs.getPref("CURRENT_DATE").equalsIgnoreCase(currentDate)){
            prefs.setPref("CURRENT_DATE", currentDate);
            prefs.setPref("INTIME","");
            prefs.setPref("OUTTIME","");
            if(AppHelper.getInstance(this).isNetworkAvailable()) {
                refreshRoster(true);
            }
            else {
                rosterDialog.dismiss();
                Intent intent = new Intent(HomeStaffActivity.this, UpdateDBActivity.class);
                startActivity(intent);
            }
        }
        if (attendanceLiveData != null) {
            attendanceLiveData.removeObservers(this);
        }
        // Queries the rows of the staff member in the UUID preference, with false passed as the
        // second argument.
        attendanceLiveData = viewModel.getAllStaffAttendanceTransaction(prefs.getPref("UUID"),false);
        attendanceLiveData.observe(this, new Observer<List<StaffAttendanceTransactionTable>>() {
            @Override
            public void onChanged(List<StaffAttendanceTransactionTable> studentAttendanceTransactionTables) {
                // Each delivery replaces savedAttendance with a new list holding the same rows, so
                // the delayed upload reads the latest delivery.
                savedAttendance=new ArrayList<>();
                savedAttendance.clear();
                loadedAttendance=new ArrayList<>();
                loadedAttendance.clear();
                loadedAttendance=studentAttendanceTransactionTables;
                if (loadedAttendance.size()>0){
                    for (StaffAttendanceTransactionTable item:loadedAttendance){
                        savedAttendance.add(item);
                    }
                }
            }
        });
        if(AppHelper.getInstance(this).isNetworkAvailable()) {
        final Handler handler = new Handler(Looper.getMainLooper());
        ProgressBarDialog.showLoadingDialog(this);
        // Uploads the locally stored attendance once the observer has delivered it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressBarDialog.cancelLoading();
                if (savedAttendance.size() > 0) {
                    JsonObject requestParams = new JsonObject();
                    JsonArray requestParamsList = new JsonArray();
                    // Device details are sent once at the top level; each row becomes one element
                    // of the "users" array.
                    requestParams.addProperty("sno", "" + prefs.getPref("SNO"));
                    requestParams.addProperty("district_id",prefs.getPref("DISTRICT_ID"));
                    requestParams.addProperty("os_type","Android");
                    requestParams.addProperty("os_version",""+Build.VERSION.SDK_INT);
                    requestParams.addProperty("device_model",""+ Build.MODEL);
                    requestParams.addProperty("app_version","1.0.12");
                    requestParams.addProperty("ram_capacity",getTotalMemoryGb(HomeStaffActivity.this)+" GB");
                    requestParams.addProperty("processor_name",""+ getChipsetName());
                    for (int i = 0; i < savedAttendance.size(); i++) {
                        // Rows without an organization id are left out of the payload.
                        // uploadAttendance skips them too when marking rows as synced.
                        if(savedAttendance.get(i).getOrganization_id()!=null) {
                            JsonObject requestParamsItem = new JsonObject();
                            requestParamsItem.addProperty("uuid", "" + savedAttendance.get(i).getStaffId());
                            requestParamsItem.addProperty("date", "" + savedAttendance.get(i).getDate());
                            requestParamsItem.addProperty("organization_id", "" + savedAttendance.get(i).getOrganization_id());
                            requestParamsItem.addProperty("latitude", "" + savedAttendance.get(i).getLatitude());
                            requestParamsItem.addProperty("longitude", "" + savedAttendance.get(i).getLongitude());
                            requestParamsItem.addProperty("imei", "" + savedAttendance.get(i).getDeviceId());
                            requestParamsItem.addProperty("manual", savedAttendance.get(i).isManual());
                            requestParamsItem.addProperty("address", savedAttendance.get(i).getAddress());
                            requestParamsItem.addProperty("location_id", savedAttendance.get(i).getLocationId());
                            requestParamsItem.addProperty("deputation", savedAttendance.get(i).getDeputation());
                            requestParamsItem.addProperty("reason", savedAttendance.get(i).getReason());
                            requestParamsItem.addProperty("punch_type_id", savedAttendance.get(i).getPunchTypeId());
                            requestParamsItem.addProperty("shift_id", savedAttendance.get(i).getShiftId());
                            requestParamsItem.addProperty("attendance_date",savedAttendance.get(i).getSelectedDate());
                            // An isPeer value of 1 is sent as Peer mode; every other value is sent
                            // as Self.
                            if(savedAttendance.get(i).getIsPeer()==1)
                                requestParamsItem.addProperty("attendancemode","Peer");
                            else
                                requestParamsItem.addProperty("attendancemode","Self");

                            requestParamsList.add(requestParamsItem);
                        }
                    }
                    requestParams.add("users", requestParamsList);
                    // The list itself is passed on, so a successful sync clears savedAttendance as
                    // well.
                    uploadAttendance(requestParams,HomeStaffActivity.this,savedAttendance);
                }
            }
        }, 500);
    }
        checkAppUpdateStatus();
        // The token is only logged; the device also subscribes to a fixed topic.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("DASHBOARD", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                Log.d("TOKEN", "FCM registration token received");
            }
        });
        FirebaseMessaging.getInstance().subscribeToTopic("RIIMS");
        // Registered on every resume that gets this far, and matched by the unregister in onStop.
        registerReceiver(downloadReceiver, new IntentFilter("com.rnit.nhmfrs"));
    }

    @Override
    public void onStop() {
        try {
            // The try block is there because unregistering a receiver that was never registered,
            // after an early return in onResume, throws.
            if (downloadReceiver != null)
                unregisterReceiver(downloadReceiver);
        } catch (Exception ignored) {
        }
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key press restarts the application's inactivity timer, with this activity
        // as the one to end the session.
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(HomeStaffActivity.this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }


    @Override
    public void LogoutSession() {
        // Finishes the screen, then ends the whole process.
        finish();
        System.exit(0);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.home) {
            Intent homeIntent = new Intent(this, HomeStaffActivity.class);
            startActivity(homeIntent);
        }
        if (id == R.id.localhistory) {
            Intent alphaIntent = new Intent(getApplicationContext(), StaffAttendanceHistory.class);
            alphaIntent.putExtra("HISTORY_MODE", "EMP");
            {
                startActivity(alphaIntent);
            }
        }
        if (id == R.id.refreshRooster) {
                refreshRoster(false);
        }
        if (id == R.id.studentattendance) {
            Intent historyIntent = new Intent(this, ClasseswithSectionsListActivity.class);
            historyIntent.putExtra("mode", "1");
            historyIntent.putExtra("userType", "staff");
            startActivity(historyIntent);
        }
        if (id == R.id.peer_attendance) {
            startActivity(new Intent(this, DownloadAttendanceActivity.class));
        }
        if (id == R.id.staffenrollment) {
            startActivity(new Intent(this, StaffEnrollmentListActivity.class));
        }
        if (id == R.id.staffattendance) {
            startActivity(new Intent(this, StaffAttendanceListActivity.class));
        }
        if (id == R.id.time_table) {
            // Set before the request, so a later download completion in ResponseReceiver opens the
            // timetable PDF rather than the roster dialog.
            openTimeTableAfterDownload = true;
            openTimeTable();
        }
        if (id == R.id.studentenrollment) {
            startSelfAttendance();
        }
        if (id == R.id.leaves) {
            Intent i = new Intent(this, HelpActivity.class);
            i.putExtra("SCREEN_PRIVACY", false);
            i.putExtra("LEAVES LINK", prefs.getPref("APPLYLEAVE"));
            startActivity(i);
        }

        if (id == R.id.help1) {
            openUrl(prefs.getPref("HELPURL"));
        }
        if (id == R.id.profile) {

            {
                startActivity(new Intent(this, ProfileActivity.class));
            }
        }

        if (id == R.id.privacy) {
            Intent privacyIntent = new Intent(this, HelpActivity.class);
            privacyIntent.putExtra("SCREEN_PRIVACY", true);
            startActivity(privacyIntent);
        }
        if (id == R.id.createTicket) {
            openUrl(prefs.getPref("GREVIENCE"));
        }

        if (id == R.id.reports) {
            Intent intent = new Intent(this, ReportsActivity.class);
            startActivity(intent);
        }
        if (id == R.id.settings) {

            Intent intent = new Intent(this, Settings_Activity.class);
            startActivity(intent);
        }

        if (id == R.id.changepassword) {
                startActivity(new Intent(this, UpdatePassword.class).putExtra("user_Id", prefs.getPref("USER_NAME")).putExtra("school_Id", prefs.getPref("SCHOOL_ID")).putExtra("roleId", prefs.getPref("ROLEID")).putExtra("from", "navigation"));
                // The home screen closes after starting the password screen, so going back does
                // not return here.
                finish();
        }

        if (id == R.id.signout) {
            showLogoutDialog();

        }

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Sends the batch in one request. On success, each row with an organization id is marked
     * synced on a background task, the list is cleared and the message is shown. On error the rows
     * stay unsynced and are sent again on a later resume.
     */
    private void uploadAttendance(JsonObject requestParams, Context context, List<StaffAttendanceTransactionTable> data) {
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper.getInstance(context).getAuthenticatedApi().syncStaffAttendance(requestParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            @Override
            public void onError(Throwable throwable) {
                ProgressBarDialog.cancelLoading();
                Log.e("error @@@@@@@@@@@@@@@@ ", String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onCompleted() {
                // Each uploaded row is marked synced on its own background task. The runnable
                // captures atTable, so clearing data afterwards does not affect the updates
                // already scheduled.
                // The sync marking and success toast depend on the status text being "Success",
                // ignoring case.
                if (successResponse.getStatus().equalsIgnoreCase("Success")) {
                    for (StaffAttendanceTransactionTable atTable:data) {
                        if (atTable.getOrganization_id() == null) continue;
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationRoomDatabase.getDatabase(context).wordDao().updateStaffAttendanceSync(true, atTable.getStaffTransactionId());
                            }
                        });
                    }
                    data.clear();
                    Toasty.success(context, successResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // data is cleared only after a successful upload.
                pendingCount = data.size();

            }

            @Override
            public void onNext(SuccessModel successModel) {
                // The loader is hidden as soon as a response arrives; onCompleted reads the stored
                // response.
                ProgressBarDialog.cancelLoading();
                successResponse = successModel;

            }


        });
    }

    /**
     * The manager and listener are created before the first update query, because
     * handleUpdateAvailability may register the listener straight away.
     */
    private void setupAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // A DOWNLOADED state from a flexible update shows the restart snackbar.
        installListener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateReadySnackbar();
            }
        };
        // The cast selects the Play Core task listener type for this method reference.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener((com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>) this::handleUpdateAvailability);
    }

    private void checkAppUpdateStatus() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateState);
    }

    private void unregisterUpdateListener() {
        if (appUpdateManager != null && installListener != null) {
            appUpdateManager.unregisterListener(installListener);
        }
    }

    /**
     * Loads the school's unsynced staff rows once and then picks the dialog. The observer removes
     * itself on its first delivery, so later database changes do not open more dialogs. Posting to
     * the main handler runs the choice after the callback returns.
     */
    protected void showLogoutDialog(){

        final Handler handler = new Handler(Looper.getMainLooper());
        ProgressBarDialog.showLoadingDialog(this);
        // The pending count is read once the observer below has delivered it. With
        // none pending, a plain confirmation is shown. Otherwise the record count is shown first,
        // and logging out takes a second confirmation.
        final Runnable showLogoutChoice = new Runnable() {
            @Override
            public void run() {
                ProgressBarDialog.cancelLoading();
                if (pendingAttendance.size() == 0) {
                    AppHelper.getInstance(HomeStaffActivity.this).showConfirmDialog(""+getResources().getString(R.string.messageLogoutMessage), HomeStaffActivity.this, getResources().getString(R.string.yes), getResources().getString(R.string.no));
                } else {
                    Dialog dialog = new Dialog(HomeStaffActivity.this);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    dialog.setContentView(R.layout.dialog_sync);
                    TextView textView=dialog.findViewById(R.id.txt_subject_body);
                    Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
                    Button btnLogout = (Button) dialog.findViewById(R.id.btn_logout);
                    btnOk.setText("Ok");
                    btnLogout.setVisibility(View.VISIBLE);
                    TextView tvRec=(TextView) dialog.findViewById(R.id.tv_rec);
                    // The count and the word Records go on two lines in the record view.
                    tvRec.setText(String.valueOf(pendingAttendance.size())+"\nRecords");
                    // The body starts with the SYNC_STUDENT_ENROLLED_DATA preference text and adds
                    // the staff record count below it.
                    textView.setText(prefs.getPref("SYNC_STUDENT_ENROLLED_DATA"));
                    if (pendingAttendance.size() > 0) {
                        textView.append("\nStaff Records : " + pendingAttendance.size());
                    }
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btnLogout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // A second confirmation appears here, with logout and sync back as its
                            // choices.
                            AppHelper.getInstance(HomeStaffActivity.this).showConfirmDialog(""+getResources().getString(R.string.messageLogoutConformation), HomeStaffActivity.this, getResources().getString(R.string.logout),getResources().getString(R.string.sync_back));
                        }
                    });
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
                    dialog.show();

                }

            }
        };
        final LiveData<List<StaffAttendanceTransactionTable>> pendingData = viewModel.getAllPendingSchoolStaffDataTransactionList(prefs.getPref("SCHOOL_ID"),false);
        pendingData.observe(this, new Observer<List<StaffAttendanceTransactionTable>>() {
            @Override
            public void onChanged(List<StaffAttendanceTransactionTable> staffAttendanceTransactionTables) {
                pendingData.removeObserver(this);
                pendingAttendance=staffAttendanceTransactionTables;
                handler.post(showLogoutChoice);
            }
        });
    }
    /**
     * Shows the dashboardItems list as clickable tiles. Each tile's title, icon and action are
     * chosen by matching its menu name against fixed strings.
     */
    public class DashboardMenuAdapter extends RecyclerView.Adapter<DashboardMenuAdapter.MenuViewHolder> {
        ArrayList<DashboardMenu> menus;

        public DashboardMenuAdapter(Context context, ArrayList<DashboardMenu> items) {

            this.menus = items;
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;
            FrameLayout detailsLayout;
            LinearLayout circleLayout;
            public MenuViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                iconView = (ImageView) itemView.findViewById(R.id.img_icon);
                detailsLayout = (FrameLayout) itemView.findViewById(R.id.layout_details);
                LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.layout_parent);
                circleLayout=(LinearLayout) itemView.findViewById(R.id.linear_circle);


            }
        }

        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both branches inflate the same item layout, so the screen size does not change the
            // view here.
            if (screenInches >= 6.6) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View photoView = inflater.inflate(R.layout.item_images, parent, false);
                MenuViewHolder viewHolder = new MenuViewHolder(photoView);
                return viewHolder;
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View photoView = inflater.inflate(R.layout.item_images, parent, false);
                MenuViewHolder viewHolder = new MenuViewHolder(photoView);
                return viewHolder;
            }
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            holder.titleView.setText(menus.get(position).getMenuName());
            DisplayMetrics metrics=new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Tiles are sized from the screen width
            if (isTablet(HomeStaffActivity.this)){
                int width=metrics.widthPixels;
                holder.circleLayout.getLayoutParams().height=width/3;
                holder.circleLayout.getLayoutParams().width=width/3;
                int linearlayoutWidth = holder.circleLayout.getMeasuredWidth();
                int linearlayoutHeight = holder.circleLayout.getMeasuredHeight();
                Log.e("WIDTH","...."+linearlayoutWidth);
                Log.e("HEIGHT","...."+linearlayoutHeight);
                holder.iconView.getLayoutParams().height=width/6;
                holder.iconView.getLayoutParams().width=width/6;
            }
            else{
                int width=metrics.widthPixels;
               holder.circleLayout.getLayoutParams().height=(int)(width/2.5);
               holder.circleLayout.getLayoutParams().width=(int)(width/2.5);
                holder.iconView.getLayoutParams().height=width/5;
                holder.iconView.getLayoutParams().width=width/5;
            }

            // Names without a case keep the layout's default icon.
            switch (menus.get(position).getMenuName()) {
                case "Self Attendance":
                    holder.iconView.setImageResource(R.drawable.self_attendance);
                    break;
                case "Peer Attendance":
                    holder.iconView.setImageResource(R.drawable.peer_attendance);
                    break;
                case "Staff Enrollment":
                    holder.iconView.setImageResource(R.drawable.staff_enrollment_icon);
                    break;
                case "Staff Attendance":
                    holder.iconView.setImageResource(R.drawable.staff_attendance_icon);
                    break;

                case "Student Attendance":
                    holder.iconView.setImageResource(R.drawable.student_attendance_icon);
                    break;
                case "My Locations":
                    holder.iconView.setImageResource(R.drawable.user11);
                    break;
                case "Detailed Report":
                    holder.iconView.setImageResource(R.drawable.detailed_report);
                    break;
                case "Leaves":
                    holder.iconView.setImageResource(R.drawable.leaves_icon);
                    break;
                case "Student Enrollment":
                    holder.iconView.setImageResource(R.drawable.student_enrollment_icon);
                    break;
                case "Local History":
                    holder.iconView.setImageResource(R.drawable.local_history);
                    break;
                case "Log Out":
                    holder.iconView.setImageResource(R.drawable.logout_icon);
                    break;
            }

            holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. Self Attendance does nothing while
                    // an enrollment check is running or automatic time is off; Peer Attendance
                    // needs automatic time only.
                    switch (menus.get(position).getMenuName()) {
                        case "Self Attendance":
                            if(!enrollmentCheckRunning && isAutoTimeEnabled(HomeStaffActivity.this)) {
                                startSelfAttendance();
                            }
                            break;
                        case "Peer Attendance":
                            if(isAutoTimeEnabled(HomeStaffActivity.this)) {
                                Intent i = new Intent(HomeStaffActivity.this, DownloadAttendanceActivity.class);
                                startActivity(i);
                            }
                            break;
                        case "Staff Enrollment":
                            {
                                Intent i = new Intent(HomeStaffActivity.this, StaffEnrollmentListActivity.class);
                                startActivity(i);
                            }
                            break;
                        case "Staff Attendance":
                            {
                                Intent i = new Intent(HomeStaffActivity.this, StaffAttendanceListActivity.class);
                                startActivity(i);
                            }
                            break;

                        case "Student Attendance":

                            {
                                Intent i = new Intent(HomeStaffActivity.this, ClasseswithSectionsListActivity.class);
                                // MODE is stored as "1" for student attendance here and as "0" for
                                // student enrollment below, and is also passed as the mode extra.
                                prefs.setPref("MODE","1");
                                i.putExtra("mode","1");
                                i.putExtra("userType", "staff");
                                startActivity(i);
                            }
                            break;
                        case "My Locations":
                            {
                                Intent i = new Intent(HomeStaffActivity.this, MyLocationsActivity.class);
                                startActivity(i);
                            }
                            break;
                        case "Detailed Report":
                            {
                                Intent i = new Intent(HomeStaffActivity.this, HelpActivity.class);
                                i.putExtra("SCREEN_PRIVACY", false);
                                i.putExtra("DETAILED LINK", prefs.getPref("DETAILEDREPORT"));
                                startActivity(i);
                            }
                            break;
                        case "Leaves":
                                {
                                    Intent i = new Intent(HomeStaffActivity.this, HelpActivity.class);
                                    i.putExtra("SCREEN_PRIVACY", false);
                                    i.putExtra("LEAVES LINK", prefs.getPref("APPLYLEAVE"));
                                    startActivity(i);
                                }
                            break;
                        case "Student Enrollment":

                                {
                                    Intent i = new Intent(HomeStaffActivity.this, ClasseswithSectionsListActivity.class);
                                    prefs.setPref("MODE","0");
                                    i.putExtra("mode",prefs.getPref("MODE"));
                                    i.putExtra("userType", "staff");
                                    startActivity(i);
                                }
                            break;
                        case "Local History":

                                {
                                    Intent alphaIntent = new Intent(getApplicationContext(), StaffAttendanceHistory.class);
                                    alphaIntent.putExtra("HISTORY_MODE", "EMP");
                                    startActivity(alphaIntent);
                                }
                            break;
                        case "Log Out":
                                showLogoutDialog();
                           break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so RecyclerView never reuses a holder across
            // positions. Each tile keeps the size and icon set when it was first bound.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The adapter position doubles as the item id.
            return position;
        }
    }
}
