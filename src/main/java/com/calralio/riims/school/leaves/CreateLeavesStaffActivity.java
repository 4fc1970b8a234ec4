/*
 * Runs a staff leave request screen: it fetches leave types from the authenticated API into a
 * spinner, lets the user pick a from date no earlier than today and a to date no earlier than the
 * from date, and on apply checks the form and posts it as JSON. Both pickers write yyyy-MM-dd text
 * into their fields, and the apply handler reads that text back and counts the days between the
 * two dates through parseDayCount and computeDays. The spinner listener keeps leaveTypeId in step
 * with leaveTypeIds by position. A submission whose response status is Success closes the activity
 * through submitLeave.
 */
package com.calralio.riims.school.leaves;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import androidx.core.content.ContextCompat;

import es.dmoral.toasty.Toasty;

import leavetypes.LeaveType;

import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

import rx.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateLeavesStaffActivity extends BaseActivity {
    /**
     * Pattern used by parseDayCount; the pickers write the field text in this same shape, so the
     * day count can parse it.
     */
    private static final String DATE_FORMAT_1 = "yyyy-MM-dd";
    ImageView fromCalendarButton, toCalendarButton, uploadButton,downloadButton;
    EditText fromDateField, toDateField, reasonField;
    /**
     * Apply refuses to submit while imagePath is empty; when it is set, it names a file that is
     * decoded and sent as the leave document.
     */
    String leaveTypeName, imagePath = "";
    TextView applyButton, toolbarName;
    String fromDateText, toDateText, reasonText;
    String leaveTypeId = "";
    Spinner leaveTypeSpinner;
    /**
     * Parallel lists filled by loadLeaveTypes: index i in both describes the same leave type,
     * which the spinner position relies on.
     */
    List<String> leaveTypeNames = new ArrayList<>();
    List<String> leaveTypeIds = new ArrayList<>();
    /**
     * Today's date, captured in onCreate with the month zero-based as Calendar gives it; both
     * pickers open on it.
     */
    int defaultYear;
    int defaultMonth;
    int defaultDay;
    /**
     * Set by the from picker and used as the to picker's minimum date; month and day stay 0 until
     * a date is picked.
     */
    int selectedFromYear = 0;
    int selectedFromMonth = 0;
    int selectedFromDay = 0;
    int selectedToYear;
    int selectedToMonth;
    int selectedToDay;
    Date fromDate;
    /**
     * Result of the last parseDayCount call made on apply; a negative value blocks submission.
     */
    private long dayCount;
    private String fromMonthText = "", fromDayText = "", toMonthText = "", toDayText = "";
    private MySharedPreference preferences;
    Date toDate;

    /**
     * Parses both dates as yyyy-MM-dd and returns the whole days from the first to the second,
     * negative when the second is earlier or either does not parse.
     */
    private long parseDayCount(String fromDate, String toDate) {
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT_1);
        Date dateBefore = null;
        Date dateAfter = null;
        try {
            dateBefore = fmt.parse(fromDate);
            dateAfter = fmt.parse(toDate);

        } catch (ParseException e) {
            // A parse failure returns -1, so the apply handler's dayCount < 0 check rejects it
            // just like a reversed range.
            return -1;
        }
        return computeDays(dateBefore, dateAfter);
    }


    private void closeActivity(View view) {
        finish();
    }

    /**
     * Shows a loading dialog, fetches on an io thread and handles the result on the main thread,
     * where the spinner may be touched; either callback closes the dialog.
     */
    public void loadLeaveTypes() {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().getLeaveTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LeaveType>>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        // On failure the spinner keeps whatever adapter it had, and leaveTypeId
                        // stays empty if no list was ever loaded.
                        Toasty.warning(CreateLeavesStaffActivity.this, "Unable to load leave types", Toast.LENGTH_LONG).show();
                        Log.d("error", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(List<LeaveType> leaveTypes) {
                        ProgressBarDialog.cancelLoading();
                        // Clearing first means a repeat load replaces the entries rather than
                        // appending to them, which keeps both lists aligned.
                        leaveTypeNames.clear();
                        leaveTypeIds.clear();
                        for (int i = 0; i < leaveTypes.size(); i++) {
                            leaveTypeNames.add(leaveTypes.get(i).getName());
                            // Ids are stored as text, the form in which they are later added to
                            // the request.
                            leaveTypeIds.add(leaveTypes.get(i).getId() + "");
                        }
                        // With a non-empty list, setting the adapter selects position 0, which
                        // fires onItemSelected and fills leaveTypeId.
                        ArrayAdapter<String> leaveTypeAdapter = new ArrayAdapter<String>(CreateLeavesStaffActivity.this, R.layout.spinner_text_leaves, leaveTypeNames);
                        leaveTypeSpinner.setAdapter(leaveTypeAdapter);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }

    /**
     * Integer division by 86,400,000 ms truncates toward zero, so whole days come out as they are:
     * the 3rd to the 5th gives 172,800,000 / 86,400,000 = 2, and the same date on both ends gives
     * 0, so a one-day leave passes the range check.
     */
    public long computeDays(Date d1, Date d2) {

        long diff = d2.getTime() - d1.getTime();
        System.out.println("startDate : " + d1);
        System.out.println("endDate : " + d2);
        System.out.println("different : " + diff);

        // Milliseconds per day
        long dayCount = diff / (60 * 60 * 1000 * 24);
        Log.e("DAYS", "%d days" + dayCount);
        return dayCount;
    }

    /**
     * Posts the request with the loading dialog shown; context must be an AppCompatActivity,
     * because a Success status casts it in order to finish the screen.
     */
    public void submitLeave(JsonObject params, Context context) {
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper.getInstance(context).getAuthenticatedApi().applyLeave(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        Log.d("error", String.valueOf(e.getMessage()));
                        Toasty.error(context, "Unable to apply leave, please try again", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SuccessModel response) {
                        ProgressBarDialog.cancelLoading();
                        // The server message is shown for any response; only a status equal to
                        // Success, ignoring case, closes the form.
                        Toasty.info(context, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        if (response.getStatus().equalsIgnoreCase("Success")) {
                            ((AppCompatActivity) context).finish();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag hides the status bar; requestWindowFeature has to come before
        // setContentView, or Android throws.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_staff_createleaves);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Tints the back arrow white; the icon is there because home-as-up was enabled just above.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toCalendarButton = findViewById(R.id.calandar_to);
        fromCalendarButton = findViewById(R.id.calandar_from);
        ImageView uploadedImage = findViewById(R.id.uploadedimage);
        uploadButton = findViewById(R.id.upload);
        reasonField = findViewById(R.id.reason);
        applyButton = findViewById(R.id.applyleave);
        fromDateField = findViewById(R.id.et_fromdate);
        toDateField = findViewById(R.id.et_todate);
        leaveTypeSpinner = findViewById(R.id.sp_types);
        downloadButton=findViewById(R.id.iv_download);
        toolbarName=findViewById(R.id.toolbar_name);
        // The download icon from the shared layout is hidden on this screen.
        downloadButton.setVisibility(View.GONE);
        preferences = new MySharedPreference(this);
        toolbarName.setText(getResources().getString(R.string.leaves));
        toolbar.setNavigationOnClickListener(view -> closeActivity(view));
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Despite their names, toCalender anchors the from picker at today, and fromCalender
        // anchors the to picker at the chosen from date.
        final Calendar fromCalender = Calendar.getInstance();
        final Calendar toCalender = Calendar.getInstance();
        // selectedFromYear starts at the current year, while the selected month and day stay 0.
        selectedFromYear = toCalender.get(Calendar.YEAR);
        defaultYear = toCalender.get(Calendar.YEAR);
        defaultMonth = toCalender.get(Calendar.MONTH);
        defaultDay = toCalender.get(Calendar.DAY_OF_MONTH);

        fromCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.set keeps the time of day from getInstance, so the minimum is the
                // present moment and today stays selectable.
                toCalender.set(defaultYear, defaultMonth, defaultDay);
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(CreateLeavesStaffActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        selectedFromYear = year;
                        selectedFromDay = dayOfMonth;
                        selectedFromMonth = monthOfYear;
                        // monthOfYear is zero-based
                        if (monthOfYear < 9) {
                            fromMonthText = "0" + (monthOfYear + 1);
                        } else {
                            fromMonthText = "" + (monthOfYear + 1);
                        }
                        // Day 7 becomes "07", keeping two digits.
                        if (dayOfMonth < 10) {
                            fromDayText = "0" + dayOfMonth;
                        } else {
                            fromDayText = "" + dayOfMonth;
                        }
                        fromDateField.setText(year + "-" + fromMonthText + "-" + fromDayText);
                    }
                }, defaultYear, defaultMonth, defaultDay);
                datePickerDialog1.getDatePicker().setMinDate(toCalender.getTimeInMillis());
                // fromDate records this minimum, today, not the date the user picks afterwards.
                fromDate = toCalender.getTime();
                datePickerDialog1.show();
            }


        });
        toCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The to picker needs a from date, since its minimum is built from the selected
                // from values.
                if (fromDateField.getText().toString().trim().isEmpty()) {
                    Toasty.warning(CreateLeavesStaffActivity.this, "Please select starting date of the leave", Toast.LENGTH_LONG).show();
                } else {
                    // Like the from anchor, this keeps the current time of day and replaces only
                    // year, month and day.
                    fromCalender.set(selectedFromYear, selectedFromMonth, selectedFromDay);
                    DatePickerDialog datePickerDialog2 = new DatePickerDialog(CreateLeavesStaffActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            selectedToYear = year;
                            selectedToDay = dayOfMonth;
                            selectedToMonth = monthOfYear;
                            if (monthOfYear < 9) {
                                toMonthText = "0" + (monthOfYear + 1);
                            } else {
                                toMonthText = "" + (monthOfYear + 1);
                            }
                            if (dayOfMonth < 10) {
                                toDayText = "0" + dayOfMonth;
                            } else {
                                toDayText = "" + dayOfMonth;
                            }
                            toDateField.setText(year + "-" + toMonthText + "-" + toDayText);

                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                // A failed parse is ignored and toDate keeps its earlier value;
                                // apply reads the field text again anyway.
                                toDate = formatter.parse(toDateField.getText().toString().trim());
                            } catch (ParseException e) {
                            }
                        }
                    }, defaultYear, defaultMonth, defaultDay);
                    // The minimum is the chosen from date, so no earlier to date can be picked,
                    // though the picker still opens on today.
                    datePickerDialog2.getDatePicker().setMinDate(fromCalender.getTimeInMillis());
                    datePickerDialog2.show();
                }
            }
        });
        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the parallel lists, so the spinner must stay backed by
                // leaveTypeNames.
                leaveTypeName = leaveTypeNames.get(position).toString();
                leaveTypeId = leaveTypeIds.get(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dayCount is recomputed only when both fields have text; otherwise a later check
                // stops on the empty field before dayCount is read, so a stale value is never
                // used.
                if (!fromDateField.getText().toString().isEmpty() && !toDateField.getText().toString().isEmpty()) {
                    fromDateText = fromDateField.getText().toString();
                    toDateText = toDateField.getText().toString();
                    reasonText = reasonField.getText().toString();
                    dayCount = parseDayCount(fromDateText, toDateText);
                }
                // The checks run in order, and only the first failing one is reported.
                if (fromDateField.getText().toString().equalsIgnoreCase("")) {
                    Toasty.warning(CreateLeavesStaffActivity.this, "select from date", Toast.LENGTH_SHORT).show();
                } else if (toDateField.getText().toString().equalsIgnoreCase("")) {
                    Toasty.warning(CreateLeavesStaffActivity.this, "select to date", Toast.LENGTH_SHORT).show();
                } else if (reasonField.getText().toString().equalsIgnoreCase("")) {
                    Toasty.warning(CreateLeavesStaffActivity.this, "enter reason", Toast.LENGTH_SHORT).show();
                } else if (imagePath.isEmpty()) {
                    Toasty.warning(CreateLeavesStaffActivity.this, "Please select image to upload", Toast.LENGTH_SHORT).show();
                } else if (dayCount < 0) {
                    Toasty.warning(CreateLeavesStaffActivity.this, "Please select valid date range", Toast.LENGTH_LONG).show();
                } else {
                    JsonObject params = new JsonObject();
                    // Appending "" turns each value into text, so a null preference becomes the
                    // string null.
                    params.addProperty("leave_type_id", leaveTypeId + "");
                    params.addProperty("from_date", fromDateText + "");
                    params.addProperty("to_date", toDateText + "");
                    params.addProperty("reason", reasonText + "");
                    params.addProperty("sno", preferences.getPref("SNO") + "");
                    params.addProperty("user_id", preferences.getPref("USER_ID") + "");
                    params.addProperty("district_id", preferences.getPref("DISTRICT_ID") + "");
                    if (imagePath.length() != 0) {
                        File actualPic = new File(imagePath);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        Bitmap bitmap = BitmapFactory.decodeFile(actualPic.getAbsolutePath());
                        // The bitmap is recompressed as JPEG at quality 30 and then Base64 encoded
                        // with DEFAULT flags, which insert line breaks, before it goes into the
                        // JSON.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
                        byte[] b = bos.toByteArray();
                        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                        params.addProperty("leave_document",encodedImage);
                    }
                    submitLeave(params, CreateLeavesStaffActivity.this);
                }


            }
        });

        // Called last, after leaveTypeSpinner and its listener are set, because onNext writes to
        // the spinner.
        loadLeaveTypes();

    }
}
