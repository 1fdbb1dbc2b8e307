/*
 * Each test opens SSOActivity through SsoTestBase.start, optionally with boolean extras such as
 * bind_wechat or temporarily_login. It drives the screens with the base class helpers. Most tests
 * end with waitForResult, which waits for the activity to finish and asserts a result code: 20000
 * after a login or registration, 10000 after back, 30000 after binding and 50000 after looking
 * around. Session state is then read from the singleton that the base class resets before each
 * test. SMS codes and captchas are taken from the stub server's log.
 */
package cn.sylatec.sso.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.fragment.LoginFragment;
import cn.sylatec.sso.v2.fragment.RegisterFragment;
import cn.sylatec.sso.v2.fragment.RegisterPhoneStepThreeFragment;

/** The sign-in jobs, each through SSOActivity as the app starts it, against the replacement server. */
public class SsoJobsTest extends SsoTestBase {

    @Test
    public void wrongThenRightPassword() throws Exception {
        start();
        login("doctor", "wrong-password");
        // A wrong password brings the server's error as a toast and the activity stays open.
        waitForToast("用户名或密码错误");
        assertFalse(activity.isFinishing());
        login("doctor", "password123");
        // The second attempt finishes with 20000, and the session then holds the username and a
        // token.
        waitForResult(20000);
        assertEquals("doctor", session().getUsername());
        assertNotNull(session().getToken());
    }

    @Test
    public void emptyFieldsAndBadUsernameAreFlagged() {
        start();
        login("", "password123");
        // Each bad input puts its message under the matching field, and none of them finishes the
        // activity.
        assertEquals(str(R.string.sso_msg_error_dxy_username_null), text(R.id.login_error_username_tip));
        login("bad user!", "password123");
        assertEquals(str(R.string.sso_msg_error_username), text(R.id.login_error_username_tip));
        login("doctor", "");
        assertEquals(str(R.string.sso_msg_error_pwd), text(R.id.login_error_password_tip));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAtTheRootCancels() throws Exception {
        start();
        // Back on the root login screen finishes the activity with 10000.
        activity.onBackPressed();
        waitForResult(10000);
    }

    @Test
    public void afterRotationOneLoginScreenAndBackCancels() throws Exception {
        start();
        // Recreating the activity, as on rotation, must leave exactly one back-stack entry, so the
        // login screen is not added a second time.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        waitForResult(10000);
    }

    @Test
    public void captchaAfterRepeatedFailuresLetsTheLoginThrough() throws Exception {
        start();
        // After three failures the server demands a captcha, so the next correct login shows the
        // captcha dialog. Passing null as the code answers it with the server's last captcha.
        failThreeLogins();
        login("doctor", "password123");
        answerCaptcha(null, null, DialogInterface.BUTTON_POSITIVE);
        waitForResult(20000);
    }

    @Test
    public void registerByPhoneInThreeStepsThenLoggedIn() throws Exception {
        start();
        // The register menu item starts the three-step phone registration.
        shadowOf(activity).clickMenuItem(R.id.menu_sso_login_register);
        verifyPhone("13900000001");
        completeInfo("newdoctor", "secret123");
        waitForResult(20000);
        assertEquals("newdoctor", session().getUsername());
    }

    @Test
    public void step3HidesStep2AndTakesItsTaps() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_sso_login_register);
        verifyPhone("13900000003");
        waitForTop(RegisterPhoneStepThreeFragment.class);
        View root = top().getView();
        // The step-2 button is still in the view tree beneath step 3, so it can be found by id.
        View next = v(R.id.phone_step2_next);
        final boolean[] clicked = new boolean[1];
        // The button's listener is replaced so that any tap reaching it can be detected.
        next.setOnClickListener(view -> clicked[0] = true);
        int[] at = new int[2];
        next.getLocationInWindow(at);
        // The button's centre in window coordinates is dispatched through the decor view, so the
        // topmost screen receives the touch first.
        float x = at[0] + next.getWidth() / 2f, y = at[1] + next.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The tap must not reach step 2, and step 3's root must have an opaque background that
        // covers it.
        assertFalse(clicked[0]);
        assertNotNull(root.getBackground());
        assertEquals(PixelFormat.OPAQUE, root.getBackground().getOpacity());
    }

    @Test
    public void noSmsLeadsToUplinkAndOnWithItsCode() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_sso_login_register);
        requestCode("13900000002");
        // The "no code" link leads to the uplink notice, which tells the user which number to
        // text.
        click(R.id.phone_step2_get_code_error);
        waitFor(() -> v(R.id.sso_uplink_notify_send_sms) != null);
        assertTrue(text(R.id.sso_uplink_notify_tips).contains("1069012345"));
        click(R.id.sso_uplink_notify_send_sms);
        // The send button opens an smsto: intent addressed to the same number shown in the tips.
        assertEquals("smsto:1069012345", shadowOf(activity).getNextStartedActivity().getDataString());
        // The test delivers the uplink message itself by calling the stub server's sms-gateway
        // endpoint with the phone and body.
        new URL(server.url() + "/sms-gateway/receive?from=13900000002&body=dxy").openStream().close();
        // A pause and resume, as when returning from the SMS app, comes before step 3 is expected
        // to appear.
        controller.pause().resume();
        completeInfo("uplinker", "secret123");
        waitForResult(20000);
    }

    @Test
    public void forgotPasswordByEmailShowsTheNoticeWithCopy() throws Exception {
        start();
        click(R.id.sso_lost_password);
        type(R.id.sso_lost_password_username, "reader");
        click(R.id.sso_lost_password_btn);
        waitFor(() -> v(R.id.sso_notify_mail) != null);
        // The reader account resets by mail, so a notice shows the address; copying puts it on the
        // clipboard and shows a reminder toast.
        assertEquals("reader@example.com", text(R.id.sso_notify_mail));
        click(R.id.sso_notify_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("reader@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str(R.string.sso_notify_copy_remind), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordByPhoneSetsANewOneAndReturnsToLogin() throws Exception {
        start();
        click(R.id.sso_lost_password);
        type(R.id.sso_lost_password_username, "doctor");
        click(R.id.sso_lost_password_btn);
        waitFor(() -> v(R.id.find_phone_verify_code) != null);
        // The doctor account resets by phone, and the code sent to that phone is read back from
        // the server's log.
        type(R.id.find_phone_verify_code, server.lastSmsCode("13800000001"));
        click(R.id.find_phone_next);
        waitFor(() -> v(R.id.sso_reset_password) != null);
        type(R.id.sso_reset_password, "newpass123");
        click(R.id.sso_reset_password_btn);
        waitForTop(LoginFragment.class);
        // After the reset, the back stack is down to one entry with the login screen on top, and
        // the success toast is shown.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(str(R.string.sso_msg_resetpwd_success), ShadowToast.getTextOfLatestToast());
        login("doctor", "newpass123");
        waitForResult(20000);
    }

    @Test
    public void wechatNewUserRegistersAndBinds() throws Exception {
        start();
        // A WeChat user with no account lands on the register screen with the bind title visible,
        // then registers through the same phone steps.
        click(R.id.sso_login_weixin);
        waitForTop(RegisterFragment.class);
        assertEquals(View.VISIBLE, v(R.id.sso_register_bind_title).getVisibility());
        verifyPhone("13900000003");
        completeInfo("wxdoctor", "secret123");
        waitForResult(20000);
        assertEquals("wxdoctor", session().getUsername());
    }

    @Test
    public void bindModeThenWechatLoginOfTheBoundAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Logs reader in directly through AuthRequests and saves the token, so bind_wechat mode
        // has a session. That mode finishes with 30000, and a later WeChat login then signs in as
        // reader.
        session().saveToken(AuthRequests.login(app, "reader", "reader2015", null).execute().body().token);
        start("bind_wechat");
        waitForResult(30000);
        start();
        click(R.id.sso_login_weixin);
        waitForResult(20000);
        assertEquals("reader", session().getUsername());
    }

    @Test
    public void lookAroundWhenAskedFor() throws Exception {
        start();
        // The look-around button stays hidden unless the temporarily_login extra is set; tapping
        // it then finishes with 50000.
        assertEquals(View.GONE, v(R.id.sso_dxy_look).getVisibility());
        start("temporarily_login");
        click(R.id.sso_dxy_look);
        waitForResult(50000);
    }
}
