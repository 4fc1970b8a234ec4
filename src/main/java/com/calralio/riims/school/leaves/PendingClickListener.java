/*
 * Opens the approve/reject dialog for one row of the leave list. It keeps the adapter and the row
 * position it was bound to. The three dialog listeners read both back through it to find the leave
 * and the activity.
 */
package com.calralio.riims.school.leaves;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calralio.riims.R;

class PendingClickListener implements View.OnClickListener {
    final Leaves_School_Activity.LeavesAdapter adapter;
    final int position;

    PendingClickListener(Leaves_School_Activity.LeavesAdapter leavesAdapter, int i) {
        this.adapter = leavesAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // Rows whose status is not "pending", in any letter case, ignore the tap, so a leave that
        // has been decided cannot be changed here.
        if (adapter.leaves.get(position).getStatus().equalsIgnoreCase("pending")){
            // The new dialog replaces the activity's reasonDialog, which the close icon and
            // updateLeaveStatus dismiss later.
            adapter.activity.reasonDialog = new Dialog(adapter.activity);
            adapter.activity.reasonDialog.setContentView(R.layout.camps_apporve_dilog);
            // Touching outside does not close it. Only the close icon or a response to the update
            // does.
            adapter.activity.reasonDialog.setCanceledOnTouchOutside(false);
            EditText reasonInput = (EditText) adapter.activity.reasonDialog.findViewById(R.id.reason);
            TextView approve = (TextView) adapter.activity.reasonDialog.findViewById(R.id.approve);
            TextView reject = (TextView) adapter.activity.reasonDialog.findViewById(R.id.reject);
            ImageView closeDialog = (ImageView) adapter.activity.reasonDialog.findViewById(R.id.cancel);
            closeDialog.setOnClickListener(new CancelClickListener(this));
            approve.setOnClickListener(new ApproveClickListener(this,reasonInput));
            reject.setOnClickListener(new RejectClickListener(this,reasonInput));
            adapter.activity.reasonDialog.show();
        }
    }
}
