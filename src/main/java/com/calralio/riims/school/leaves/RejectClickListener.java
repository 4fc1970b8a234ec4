/*
 * Sends a rejection for one pending leave. On a tap it reads the reason typed in the dialog that
 * PendingClickListener built, then posts the leave id, the reason and the REJECTED status through
 * the activity's updateLeaveStatus.
 */
package com.calralio.riims.school.leaves;

import android.view.View;
import android.widget.EditText;

import es.dmoral.toasty.Toasty;

import com.google.gson.JsonObject;

class RejectClickListener implements View.OnClickListener {
    private final EditText reasonInput;
    private final PendingClickListener pendingListener;

    RejectClickListener(PendingClickListener pendingClickListener, EditText editText) {
        this.pendingListener = pendingClickListener;
        this.reasonInput = editText;
    }

    @Override
    public void onClick(View view) {
        String reasonString = reasonInput.getText().toString();
        // Only an empty box is refused, with a short toast (duration 0). A reason made only of
        // spaces has a length above zero and is sent.
        if(reasonInput.length()==0){
            Toasty.warning(pendingListener.adapter.activity, "please enter reason", 0).show();
        }else {
            JsonObject params = new JsonObject();
            // The leave is looked up by the row position fixed when PendingClickListener was
            // bound.
            params.addProperty("leave_id", "" + pendingListener.adapter.leaves.get(pendingListener.position).getLeaveId());
            params.addProperty("reason", "" + reasonString);
            params.addProperty("status", "REJECTED");
            pendingListener.adapter.activity.updateLeaveStatus(params);
        }
    }
}
