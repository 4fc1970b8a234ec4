/*
 * Validates the update dialog's inputs and, when they pass, closes the dialog and submits the
 * edited contacts through the activity's contact update, the same call the edit-profile proceed
 * card uses. Validation stops at the first failing rule and shows an error toast, leaving the
 * dialog open for correction. Offline, the dialog is closed and the no-network dialog shown
 * instead.
 */
package com.calralio.riims.school.enrollment;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.calralio.riims.service.AppHelper;

import es.dmoral.toasty.Toasty;

import com.google.gson.JsonObject;

class UpdateProceedListener implements View.OnClickListener {
    final UpdateDialogOpenListener openListener;
    final AppCompatEditText mobileNumberEditText;
    final AppCompatEditText emailEditText;

    UpdateProceedListener(UpdateDialogOpenListener openListener, AppCompatEditText mobileNumberEditText, AppCompatEditText emailEditText) {
        this.openListener = openListener;
        this.mobileNumberEditText = mobileNumberEditText;
        this.emailEditText = emailEditText;
    }

    @Override
    public void onClick(View v) {
        // Rules in order: an empty mobile, fewer than 10 characters counted untrimmed (9 fails, 10
        // or more pass), then the email format, checked only when the email field has text.
        if (mobileNumberEditText.length() == 0) {
            Toasty.error(openListener.clickListener.activity, "Mobile Number shouldn't be empty" , Toast.LENGTH_SHORT).show();
        } else if (mobileNumberEditText.length() < 10) {
            Toasty.error(openListener.clickListener.activity,"Please enter 10 digit mobile number", Toast.LENGTH_SHORT).show();
        } else if (emailEditText.length() > 0 && !AppHelper.isValidEmail(emailEditText.getText().toString().trim())) {
            Toasty.error(openListener.clickListener.activity,"Please enter validMailId",Toast.LENGTH_SHORT).show();
        } else {

            // Closed before the network check, so both outcomes leave the update dialog dismissed.
            openListener.clickListener.activity.updateDialog.dismiss();
            if (AppHelper.getInstance(openListener.clickListener.adapter.context).isNetworkAvailable()) {
                JsonObject params = new JsonObject();
                try {
                    params.addProperty("uuid", openListener.clickListener.table.getUuid());
                    params.addProperty("mobile_number", mobileNumberEditText.getText().toString().trim());
                    params.addProperty("email_id", emailEditText.getText().toString().trim());
                    openListener.clickListener.activity.updateUserContact(openListener.clickListener.adapter.context, params, openListener.clickListener.table,emailEditText.getText().toString().trim(),mobileNumberEditText.getText().toString().trim());
                } catch (Exception e) {

                }

            } else {
                openListener.clickListener.activity.showNoNetworkDialog();
            }

        }
    }
}
