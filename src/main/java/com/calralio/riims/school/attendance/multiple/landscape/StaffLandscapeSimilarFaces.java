/*
 * Shows a batch of staff attendance entries, each with a checkbox, and forwards the checked ones
 * to StaffLandscapeVerify. onCreate reads the batch, the staff list and the coordinates from the
 * extras StaffLandscapeIdentify sets, and lists the batch through StaffFaceAdapter. The adapter
 * and the activity share selectedStaff: the adapter fills it with every entry and its checkboxes
 * add and remove entries. Proceed sends what is left with the same staff list and coordinates,
 * then finishes, or shows an error when nothing is checked.
 */
package com.calralio.riims.school.attendance.multiple.landscape;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.roomDB.staff_db.StaffAttendanceTransactionTable;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaffLandscapeSimilarFaces extends BaseActivity {
    Button proceedButton;
    double latitude, longitude;
    /**
     * Starts with every item, since the adapter constructor copies them all in; the checkboxes add
     * and remove entries, and Proceed sends whatever remains.
     */
    List<StaffAttendanceTransactionTable> selectedStaff = new ArrayList<>();
    List<StaffEnrollmentTable> enrollments = new ArrayList<>();
    private List<StaffAttendanceTransactionTable> attendanceList = new ArrayList<>();

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.twins_selection);
        proceedButton = (Button) findViewById(R.id.btn_proceed);
        MySharedPreference prefs = new MySharedPreference(this);
        RecyclerView twinsList = (RecyclerView) findViewById(R.id.twinse_list);
        // Extras set by StaffLandscapeIdentify; missing coordinates fall back to 0.0.
        attendanceList = (List) getIntent().getSerializableExtra("Attendence_list");
        enrollments = (List) getIntent().getSerializableExtra("StaffList");
        twinsList.setLayoutManager(new LinearLayoutManager(this));
        this.latitude = getIntent().getDoubleExtra("LATITUDE", 0.0d);
        this.longitude = getIntent().getDoubleExtra("LONGITUDE", 0.0d);
        twinsList.setAdapter(new StaffFaceAdapter(this, attendanceList));
        this.proceedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends only the checked rows, with the staff list and coordinates unchanged, then
                // finishes so going back from verification skips this screen.
                if (StaffLandscapeSimilarFaces.this.selectedStaff.size() > 0) {
                    Intent toVerify = new Intent(StaffLandscapeSimilarFaces.this, StaffLandscapeVerify.class);
                    toVerify.putExtra("Attendence_list", (Serializable) StaffLandscapeSimilarFaces.this.selectedStaff);
                    toVerify.putExtra("StaffList", (Serializable) StaffLandscapeSimilarFaces.this.enrollments);
                    toVerify.putExtra("LATITUDE", StaffLandscapeSimilarFaces.this.latitude);
                    toVerify.putExtra("LONGITUDE", StaffLandscapeSimilarFaces.this.longitude);
                    StaffLandscapeSimilarFaces.this.startActivity(toVerify);
                    StaffLandscapeSimilarFaces.this.finish();
                    return;
                }
                Toasty.error(StaffLandscapeSimilarFaces.this, "Please Select atleast one staff to proceed further", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Binds each attendance entry to a row with name, staff id, photo and a checkbox tied to
     * selectedStaff.
     */
    public class StaffFaceAdapter extends RecyclerView.Adapter<StaffFaceAdapter.StaffFaceViewHolder> {
        private Context context;
        List<StaffAttendanceTransactionTable> items;

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public int getItemViewType(int i) {
            // Returning the position makes each row its own view type, so RecyclerView never
            // reuses a holder from one position for another.
            return i;
        }

        public StaffFaceAdapter(Context context2, List<StaffAttendanceTransactionTable> items2) {
            this.items = items2;
            this.context = context2;
            // Adds every item to the activity's selectedStaff; an item leaves it only when its box
            // is unchecked.
            StaffLandscapeSimilarFaces.this.selectedStaff.addAll(items2);
        }

        @Override
        public StaffFaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the layout parameters on the row root's XML are not
            // applied.
            return new StaffFaceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attandance__image_item, null));
        }

        @Override
        public void onBindViewHolder(final StaffFaceViewHolder studentFaceViewHolder, final int i) {
            studentFaceViewHolder.nameView.setText(this.items.get(i).getColumn1());
            studentFaceViewHolder.idView.setText(String.valueOf(this.items.get(i).getStaffId()));
            // The photo path is data dir + AppHelper.datFilesPath + /STAFF/DOWNLOAD/ + staff id +
            // .jpg, so id 42 ends in /STAFF/DOWNLOAD/42.jpg. No separator is added after the data
            // dir, so datFilesPath must start with one.
            File file = new File(StaffLandscapeSimilarFaces.this.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD" + "/" + this.items.get(i).getStaffId() + ".jpg").getAbsoluteFile();
            try {

                // user11 shows while loading and when the file is missing or cannot be loaded.
                Picasso.get().load(file).error(R.drawable.user11).fit().placeholder(R.drawable.user11).into(studentFaceViewHolder.photoView);
            } catch (Exception unused) {
            }
            // The box shows whether the row is selected; every row starts selected.
            studentFaceViewHolder.attendanceCheck.setChecked(StaffLandscapeSimilarFaces.this.selectedStaff.contains(this.items.get(i)));
            // The listener reads the holder's current adapter position at toggle time rather than
            // the bound index, so the item matches the row as it stands.
            studentFaceViewHolder.attendanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        StaffLandscapeSimilarFaces.this.selectedStaff.add(StaffFaceAdapter.this.items.get(studentFaceViewHolder.getAdapterPosition()));
                    } else {
                        StaffLandscapeSimilarFaces.this.selectedStaff.remove(StaffFaceAdapter.this.items.get(studentFaceViewHolder.getAdapterPosition()));
                    }
                }
            });
        }

        public class StaffFaceViewHolder extends RecyclerView.ViewHolder {
            CheckBox attendanceCheck;
            TextView idView;
            ImageView photoView;
            TextView nameView;

            public StaffFaceViewHolder(View view) {
                super(view);
                this.attendanceCheck = (CheckBox) view.findViewById(R.id.attendance_check);
                this.nameView = (TextView) view.findViewById(R.id.attendance_name);
                this.idView = (TextView) view.findViewById(R.id.enrollment_id);
                this.photoView = (ImageView) view.findViewById(R.id.imgg);
            }
        }
    }
}
