/*
 * Keeps one shared instance that wraps an AppMeasurement and passes events and user properties on
 * to it. Callers get the instance through a(Context), then call either a overload. Each overload
 * runs checks from the internal b class and calls AppMeasurement only when every check it runs
 * returns true.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements a {
    /**
     * Volatile so that a thread reading it outside the lock in a(Context) sees either null or a
     * fully built instance.
     */
    private static volatile a instance;
    private final AppMeasurement appMeasurement;
    final Map<String, Object> a;

    private b(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    // Lazily creates the shared instance (double-checked locking).
    public static a a(Context context) {
        Preconditions.checkNotNull(context);
        // Only the first call that gets past the null test builds the instance from its context;
        // later calls return that same instance and use their context only for these null checks.
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (a.class) {
                if (instance == null) {
                    instance = new b(AppMeasurement.getInstance(context));
                }
            }
        }
        return instance;
    }

    @Override
    public void a(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one, so the checks and logEventInternal always get a
        // Bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The event is only logged when origin, name and parameters all pass validation.
        if (com.google.firebase.analytics.connector.internal.b.a(origin)
                && com.google.firebase.analytics.connector.internal.b.a(name, bundle)
                && com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
            this.appMeasurement.logEventInternal(origin, name, bundle);
        }
    }

    @Override
    public void a(String origin, String name, Object value) {
        // The && chain stops at the first false check; value itself is not checked here.
        if (com.google.firebase.analytics.connector.internal.b.a(origin)
                && com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
            this.appMeasurement.setUserPropertyInternal(origin, name, value);
        }
    }
}
