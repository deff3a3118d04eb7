/*
 * Turns a Directions API JSON response into lists of map points. parseRoutes walks routes, legs
 * and steps, and hands each step's encoded polyline string to decodePolyline. Every decoded point
 * is appended, as a map with "lat" and "lng" strings, to one flat path per route. decodePolyline
 * works through the string character by character, keeping running latitude and longitude totals.
 */
package com.lorvivia.kamlainstruments_technician.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsParser {
    /**
     * Decodes polyline which is encoded by google with an algorithm.
     *
     * @param poly encoded polyline
     * @return List of LatLng points representing polyline
     */
    private List<LatLng> decodePolyline(String poly) {

        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0, len = poly.length();
        // Running totals in units of 1e-5 degrees; each encoded point stores only its change from
        // the previous point.
        int lat = 0, lng = 0;

        // Each pass decodes one latitude/longitude pair. A string cut off mid-pair makes charAt
        // throw StringIndexOutOfBoundsException.
        while (index < len) {
            int shift = 0, result = 0;
            int value;
            // After subtracting 63, each character carries 5 bits, stacked low bits first. A value
            // of 0x20 or more means another chunk follows. Example: chunks 0x21 then 0x01 give 1 |
            // (1 << 5) = 33.
            do {
                value = poly.charAt(index++) - 63;
                result |= (value & 0x1F) << shift;
                shift += 5;
            } while (value >= 0x20);
            // The lowest bit holds the sign: a result of 4 gives +2, and a result of 3 gives ~1 =
            // -2.
            int deltaLat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lat += deltaLat;

            shift = result = 0;

            do {
                value = poly.charAt(index++) - 63;
                result |= (value & 0x1F) << shift;
                shift += 5;
            } while (value >= 0x20);
            int deltaLng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += deltaLng;

            // Dividing by 100000 restores degrees; for example, a running total of 3850000 becomes
            // 38.5.
            LatLng p = new LatLng(((double) lat / 100000), ((double) lng / 100000));
            points.add(p);
        }

        return points;
    }

    /**
     * Method parses json data from Google Directions API JSON responce
     *
     * @param jObject JSON data from Google Directions API
     * @return List of Routes which is containing List of points
     */
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {

        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = null;
        JSONArray jLegs = null;
        JSONArray jSteps = null;

        try {

            jRoutes = jObject.getJSONArray("routes");
            /** Traversing all routes */
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                // One path gathers the points of all legs and steps of the route in order, so leg
                // and step boundaries are not kept.
                List path = new ArrayList<HashMap<String, String>>();
                /** Traversing all legs */
                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
                    /** Traversing all steps */
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = "";
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> stepsList = decodePolyline(polyline);

                        /** Traversing all points */
                        for (int l = 0; l < stepsList.size(); l++) {
                            HashMap<String, String> stepsMap = new HashMap<String, String>();
                            stepsMap.put("lat", Double.toString(stepsList.get(l).latitude));
                            stepsMap.put("lng", Double.toString(stepsList.get(l).longitude));
                            path.add(stepsMap);
                        }
                    }
                }
                // A route is added only after all its steps parse, so a failure mid-route drops
                // that route but keeps the earlier ones.
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // On any exception the routes parsed so far are returned; a missing "routes" key yields an
        // empty list.
        return routes;
    }
}
