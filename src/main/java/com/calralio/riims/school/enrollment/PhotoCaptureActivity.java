/*
 * Captures a photo ID with the device camera app, previews it, and passes the saved file path on
 * to face enrollment. capturePath is the shared state. Tapping the capture area creates a new file
 * and launches the camera with request code 1000, and onActivityResult compresses and previews
 * that file. The close icon and the back press delete it, and submit forwards it to
 * StudentFaceEnroll or Staff_Face_Enroll depending on the FROM_SCREEN extra. The path survives
 * recreation through the instance state bundle, and a consent dialog is shown on creation until it
 * has been accepted, which is tracked in the POLICYSCREEN preference.
 */
package com.calralio.riims.school.enrollment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.calralio.riims.MyApplication;
import com.calralio.riims.Network_Utills.BaseActivity;
import com.calralio.riims.R;
import com.calralio.riims.service.AppHelper;
import com.calralio.riims.student.enrollment.StudentFaceEnroll;
import com.calralio.riims.util.MySharedPreference;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

public class PhotoCaptureActivity extends BaseActivity {


    Button submitButton;
    ImageView consentImage,consentImage2;
    ImageView closeIcon;
    Toolbar toolbar;
    ImageView downloadImage;
    /**
     * Compared with STUDENT_ENROLLMENT to choose student or staff for the ID label, the consent
     * text and the next screen; any other value means staff.
     */
    String fromScreen;
    private String isEnrolled;
    ImageView closeImage;
    TextView nameText, rollNumberText;
    private String studentName;
    TextView toolbarName;
    MySharedPreference preferences9;
    RelativeLayout captureLayout;
    TextView noImageText;
    /**
     * Absolute path of the current photo file. It is null before any capture and empty after a
     * discard or when submit finds an empty file, and both states count as no photo.
     */
    private String capturePath;
    /**
     * Set only by submit, to check the size of the file at capturePath.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        downloadImage = findViewById(R.id.iv_download);
        downloadImage.setVisibility(View.GONE);
        fromScreen = getIntent().getStringExtra("FROM_SCREEN");
        isEnrolled = getIntent().getStringExtra("IS_ENROLLED");


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Drawable drawable=toolbar.getNavigationIcon();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbarName = findViewById(R.id.toolbar_name);
        toolbarName.setText(getResources().getString(R.string.capture_photo_id));
        toolbar.setNavigationOnClickListener(view -> goBack(view));


        captureLayout = (RelativeLayout) findViewById(R.id.captureimage);
        noImageText = (TextView) findViewById(R.id.tv_noImage);

        submitButton = (Button) findViewById(R.id.submit);
        closeImage = (ImageView) findViewById(R.id.ivClose);

        isEnrolled = getIntent().getStringExtra("IS_ENROLLED");
        consentImage = (ImageView) findViewById(R.id.image_consetform);
        consentImage2 = (ImageView) findViewById(R.id.image_consetform2);
        nameText = (TextView) findViewById(R.id.tv_name);
        rollNumberText = (TextView) findViewById(R.id.tv_rollnumber);
        // closeIcon and closeImage are found with the same id, so both fields refer to one view.
        closeIcon = (ImageView) findViewById(R.id.ivClose);
        preferences9 = new MySharedPreference(this);

        // An exception here, such as one from a missing FROM_SCREEN extra, is swallowed after the
        // name is set, which leaves the ID label unset.
        try {
            studentName = getIntent().getStringExtra("STUDENT_NAME");
            nameText.setText(studentName);
            if (fromScreen.equalsIgnoreCase("STUDENT_ENROLLMENT")) {
                rollNumberText.setText(preferences9.getPref("ROLL_NUMBER"));
            } else {
                rollNumberText.setText(preferences9.getPref("STAFF_ID"));
            }
        } catch (Exception e) {

        }


        captureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retake replaces the earlier photo: its file is deleted and the preview reset
                // before a new file is created, so the previous file is not left behind.
                if (capturePath != null) {
                    deletePhoto(capturePath);
                    capturePath = "";
                    consentImage.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.GONE);
                    noImageText.setVisibility(View.VISIBLE);
                    consentImage2.setVisibility(View.VISIBLE);
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name joins the app name, the current time in milliseconds and the
                // extension string; for example, a time of 12345 gives
                // <app_name>_12345_<extension>. Repeated captures therefore get distinct names.
                capturePath = getString(R.string.app_name) + "_" + System.currentTimeMillis() + "_" + getString(R.string.extension);
                File photoFile = new AppHelper(PhotoCaptureActivity.this).getExternalFile("PHOTOID", capturePath);
                // capturePath now holds the absolute path, which later code uses for preview,
                // compression, the size check and deletion.
                capturePath = photoFile.getAbsolutePath();
                // The camera app writes into the file through this content URI; the authority
                // string must match a FileProvider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(PhotoCaptureActivity.this, "com.rnit.nhmfrs.android.fileprovider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1000 is what onActivityResult checks before previewing.
                startActivityForResult(takePictureIntent, 1000);
            }
        });

        // Restores the path after recreation so that an already captured photo is previewed again
        // instead of the placeholder.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capture_image");
        }
        if (capturePath != null && !capturePath.isEmpty()) {
            consentImage.setImageURI(Uri.parse(capturePath));
            consentImage.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.VISIBLE);
            noImageText.setVisibility(View.GONE);
            consentImage2.setVisibility(View.GONE);
        } else {
            consentImage.setVisibility(View.GONE);
            closeIcon.setVisibility(View.GONE);
            noImageText.setVisibility(View.VISIBLE);
            consentImage2.setVisibility(View.VISIBLE);
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A zero length means the file holds no data or is missing, so the path is
                    // cleared and submit is refused below. A null path throws inside this try and
                    // is caught, which also leads to refusal.
                    photoFile = new File(capturePath).getAbsoluteFile();
                    if (photoFile.length() == 0) {
                        capturePath = "";
                    }
                } catch (Exception e) {

                }
                if (capturePath != null && !capturePath.isEmpty()) {
                    // Both targets get the same extras: IS_ENROLLED passed through, the photo
                    // path, and is_aadhar_verified false.
                    if (fromScreen.equalsIgnoreCase("STUDENT_ENROLLMENT")) {
                        Intent intent = new Intent(PhotoCaptureActivity.this, StudentFaceEnroll.class);
                        intent.putExtra("IS_ENROLLED", isEnrolled);
                        intent.putExtra("photo_id", capturePath);
                        intent.putExtra("is_aadhar_verified", false);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(PhotoCaptureActivity.this, Staff_Face_Enroll.class);
                        intent.putExtra("IS_ENROLLED", isEnrolled);
                        intent.putExtra("photo_id", capturePath);
                        intent.putExtra("is_aadhar_verified", false);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toasty.error(PhotoCaptureActivity.this, "Please capture Photo ID to start enrollment", Toast.LENGTH_LONG).show();
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto(capturePath);
                consentImage.setVisibility(View.GONE);
                closeImage.setVisibility(View.GONE);
                noImageText.setVisibility(View.VISIBLE);
                consentImage2.setVisibility(View.VISIBLE);
                capturePath = "";
            }
        });


        // The consent dialog appears while POLICYSCREEN is "0". Accepting stores "1" so later
        // visits skip it; rejecting keeps "0" and closes the screen.
        if (preferences9.getPref("POLICYSCREEN").equalsIgnoreCase("0")) {

            Dialog dialog = new Dialog(PhotoCaptureActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_consent_photo_id);
            TextView consenttext = (TextView) dialog.findViewById(R.id.tv_consent_text);
            Button acceptButton = (Button) dialog.findViewById(R.id.btn_accept);
            Button rejectButton = (Button) dialog.findViewById(R.id.btn_reject);
            // This overrides the earlier setCancelable(true), so the dialog can only be closed
            // through accept or reject.
            dialog.setCancelable(false);
            if (fromScreen.equalsIgnoreCase("STUDENT_ENROLLMENT")) {
                consenttext.setText(preferences9.getPref("STUDENTPOLICYPHOTOIDDATA"));
            } else {
                consenttext.setText(preferences9.getPref("STAFFPOLICYPHOTOIDDATA"));
            }
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    preferences9.setPref("POLICYSCREEN", "1");
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    preferences9.setPref("POLICYSCREEN", "0");
                    finish();
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationOpen;
            dialog.show();
        }

    }

    private void goBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int statusCode, Intent intent) {
        super.onActivityResult(requestCode, statusCode, intent);
        // Only a successful result for the camera request is handled. On cancel nothing changes
        // here, and submit's size check still rejects a path with no data behind it.
        if (requestCode == 1000 && statusCode == RESULT_OK) {
            new AppHelper(this);
            AppHelper.compressImage(capturePath,this);
            consentImage.setImageURI(Uri.parse(capturePath));
            consentImage.setVisibility(View.VISIBLE);
            closeImage.setVisibility(View.VISIBLE);
            noImageText.setVisibility(View.GONE);
            consentImage2.setVisibility(View.GONE);
        }

    }

    /**
     * File.delete returns false when the file does not exist, for example after an earlier
     * discard, so repeated calls do nothing more than log false.
     */
    public void deletePhoto(String filePath) {
        File file = new File(filePath);
        boolean deleted = file.delete();
        Log.e("Delete", ".." + deleted);
    }

    private void requestCameraPermission() {
        Permissions.check(this, new String[]{Manifest.permission.CAMERA}, null, null, new PermissionHandler() {
            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                finish();
            }

            @Override
            public void onGranted() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (capturePath != null) {
            deletePhoto(capturePath);
        }
    }

    @Override
    public void onResume() {
        // Camera permission is checked on every resume, only when isAutoTimeEnabled returns true
        // and on API 23 or later; a denial finishes the activity.
        super.onResume();
        if (isAutoTimeEnabled(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCameraPermission();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Paired with the restore in onCreate and onRestoreInstanceState so the path outlives
        // recreation, such as after rotation or while the camera app is in front.
        outState.putString("capture_image", capturePath);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        capturePath = savedInstanceState.getString("capture_image");
    }

    @Override
    public void LogoutSession() {
        finish();
        System.exit(0);
    }

    /**
     * Each interaction registers this activity as the application's logout listener and calls
     * resetLogoutTimer, so the timer starts over on every touch.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ((MyApplication) getApplication()).setLogoutListener(this);
        ((MyApplication) getApplication()).resetLogoutTimer();
    }

}
