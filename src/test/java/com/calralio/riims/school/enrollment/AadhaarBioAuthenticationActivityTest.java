/*
 * Drives the fingerprint authentication screen under Robolectric, with RD-service apps registered
 * on the shadow package manager and each INFO or CAPTURE request answered by hand through
 * receiveResult, with XML in the expected extra. The TestServer rule supplies the school and staff
 * records, so a test can check what the screen shows (spinner entries, toasts, the success dialog)
 * and what reached the server (the staff record's is_aadhar_verified flag). Order within a test
 * matters: each answer consumes the next started-for-result intent, so the scan tap must come
 * before the INFO answers, and a device must be selected before the capture tap.
 */
package com.calralio.riims.school.enrollment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.Spinner;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.roomDB.ApplicationRoomDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rdservice.RdDeviceManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Aadhaar check by fingerprint: the RD-service apps are played by the package manager and activity results. */
@RunWith(RobolectricTestRunner.class)
public class AadhaarBioAuthenticationActivityTest {
    /**
     * Device-info reply with status READY that names both a DEVICEINFO and a CAPTURE interface; it
     * is reused as the reply for every installed service.
     */
    static final String INFO = "<RDService status=\"READY\" info=\"test scanner\"><Interface id=\"DEVICEINFO\" path=\"in.gov.uidai.rdservice.fp.INFO\"/>"
            + "<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/></RDService>";
    /**
     * As a JUnit rule it is set up and torn down around each test, and the tests read and change
     * its records through server.stand.
     */
    @Rule
    public final TestServer server = new TestServer();
    Application app;
    /**
     * Assigned by each test before answer or nextScreen runs, since both read intents off this
     * activity's shadow.
     */
    AadhaarBioAuthenticationActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Automatic time and time zone are switched on in the global settings before any test
        // builds the activity.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Opens the Room database on the application before any screen touches it.
        ApplicationRoomDatabase.getDatabase(RuntimeEnvironment.getApplication());
        // Sets is_staff_aadhar_checked to true on the school record whose organization_id is 101.
        server.stand.find("schools", "organization_id", 101).addProperty("is_staff_aadhar_checked", true);
    }

    /** An RD-service app on the phone that answers the INFO and CAPTURE intents. */
    void installRdService(String packageName) {
        // One activity per package, added only if absent, so a second call for the same package
        // adds filters but no second activity.
        ComponentName activity = new ComponentName(packageName, packageName + ".RdActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        // Each action gets a filter with CATEGORY_DEFAULT, which implicit activity resolution
        // requires, so a query for either action finds this package.
        for (String action : new String[]{RdDeviceManager.ACTION_INFO, RdDeviceManager.ACTION_CAPTURE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
    }

    /** The RD app the screen started answers with result and extra. */
    Intent answer(String action, String extra, String xml) {
        // Takes the oldest unconsumed for-result intent, so answers must follow the order the
        // screen started them in; if nothing was started, reading .intent throws.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Checking the action first makes an out-of-order answer fail here rather than feeding XML
        // to the wrong callback.
        assertEquals(action, request.getAction());
        // Returns RESULT_OK with the XML under the given key, and hands back the request so the
        // caller can inspect its package and extras.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(extra, xml));
        return request;
    }

    /** The next screen the activity started, past the RD-service intents. */
    Intent nextScreen() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Intents without a component are the implicit RD-service ones and are skipped; the loop
        // returns null once the queue runs dry, so null means no explicit screen was started.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    /**
     * errInfo is "Capture Success" only for errCode "0" and "Device not ready" otherwise; for
     * example, pid("720", "") gives errCode 720, errInfo Device not ready and no Data element.
     */
    static String pid(String errCode, String data) {
        return "<PidData><Resp errCode=\"" + errCode + "\" errInfo=\"" + (errCode.equals("0") ? "Capture Success" : "Device not ready")
                + "\" fCount=\"1\" fType=\"0\" nmPoints=\"30\" qScore=\"80\"/><Skey ci=\"20250101\">a2V5</Skey><Hmac>aG1hYw==</Hmac>"
                + data + "</PidData>";
    }

    @Test
    public void aScannedFingerprintVerifiesAndTheFaceCaptureFollows() throws Exception {
        // Two services are installed, but the spinner count below shows that only one of them is
        // taken up.
        installRdService("com.mantra.rdservice");
        installRdService("com.example.unlisted.rdservice");
        Intent intent = AadhaarAuthenticationActivityTest.aadhaarModeFromList("Anita Das", R.id.layout_biometric);
        screen = Robolectric.buildActivity(AadhaarBioAuthenticationActivity.class, intent).setup().get();
        screen.findViewById(R.id.card_scan).performClick();
        // The scan tap queried both installed services, so two INFO requests are waiting and are
        // answered in turn.
        answer(RdDeviceManager.ACTION_INFO, "RD_SERVICE_INFO", INFO);
        answer(RdDeviceManager.ACTION_INFO, "RD_SERVICE_INFO", INFO);
        Spinner devices = screen.findViewById(R.id.spn_devices);
        // the unlisted service is not offered
        assertEquals(2, devices.getAdapter().getCount());
        // Index 1 is the accepted service; the selection reaches the screen through the spinner's
        // listener, hence the wait on selectedDevice.
        devices.setSelection(1);
        TestServer.await(() -> "com.mantra.rdservice".equals(screen.selectedDevice));
        screen.findViewById(R.id.card_capture).performClick();
        // A success reply (errCode 0) that carries one Data element.
        Intent capture = answer(RdDeviceManager.ACTION_CAPTURE, "PID_DATA", pid("0", "<Data type=\"X\">ZmluZ2Vy</Data>"));
        // The capture intent is addressed to the selected package rather than left to resolution
        // among both installed services.
        assertEquals("com.mantra.rdservice", capture.getPackage());
        assertTrue(capture.getStringExtra("PID_OPTIONS").contains("fCount=\"1\""));
        // The result arrives asynchronously, so the test polls until the success dialog is
        // showing.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aadhaar authentication successful", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK click before the started
        // activities are read.
        shadowOf(getMainLooper()).idle();
        Intent next = nextScreen();
        assertEquals(Staff_Face_Enroll.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_aadhar_verified", false));
        // uuid 2001 is the staff member picked by name from the list.
        assertTrue(server.stand.find("staff", "uuid", 2001).get("is_aadhar_verified").getAsBoolean());
    }

    @Test
    public void noRdServiceOrAFailedCaptureGoesNowhere() {
        // Signs in directly and builds the screen with the extras the mode dialog passes, for
        // staff 2002.
        TestServer.signIn(TestServer.SCHOOL);
        // as the mode dialog starts it
        screen = Robolectric.buildActivity(AadhaarBioAuthenticationActivity.class, new Intent(app, AadhaarBioAuthenticationActivity.class)
                .putExtra("IS_ENROLLED", "0").putExtra("FROM_SCREEN", "STAFF_ENROLLMENT").putExtra("user_id", 2002L)).setup().get();
        // With no RD service installed, the scan tap only shows a toast.
        screen.findViewById(R.id.card_scan).performClick();
        assertEquals("Fingerprint device drivers not found.", ShadowToast.getTextOfLatestToast());
        // The service is installed on the same open screen, and the second tap then reaches the
        // INFO query.
        installRdService("com.secugen.rdservice");
        screen.findViewById(R.id.card_scan).performClick();
        answer(RdDeviceManager.ACTION_INFO, "RD_SERVICE_INFO", INFO);
        ((Spinner) screen.findViewById(R.id.spn_devices)).setSelection(1);
        TestServer.await(() -> "com.secugen.rdservice".equals(screen.selectedDevice));
        screen.findViewById(R.id.card_capture).performClick();
        // errCode 720 gives errInfo Device not ready, which the toast shows after the ERROR INFO
        // prefix.
        answer(RdDeviceManager.ACTION_CAPTURE, "PID_DATA", pid("720", ""));
        assertEquals("ERROR INFO : Device not ready", ShadowToast.getTextOfLatestToast());
        // No explicit screen is started, and staff 2002 gets no is_aadhar_verified property.
        assertNull(nextScreen());
        assertTrue(!server.stand.find("staff", "uuid", 2002).has("is_aadhar_verified"));
    }

    @Test
    public void aScannerNamingOneInterfaceIsStillOffered() {
        TestServer.signIn(TestServer.SCHOOL);
        installRdService("com.mantra.rdservice");
        screen = Robolectric.buildActivity(AadhaarBioAuthenticationActivity.class, new Intent(app, AadhaarBioAuthenticationActivity.class)
                .putExtra("IS_ENROLLED", "0").putExtra("FROM_SCREEN", "STAFF_ENROLLMENT").putExtra("user_id", 2002L)).setup().get();
        screen.findViewById(R.id.card_scan).performClick();
        // The reply names only the CAPTURE interface and no DEVICEINFO, yet the spinner has the
        // same two entries as when both are named.
        answer(RdDeviceManager.ACTION_INFO, "RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"test scanner\">"
                + "<Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\"/></RDService>");
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spn_devices)).getAdapter().getCount());
    }
}
