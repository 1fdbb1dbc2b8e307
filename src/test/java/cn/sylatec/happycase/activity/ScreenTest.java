/*
 * Base class for the activity tests. Before each test it starts a fresh stub server and resets the
 * database helper; after each test it destroys every screen opened through open and stops the
 * server. The happycase.server property carries the server address, and tests may point it at a
 * broken path in between. Because requests are answered in the background and delivered on the
 * main looper, the helpers poll by idling that looper (waitFor, settle, loaded, waitForToast)
 * instead of sleeping blindly. Other helpers start and read screens, click views, read text,
 * finish WebView pages by hand and unwrap the comment adapter under a header.
 */
package cn.sylatec.happycase.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.provider.HappyCaseDbHelper;
import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.model.UserLoginBean;
import stubserver.StubServer;

/** Screens opened as the app opens them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Intents are built against this application, and the activities it started are read back from
     * its shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();
    StubServer server;
    /**
     * Every controller built by open, so that each one can be destroyed after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Clears the database helper's static instance by reflection, so the next use builds a new
        // helper instead of reusing one from an earlier test.
        Field db = HappyCaseDbHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // Port 0 lets the server pick a free port; its url goes into happycase.server, which tests
        // may change and teardown clears.
        server = StubServer.start(0);
        System.setProperty("happycase.server", server.url());
    }

    @After
    public void stopServer() {
        // Screens are destroyed before the server stops.
        for (ActivityController<?> c : opened) c.destroy();
        server.stop();
        System.clearProperty("happycase.server");
    }

    void login() throws Exception {
        // Logs in with fixed credentials against the stub server and stores the token and user
        // info in the session manager, so later requests run as that user.
        UserLoginBean user = AuthRequests.login(app, "doctor", "password123", null).execute().body();
        SsoSessionManager.getInstance(app).saveToken(user.token);
        SsoSessionManager.getInstance(app).saveUserInfo(user);
    }

    HappyCaseApi api() {
        return ApiFactory.createApi(app);
    }

    <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        // Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return open(screen, intent);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start, resume and visible; idle then runs the
        // work posted meanwhile.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** The next screen the app started, checked to be of the given class. */
    Intent started(Class<?> screen) {
        // Takes the next recorded started intent, so each call consumes one; the call fails if
        // there is none or if it is for another class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent != null && intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms, idling the main looper before each check so that replies posted to it
        // get delivered; the call fails once 5 seconds have passed.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for half a second, for replies that change nothing on the screen. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        // Waits on time alone, so the looper keeps being idled the whole half second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the screen's detail has come (its spinner is hidden). */
    static void loaded(Activity a) throws InterruptedException {
        waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Robolectric never finishes a page by itself; the screens wait for it. */
    static void pageFinished(WebView web) {
        // Calls the WebView client's onPageFinished with the asset base URL, so a screen goes on
        // to its next step as if the page had loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        idle();
    }

    /** The comment adapter a detail screen has put under its header, or null before. */
    @SuppressWarnings("unchecked")
    static <T> T rows(Activity a) {
        ListView list = a.findViewById(R.id.detail_comment_list);
        // Detail lists have header views, so the ListView wraps its adapter in a
        // HeaderViewListAdapter. The wrapped adapter is returned, cast without a check to whatever
        // type the caller assigns it to.
        return list.getAdapter() == null ? null : (T) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
