/*
 * Shows the signed-in staff member's attendance for a month of the current year. setupMonthSpinner
 * lists January through the current month; onCreate selects the last entry, sets month and year
 * from the calendar and loads that month if a network is available. Selecting another month maps
 * the spinner position to a month number, clears the collected rows and reloads. loadAttendance
 * appends each emitted table to attendanceTables and rebuilds the list adapter from the whole
 * list.
 */
package com.calralio.riims.staff;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import attendanceadapter.StaffAttendanceAdapter;

import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.staff.attendance.EmployeeAttendanceTable;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import java.time.Month;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReportsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    RecyclerView attendanceRecycler;
    List<String> months;
    StaffAttendanceAdapter attendanceAdapter;
    private MySharedPreference prefs;
    /**
     * month runs from 1 to 12 and year is the full calendar year; both are read by loadAttendance
     * when it builds the request.
     */
    private int month, year;
    private Spinner monthSpinner;

    List<EmployeeAttendanceTable> attendanceTables = new ArrayList<>();

    /**
     * Requests attendance for the month and year fields, so both must be set first. Results are
     * appended to attendanceTables, which onItemSelected clears before loading another month.
     */
    public void loadAttendance() {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().getStaffAttendanceReport(month, year).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmployeeAttendanceTable>() {
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                Log.d("error:::", String.valueOf(e.getMessage()), e);
                Toasty.error(ReportsActivity.this, "Could not load attendance", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(EmployeeAttendanceTable employeeAttendanceTable) {
                ProgressBarDialog.cancelLoading();
                // Each emission wraps one table, appends it, and then replaces the adapter and
                // layout manager so the list shows everything collected so far.
                attendanceTables.addAll(Collections.singleton(employeeAttendanceTable));
                Log.d("Data::::", String.valueOf(employeeAttendanceTable));
                attendanceAdapter = new StaffAttendanceAdapter(attendanceTables, prefs, ReportsActivity.this);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                attendanceRecycler.setLayoutManager(mLayoutManager);
                attendanceRecycler.setItemAnimator(new DefaultItemAnimator());
                attendanceRecycler.setAdapter(attendanceAdapter);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Lists the months from January to the current month only; in April this gives four entries at
     * positions 0 to 3. Locale.ENGLISH keeps the names in English whatever the device language.
     */
    public void setupMonthSpinner() {
        YearMonth currentYearMonth = YearMonth.now();
        // Convert YearMonth to Month
        int _currentMonth = currentYearMonth.getMonthValue();
        months = new ArrayList();
        for (int i = 1; i <= _currentMonth; i++) {
            Month m = Month.of(i);
            months.add(m.getDisplayName(TextStyle.FULL, Locale.ENGLISH));

        }
        Log.d("MONTHS::::", String.valueOf(months));

        ArrayAdapter<String> monthsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        attendanceRecycler = findViewById(R.id.rvStaffAttendanceHistory);
        monthSpinner = findViewById(R.id.months_spinner);

        monthSpinner.setOnItemSelectedListener(this);

        prefs = new MySharedPreference(this);

        TextView powered = findViewById(R.id.powered_text);
        powered.setText("" + prefs.getPref("POWERED_BY_LABLE"));

        setupMonthSpinner();
        ArrayAdapter<String> monthsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, months);
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthsAdapter);
        // The last entry is always the current month, and passing false selects it without
        // animation.
        monthSpinner.setSelection(months.size() - 1, false);

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        cal.get(Calendar.MONTH);
        cal.get(Calendar.YEAR);

        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; a March date gives 2, which becomes 3,
        // matching the 1-based numbers used for spinner positions.
        month = cal.get(Calendar.MONTH) + 1;

        if (AppHelper.getInstance(this).isNetworkAvailable()) {
            JsonObject params = new JsonObject();
            params.addProperty("month", month);
            params.addProperty("year", year);
            loadAttendance();
        } else
            Toasty.error(this, "Network Error", Toast.LENGTH_LONG).show();


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(getApplicationContext(), String.valueOf(position), Toast.LENGTH_LONG).show();
        // Positions start at 0 while the list starts at January, so position 0 means month 1; the
        // year stays as set in onCreate, because the spinner only offers months of the current
        // year.
        int selectedMonth = position + 1;
        // Choosing the month already loaded returns here, so reselecting it does not clear the
        // list or send a request.
        if (selectedMonth == month) {
            return;
        }
        month = selectedMonth;
        // Clearing comes before the request, because loadAttendance appends to this list rather
        // than replacing it.
        attendanceTables.clear();
        if (AppHelper.getInstance(this).isNetworkAvailable()) {
            loadAttendance();
        } else
            Toasty.error(this, "Network Error", Toast.LENGTH_LONG).show();

    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
