/*
 * Shows a map with the device's position and, in SHOW_PATH_TO_DESTINATION mode, a destination
 * geocoded from an intent address, with a driving route drawn between them. onCreate geocodes the
 * address, trying the platform Geocoder first and GeocodingTask as a fallback, then requests the
 * map. onMapReady checks location permission, takes the best fix from GpsLocationListener and
 * places the markers. drawRoute builds a Directions API URL; RouteDownloadTask fetches it off the
 * UI thread and passes the JSON to RouteParserTask, which draws a red polyline. The map, markers,
 * coordinates, route list and progress dialog are static fields shared by these steps, and tapping
 * the map moves the origin and redraws.
 */
package com.lorvivia.kamlainstruments_technician;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lorvivia.kamlainstruments_technician.util.DirectionsParser;
import com.lorvivia.kamlainstruments_technician.util.GeocodeCallback;
import com.lorvivia.kamlainstruments_technician.util.GeocodingTask;
import com.lorvivia.kamlainstruments_technician.util.GpsLocationListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GeocodeCallback {
    /**
     * Static, so these values outlive a single activity instance; onBackPressed nulls them when
     * leaving the route view.
     */
    public static GoogleMap map;
    public static Marker currentMarker, destinationMarker;
    /**
     * Holds the route origin. drawRoute clears it before adding, so after each call it holds only
     * the current position.
     */
    public static ArrayList routePoints;
    public static LatLng currentLatLng, destinationLatLng;
    public static ProgressDialog progressDialog;
    List<Address> addresses = new ArrayList<>();
    Geocoder geocoder;
    /**
     * Read from the "intent_for" extra. "SHOW_PATH_TO_DESTINATION" geocodes a destination, and
     * "GET_ADDRESS" makes the back key ask for confirmation.
     */
    private String intentFor, addressText = null;
    /**
     * -1 while the address is unconfirmed, 1 after OK in the confirm dialog.
     */
    private int confirmChoice = -1;
    /**
     * Kept so onDestroy can unregister it from LocationManager.
     */
    private GpsLocationListener currentLocation;

    /**
     * Fetches the Directions JSON off the UI thread, then starts RouteParserTask with it on the UI
     * thread.
     */
    private class RouteDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... url) {
            // Stays empty when downloadUrl throws. The parser's JSONObject constructor then fails
            // and the routes come back null.
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            RouteParserTask parserTask = new RouteParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Turns the Directions JSON into routes of lat/lng string maps through DirectionsParser in the
     * background, then builds the polylines on the UI thread.
     */
    private class RouteParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jsonObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jsonObject = new JSONObject(jsonData[0]);
                DirectionsParser directionsParser = new DirectionsParser();
                routes = directionsParser.parseRoutes(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Nothing to draw when the directions response could not be parsed
            if (result == null)
                return;

            ArrayList<LatLng> points;
            PolylineOptions polyLineOptions = null;

            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                polyLineOptions = new PolylineOptions();

                // Each path is a list of points whose "lat" and "lng" values are decimal strings.
                // For example, {"lat":"12.97","lng":"77.59"} becomes LatLng(12.97, 77.59).
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                polyLineOptions.addAll(points);
                polyLineOptions.width(10.0F);
                polyLineOptions.color(Color.RED);
            }
            // Only the last route's polyline is drawn on the map
            if (polyLineOptions != null)
                map.addPolyline(polyLineOptions);
        }
    }

    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String originStr = "origin=" + origin.latitude + "," + origin.longitude;
        String destinationStr = "destination=" + dest.latitude + "," + dest.longitude;
        String params = originStr + "&" + destinationStr + "&sensor=false&mode=driving";
        String outputFormat = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + outputFormat + "?" + params;
        return url;
    }

    /**
     * Resolves the address to destinationLatLng synchronously with the platform Geocoder, asking
     * for up to 5 matches and keeping the first. The progress dialog is closed here only on a
     * match; otherwise it stays open for the GeocodingTask path, and onGeocoded closes it.
     */
    private void geocodeAddress(String destinationAddress) {
        showProgress("Loading location, please wait..");

        List<Address> geoResults = new ArrayList<>();
        try {
            geoResults = new Geocoder(this).getFromLocationName(destinationAddress, 5);
            if (geoResults != null && geoResults.size() != 0) {
                Address addr = geoResults.get(0);
                destinationLatLng = new LatLng(addr.getLatitude(), addr.getLongitude());
                hideProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the geocoding task when the platform geocoder finds nothing
        if (geoResults == null || geoResults.size() == 0) {
            // The task input joins a command name and the address with "$$$".
            new GeocodingTask().execute(new String[]{"AddressToLatLng" + "$$$" + destinationAddress});
        }
    }

    /**
     * Overwrites the static field, so hideProgress acts on the latest dialog.
     */
    private void showProgress(String msg) {
        progressDialog = new ProgressDialog(this, R.style.CustomDialog);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Reads the whole body line by line and joins the lines without separators. Errors while
     * connecting or reading are printed and give an empty string.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();

            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream and disconnects whether or not reading succeeded.
            if (iStream != null)
                iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Places the red (hue 0) "Service Center" marker and draws the route. Does nothing until
     * destinationLatLng is set.
     */
    private void updateDestinationMarker() {
        if (destinationLatLng != null) {
            if (destinationMarker != null)
                destinationMarker.remove();

            destinationMarker = map.addMarker(new MarkerOptions().position(destinationLatLng).title("Service Center").icon(BitmapDescriptorFactory.defaultMarker(0.0F)));
            drawRoute();
        }
    }

    /**
     * Resets the map, marks the current position in green (hue 120), re-adds the destination
     * marker and starts downloading a route between them. It needs map, routePoints and
     * currentLatLng to be set, so it only runs after onMapReady has found a position.
     */
    private void drawRoute() {
        // When earlier points exist, map.clear() removes every marker and polyline, including the
        // titled marker onMapClick just placed. The untitled marker added below takes its place.
        if (routePoints.size() > 0) {
            routePoints.clear();
            map.clear();
        }
        routePoints.add(currentLatLng);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentLatLng);

        if (routePoints.size() == 1) {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0F));
        }

        map.addMarker(markerOptions);

        if (destinationLatLng != null) {
            if (destinationMarker != null)
                destinationMarker.remove();
            destinationMarker = map.addMarker(new MarkerOptions().position(destinationLatLng).title("Service Center").icon(BitmapDescriptorFactory.defaultMarker(0.0F)));
            // routePoints always holds the origin at this point, so a download starts whenever a
            // destination is known.
            if (routePoints.size() >= 1) {
                LatLng origin = (LatLng) routePoints.get(0);
                LatLng dest = destinationLatLng;
                String url = buildDirectionsUrl(origin, dest);
                RouteDownloadTask downloadTask = new RouteDownloadTask();
                downloadTask.execute(url);
            }
        } else {
            // Tapping the map without a destination only moves the origin marker.
            showToast("Destination location not available.");
        }
    }

    /**
     * Puts addressText in the message. OK confirms and closes the activity; Cancel resets
     * confirmChoice so the back key asks again.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Confirm Address");
        dialogBuilder.setMessage("Do you want to confirm below address as your current location of solar system installation ?" + "\n\n" + addressText + "\n\n" + "Click 'OK' to confirm, else click on 'Cancel' to reselect location.");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmChoice = 1;
                dialogInterface.dismiss();
                finish();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmChoice = -1;
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Called once the map fragment has loaded. Without fine or coarse location permission it shows
     * a toast and closes the activity. With a fix it centres on it and draws any known
     * destination; without one it offers the location settings screen.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please allow this to access your location services.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        map.setMyLocationEnabled(true);

        currentLocation = new GpsLocationListener(this);
        Location currentLocationObject = currentLocation.getBestLocation();

        if (currentLocationObject != null) {
            currentLatLng = new LatLng(currentLocationObject.getLatitude(), currentLocationObject.getLongitude());
            // Zoom 16 shows street-level detail around the fix.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16.0f));
            // The synchronous geocode in onCreate may already have set the destination. If the
            // GeocodingTask fallback is still running, no route is drawn yet.
            updateDestinationMarker();

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng location) {
                    // A tap moves the route origin to the tapped point and redraws the route from
                    // there.
                    currentLatLng = location;
                    if (currentMarker != null)
                        currentMarker.remove();

                    String title = "Your Location";

                    currentMarker = map.addMarker(new MarkerOptions().position(location).title(title).icon(BitmapDescriptorFactory.defaultMarker(120.0F)));
                    drawRoute();
                }
            });
        } else {
            // Without a fix no click listener is attached, so the map gets no markers even after
            // location is enabled.
            AlertDialog.Builder gpsBuilder = new AlertDialog.Builder(this);
            gpsBuilder.setTitle("Enable GPS");
            gpsBuilder.setMessage("This app wants to use location services. \n Enable location services?");
            gpsBuilder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialogInterface.dismiss();
                }
            });
            gpsBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog gpsDialog = gpsBuilder.create();
            gpsDialog.show();
        }
    }

    public void showToast(String message) {
        // Uses the application context, so the toast does not depend on this activity staying
        // open.
        Context context = getApplicationContext();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_layout, null);
        Toast toast = new Toast(context);
        TextView tv = (TextView) layout.findViewById(R.id.custom_toast_message);
        tv.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The geocoded values passed in are not read; this only closes the progress dialog.
     */
    @Override
    public void onGeocoded(Map<String, String> maps) {
        hideProgress();
    }

    /**
     * In GET_ADDRESS mode the back key never closes the activity: it opens the confirm dialog
     * while the address is unconfirmed, and only OK there finishes. In other modes the static
     * state is cleared before finishing, so a later instance starts without old markers or route
     * points.
     */
    @Override
    public void onBackPressed() {
        if (intentFor.equals("GET_ADDRESS")) {
            if (confirmChoice == -1)
                showConfirmDialog();
        } else {
            progressDialog = null;
            destinationLatLng = null;
            currentLatLng = null;
            currentMarker = null;
            destinationMarker = null;
            routePoints = null;
            map = null;

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener that getBestLocation registered keeps taking fixes until it is removed.
        if (currentLocation != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(currentLocation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Created before the map is requested because drawRoute reads its size.
        routePoints = new ArrayList<>();
        geocoder = new Geocoder(this, Locale.getDefault());
        // Must be present, because both branches of onBackPressed and the check below call equals
        // on it.
        intentFor = getIntent().getStringExtra("intent_for");

        if (intentFor.equals("SHOW_PATH_TO_DESTINATION")) {
            String destinationAddress = getIntent().getStringExtra("destinationAddress");
            if (destinationAddress != null && !destinationAddress.isEmpty())
                geocodeAddress(destinationAddress);
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs asynchronously after this, so any synchronous geocode above has already
        // finished by then.
        mapFragment.getMapAsync(this);
    }
}
