package com.calralio.riims.school.enrollment;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.calralio.riims.service.AppHelper;

import es.dmoral.toasty.Toasty;

import com.google.gson.JsonObject;

/**
 * Validates before sending. The mobile number must be non-empty and at least 10 characters; longer
 * input passes. The email is optional but is checked once given. Only then is the dialog closed
 * and the update sent, or the no-network dialog shown.
 */
class UpdateProceedListener implements View.OnClickListener {
    final UpdateDialogOpenListener this$parent;
    final AppCompatEditText mobileNumberEditText;
    final AppCompatEditText emailEditText;

    UpdateProceedListener(UpdateDialogOpenListener this$parent, AppCompatEditText mobileNumberEditText, AppCompatEditText emailEditText) {
        this.this$parent = this$parent;
        this.mobileNumberEditText = mobileNumberEditText;
        this.emailEditText = emailEditText;
    }

    @Override
    public void onClick(View v) {
        if (mobileNumberEditText.length() == 0) {
            Toasty.error(this$parent.this$parent.activity, "Mobile Number shouldn't be empty" , Toast.LENGTH_SHORT).show();
        } else if (mobileNumberEditText.length() < 10) {
            Toasty.error(this$parent.this$parent.activity,"Please enter 10 digit mobile number", Toast.LENGTH_SHORT).show();
        } else if (emailEditText.length() > 0 && !AppHelper.isValidEmail(emailEditText.getText().toString().trim())) {
            Toasty.error(this$parent.this$parent.activity,"Please enter validMailId",Toast.LENGTH_SHORT).show();
        } else {

            this$parent.this$parent.activity.updateDialog.dismiss();
            if (AppHelper.getInstance(this$parent.this$parent.adapter.context).isNetworkAvailable()) {
                JsonObject params = new JsonObject();
                try {
                    // Exceptions while building or sending the request are swallowed, and the
                    // dialog is already closed at that point.
                    params.addProperty("uuid", this$parent.this$parent.table.getUuid());
                    params.addProperty("mobile_number", mobileNumberEditText.getText().toString().trim());
                    params.addProperty("email_id", emailEditText.getText().toString().trim());
                    this$parent.this$parent.activity.updateUserContact(this$parent.this$parent.adapter.context, params, this$parent.this$parent.table,emailEditText.getText().toString().trim(),mobileNumberEditText.getText().toString().trim());
                } catch (Exception e) {

                }

            } else {
                this$parent.this$parent.activity.showNoNetworkDialog();
            }

        }
    }
}
