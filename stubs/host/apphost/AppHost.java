/*
 * Stand-in host: runs the app's screens inside Robolectric (in place of a device) against the stand-in server
 * (stubserver.StubServer). It starts a screen, waits until the calls it made have been answered and delivered,
 * follows the screens it opens, hands results back, and prints what a screen shows. Used by StartApp and the tests.
 */
package apphost;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    /** Requests the app has begun (every HttpURLConnection asks the proxy selector once), answered or not. */
    private static final AtomicInteger STARTED = new AtomicInteger();

    static {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                STARTED.incrementAndGet();
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private AppHost() {
    }

    /** Starts the screen of the intent's component with the stand-in server up, and waits until it settles. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        StubServer.start();
        // Frames come one vsync apart as the app's clock moves: the loading dialog's endless spin would otherwise
        // draw frame after frame for ever.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * Runs the main looper until the app's calls to the stand-in have been answered and nothing is left to do. A call
     * begun and not yet answered holds it up to 3 s more (a call to a stopped server is never answered).
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        int started = STARTED.get();
        int handledBefore = StubServer.handled();
        int seen = handledBefore + started;
        while (System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(16));
            sleep(25);
            int handled = StubServer.handled();
            int events = handled + STARTED.get();
            long quiet = STARTED.get() - started > handled - handledBefore ? 3000 : 400;
            if (events != seen || StubServer.busy() || !looper.isIdle()) {
                seen = events;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > quiet) {
                return;
            }
        }
    }

    /** Moves the app's clock on (delayed posts such as the splash's 2 s wait), then settles. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Starts the next screen that {@code from} has opened, or returns null when it opened none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen's name and the texts it shows, in layout order. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                sb.append("  ").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
