/*
 * Shows a staff attendance report for a chosen month of the current year, fetched from the
 * authenticated API and listed in a RecyclerView. onCreate builds the month and year spinners,
 * records the current year and starts a first load, and the Go button clears the shown rows and
 * loads again. The onItemSelected listeners only store the selection, and loadAttendance reads
 * selectedMonth when it runs. Each successful response replaces staffList, builds a fresh
 * StaffReportAdapter, sorts the rows by date and toggles the no-data message. The pending RxJava
 * subscription is kept so onDestroy can unsubscribe it.
 */
package com.calralio.riims.staff.attendance;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.StaffData;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import adapter.StaffReportAdapter;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;
import rx.Subscription;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class ReportsActivity extends BaseActivity {
    Spinner monthsSpinner;
    Spinner yearsSpinner;
    Button goButton;
    /**
     * Zero-based month from Calendar.MONTH (January is 0); it sets how many month names
     * setupSpinners lists.
     */
    int currentMonth;
    List<String> months;
    List<String> years;

    private String selectedYear;

    private MySharedPreference preferences;

    RecyclerView recyclerView;
    StaffReportAdapter attendanceAdapter;
    /**
     * Starts as an empty table and is replaced by each response in onNext.
     */
    EmployeeAttendanceTable attendanceTable=new EmployeeAttendanceTable();
    ImageView downloadIcon;
    private TextView toolbarName, noDataMessage;



    /**
     * Shows a loading dialog, runs the request off the main thread and handles the reply on it;
     * with no network it only shows a toast, so no dialog opens and the current list stays as it
     * is.
     */
    private void loadAttendance()
    {
        if(AppHelper.getInstance(this).isNetworkAvailable())
        {
            JsonObject requestParams = new JsonObject();
            // Worked example: in April the spinner holds April, March, February, January (count
            // 4), so position 0 gives 4 - 0 = 4 and position 3 gives 4 - 3 = 1, the one-based
            // month number.
            requestParams.addProperty("month",(monthsSpinner.getAdapter().getCount() - selectedMonth));
            requestParams.addProperty("year",selectedYear);

            // The call below sends that computed month with currentYear, which onCreate sets
            // before the first load; subscribeOn(io) keeps the network work off the main thread
            // and observeOn(mainThread) lets the callbacks touch views.
            ProgressBarDialog.showLoadingDialog(this);
            // months are listed newest first, so the spinner position is turned back into a month number
            subscription = AppHelper.getInstance(this).getAuthenticatedApi().getStaffAttendanceReport((monthsSpinner.getAdapter().getCount() - selectedMonth),currentYear).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmployeeAttendanceTable>() {
                @Override
                public void onError(Throwable th) {
                    ProgressBarDialog.cancelLoading();
                    Log.d("error:::",String.valueOf(th.getMessage()));
                    Toasty.error(ReportsActivity.this, "Unable to load report", Toast.LENGTH_LONG).show();
                    // On failure the message appears only when no rows are left, so rows from an
                    // earlier successful load stay on screen.
                    noDataMessage.setVisibility(staffList.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onCompleted() {
                    // Closes the dialog when the stream ends without an error.
                    ProgressBarDialog.cancelLoading();
                }
                @Override
                public void onNext(EmployeeAttendanceTable employeeAttendanceTable) {
                    ProgressBarDialog.cancelLoading();
                    // Clearing before addAll keeps only the rows of the latest response.
                    staffList.clear();
                    attendanceTable=employeeAttendanceTable;
                    staffList.addAll(employeeAttendanceTable.getStaffData());
                    // A new adapter and layout manager are created for every response rather than
                    // reusing the previous ones.
                    attendanceAdapter=new StaffReportAdapter(attendanceTable,staffList,preferences,ReportsActivity.this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(attendanceAdapter);
                    attendanceAdapter.notifyDataSetChanged();

                    // Sorts in place by date, oldest first. Rows with a null date go last.
                    Collections.sort(staffList, new Comparator<StaffData>() {
                        @Override
                        public int compare(StaffData o1, StaffData o2) {
                            if(o1.getDate() == null)
                            {
                                return o2.getDate() == null ? 0 : 1;
                            }
                            if(o2.getDate() == null)
                            {
                                return -1;
                            }

                            // Non-null dates follow the natural order of the date type's own
                            // compareTo.
                            return o1.getDate().compareTo(o2.getDate());
                        }
                    });


                    // An empty response shows the no-data text; any rows hide it.
                    if(staffList.size()==0 || attendanceTable.equals(null))
                    {

                        noDataMessage.setVisibility(View.VISIBLE);
                    }else {
                        noDataMessage.setVisibility(View.GONE);

                    }

                }


            });
        }else {
            Toasty.error(ReportsActivity.this, "Network Error", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Toolbar navigation handler; finishing the activity returns to the screen below it.
     */
    private void goBack(View view) {
        finish();
    }

    /**
     * Shared row list: passed to the adapter, refilled in onNext, cleared by the Go button and
     * checked in onError.
     */
    List<StaffData> staffList= new ArrayList<>();
    private Subscription subscription;
    /**
     * selectedMonth is a spinner position, not a month number, and defaults to 0, the newest
     * month; currentYear is set in onCreate.
     */
    private int selectedMonth, currentYear;



    /**
     * Indexed by the zero-based Calendar.MONTH value.
     */
    String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

    /**
     * Fills both spinners and attaches their listeners; called from onCreate and again from the
     * month spinner's onNothingSelected.
     */
    public void setupSpinners()
    {

        Calendar calendar=Calendar.getInstance();
        currentMonth=calendar.get(Calendar.MONTH);
        months=new ArrayList<>();
        years=new ArrayList<>();




        // The bound is inclusive, so in April (3) indices 0 to 3 add four names, which are then
        // reversed to put the current month first.
        for (int i = 0; i <= currentMonth; i++) {
            months.add(monthNames[i]);
        }
        Collections.reverse(months);
        Log.d("Reverse Months", String.valueOf(months));

        // The year list only ever holds the current year.
        int yearOfCurrentMonth = calendar.get(Calendar.YEAR);
        years.add(String.valueOf(yearOfCurrentMonth));
        Collections.reverse(years);
        Log.d("YEARS::::",String.valueOf(yearOfCurrentMonth));

        ArrayAdapter<String> monthsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,months);
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthsSpinner.setAdapter(monthsAdapter);

        ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,years);
        yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearsSpinner.setAdapter(yearsAdapter);


        monthsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("positionOfMonth:::", String.valueOf(position));
                // Only the position is stored; nothing loads until the Go button is pressed.
                selectedMonth = position;
                Log.d("SIZE OF MONTHS:::",String.valueOf(monthsSpinner.getAdapter().getCount()));


            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // A -1 position is reset to 0 before both spinners are rebuilt and a load starts.
                if (selectedMonth == -1) {
                    selectedMonth = 0;
                }
                setupSpinners();
                loadAttendance();
            }
        });

        yearsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the chosen year as text; it goes into requestParams.
                selectedYear = yearsSpinner.getSelectedItem().toString();
                Log.d("POSITION:::", String.valueOf(selectedYear));
                selectedYear = yearsSpinner.getSelectedItem().toString();
                Log.d("valueOfYear:::", String.valueOf(selectedYear));


            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        goButton=(Button) findViewById(R.id.go_button);
        // noDataMessage must be found before any load, because every response and error handler
        // sets its visibility.
        noDataMessage = (TextView) findViewById(R.id.tvNoDataMsg);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener((v -> goBack(v)));

        downloadIcon= (ImageView) findViewById(R.id.iv_download);
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        downloadIcon.setVisibility(View.GONE);
        toolbarName.setText("Reports");

        monthsSpinner=(Spinner) findViewById(R.id.months_spinner);
        yearsSpinner= (Spinner) findViewById(R.id.years_spinner);
        recyclerView=(RecyclerView) findViewById(R.id.rvStaffAttendanceHistory);

        preferences=new MySharedPreference(this);
        // Must run after both spinners are found above, since it sets their adapters and
        // listeners.
        setupSpinners();



        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the list and notifying the adapter removes old rows while the new
                // request runs.
                staffList.clear();
                if (attendanceAdapter != null) {
                    attendanceAdapter.notifyDataSetChanged();
                }
                loadAttendance();
            }
        });



        // currentYear has to be set before the first loadAttendance, as the request sends it; the
        // int field is 0 until then.
        Calendar myCalendar = Calendar.getInstance(TimeZone.getDefault());
        currentYear=myCalendar.get(Calendar.YEAR);

        loadAttendance();

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops callbacks from reaching the views of a destroyed activity; the field
        // stays null when no request was started, as when offline.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
