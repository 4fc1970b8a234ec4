/*
 * Exercises the photo ID screen as the staff enrolment flow opens it. setUp seeds the preferences
 * the screen reads (consent not yet given, a staff id, the consent text) and builds the activity,
 * which shows the consent dialog at once. A test then accepts or rejects consent, taps capture to
 * get an ACTION_IMAGE_CAPTURE intent whose output Uri points at a FileProvider, writes a JPEG
 * through that Uri in place of the camera app, and feeds the result back. Submit is checked both
 * ways: with a photo it starts the face capture with the photo's file path and finishes, and
 * without one it shows a toast and stays.
 */
package com.calralio.riims.school.enrollment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.calralio.riims.R;
import com.calralio.riims.util.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo ID: consent, the camera app through the FileProvider, then on to the face capture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureActivityTest {
    /**
     * Rebuilt on each call to setUp, which the rejection test calls a second time to get a new
     * screen.
     */
    PhotoCaptureActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MySharedPreference prefs = new MySharedPreference(app);
        // POLICYSCREEN "0" makes the screen open the consent dialog; accepting sets it to "1".
        prefs.setPref("POLICYSCREEN", "0");
        prefs.setPref("STAFF_ID", "ST-1");
        // consent() expects exactly this text in the dialog.
        prefs.setPref("STAFFPOLICYPHOTOIDDATA", "Your photo ID is kept for verification.");
        // the extras the staff list gives
        Intent intent = new Intent(app, PhotoCaptureActivity.class).putExtra("IS_ENROLLED", "0")
                .putExtra("photo_id", "").putExtra("is_aadhar_verified", false)
                .putExtra("FROM_SCREEN", "STAFF_ENROLLMENT").putExtra("STUDENT_NAME", "Asha");
        // setup() runs create, start and resume, so the consent dialog already exists when this
        // returns.
        activity = Robolectric.buildActivity(PhotoCaptureActivity.class, intent).setup().get();
    }

    Dialog consent() {
        // Takes the most recently shown dialog and confirms by its text that it is the consent
        // dialog before returning it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your photo ID is kept for verification.",
                ((android.widget.TextView) dialog.findViewById(R.id.tv_consent_text)).getText().toString());
        return dialog;
    }

    @Test
    public void consentCaptureAndSubmitGoOnToFaceCaptureWithThePhoto() throws Exception {
        consent().findViewById(R.id.btn_accept).performClick();
        assertEquals("1", new MySharedPreference(activity).getPref("POLICYSCREEN"));
        activity.findViewById(R.id.captureimage).performClick();
        // The capture tap starts the camera for a result, and the test plays that app from here
        // on.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri goes through the FileProvider authority rather than a raw file path.
        assertEquals("com.rnit.nhmfrs.android.fileprovider", output.getAuthority());
        // the camera app writes its picture through the provider
        Robolectric.buildContentProvider(FileProvider.class).create(activity.getPackageManager()
                .resolveContentProvider(output.getAuthority(), PackageManager.GET_META_DATA));
        // (left open: closing a provider's descriptor needs java.io opened to Robolectric)
        OutputStream out = new FileOutputStream(activity.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor());
        // A 1600x1200 JPEG at quality 90 gives a non-empty file for the length check after submit.
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        // RESULT_OK with no data intent, as with EXTRA_OUTPUT; the screen must read the picture
        // from the file it named.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        activity.findViewById(R.id.submit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Staff_Face_Enroll.class.getName(), next.getComponent().getClassName());
        // photo_id holds a file path, expected in the PHOTOID folder under the app's external
        // files dir.
        File photo = new File(next.getStringExtra("photo_id"));
        assertTrue(photo.length() > 0);
        assertEquals(new File(activity.getExternalFilesDir(null), "PHOTOID"), photo.getParentFile());
        // The default of true means this passes only if the extra is present and false, as the
        // setUp intent passed it.
        assertFalse(next.getBooleanExtra("is_aadhar_verified", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedConsentOrNoPhotoGoesNowhere() throws Exception {
        consent().findViewById(R.id.btn_reject).performClick();
        assertTrue(activity.isFinishing());
        // A second setUp gives a new activity and resets POLICYSCREEN to "0", so the consent
        // dialog shows again.
        setUp();
        consent().findViewById(R.id.btn_accept).performClick();
        // Submit before any capture shows a toast and starts nothing.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please capture Photo ID to start enrollment", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a camera app that is cancelled leaves nothing to submit
        activity.findViewById(R.id.captureimage).performClick();
        // The camera intent, started for a result, is also returned by getNextStartedActivity and
        // is answered with RESULT_CANCELED.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.submit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Unlike a rejected consent, a missing photo leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}
