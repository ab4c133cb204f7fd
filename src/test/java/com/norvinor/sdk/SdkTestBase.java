package com.norvinor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.host.GameHost;
import com.norvinor.sdk.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Each test gets its own server stand-in, seeded afresh, and player u1001 logged in as the host
 * game does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameHost.startServer();
        // Login comes after the server starts. Tests that need another player call logIn again,
        // which replaces this one.
        GameHost.logIn("u1001", "t1001", "c1001", "小号一");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        GameHost.waitUntil(condition);
    }

    /** Runs what the main looper has queued, as the screen does before the player acts again. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(final String text) throws InterruptedException {
        // Only the latest toast is compared, so an earlier toast with the same text also satisfies
        // the wait unless toasts are reset first.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String id) {
        // The unchecked cast returns the view as whatever type the caller assigns; a wrong type
        // fails at the caller with a ClassCastException.
        return (V) activity.findViewById(ResourceUtil.getId(activity, id));
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static Intent intent(Class<?> screen) {
        // An explicit intent on the application context with no extras; callers add their own.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }
}
