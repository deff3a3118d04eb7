/*
 * Records in one shared list which executor ran each handler and which payload each handler
 * received. Each test compares that list with the order it expects after subscribe, unsubscribe,
 * publish and a() calls on the bus. Because every executor adds its name and then runs the task
 * immediately, an executor entry followed by a handler entry shows which executor delivered that
 * event.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class EventBusTest {
    private final List<String> log = new ArrayList<>();

    /** Runs each task at once, noting that it went through this executor. */
    private Executor executor(String name) {
        return task -> {
            log.add(name);
            task.run();
        };
    }

    /**
     * Each entry reads name:payload, for example h:first, so a repeated, missing or misrouted
     * event shows up in the compared list.
     */
    private EventHandler<String> handler(String name) {
        return event -> log.add(name + ":" + event.getPayload());
    }

    @Test
    public void queuedEventsWaitForStartThenGoInOrder() {
        n bus = new n(executor("bus"));
        bus.subscribe(String.class, executor("own"), handler("h"));
        bus.subscribe(Integer.class, executor("own"), event -> log.add("wrong type"));
        bus.publish(new Event<>(String.class, "first"));
        bus.publish(new Event<>(String.class, "second"));
        // Both events were published before bus.a(), yet the list must stay empty until that call
        // and must then hold them in publishing order, each run on the own executor; the Integer
        // subscriber must never add its entry.
        assertTrue(log.isEmpty());
        bus.a();
        assertEquals(Arrays.asList("own", "h:first", "own", "h:second"), log);
        bus.publish(new Event<>(String.class, "third"));
        assertEquals(Arrays.asList("own", "h:first", "own", "h:second", "own", "h:third"), log);
    }

    @Test
    public void handlerWithoutExecutorRunsOnTheBusExecutor() {
        n bus = new n(executor("bus"));
        bus.a();
        // This handler is subscribed without its own executor, so the expected bus entry before
        // h:x names the executor passed to the constructor.
        bus.subscribe(String.class, handler("h"));
        bus.publish(new Event<>(String.class, "x"));
        assertEquals(Arrays.asList("bus", "h:x"), log);
    }

    @Test
    public void unsubscribedHandlerGetsNothing() {
        n bus = new n(executor("bus"));
        bus.a();
        EventHandler<String> gone = handler("gone");
        bus.subscribe(String.class, gone);
        bus.subscribe(String.class, executor("own"), handler("kept"));
        bus.unsubscribe(String.class, gone);
        bus.publish(new Event<>(String.class, "x"));
        // Only the kept handler's entries are expected, so unsubscribing one handler of a type
        // must leave the other subscription to that type in place.
        assertEquals(Arrays.asList("own", "kept:x"), log);
    }
}
