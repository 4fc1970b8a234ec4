/*
 * Runs the screen where a leave request is filled in with a photographed letter attached and then
 * submitted. onCreate binds the views and deletes any leftover photo. It then loads user types and
 * leave types, and each server list is split into parallel name and id lists that feed a spinner.
 * Choosing a user type decides which leave types are offered, whether a class list is loaded, and
 * which users are fetched; picking a class reloads the users. The date pickers write yyyy-MM-dd
 * text, and the camera writes to the file whose path is kept in photoPath across recreation. The
 * apply button checks the form, builds a JsonObject with the Base64 image and submits it; on
 * success the photo is deleted and the screen closes.
 */
package com.calralio.riims.school.leaves;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import androidx.core.content.ContextCompat;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import users.UserItem;

import users.UserTypeItem;

import leavetypes.LeaveType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every server list is held as two lists that share the same index, one for display names and one
 * for ids, so a spinner position can be looked up in both.
 */
public class CreateLeaves_School_Activity extends BaseActivity {
    ImageView toCalendarButton;
    ImageView fromCalendarButton;
    ImageView uploadedImageView;
    ImageView uploadButton;
    EditText reasonInput;
    EditText fromDateInput;
    EditText toDateInput;
    TextView applyButton;
    Spinner leaveTypeSpinner;
    Spinner userTypeSpinner;
    Spinner classSpinner;
    Spinner userSpinner;
    TextView toolbarName;
    TextView classLabel;
    RelativeLayout classLayout;

    TextView spuView;

    ImageView downloadIcon;

    /**
     * leaveTypeId starts as "", which the apply check treats as no choice made. photoPath is ""
     * before any capture, then the absolute path of the latest camera file; restoring state can
     * set it to null.
     */
    String reasonText, leaveTypeId = "", userId, userTypeId, className, classId, leaveTypeName, photoPath = "";
    String fromDateText, toDateText;
    /**
     * The staff lists are always a prefix of the full lists, holding the first two leave types, so
     * a position in either adapter points to the same entry in leaveTypeNames and leaveTypeIds.
     */
    List<String> leaveTypeNames = new ArrayList<>(), leaveTypeIds = new ArrayList<>();
    List<String> staffLeaveTypeNames = new ArrayList<>(), staffLeaveTypeIds = new ArrayList<>();

    List<String> userTypeNames = new ArrayList<>();
    List<String> userTypeValues = new ArrayList<>();
    List<String> classNames = new ArrayList<>(), classIds = new ArrayList<>();
    List<String> userNames = new ArrayList<>(), userIds = new ArrayList<>();

    /**
     * fromYear is set to the current year in onCreate. fromMonth and fromDay stay 0 until the from
     * picker has run, which the to picker's empty-field guard relies on.
     */
    int fromYear = 0, fromMonth = 0, fromDay = 0;
    int toYear, toMonth, toDay, todayYear, todayMonth, todayDay;
    Date minDate, toDateValue;
    private MySharedPreference prefs;

    TextView selectUserLabel;
    /**
     * Set only by the apply click, and only when both date fields hold text.
     */
    private long dayRange;
    private String fromMonthText = "", fromDayText = "", toMonthText = "", toDayText = "";

    /**
     * Both strings are expected in yyyy-MM-dd, the form the date pickers write. From the 1st to
     * the 4th of a month gives 3 and the same day gives 0. A to-date before the from-date, or text
     * that does not parse, gives a negative count, which the apply check rejects.
     */
    private long parseDaysBetween(String from_date, String to_date) {
        long days = 0;
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = simpleDateformat.parse(from_date);
            d2 = simpleDateformat.parse(to_date);
        } catch (ParseException e) {
            return -1;
        }
        // Partial days are dropped by the integer division in diffInDays.
        days = diffInDays(d1, d2);
        return days;
    }

    /**
     * The toolbar's up arrow only finishes the screen, while onBackPressed also deletes the
     * captured photo.
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Fetches the "school" sections, rebuilds classNames and classIds, and binds them to
     * classSpinner. Setting the adapter lets the class listener run, which fills classId and calls
     * loadUsers.
     */
    public void loadClasses() {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().getOrganizationSections("school")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<OrganizationSection>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        // The shared loading dialog is cancelled in both onError and onNext,
                        // because onCompleted does nothing with it.
                        ProgressBarDialog.cancelLoading();
                        String er = error.getMessage();
                        try {
                            // Any exception thrown while reporting the API error is swallowed so
                            // it cannot end the screen.
                            new AppHelper(CreateLeaves_School_Activity.this).handleApiError(er);

                        } catch (Exception exception) {

                        }
                    }

                    @Override
                    public void onNext(List<OrganizationSection> s) {
                        ProgressBarDialog.cancelLoading();
                        // The lists are cleared first so a repeat call replaces the entries
                        // instead of adding to them.
                        classNames.clear();
                        classIds.clear();
                        for (int i = 0; i < s.size(); i++) {
                            classNames.add(s.get(i).getClass_name());
                            classIds.add(s.get(i).getSchool_class_id() + "");
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateLeaves_School_Activity.this, R.layout.spinner_text_leaves, classNames);
                        classSpinner.setAdapter(adapter);
                    }
                });
    }

    /**
     * Fetches every leave type, fills the full lists and the two-entry staff lists in one pass,
     * and shows the staff list first.
     */
    public void loadLeaveTypes() {
        ProgressBarDialog.showLoadingDialog(this);

        AppHelper.getInstance(this).getAuthenticatedApi().getLeaveTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LeaveType>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String er = error.getMessage();
                            new AppHelper(CreateLeaves_School_Activity.this).handleApiError(er);

                        } catch (Exception exception) {

                        }
                    }

                    @Override
                    public void onNext(List<LeaveType> s) {
                        ProgressBarDialog.cancelLoading();
                        leaveTypeNames.clear();
                        leaveTypeIds.clear();
                        staffLeaveTypeNames.clear();
                        staffLeaveTypeIds.clear();
                        for (int i = 0; i < s.size(); i++) {
                            // only the first two leave types are offered for staff
                            if (i < 2) {
                                staffLeaveTypeNames.add(s.get(i).getName());
                                staffLeaveTypeIds.add(s.get(i).getId() + "");
                            }
                            leaveTypeNames.add(s.get(i).getName());
                            leaveTypeIds.add(s.get(i).getId() + "");
                        }
                        // The staff list matches user type position 0, which is usually selected
                        // first. The user type listener swaps in the full list for other
                        // positions.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateLeaves_School_Activity.this, R.layout.spinner_text_leaves, staffLeaveTypeNames);
                        leaveTypeSpinner.setAdapter(adapter);
                    }
                });

    }

    /**
     * Fetches the user types and binds their names to userTypeSpinner. Selecting one then drives
     * the leave type, class and user loading in the listener set up in onCreate.
     */
    public void loadUserTypes() {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().getUserTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserTypeItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String er = error.getMessage();
                            new AppHelper(CreateLeaves_School_Activity.this).handleApiError(er);

                        } catch (Exception exception) {

                        }
                    }

                    @Override
                    public void onNext(List<UserTypeItem> s) {
                        ProgressBarDialog.cancelLoading();
                        userTypeNames.clear();
                        userTypeValues.clear();
                        for (int i = 0; i < s.size(); i++) {
                            // Reads the "fg" extra, so the launching Intent must carry it. In the
                            // staff flow the type named "Staff" is shown as "Self", and the apply
                            // handler then sends the signed-in user's id.
                            if (getIntent().getExtras().get("fg").equals("staff")) {
                                if (s.get(i).getName().equals("Staff")) {
                                    userTypeNames.add("Self");
                                } else {
                                    userTypeNames.add(s.get(i).getName());
                                }
                            } else {
                                userTypeNames.add(s.get(i).getName());
                            }
                            // The server id is stored whatever name is shown, so renaming an entry
                            // to "Self" does not change the user_type_id that is sent.
                            userTypeValues.add(s.get(i).getId() + "");
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateLeaves_School_Activity.this, R.layout.spinner_text_leaves, userTypeNames);
                        userTypeSpinner.setAdapter(adapter);
                    }
                });
    }

    /**
     * Uses whatever classId and userTypeId hold at the time of the call. It is called by the user
     * type listener for positions other than 1 and by the class listener after a class is picked.
     */
    public void loadUsers() {
        Log.i("getUsers", classId + " " + userTypeId);
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().getUsers(classId,
                userTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String er = error.getMessage();
                            new AppHelper(CreateLeaves_School_Activity.this).handleApiError(er);

                        } catch (Exception exception) {

                        }
                    }

                    @Override
                    public void onNext(List<UserItem> s) {
                        ProgressBarDialog.cancelLoading();
                        userNames.clear();
                        userIds.clear();
                        // userId is cleared so a user picked from an earlier list cannot be
                        // submitted against the new one.
                        userId = null;
                        for (int i = 0; i < s.size(); i++) {
                            userNames.add(s.get(i).getName());
                            userIds.add(s.get(i).getId() + "");
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateLeaves_School_Activity.this, R.layout.spinner_text_leaves, userNames);
                        userSpinner.setAdapter(adapter);
                    }
                });
    }

    /**
     * Integer division by 86,400,000 ms per day truncates toward zero. A difference of 259,200,000
     * ms gives 3, and 129,600,000 ms (a day and a half) gives 1. The result is negative when d2 is
     * earlier than d1.
     */
    public long diffInDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return diffDays;
    }

    /**
     * ctx must be an AppCompatActivity, because a successful response casts it and calls finish().
     */
    public void submitLeave(JsonObject params, Context ctx) {
        ProgressBarDialog.showLoadingDialog(ctx);
        AppHelper.getInstance(ctx).getAuthenticatedApi().applyLeave(
                params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String er = error.getMessage();
                            new AppHelper(CreateLeaves_School_Activity.this).handleApiError(er);

                        } catch (Exception exception) {

                        }
                    }

                    @Override
                    public void onNext(SuccessModel s) {
                        ProgressBarDialog.cancelLoading();
                        // The server message is shown whatever the status. Only a status equal to
                        // "Success", ignoring case, deletes the captured file and closes the
                        // screen.
                        Toasty.info(ctx, "" + s.getMessage(), Toast.LENGTH_SHORT).show();
                        if (s.getStatus().equalsIgnoreCase("Success")) {
                            deleteFileOnExists(photoPath);
                            ((AppCompatActivity) ctx).finish();
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code the upload button uses to start the camera.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                new AppHelper(this);
                // The file at photoPath is passed to compressImage before the preview is shown.
                AppHelper.compressImage(photoPath, this);
                uploadedImageView.setVisibility(View.VISIBLE);
                // The preview is loaded straight from the file path.
                uploadedImageView.setImageURI(Uri.parse(photoPath));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the capture is deleted. The null check covers
        // a photoPath restored as null.
        super.onBackPressed();
        if (photoPath != null) {
            deleteFileOnExists(photoPath);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings are applied before setContentView, because requestWindowFeature has
        // to come before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_school_createleaves);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        classLabel = findViewById(R.id.tvCD);
        // spuView and selectUserLabel are bound to the same view. Its text, "Select Staff" or
        // "Select Student", also serves as the mode flag read by the apply checks.
        spuView = findViewById(R.id.spu);
        classLayout = findViewById(R.id.rel_class);
        RelativeLayout userLayout = findViewById(R.id.rl_user);
        userSpinner = findViewById(R.id.sp_user);
        selectUserLabel = findViewById(R.id.spu);
        toCalendarButton = findViewById(R.id.calandar_to);
        fromCalendarButton = findViewById(R.id.calandar_from);
        uploadedImageView = findViewById(R.id.uploadedimage);
        downloadIcon = findViewById(R.id.iv_download);
        // The download icon is hidden on this screen.
        downloadIcon.setVisibility(View.GONE);
        uploadButton = findViewById(R.id.upload);
        reasonInput = findViewById(R.id.reason);
        applyButton = findViewById(R.id.applyleave);
        fromDateInput = findViewById(R.id.et_fromdate);
        toDateInput = findViewById(R.id.et_todate);
        leaveTypeSpinner = findViewById(R.id.sp_types);
        userTypeSpinner = findViewById(R.id.sp_usertypes);
        classSpinner = findViewById(R.id.sp_class);
        toolbarName = findViewById(R.id.toolbar_name);
        prefs = new MySharedPreference(this);
        try {
            // Deletes a file left behind under the PHOTO_ID_PATH preference. The finally block
            // clears that preference even if the lookup or delete throws.
            String uploadedFIlePath = prefs.getPref("PHOTO_ID_PATH");
            deleteFileOnExists(uploadedFIlePath);
        } catch (Exception e) {

        } finally {
            prefs.setPref("PHOTO_ID_PATH", "");
        }

        toolbarName.setText(getResources().getString(R.string.leaves));
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a new capture, the previous file is deleted and the preview cleared. A
                // zero-length file resets the path to "" before the delete call.
                if (photoPath != null) {
                    File file = new File(photoPath);
                    file = file.getAbsoluteFile();
                    long fileLength = file.length();
                    if (fileLength == 0) {
                        photoPath = "";
                    }
                    deleteFileOnExists(photoPath);
                    uploadedImageView.setImageURI(null);
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name joins the app name, the current millisecond time and the extension
                // string, so each capture gets a new file.
                photoPath = getString(R.string.app_name) + "_" + System.currentTimeMillis() + "_" + getString(R.string.extension);
                AppHelper helper = new AppHelper(CreateLeaves_School_Activity.this);
                File photoFile = helper.getExternalFile("LEAVES", photoPath);
                photoPath = photoFile.getAbsolutePath();
                // The camera app receives a content URI from FileProvider. The authority has to
                // match a provider declared for the app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(CreateLeaves_School_Activity.this, "com.rnit.nhmfrs.android.fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result comes back to onActivityResult under code 1000, and photoPath already
                // points at the file the camera will write.
                startActivityForResult(cameraIntent, 1000);
            }
        });
        Calendar compareCal = Calendar.getInstance();
        Calendar todayCal = Calendar.getInstance();
        // The today fields are fixed when the screen is created and are used as the opening date
        // of both pickers.
        todayYear = fromYear = todayCal.get(Calendar.YEAR);
        todayMonth = todayCal.get(Calendar.MONTH);
        todayDay = todayCal.get(Calendar.DAY_OF_MONTH);

        fromCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // todayCal is reset on each click, so the from picker's minimum is always today
                // and minDate holds that same moment.
                todayCal.set(todayYear, todayMonth, todayDay);
                DatePickerDialog datePickerDialog = new DatePickerDialog(CreateLeaves_School_Activity.this, fromDateSetListener, todayYear, todayMonth,
                        todayDay);
                datePickerDialog.getDatePicker().setMinDate(todayCal.getTimeInMillis());
                minDate = todayCal.getTime();
                datePickerDialog.show();

            }
        });

        toCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromDateInput.getText().toString().trim().isEmpty()) {
                    Toasty.warning(CreateLeaves_School_Activity.this, "Please select starting date of the leave", Toast.LENGTH_LONG).show();
                } else {
                    // The to picker's minimum is the chosen from date, so an earlier end date
                    // cannot be picked there. The dialog still opens on today's date.
                    compareCal.set(fromYear, fromMonth, fromDay);
                    DatePickerDialog datePickerDialog1 = new DatePickerDialog(CreateLeaves_School_Activity.this, toDateSetListener, todayYear, todayMonth,
                            todayDay);
                    datePickerDialog1.getDatePicker().setMinDate(compareCal.getTimeInMillis());
                    datePickerDialog1.show();
                }
            }
        });
        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Reads the full lists by position. This also fits the staff adapter, because its
                // entries are the first two of the full list.
                String item = leaveTypeNames.get(position).toString();
                leaveTypeName = item;
                leaveTypeId = leaveTypeIds.get(position).toString();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Leave types are re-bound only once they have loaded. Position 0 gets the staff
                // list. Other positions get the full list, unless DISABLESTUDENTMODULE is set,
                // which hides the leave spinner and shows a message dialog.
                if (leaveTypeNames.size() > 0) {
                    if (position == 0) {
                        leaveTypeSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateLeaves_School_Activity.this, R.layout.spinner_text_leaves, staffLeaveTypeNames);
                        leaveTypeSpinner.setAdapter(adapter);

                    } else {
                        if (prefs.getPrefBoolean("DISABLESTUDENTMODULE")) {
                            leaveTypeSpinner.setVisibility(View.GONE);
                            showMessageDialog("Students module has been disabled for this pilot.", CreateLeaves_School_Activity.this, "ok");
                        } else {
                            leaveTypeSpinner.setVisibility(View.VISIBLE);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateLeaves_School_Activity.this, R.layout.spinner_text_leaves, leaveTypeNames);
                            leaveTypeSpinner.setAdapter(adapter);
                        }

                    }
                }

                // userTypeId comes from the parallel id list at the same position, so the id sent
                // is the server's even when the name shown was replaced.
                userTypeId = userTypeValues.get(position).toString();
                // The label text set here is the flag the apply checks read to decide whether a
                // staff user or a student, and a class, must be chosen.
                if (position == 0) {
                    userSpinner.setVisibility(View.VISIBLE);
                    selectUserLabel.setText("Select Staff");
                } else {
                    if (prefs.getPrefBoolean("DISABLESTUDENTMODULE")) {
                        selectUserLabel.setText("Select Student");
                        userSpinner.setVisibility(View.GONE);
                    } else {
                        userSpinner.setVisibility(View.VISIBLE);
                        selectUserLabel.setText("Select Student");
                    }
                }
                // Position 1 shows the class area and loads classes, and users are then loaded by
                // the class listener. Every other position hides the class area and loads users at
                // once with the current classId.
                if (position == 1) {
                    classLabel.setVisibility(View.VISIBLE);
                    classLayout.setVisibility(View.VISIBLE);
                    if (prefs.getPrefBoolean("DISABLESTUDENTMODULE")) {
                        classSpinner.setVisibility(View.GONE);
                    } else {
                        classSpinner.setVisibility(View.VISIBLE);
                        loadClasses();

                    }
                } else {
                    classLabel.setVisibility(View.GONE);
                    spuView.setVisibility(View.VISIBLE);
                    classLabel.setVisibility(View.GONE);
                    classLayout.setVisibility(View.GONE);
                    loadUsers();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectUserLabel.setText("Select Student");
            }
        });
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With the student module disabled and user type "1" (students), picking a class
                // neither changes classId nor reloads users.
                if (prefs.getPrefBoolean("DISABLESTUDENTMODULE") && userTypeId.equalsIgnoreCase("1")) {

                } else {
                    // classId and className come from the parallel class lists, then the users of
                    // that class are fetched.
                    classId = classIds.get(position).toString();
                    className = classNames.get(position).toString();
                    loadUsers();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected user's id is taken from the list that loadUsers filled in the same
                // order as the names.
                userId = userIds.get(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(photoPath);
                file = file.getAbsoluteFile();
                // dayRange is recomputed only when both fields have text. If either is empty, the
                // later checks reject the form before dayRange is read.
                if (!fromDateInput.getText().toString().isEmpty() && !toDateInput.getText().toString().isEmpty()) {
                    fromDateText = fromDateInput.getText().toString();
                    toDateText = toDateInput.getText().toString();
                    reasonText = reasonInput.getText().toString();
                    dayRange = parseDaysBetween(fromDateText, toDateText);
                }
                if (AppHelper.getInstance(CreateLeaves_School_Activity.this).isNetworkAvailable()) {
                    // Checks run in this order and stop at the first failure with a warning: from
                    // date, to date, reason, captured letter, date range, leave type, then user or
                    // class according to the label text.
                    if (fromDateInput.getText().toString().equalsIgnoreCase("")) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "select from date", Toast.LENGTH_SHORT).show();
                    } else if (toDateInput.getText().toString().equalsIgnoreCase("")) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "select to date", Toast.LENGTH_SHORT).show();
                    } else if (reasonInput.getText().toString().equalsIgnoreCase("")) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "enter reason", Toast.LENGTH_SHORT).show();
                    } else if (photoPath.isEmpty() || file.length() == 0) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "please capture leave letter", Toast.LENGTH_SHORT).show();
                    } else if (dayRange < 0) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "Please select valid date range", Toast.LENGTH_LONG).show();
                    } else if (leaveTypeId.isEmpty()) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "select leave type", Toast.LENGTH_SHORT).show();
                    } else if (selectUserLabel.getText().equals("Select Student") && (userId == null || userId.equalsIgnoreCase(""))) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "select username", Toast.LENGTH_SHORT).show();
                    } else if ((selectUserLabel.getText().equals("Select Student") && "".equalsIgnoreCase(classId))) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "select classname", Toast.LENGTH_SHORT).show();
                    } else if (selectUserLabel.getText().equals("Select Staff") && (userId == null || userId.equalsIgnoreCase(""))) {
                        Toasty.warning(CreateLeaves_School_Activity.this, "select username", Toast.LENGTH_SHORT).show();
                    } else {
                        JsonObject params = new JsonObject();
                        // In the staff flow, only a user type shown as "Student" sends the picked
                        // userId; any other type, including "Self", sends the signed-in user's
                        // USER_ID. Outside the staff flow the picked userId is always sent.
                        if ("staff".equals(getIntent().getExtras().get("fg"))) {
                            if (userTypeSpinner.getSelectedItem().toString().equals("Student")) {
                                params.addProperty("user_id", "" + userId);
                            } else {
                                params.addProperty("user_id", prefs.getPref("USER_ID"));
                            }
                        } else {
                            params.addProperty("user_id", "" + userId);
                        }
                        params.addProperty("leave_type_id", "" + leaveTypeId);
                        params.addProperty("user_type_id", "" + userTypeId);
                        params.addProperty("from_date", "" + fromDateText);
                        params.addProperty("to_date", "" + toDateText);
                        params.addProperty("reason", "" + reasonText);
                        // sno and district_id are read from preferences saved elsewhere in the
                        // app.
                        params.addProperty("sno", "" + prefs.getPref("SNO"));
                        params.addProperty("district_id", "" + prefs.getPref("DISTRICT_ID"));
                        // The photo is decoded, recompressed as JPEG at quality 30 and
                        // Base64-encoded with DEFAULT flags, which break the output into lines,
                        // before it goes into leave_document.
                        if (photoPath.length() != 0) {
                            File imgFile = new File(photoPath);
                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                            byte[] byte_arr = stream.toByteArray();
                            String encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                            params.addProperty("leave_document", encodedImage);
                        }
                        // The request runs asynchronously, and closing the screen happens in
                        // submitLeave's onNext.
                        submitLeave(params, CreateLeaves_School_Activity.this);
                        Log.e("LEAVES", "OBJ" + params);


                    }

                } else {
                    // With no network nothing is sent, and both a dialog and an error toast are
                    // shown.
                    showNoNetworkDialog();
                    Toasty.error(CreateLeaves_School_Activity.this, R.string.Error_Network, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });


        // The class spinner stays hidden until user type position 1 is chosen. Both loads start
        // together and each shows and cancels the shared loading dialog.
        classSpinner.setVisibility(View.GONE);
        loadUserTypes();
        loadLeaveTypes();
    }


    /**
     * Writes the chosen end date as yyyy-MM-dd into the to field and parses it back into
     * toDateValue, leaving it unchanged if parsing fails.
     */
    private DatePickerDialog.OnDateSetListener toDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {


                    toYear = selectedYear;
                    toDay = selectedDay;
                    toMonth = selectedMonth;

                    // The picker's month is zero-based, so selectedMonth 8 becomes "09" and 9
                    // becomes "10". In the same way, day 7 becomes "07".
                    if (selectedMonth < 9) {
                        toMonthText = "0" + (selectedMonth + 1);
                    } else {
                        toMonthText = "" + (selectedMonth + 1);
                    }
                    if (selectedDay < 10) {
                        toDayText = "0" + selectedDay;
                    } else {
                        toDayText = "" + selectedDay;
                    }
                    toDateInput.setText(selectedYear + "-" + toMonthText + "-" + toDayText);
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        toDateValue = simpleDateformat.parse(toDateInput.getText().toString().trim());
                    } catch (ParseException ex) {

                    }
                }
            };
    /**
     * Stores the chosen start date in fromYear, fromMonth and fromDay, which the to picker uses as
     * its minimum, and writes it as yyyy-MM-dd.
     */
    private DatePickerDialog.OnDateSetListener fromDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {


                    fromYear = selectedYear;
                    fromDay = selectedDay;
                    fromMonth = selectedMonth;


                    // Same padding as the to listener: a zero-based month below 9 gets a leading
                    // zero after adding 1.
                    if (selectedMonth < 9) {
                        fromMonthText = "0" + (selectedMonth + 1);
                    } else {
                        fromMonthText = "" + (selectedMonth + 1);
                    }

                    if (selectedDay < 10) {
                        fromDayText = "0" + selectedDay;
                    } else {
                        fromDayText = "" + selectedDay;
                    }
                    fromDateInput.setText(selectedYear + "-" + fromMonthText + "-" + fromDayText);


                }
            };

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Brings back the capture path saved in onSaveInstanceState, so onActivityResult and the
        // cleanup code find the same file after recreation.
        photoPath = savedInstanceState.getString("capture_image");

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The path is saved so a screen recreated while the camera is open still knows which file
        // the camera wrote.
        savedInstanceState.putString("capture_image", photoPath);
    }

}
