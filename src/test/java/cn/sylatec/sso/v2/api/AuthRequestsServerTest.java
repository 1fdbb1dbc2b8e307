/*
 * Sends each sign-in request built by AuthRequests straight to a stub server and checks the parsed
 * reply bodies. Each test gets a new server through happycase.server, and the property is cleared
 * after the test. SMS codes and captchas are read from the server's log. Replies from earlier
 * calls feed later ones: a key, then a token, then a username, across the register, reset and
 * WeChat bind flows.
 */
package cn.sylatec.sso.v2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.model.LostPasswordBean;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.model.UserLoginBean;
import cn.sylatec.sso.v2.model.WeixinBean;
import stubserver.StubServer;

/** The sign-in calls, built by AuthRequests (signed where the app signs), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AuthRequestsServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty("happycase.server", server.url());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("happycase.server");
    }

    private UserLoginBean login(String account, String password, String captcha) throws Exception {
        // execute() runs the call synchronously on the test thread and returns the parsed body.
        return AuthRequests.login(context, account, password, captcha).execute().body();
    }

    @Test
    public void loginWithWrongThenRightPassword() throws Exception {
        UserLoginBean wrong = login("doctor", "wrong-password", null);
        assertFalse(wrong.success);
        // A wrong password is refused with error 1003; the right password then logs in even by
        // email, and the reply gives the username.
        assertEquals(1003, wrong.error);
        UserLoginBean right = login("doctor@example.com", "password123", null);
        assertTrue(right.success);
        assertEquals("doctor", right.username);
        assertNotNull(right.token);
    }

    @Test
    public void captchaIsDemandedAfterThreeFailures() throws Exception {
        for (int i = 0; i < 3; i++) login("doctor", "wrong-password", null);
        // After three failures even the right password gets 1012, and the session manager records
        // that a captcha is required.
        assertEquals(1012, login("doctor", "password123", null).error);
        assertTrue(SsoSessionManager.getInstance(context).isCaptchaRequired());

        byte[] image = AuthRequests.getCaptcha(context).execute().body().bytes();
        // The captcha body must decode as a bitmap.
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
        // With the logged captcha the login passes and the required flag is cleared.
        assertTrue(login("doctor", "password123", server.lastCaptcha()).success);
        assertFalse(SsoSessionManager.getInstance(context).isCaptchaRequired());
    }

    @Test
    public void registerInThreeStepsThenLogInByPhone() throws Exception {
        String phone = "13800000009";
        // The SMS reply's message carries the key for verification. A wrong code fails, and the
        // right code's message is the token that completeRegistration takes.
        String key = AuthRequests.sendRegisterSms(context, phone, null).execute().body().message;
        assertFalse(AuthRequests.verifyRegisterCode(context, phone, "000000", key).execute().body().success);
        String token = AuthRequests.verifyRegisterCode(context, phone, server.lastSmsCode(phone), key).execute().body().message;
        RegisterOneBean done = AuthRequests.completeRegistration(context, phone, token, "newdoctor", "secret123").execute().body();
        assertTrue(done.message, done.success);
        // The new account can then log in by its phone number and reports the chosen username.
        assertEquals("newdoctor", login(phone, "secret123", null).username);
    }

    @Test
    public void resetPasswordBySms() throws Exception {
        LostPasswordBean lost = AuthRequests.requestPasswordReset(context, "doctor").execute().body();
        // The doctor account resets by phone; its reply names the phone whose logged code is
        // verified, and the new password then works.
        assertEquals("13800000001", lost.phone);
        RegisterOneBean verified = AuthRequests.verifyResetCode(context, lost.username, server.lastSmsCode(lost.phone)).execute().body();
        assertTrue(AuthRequests.resetPassword(context, verified.username, verified.token, "newpass123").execute().body().success);
        assertTrue(login("doctor", "newpass123", null).success);
        // The reader account resets by mail instead, and its reply gives the address.
        assertEquals("reader@example.com", AuthRequests.requestPasswordReset(context, "reader").execute().body().email);
    }

    @Test
    public void weixinAccountIsBoundThenLogsIn() throws Exception {
        // The access token and openId come from the stub WeChat service; the account is not bound
        // at first.
        WeixinBean weixin = ServiceFactory.createWeixinService(context).fetchAccessToken("wx", "key", "code-1").execute().body();
        assertFalse(AuthRequests.validateWeixinToken(context, weixin.accessToken, weixin.openId).execute().body().bind);

        // Binding needs a saved session, so reader's login token is stored first; after binding,
        // the same WeChat token resolves to reader.
        SsoSessionManager.getInstance(context).saveToken(login("reader", "reader2015", null).token);
        assertTrue(AuthRequests.bindWeixin(context, weixin.accessToken, weixin.openId).execute().body().success);
        UserLoginBean bound = AuthRequests.validateWeixinToken(context, weixin.accessToken, weixin.openId).execute().body();
        assertTrue(bound.bind);
        assertEquals("reader", bound.username);
    }
}
