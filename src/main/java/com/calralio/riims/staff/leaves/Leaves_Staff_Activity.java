/*
 * Shows a staff member's leave balances and applied leaves in two vertical lists. onCreate binds
 * the toolbar and both RecyclerViews. onResume starts the leave request through the authenticated
 * API, and onPause cancels it if it is still running, so each return to the screen reloads the
 * data. The request runs on the IO scheduler and its response is delivered on the main thread.
 * There a new LeaveAdapter and a new LeaveStatusAdapter replace the ones set before. The loading
 * dialog opens before the request and closes on a response, on an error, or when onPause cancels
 * the request.
 */
package com.calralio.riims.staff.leaves;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;

import androidx.core.content.ContextCompat;
import es.dmoral.toasty.Toasty;
import model.AppliedLeave;
import model.LeaveBalance;
import model.StaffLeavesResponse;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;

import java.util.List;

public class Leaves_Staff_Activity extends BaseActivity {


    /**
     * Both lists get their layout managers in onCreate, so the response handler in fetchLeaves
     * relies on onCreate having run before onResume triggers a fetch.
     */
    RecyclerView leavesList, statusList;
    TextView toolbarName;
    ImageView cameraIcon;
    /**
     * Kept so onPause can cancel a request still in flight; each fetchLeaves call overwrites it
     * with the newest subscription.
     */
    private Subscription leavesSubscription;

    private void onBackClick(View v) {
        finish();
    }
    public void fetchLeaves() {
        ProgressBarDialog.showLoadingDialog(this);

        // Subscribing on the IO scheduler keeps the network call off the main thread, and
        // observing on the main thread is required because onNext calls setAdapter on views.
        leavesSubscription = AppHelper.getInstance(this)
                .getAuthenticatedApi()
               .getStaffLeaves()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StaffLeavesResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        // On failure only the message is logged; the lists keep whatever adapters
                        // they already had, which on the first load means no rows at all.
                        ProgressBarDialog.cancelLoading();
                        Log.d("error", String.valueOf(e.getMessage()));
                    }

                    // Nothing is done on completion because the single response is fully handled
                    // in onNext.
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onNext(StaffLeavesResponse response) {
                        ProgressBarDialog.cancelLoading();
                        leavesList.setAdapter(new LeaveAdapter(Leaves_Staff_Activity.this, response.getLeaveBalances()));
                        // The status adapter is also replaced on every response, and a toast is
                        // shown when there are no applied leaves.
                        statusList.setAdapter(new LeaveStatusAdapter(Leaves_Staff_Activity.this, response.getAppliedLeaves()));
                        if (response.getAppliedLeaves().size() == 0)
                            Toasty.info(Leaves_Staff_Activity.this, "Applied leaves are empty", Toast.LENGTH_LONG).show();
                    }
                });


    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, because Android refuses window
        // features requested after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_staff_leaves);

        //toolbar management
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The navigation icon comes from setDisplayHomeAsUpEnabled above; SRC_ATOP keeps the
        // icon's shape and paints it white.
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        toolbarName = (TextView) findViewById(R.id.toolbar_name);
        cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        ImageView filterIcon = (ImageView) findViewById(R.id.home);
        TextView statusView = findViewById(R.id.status);
        // The shared toolbar layout has a camera icon that this screen does not offer, so it is
        // removed from layout with GONE.
        cameraIcon.setVisibility(View.GONE);

        leavesList = findViewById(R.id.recyclerview_leaves);
        leavesList.setLayoutManager(new LinearLayoutManager(this));
        statusList = findViewById(R.id.recyclerview_status);
        statusList.setLayoutManager(new LinearLayoutManager(this));

        MySharedPreference preferences = new MySharedPreference(this);

        toolbarName.setText(getResources().getString(R.string.leaves));

        // The toolbar's up arrow simply closes this activity and returns to the previous screen.
        toolbar.setNavigationOnClickListener(view -> onBackClick(view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume instead of onCreate refreshes both lists every time the user comes
        // back, and it pairs with the cancel in onPause.
        fetchLeaves();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a live subscription is cancelled, and only then is the dialog closed here, because
        // once unsubscribed neither onNext nor onError will run to close it.
        if (leavesSubscription != null && !leavesSubscription.isUnsubscribed()) {
            leavesSubscription.unsubscribe();
            ProgressBarDialog.cancelLoading();
        }
    }
    /**
     * Binds each applied leave to one row showing type, applied date, from and to dates, a
     * coloured status label and the number of days.
     */
    public class LeaveStatusAdapter extends RecyclerView.Adapter<Leaves_Staff_Activity.LeaveStatusAdapter.LeaveStatusViewHolder> {
        List<AppliedLeave> statusItems;

        public LeaveStatusAdapter(Context context, List<AppliedLeave> statusItems) {
            this.statusItems = statusItems;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as view type gives every row its own type, so RecyclerView
            // never hands a holder made for one position to another.
            return position;
        }

        @Override
        public LeaveStatusAdapter.LeaveStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_leaves_status, parent, false);
            return new LeaveStatusAdapter.LeaveStatusViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LeaveStatusAdapter.LeaveStatusViewHolder holder, final int position) {
            holder.typeView.setText("" + statusItems.get(position).getLeaveType());
            // split(" ")[0] keeps only the text before the first space, so a value shaped like
            // "yyyy-MM-dd HH:mm:ss" shows just the date part; a value with no space is shown
            // whole.
            holder.applyDateView.setText("" + statusItems.get(position).getAppliedDate().split(" ")[0]);
            holder.fromDateView.setText("" + statusItems.get(position).getFromDate().split(" ")[0]);
            holder.toDateView.setText("" + statusItems.get(position).getToDate().split(" ")[0]);
            // Status is matched case-insensitively: "pending" and "rejected" each get their own
            // background colour, and any other status falls back to the third colour.
            if (statusItems.get(position).getStatus().equalsIgnoreCase("pending"))
                holder.statusView.setBackgroundColor(Color.parseColor("#FF9800"));
            else if (statusItems.get(position).getStatus().equalsIgnoreCase("rejected"))
                holder.statusView.setBackgroundColor(Color.parseColor("#FF5722"));
            else
                holder.statusView.setBackgroundColor(Color.parseColor("#4CAF50"));

            holder.statusView.setText("" + statusItems.get(position).getStatus());
            // The day count is shown with a fixed suffix, so 3 becomes "3 Days".
            holder.noOfDaysView.setText(statusItems.get(position).getNoOfDays() + " Days");

        }

        @Override
        public int getItemCount() {
            // A null list from the response yields zero rows instead of a crash.
            return statusItems == null ? 0 : statusItems.size();
        }

        public class LeaveStatusViewHolder extends RecyclerView.ViewHolder {
            TextView statusView, applyDateView, toDateView, fromDateView, typeView, noOfDaysView;

            public LeaveStatusViewHolder(@NonNull View itemView) {
                super(itemView);
                statusView = itemView.findViewById(R.id.status);
                applyDateView = itemView.findViewById(R.id.applydate);
                typeView = itemView.findViewById(R.id.type);
                toDateView = itemView.findViewById(R.id.todate);
                fromDateView = itemView.findViewById(R.id.fromdate);
                noOfDaysView = itemView.findViewById(R.id.noofdays);
            }
        }
    }
    /**
     * Binds each leave balance to one row with its leave type and total.
     */
    public class LeaveAdapter extends RecyclerView.Adapter<Leaves_Staff_Activity.LeaveAdapter.LeaveViewHolder> {
        List<LeaveBalance> leaveItems;

        public LeaveAdapter(Context context, List<LeaveBalance> leaveItems) {
            this.leaveItems = leaveItems;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_leaves, parent, false);
            return new LeaveViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LeaveViewHolder holder,final int position) {
            holder.typeView.setText(""+leaveItems.get(position).getLeaveType());
            holder.totalView.setText(""+leaveItems.get(position).getTotal());
            // Only the first row shows the header layout, giving the list one header at the top;
            // every other row hides it explicitly.
            if(position==0){
                holder.headLayout.setVisibility(View.VISIBLE);
            }
            else
                holder.headLayout.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // As in the status adapter, a null balance list is treated as empty.
            return leaveItems == null ? 0 : leaveItems.size();
        }

        public class LeaveViewHolder extends RecyclerView.ViewHolder {
            TextView totalView, typeView;
            LinearLayout headLayout;
            public LeaveViewHolder(@NonNull View itemView) {
                super(itemView);
                totalView = itemView.findViewById(R.id.total);
                typeView = itemView.findViewById(R.id.type);
                headLayout = itemView.findViewById(R.id.linear_head);
            }
        }
    }

}
