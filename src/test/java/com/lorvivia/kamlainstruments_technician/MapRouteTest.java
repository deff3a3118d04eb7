/*
 * Exercises the route to a complaint's address from the complaint screen through to MapsActivity,
 * with a shadowed platform geocoder and a local PortalServer providing destinations.
 * pressMapButton prepares permissions, providers and a last known location, then returns the
 * activity the map button started. assertRoute and tapMovesStart check the drawn route, its marker
 * and how the activity tears down on back. Static MapsActivity fields carry state between tests,
 * so tearDown resets destinationLatLng, and PLACES is cleared before each test.
 */
package com.lorvivia.kamlainstruments_technician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.lorvivia.kamlainstruments_technician.util.GeocodingTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.PortalServer;

@RunWith(AppTestRunner.class)
@Config(shadows = MapRouteTest.KnownPlaces.class)
public class MapRouteTest {
    private static final String ADDRESS = "12 MG Road, Pune";
    private static final LatLng HERE = new LatLng(18.53, 73.85);
    private static final LatLng CUSTOMER = new LatLng(18.5167, 73.8793);
    private PortalServer server;

    /** The platform geocoder, answering from the places a test gives it. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        /**
         * Static, so it is shared by every Geocoder instance in the test; setUp clears it, which
         * means an address resolves only if the current test added it.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
                double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            // A known name answers with a single Address, and any other name with an empty list,
            // never null; max and the bounding box are ignored.
            Address found = PLACES.get(name);
            listener.onGeocode(found == null ? Collections.emptyList() : Collections.singletonList(found));
        }
    }

    /** Asks the geocoding service for an address, as the route does when the platform finds nothing. */
    static class Lookup extends GeocodingTask {
        Map<String, String> of(String address) {
            // Prefixes the address with the fixed tag and returns geocode's field map;
            // geocodingServiceReadsUtf8 reads the address entry from that map.
            return geocode("AddressToLatLng$$$" + address);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PortalServer.start();
        KnownPlaces.PLACES.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // destinationLatLng is static, so without this reset a destination from one test would be
        // visible to the next one.
        MapsActivity.destinationLatLng = null;
    }

    private static Intent pressMapButton(boolean gpsOn) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted here and nowhere else, so checksBeforeTheRoute must open its
        // permission-less MapsActivity before its first call to this method.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HERE.latitude);
        here.setLongitude(HERE.longitude);
        here.setTime(System.currentTimeMillis());
        // The GPS fix at HERE carries the current time; routeFromPlatformGeocoder expects the
        // camera centred on HERE and the route to start there.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Home home = Ui.startHome("tech1", "Technician");
        Ui.openComplaintDetails(home).findViewById(R.id.mapButton).performClick();
        Ui.idle();
        // Returns null when the button starts no activity, which checksBeforeTheRoute relies on
        // when GPS is switched off.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // A tolerance of 1e-5 degrees, roughly a metre, allows for rounding in coordinates that
        // have passed through geocoding or the map.
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    /** Waits for the drawn route and checks that it runs from start to the customer. */
    private static void assertRoute(GoogleMap map, LatLng start) {
        // Only the first polyline is checked: its first point must be start and its last point
        // CUSTOMER, and some marker titled Service Center must sit exactly at CUSTOMER, compared
        // with equals rather than with a tolerance.
        Ui.waitFor(() -> !map.polylines.isEmpty());
        List<LatLng> line = map.polylines.get(0);
        assertNear(start, line.get(0));
        assertNear(CUSTOMER, line.get(line.size() - 1));
        assertTrue(map.markers.stream().anyMatch(m -> "Service Center".equals(m.options.title)
                && m.options.position.equals(CUSTOMER)));
    }

    private static void tapMovesStart(MapsActivity activity) {
        GoogleMap map = MapsActivity.map;
        LatLng tapped = new LatLng(18.50, 73.86);
        map.tap(tapped);
        // Right after the tap the old route must be gone, before the new route from the tapped
        // point has been drawn.
        assertTrue(map.polylines.isEmpty());
        assertRoute(map, tapped);
        // Back must clear both static fields and finish the activity; tearDown's reset of
        // destinationLatLng does not depend on this.
        activity.onBackPressed();
        assertNull(MapsActivity.map);
        assertNull(MapsActivity.destinationLatLng);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routeFromPlatformGeocoder() {
        Address customer = new Address(Locale.US);
        customer.setLatitude(CUSTOMER.latitude);
        customer.setLongitude(CUSTOMER.longitude);
        // The customer's Address is registered under ADDRESS, the same string the intent's
        // destinationAddress extra is expected to carry.
        KnownPlaces.PLACES.put(ADDRESS, customer);
        Intent intent = pressMapButton(true);
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ADDRESS, intent.getStringExtra("destinationAddress"));
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        assertNear(HERE, MapsActivity.map.camera.target);
        assertRoute(MapsActivity.map, HERE);
        tapMovesStart(activity);
    }

    @Test
    public void routeFromGeocodingService() {
        // PLACES is empty here, so the platform geocoder finds nothing; the test waits after
        // create() alone for a destination from the geocoding service before moving on to start
        // and resume.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, pressMapButton(true)).create();
        Ui.waitFor(() -> MapsActivity.destinationLatLng != null);
        assertNear(CUSTOMER, MapsActivity.destinationLatLng);
        assertTrue(!MapsActivity.progressDialog.isShowing());
        controller.start().resume().visible();
        assertRoute(MapsActivity.map, HERE);
        tapMovesStart(controller.get());
        // Location updates stop with the screen.
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // A location listener must be registered while the activity is alive and none may remain
        // after destroy, which shows that the updates are removed when the screen goes away.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void geocodingServiceReadsUtf8() throws Exception {
        String address = "Shivaji Nagar, पुणे";
        server.data().getJSONArray("places").put(new JSONObject().put("address", address).put("lat", 18.53).put("lng", 73.85));
        // Exact equality on a non-ASCII address shows that the service reply is decoded as UTF-8
        // on its way back.
        assertEquals(address, new Lookup().of(address).get("address"));
    }

    @Test
    public void checksBeforeTheRoute() throws Exception {
        // Without a location permission the map closes and turns nothing on.
        Intent noPermission = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("intent_for", "SHOW_PATH_TO_DESTINATION");
        // This runs before any permission has been granted; the activity must finish at once and
        // leave my-location off on the map.
        assertTrue(Robolectric.buildActivity(MapsActivity.class, noPermission).setup().get().isFinishing());
        assertFalse(MapsActivity.map.myLocationEnabled);

        // A provider off offers the location settings instead of the map.
        assertNull(pressMapButton(false));
        // With GPS off, pressMapButton started no activity, and the newest alert dialog must be
        // the one titled Enable GPS.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable GPS", shadowOf(dialog).getTitle().toString());

        // An address no geocoder knows leaves no destination.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("intent_for", "SHOW_PATH_TO_DESTINATION").putExtra("destinationAddress", "1 Nowhere Lane");
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Fifty rounds of 20 ms sleeps with idling give the background geocoding about one second
        // to fail before the tap.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Ui.idle();
        }
        MapsActivity.map.tap(HERE);
        assertEquals("Destination location not available.", Ui.toast());
        assertNull(MapsActivity.destinationLatLng);
        assertTrue(MapsActivity.map.polylines.isEmpty());
        activity.onBackPressed();
    }
}
