/*
 * Cancel handler for the edit-profile dialog: tapping the card dismisses the activity's shared
 * dialog, reached through the creating row listener.
 */
package com.calralio.riims.school.enrollment;

import android.view.View;

class EditProfileCancelListener implements View.OnClickListener {
    final EditProfileClickListener clickListener;

    EditProfileCancelListener(EditProfileClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        clickListener.activity.editProfileDialog.dismiss();

    }
}
