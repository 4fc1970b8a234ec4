/*
 * Lets the user choose which faces flagged as similar really belong to present students before
 * verification. onCreate reads the attendance list, the similar list, the time and the location
 * from the intent, then shows the similar list with a checkbox per row. The adapter starts
 * selectedList with every similar entry, and checkbox changes update it through
 * addToSelectionList. On proceed, attendance entries whose student id matches an unselected
 * similar entry are dropped. The rest goes to FaceRecognitionBlinkVerify with the same extras.
 */
package com.calralio.riims.faceverification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.student_db.attendance.StudentAttendanceTransactionTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.OnChangedSimilarListListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** @noinspection ALL*/
public class FaceRecognitionBlinkSimilarFaces extends BaseActivity implements OnChangedSimilarListListener {

    Button proceedButton;
    /**
     * Similar entries currently marked as present; the adapter's constructor fills it with all of
     * them.
     */
    List<StudentAttendanceTransactionTable> selectedList=new ArrayList<>();
    private List<StudentAttendanceTransactionTable> attendanceList=new ArrayList<>();
    private List<StudentAttendanceTransactionTable> similarList=new ArrayList<>();

    int timeTaken;
    MySharedPreference sharedPref;
    double latitude,longitude;

    @Override
    public void addToSelectionList(boolean added, StudentAttendanceTransactionTable sat) {
        if(!added)
            selectedList.remove(sat);
        else
            selectedList.add(sat);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.twins_selection);
        proceedButton=findViewById(R.id.btn_proceed);
        sharedPref=new MySharedPreference(this);
        RecyclerView recyclerView=findViewById(R.id.twinse_list);

        attendanceList=(List<StudentAttendanceTransactionTable>) getIntent().getSerializableExtra("Attendence_list");
        similarList=(List<StudentAttendanceTransactionTable>) getIntent().getSerializableExtra("Similar_list");
        // Missing extras fall back to 10 for the time and 0 for the coordinates.
        timeTaken=getIntent().getIntExtra("TIME_TAKEN",10);
        latitude = getIntent().getDoubleExtra("LATITUDE",0);
        longitude = getIntent().getDoubleExtra("LONGITUDE",0);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new StudentAdapter(FaceRecognitionBlinkSimilarFaces.this,similarList));
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedList.size()>0)
                {
                    // Disabled at once so a second tap cannot launch verification twice.
                    proceedButton.setEnabled(false);
                    Intent intent=new Intent(FaceRecognitionBlinkSimilarFaces.this,FaceRecognitionBlinkVerify.class);

                    // After this, similarList holds only the entries the user left unselected.
                    similarList.removeAll(selectedList);

                    // Drops every attendance entry whose student id equals, ignoring case, an
                    // unselected one. For attendance [A,B,C] and similar [B,C] with only B
                    // selected, similarList becomes [C] and attendance becomes [A,B].
                    for(int i=0;i<attendanceList.size();i++)
                        for(int j=0;j<similarList.size();j++)
                        {
                            if(attendanceList.get(i).getStudent_id().equalsIgnoreCase(similarList.get(j).getStudent_id()))
                            {
                                attendanceList.remove(i);
                                // recheck the element that moved into this index
                                i--;
                                break;
                            }
                        }

                    intent.putExtra("Attendence_list",(Serializable)attendanceList);
                    intent.putExtra("TIME_TAKEN",timeTaken);
                    intent.putExtra("LATITUDE",latitude);
                    intent.putExtra("LONGITUDE",longitude);
                    FaceRecognitionBlinkVerify.matchCount=0;
                    FaceRecognitionBlinkVerify.allVerified=false;
                    startActivity(intent);
                    finish();
                }
                else
                    es.dmoral.toasty.Toasty.error(FaceRecognitionBlinkSimilarFaces.this, "Please select at least one student to proceed",
                            Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the similar list into rows. Because the constructor adds every row to selectedList,
     * proceeding without touching a checkbox keeps them all.
     */
    public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {

        List<StudentAttendanceTransactionTable> students;
        private Context context;
        public StudentAdapter(Context context, List<StudentAttendanceTransactionTable> students) {
            this.students = students;
            this.context=context;
            selectedList.addAll(students);
        }
        @Override
        public int getItemCount() {
            return students.size();
        }

        @Override
        public void onBindViewHolder(@NonNull StudentViewHolder holder, final int position) {
            holder.nameText.setText(students.get(position).getName());
            holder.idText.setText(String.valueOf(students.get(position).getStudent_id()));

            File imgFile = null;
            // Photo path: data directory + datFilesPath + "/STUDENT/DOWNLOAD/<section>/<student
            // id>.jpg". A missing file shows the user11 drawable through error().
            imgFile = new File(getApplicationInfo().dataDir + AppHelper.datFilesPath+"/STUDENT/DOWNLOAD/" +sharedPref.getPref("CLASS_SECTION_ID")+"/"+students.get(position).getStudent_id()+".jpg").getAbsoluteFile();
            try
            {
                    Picasso.get().load(imgFile).error(R.drawable.user11).fit().placeholder(R.drawable.user11).into(holder.photoView);
            }
            catch (Exception e)
            {

            }

            // The listener is replaced on each bind and reads getAdapterPosition when the box
            // changes, not the position captured at bind time.
            holder.attendanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    addToSelectionList(isChecked, students.get(holder.getAdapterPosition()));
                }
            });
        }

        @NonNull
        @Override
        public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StudentAdapter.StudentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attandance_similar_image_item, null));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each row reports its own view type, so RecyclerView never reuses one row's holder
            // for another row.
            return position;
        }

        public class StudentViewHolder extends RecyclerView.ViewHolder
        {
            CheckBox attendanceCheck;
            TextView nameText,idText;
            ImageView photoView;
            public StudentViewHolder(@NonNull View itemView) {
                super(itemView);
                attendanceCheck=itemView.findViewById(R.id.attendance_check);
                nameText=itemView.findViewById(R.id.attendance_name);
                idText=itemView.findViewById(R.id.enrollment_id);
                photoView=itemView.findViewById(R.id.imgg);
            }
        }
    }
}
