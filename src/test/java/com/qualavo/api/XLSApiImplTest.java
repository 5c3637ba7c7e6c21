package com.qualavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qualavo.R;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.app.SessionHandler;
import com.qualavo.model.Diary;
import com.qualavo.model.User;
import com.qualavo.stubs.ApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** XLSApiImpl as the app calls it, against the ApiServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XLSApiImplTest {

    private static ApiServer sServer;
    private static int sUsers;

    private XLSApi mApi;
    private SessionHandler mSession;
    private boolean mDone;
    private boolean mSuccess;
    private String mReason;
    private final Callback mCallback = success -> {
        mSuccess = success;
        mDone = true;
    };
    private final CallbackReason mCallbackReason = (success, reason) -> {
        mSuccess = success;
        mReason = reason;
        mDone = true;
    };

    @BeforeClass
    public static void startServer() throws IOException {
        sServer = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        System.setProperty("qualavo.api.url", sServer.getUrl());
        mApi = XLSApiImpl.getInstance(RuntimeEnvironment.getApplication());
        mSession = QualaVoApplication.getInstance().getSessionHandler();
    }

    /** Waits (bounded) for the callback on the main looper and returns its success flag. */
    private boolean await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!mDone && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", mDone);
        mDone = false;
        return mSuccess;
    }

    private void awaitSuccess() throws InterruptedException {
        boolean success = await();
        assertTrue(mReason, success);
    }

    private String register() throws InterruptedException {
        String email = "user" + (++sUsers) + "@example.com";
        mApi.register(email, "secret1", "Ann", "Lee", "FEMALE", "1900-1-1", "0000", "2", "Rex",
                "metric", "170", "metric", "80", "70.5", "Wedding", "60", "1", "0", "no", "3", "1",
                null, "gb", "en", mCallbackReason);
        awaitSuccess();
        return email;
    }

    private static String today(int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void signInAcceptedAndRefused() throws Exception {
        String email = register();
        mSession.saveStringPreference(SessionHandler.TOKEN_KEY, null);
        mSession.setAuthenticatedUser(null);

        mApi.login(email, "wrong", "gb", null, mCallback);
        assertFalse(await());
        assertNull(mSession.getStringPreference(SessionHandler.TOKEN_KEY));

        mApi.login(email, "secret1", "gb", null, mCallback);
        assertTrue(await());
        assertNotNull(mSession.getStringPreference(SessionHandler.TOKEN_KEY));
        assertEquals(email, mSession.authenticatedUser.email);

        mApi.forgot(email, "1", "Rex", mCallback);
        assertFalse(await());
        mApi.forgot(email, "2", "rex", mCallback);
        assertTrue(await());
    }

    @Test
    public void registerThenSignIn() throws Exception {
        String email = register();
        String token = mSession.getStringPreference("token");
        assertNotNull(token);
        User user = mSession.authenticatedUser;
        assertEquals("Ann", user.firstname);
        assertEquals(80.0, user.getStartWeight(), 0.001);
        assertEquals(70.5, user.getTargetWeight(), 0.001);
        assertEquals(80.0, user.getCurrentWeight(), 0.001);
        assertEquals(1, user.week);
        assertEquals(80.0, user.weights.get(0).weight, 0.001);

        mApi.login(email, "secret1", "gb", null, mCallback);
        assertTrue(await());
        assertNotEquals(token, mSession.getStringPreference("token"));

        String second = mSession.getStringPreference("token");
        mApi.logout(second, mCallback);
        assertTrue(await());
        mApi.getUser(second, mCallback);
        assertFalse(await());
        mApi.getUser(token, mCallback);
        assertTrue(await());
    }

    @Test
    public void emailCheckFreeAndTaken() throws Exception {
        mApi.checkEmail("nobody@example.com", mCallbackReason);
        assertTrue(await());

        String email = register();
        mApi.checkEmail(email, mCallbackReason);
        assertFalse(await());
        assertEquals("This email is already registered", mReason);
    }

    @Test
    public void statusKeepsWhatItDoesNotCarry() throws Exception {
        register();
        String token = mSession.getStringPreference("token");
        mApi.status(token, null, null, "Annie", null, null, null, null, null, null, null, "null",
                null, "null", "null", null, null, null, null, null, null, null, null, null, "gb",
                mCallbackReason);
        awaitSuccess();

        mApi.getUser(token, mCallback);
        assertTrue(await());
        User user = mSession.authenticatedUser;
        assertEquals("Annie", user.firstname);
        assertEquals("Lee", user.lastname);
        assertEquals("170", user.height);
        assertEquals("2", user.securityQuestion);
        assertEquals(3, user.otherProducts);
        assertEquals(80.0, user.getStartWeight(), 0.001);
        assertEquals(70.5, user.getTargetWeight(), 0.001);
    }

    @Test
    public void diaryReadBackAfterSavedDay() throws Exception {
        String email = register();
        String token = mSession.getStringPreference("token");
        sServer.setStartDate(email, today(-9));

        Diary diary = new Diary();
        diary.day = today(0);
        diary.breakfast = "Eggs";
        diary.breakfastProduct = true;
        diary.mood = 3;
        mApi.saveDiaryEntry(token, diary, mCallbackReason);
        awaitSuccess();
        assertEquals("Eggs", mSession.diaryEntry.breakfast);

        mApi.getDiaryEntries(token, mCallback);
        assertTrue(await());
        List<List<Diary>> weeks = mSession.diaryEntries;
        assertEquals(2, weeks.size());
        assertEquals(7, weeks.get(0).size());
        assertEquals(today(-9), weeks.get(0).get(0).day);
        Diary saved = weeks.get(1).get(2);
        assertEquals(today(0), saved.day);
        assertEquals("Eggs", saved.breakfast);
        assertTrue(saved.breakfastProduct);
        assertNull(saved.lunchProduct);
        assertEquals(Integer.valueOf(3), saved.mood);
        assertNull(weeks.get(1).get(1).breakfast);
    }

    @Test
    public void serverErrorGivesVolleyErrorHelperMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, 4);
            exchange.getResponseBody().write("down".getBytes("UTF-8"));
            exchange.close();
        });
        down.start();
        System.setProperty("qualavo.api.url", "http://127.0.0.1:" + down.getAddress().getPort());

        mApi.checkEmail("nobody@example.com", mCallbackReason);
        assertFalse(await());
        assertEquals(app.getString(R.string.server_error), mReason);

        down.stop(0);
        mApi.checkEmail("nobody@example.com", mCallbackReason);
        assertFalse(await());
        assertEquals(app.getString(R.string.no_internet), mReason);
    }
}
