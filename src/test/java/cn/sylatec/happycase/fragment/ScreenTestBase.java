/*
 * Shared setup and waiting helpers for the Robolectric screen tests. Before each test a StubServer
 * is started and its address goes into the happycase.server system property. After the test the
 * server stops and the property is cleared, so a test that repoints it cannot affect the next one.
 * The main looper stays paused, so every helper advances it itself in 20 ms or 50 ms steps, while
 * real sleeps give server replies on other threads time to arrive.
 */
package cn.sylatec.happycase.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.sylatec.happycase.R;
import stubserver.StubServer;

/** Screens of the app against the replacement server, driven on Robolectric's paused main looper. */
abstract class ScreenTestBase {
    /**
     * The single application Robolectric builds for the test; nextStarted reads started intents
     * from its shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("happycase.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("happycase.server");
    }

    /** Runs the main looper a frame at a time (so replies arrive and views get laid out) until done. */
    static void until(Callable<Boolean> done) throws Exception {
        // A wall-clock deadline, because replies come on other threads and simulated looper time
        // alone cannot bound the wait.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs everything posted within 20 ms of simulated time before the check. The real
            // sleep after it lets background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** A few frames, for replies that change nothing visible yet or layouts after a change. */
    static void frames() throws Exception {
        // Five passes give about 100 ms of simulated time and 100 ms of real time, with no
        // condition checked.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Takes the oldest unread started intent and fails if it targets another class. Each call
     * consumes one intent, so calls must follow the order in which the screens were started.
     */
    Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first view of a type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        // A matching ViewGroup is returned before its children are searched. Null means no view
        // under root has the type.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list on screen once it holds at least min rows (header and footer included). */
    static ListView listWithRows(View root, int id, int min) throws Exception {
        until(() -> {
            ListView list = root.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= min;
        });
        // Looked up again after the wait, because the list found inside the lambda cannot be
        // passed out of it.
        return root.findViewById(id);
    }

    /** Taps tab i of the tab strip and lets the pager scroll there; returns the page in view. */
    static View showTab(Activity activity, int i) {
        // The first child of the tabs view is taken as the strip holding one view per tab, so i
        // counts tabs from 0.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(i).performClick();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor into an offscreen bitmap on each step runs the pager's scroll
        // computation, which is what moves it toward the tapped page.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Stops when the scroll offset reaches i page widths, or after 40 steps of 50 ms. For
        // example, tab 2 on a 480-pixel pager needs a scroll of 960.
        for (int k = 0; k < 40 && pager.getScrollX() != i * pager.getWidth(); k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
        return pageAt(pager, pager.getScrollX());
    }

    /**
     * Returns the child whose left edge equals the scroll offset, which is the page in view.
     * Otherwise it throws AssertionError with the offset in the message.
     */
    static View pageAt(ViewPager pager, int left) {
        for (int k = 0; k < pager.getChildCount(); k++) {
            if (pager.getChildAt(k).getLeft() == left) return pager.getChildAt(k);
        }
        throw new AssertionError("no page at " + left);
    }
}
