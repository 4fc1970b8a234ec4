/*
 * Lets a staff member look up another employee by code and fetch their details from the server. It
 * makes sure that employee's face data and photo files are on the device, then has the user pick a
 * shift, a punch type and a date before opening StaffFaceAttendanceSingleDat in attendance mode.
 * The download icon calls fetchEmployeeDetails, whose onCompleted fills preferences and
 * rosterTypes and shows the next button. The next button either finds the cached .dat and .jpg
 * files or starts the DownloadUserIndividualDatFile service, whose progress broadcasts reach
 * ResponseReceiver. Both routes end in populateRadioGroups, which builds the radio buttons and
 * opens the roster dialog, whose proceed card launches attendance directly or through
 * showDayCheckDialog. The steps share state through fields such as shiftId, punchId, nextDay and
 * selectedDate and through MySharedPreference keys like PEER_USER_ID, SHIFTID, PUNCHID and
 * ROOSTERDATE.
 */
package com.calralio.riims.school.attendance.single;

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
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.facerecognition.filedownload.DownloadUserIndividualDatFile;
import com.calralio.riims.models.PunchTypeMaster;
import com.calralio.riims.models.RoosterTypeMaster;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAttendanceActivity extends BaseActivity {



    /**
     * Holds the photo URL and then the face data URL for the current download. Its size sets the
     * progress bar maximum and the completion test in ResponseReceiver, and it is cleared when a
     * download finishes or attendance is launched.
     */
    private final List<String> downloadUrls = new ArrayList<>();
    LinearLayout detailsLayout, statusLayout;
    TextView notEnrolledText,nextButton,nameText,rollNumberText;
    EditText empIdInput;
    ImageView backImage, downloadImage;
    ProgressBar progressBar;
    TextView progressText;
    ResponseReceiver receiver = new ResponseReceiver();
    Dialog progressDialog;
    Dialog rosterDialog, dayCheckDialog;
    /**
     * Set by onNext and read by onCompleted of the employee details request.
     */
    private JsonObject response;
    private String empCode;
    int isEnrolled;
    String faceDat,faceImage;
    private String inTime;
    String enrolledDate;
    String peerName,depCode;
    int empId;
    MySharedPreference prefs;
    List<RoosterTypeMaster> rosterTypes = new ArrayList<>();
    List<PunchTypeMaster> punchTypes = new ArrayList<>();
    RadioGroup rosterGroup,punchGroup;
    /**
     * Master id of the chosen roster type. 0 means none was chosen; the proceed card rejects it,
     * and the roster dialog's dismiss listener restores it.
     */
    int shiftId;
    CardView proceedCard;
    /**
     * Punch type id of the chosen punch button, where 0 means none, in the same way as shiftId.
     */
    int punchId;
    /**
     * The chosen roster's nextDay value. 0 sends attendance straight to today, and any other value
     * makes the user choose between today and yesterday.
     */
    int nextDay;
    /**
     * Text of the checked date button in the day dialog, in yyyy-MM-dd form; an empty string means
     * no date has been chosen.
     */
    private String selectedDate="";
    // Set while a radio group is cleared in code, so its listener ignores the change
    private boolean ignoreRosterCheck = false;
    private boolean ignorePunchCheck = false;
    private boolean ignoreDayCheck = false;



    /**
     * Shown instead of the roster dialog when no roster types are loaded. The text comes from the
     * NOSHIFTSMSG preference when that is non-empty, otherwise from the please_logout string.
     */
    private void showNoShiftsDialog(){
        new AlertDialog.Builder(this).setMessage(!prefs.getPref("NOSHIFTSMSG").isEmpty()?prefs.getPref("NOSHIFTSMSG"):getResources().getString(R.string.please_logout))
                .setCancelable(false).setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * Rebuilds both radio groups from the lists stored in preferences, then opens either the
     * roster dialog or the no-shifts dialog. Each button's id is its index in the list, so the
     * group listeners can pass checkedId straight to rosterTypes.get or punchTypes.get; for
     * example, the third roster type gets id 2.
     */
    private void populateRadioGroups(){
        if(prefs!=null){
            if(prefs.getPunchTypeTypeList("ROOSTERLISTPEER")!=null){
                rosterTypes=prefs.getRoosterTypeList("ROOSTERLISTPEER");
                for (int i=0;i<rosterTypes.size();i++){
                    boolean buttonAlreadyAdded = false;
                    for (int j=0;j<rosterGroup.getChildCount();j++){
                        View view = rosterGroup.getChildAt(j);
                        // Matching is by index, so an existing button takes the name of this
                        // employee's shift at that index.
                        if (view instanceof RadioButton && view.getId() == i){
                            ((RadioButton) view).setText(rosterTypes.get(i).getRosterName());
                            buttonAlreadyAdded = true;
                            break;
                        }
                    }
                    if(!buttonAlreadyAdded){
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setText(rosterTypes.get(i).getRosterName());
                        radioButton.setId(i);
                        rosterGroup.addView(radioButton);

                    }
                }
                // Buttons left from a previous employee with more shifts are removed.
                while (rosterGroup.getChildCount() > rosterTypes.size()) {
                    rosterGroup.removeViewAt(rosterGroup.getChildCount() - 1);
                }
            }
            // Punch buttons are only added, never renamed or removed, so buttons already in the
            // group keep the text they were created with.
            if(prefs.getPunchTypeTypeList("PUNCHESLIST")!=null){
                punchTypes=prefs.getPunchTypeTypeList("PUNCHESLIST");
                for (int i = 0; i < punchTypes.size(); i++){
                    boolean buttonAlreadyAdded = false;
                    for (int j=0;j<punchGroup.getChildCount();j++){
                        View view = punchGroup.getChildAt(j);
                        if (view instanceof RadioButton && view.getId() == i){
                            buttonAlreadyAdded = true;
                            break;
                        }
                    }
                    if(!buttonAlreadyAdded){
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setText(punchTypes.get(i).getPunchName());
                        radioButton.setId(i);
                        punchGroup.addView(radioButton);
                    }
                }
            }
        }


        // rosterTypes holds whatever the roster branch above loaded, or the list built by
        // fetchEmployeeDetails if that branch was skipped.
        if(rosterTypes.size()>0) showRosterDialog();
        else showNoShiftsDialog();
    }

    /**
     * Treats the device as online only when there is an active network and it reports being
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_employee_attendance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        backImage = findViewById(R.id.back);
        detailsLayout = findViewById(R.id.layout_details);
        nameText = findViewById(R.id.tv_peer_search_name);
        statusLayout = findViewById(R.id.layout_status);
        rollNumberText = findViewById(R.id.tv_peer_search_rollnumber);
        notEnrolledText = findViewById(R.id.tv_peer_not_enrolled);
        prefs=new MySharedPreference(this);
        ApplicationViewModel applicationViewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);
        // The back image and the toolbar arrow behave differently: this one runs the default back
        // handling, while the toolbar arrow calls finish.
        backImage.setOnClickListener(this::goBack);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener(this::closeScreen);
        downloadImage = findViewById(R.id.download_data);
        nextButton = findViewById(R.id.btn_next);
        empIdInput = findViewById(R.id.emp_id_for_download);

        // Both dialogs are built once here and reused. requestFeature has to come before
        // setContentView, because Android rejects window features once content has been added.
        dayCheckDialog =new Dialog(this);
        dayCheckDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dayCheckDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dayCheckDialog.setCancelable(true);
        dayCheckDialog.getWindow().setGravity(Gravity.CENTER);
        dayCheckDialog.setContentView(R.layout.dialog_daycheck);

        rosterDialog =new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        rosterDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rosterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rosterDialog.setCancelable(true);
        rosterDialog.getWindow().setGravity(Gravity.CENTER);
        rosterDialog.setContentView(R.layout.dialog_rooster);

        // The radio groups and the proceed card live in the roster dialog's layout, so they are
        // looked up on the dialog rather than on the activity.
        rosterGroup=rosterDialog.findViewById(R.id.radioGroup_roster_type);
        proceedCard=rosterDialog.findViewById(R.id.card_proceed);
        punchGroup=rosterDialog.findViewById(R.id.radioGroup_punch_type);
        // The next button stays hidden until an enrolled employee has been fetched.
        nextButton.setVisibility(View.GONE);

        rosterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (ignoreRosterCheck) {
                    return;
                }

               // checkedId is the list index given as the button id in populateRadioGroups.
               // clearCheck reports -1, which is why the ignore flag is set around each clear,
               // since get(-1) would throw.
               RoosterTypeMaster roosterTypeMaster=rosterTypes.get(checkedId);
               shiftId=roosterTypeMaster.getMasterId();
               nextDay=roosterTypeMaster.getNextDay();
               RadioButton firstPunchButton = (RadioButton) punchGroup.getChildAt(0);
               // The first punch option is allowed only when the fetched in_time is empty or the
               // shift runs into the next day. For example, a non-empty in_time with nextDay 0
               // disables it, and a selection already on it is cleared with punchId reset to 0.
               boolean firstPunchAllowed = prefs.getPref("PEER_INTIME").isEmpty() || nextDay!=0;
               if (!firstPunchAllowed && firstPunchButton.isChecked()) {
                   ignorePunchCheck=true;
                   punchGroup.clearCheck();
                   ignorePunchCheck=false;
                   punchId=0;
               }
               firstPunchButton.setEnabled(firstPunchAllowed);




            }
        });

        punchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (ignorePunchCheck) {
                    return;
                }

                // Maps the checked index to its PunchTypeMaster, so punchId holds the server's
                // punch type id, not the index.
                PunchTypeMaster punchTypeMaster =punchTypes.get(checkedId);
                punchId=punchTypeMaster.getPunchTypeId();

            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Cached files live under the app data directory and are named by the
                    // employee's uuid, so the photo and face data for uuid 42 are 42.jpg and
                    // 42.dat.
                    String path = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
                    String datDestinationPath = path + "/" + prefs.getPref("PEER_USER_ID") + ".dat";
                    String jpgDestinationPath = path + "/" + prefs.getPref("PEER_USER_ID") + ".jpg";

                    // Resets the attendance screen's static retry counter before each new attempt.
                    StaffFaceAttendanceSingleDat.retryCount =0;
                    // A changed enrollment date means the cached files belong to an older
                    // enrollment, so both are deleted to force a fresh download. The stored
                    // timestamp is a single key, so it matches only when the last stored
                    // enrollment date is this employee's.
                    if (!enrolledDate.equalsIgnoreCase(prefs.getPref("ENROLLEDTIMESTAMP"))){
                        File datFile = new File(datDestinationPath);
                        File jpgFile = new File(jpgDestinationPath);
                        if (datFile.exists() || jpgFile.exists()) {
                            Log.e("DELETED","..."+datFile.delete());
                            Log.e("DELETED","..."+jpgFile.delete());
                        }
                    }
                    File datFileCheck = new File(datDestinationPath);
                    File jpgFileCheck = new File(jpgDestinationPath);
                    // Both files must be present to skip the download; if either is missing, the
                    // download path runs and fetches both.
                    if (datFileCheck.exists() && jpgFileCheck.exists()){
                        populateRadioGroups();
                    }else{
                        // Stored before downloading, so the next visit with the same enrollment
                        // date can reuse the files.
                        prefs.setPref("ENROLLEDTIMESTAMP", enrolledDate);
                        // Nothing is downloaded unless the ISFACEENROLLED preference is exactly
                        // "1"; otherwise this handler does nothing further.
                        if(prefs.getPref("ISFACEENROLLED").equals("1")) {
                            ProgressBarDialog.showLoadingDialog(DownloadAttendanceActivity.this);
                            // Photo URL first, face data URL second. Two entries give the progress
                            // bar a maximum of 1 and make a broadcast with per 1 or 2 count as
                            // finished.
                            downloadUrls.add(prefs.getPref("PEER_IMAGEURL"));
                            downloadUrls.add(prefs.getPref("PEER_DATFILEURL"));
                            String path1 = getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD";
                            Log.e("path ", "Path ----- " + path1);
                            // The service receives the URL list and the target folder; its
                            // progress comes back as broadcasts handled by ResponseReceiver.
                            Intent intent = new Intent(DownloadAttendanceActivity.this, DownloadUserIndividualDatFile.class);
                            intent.putExtra("LIST", (Serializable) downloadUrls);
                            intent.putExtra("path", path1);
                            startService(intent);
                        }
                    }

                }catch (Exception e){
                    e.getMessage();
                    Log.e("Exception ", "Exception ----- " + e.getMessage());
                }

            }
        });

        // Any dismissal, including a cancel by the back key, sets shiftId and punchId back to 0,
        // so a later proceed needs a fresh choice.
        rosterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                punchId = 0;
                shiftId = 0;
            }
        });

        proceedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids must be non-zero, meaning the user picked both a shift and a punch type
                // since the dialog was last dismissed.
                if(punchId!=0 && shiftId!=0){
                    // The groups are cleared under their ignore flags so the listeners do not look
                    // up index -1. This leaves the groups blank for the next time the dialog
                    // opens.
                    ignoreRosterCheck=true;
                    rosterGroup.clearCheck();
                    ignoreRosterCheck=false;
                    ignorePunchCheck=true;
                    punchGroup.clearCheck();
                    ignorePunchCheck=false;
                    rosterDialog.dismiss();
                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = dateFormat.format(date);
                    // A same-day shift skips the date choice. The form is reset for the next
                    // lookup, the shift, the punch and today's date are stored for the attendance
                    // screen, and CAM_CONFIG is set to back.
                    if(nextDay==0){
                        prefs.setPref("CAM_CONFIG","back");
                        nextButton.setVisibility(View.GONE);
                        detailsLayout.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.GONE);
                        downloadImage.setVisibility(View.VISIBLE);
                        empIdInput.getText().clear();
                        downloadUrls.clear();
                        prefs.setPref("ISPEER","1");
                        empIdInput.setEnabled(true);
                        prefs.setPrefInt("SHIFTID",shiftId);
                        prefs.setPrefInt("PUNCHID",punchId);
                        prefs.setPref("ROOSTERDATE",currentDate);
                        startActivity(new Intent(getApplicationContext(),StaffFaceAttendanceSingleDat.class).putExtra("mode","attendance"));
                    }
                    else {
                        try {
                            // Parsing the formatted string drops the time of day, giving local
                            // midnight of today.
                            Date date1 = dateFormat.parse(currentDate);
                            // a moment before today's midnight falls on the previous day
                            long yesterdayInMillis = date1.getTime() - 2L;
                            Date yesterday = new Date(yesterdayInMillis);
                            String yesterdayDate = dateFormat.format(yesterday);
                            // shiftId and punchId are passed as values, so the day dialog keeps
                            // them after the roster dialog's dismiss listener zeroes the fields.
                            showDayCheckDialog(yesterdayDate,currentDate, shiftId,punchId);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    Toasty.error(DownloadAttendanceActivity.this,"Please select shift type/punch type", Toast.LENGTH_LONG).show();
                }
            }
        });

        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked twice, through AppHelper and through isNetworkAvailable,
                // and each failed check shows its own message.
                if (AppHelper.getInstance(DownloadAttendanceActivity.this).isNetworkAvailable()) {
                    empCode=empIdInput.getText().toString();
                    JsonObject params = new JsonObject();
                    params.addProperty("emp_code",empCode);

                    if (isNetworkAvailable()) {
                        if(!empIdInput.getText().toString().isEmpty()){
                            // Both lists are emptied first because onCompleted appends roster
                            // entries to rosterTypes; without this, a second lookup would add to
                            // the previous employee's shifts.
                            punchTypes.clear();
                            rosterTypes.clear();
                            fetchEmployeeDetails(empCode);
                        }
                        else
                            Toasty.error(DownloadAttendanceActivity.this,"Employee code should not be empty ", Toast.LENGTH_LONG).show();

                    } else
                        Toast.makeText(DownloadAttendanceActivity.this, "No Internet Connection...", Toast.LENGTH_SHORT).show();
                } else
                    Toasty.error(DownloadAttendanceActivity.this,""+getResources().getString(R.string.Error_Network), Toast.LENGTH_LONG).show();
            }
        });


    }

    private void goBack(View v) {
        super.onBackPressed();
    }

    private void closeScreen(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Download progress arrives as broadcasts with this action, and they are handled only
        // between onResume and onStop.
        registerReceiver(receiver, new IntentFilter("com.rnit.nhmfrs"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Two callbacks cooperate here: onNext stores the response, and onCompleted parses it afterwards. onError handles
     * errors and only dismisses the loading dialog and reports the message.
     */
    private void fetchEmployeeDetails(String empId) {
        AppHelper.getInstance(getApplicationContext()).getAuthenticatedApi()
                .getEmployeeDetails(empId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable e) {
                        String message;
                        ProgressBarDialog.cancelLoading();
                        try {
                            message = e.getMessage();
                            new AppHelper(DownloadAttendanceActivity.this).handleApiError(message);
                            Toasty.error(DownloadAttendanceActivity.this,""+message,Toast.LENGTH_LONG).show();
                            Log.e(" employee details ","______________________ : "+message);
                        } catch (Exception ignored) {

                        }
                    }


                    @Override
                    public void onCompleted() {
                        // The loading dialog is closed first, whatever the outcome.
                        ProgressBarDialog.cancelLoading();
                        JSONObject jsonObject;
                        JSONObject listObject;
                        try {
                            // This reads the response saved by onNext, so onNext must have run before onCompleted for
                            // this to be non-null.
                            jsonObject = new JSONObject(response.toString());
                            Log.e(" employee deatails "," jsonObject "+jsonObject);
                            String status=jsonObject.optString("status");
                            // There are two failure statuses: fail only hides the panels, while
                            // failed also re-enables the code field. Both show the server message
                            // and stop.
                            if(status.equalsIgnoreCase("fail")){
                                Toasty.error(DownloadAttendanceActivity.this,""+jsonObject.optString("message"),Toast.LENGTH_LONG).show();
                                statusLayout.setVisibility(View.GONE);
                                detailsLayout.setVisibility(View.GONE);
                                return;}
                            else if(status.equalsIgnoreCase("failed")) {
                                empIdInput.setEnabled(true);
                                detailsLayout.setVisibility(View.GONE);
                                statusLayout.setVisibility(View.GONE);
                                String message = jsonObject.optString("message");
                                Toasty.error(DownloadAttendanceActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // getJSONObject throws when list is absent, which lands in the catch
                            // below. The opt reads that follow fall back to 0 or an empty string
                            // for missing keys.
                            listObject = jsonObject.getJSONObject("list");
                            isEnrolled=listObject.optInt("is_enrolled");
                            faceImage=listObject.optString("face_image");
                            faceDat=listObject.optString("face_dat");
                            DownloadAttendanceActivity.this.empId=listObject.optInt("emp_id");
                            DownloadAttendanceActivity.this.empId=listObject.optInt("emp_id");
                            peerName=listObject.optString("name");
                            inTime=listObject.optString("in_time");
                            depCode=listObject.optString("emp_dep_code");
                            enrolledDate=listObject.optString("enrolled_date");
                            prefs.setPref("PEER_NAME",peerName);
                            // optLong gives 0 for a missing uuid, so the cached files would then
                            // be named 0.dat and 0.jpg.
                            prefs.setPref("PEER_USER_ID",String.valueOf(listObject.optLong("uuid")));
                            prefs.setPref("PEER_ROLNUMBER",listObject.optString("staffrollnumber"));
                            prefs.setPref("PEER_DATFILEURL",listObject.optString("face_dat_object"));
                            prefs.setPref("PEER_IMAGEURL",listObject.optString("face_image_object"));
                            prefs.setPref("PEER_INTIME",inTime);
                            // The array is looked up again on each pass. When roster_master is
                            // missing, the loop does not run and an empty list is saved, which
                            // later leads to the no-shifts dialog.
                            for(int i=0;listObject.optJSONArray("roster_master")!=null && i<listObject.optJSONArray("roster_master").length();i++){
                                RoosterTypeMaster roosterTypeMaster=new RoosterTypeMaster();
                                roosterTypeMaster.setRosterName(listObject.optJSONArray("roster_master").getJSONObject(i).optString("name"));
                                roosterTypeMaster.setMasterId(listObject.optJSONArray("roster_master").getJSONObject(i).optInt("id"));
                                roosterTypeMaster.setTypeId(listObject.optJSONArray("roster_master").getJSONObject(i).optInt("typeId"));
                                roosterTypeMaster.setNextDay(listObject.optJSONArray("roster_master").getJSONObject(i).optInt("nextDay"));
                                rosterTypes.add(roosterTypeMaster);
                            }
                            // populateRadioGroups reads the shifts back from this preference
                            // rather than from the field.
                            prefs.saveRoosterTypeList("ROOSTERLISTPEER",rosterTypes);
                        } catch (JSONException e) {
                            // A malformed field, such as a non-object entry in roster_master, ends
                            // here with the current panels left as they are.
                            Toasty.error(DownloadAttendanceActivity.this,"Internal server error ",Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            detailsLayout.setVisibility(View.VISIBLE);
                            downloadImage.setVisibility(View.GONE);
                            statusLayout.setVisibility(View.GONE);
                            nameText.setText(peerName);
                            rollNumberText.setText(listObject.optString("enrollmentNo"));
                        } catch (Exception e) {

                        }
                        // Only enrolled employees get the next button and a locked code field.
                        // Otherwise the not-enrolled status is shown and the code can be edited
                        // and searched again.
                        if (listObject.optInt("is_enrolled") == 1) {
                            empIdInput.setEnabled(false);
                            Toasty.info(DownloadAttendanceActivity.this,"Please click on next button",Toast.LENGTH_LONG).show();
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            empIdInput.setEnabled(true);
                            downloadImage.setVisibility(View.VISIBLE);
                            statusLayout.setVisibility(View.VISIBLE);
                            notEnrolledText.setText(getResources().getString(R.string.not_enrolled));
                            notEnrolledText.setTextColor(getResources().getColor(R.color.blue));
                            String message = jsonObject.optString("message");
                            Toasty.warning(DownloadAttendanceActivity.this, "" + message, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onNext(JsonObject response) {
                        // Only stored here; parsing waits for onCompleted.
                        DownloadAttendanceActivity.this.response = response;

                    }
                });
    }

    /**
     * Fills the reused day dialog with today and yesterday as its two choices and shows it.
     * Listeners are set again on each call, replacing the previous ones, so the OK button uses the
     * shift and punch ids passed in the latest call.
     */
    private void showDayCheckDialog(String yesterdayDate, String currentDate, int shiftId, int punchId) {
        TextView message=dayCheckDialog.findViewById(R.id.txt_subject_body);
        RadioButton currentDateButton=dayCheckDialog.findViewById(R.id.currentDate);
        RadioButton previousDateButton=dayCheckDialog.findViewById(R.id.previousDate);
        RadioGroup datesGroup=dayCheckDialog.findViewById(R.id.rgp_date);
        currentDateButton.setText(currentDate);
        previousDateButton.setText(yesterdayDate);
        message.setText("select the date and mark the attendance for the day");
        Button button_ok = dayCheckDialog.findViewById(R.id.btn_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedDate is filled only by the dates group listener, so OK just warns until
                // one of the two dates has been picked.
                if(!selectedDate.isEmpty()) {
                    dayCheckDialog.dismiss();
                    prefs.setPref("CAM_CONFIG","back");
                    nextButton.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.VISIBLE);
                    empIdInput.getText().clear();
                    downloadUrls.clear();
                    prefs.setPref("ISPEER","1");
                    empIdInput.setEnabled(true);
                    prefs.setPrefInt("SHIFTID",shiftId);
                    prefs.setPrefInt("PUNCHID",punchId);
                    // Stores the chosen date, today or yesterday, in the same yyyy-MM-dd form that
                    // the same-day path uses for today.
                    prefs.setPref("ROOSTERDATE",selectedDate);
                    ignoreDayCheck=true;
                    datesGroup.clearCheck();
                    ignoreDayCheck=false;
                    startActivity(new Intent(getApplicationContext(),StaffFaceAttendanceSingleDat.class).putExtra("mode","attendance"));
                }else {
                    Toasty.error(DownloadAttendanceActivity.this,"Please select the date to mark as attendance",Toast.LENGTH_LONG).show();
                }
            }
        });

        datesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (ignoreDayCheck) {
                    return;
                }

                // The button text is the date string set above, so selectedDate receives a date
                // rather than a label.
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                selectedDate = checkedRadioButton.getText().toString();

            }
        });

        dayCheckDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog in any way forgets the choice, so reopening it starts with no
                // date selected.
                selectedDate="";
                ignoreDayCheck=true;
                datesGroup.clearCheck();
                ignoreDayCheck=false;
            }
        });
        dayCheckDialog.show();
    }


    /**
     * Prepares the roster dialog and shows it. With exactly one roster type, its button is
     * preselected, and setChecked fires the roster listener, which sets nextDay and the state of
     * the first punch option. With several types, nothing is selected and nextDay is reset to 0.
     */
    private void showRosterDialog() {

        if (rosterTypes.size() == 1) {
            RadioButton rosterRadioButton = (RadioButton) rosterGroup.getChildAt(0);
            shiftId=rosterTypes.get(0).getMasterId();
            rosterRadioButton.setChecked(true);
        } else {
            ignoreRosterCheck=true;
            rosterGroup.clearCheck();
            ignoreRosterCheck=false;
            nextDay=0;
        }

            // The punch selection is always cleared, matching punchId being 0 after the last
            // dismissal.
            ignorePunchCheck=true;
            punchGroup.clearCheck();
            ignorePunchCheck=false;

        // Same rule as in the roster listener: a non-empty in_time with a same-day shift disables
        // the first punch option. With several roster types nextDay was just set to 0, so whenever
        // in_time is present the option starts disabled until a next-day shift is picked.
        if (!prefs.getPref("PEER_INTIME").isEmpty() && nextDay==0) {
            RadioButton punchRadioButton = (RadioButton) punchGroup.getChildAt(0);
            punchRadioButton.setChecked(false);
            punchRadioButton.setEnabled(false);
        } else {
            RadioButton punchRadioButton = (RadioButton) punchGroup.getChildAt(0);
            punchRadioButton.setEnabled(true);
            punchRadioButton.setChecked(false);

        }
        rosterDialog.show();
    }

    /**
     * Receives progress broadcasts from the download service. The extra per is the index reached,
     * and a missing value reads as -1.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int per = intent.getIntExtra("per", -1);
            // The progress dialog is created on the first broadcast but not shown by that call;
            // later broadcasts show it unless they report completion. Its maximum is fixed from
            // the list size at creation.
            if (progressDialog == null) {
                progressDialog = new Dialog(context);
                progressDialog.setContentView(R.layout.download_progress_dialog);
                progressBar = progressDialog.findViewById(R.id.pb_id);
                progressBar.setMax(downloadUrls.size() - 1);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressText = progressDialog.findViewById(R.id.tv_id);
            } else if (!progressDialog.isShowing() && per != downloadUrls.size() - 1) {
                progressDialog.show();
            }
            // With two URLs, per 1 or per 2 counts as finished, and per 0 just updates the bar.
            // With an empty list, a per of -1 or 0 also takes this branch.
            if (per == downloadUrls.size() - 1 || downloadUrls.size() == per) {
                downloadUrls.clear();
                progressDialog.cancel();
                progressDialog.dismiss();
                // Resets the lookup form and stores the current shiftId, punchId and selectedDate
                // values, in the same way as the proceed paths.
                prefs.setPref("CAM_CONFIG","back");
                nextButton.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                downloadImage.setVisibility(View.VISIBLE);
                empIdInput.getText().clear();
                downloadUrls.clear();
                prefs.setPref("ISPEER","1");
                prefs.setPrefInt("SHIFTID",shiftId);
                prefs.setPrefInt("PUNCHID",punchId);
                prefs.setPref("ROOSTERDATE",selectedDate);

               empIdInput.setEnabled(true);
                // Waits half a second off the main thread, then closes the loading dialog and
                // posts populateRadioGroups back to the UI thread, which it needs because it
                // changes views and shows a dialog. The finally block runs these steps even if the
                // sleep is interrupted, after restoring the interrupt flag.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } finally {
                            ProgressBarDialog.cancelLoading();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    populateRadioGroups();
                                }
                            });
                        }
                    }
                };
                thread.start();
            } else {
                try {
                    // Shows the raw index in both the bar and the text; with two URLs, the bar
                    // moves from 0 toward its maximum of 1.
                    progressBar.setProgress(per);
                    progressText.setText("" + per);
                } catch (Exception e) {
                }
            }
        }
    }
}
