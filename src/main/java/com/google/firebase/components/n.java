package com.google.firebase.components;

import com.google.android.gms.common.internal.z;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class n implements com.google.firebase.a.c, com.google.firebase.a.d {
    /**
     * Maps each event type to its handlers, and each handler to the executor it is run on.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> a = new HashMap<>();
    /**
     * Holds events published before a() runs. It is set to null after they are delivered, and a
     * null here is what switches publishing to direct dispatch.
     */
    private Queue<com.google.firebase.a.a<?>> b = new ArrayDeque<>();
    private final Executor c;

    n(Executor executor) {
        c = executor;
    }

    /**
     * The entry set is a view of a ConcurrentHashMap, so iterating it after this lock is released
     * does not throw if handlers change meanwhile.
     */
    private synchronized Set<Map.Entry<com.google.firebase.a.b<Object>, Executor>> b(com.google.firebase.a.a<?> event) {
        Map<com.google.firebase.a.b<Object>, Executor> handlers = a.get(event.a());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    // Delivers the events queued so far; afterwards events are dispatched directly.
    final void a() {
        Queue<com.google.firebase.a.a<?>> queue = null;
        // The queue is taken under the lock but delivered outside it, so handlers never run while
        // holding this monitor. A second call finds null and does nothing.
        synchronized (this) {
            if (b != null) {
                queue = b;
                b = null;
            }
        }
        if (queue != null) {
            for (com.google.firebase.a.a<?> event : queue) {
                a(event);
            }
        }
    }

    public void a(com.google.firebase.a.a<?> event) {
        z.a(event);
        synchronized (this) {
            if (b != null) {
                b.add(event);
                return;
            }
        }
        for (Map.Entry<com.google.firebase.a.b<Object>, Executor> entry : b(event)) {
            // Each handler is handed to the executor it was registered with, not run on the
            // caller's thread by this class.
            entry.getValue().execute(() -> ((com.google.firebase.a.b) entry.getKey()).a(event));
        }
    }
}
