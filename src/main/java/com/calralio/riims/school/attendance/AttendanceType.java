/*
 * Shows a full-screen page with two icons, one for student absentees and one for staff absentees,
 * whose links and labels come from one authenticated network request started during onCreate.
 * setupViews wires the toolbar, drawer and click handlers, then calls loadLinks only when a
 * network is available. loadLinks keeps the emitted result in onNext and applies it in
 * onCompleted, filling studentLink and staffLink, which the icon handlers pass to HelpActivity.
 * The "FROM NOTIFICATION" intent extra switches behaviour: the drawer is cut down to the home
 * entry, back shows an exit dialog, and tapping an icon leaves this screen open instead of
 * finishing it.
 */
package com.calralio.riims.school.attendance;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.school.HelpActivity;
import com.calralio.riims.school.HomeSchoolActivity;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.google.android.material.navigation.NavigationView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AttendanceType extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    TextView headerName,toolbarName,studentLabel,staffLabel;
    ImageView policyImage,studentAbsenteesIcon,staffAbsenteesIcon,helpImage;
    MySharedPreference preferences;
    boolean fromNotification;
    /**
     * Written by onNext and read by onCompleted, which assumes a value arrived before completion.
     */
    SuccessModel response;
    /**
     * Both stay null until onCompleted sees a "success" status, so an icon tapped earlier sends a
     * null LINK extra.
     */
    String studentLink,staffLink;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    Subscription linksSubscription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and requestWindowFeature come before setContentView, since window features
        // must be requested before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.absent_layout);
        LocationUpdate locationUpdate = new LocationUpdate(getApplicationContext());
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Only an unfinished request is cancelled, and the loading dialog is closed here because
        // after unsubscribing neither onError nor onCompleted runs to close it.
        if (linksSubscription != null && !linksSubscription.isUnsubscribed()) {
            linksSubscription.unsubscribe();
            ProgressBarDialog.cancelLoading();
        }
        super.onDestroy();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The navigation icon exists because home-as-up was enabled just above; it is tinted white
        // with SRC_ATOP.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);

        View header = navView.getHeaderView(0);
        headerName = (TextView) header.findViewById(R.id.header_name);
        ImageView imageView = (ImageView) header.findViewById(R.id.header_image);

        policyImage = (ImageView) findViewById(R.id.img_policy);
        helpImage = (ImageView) findViewById(R.id.img_help);
        staffAbsenteesIcon = (ImageView) findViewById(R.id.absentees_staff);
        studentAbsenteesIcon = (ImageView) findViewById(R.id.absentees_students);
        staffLabel = (TextView) findViewById(R.id.staff_label);
        studentLabel = (TextView) findViewById(R.id.student_label);
        // The extra key contains a space; a missing extra means false, the normal in-app path.
        fromNotification = getIntent().getBooleanExtra("FROM NOTIFICATION", false);
        navView.setNavigationItemSelectedListener(this);
        setupToolbar(toolbar, fromNotification);
        if (fromNotification) {
            // Opened from a notification: drawer shows only the home entry
            setupDrawer(this, drawerToggle, drawerLayout, toolbar);
            Menu menu = navView.getMenu();
            menu.findItem(R.id.staffattendance).setVisible(false);
            menu.findItem(R.id.staffenrollment).setVisible(false);
            menu.findItem(R.id.privacy).setVisible(false);
            menu.findItem(R.id.studentenrollment).setVisible(false);
            menu.findItem(R.id.studentattendance).setVisible(false);
            menu.findItem(R.id.leaves).setVisible(false);
            menu.findItem(R.id.settings).setVisible(false);
            menu.findItem(R.id.createTicket).setVisible(false);
            menu.findItem(R.id.changepassword).setVisible(false);
            menu.findItem(R.id.signout).setVisible(false);
            menu.findItem(R.id.time_table).setVisible(false);
            menu.findItem(R.id.absenteesList).setVisible(false);
            menu.findItem(R.id.home).setVisible(true);
            // Marks the first menu item as checked.
            navView.getMenu().getItem(0).setChecked(true);
            // A null tint list keeps each menu icon's own colours instead of tinting them.
            navView.setItemIconTintList(null);
        } else {
            // Outside the notification path the toolbar's navigation icon simply finishes this
            // screen.
            toolbar.setNavigationOnClickListener(view -> goBack(view));
        }
        // Opens HelpActivity on the staff link; in the normal path this screen finishes so back
        // from HelpActivity skips it.
        staffAbsenteesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(AttendanceType.this,HelpActivity.class);
                in.putExtra("SCREEN_PRIVACY",false);
                in.putExtra("LINK",staffLink);
                startActivity(in);
                if(!fromNotification) {
                    finish();
                }
            }
        });
        // Same as the staff icon but with studentLink, which comes from entry 0 of the response.
        studentAbsenteesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(AttendanceType.this,HelpActivity.class);
                in.putExtra("SCREEN_PRIVACY",false);
                in.putExtra("LINK",studentLink);
                startActivity(in);
                if(!fromNotification) {
                    finish();
                }
            }
        });
        preferences = new MySharedPreference(this);
        headerName.setText("" + preferences.getPref("SCHOOL_NAME"));
        TextView txtPoweredBy = (TextView) findViewById(R.id.powered_text);
        txtPoweredBy.setText(preferences.getPref("POWERED_BY_LABLE") + "");
        toolbarName.setText(getResources().getString(R.string.notification));
        // Both icons are hidden here, so the listeners attached below take effect only while an
        // icon is visible.
        policyImage.setVisibility(View.GONE);
        helpImage.setVisibility(View.GONE);
        policyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(AttendanceType.this, HelpActivity.class);
                in.putExtra("SCREEN_PRIVACY", true);
                startActivity(in);
            }
        });
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getHelpUrl());
            }
        });
        // The header's separate name and id views are hidden in favour of the header_id_nav block.
        LinearLayout headerIdText = header.findViewById(R.id.header_id_nav);
        TextView name = header.findViewById(R.id.name);
        TextView headerId = header.findViewById(R.id.header_id);
        name.setVisibility(View.GONE);
        headerId.setVisibility(View.GONE);
        headerIdText.setVisibility(View.VISIBLE);
        // Without a network no request is made, so the labels keep their layout text and both
        // links stay null.
        if (AppHelper.getInstance(AttendanceType.this).isNetworkAvailable()) {
            loadLinks();
        } else {
            Toast.makeText(AttendanceType.this, getResources().getString(R.string.Error_Network), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows the loading dialog, runs the request on the io scheduler and delivers results on the
     * main thread so the callbacks can update views directly.
     */
    private void loadLinks() {
        ProgressBarDialog.showLoadingDialog(AttendanceType.this);
        linksSubscription = AppHelper.getInstance(this).getAuthenticatedApi().getNotificationLinks().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            // Request failed
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                try {
                    String msg = e.getMessage();
                    // Only the error message text is handed on, and any exception thrown while
                    // handling it is swallowed.
                    new AppHelper(AttendanceType.this).handleApiError(msg);
                } catch (Exception ex) {
                }
            }

            // Request completed
            @Override
            public void onCompleted() {
                ProgressBarDialog.cancelLoading();
                // Entry 0 is taken as the student item and entry 1 as the staff item, so the data
                // list needs at least two entries; for example data [A, B] gives studentLink = A's
                // link and staffLink = B's link, with labels set the same way.
                if (response.getStatus().equalsIgnoreCase("success")) {
                    studentLink=response.getData().get(0).getLink();
                    staffLink=response.getData().get(1).getLink();
                    studentLabel.setText(response.getData().get(0).getLabel());
                    staffLabel.setText(response.getData().get(1).getLabel());
                }
            }

            // Result received
            @Override
            public void onNext(SuccessModel successModel) {
                // Only stores the result. It is applied in onCompleted() once the request completes.
                response = successModel;
            }
        });

    }

    /**
     * The view argument is ignored; any navigation click just finishes the activity.
     */
    private void goBack(View view) {
        finish();
    }
    /**
     * Both branches enable the up arrow; the notification branch also shows the home icon and
     * swaps in a custom overflow icon.
     */
    private void setupToolbar(Toolbar toolbar, boolean isNotification) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            if (isNotification) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.menu_newicon));
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }
    /**
     * Overrides the base hook by closing this screen and then ending the whole process with status
     * 0.
     */
    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only the home item acts, opening the school home and finishing this screen; every
        // selection closes the drawer and returns true so the item is shown as selected.
        if (item.getItemId() == R.id.home) {
            Intent intent = new Intent(this, HomeSchoolActivity.class);
            startActivity(intent);
            finish();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // In the notification path back closes an open start drawer first, then an open end
        // drawer, and only then asks to exit; otherwise it finishes.
        if (fromNotification) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                AppHelper.getInstance(AttendanceType.this).showExitDialog("" + getResources().getString(R.string.message), AttendanceType.this);
            }
        } else {
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onUserInteraction() {
        // Every touch registers this activity with the application as the logout listener and
        // restarts the logout timer.
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }
}
