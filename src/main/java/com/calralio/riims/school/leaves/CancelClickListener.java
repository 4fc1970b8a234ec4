/*
 * Closes the reason dialog without sending anything, by dismissing the reasonDialog stored on the
 * activity, which is the one PendingClickListener last opened.
 */
package com.calralio.riims.school.leaves;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final PendingClickListener pendingListener;

    CancelClickListener(PendingClickListener pendingClickListener) {
        this.pendingListener = pendingClickListener;
    }

    @Override
    public void onClick(View view) {
        pendingListener.adapter.activity.reasonDialog.dismiss();
    }
}
