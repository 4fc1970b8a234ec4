/*
 * Shows the logged-in staff member's profile and lets them send a new mobile number and email to
 * the server. onCreate fills the header and contact fields from stored preferences, mostly through
 * StaffFaceAttendanceSingleDat.prefs, and loads a photo from a file under the app's data
 * directory. The edit icon, shown only when the PROFILEUPDATE flag is set, opens a read-only edit
 * dialog. That dialog's update button switches to a second dialog with editable fields, whose
 * proceed button checks the input and calls updateProfile. updateProfile keeps the server's reply
 * from onNext and acts on its status in onCompleted.
 */
package com.calralio.riims.staff.attendance;

import rx.schedulers.Schedulers;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.school.attendance.single.StaffFaceAttendanceSingleDat;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.util.MySharedPreference;
import com.calralio.riims.util.ProgressBarDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import rx.Subscriber;

import com.google.gson.JsonObject;

import androidx.core.content.ContextCompat;

import rx.android.schedulers.AndroidSchedulers;

import java.io.File;

public class ProfileActivity extends BaseActivity {

    TextView headerName, nameText, headerId, poweredText, emailText, mobileText, toolbarName;
    ImageView headerImage,editProfileImage, downloadIcon;
    /**
     * Both dialogs are created once in onCreate and refilled with their layouts each time
     * showEditDialog or the update button runs.
     */
    Dialog updateDialog, editDialog;
    private MySharedPreference prefs;

    /**
     * Written by onNext in updateProfile and read by onCompleted, which runs after it.
     */
    JsonObject response;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        downloadIcon = findViewById(R.id.iv_download);
        downloadIcon.setVisibility(View.GONE);
        editProfileImage = findViewById(R.id.img_edit_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        editDialog = new Dialog(ProfileActivity.this);
        // The title feature is requested before any content is set; the layout itself is set later
        // in showEditDialog.
        editDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Removes the default window background so only the inflated layout is drawn.
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editDialog.setCancelable(true);
        updateDialog = new Dialog(ProfileActivity.this);
        updateDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateDialog.setCancelable(true);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Tints the up arrow enabled just above to white; it depends on that arrow having been set
        // on the toolbar.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        toolbarName = findViewById(R.id.toolbar_name);
        headerImage = findViewById(R.id.header_image);
        headerName = findViewById(R.id.header_name);
        nameText = findViewById(R.id.name);
        headerId = findViewById(R.id.header_id);
        mobileText = findViewById(R.id.mobile);
        emailText = findViewById(R.id.email);
        poweredText = findViewById(R.id.powered_text);
        prefs = new MySharedPreference(this);

        ImageView backButton = findViewById(R.id.back);

        toolbarName.setText(getResources().getString(R.string.profile));

        toolbarName.setText(getResources().getString(R.string.profile));

        // The school name and powered-by label come from this activity's own preference instance,
        // while the staff fields below read StaffFaceAttendanceSingleDat.prefs.
        headerName.setText(""+prefs.getPref("SCHOOL_NAME"));
        poweredText.setText(prefs.getPref("POWERED_BY_LABLE"));

        // The edit icon, and with it the whole edit flow, is offered only when the stored
        // PROFILEUPDATE flag is true.
        if(StaffFaceAttendanceSingleDat.prefs.getPrefBoolean("PROFILEUPDATE")){
            editProfileImage.setVisibility(View.VISIBLE);
        }else{
            editProfileImage.setVisibility(View.GONE);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any exception while filling the contact fields is swallowed, leaving those fields as the
        // layout defines them.
        try{
            mobileText.setText(StaffFaceAttendanceSingleDat.prefs.getPref("USER_MOBILE"));
            emailText.setText(StaffFaceAttendanceSingleDat.prefs.getPref("USER_EMAIL"));
        }catch (Exception e){

        }

        editProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog();
            }
        });

        nameText.setText(StaffFaceAttendanceSingleDat.prefs.getPref("STAFF_PROFILE_NAME"));
        headerId.setText(StaffFaceAttendanceSingleDat.prefs.getPref("STAFF_USER_NAME"));

        // Profile photo previously downloaded into the app's data directory
        File imgFile = new  File(this.getApplicationInfo().dataDir+ AppHelper.datFilesPath + "/STAFF/DOWNLOAD/"+StaffFaceAttendanceSingleDat.prefs.getPref("USER_ID")+".jpg").getAbsoluteFile();

        // If the file cannot be loaded, Picasso shows the user11 drawable; fit and centerCrop
        // scale the photo to fill the header view.
        try {
            Picasso.get()
                    .load(imgFile)
                    .fit()
                    .error(R.drawable.user11)
                    .centerCrop()
                    .into(headerImage);
        }catch (Exception e){

        }
    }



    /**
     * Fills the edit dialog with the stored name, mobile number, email and photo as read-only
     * fields, then wires its buttons. Update opens the editable update dialog, proceed sends the
     * stored values, and cancel simply closes the dialog.
     */
    private void showEditDialog() {
        editDialog.getWindow().setGravity(Gravity.CENTER);
        editDialog.setContentView(R.layout.dialog_edit_profile);
        // From here on the dialog can be closed only through its buttons, overriding the
        // cancelable setting from onCreate.
        editDialog.setCancelable(false);
        CardView cardProceed=editDialog.findViewById(R.id.card_proceed);
        CardView cardCancel=editDialog.findViewById(R.id.card_cancel);
        CardView cardUpdate=editDialog.findViewById(R.id.card_update);
        TextInputLayout tilMobileNumber,tilEmailId;
        tilMobileNumber=editDialog.findViewById(R.id.til_mobilenumber);
        tilEmailId=editDialog.findViewById(R.id.til_email);
        CircleImageView dg_profile_img = editDialog.findViewById(R.id.dg_profile_img);
        TextView tv_dismiss_event = editDialog.findViewById(R.id.tv_dismiss_event);

        final AppCompatEditText Et_mobileNumber,Et_EmailId;
        TextView tv_name = editDialog.findViewById(R.id.tv_name);
        Et_mobileNumber=editDialog.findViewById(R.id.et_mobile_number);
        tv_name.setText("Name : "+ StaffFaceAttendanceSingleDat.prefs.getPref("STAFF_PROFILE_NAME"));
        Et_EmailId=editDialog.findViewById(R.id.et_email);
        // The mobile number is shown as plain, non-editable text without the field underline.
        Et_mobileNumber.setEnabled(false);
        tilMobileNumber.setHint(getResources().getString(R.string.mobile_number));
        Et_mobileNumber.setBackground(null);
        // A stored email is shown read-only; an empty stored email hides the email field entirely.
        if(StaffFaceAttendanceSingleDat.prefs.getPref("USER_EMAIL").length()>0){
            Et_EmailId.setEnabled(false);
            Et_EmailId.setBackground(null);
            tilEmailId.setHint(getResources().getString(R.string.email_id));
            Et_EmailId.setText(StaffFaceAttendanceSingleDat.prefs.getPref("USER_EMAIL"));
        }else{
            Et_EmailId.setVisibility(View.GONE);
        }
        dg_profile_img.setVisibility(View.VISIBLE);
        // Only the update button is visible in this dialog, so the normal path continues through
        // the update dialog.
        cardProceed.setVisibility(View.GONE);
        cardUpdate.setVisibility(View.VISIBLE);
        Et_mobileNumber.setText(StaffFaceAttendanceSingleDat.prefs.getPref("USER_MOBILE"));


        // Uses the same photo path as onCreate: data directory, AppHelper.datFilesPath,
        // /STAFF/DOWNLOAD/, then the stored user id with a .jpg extension.
        File imgFile = new File( ProfileActivity.this.getApplicationInfo().dataDir+AppHelper.datFilesPath +"/STAFF/DOWNLOAD/"+StaffFaceAttendanceSingleDat.prefs.getPref("USER_ID")+".jpg").getAbsoluteFile();
        try {
            // Caching is bypassed so a freshly replaced photo is shown
            Picasso.get()
                    .load(imgFile)
                    .error(R.drawable.user11)
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user11)
                    .into(dg_profile_img);
        }catch (Exception e){

        }

        // Closes the edit dialog and shows the update dialog with editable mobile and email
        // fields, both prefilled from the stored values.
        cardUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
                updateDialog.getWindow().setGravity(Gravity.CENTER);
                updateDialog.setContentView(R.layout.dialog_update);
                updateDialog.setCancelable(false);
                CardView cardProceed=updateDialog.findViewById(R.id.card_proceed);
                CardView cardCancel=updateDialog.findViewById(R.id.card_cancel);




                final AppCompatEditText Et_mobileNumber,Et_EmailId;


                Et_mobileNumber=updateDialog.findViewById(R.id.et_mobile_number);
                Et_EmailId=updateDialog.findViewById(R.id.et_email);
                Et_mobileNumber.setText(StaffFaceAttendanceSingleDat.prefs.getPref("USER_MOBILE"));

                Et_EmailId.setText(StaffFaceAttendanceSingleDat.prefs.getPref("USER_EMAIL"));


                cardProceed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order: empty mobile, then fewer than 10 characters, then
                        // email format only if an email was typed. For example, "98765" gets the
                        // 10-digit warning, while "9876543210" with an empty email passes.
                        if (Et_mobileNumber.length()==0) {
                            Toasty.warning(ProfileActivity.this, "Mobile Number shouldn't be empty", Toast.LENGTH_SHORT).show();
                        }else if(Et_mobileNumber.length()<10) {
                            Toasty.warning(ProfileActivity.this, "Please enter 10 digit mobile number", Toast.LENGTH_SHORT).show();
                        }else if( (Et_EmailId.length()>0) && (!AppHelper.isValidEmail(Et_EmailId.getText().toString().trim()))){
                            Toasty.warning(ProfileActivity.this, "Please enter validMailId", Toast.LENGTH_SHORT).show();
                        }else{
                            // The dialog is closed before the network check, so it also disappears
                            // when there is no connection.
                            updateDialog.dismiss();
                            if (AppHelper.getInstance(ProfileActivity.this).isNetworkAvailable()) {
                                // The request carries the stored uuid and the trimmed mobile and
                                // email texts; an empty email field is sent as an empty string.
                                JsonObject params = new JsonObject();
                                try {
                                    params.addProperty("uuid", StaffFaceAttendanceSingleDat.prefs.getPref("USER_UUID"));
                                    params.addProperty("mobile_number", Et_mobileNumber.getText().toString().trim());
                                    params.addProperty("email_id", Et_EmailId.getText().toString().trim());
                                    // The same trimmed texts are passed separately so they can be
                                    // saved locally once the server reports success.
                                    updateProfile(ProfileActivity.this, params,Et_EmailId.getText().toString().trim(), Et_mobileNumber.getText().toString().trim());



                                }catch(Exception e){

                                }
                            }else {
                                showNoNetworkDialog();
                            }
                        }
                    }
                });
                cardCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateDialog.dismiss();
                    }
                });
                // show is skipped if the dialog is already on screen.
                if(!updateDialog.isShowing()){
                    updateDialog.show();
                }
            }
        });

        // Sends the stored mobile and email unchanged, while updateProfile receives the texts
        // shown in the dialog to save on success.
        cardProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
                updateDialog.dismiss();
                if(AppHelper.getInstance(ProfileActivity.this).isNetworkAvailable()){
                    JsonObject params = new JsonObject();
                    try{
                        params.addProperty("uuid", StaffFaceAttendanceSingleDat.prefs.getPref("USER_UUID"));
                        params.addProperty("mobile_number", StaffFaceAttendanceSingleDat.prefs.getPref("USER_MOBILE").trim());
                        params.addProperty("email_id", StaffFaceAttendanceSingleDat.prefs.getPref("USER_EMAIL").trim());
                        updateProfile(ProfileActivity.this, params,Et_EmailId.getText().toString().trim(), Et_mobileNumber.getText().toString().trim());

                    }catch(Exception e){

                    }
                }else {
                    showNoNetworkDialog();
                }

            }
        });
        // Cancel closes only the edit dialog, and nothing is sent.
        cardCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });
        // show is skipped if the dialog is already on screen.
        if(!editDialog.isShowing()){
            editDialog.show();
        }

    }

    /**
     * Shows the loading dialog and posts the parameters through the authenticated API on an IO
     * thread, delivering the results on the main thread. onError closes the dialog and passes the
     * message to AppHelper, swallowing any exception this raises. onNext stores the reply, and
     * onCompleted acts on it.
     */
    private void updateProfile(Context context, JsonObject param, String email , String mobileNumber) {
        ProgressBarDialog.showLoadingDialog(context);
        AppHelper.getInstance(this).getAuthenticatedApi()
                .updateStaffContact(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable e) {
                        ProgressBarDialog.cancelLoading();
                        try {
                            String error = e.getMessage();
                            new AppHelper(ProfileActivity.this).handleApiError(error);
                        }catch(Exception e1){

                        }
                    }

                    @Override
                    public void onCompleted() {
                        ProgressBarDialog.cancelLoading();
                        // Depends on onNext having stored the reply before onCompleted runs. A
                        // reply such as {"status":1,"message":"Updated"} saves the contact values,
                        // shows "Updated" as a success and closes the screen; any other status
                        // shows the message as an error.
                        if (response.get("status").getAsInt()==1) {
                            // The values are written through this activity's MySharedPreference,
                            // while the screen reads them through
                            // StaffFaceAttendanceSingleDat.prefs.
                            prefs.setPref("USER_EMAIL",email);
                            prefs.setPref("USER_MOBILE",mobileNumber);
                            Toasty.success(context, ""+ response.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            finish();

                        }else {
                            Toasty.error(context, ""+ response.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(JsonObject result) {
                        // Only the latest reply is kept; onCompleted reads whatever was stored
                        // here last.
                        response = result;
                    }
                });

    }
}
