/*
 * Runs three database updates on the current school's data in a fixed order, then finishes with a
 * RESULT_OK result. Student enrollment rows are loaded first and written by their task, whose
 * onPostExecute loads the class sections. The section task's onPostExecute then loads the staff
 * rows, and the staff task ends the activity. Each step observes a LiveData only for its first
 * emission and does its writes on an AsyncTask background thread. The single progressDialog spans
 * the whole chain: it is shown before the student writes and dismissed just before finish.
 */
package com.calralio.riims;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calralio.riims.roomDB.ApplicationRoomDatabase;
import com.calralio.riims.roomDB.ApplicationViewModel;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.roomDB.student_db.enroll.OrganizationSection;
import com.calralio.riims.roomDB.student_db.enroll.StudentEnrollmentTable;
import com.calralio.riims.util.MySharedPreference;

import java.util.List;

public class UpdateDBActivity extends AppCompatActivity {
    /**
     * Created in onCreate, then configured and shown by StudentEnrollmentSyncTask; only
     * StaffEnrollmentSyncTask dismisses it, so it stays up across all three steps.
     */
    private ProgressDialog progressDialog;
    ApplicationViewModel viewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        progressDialog = new ProgressDialog(UpdateDBActivity.this);


        // Activity-scoped view model that loadClassMasters and loadStaffEnrolments reuse later in
        // the chain, so it must be set before any step's onPostExecute runs.
        viewModel = ViewModelProviders.of(this).get(ApplicationViewModel.class);

        // Only the first emission of this LiveData starts the chain: the updates make Room emit
        // again, so each step's observer removes itself.
        final LiveData<List<StudentEnrollmentTable>> studentsData = viewModel.getAllStudentsList(new MySharedPreference(this).getPref("SCHOOL_ID"));
        studentsData.observe(this, new Observer<List<StudentEnrollmentTable>>() {
            @Override
            public void onChanged(List<StudentEnrollmentTable> students) {
                studentsData.removeObserver(this);
                new StudentEnrollmentSyncTask(students).execute();
            }
        });

    }

    /**
     * Second step, started only from StudentEnrollmentSyncTask.onPostExecute on the main thread,
     * where LiveData.observe may be called; the observer detaches on its first list, so the
     * section writes cannot start a second task.
     */
    private void loadClassMasters(){
        final LiveData<List<OrganizationSection>> sectionsData = viewModel.getAllClassMasters();
        sectionsData.observe(this, new Observer<List<OrganizationSection>>() {
            @Override
            public void onChanged(List<OrganizationSection> organizationSections) {
                sectionsData.removeObserver(this);
                new ClassSectionSyncTask(organizationSections).execute();
            }
        });
    }
    /**
     * Third step, reading staff rows for the same "SCHOOL_ID" preference as the student step; like
     * the others, it hands only the first emitted list to its task.
     */
    private void loadStaffEnrolments(){
        final LiveData<List<StaffEnrollmentTable>> staffData = viewModel.getAllEnrolledStaffListSchools(new MySharedPreference(this).getPref("SCHOOL_ID"));
        staffData.observe(this, new Observer<List<StaffEnrollmentTable>>() {
            @Override
            public void onChanged(List<StaffEnrollmentTable> staffEnrollmentTables) {
                staffData.removeObserver(this);
                new StaffEnrollmentSyncTask(staffEnrollmentTables).execute();
            }
        });
    }

    /**
     * Step one makes one updateAllStudentEnrollmentTable call per student uuid, passing "" and
     * "0"; an empty list makes no calls but still moves on to the class sections.
     */
    class StudentEnrollmentSyncTask extends AsyncTask<String, String, String> {
        List<StudentEnrollmentTable>studentList;
        public StudentEnrollmentSyncTask(List<StudentEnrollmentTable>studentList){
            this.studentList=studentList;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog. setTitle("Updating DB");
            progressDialog. setMessage("Please wait...");
            progressDialog. setIndeterminate(false);
            // Not cancelable, so back presses and outside touches leave it up; it closes only
            // through the dismiss at the end of the staff step.
            progressDialog. setCancelable(false);
            progressDialog. show();

        }

        @Override
        protected String doInBackground(String... strings) {
            for(StudentEnrollmentTable table:studentList){
                ApplicationRoomDatabase.getDatabase(UpdateDBActivity.this).
                        wordDao().updateAllStudentEnrollmentTable(table.getUuid(),"","0");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            loadClassMasters();
        }
    }
    /**
     * Step two makes one updateAllStudentClassSectionTable call per section, passing its
     * school_class_id and the fixed values "0", 0 and false; sections that share a class id repeat
     * the same call.
     */
    class ClassSectionSyncTask extends AsyncTask<String, String, String> {
        List<OrganizationSection>sectionList;
        public ClassSectionSyncTask(List<OrganizationSection>sectionList){
            this.sectionList=sectionList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            for(OrganizationSection section:sectionList){
                ApplicationRoomDatabase.getDatabase(UpdateDBActivity.this).
                        wordDao().updateAllStudentClassSectionTable("0",section.getSchool_class_id(),0,false);
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            loadStaffEnrolments();
        }
    }
    /**
     * Step three's doInBackground returns null and its onPostExecute does not read the result, so
     * the activity finishes however many rows were written.
     */
    class StaffEnrollmentSyncTask extends AsyncTask<String, String, Boolean> {
        List<StaffEnrollmentTable>staffList;
        public StaffEnrollmentSyncTask(List<StaffEnrollmentTable>staffList){
            this.staffList=staffList;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Any exception in the loop, such as a null out_time, stops it at that row: rows
            // already written stay written, later rows are skipped, and onPostExecute still ends
            // the activity.
            try {
                for (int i = 0; i < staffList.size(); i++) {
                    // Rows with isNextDay 0 are always written, rows with isNextDay 1 only when
                    // out_time is non-empty, and any other value leaves the row alone; for
                    // example, isNextDay 1 with out_time "" is skipped.
                    if (staffList.get(i).getIsNextDay() == 0) {
                        ApplicationRoomDatabase.getDatabase(UpdateDBActivity.this).
                                wordDao().ReserStaffAttendance(staffList.get(i).getUuid(), "0", "");

                    } else if (staffList.get(i).getIsNextDay() == 1) {
                        if (!staffList.get(i).getOut_time().isEmpty()) {
                            ApplicationRoomDatabase.getDatabase(UpdateDBActivity.this).
                                    wordDao().ReserStaffAttendance(staffList.get(i).getUuid(), "0", "");

                        }

                    }
                }
            }catch (Exception ignored){
                //'ignored'
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A plain thread waits 2000 ms, so the dialog stays visible for two more seconds after
            // the last write; the finally block runs whether or not the sleep is interrupted, so
            // the result is set and the activity finishes either way.
            Thread splashThread = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that sleep cleared when it threw.
                        Thread.currentThread().interrupt();
                    } finally {
                        progressDialog.dismiss();
                        Intent returnIntent = new Intent();
                        // The caller receives RESULT_OK with the boolean extra "updated" set to
                        // true.
                        returnIntent.putExtra("updated",true);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                }
            };
            splashThread.start();

        }
    }

}
