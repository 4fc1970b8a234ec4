/*
 * A staff leave application form. onCreate binds the views and wires the date pickers, the camera
 * capture, the leave-type spinner and the apply button, then calls loadLeaveTypes to fill two
 * parallel name and id lists that back the spinner. The pickers write yyyy-MM-dd text that
 * daysBetweenDates parses into a day count. Apply validates the inputs, builds a JSON body with
 * stored preference values and a Base64 JPEG of the captured photo, and sendLeaveRequest posts it,
 * closing the screen on a "Success" status. imagePath is the state shared by capture,
 * onActivityResult, apply and the saved-instance bundle.
 */
package com.calralio.riims.staff.leaves;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import leavetypes.LeaveType;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

import rx.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateLeaves_Staff_Activity extends BaseActivity {
    Spinner leaveTypeSpinner;

    EditText fromDateInput;

    EditText toDateInput;

    ImageView calendarToButton;

    ImageView calendarFromButton;

    /**
     * The current date, read once in onCreate, is used as each picker's starting date and as the
     * lowest date either picker allows.
     */
    int currentYear;

    int currentMonth;

    int currentDay;

    int selectedYear;

    int selectedMonth;

    int selectedDay;

    ImageView uploadButton,downloadButton;

    /**
     * Empty until a capture starts; after that it holds the absolute path of the camera output
     * file, and an empty value makes apply refuse to submit.
     */
    String imagePath = "";

    ImageView uploadedImage;

    EditText reasonInput;

    TextView applyButton;
    /**
     * Stays empty until the spinner reports a selection, and apply rejects an empty id, so no
     * request goes out before the leave types have loaded.
     */
    String leaveTypeId = "";
    /**
     * Parallel lists filled in the same loop, so position i in the names matches position i in the
     * ids.
     */
    List<String> leaveTypeNames = new ArrayList<>();
    List<String> leaveTypeIds = new ArrayList<>();
    private String fromMonth = "";
    private String fromDay = "";
    private String toMonth = "";
    private String toDay = "";
    /**
     * Set only when both date fields hold text, and -1 when parsing fails, so any negative value
     * blocks submission.
     */
    private long dayDifference;
    private MySharedPreference preferences;
    String fromDate, toDate, reason, leaveTypeName;

    File imageFile;

    TextView toolbarName;

    /**
     * Parses both yyyy-MM-dd strings and hands them to diffInDays, which subtracts the first from
     * the second. For example, the 1st to the 5th of the same month gives 4, the same day gives 0,
     * and a to-date before the from-date gives a negative count.
     */
    private long daysBetweenDates(String fromDate, String toDate) {
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
        java.util.Date firstDate = null, secondDate = null;
        try {
            // If either string fails to parse, -1 is returned so the date range is rejected.
            firstDate = dateFormat.parse(fromDate);
            secondDate = dateFormat.parse(toDate);
        } catch (ParseException e) {
            return -1;
        }
        long diff = diffInDays(firstDate, secondDate);
        return diff;
    }

    private void onNavigateBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_staff_createleaves);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The navigation icon exists only after setDisplayHomeAsUpEnabled(true), and this tints it
        // white.
        myToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        calendarToButton = findViewById(R.id.calandar_to);

        calendarFromButton = findViewById(R.id.calandar_from);

        uploadedImage = findViewById(R.id.uploadedimage);

        uploadButton = findViewById(R.id.upload);

        reasonInput = findViewById(R.id.reason);

        applyButton = findViewById(R.id.applyleave);

        fromDateInput = findViewById(R.id.et_fromdate);

        toDateInput = findViewById(R.id.et_todate);

        leaveTypeSpinner = findViewById(R.id.sp_types);

        downloadButton = findViewById(R.id.iv_download);

        toolbarName = findViewById(R.id.toolbar_name);

        downloadButton.setVisibility(View.GONE);

        preferences = new MySharedPreference(this);

        toolbarName.setText(getResources().getString(R.string.leaves));

        myToolbar.setNavigationOnClickListener(this::onNavigateBack);


        // capture the leave document with the camera
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a new capture, a previous file of zero length has its path blanked. The
                // path is then handed to deleteFileOnExists and the preview is cleared, so a new
                // photo replaces the earlier one.
                if (imagePath != null) {
                    imageFile = new File(imagePath).getAbsoluteFile();
                    if (imageFile.length() == 0) {
                        imagePath = "";
                    }
                    deleteFileOnExists(imagePath);
                    uploadedImage.setImageURI(null);
                }

                Intent captureImages = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name joins the app name, a millisecond timestamp and an extension
                // string so each capture is unique. The absolute path is stored so that
                // onActivityResult and apply read the same file the camera writes.
                imagePath = (getString(R.string.app_name) + "_" + System.currentTimeMillis()) + "_" + getString(R.string.extension);
                File imageFile = new AppHelper(CreateLeaves_Staff_Activity.this).getExternalFile("LEAVES", imagePath);
                imagePath = imageFile.getAbsolutePath();
                // The FileProvider authority must match a provider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException. Request code 1000 is matched in
                // onActivityResult.
                captureImages.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CreateLeaves_Staff_Activity.this, "com.rnit.nhmfrs.android.fileprovider", imageFile));
                startActivityForResult(captureImages, 1000);
            }
        });

        // today is reset to the current date on each from-picker click, and its millis become the
        // minimum date for both pickers, so past dates cannot be chosen.
        final Calendar today = Calendar.getInstance();
        Calendar calander = Calendar.getInstance();

        currentYear = today.get(Calendar.YEAR);
        currentMonth = today.get(Calendar.MONTH);
        currentDay = today.get(Calendar.DAY_OF_MONTH);

        calendarFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                today.set(currentYear, currentMonth, currentDay);
                DatePickerDialog datePicker = new DatePickerDialog(CreateLeaves_Staff_Activity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        selectedYear = year;
                        selectedDay = dayOfMonth;
                        selectedMonth = monthOfYear;
                        // monthOfYear is zero-based, so it is shifted by one and zero-padded along
                        // with the day. For example, month index 2 and day 7 become "03" and "07",
                        // matching the yyyy-MM-dd pattern that daysBetweenDates parses.
                        if (monthOfYear + 1 < 10)
                            fromMonth = "0" + (monthOfYear + 1);
                        else
                            fromMonth = "" + (monthOfYear + 1);
                        if (dayOfMonth < 10)
                            fromDay = "0" + dayOfMonth;
                        else
                            fromDay = "" + dayOfMonth;
                        fromDateInput.setText(year + "-" + fromMonth + "-" + fromDay);
                    }
                }, currentYear, currentMonth, currentDay);
                datePicker.getDatePicker().setMinDate(today.getTimeInMillis());
                datePicker.show();
            }
        });

        calendarToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The to-date picker opens only after a from-date is set.
                if (fromDateInput.getText().toString().trim().isEmpty()) {
                    es.dmoral.toasty.Toasty.warning(CreateLeaves_Staff_Activity.this, "Please select starting date of the leave", Toast.LENGTH_LONG).show();
                } else {
                    DatePickerDialog datePicker = new DatePickerDialog(CreateLeaves_Staff_Activity.this, new DatePickerDialog.OnDateSetListener() {

                        @Override

                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            if (monthOfYear + 1 < 10)
                                toMonth = "0" + (monthOfYear + 1);
                            else
                                toMonth = "" + (monthOfYear + 1);
                            if (dayOfMonth < 10)
                                toDay = "0" + dayOfMonth;
                            else
                                toDay = "" + dayOfMonth;
                            toDateInput.setText(year + "-" + toMonth + "-" + toDay);
                        }
                    }, currentYear, currentMonth, currentDay);
                    datePicker.getDatePicker().setMinDate(today.getTimeInMillis());
                    datePicker.show();
                }
            }
        });

        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes both parallel lists, which loadLeaveTypes fills together, so the name
                // and id always belong to the same leave type.
                leaveTypeName = leaveTypeNames.get(i).toString();
                leaveTypeId = leaveTypeIds.get(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        //apply leave button
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an empty imagePath this file has length 0, which the image check below
                // rejects.
                File imageFile = new File(imagePath).getAbsoluteFile();
                // Dates, reason and dayDifference are refreshed only when both dates are filled
                // in; otherwise the checks below stop at a missing date before dayDifference is
                // consulted.
                if (!fromDateInput.getText().toString().isEmpty() && !toDateInput.getText().toString().isEmpty()) {
                    fromDate = fromDateInput.getText().toString();
                    toDate = toDateInput.getText().toString();

                    reason = reasonInput.getText().toString();

                    dayDifference = daysBetweenDates(fromDate, toDate);
                }
                // The checks run in this order and the first failure shows its warning; the
                // request is built only when every check passes.
                if (fromDateInput.getText().toString().equalsIgnoreCase("")) {
                    es.dmoral.toasty.Toasty.warning(CreateLeaves_Staff_Activity.this, "select from date", Toast.LENGTH_SHORT).show();
                } else if (toDateInput.getText().toString().equalsIgnoreCase("")) {
                    es.dmoral.toasty.Toasty.warning(CreateLeaves_Staff_Activity.this, "select to date", Toast.LENGTH_SHORT).show();
                } else if (reasonInput.getText().toString().equalsIgnoreCase("")) {
                    es.dmoral.toasty.Toasty.warning(CreateLeaves_Staff_Activity.this, "enter reason", Toast.LENGTH_SHORT).show();
                } else if (imagePath.isEmpty() || imageFile.length() == 0) {
                    es.dmoral.toasty.Toasty.warning(CreateLeaves_Staff_Activity.this, "Please select image to upload", Toast.LENGTH_SHORT).show();
                } else if (dayDifference < 0) {
                    es.dmoral.toasty.Toasty.warning(CreateLeaves_Staff_Activity.this, "Please select valid date range", Toast.LENGTH_LONG).show();
                } else if (leaveTypeId.isEmpty()) {
                    es.dmoral.toasty.Toasty.warning(CreateLeaves_Staff_Activity.this, "select leave type", Toast.LENGTH_SHORT).show();
                } else {
                    JsonObject params = new JsonObject();
                    params.addProperty("leave_type_id", "" + leaveTypeId);
                    params.addProperty("from_date", "" + fromDate);
                    params.addProperty("to_date", "" + toDate);
                    params.addProperty("reason", "" + reason);
                    // The preference values are concatenated onto "", so a null value is sent as
                    // the text "null".
                    params.addProperty("sno", "" + preferences.getPref("SNO"));
                    params.addProperty("user_id", "" + preferences.getPref("USER_ID"));
                    params.addProperty("district_id", "" + preferences.getPref("DISTRICT_ID"));
                    // By this point imagePath is non-empty, since the empty case was rejected
                    // above.
                    if (imagePath.length() != 0) {
                        File temp = new File(imagePath);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The captured photo is decoded, re-encoded as JPEG at quality 30 to
                        // shrink the payload, and Base64-encoded with DEFAULT flags, which insert
                        // line breaks into the output.
                        Bitmap bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                        String leaveDocument =
                                Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                        params.addProperty("leave_document", leaveDocument);
                    }

                    sendLeaveRequest(params, CreateLeaves_Staff_Activity.this);
                }
            }
        });
        loadLeaveTypes();
    }

    /**
     * Shows a progress dialog and requests the leave types on the io scheduler, delivering results
     * on the main thread. On success the dialog closes and both lists are cleared and refilled. On
     * error it shows a warning, leaving the spinner empty and leaveTypeId blank, so apply stays
     * blocked.
     */
    public void loadLeaveTypes() {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).createBaseApi().getLeaveTypes().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<LeaveType>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                es.dmoral.toasty.Toasty.warning(CreateLeaves_Staff_Activity.this, "Unable to load leave types", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(e.getMessage()));

            }

            @Override
            public void onNext(List<LeaveType> leaveTypes) {
                ProgressBarDialog.cancelLoading();
                leaveTypeNames.clear();
                leaveTypeIds.clear();
                for (int i = 0; i < leaveTypes.size(); i++) {
                    leaveTypeNames.add(leaveTypes.get(i).getName());
                    // The id is converted to text so it can be sent as a string property in the
                    // request.
                    leaveTypeIds.add(leaveTypes.get(i).getId() + "");
                }

                ArrayAdapter adapter = new ArrayAdapter<String>(CreateLeaves_Staff_Activity.this, R.layout.spinner_text_leaves,
                        leaveTypeNames);

                // Once the adapter has entries, the spinner selects the first one and the listener
                // records its name and id.
                leaveTypeSpinner.setAdapter(adapter);

            }
        });
    }

    // calculate the difference between two dates in whole days
    public long diffInDays(Date earlierDate, Date laterDate) {
        // The difference is in milliseconds; dividing by the day length truncates toward zero. For
        // example, 432000000 ms divided by 86400000 gives 5, and a span of minus three days gives
        // -3.
        long diff = laterDate.getTime() - earlierDate.getTime();
        System.out.println("startDate : " + earlierDate);
        System.out.println("endDate : " + laterDate);
        System.out.println("different : " + diff);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        // 1000 × 60 × 60 × 24 = 86400000 milliseconds in a day.
        long daysInMilli = hoursInMilli * 24;

        long days = diff / daysInMilli;
        Log.e("DAYS", "%d days" + days);
        return days;
    }

    // send leave request to server

    public void sendLeaveRequest(JsonObject requestParams, Context context) {
        // Posts the JSON through the authenticated API, subscribing on io and observing on the
        // main thread. The server message is shown whatever the status, but the screen closes only
        // when the status equals "Success" ignoring case, so other statuses leave the form open
        // for another try. context is cast to AppCompatActivity, so it must be an activity.
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper.getInstance(context).getAuthenticatedApi().applyLeave(requestParams).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                Log.d("error", String.valueOf(e.getMessage()));
                es.dmoral.toasty.Toasty.error(context, "Unable to apply leave, please try again", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNext(SuccessModel successMessage) {
                ProgressBarDialog.cancelLoading();
                es.dmoral.toasty.Toasty.info(context, "" + successMessage.getMessage(), Toast.LENGTH_SHORT).show();
                if (successMessage.getStatus().equalsIgnoreCase("Success")) {
                    ((AppCompatActivity) context).finish();
                }

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000, the camera capture started by the upload button, is handled.
        switch (requestCode) {
            //photo taken with the camera
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    AppHelper appHelper = new AppHelper(CreateLeaves_Staff_Activity.this);

                    // The image at imagePath is passed to AppHelper.compressImage before the
                    // preview is shown.
                    AppHelper.compressImage(imagePath, this);

                    uploadedImage.setVisibility(View.VISIBLE);

                    // The preview is loaded by parsing the plain file path as a URI.
                    uploadedImage.setImageURI(Uri.parse(imagePath));
                }
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // imagePath is saved so that if the activity is recreated while the camera app is in
        // front, onActivityResult and apply still point at the captured file.
        outState.putString("capture_image", imagePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path saved in onSaveInstanceState, overwriting the value set during field
        // initialisation.
        imagePath = savedInstanceState.getString("capture_image");
    }
}
