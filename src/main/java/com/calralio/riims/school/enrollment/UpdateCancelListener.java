/*
 * Cancel handler for the update dialog: closes it without sending anything; the edit-profile
 * dialog was already dismissed when it opened.
 */
package com.calralio.riims.school.enrollment;

import android.view.View;

class UpdateCancelListener implements View.OnClickListener {
    final UpdateDialogOpenListener openListener;

    UpdateCancelListener(UpdateDialogOpenListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public void onClick(View v) {
        openListener.clickListener.activity.updateDialog.dismiss();
    }
}
