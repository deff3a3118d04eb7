/*
 * Runs a Geocoding API lookup off the main thread and passes the result to the map screen. execute
 * takes one string of the form purpose$$$payload, and doInBackground hands it to geocode. geocode
 * builds the request URL, reads the whole reply and keeps the first result's address and
 * coordinates. onPostExecute passes the map to handleResult, which sets
 * MapsActivity.destinationLatLng and calls onGeocoded, but only for the AddressToLatLng purpose.
 */
package com.lorvivia.kamlainstruments_technician.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.lorvivia.kamlainstruments_technician.MapsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingTask extends AsyncTask {

    protected Map<String, String> geocode(String... params) {

        String purpose_payload = params[0];
        // The dollar signs are escaped so the split is on the literal $$$. For example,
        // "LatLngToAddress$$$12.9,77.6" gives purpose LatLngToAddress and payload 12.9,77.6. A
        // string without $$$ yields one element, and reading index 1 throws.
        String purpose_array[] = purpose_payload.split("\\$\\$\\$");

        String purpose = purpose_array[0];
        String payload = purpose_array[1];
        String encoded_payload = Uri.encode( payload, "utf-8");
        String url = "https://maps.googleapis.com/maps/api/geocode/json?";

        String encodedApiKey = Uri.encode("YOUR_GOOGLE_MAPS_API_KEY", "utf-8");

        Map<String, String> response_parsed = new HashMap<String, String>();

        // Both address purposes query by address, and LatLngToAddress queries by coordinates; any
        // other purpose leaves the URL without parameters.
        if(purpose.equals("USER_AddressToLatLng") || purpose.equals("AddressToLatLng")) {
            url = url + "address=" + encoded_payload + "&key=" + encodedApiKey;
        }else if (purpose.equals("LatLngToAddress")){
            url = url + "latlng=" + encoded_payload + "&key=" + encodedApiKey;
        }

        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();


        InputStream inputStream = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
            // The service answers in UTF-8, so characters are read, not single bytes.
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

            int b;
            while( (b = reader.read()) != -1){
                stringBuilder.append( (char)b );
            }
            reader.close();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the request failed, the buffer is empty and parsing throws JSONException, so the map
        // returned stays empty; it also stays empty for any status other than OK.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
            String status = jsonObject.getString("status");
            if(status.equals("OK")){
                JSONArray results = jsonObject.getJSONArray("results");
                // Only the first match is used. All four puts run after every lookup succeeds, so
                // the map holds all four keys or none.
                JSONObject first = results.getJSONObject(0);
                String formatted_address = first.getString("formatted_address");
                JSONObject geometry = first.getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");
                String lat = location.getString("lat");
                String lng = location.getString("lng");
                response_parsed.put("address", formatted_address);
                response_parsed.put("lat", lat);
                response_parsed.put("lng", lng);
                response_parsed.put("purpose", purpose);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response_parsed;
    }

    protected void handleResult( Map<String, String> response ) {
        super.onPostExecute(response);
        // The map has no purpose when the lookup failed
        if("AddressToLatLng".equals(response.get("purpose"))){
            // USER_AddressToLatLng and LatLngToAddress results go no further than this check. The
            // static field is set before onGeocoded runs.
            MapsActivity.destinationLatLng = new LatLng(Double.valueOf(response.get("lat")), Double.valueOf(response.get("lng")));
            new MapsActivity().onGeocoded(response);
        }
    }

    @Override
    protected Object doInBackground( Object[] params ) {
        // The cast requires execute to be given String arguments.
        return geocode( (String[]) params );
    }

    @Override
    protected void onPostExecute( Object result ) {
        handleResult( (Map<String, String>) result );
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
