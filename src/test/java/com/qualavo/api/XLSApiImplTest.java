/*
 * Runs the app's API client against a local HTTP server that refuses every request, then against
 * no server at all, and checks the reason strings that the callback reports. One CallbackReason
 * instance records each answer in fields. await runs the main looper until that callback has
 * fired, and then resets the done flag so the same callback can serve the next call. The base URL
 * reaches the client through the qualavo.api.url system property.
 */
package com.qualavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qualavo.R;
import com.qualavo.model.Diary;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** XLSApiImpl as the app calls it, against a server that fails. */
@RunWith(RobolectricTestRunner.class)
public class XLSApiImplTest {

    /**
     * Set by the callback and reset by await, so each await waits for a fresh answer.
     */
    private boolean mDone;
    private boolean mSuccess;
    private String mReason;
    private final CallbackReason mCallbackReason = (success, reason) -> {
        mSuccess = success;
        mReason = reason;
        mDone = true;
    };

    /** Waits (bounded) for the callback on the main looper and returns its success flag. */
    private boolean await() throws InterruptedException {
        // Gives up after ten seconds, so a callback that never comes fails the test instead of
        // hanging it.
        long deadline = System.currentTimeMillis() + 10000;
        while (!mDone && System.currentTimeMillis() < deadline) {
            // Runs the main looper's queued tasks, where the client delivers its callbacks, in
            // between short sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", mDone);
        mDone = false;
        return mSuccess;
    }

    @Test
    public void serverErrorGivesVolleyErrorHelperMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XLSApi api = XLSApiImpl.getInstance(app);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // Every other path answers 503 with the 4-byte body "down".
            exchange.sendResponseHeaders(503, 4);
            exchange.getResponseBody().write("down".getBytes("UTF-8"));
            exchange.close();
        });
        // A refusal without a JSON message, as a plain web server sends it
        down.createContext("/diary", exchange -> {
            // The 9-byte "Not Found" text is sent without any JSON.
            exchange.sendResponseHeaders(404, 9);
            exchange.getResponseBody().write("Not Found".getBytes("UTF-8"));
            exchange.close();
        });
        down.start();
        System.setProperty("qualavo.api.url", "http://127.0.0.1:" + down.getAddress().getPort());

        api.checkEmail("nobody@example.com", mCallbackReason);
        assertFalse(await());
        // A 503 gives the server error message.
        assertEquals(app.getString(R.string.server_error), mReason);
        api.saveDiaryEntry("token", new Diary(), mCallbackReason);
        assertFalse(await());
        // A plain-text 404 also gives the server error message.
        assertEquals(app.getString(R.string.server_error), mReason);

        down.stop(0);
        api.checkEmail("nobody@example.com", mCallbackReason);
        // With the server stopped the connection is refused, and the reason becomes the no
        // internet message.
        assertFalse(await());
        assertEquals(app.getString(R.string.no_internet), mReason);
    }
}
