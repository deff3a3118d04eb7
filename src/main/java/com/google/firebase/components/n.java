package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class n implements Subscriber, Publisher {
    /**
     * Maps each event type to its handlers, and each handler to the executor it is run on.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
    /**
     * Holds events published before a() runs. It is set to null after they are delivered, and a
     * null here is what switches publishing to direct dispatch.
     */
    private Queue<Event<?>> b = new ArrayDeque<>();
    private final Executor c;

    n(Executor executor) {
        c = executor;
    }

    /**
     * The entry set is a view of a ConcurrentHashMap, so iterating it after this lock is released
     * does not throw if handlers change meanwhile.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = a.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!a.containsKey(type)) {
            a.put(type, new ConcurrentHashMap<>());
        }
        a.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, c, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (!a.containsKey(type)) {
            return;
        }
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = a.get(type);
        handlers.remove(handler);
        if (handlers.isEmpty()) {
            a.remove(type);
        }
    }

    // Delivers the events queued so far; afterwards events are dispatched directly.
    final void a() {
        Queue<Event<?>> queue = null;
        // The queue is taken under the lock but delivered outside it, so handlers never run while
        // holding this monitor. A second call finds null and does nothing.
        synchronized (this) {
            if (b != null) {
                queue = b;
                b = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (b != null) {
                b.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : b(event)) {
            // Each handler is handed to the executor it was registered with, not run on the
            // caller's thread by this class.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }
}
