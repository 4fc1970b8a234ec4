/*
 * Lets a staff user pick a class section from a server-provided list and submit it to be linked to
 * their account. onCreate binds the views, attaches selection listeners, then calls loadClasses,
 * which fills the parallel name and id lists and feeds the names to the class dropdown. Picking a
 * name maps it back to its id through those lists. The submit card checks that a section id was
 * chosen, builds a JSON body from stored preferences plus that id, and sends it through
 * submitAddSubject, which closes the screen when the server reports "Success".
 */
package com.calralio.riims.staff;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AddSubjects_Activity extends BaseActivity {

    TextView titleText;
    AutoCompleteTextView autoCompleteSubject, autoCompleteClass;
    CardView submitCard;
    ImageView downloadIcon;
    String selectedSubjectId;
    String selectedSubject = "";
    String selectedClass = "";
    /**
     * Parallel lists for the subject picker: the name at index j belongs to the id at index j, and
     * the subject click handler depends on that alignment.
     */
    List<String> subjectNames = new ArrayList<>();
    List<String> subjectIds = new ArrayList<>();
    /**
     * Parallel lists for the class picker, filled together in loadClasses so that
     * classNames.get(j) and classIds.get(j) describe the same section.
     */
    List<String> classNames = new ArrayList<>();
    List<String> classIds = new ArrayList<>();
    private MySharedPreference prefs;
    /**
     * Starts empty so the submit handler can tell from length 0 that no class has been picked yet.
     */
    String selectedClassSectionId="";


    /**
     * Shows a blocking progress dialog, requests sections with the "staffavailable" argument on
     * the IO scheduler, and delivers results on the main thread so the callbacks can update views
     * directly.
     */
    public void loadClasses() {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().getOrganizationSections("staffavailable")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<OrganizationSection>>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        Log.d("error", String.valueOf(e.getMessage()));
                        // The dialog is dismissed before the error is handed to handleApiError,
                        // and the dropdown keeps whatever adapter it already had.
                        new AppHelper(AddSubjects_Activity.this).handleApiError(e.getMessage());
                    }

                    @Override
                    public void onNext(List<OrganizationSection> sections) {
                        ProgressBarDialog.cancelLoading();
                        // Both lists are cleared together so a repeated load cannot leave names
                        // and ids out of step.
                        classNames.clear();
                        classIds.clear();

                        for (int i = 0; i < sections.size(); i++) {
                            classNames.add(sections.get(i).getClass_name());
                            // The numeric class id is stored as text, for example 12 becomes "12",
                            // which is the form later sent as school_class_section_id.
                            classIds.add(String.valueOf(sections.get(i).getSchool_class_id()));
                        }

                        // The adapter is built over classNames; with a threshold of 1 its
                        // suggestions appear after one typed character.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddSubjects_Activity.this, R.layout.autocomplete_text, classNames);
                        autoCompleteClass.setAdapter(adapter);

                    }

                    @Override
                    public void onCompleted() {
                    }
                });

    }

    public void submitAddSubject(JsonObject params) {
        ProgressBarDialog.showLoadingDialog(this);
        // Sends the prepared body on the IO scheduler and handles the SuccessModel reply on the
        // main thread.
        AppHelper.getInstance(this).getAuthenticatedApi().addStaffClass(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SuccessModel>() {
            @Override
            public void onError(Throwable e) {
                ProgressBarDialog.cancelLoading();
                // Any failure shows a generic toast and leaves the screen open, so the user can
                // press submit again.
                Toasty.error(AddSubjects_Activity.this, "Could not submit. Please try again.", Toast.LENGTH_SHORT).show();
                Log.d("error", String.valueOf(e.getMessage()));
            }

            @Override
            public void onNext(SuccessModel successModel) {
                ProgressBarDialog.cancelLoading();

                // The status is compared ignoring case; any other status only dismisses the dialog
                // and keeps the screen open without a message.
                if (successModel.getStatus().equalsIgnoreCase("Success")) {
                    AddSubjects_Activity.this.finish();
                    Toasty.success(AddSubjects_Activity.this, successModel.getMessage(), Toast.LENGTH_SHORT).show();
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
        // Fullscreen hides the status bar; requestWindowFeature has to run before setContentView,
        // which is why it precedes it here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_subjects);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


        }

        titleText = findViewById(R.id.toolbar_name);
        autoCompleteSubject = findViewById(R.id.auto_subject);
        autoCompleteClass = findViewById(R.id.auto_class);
        submitCard = findViewById(R.id.submit);

        downloadIcon = findViewById(R.id.iv_download);
        // The toolbar's download icon has no role on this screen, so it is removed from layout.
        downloadIcon.setVisibility(View.GONE);

        prefs = new MySharedPreference(this);

        autoCompleteSubject.setThreshold(1);
        autoCompleteClass.setThreshold(1);


        titleText.setText(getResources().getString(R.string.addClasses));

        toolbar.setNavigationOnClickListener(view -> closeScreen(view));

        autoCompleteSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The loop keeps scanning after a match, so if two names are equal ignoring case
                // the id of the last one is kept.
                selectedSubject = (String) adapterView.getItemAtPosition(i);
                for (int j = 0; j < subjectNames.size(); j++) {
                    if (selectedSubject.equalsIgnoreCase(subjectNames.get(j))) {
                        selectedSubjectId = subjectIds.get(j);
                    }
                }
            }

        });

        autoCompleteClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedClass = (String) adapterView.getItemAtPosition(i);
                for (int j = 0; j < classNames.size(); j++) {
                    if (selectedClass.equalsIgnoreCase(classNames.get(j))) {
                        // Same last-match rule as the subject list; any spaces in the stored id
                        // are stripped, so the id sent never contains a space.
                        selectedClassSectionId = classIds.get(j).replace(" ", "");
                    }
                }
            }

        });

        // Called after both listeners are attached, so the list is ready to react as soon as the
        // adapter arrives.
        loadClasses();

        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks submission until a class has been picked from the dropdown; typing text
                // without choosing an item leaves the id empty.
                if (selectedClassSectionId.length() == 0) {
                    Toasty.warning(AddSubjects_Activity.this, "" + getResources().getString(R.string.entervalidclass), Toast.LENGTH_SHORT).show();
                } else {
                    JsonObject params = new JsonObject();
                    params.addProperty("district_id", prefs.getPref("DISTRICT_ID"));
                    params.addProperty("sno", prefs.getPref("SNO"));
                    params.addProperty("user_id", "" + prefs.getPref("USER_ID"));
                    // subject_id is sent as an empty string; only the class section comes from the
                    // user's choice.
                    params.addProperty("subject_id", "");
                    params.addProperty("school_class_section_id", "" + selectedClassSectionId);
                    submitAddSubject(params);
                }

            }
        });


    }

    /**
     * Bound to the toolbar's navigation button, so pressing it closes the screen.
     */
    private void closeScreen(View v) {
        finish();
    }
}
