package com.telvevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevex.shop.ShopServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stand-in shop server: a fresh server (and store)
 * for every test, the app's server_url pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer();
        // Set before any activity is built, so every request the app makes in this test goes to
        // this test's fresh server.
        System.setProperty("server_url", server.start());
    }

    @org.junit.After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the seeded user in, as a login would, and returns the token. */
    protected String signIn() {
        String token = server.openSession("1");
        // commit(), not apply(): the token is on disk before the next activity reads "uid".
        context().getSharedPreferences("userInfo", 0).edit().putString("uid", token).commit();
        return token;
    }

    /** The first view under root that shows the text, or null. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a plain view runs no pass; the search
        // is depth-first, the root before its children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** How many java.util.Timer threads are alive (each Timer runs one, named "Timer-n"). */
    protected static long timerThreads() {
        // Counts every such thread in the JVM, so compare counts before and after rather than
        // against a fixed number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), at most 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Checked before each idle, so a condition that already holds returns without running the
        // looper; the 20 ms sleep gives the server's threads time to reply.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
