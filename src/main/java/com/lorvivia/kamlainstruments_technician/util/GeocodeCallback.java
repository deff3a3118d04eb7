/*
 * Callback that receives a geocoding result as a string map.
 */
package com.lorvivia.kamlainstruments_technician.util;

import java.util.Map;

public interface GeocodeCallback {
    void onGeocoded(Map<String, String> response);
}
