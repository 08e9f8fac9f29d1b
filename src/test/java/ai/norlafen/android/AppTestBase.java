package ai.norlafen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.MyPreferences;
import ai.norlafen.android.utils.RSA;
import ai.norlafen.android.utils.Util;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts each test with a fresh app state and a fresh backend stand-in at Constants' base URL.
 * The two seeded users (ids 1 and 2) sign in by their oid.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SEED = "{\"users\":["
            + "{\"email\":\"ann@mail.example\",\"password\":\"Annpass#1\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"phone\":\"5550001111\",\"oid\":\"ann-oid\"},"
            + "{\"email\":\"bob@mail.example\",\"password\":\"Bobpass#1\",\"first_name\":\"Bob\",\"last_name\":\"Ray\",\"phone\":\"5550002222\",\"oid\":\"bob-oid\"}]}";

    protected Context context;
    protected BackendServer backend;
    private Set<Thread> threadsAtStart;

    @Before
    public void resetAppAndBackend() {
        // The app keeps these in static fields, which outlive Robolectric's per-test application.
        ReflectionHelpers.setStaticField(MyPreferences.class, "sInstance", null);
        NorlafenAutofillService.mainPasswordList = new ArrayList<>();
        Constants.userLoginGet = null;
        context = RuntimeEnvironment.getApplication();
        MyPreferences.getInstance(context);
        backend = BackendServer.start(BackendServer.portFromBaseUrl(), SEED);
        threadsAtStart = Thread.getAllStackTraces().keySet();
    }

    @After
    public void stopBackend() {
        // The app's threads end first, so none of them writes into the next test's preferences.
        waitForThreadsStartedSince(threadsAtStart);
        BackendServer.stop();
    }

    /** Signs in as the web sign-in page does: login by oid, stored encrypted, then the cache fetch. */
    protected UserLoginGet signIn(String oid) {
        UserLoginGet login = (UserLoginGet) new NetworkCall().postCallWait(Constants.uRLuserWebViewLogin,
                "{\"oid\":\"" + oid + "\"}", UserLoginGet.class.getName());
        Util.setLoginCredentials(context, EncryptionUtils.encrypt(context, new Gson().toJson(login)));
        return login;
    }

    /**
     * Seeds a credential of owner (an e-mail), its password stored as the app sends it (sealed with
     * the user's key pair), shared with sharedTo unless that is null.
     */
    protected void seedCredential(String owner, String url, String username, String password, String sharedTo) {
        backend.seed("{\"credentials\":[{\"owner\":\"" + owner + "\",\"url\":\"" + url + "\",\"username\":\"" + username
                + "\",\"password\":\"" + RSA.getInstance().encryptWithPublicKey(password, "", context) + "\"}],\"shares\":["
                + (sharedTo == null ? "" : "{\"credential\":0,\"to\":\"" + sharedTo + "\"}") + "]}");
    }

    /** Idles the main looper until the condition holds; the app's requests run on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Advances the main looper's clock, so delayed posts (timers, debounce) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Runs the step, then waits for each plain thread the app started meanwhile, and those they start, to end. */
    protected static void settle(Step step) throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        step.run();
        waitForThreadsStartedSince(before);
    }

    /** Ends when no such thread was alive before the looper last idled, nor is after, so what they posted has run. */
    private static void waitForThreadsStartedSince(Set<Thread> before) {
        for (Thread alive = started(before); ; alive = started(before)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (alive == null && started(before) == null) {
                return;
            }
            if (alive != null) {
                Thread thread = alive;
                waitFor(() -> !thread.isAlive());
            }
        }
    }

    private static Thread started(Set<Thread> before) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Thread-") && !before.contains(t))
                .findFirst().orElse(null);
    }
}
