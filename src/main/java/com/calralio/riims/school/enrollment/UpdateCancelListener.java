package com.calralio.riims.school.enrollment;

import android.view.View;

/**
 * Closes only the update dialog; the profile dialog was dismissed when it opened.
 */
class UpdateCancelListener implements View.OnClickListener {
    final UpdateDialogOpenListener this$parent;

    UpdateCancelListener(UpdateDialogOpenListener this$parent) {
        this.this$parent = this$parent;
    }

    @Override
    public void onClick(View v) {
        this$parent.this$parent.activity.updateDialog.dismiss();
    }
}
