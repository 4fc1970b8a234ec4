package com.calralio.riims.school.enrollment;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.calralio.riims.R;

/**
 * Replaces the profile dialog with the update dialog, prefilled with the stored mobile number and
 * email. The update dialog cannot be cancelled by back, so its buttons are the only way out.
 */
class UpdateDialogOpenListener implements View.OnClickListener {
    final EditProfileClickListener this$parent;

    UpdateDialogOpenListener(EditProfileClickListener this$parent) {
        this.this$parent = this$parent;
    }

    @Override
    public void onClick(View v) {
        this$parent.activity.editProfileDialog.dismiss();
        this$parent.activity.updateDialog.getWindow().setGravity(Gravity.CENTER);
        this$parent.activity.updateDialog.setContentView(R.layout.dialog_update);
        this$parent.activity.updateDialog.setCancelable(false);
        CardView mProceedOK = this$parent.activity.updateDialog.findViewById(R.id.card_proceed);
        CardView mCancelBtn = this$parent.activity.updateDialog.findViewById(R.id.card_cancel);

        AppCompatEditText mobileNumberEditText = this$parent.activity.updateDialog.findViewById(R.id.et_mobile_number);
        AppCompatEditText emailEditText = this$parent.activity.updateDialog.findViewById(R.id.et_email);

        mobileNumberEditText.setText(this$parent.table.getMobileNumber());
        emailEditText.setText(this$parent.table.getEmailId());
        mProceedOK.setOnClickListener(new UpdateProceedListener(this, mobileNumberEditText, emailEditText));
        mCancelBtn.setOnClickListener(new UpdateCancelListener(this));


        if (!this$parent.activity.updateDialog.isShowing()) {
            this$parent.activity.updateDialog.show();
        }
    }
}
