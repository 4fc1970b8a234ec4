package com.calralio.riims.school.enrollment;

import android.view.View;

/**
 * Closes the profile dialog without changing any data.
 */
class EditProfileCancelListener implements View.OnClickListener {
    final EditProfileClickListener this$parent;

    EditProfileCancelListener(EditProfileClickListener this$parent) {
        this.this$parent = this$parent;
    }

    @Override
    public void onClick(View v) {
        this$parent.activity.editProfileDialog.dismiss();

    }
}
