package com.google.firebase.analytics.connector;

import android.os.Bundle;

/**
 * Connector through which Firebase components log analytics events and set user properties.
 */
public interface a {
    // Logs the event name with its parameters, on behalf of origin.
    void a(String origin, String name, Bundle bundle);

    // Sets the user property name to value, on behalf of origin.
    void a(String origin, String name, Object value);
}
