package com.calralio.riims;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calralio.riims.signup.AssamGovStaffLogin;
import com.calralio.riims.signup.BrandingScreen;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import server.ServerStandIn;

/**
 * Shared test support: the server stand-in (stubs/host/server) in-process on a free loopback port.
 * <pre>
 *   {@literal @}Rule public final TestServer server = new TestServer();   // runs the stand-in for each test
 *   server = TestServer.start();      // or by hand: sets System property riims.port, which the keys stand-in reads
 *   server.stop();
 *   Intent home = server.signIn(TestServer.SCHOOL);   // department choice + login through the app's screens
 *   TestServer.await(() -> condition);               // idles the main looper until it holds (10 s at most)
 * </pre>
 * Seeded logins {user ID, password}: SCHOOL (role 1, school 101), STAFF (role 2, staff uuid 2001),
 * FIRST_LOGIN (role 2, staff uuid 2002, mobile 9000002002, password not yet updated: login leads to
 * UpdatePassword), OFFICER (role 3: web home). {@link #stand} gives the stand-in itself: its kept
 * state (stand.data(): users, staff, students, sections, staff_attendance, leaves ...) and file store.
 */
public final class TestServer extends ExternalResource {

    public static final String[] SCHOOL = {"ghs101", "School@101"};
    public static final String[] STAFF = {"T2001", "Staff@2001"};
    public static final String[] FIRST_LOGIN = {"T2002", "Staff@2002"};
    public static final String[] OFFICER = {"deo7", "Officer@7"};

    /** The running stand-in. */
    public ServerStandIn stand;

    /** Starts the stand-in on a free port and points the app at it (System property riims.port); starts the manifest's library providers. */
    public static TestServer start() {
        TestServer server = new TestServer();
        server.before();
        return server;
    }

    @Override
    protected void before() {
        stand = new ServerStandIn().start(0);
        System.setProperty("riims.port", String.valueOf(stand.port()));
        host.ManifestProviders.start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        stand.stop();
    }

    /** Idles the main looper (sleeping 50 ms between rounds) until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Chooses the first department on BrandingScreen (config, department list, branding, app
     * settings) and returns the started login screen's intent.
     */
    public static Intent chooseDepartment() {
        Activity branding = Robolectric.buildActivity(BrandingScreen.class).setup().get();
        RecyclerView list = branding.findViewById(R.id.rcv_clients);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.layout_item).performClick();
        return next(branding);
    }

    /** Chooses the department, logs in with {user ID, password} and returns the intent of the screen the login opened. */
    public static Intent signIn(String[] login) {
        Intent intent = chooseDepartment();
        Activity screen = Robolectric.buildActivity(AssamGovStaffLogin.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_username)).setText(login[0]);
        ((EditText) screen.findViewById(R.id.et_password)).setText(login[1]);
        screen.findViewById(R.id.createlogin).performClick();
        return next(screen);
    }

    /** Waits for the screen to start another and returns that intent. */
    public static Intent next(Activity screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }
}
