/*
 * Android screen where the user either keeps the class section's current period or picks a new
 * one, and then opens the student attendance list. onCreate asks for camera and location
 * permissions and starts a LiveData lookup of the stored class section. It calls setupViews once
 * at once and again when the matching section arrives. Picking a period in a dialog sets periodId
 * and periodName. The Next button starts a LocationUpdate whose callback, getUpdatedLocation,
 * writes the period to Room on background threads and navigates away. A camera capture path is
 * kept in captureImagePath and carried across recreation through the instance-state bundle.
 */
package com.calralio.riims.school;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PeriodListAdapter;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.PeriodModel;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.student_db.attendance.PeriodTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.attendance.StudentAttendanceListActivity;
import com.calralio.riims.util.GetUpdatedLocationListener;
import com.calralio.riims.util.LocationUpdate;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives location fixes through GetUpdatedLocationListener. Only getUpdatedLocation does work;
 * the twin variant has an empty body.
 */
public class PeriodsActivity extends BaseActivity implements GetUpdatedLocationListener {

    /**
     * Null until the first capture. openCamera sets it to the absolute output path. It becomes ""
     * when capture is cancelled, or when the earlier file is empty at re-capture.
     */
    private String captureImagePath;
    ImageView classGroupImage;
    RelativeLayout classGroupImageLayout;
    TextView captureHintText;
    LinearLayout samePeriodLayout, newPeriodLayout, sameNewPeriodsLayout, periodsAndImagesLayout;
    RelativeLayout periodLayout;
    String mode, section;
    OrganizationSection classSection;
    TextView periodText, nextButton, periodIdText;
    /**
     * Set only when a period is chosen in the dialog, and written into the PeriodTable in
     * getUpdatedLocation.
     */
    int periodId;
    private MySharedPreference preferences;
    ApplicationViewModel viewModel;
    private File captureFile;
    RecyclerView periodRecyclerView;
    PeriodListAdapter periodAdapter;
    /**
     * Starts empty and is replaced by whatever list the period LiveData last delivered; the dialog
     * click handler reads it.
     */
    List<PeriodTable> periodTables = new ArrayList<>();
    /**
     * The Next button refuses to continue while this is empty. setupViews fills it from the
     * section's existing period, the new-period option clears it, and a dialog pick sets it.
     */
    String periodName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_periods);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView backArrow = findViewById(R.id.back);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Tints the up arrow that the setDisplayHomeAsUpEnabled call above installs on the
        // toolbar.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));

        preferences = new MySharedPreference(this);
        // A blank section, so the first setupViews call has something to read before the database
        // answer arrives.
        classSection = new OrganizationSection();
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

        // Runtime permission prompts exist only from API 23 upward; older devices grant them at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }
        // Order matters: the observer delivers later, so setupViews first runs with the blank
        // section and then runs again with the loaded one.
        loadClassSection();
        setupViews();
    }

    private void loadClassSection() {
        viewModel.getClassSection(preferences.getPref("SCHOOL_ID"),
                preferences.getPref("SNO"), "active")
                .observe(this,
                new Observer<List<OrganizationSection>>() {
                    @Override
                    public void onChanged(List<OrganizationSection> organizationSections) {
                        // Compares each section's school_class_id, as a string, with the stored
                        // CLASS_SECTION_ID. It takes the first match and rebuilds the views from
                        // it. If nothing matches, classSection stays as it was. Each later
                        // LiveData change repeats this scan.
                        for (int i = 0; i < organizationSections.size(); i++) {
                            if (preferences.getPref("CLASS_SECTION_ID")
                                    .equals(String.valueOf(organizationSections.get(i).getSchool_class_id()))) {
                                classSection = organizationSections.get(i);
                                setupViews();
                                break;
                            }
                        }

                    }
                });
    }

    /**
     * Builds a fresh dialog on each call, listing the periods AppHelper.getPeriodsFrom returns for
     * the section's current period id.
     */
    private void showPeriodDialog() {
        Dialog dialog = new Dialog(this);
        View periodView = LayoutInflater.from(this).inflate(R.layout.periods_list_dailog, null, false);
        dialog.setContentView(periodView);
        periodRecyclerView = periodView.findViewById(R.id.rcy_period_list);

        ArrayList<PeriodModel> periodModelList = new ArrayList<>();
        periodModelList = AppHelper.getPeriodsFrom(classSection.getPeriod_id());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        periodRecyclerView.setLayoutManager(layoutManager);
        periodRecyclerView.setHasFixedSize(true);
        periodAdapter = new PeriodListAdapter(this, periodModelList, new PeriodListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PeriodModel periodModel, int position) {
                dialog.dismiss();
                periodText.setText(periodModel.getName());
                periodId = periodModel.getId();
                // Stores the chosen id under PERIODID as well as in the field, so it outlives this
                // screen.
                preferences.setPrefInt("PERIODID", periodModel.getId());
                periodName = periodModel.getName();
                // The loop stops at the first recorded period that matches both the chosen id and
                // the stored class section. Both branches hide the class group image layout.
                if (periodTables != null && periodTables.size() > 0) {
                    for (int i = 0; i < periodTables.size(); i++) {
                        if (periodTables.get(i).getPeriod_id() == periodModel.getId() &&
                                preferences.getPref("CLASS_SECTION_ID").equals(periodTables.get(i).getClass_id() + "")) {
                            classGroupImageLayout.setVisibility(View.GONE);
                            break;
                        } else
                            classGroupImageLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        periodAdapter.setHasStableIds(true);
        periodRecyclerView.setAdapter(periodAdapter);
        // Makes the dialog span the full screen width while its height fits the list.
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Observes the period list for argument 1. Every setupViews call registers another observer,
     * and each one only replaces the periodTables field.
     */
    private void loadPeriodList() {
        viewModel.getAllPeriodList(1).observe(this,
                new Observer<List<PeriodTable>>() {
                    @Override
                    public void onChanged(List<PeriodTable> periodTables) {
                        PeriodsActivity.this.periodTables = periodTables;
                    }
                });
    }

    /**
     * Binds the views, reads the mode and section extras passed by the caller and sets all click
     * listeners. A repeat call rebinds the same views and replaces their listeners.
     */
    private void setupViews() {
        periodsAndImagesLayout = findViewById(R.id.lly_periods_and_images);
        sameNewPeriodsLayout = findViewById(R.id.lly_same_new_periods);
        samePeriodLayout = findViewById(R.id.lly_same_period);
        newPeriodLayout = findViewById(R.id.lly_new_period);
        periodLayout = findViewById(R.id.rly_period);
        classGroupImageLayout = findViewById(R.id.rly_class_group_image);
        classGroupImageLayout.setVisibility(View.GONE);
        periodText = findViewById(R.id.tv_period);
        nextButton = findViewById(R.id.btn_next);
        classGroupImage = findViewById(R.id.iv_class_group_image);
        periodIdText = findViewById(R.id.tv_period_id);
        captureHintText = findViewById(R.id.tv_capture);
        captureHintText.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        section = intent.getStringExtra("section");

        loadPeriodList();

        // A nonzero period id means the section already has a period. The screen then offers a
        // "same or new" choice instead of the period picker and image area.
        if (classSection.getPeriod_id() != 0) {
            sameNewPeriodsLayout.setVisibility(View.VISIBLE);
            periodsAndImagesLayout.setVisibility(View.GONE);

            // For period id 8 the new-period option is hidden, so only the same-period path
            // remains.
            if (classSection.getPeriod_id() == 8) {
                newPeriodLayout.setVisibility(View.GONE);
            } else {
                newPeriodLayout.setVisibility(View.VISIBLE);
            }

            List<PeriodModel> periodModelList = new ArrayList<>();
            // Looks up the display name of the section's current period. If no entry has that id,
            // periodIdText and periodName keep their previous values.
            periodModelList = AppHelper.getAllPeriods(classSection.getPeriod_id());
            for (int i = 0; i < periodModelList.size(); i++) {
                if (periodModelList.get(i).getId() == classSection.getPeriod_id()) {
                    periodIdText.setText(periodModelList.get(i).getName());
                    periodName = periodModelList.get(i).getName();
                    Log.e("---- ", "----- " + periodModelList.get(i).getName());
                    break;
                }
            }
        }

        // Switches to the picker. periodName is cleared so that Next insists on a fresh choice
        // from the dialog.
        newPeriodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodName = "";
                sameNewPeriodsLayout.setVisibility(View.GONE);
                periodsAndImagesLayout.setVisibility(View.VISIBLE);
                classGroupImage.setBackgroundResource(R.drawable.staff_icon);
                periodText.setText("Select Period");
                classGroupImage.setImageURI(null);
            }
        });

        // Before a new capture, the previous file is deleted and the placeholder image restored.
        // When that file has zero length the path is first set to "". Any exception here is
        // swallowed, and the camera then does not open.
        classGroupImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (captureImagePath != null) {
                        captureFile = new File(captureImagePath).getAbsoluteFile();
                        if (captureFile.length() == 0)
                            captureImagePath = "";
                        deleteFileOnExists(captureImagePath);
                        classGroupImage.setBackgroundResource(R.drawable.staff_icon);
                        classGroupImage.setImageURI(null);
                    }
                    openCamera();
                } catch (Exception e) {
                }
            }
        });

        // Reuses the existing period as it stands: it navigates straight to the attendance list
        // with no location fix and no database write. CLEAR_TOP plus finish keeps this screen out
        // of the back stack.
        samePeriodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent listIntent = new Intent(PeriodsActivity.this, StudentAttendanceListActivity.class)
                        .putExtra("mode", mode)
                        .putExtra("section", section)
                        .putExtra("period", periodName)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(listIntent);
                finish();
            }
        });

        periodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeriodDialog();
            }
        });

        // The button is disabled before the location request so that repeated taps cannot start
        // several requests. The result arrives asynchronously in getUpdatedLocation.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (periodName != null && !periodName.equals("")) {
                    nextButton.setEnabled(false);
                    ProgressBarDialog.showLoadingDialog(PeriodsActivity.this);
                    new LocationUpdate(PeriodsActivity.this, PeriodsActivity.this, null);
                } else {
                    Toasty.warning(PeriodsActivity.this, "Please select period", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Asks for camera and both location permissions together. A denial finishes the screen. A
     * grant with GPS switched off sends the user to the system location settings.
     */
    private void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        Permissions.check(this, permissions, null, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }

            @Override
            public void onGranted() {
                if (!BaseActivity.isGpsEnabled(PeriodsActivity.this)) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Open native camera
     */
    private void openCamera() {
        // The file name is app_name, "_", the current time in milliseconds, "_" and the extension
        // string. The millisecond stamp makes each capture's name unique.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String captureImageName = getString(R.string.app_name) + "_"
                + System.currentTimeMillis() + "_"
                + getString(R.string.extension);

        AppHelper appHelper = new AppHelper(this);

        // Setting path for captured Image
        captureImagePath = captureImageName;
        // The name is resolved to a file under the RIIMS/SCHOOL/PERIOD folder, and the field then
        // holds the absolute path.
        File file = appHelper.getExternalFile("/RIIMS/SCHOOL/PERIOD", captureImagePath);
        captureImagePath = file.getAbsolutePath();

        // The camera app gets a content URI instead of a raw path. The authority string must match
        // a FileProvider declared for the app, or getUriForFile throws.
        Uri fileUri = FileProvider.getUriForFile(this, "com.rnit.nhmfrs.android.fileprovider", file);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // Request code 1000 is the value onActivityResult checks to recognise this capture.
        startActivityForResult(captureIntent, 1000);
    }


    /**
     * Builds a period record from the chosen periodId, the fix coordinates as strings, the school
     * and section ids from preferences and the current timestamp. The image field is left empty.
     */
    @Override
    public void getUpdatedLocation(double latitude, double longitude, Dialog dialog, boolean isMockLocation) {
        try {
            String schoolId = preferences.getPref("SCHOOL_ID");
            String sectionId = preferences.getPref("CLASS_SECTION_ID");
            PeriodTable periodTable = new PeriodTable();
            periodTable.setPeriod_id(periodId);
            periodTable.setImage("");
            periodTable.setLatitude(String.valueOf(latitude));
            periodTable.setLongitude(String.valueOf(longitude));
            periodTable.setSchool_id(schoolId);
            periodTable.setClass_id(sectionId);
            periodTable.setTime(AppHelper.currentTimestamp());

            // Parsed before any task is queued. A non-numeric section id throws here, lands in the
            // catch block, and nothing is written and no navigation happens.
            int classId = Integer.parseInt(periodTable.getClass_id());
            // Each write runs as its own task on AsyncTask's default executor. The screen
            // navigates away without waiting for any of them.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("Period ", "  ========= update ");
                    ApplicationRoomDatabase.getDatabase(PeriodsActivity.this).wordDao()
                            .updateClassSectionPeriod(classId, periodTable.getPeriod_id());
                }
            });
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("Period ", " insert ========= ");
                    ApplicationRoomDatabase.getDatabase(PeriodsActivity.this).wordDao()
                            .insertPeriodTable(periodTable);
                }
            });

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Resets enrollment period data to 0 and "" for every row matching this
                    // section and school.
                    ApplicationRoomDatabase.getDatabase(PeriodsActivity.this).wordDao().updateStudentEnrollmentForPeriod(0, "",
                            Integer.parseInt(sectionId), Integer.parseInt(schoolId));
                }
            });

            // Period id 1 saves false for enableAiMode; any other id saves true.
            if (periodId == 1) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationRoomDatabase.getDatabase(PeriodsActivity.this).wordDao().updateEnableAiMode(false,
                                Integer.parseInt(sectionId), schoolId);
                    }
                });
            } else {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationRoomDatabase.getDatabase(PeriodsActivity.this).wordDao().updateEnableAiMode(true,
                                Integer.parseInt(sectionId), schoolId);
                    }
                });
            }
            // Dismisses the loading dialog opened by the Next button, then leaves for the
            // attendance list as the same-period path does, passing the chosen periodName.
            ProgressBarDialog.cancelLoading();
            Intent listIntent = new Intent(PeriodsActivity.this, StudentAttendanceListActivity.class)
                    .putExtra("mode", mode).putExtra("section", section)
                    .putExtra("period", periodName)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(listIntent);
            finish();
        } catch (Exception e) {
            Log.e("Period ", " Exception ========= " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void getUpdatedLocationForTwins(double latitude, double longitude, int index, Dialog dialog, boolean isMockLocation) {

    }

    /**
     * Called after the activity has been completed with start activity for result's request code
     *
     * @param requestCode - request code to identify from which activity we are getting back
     * @param resultCode  - result code return
     * @param data        - data passed back by the finished activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000, the camera capture, is handled. A result code other than OK or
        // CANCELED leaves the path unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 1000) {
                // After capturing the image, compress it
                if (resultCode == RESULT_OK) {
                    // Compress captured image
                    new AppHelper(this);
                    // Compresses the captured file in place at captureImagePath before it is
                    // displayed.
                    AppHelper.compressImage(captureImagePath, this);
                    // Clearing the background removes the placeholder icon so the photo shows
                    // alone.
                    classGroupImage.setBackgroundResource(0);
                    classGroupImage.setImageURI(Uri.parse(captureImagePath));
                    captureHintText.setVisibility(View.GONE);
                } else if (resultCode == RESULT_CANCELED) {
                    // Clear image path if user cancelled the operation
                    captureImagePath = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Period ", "exception ========= " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the screen, and the capture file is deleted afterward. The
        // toolbar arrow calls finish directly and does not reach this deletion.
        super.onBackPressed();
        // Delete captured image when back is pressed
        if (captureImagePath != null) {
            deleteFileOnExists(captureImagePath);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the path saved under "capture_image", so a capture finishing after the activity
        // was recreated still finds its file.
        super.onRestoreInstanceState(savedInstanceState);
        // Get captured file path on orientation changes
        captureImagePath = savedInstanceState.getString("capture_image");
    }

    /**
     * Save captured image file path
     *
     * @param outState - bundle the captured image path is saved to
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same "capture_image" key that onRestoreInstanceState reads; the two must stay
        // in step.
        super.onSaveInstanceState(outState);
        // Save captured image file path
        outState.putString("capture_image", captureImagePath);
    }
}
