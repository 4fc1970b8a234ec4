/*
 * Opens the editable update dialog from the edit-profile dialog's update card. It closes the
 * edit-profile dialog, replaces the shared update dialog's content, prefills mobile and email from
 * the row's record, and wires the proceed and cancel cards to listeners that reach the record and
 * activity through this object.
 */
package com.calralio.riims.school.enrollment;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.calralio.riims.R;

class UpdateDialogOpenListener implements View.OnClickListener {
    final EditProfileClickListener clickListener;

    UpdateDialogOpenListener(EditProfileClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        clickListener.activity.editProfileDialog.dismiss();
        clickListener.activity.updateDialog.getWindow().setGravity(Gravity.CENTER);
        clickListener.activity.updateDialog.setContentView(R.layout.dialog_update);
        // Non-cancelable, so it closes only through proceed with valid input or through cancel.
        clickListener.activity.updateDialog.setCancelable(false);
        CardView mProceedOK = clickListener.activity.updateDialog.findViewById(R.id.card_proceed);
        CardView mCancelBtn = clickListener.activity.updateDialog.findViewById(R.id.card_cancel);

        AppCompatEditText mobileNumberEditText = clickListener.activity.updateDialog.findViewById(R.id.et_mobile_number);
        AppCompatEditText emailEditText = clickListener.activity.updateDialog.findViewById(R.id.et_email);

        mobileNumberEditText.setText(clickListener.table.getMobileNumber());
        emailEditText.setText(clickListener.table.getEmailId());
        mProceedOK.setOnClickListener(new UpdateProceedListener(this, mobileNumberEditText, emailEditText));
        mCancelBtn.setOnClickListener(new UpdateCancelListener(this));


        // The shared dialog may already be open, so show() is only called when it is not.
        if (!clickListener.activity.updateDialog.isShowing()) {
            clickListener.activity.updateDialog.show();
        }
    }
}
