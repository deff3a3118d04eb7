/*
 * Routes events to handlers registered per event class, and each handler runs on the executor it
 * was registered with. Events published before a() is called are held in a queue. a() hands that
 * queue to publish once, and from then on publish dispatches at once. The outer map and the queue
 * are guarded by this object's monitor. Each per-type map is a ConcurrentHashMap, so publish can
 * iterate it after releasing the lock.
 */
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
     * Keyed by the exact Class passed to subscribe; each handler maps to the executor it should
     * run on.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlersByType = new HashMap<>();
    /**
     * Non-null until a() takes it; null is the signal that publish should dispatch directly.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    private final Executor defaultExecutor;

    n(Executor executor) {
        defaultExecutor = executor;
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> handlers = handlersByType.get(event.getType());
        // Returns a live view of the per-type map, not a copy. Lookup uses the event's exact type,
        // so a handler subscribed to a supertype is not found.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!handlersByType.containsKey(type)) {
            handlersByType.put(type, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler again for a type replaces its executor instead of adding a
        // second entry.
        handlersByType.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (!handlersByType.containsKey(type)) {
            return;
        }
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlersByType.get(type);
        handlers.remove(handler);
        if (handlers.isEmpty()) {
            // Drops the emptied per-type map, so getHandlers falls back to the empty set.
            handlersByType.remove(type);
        }
    }

    // Delivers the events queued so far; afterwards events are dispatched directly.
    final void a() {
        Queue<Event<?>> queue = null;
        synchronized (this) {
            if (pendingEvents != null) {
                queue = pendingEvents;
                // Swapping in null under the lock means a second call finds nothing and returns.
                // Any publish after this point skips the queue.
                pendingEvents = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                // pendingEvents is already null here, so each queued event goes straight to its
                // handlers, in the order it was queued.
                publish(event);
            }
        }
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // Each handler runs through its own executor, so publish may return before any handler
            // has run.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }
}
