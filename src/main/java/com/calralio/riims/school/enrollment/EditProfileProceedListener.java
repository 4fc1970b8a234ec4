package com.calralio.riims.school.enrollment;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.calralio.riims.service.AppHelper;

import com.google.gson.JsonObject;

/**
 * Sends whatever the two fields hold, without the checks UpdateProceedListener applies. Both
 * dialogs are dismissed first, so none stays open while the request runs.
 */
class EditProfileProceedListener implements View.OnClickListener {
    final EditProfileClickListener this$parent;
    final AppCompatEditText mobileNumberEditText;
    final AppCompatEditText emailEditText;

    EditProfileProceedListener(EditProfileClickListener this$parent, AppCompatEditText mobileNumberEditText, AppCompatEditText emailEditText) {
        this.this$parent = this$parent;
        this.mobileNumberEditText = mobileNumberEditText;
        this.emailEditText = emailEditText;
    }

    @Override
    public void onClick(View v) {
        this$parent.activity.editProfileDialog.dismiss();
        this$parent.activity.updateDialog.dismiss();
        if (AppHelper.getInstance(this$parent.adapter.context).isNetworkAvailable()) {
            JsonObject params = new JsonObject();
            try {
                params.addProperty("uuid", this$parent.table.getUuid());
                params.addProperty("mobile_number", mobileNumberEditText.getText().toString().trim());
                params.addProperty("email_id", emailEditText.getText().toString().trim());
                this$parent.activity.updateUserContact(this$parent.adapter.context, params, this$parent.table,emailEditText.getText().toString().trim(),mobileNumberEditText.getText().toString().trim());
            } catch (Exception e) {

            }

        } else {
            this$parent.activity.showNoNetworkDialog();
        }

    }
}
