/*
 * Handles a tap on a staff row. When the ENROLLMENTUPDATE preference flag is set, it fills the
 * activity's shared edit-profile dialog from the row's record and shows it; otherwise it goes
 * straight to the permission check and enrollment. Which cards the dialog offers (proceed or
 * update) depends on whether the record is enrolled. The three card listeners each keep a
 * reference to this object and reach the activity, adapter and record through its fields.
 */
package com.calralio.riims.school.enrollment;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.calralio.riims.R;
import com.calralio.riims.roomDB.staff_db.StaffEnrollmentTable;
import com.calralio.riims.service.AppHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

class EditProfileClickListener implements View.OnClickListener {
    /**
     * Package-visible so the card listeners can reach the adapter's context, the activity's
     * dialogs and the tapped record.
     */
    final StaffEnrollmentListActivity.StaffAdapter adapter;
    final StaffEnrollmentListActivity activity;
    final StaffEnrollmentTable table;

    EditProfileClickListener(StaffEnrollmentListActivity.StaffAdapter adapter, StaffEnrollmentListActivity activity, StaffEnrollmentTable table) {
        this.adapter = adapter;
        this.activity = activity;
        this.table = table;
    }

    @Override
    public void onClick(View v) {
        // With the flag off no dialog is shown; with it on, the stored contacts are shown to be
        // confirmed or edited before enrollment continues.
        if (activity.preferences.getPrefBoolean("ENROLLMENTUPDATE")) {
            activity.editProfileDialog.getWindow().setGravity(Gravity.CENTER);
            // Content is replaced on every tap, so the cards and fields found below belong to this
            // tap's layout, and listeners set on an earlier row's views go away with those views.
            activity.editProfileDialog.setContentView(R.layout.dialog_edit_profile);
            // Non-cancelable, so back presses and outside touches do not close it; only the card
            // listeners dismiss it.
            activity.editProfileDialog.setCancelable(false);
            CardView mProceedOK = activity.editProfileDialog.findViewById(R.id.card_proceed);
            CardView mCancelBtn = activity.editProfileDialog.findViewById(R.id.card_cancel);
            CardView mUpdateBtn = activity.editProfileDialog.findViewById(R.id.card_update);

            TextInputLayout mobileNumberLayout = activity.editProfileDialog.findViewById(R.id.til_mobilenumber);
            TextInputLayout emailLayout = activity.editProfileDialog.findViewById(R.id.til_email);


            CircleImageView profileImageView = activity.editProfileDialog.findViewById(R.id.dg_profile_img);
            TextView titleTextView = activity.editProfileDialog.findViewById(R.id.tv_dismiss_event);

            AppCompatEditText mobileNumberEditText = activity.editProfileDialog.findViewById(R.id.et_mobile_number);
            TextView nameTextView = activity.editProfileDialog.findViewById(R.id.tv_name);
            AppCompatEditText emailEditText = activity.editProfileDialog.findViewById(R.id.et_email);

            nameTextView.setText("Name : " + table.getName());
            // Any is_enrolled value other than "0" (for example "1" or "2") takes this branch:
            // contacts are read-only, the photo is shown, and the update card replaces proceed.
            if (!table.getIs_enrolled().equalsIgnoreCase("0")) {
                mobileNumberEditText.setEnabled(false);
                mobileNumberLayout.setHint(activity.getResources().getString(R.string.mobile_number));
                mobileNumberEditText.setBackground(null);

                // An empty stored address hides the email field entirely instead of showing it
                // disabled and blank.
                if (table.getEmailId().length() > 0) {
                    emailEditText.setEnabled(false);
                    emailEditText.setBackground(null);
                    emailLayout.setHint(activity.getResources().getString(R.string.email_id));

                    emailEditText.setText(table.getEmailId());
                } else {
                    emailEditText.setVisibility(View.GONE);
                }

                profileImageView.setVisibility(View.VISIBLE);
                mProceedOK.setVisibility(View.GONE);
                mUpdateBtn.setVisibility(View.VISIBLE);
                mobileNumberEditText.setText(table.getMobileNumber());

                // The local copy is looked up by the last path segment of the image URL, e.g.
                // ".../staff/42.jpg" maps to STAFF/DOWNLOAD/42.jpg under the app data dir plus
                // datFilesPath, the same naming the list rows use.
                File imageFile = new File(activity.getApplicationInfo().dataDir + AppHelper.datFilesPath + "/STAFF/DOWNLOAD/" + table.getImage().substring(table.getImage().lastIndexOf('/') + 1)).getAbsoluteFile();

                // Without a local copy the remote URL is loaded instead; both loads bypass
                // Picasso's memory and network caches and show user11 while loading or on failure.
                if (!imageFile.exists()) {
                    try {
                        Picasso.get().load(table.getImage())
                                .error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11).into(profileImageView);
                    } catch (Exception e) {

                    }

                } else {
                    try {


                        Picasso.get().load(imageFile)
                                .error(R.drawable.user11).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11).into(profileImageView);
                    } catch (Exception e) {

                    }


                }
            } else {

                // Not enrolled: no photo and both fields read-only; this branch only confirms
                // stored contacts before proceeding, using "--" as the hint for a missing value.
                profileImageView.setVisibility(View.GONE);
                // Inside this branch the mobile is known to be non-empty, so of the two "--"
                // fallbacks below only the email one can apply.
                if (table.getMobileNumber() != null && table.getMobileNumber().length() > 0) {
                    emailEditText.setEnabled(false);
                    emailEditText.setBackground(null);
                    mobileNumberEditText.setEnabled(false);
                    mobileNumberEditText.setBackground(null);
                    mobileNumberLayout.setHint(activity.getResources().getString(R.string.mobile_number));
                    emailLayout.setHint(activity.getResources().getString(R.string.email_id));
                    if (table.getMobileNumber() != null && table.getMobileNumber().length() > 0) {
                        mobileNumberEditText.setText(table.getMobileNumber());
                    } else {
                        mobileNumberEditText.setHint("--");
                    }
                    if (table.getEmailId() != null && table.getEmailId().length() > 0) {
                        emailEditText.setText(table.getEmailId());
                    } else {
                        emailEditText.setHint("--");
                    }
                } else {
                    // No stored mobile: both fields stay disabled with the "--" hint, and setText
                    // is not called for either.
                    emailEditText.setEnabled(false);
                    emailEditText.setBackground(null);
                    mobileNumberEditText.setEnabled(false);
                    mobileNumberEditText.setBackground(null);
                    mobileNumberLayout.setHint(activity.getResources().getString(R.string.mobile_number));
                    emailLayout.setHint(activity.getResources().getString(R.string.email_id));

                    mobileNumberEditText.setHint("--");
                    emailEditText.setHint("--");

                }
                // Proceed leads to the contact update and then enrollment, so it is offered only
                // for records whose is_enrolled is "0".
                mProceedOK.setVisibility(View.VISIBLE);
            }

            mUpdateBtn.setOnClickListener(new UpdateDialogOpenListener(this));
            // The proceed listener gets this tap's two fields directly; the update listener
            // instead reads fresh fields from the update dialog it builds.
            mProceedOK.setOnClickListener(new EditProfileProceedListener(this, mobileNumberEditText, emailEditText));
            mCancelBtn.setOnClickListener(new EditProfileCancelListener(this));


            // The dialog is shared by all rows and may already be open, so show() is only called
            // when it is not.
            if (!activity.editProfileDialog.isShowing()) {
                activity.editProfileDialog.show();
            }

        } else {
            // Below API 23 a tap does nothing when the flag is off.
            if (Build.VERSION.SDK_INT >= 23) {
                activity.checkPermissionsAndEnroll(table, adapter.context);
            }

        }

    }
}
