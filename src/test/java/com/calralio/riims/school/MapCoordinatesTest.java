/*
 * Robolectric tests of the geofence screen. The first GPS fix after opening is treated as the
 * address and adds no point. After a tap on the add-coordinates card, each fix becomes a boundary
 * point, and a mock fix brings up a dialog that closes the screen. Submitting needs at least one
 * point, sends the boundary to the server and, when the server accepts it, also stores it in
 * preferences. A refusal or a network failure leaves the screen open. Each test gets a fresh
 * server, location permissions and an enabled GPS provider in setUp; tearDown stops the server.
 */
package com.calralio.riims.school;

import android.Manifest;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import com.calralio.riims.R;
import com.calralio.riims.TestServer;
import com.calralio.riims.util.MySharedPreference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapCoordinatesTest {
    /**
     * The shadowed system location manager that fix feeds locations through.
     */
    private LocationManager locationManager;
    /**
     * Not final because refusedOrFailedSubmitKeepsTheScreenAndTheSavedBoundary swaps in a new
     * server; tearDown stops whichever instance the field holds at the end.
     */
    private TestServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Before
    public void setUp() {
        server = TestServer.start();
        // Without both location permissions the screen would not listen for fixes, and fix would
        // have no effect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Sends one GPS location marked as mock or real, timestamped now, then drains the main looper
     * so the screen's listener has handled it before the method returns.
     */
    void fix(double latitude, double longitude, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen, takes the first fix (the address) and opens the add-coordinates panel. */
    MapCoordinates open() {
        // The fix here comes before the add-geofence card is tapped, so it is used for the
        // address; the first test checks that no point results.
        MapCoordinates map = Robolectric.buildActivity(MapCoordinates.class).setup().get();
        fix(26.1445, 91.7362, false);
        map.findViewById(R.id.cv_add_geofence).performClick();
        return map;
    }

    /**
     * The add-coordinates card must be tapped before each fix; a fix without the tap adds no
     * point.
     */
    MapCoordinates addPoint(MapCoordinates map, double latitude, double longitude, boolean mock) {
        map.findViewById(R.id.cv_add_coordinates).performClick();
        fix(latitude, longitude, mock);
        return map;
    }

    @Test
    public void laterFixesBecomeBoundaryPointsAndMockOnesAreRefused() {
        MapCoordinates map = open();
        assertEquals(View.VISIBLE, map.findViewById(R.id.layout_add_coordinates).getVisibility());
        // Zero points confirms that the opening fix was not taken as a boundary point.
        assertEquals(0, map.locations.size());
        addPoint(map, 26.1450, 91.7370, false);
        addPoint(map, 26.1460, 91.7380, false);
        // Points keep the order of the fixes: index 0 holds the first fix and index 1 the second,
        // as the latitude and longitude checks show.
        assertEquals(2, ((RecyclerView) map.findViewById(R.id.rcv_coordinates)).getAdapter().getItemCount());
        assertEquals(26.1460, map.locations.get(1).getLatitude(), 1e-9);
        assertEquals(91.7370, map.locations.get(0).getLongitude(), 1e-9);

        // Remembered so the next check can tell that a new dialog appeared for the mock fix.
        Dialog before = ShadowDialog.getLatestDialog();
        addPoint(map, 26.2, 91.8, true);
        // The mock fix is not added; the list still holds the two real points.
        assertEquals(2, map.locations.size());
        Dialog mock = ShadowDialog.getLatestDialog();
        assertTrue(mock != before && mock.isShowing());
        mock.findViewById(R.id.btn_ok).performClick();
        // Confirming the mock-location dialog finishes the screen.
        assertTrue(map.isFinishing());
    }

    @Test
    public void submitNeedsAPointAndChangingSavedOnesAsksFirst() {
        MapCoordinates map = open();
        // Submitting with zero points only shows a toast.
        map.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please add atleast one coordinate", ShadowToast.getTextOfLatestToast());

        // saved boundaries: the card asks before it clears them
        MySharedPreference prefs = new MySharedPreference(map);
        ArrayList<com.calralio.riims.util.Location> saved = new ArrayList<>();
        // A single empty location is enough for the screen to treat boundaries as already saved.
        saved.add(new com.calralio.riims.util.Location());
        prefs.saveBoundariesList(saved, "BOUNDARIES");
        MapCoordinates again = Robolectric.buildActivity(MapCoordinates.class).setup().get();
        again.findViewById(R.id.cv_add_geofence).performClick();
        // With boundaries saved, the panel stays hidden until the dialog is confirmed.
        assertEquals(View.GONE, again.findViewById(R.id.layout_add_coordinates).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_add_coordinates).getVisibility());
        // Confirming clears the saved boundaries from preferences before new points are taken.
        assertEquals(0, prefs.getBoundariesList("BOUNDARIES").size());
    }

    @Test
    public void submitStoresTheBoundaryOnTheServerAndInThePreferences() throws Exception {
        // Signing in stores the seeded school's ids, which the submit request uses.
        TestServer.signIn(TestServer.SCHOOL);
        // The nested calls run inside out: open, then the first point, then the second.
        MapCoordinates map = addPoint(addPoint(open(), 26.1450, 91.7370, false), 26.1460, 91.7380, false);
        map.findViewById(R.id.btn_submit).performClick();
        // The request finishes in the background, so the test waits for the screen to finish.
        TestServer.await(map::isFinishing);
        assertEquals("Geo coordinates saved", ShadowToast.getTextOfLatestToast());
        // The server should store the boundary under the school's first geo_locations entry, in
        // the order the points were added.
        JsonArray stored = server.stand.find("schools", "organization_id", 101).getAsJsonArray("geo_locations")
                .get(0).getAsJsonObject().getAsJsonArray("boundaries");
        assertEquals(2, stored.size());
        assertEquals(26.1460, stored.get(1).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        MySharedPreference prefs = new MySharedPreference(map);
        assertEquals(2, prefs.getBoundariesList("BOUNDARIES").size());
        // The screen also writes the new geolocation text into GEOLOCATIONS, with the boundary
        // points inside.
        JSONArray boundaries = new JSONArray(prefs.getPref("GEOLOCATIONS")).getJSONObject(0).getJSONArray("boundaries");
        assertEquals(91.7370, boundaries.getJSONObject(0).getDouble("longitude"), 1e-9);
    }

    @Test
    public void refusedOrFailedSubmitKeepsTheScreenAndTheSavedBoundary() {
        TestServer.signIn(TestServer.SCHOOL);
        MySharedPreference prefs = new MySharedPreference(RuntimeEnvironment.getApplication());
        // Overwrites the school id from sign-in so the server refuses the save with its own
        // message.
        prefs.setPref("SCHOOL_ID", "999");
        MapCoordinates map = addPoint(open(), 26.1450, 91.7370, false);
        map.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> "This school is not yours".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(map.isFinishing());
        // After a refusal, nothing is written to the saved boundaries.
        assertEquals(0, prefs.getBoundariesList("BOUNDARIES").size());

        // With the server stopped, the next submit fails, and the toast shows the error, which
        // names the local host.
        server.stop();
        map.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        assertFalse(map.isFinishing());
        // Starting a new server gives tearDown a running instance to stop.
        server = TestServer.start();
    }

    @Test
    public void submitWithNoStoredGeofenceTextStillSavesAndCloses() {
        TestServer.signIn(TestServer.SCHOOL);
        // Empties the stored geolocation text before submitting, and the save must still finish
        // and close the screen.
        new MySharedPreference(RuntimeEnvironment.getApplication()).setPref("GEOLOCATIONS", "");
        MapCoordinates map = addPoint(open(), 26.1450, 91.7370, false);
        map.findViewById(R.id.btn_submit).performClick();
        TestServer.await(map::isFinishing);
        assertEquals("Geo coordinates saved", ShadowToast.getTextOfLatestToast());
    }
}
