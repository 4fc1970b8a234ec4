/*
 * Shows the staff member's subjects as a list in which each subject row holds its own nested list
 * of sections. onResume starts a request for the subjects of the stored USER_ID on an IO thread.
 * Back on the main thread, the response replaces the shared subjects field and a fresh
 * SubjectsAdapter is installed. onPause cancels any pending request, so each visit to the screen
 * starts its own. Whether that list is empty decides both whether the toolbar shows its up arrow
 * and whether the back key does anything.
 */
package com.calralio.riims.staff;

import rx.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.GridDividerDecoration;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import subjectdata.SectionItem;
import subjectdata.SubjectItem;

public class SubjectsStaffActivity extends BaseActivity {
    RecyclerView recyclerView;
    private MySharedPreference prefs;
    /**
     * Starts as an empty list so onBackPressed can read its size before the first response
     * arrives; onNext then replaces it with the response list.
     */
    List<SubjectItem> subjects = new ArrayList<>();
    ImageView cameraIcon;
    TextView toolbarName;
    /**
     * Kept so onPause can cancel a request that is still running.
     */
    private Subscription subscription;


    /**
     * Closes this screen and opens the staff home screen.
     */
    private void goToHome(View view1) {
        finish();
        Intent intent1 = new Intent(this, HomeStaffActivity.class);
        startActivity(intent1);
    }


    /**
     * Shows the loading dialog, then asks the API for the subjects of the USER_ID stored in prefs;
     * onError and onNext each close the dialog, while onCompleted does nothing.
     */
    public void loadSubjects(){

        ProgressBarDialog.showLoadingDialog(this);

        // subscribeOn runs the network call on the IO scheduler, and observeOn delivers onError
        // and onNext on the main thread, where views may be changed.
        subscription = AppHelper.getInstance(this).createBaseApi()
                .getStaffSubjects(prefs.getPref("USER_ID"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SubjectItem>>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        Log.d("error", String.valueOf(e.getMessage()));
                        // Only the error's message text reaches AppHelper's error handler; the
                        // Throwable itself is logged and dropped.
                        new AppHelper(SubjectsStaffActivity.this).handleApiError(e.getMessage());
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(List<SubjectItem> subjects1) {
                        ProgressBarDialog.cancelLoading();
                        // The field now refers to the response list, so onBackPressed and the
                        // toolbar decision below both use the latest result.
                        subjects = subjects1;
                        // The back navigation is only offered once subjects exist
                        if(subjects.size()>0) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                getSupportActionBar().setDisplayShowHomeEnabled(true);
                            }
                        }else{
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                getSupportActionBar().setDisplayShowHomeEnabled(false);
                            }
                        }
                        // A new adapter is built for every response instead of updating the
                        // previous one.
                        SubjectsAdapter subjectsAdapter = new SubjectsAdapter(SubjectsStaffActivity.this,subjects);
                        recyclerView.setAdapter(subjectsAdapter);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // With an empty list the back key is ignored and the user stays on this screen; otherwise
        // the screen finishes and the staff home screen is opened.
        if(subjects.size()>0){
            super.onBackPressed();
            Intent intent1 = new Intent(this,HomeStaffActivity.class);
            startActivity(intent1);
        }
    }

    /**
     * Adapter for the outer list. It keeps the list it was built with, so a later reassignment of
     * the activity's subjects field does not reach an adapter that already exists.
     */
    public class SubjectsAdapter extends RecyclerView.Adapter<SubjectsAdapter.SubjectViewHolder> {

        Context context;
        List<SubjectItem> subjects;

        public SubjectsAdapter(Context context, List<SubjectItem> subjects){

            this.context = context;
            this.subjects = subjects;

        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows instead of failing.
            return subjects == null ? 0 : subjects.size();
        }

        @Override
        public void onBindViewHolder(SubjectViewHolder holder, int position) {

            holder.subjectNameView.setText(subjects.get(position).getSubjectName());
            holder.sectionNameView.setText(subjects.get(position).getSectionName());
            // The percentage value is shown with a percent sign appended, so 75 appears as "75%".
            holder.percentageView.setText(subjects.get(position).getPercentage()+"%");

            // Every bind gives the row's nested RecyclerView a new layout manager and a new
            // SectionsAdapter over this subject's sections, so a recycled row shows the sections
            // of the subject now bound to it.
            holder.sectionsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            SectionsAdapter sectionsAdapter = new SectionsAdapter(context, subjects.get(position).getSections());
            holder.sectionsRecyclerView.setAdapter(sectionsAdapter);

        }

        @Override
        public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subjectslist, parent, false);

            SubjectViewHolder subjectViewHolder = new SubjectViewHolder(v);

            return subjectViewHolder;
        }


        @Override
        public long getItemId(int position) {
            // The stable id is simply the row position.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is reported as its own view type.
            return position;
        }

        public class SubjectViewHolder extends RecyclerView.ViewHolder {
            TextView subjectNameView;
            TextView sectionNameView;
            TextView percentageView;
            RecyclerView sectionsRecyclerView;
            public SubjectViewHolder(View itemView) {

                super(itemView);

                ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                this.subjectNameView = (TextView) itemView.findViewById(R.id.subject_name);
                this.sectionNameView = (TextView) itemView.findViewById(R.id.section_name);
                this.percentageView = (TextView) itemView.findViewById(R.id.percentage);
                this.sectionsRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);

            }
        }
    }

    /**
     * Adapter for the section rows nested inside one subject row, filled from that subject's
     * section list.
     */
    public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.SectionViewHolder> {

        List<SectionItem> sections;

        public SectionsAdapter(Context context, List<SectionItem> sections){

            this.sections = sections;
        }

        @Override
        public int getItemCount() {
            // A subject whose section list is null shows no section rows.
            return sections == null ? 0 : sections.size();
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position) {

            holder.classNameView.setText(sections.get(position).getClassName());
            holder.sectionNameView.setText(sections.get(position).getSectionName());
            // Appends a percent sign to the section's percentage, as in the subject rows.
            holder.percentageView.setText(sections.get(position).getPercentage()+"%");

        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subjects_sections_list, parent, false);

            SectionViewHolder sectionViewHolder = new SectionViewHolder(v);

            return sectionViewHolder;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class SectionViewHolder extends RecyclerView.ViewHolder {
            TextView classNameView;
            TextView sectionNameView;
            TextView percentageView;
            public SectionViewHolder(View itemView) {

                super(itemView);

                this.classNameView = (TextView) itemView.findViewById(R.id.class_name);
                this.sectionNameView = (TextView) itemView.findViewById(R.id.section_name);
                this.percentageView = (TextView) itemView.findViewById(R.id.percentage);

            }
        }
    }

    /**
     * Builds the full-screen layout, toolbar and list. The subjects themselves are loaded later by
     * onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature are set before setContentView, which the
        // platform requires for requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_staff_subjects);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarName = findViewById(R.id.toolbar_name);
        cameraIcon = findViewById(R.id.iv_camera);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new GridDividerDecoration(this));
        // prefs must exist before onResume calls loadSubjects, which reads USER_ID from it.
        prefs = new MySharedPreference(this);
        // The toolbar's icon view is reused here as an add button leading to the add-subjects
        // screen.
        cameraIcon.setImageResource(R.drawable.add);
        toolbarName.setText(getResources().getString(R.string.addsubjects));

        // The toolbar's navigation button closes this screen and opens the staff home screen.
        toolbar.setNavigationOnClickListener(this::goToHome);

        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(SubjectsStaffActivity.this,AddSubjects_Activity.class));

            }
        });
    }

    /**
     * The list is requested again every time the screen returns to the foreground, for example
     * after coming back from the add-subjects screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSubjects();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The request is started again by onResume.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            // The loading dialog is closed here because, once unsubscribed, the cancelled request
            // delivers neither onNext nor onError, and neither callback would close it.
            ProgressBarDialog.cancelLoading();
        }
    }
}
