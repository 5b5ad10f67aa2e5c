package com.solsano.mlyx;

import android.app.Application;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement shop server for the tests, fresh from its seed for each test, and a wait for asynchronous answers.
 */
public final class TestServer {
    private static ShopServer server;
    private static Application testApplication;

    private TestServer() {
    }

    /**
     * The running server. The first call in a test (a new application) starts it afresh and gives the test
     * a fresh EventBus, since activities of earlier tests stay registered.
     */
    public static synchronized ShopServer start() {
        // The same application object means the same test, so the running server is kept.
        if (server != null && testApplication == RuntimeEnvironment.getApplication()) {
            return server;
        }
        try {
            // Clears EventBus's static default instance by reflection, so the next getDefault
            // builds a new bus.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // A server left from an earlier test is stopped before a fresh one is started from its
            // seed.
            if (server != null) {
                server.stop();
            }
            server = new ShopServer();
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Records which test this server belongs to.
        testApplication = RuntimeEnvironment.getApplication();
        return server;
    }

    /**
     * Runs the main looper, its clock moving on (the app posts delayed work, e.g. HttpTask's request 100 ms after
     * its dialog), until the condition holds (HTTP answers arrive on background threads).
     */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after 30 s of real time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Advances the clock 50 ms each round so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // A short real pause gives background threads time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
