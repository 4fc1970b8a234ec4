/*
 * Shows the school's leave requests for a chosen user type and lets a pending request be approved
 * or rejected. Each time the screen resumes with a network available, loadUserTypes fills the
 * spinner, and choosing a type calls loadLeaves, whose result feeds a LeavesAdapter. Tapping a
 * pending row opens a reason dialog through PendingClickListener. Its approve and reject listeners
 * call updateLeaveStatus, which dismisses the dialog and reloads the list on success. The dialog
 * is kept in reasonDialog so that those separate listener classes and the update callback can all
 * close it. The home icon opens the create-leave screen, behind a camera permission check on newer
 * devices.
 */
package com.calralio.riims.school.leaves;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.models.SuccessModel;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.staff.camps.Camps_DocumentView_Activity;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import androidx.core.content.ContextCompat;

import es.dmoral.toasty.Toasty;

import rx.android.schedulers.AndroidSchedulers;

import com.google.gson.JsonObject;

import responses.LeaveItem;
import users.UserTypeItem;

import rx.schedulers.Schedulers;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class Leaves_School_Activity extends BaseActivity {

    Spinner userTypeSpinner;
    TextView toolbarNameText;
    ImageView homeButton,downloadButton;

    TextView poweredByText;
    private MySharedPreference preferences;

    /**
     * Parallel lists filled by loadUserTypes: the spinner shows names, and the same index in ids
     * gives the type id sent to the server.
     */
    List<String> names = new ArrayList<>();
    List<String> ids = new ArrayList<>();
    /**
     * Both hold the id of the selected type. selectedUserType is what loadLeaves sends and what
     * the adapter checks, where "1" marks students.
     */
    String selectedUserType, selectedId;

    RecyclerView leavesRecyclerView;
    /**
     * Replaced by PendingClickListener each time a dialog is opened, and stays null until a
     * pending row has been tapped.
     */
    Dialog reasonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and no title have to be requested before setContentView, which is why they
        // come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_school_leaves);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        poweredByText = (TextView) findViewById(R.id.powered_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The navigation icon is tinted only after home-as-up is enabled above, since that call
        // supplies the icon.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        userTypeSpinner = (Spinner) findViewById(R.id.sp_usertypes);
        toolbarNameText = (TextView) findViewById(R.id.toolbar_name);
        homeButton = (ImageView) findViewById(R.id.home);
        homeButton.setVisibility(View.VISIBLE);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
        downloadButton.setVisibility(View.INVISIBLE);
        TextView statusText = (TextView) findViewById(R.id.status);
        leavesRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        leavesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        preferences = new MySharedPreference(this);
        homeButton.setVisibility(View.VISIBLE);
        // The footer text comes from the stored POWERED_BY_LABLE preference.
        poweredByText.setText(preferences.getPref("POWERED_BY_LABLE"));
        toolbarNameText.setText(getResources().getString(R.string.leaves));
        toolbar.setNavigationOnClickListener(view -> goBack(view));
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 the create screen opens through the camera permission check; below
                // it, the permission is granted at install, so the screen opens directly.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    checkCameraPermission();
                } else {
                    // Both paths start the create screen with the same fg extra, so it receives
                    // the same input on any API level.
                    Intent intent = new Intent(Leaves_School_Activity.this, CreateLeaves_School_Activity.class);
                    intent.putExtra("fg","school");
                    startActivity(intent);
                }
            }
        });

        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i lines up with names, so the id taken here matches the entry the user
                // sees.
                selectedId = ids.get(i).toString();
                selectedUserType = selectedId;
                // When the student module is disabled in preferences, picking type "1" shows a
                // message instead of loading, and the previous list stays on screen.
                if (preferences.getPrefBoolean("DISABLESTUDENTMODULE")){
                    if(selectedUserType.equals("1")) {
                        showMessageDialog("Students module has been disabled for this pilot.",Leaves_School_Activity.this, "ok");
                    }
                    else {
                        loadLeaves();
                    }
                } else {
                    loadLeaves();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    private void goBack(View view) {
        finish();
    }
    private void checkCameraPermission() {

        String[] perm = new String[1];
        perm[0] = "android.permission.CAMERA";

        // A refusal finishes this leave screen too. A grant opens the create screen with the same
        // extra as the older-API branch.
        Permissions.check(this, perm, null, null, new PermissionHandler() {

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }

            @Override
            public void onGranted() {
                Intent intent = new Intent(Leaves_School_Activity.this, CreateLeaves_School_Activity.class);
                intent.putExtra("fg","school");
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Types are fetched again each time the screen returns to the foreground. With no network
        // nothing is requested and the current list is left as it is.
        if (AppHelper.getInstance(this).isNetworkAvailable()) {
            loadUserTypes();
        }
    }

    @Override
    public void LogoutSession() {
        finish();
        // System.exit ends the whole app process, not only this screen.
        System.exit(0);
    }

    public void loadUserTypes() {
        // Each request shows the shared loading dialog, and both its result and error callbacks
        // cancel it first.
        ProgressBarDialog.showLoadingDialog(this);
        // The call runs on the io scheduler with its callbacks on the main thread, so the
        // callbacks can touch views directly; the other two requests use the same pattern.
        AppHelper.getInstance(this).getAuthenticatedApi().getUserTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserTypeItem>>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String messageString = e.getMessage();
                            new AppHelper(Leaves_School_Activity.this).handleApiError(messageString);
                        } catch (Exception e2) {
                        }
                    }

                    @Override
                    public void onNext(List<UserTypeItem> userTypeResponse) {
                        ProgressBarDialog.cancelLoading();
                        // Clearing first keeps names and ids aligned and free of duplicates across
                        // repeated resumes.
                        names.clear();
                        ids.clear();
                        for (int i = 0; i < userTypeResponse.size(); i++) {
                            names.add(userTypeResponse.get(i).getName());
                            // Ids are stored as strings, because getLeaves takes a string and the
                            // type checks compare against "1".
                            ids.add(userTypeResponse.get(i).getId() + "");
                        }
                        ArrayAdapter userTypeAdapter = new ArrayAdapter(Leaves_School_Activity.this, R.layout.spinner_text_leaves, names);
                        // Setting the adapter makes the spinner select its first entry, which
                        // fires onItemSelected and loads that type's leaves.
                        userTypeSpinner.setAdapter(userTypeAdapter);

                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }

    public void loadLeaves() {
        ProgressBarDialog.showLoadingDialog(this);
        // Sends the current selectedUserType, so the list matches whichever spinner entry is
        // chosen at the time of the call.
        AppHelper.getInstance(this).getAuthenticatedApi().getLeaves(selectedUserType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<LeaveItem>>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String messageString = e.getMessage();
                            new AppHelper(Leaves_School_Activity.this).handleApiError(messageString);
                        } catch (Exception e2) {
                        }
                    }

                    @Override
                    public void onNext(List<LeaveItem> leaves) {
                        ProgressBarDialog.cancelLoading();
                        // An empty result still gets a new adapter, which clears the rows of the
                        // previous type, and a long toast says there is nothing to show.
                        if (leaves.size() > 0) {
                            leavesRecyclerView.setAdapter(new LeavesAdapter(Leaves_School_Activity.this, leaves));
                        } else {
                            leavesRecyclerView.setAdapter(new LeavesAdapter(Leaves_School_Activity.this, leaves));
                            Toasty.info(Leaves_School_Activity.this, "Applied leaves are empty", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }

    public class LeavesAdapter extends RecyclerView.Adapter<LeavesAdapter.LeaveViewHolder> {

        // Outer activity, used by the dialog click listeners
        final Leaves_School_Activity activity = Leaves_School_Activity.this;
        List<LeaveItem> leaves;

        public LeavesAdapter(Context context, List<LeaveItem> leaves) {
            this.leaves = leaves;
        }


        @Override
        public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaves_school, parent, false);
            return new LeaveViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return leaves == null ? 0 : leaves.size();
        }

        @Override
        public void onBindViewHolder(LeaveViewHolder holder, int position) {
            holder.typeText.setText("Leave Type : "+leaves.get(position).getLeaveType());
            // Only the part before "T" is shown, so a timestamp like YYYY-MM-DDThh:mm:ss displays
            // as YYYY-MM-DD. A value with no "T" is shown whole.
            holder.dateText.setText("From Date : "+leaves.get(position).getFromDate().split("T")[0]);
            holder.toDateText.setText("To Date : "+leaves.get(position).getToDate().split("T")[0]);
            holder.nameText.setText("Name : " + leaves.get(position).getName());
            holder.statusText.setText("Status : "+leaves.get(position).getStatus());
            // The code label follows the type: type "1" shows it as an enrollment number, and
            // every other type shows it as a staff code.
            if(!selectedUserType.equals("1")){
                holder.rollNumberText.setText("Staff Code : "+leaves.get(position).getCode());
            }else {
                holder.rollNumberText.setText("Enrollment Number : "+leaves.get(position).getCode());
            }
            holder.noOfDaysText.setText("No Of Days : "+leaves.get(position).getNoOfDays()+" Days");
            // The document icon is shown only when the leave has a non-empty document value, which
            // the icon passes as the "file" extra to the viewer.
            if(leaves.get(position).getDocument().equalsIgnoreCase("")){
                holder.documentImage.setVisibility(View.GONE);
            }else {
                holder.documentImage.setVisibility(View.VISIBLE);
            }

            holder.documentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Leaves_School_Activity.this, Camps_DocumentView_Activity.class);
                    i.putExtra("file",leaves.get(position).getDocument());
                    startActivity(i);
                }
            });

            // The listener captures this adapter and the bound position, so a tap reads the leave
            // at that index in this adapter's list.
            holder.mainLayout.setOnClickListener(new PendingClickListener(this,position));

        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions, so they do not stay stable across list reloads.
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type, so a holder is reused only
            // for the same position.
            return position;
        }

        /**
         * Holds the views of one item_leaves_school row, looked up once when the holder is
         * created.
         */
        public class LeaveViewHolder extends RecyclerView.ViewHolder {

            LinearLayout mainLayout;
            TextView nameText, typeText, rollNumberText, dateText,toDateText,statusText,noOfDaysText;
            ImageView documentImage;

            public LeaveViewHolder(View view) {
                super(view);
                mainLayout = view.findViewById(R.id.linear_main);
                nameText = (TextView) view.findViewById(R.id.name);
                typeText = (TextView) view.findViewById(R.id.type);
                rollNumberText = (TextView) view.findViewById(R.id.tv_roll_number);
                TextView students = (TextView) view.findViewById(R.id.students);
                dateText = (TextView) view.findViewById(R.id.date);
                toDateText = (TextView) view.findViewById(R.id.todate);
                documentImage = (ImageView) view.findViewById(R.id.document);
                statusText = (TextView) view.findViewById(R.id.status);
                noOfDaysText = (TextView) view.findViewById(R.id.noofdays);

            }
        }
    }
    /**
     * Posts the status change built by ApproveClickListener or RejectClickListener, which carries
     * leave_id, reason and status.
     */
    public void updateLeaveStatus(JsonObject params) {
        ProgressBarDialog.showLoadingDialog(this);
        AppHelper.getInstance(this).getAuthenticatedApi().updateLeaveStatus(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessModel>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String messageString = e.getMessage();
                            new AppHelper(Leaves_School_Activity.this).handleApiError(messageString);
                        } catch (Exception e2) {
                        }
                    }

                    @Override
                    public void onNext(SuccessModel successModel) {
                        ProgressBarDialog.cancelLoading();
                        // The dialog closes on any response. On an error it stays open, so the
                        // reason can be sent again.
                        reasonDialog.dismiss();
                        // Only a "success" status, in any letter case, reloads the list, so the
                        // decided leave then shows its new status.
                        if(successModel.getStatus().equalsIgnoreCase("success")){
                            loadLeaves();
                        }

                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }
}
