package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The checks the connector makes before it hands an event or a user property to AppMeasurement,
 * following the naming rules of Firebase Analytics.
 */
public final class b {
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
    private static final Set<String> RESERVED_EVENTS = new HashSet<>(Arrays.asList(
            "ad_activeview", "ad_click", "ad_exposure", "ad_impression", "ad_query", "ad_reward",
            "adunit_exposure", "app_background", "app_clear_data", "app_exception", "app_remove",
            "app_update", "app_upgrade", "error", "first_open", "first_visit", "in_app_purchase",
            "notification_dismiss", "notification_foreground", "notification_open",
            "notification_receive", "os_update", "screen_view", "session_start", "user_engagement"));
    private static final Set<String> RESERVED_USER_PROPERTIES = new HashSet<>(Arrays.asList(
            "first_open_after_install", "first_open_time", "first_visit_time",
            "last_deep_link_referrer", "user_id"));
    private static final int MAX_NAME_LENGTH = 40;
    private static final int MAX_USER_PROPERTY_NAME_LENGTH = 24;
    private static final int MAX_PARAMETERS = 25;
    private static final int MAX_STRING_VALUE_LENGTH = 100;

    private b() {
    }

    // Not empty, at most maxLength long, a letter first, then letters, digits and underscores.
    private static boolean isName(String name, int maxLength) {
        if (name == null || name.isEmpty() || name.length() > maxLength
                || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch != '_' && !(ch < 128 && Character.isLetterOrDigit(ch))) {
                return false;
            }
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    // The origin names the Firebase component that logs: a name of the same form.
    public static boolean a(String origin) {
        return isName(origin, MAX_NAME_LENGTH);
    }

    // At most 25 parameters, each with a valid name and a text value of at most 100 characters.
    public static boolean a(String name, Bundle params) {
        if (params == null) {
            return true;
        }
        if (params.size() > MAX_PARAMETERS) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isName(key, MAX_NAME_LENGTH)) {
                return false;
            }
            Object value = params.get(key);
            if (value instanceof String && ((String) value).length() > MAX_STRING_VALUE_LENGTH) {
                return false;
            }
        }
        return true;
    }

    // The event name is valid and not one that Analytics logs by itself.
    public static boolean a(String origin, String name, Bundle params) {
        return isName(name, MAX_NAME_LENGTH) && !RESERVED_EVENTS.contains(name);
    }

    // The user property name is valid, at most 24 characters long, and not one Analytics sets.
    public static boolean a(String origin, String name) {
        return isName(name, MAX_USER_PROPERTY_NAME_LENGTH) && !RESERVED_USER_PROPERTIES.contains(name);
    }
}
