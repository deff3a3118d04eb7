/*
 * Drives the analytics connector obtained for the test application and checks what reaches the
 * AppMeasurement log tag. One test sends a valid event and a valid user property and expects
 * exactly those two messages, in order. The other sends origins, names and parameters that each
 * break one naming rule and expects nothing to be logged. setUp clears the shadow log after it
 * gets the connector, so only messages from a test's own calls are counted.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.lorvivia.kamlainstruments_technician.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class ConnectorTest {
    private a connector;

    @Before
    public void setUp() {
        connector = b.a(RuntimeEnvironment.getApplication());
        ShadowLog.clear();
    }

    /**
     * Rebuilds the list from the shadow log on every call, so calling it twice in one test reads
     * the same messages in the same logged order.
     */
    private static List<String> measured() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMeasurement")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static Bundle params(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void validEventAndUserPropertyReachAppMeasurement() {
        connector.a("fcm", "complaint_opened", params("screen", "complaints"));
        connector.a("fcm", "technician_region", "Pune");
        assertEquals(2, measured().size());
        assertEquals("event fcm complaint_opened Bundle[{screen=complaints}]", measured().get(0));
        assertEquals("user property fcm technician_region=Pune", measured().get(1));
    }

    @Test
    public void invalidNamesAreNotLogged() {
        // With null as the third argument Java picks the more specific Bundle overload, so these
        // are event calls; a String third argument, as in the last three calls, selects the user
        // property overload instead.
        connector.a("", "complaint_opened", null);
        connector.a("fcm", "1st_open", null);
        connector.a("fcm", "firebase_open", null);
        connector.a("fcm", "first_open", null);
        connector.a("fcm", "complaint-opened", null);
        connector.a("fcm", "e".repeat(41), null);
        connector.a("fcm", "complaint_opened", params("bad key", "x"));
        connector.a("fcm", "complaint_opened", params("google_screen", "x"));
        connector.a("fcm", "complaint_opened", params("screen", "x".repeat(101)));
        Bundle tooMany = new Bundle();
        // 26 integer parameters, one over the limit of 25; every name and value is otherwise
        // valid, so only the count can cause the refusal.
        for (int i = 0; i < 26; i++) {
            tooMany.putInt("p" + i, i);
        }
        connector.a("fcm", "complaint_opened", tooMany);
        connector.a(null, "technician_region", "Pune");
        connector.a("fcm", "user_id", "tech1");
        connector.a("fcm", "r".repeat(25), "Pune");
        assertEquals(new ArrayList<String>(), measured());
    }
}
