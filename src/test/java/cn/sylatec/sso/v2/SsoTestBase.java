/*
 * Shared setup and helpers for the SSOActivity tests. Before each test it starts a stub server,
 * puts its url in happycase.server and nulls the SsoSessionManager singleton. start then builds
 * the activity, and the helpers find views by id in whatever screen is current. Network replies
 * arrive on another thread, so the helpers poll the main looper with waitFor instead of idling
 * once. After each test the activity is destroyed, the server is stopped and the property is
 * cleared.
 */
package cn.sylatec.sso.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.fragment.CaptchaDialog;
import stubserver.StubServer;

/** Starts the replacement server and SSOActivity as the app does, and drives its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class SsoTestBase {
    protected StubServer server;
    /**
     * Replaced on every start, so after a second start these refer to the new activity only.
     */
    protected ActivityController<SSOActivity> controller;
    protected SSOActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("happycase.server", server.url());
        Field instance = SsoSessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the singleton keeps a token or captcha flag from an earlier test out of this
        // one.
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        if (controller != null) controller.destroy();
        server.stop();
        System.clearProperty("happycase.server");
    }

    protected SsoSessionManager session() {
        return SsoSessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts SSOActivity with the given boolean extras set. */
    protected void start(String... extras) {
        // A second start destroys the first activity, so only one SSOActivity is alive at a time.
        if (controller != null) controller.destroy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SSOActivity.class);
        // Each name becomes an extra set to true; with no names the activity opens in its plain
        // login mode.
        for (String extra : extras) intent.putExtra(extra, true);
        controller = Robolectric.buildActivity(SSOActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network replies come in from OkHttp's thread. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after every idle, and the test fails once 10 seconds have
        // passed. The 20 ms sleep lets the network thread post its reply.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T v(int id) {
        // The cast is unchecked, so a wrong view type fails at the caller. findViewById returns
        // null for a view not on screen, and the waitFor conditions rely on that null.
        return (T) activity.findViewById(id);
    }

    protected void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    protected void click(int id) {
        // Idling after the click runs the work the click posted before the next step.
        v(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    protected Fragment top() {
        // The current screen is whichever fragment occupies android.R.id.content.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected void waitForTop(final Class<? extends Fragment> type) throws Exception {
        // The view must exist too, otherwise v() could not yet find the new screen's fields.
        waitFor(() -> type.isInstance(top()) && top().getView() != null);
    }

    protected void waitForToast(final String part) throws Exception {
        // The null check covers the time before any toast has been shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
    }

    protected void waitForResult(int code) throws Exception {
        waitFor(() -> activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
    }

    protected String str(int id) {
        return activity.getString(id);
    }

    /** Logs in on the login screen. */
    protected void login(String username, String password) {
        type(R.id.sso_username, username);
        type(R.id.sso_password, password);
        click(R.id.sso_login);
    }

    /** Three logins with a wrong password, each answered with the server's message. */
    protected void failThreeLogins() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Clearing the toast before each attempt makes each wait need a new toast; otherwise
            // the first toast would satisfy all three waits at once.
            ShadowToast.reset();
            login("doctor", "wrong-password");
            waitForToast("用户名或密码错误");
        }
    }

    /** Register step 1: the phone, then on to step 2. */
    protected void requestCode(String phone) throws Exception {
        waitFor(() -> v(R.id.register_phone) != null);
        type(R.id.register_phone, phone);
        click(R.id.register_phone_get_code);
        waitFor(() -> v(R.id.phone_step2_verify_code) != null);
    }

    /** Register steps 1 and 2 with the SMS code from the server's log. */
    protected void verifyPhone(String phone) throws Exception {
        requestCode(phone);
        // The code is the last one the server logged for this phone, so requestCode must have run
        // first.
        type(R.id.phone_step2_verify_code, server.lastSmsCode(phone));
        click(R.id.phone_step2_next);
    }

    /** Register step 3: username and password, then submit. */
    protected void completeInfo(String username, String password) throws Exception {
        waitFor(() -> v(R.id.phone_step3_username) != null);
        type(R.id.phone_step3_username, username);
        type(R.id.phone_step3_password, password);
        click(R.id.phone_step3_submit);
    }

    /** Waits for a captcha dialog other than the given one to show its image, and answers it. */
    protected CaptchaDialog answerCaptcha(final CaptchaDialog previous, String code, int button) throws Exception {
        final CaptchaDialog[] shown = new CaptchaDialog[1];
        waitFor(() -> {
            // The dialog is looked up by its tag in the current screen's child fragment manager.
            shown[0] = (CaptchaDialog) top().getChildFragmentManager().findFragmentByTag("captchaDialog");
            // Waiting for the image means the captcha has been fetched, so the server's last
            // captcha matches this dialog.
            return shown[0] != null && shown[0] != previous && shown[0].getDialog() != null
                    && ((ImageView) shown[0].getDialog().findViewById(R.id.sso_captcha_image)).getDrawable() != null;
        });
        ((TextView) shown[0].getDialog().findViewById(R.id.sso_captcha_code)).setText(code == null ? server.lastCaptcha() : code);
        ((AlertDialog) shown[0].getDialog()).getButton(button).performClick();
        idle();
        // The returned dialog can be passed back as previous to wait for the next one.
        return shown[0];
    }
}
