/*
 * Proceed handler for the edit-profile dialog: it closes both contact dialogs, then, with network,
 * sends the record's uuid and the trimmed mobile and email to the activity's contact update, whose
 * success path continues into enrollment; offline it shows the no-network dialog.
 */
package com.calralio.riims.school.enrollment;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.calralio.riims.service.AppHelper;

import com.google.gson.JsonObject;

class EditProfileProceedListener implements View.OnClickListener {
    final EditProfileClickListener clickListener;
    final AppCompatEditText mobileNumberEditText;
    final AppCompatEditText emailEditText;

    EditProfileProceedListener(EditProfileClickListener clickListener, AppCompatEditText mobileNumberEditText, AppCompatEditText emailEditText) {
        this.clickListener = clickListener;
        this.mobileNumberEditText = mobileNumberEditText;
        this.emailEditText = emailEditText;
    }

    @Override
    public void onClick(View v) {
        clickListener.activity.editProfileDialog.dismiss();
        // Dismissing the update dialog as well leaves neither contact dialog open; dismissing one
        // that is not showing has no effect.
        clickListener.activity.updateDialog.dismiss();
        if (AppHelper.getInstance(clickListener.adapter.context).isNetworkAvailable()) {
            JsonObject params = new JsonObject();
            try {
                params.addProperty("uuid", clickListener.table.getUuid());
                params.addProperty("mobile_number", mobileNumberEditText.getText().toString().trim());
                params.addProperty("email_id", emailEditText.getText().toString().trim());
                // The same trimmed values go both into the request and, separately, to be stored
                // in preferences on success.
                clickListener.activity.updateUserContact(clickListener.adapter.context, params, clickListener.table,emailEditText.getText().toString().trim(),mobileNumberEditText.getText().toString().trim());
            } catch (Exception e) {

            }

        } else {
            clickListener.activity.showNoNetworkDialog();
        }

    }
}
