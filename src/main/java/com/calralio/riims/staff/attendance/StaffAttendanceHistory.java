/*
 * Lists attendance transactions obtained as LiveData from ApplicationViewModel in a RecyclerView.
 * Two radio buttons pick the source: self history queries by the saved USER_ID with mode 0, peer
 * history by SCHOOL_ID with mode 1. Both loaders share historyData and detach the previous query's
 * observers before observing a new one, so only the latest query updates the screen. onResume
 * reloads whichever mode is checked, and onPause stores a timestamp in preferences.
 */
package com.calralio.riims.staff.attendance;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.util.MySharedPreference;

import adapter.AttendanceHistoryAdapter;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class StaffAttendanceHistory extends BaseActivity {
    ImageView cameraIcon;
    TextView toolbarName;
    MySharedPreference preferences;
    RecyclerView historyRecyclerView;
    AttendanceHistoryAdapter historyAdapter;
    ApplicationViewModel viewModel;

    String historyMode;
    RadioButton selfRadio;
    RadioButton peerRadio;
    TextView noDataMessage;

    /**
     * Holds the last non-empty list delivered by a query.
     */
    List<StaffAttendanceTransactionTable> transactions= new ArrayList<>();
    /**
     * The query currently observed; each load replaces it.
     */
    LiveData<List<StaffAttendanceTransactionTable>> historyData;

    /**
     * Observes this user's transactions for the given mode; onResume and the self button both pass
     * 0.
     */
    private void loadSelfHistory(int mode) {

        // Removing the old observers first stops an earlier self or peer query from overwriting
        // the list when its data changes.
        if (historyData != null) {
            historyData.removeObservers(this);
        }
        historyData = viewModel.getAllStaffAttendanceTransaction(preferences.getPref("USER_ID"), mode);
        historyData.observe(this, new Observer<List<StaffAttendanceTransactionTable>>() {
            @Override
            public void onChanged(List<StaffAttendanceTransactionTable> attendances) {
                // onChanged runs on each change to the observed data while the activity is at
                // least started.
                if (transactions.size() > 0) {
                    transactions.clear();
                }

                // A non-empty result gets a new adapter and shows the list; an empty one hides the
                // list and shows the no-data text.
                if (attendances.size() > 0) {
                    transactions = attendances;
                    historyAdapter = new AttendanceHistoryAdapter(attendances, preferences, StaffAttendanceHistory.this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    historyRecyclerView.setLayoutManager(layoutManager);
                    historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    historyRecyclerView.setAdapter(historyAdapter);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    noDataMessage.setVisibility(View.GONE);
                } else {
                    noDataMessage.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                }

            }
        });
    }


    /**
     * Same flow as loadSelfHistory, but it queries by the saved SCHOOL_ID through the peer method;
     * callers pass 1.
     */
    private void loadPeerHistory(int mode) {

        if (historyData != null) {
            historyData.removeObservers(this);
        }
        historyData = viewModel.getAllStaffAttendanceTransactionPeer(preferences.getPref("SCHOOL_ID"), mode);
        historyData.observe(this, new Observer<List<StaffAttendanceTransactionTable>>() {
            @Override
            public void onChanged(List<StaffAttendanceTransactionTable> attendances) {
                if (transactions.size() > 0) {
                    transactions.clear();
                }

                if (attendances.size() > 0) {
                    transactions = attendances;
                    historyAdapter = new AttendanceHistoryAdapter(attendances, preferences, StaffAttendanceHistory.this);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    historyRecyclerView.setLayoutManager(layoutManager);
                    historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    historyRecyclerView.setAdapter(historyAdapter);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    noDataMessage.setVisibility(View.GONE);
                } else {
                    noDataMessage.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                }

            }
        });
    }


    private void goBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_attendance_history);
        preferences=new MySharedPreference(this);
        historyRecyclerView = (RecyclerView) findViewById(R.id.rvAttendanceHistory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarName=(TextView) findViewById(R.id.toolbar_name);
        cameraIcon=(ImageView)findViewById(R.id.iv_camera);
        selfRadio=(RadioButton) findViewById(R.id.self);
        peerRadio= (RadioButton) findViewById(R.id.peer);
        cameraIcon.setVisibility(View.GONE);
        TextView poweredByText = (TextView) findViewById(R.id.powered_text);
        // Prefixing "" turns the stored preference into text for the footer label.
        poweredByText.setText("" + preferences.getPref("POWERED_BY_LABLE"));
        toolbarName.setText("Device Attendance History");

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Drawable upArrow = toolbar.getNavigationIcon();
        // SRC_ATOP tints the up arrow white while keeping the icon's shape.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener((v -> goBack(v)));

        Intent intent=getIntent();
        historyMode=intent.getStringExtra("HISTORY_MODE");
        Log.d("MODE",historyMode);


        toolbarName.setVisibility(View.VISIBLE);
        noDataMessage=(TextView) findViewById(R.id.tvNoDataMsg);

        // A click loads at once with the same mode number that onResume uses for this button.
        selfRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadSelfHistory(0);
            }
        });

        peerRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadPeerHistory(1);
            }
        });

        // The view model is fetched last in onCreate; loads still find it because the first one
        // runs in onResume, after onCreate, and radio clicks come later still.
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

    }

    @Override
    protected void onPause() {
        // Saves the current time in milliseconds each time the screen is paused, before the
        // superclass call.
        preferences.setPrefLong("LOGINTIMESTAMP", System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the checked history (peer mode 1, else self mode 0) unless checkLogoutTimeout returns true.
        if (!checkLogoutTimeout(this, preferences)) {
            if (peerRadio.isChecked()) {
                loadPeerHistory(1);
            } else {
                loadSelfHistory(0);
            }
        }


    }


}
