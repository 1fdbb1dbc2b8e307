/*
 * Checks, under Robolectric, that ParamSignInterceptor adds appId, nonce, timestamp, cv and an MD5
 * sign to the URL. The sign covers the sorted parameters plus the app's sign key, and neither that
 * key nor an absent captcha is sent. It also checks that a captcha is form-encoded once, and that
 * SsoSessionManager returns a saved token and username. signedUrl runs a real OkHttp call whose
 * second interceptor records the final URL and answers locally, so nothing reaches the network.
 */
package cn.sylatec.sso.v2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.api.interceptor.ParamSignInterceptor;
import cn.sylatec.sso.v2.model.UserLoginBean;
import cn.sylatec.sso.v2.util.Md5Utils;

@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends a request through the interceptor and returns the URL that would reach the server. */
    private HttpUrl signedUrl(Map<String, String> params, String captcha) throws Exception {
        // This is a one-element array because the anonymous interceptor cannot assign a local
        // variable but can store into an array slot.
        final HttpUrl[] seen = new HttpUrl[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ParamSignInterceptor(context, params, captcha))
                .addInterceptor(new Interceptor() {
                    // It is added after the signing interceptor, so it sees the request already
                    // changed. It ends the chain with an empty 200 reply instead of calling
                    // proceed.
                    @Override public Response intercept(Chain chain) {
                        seen[0] = chain.request().url();
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK")
                                .body(ResponseBody.create(MediaType.get("text/plain"), "")).build();
                    }
                }).build();
        client.newCall(new Request.Builder().url("http://127.0.0.1/api/login").build()).execute().close();
        return seen[0];
    }

    @Test
    public void signsTheSortedParametersWithTheAppSecret() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("u", "doctor");
        params.put("p", "secret1");
        HttpUrl url = signedUrl(params, null);

        // Keys are in ascending order (appId, appSignKey, nonce, p, timestamp, u), joined as
        // key=value with no separator. The nonce and timestamp are read back from the URL because
        // they change per request.
        String expected = Md5Utils.md5("appId=happycase_android" + "appSignKey=happycase_sign_key"
                + "nonce=" + url.queryParameter("nonce") + "p=secret1"
                + "timestamp=" + url.queryParameter("timestamp") + "u=doctor");
        assertEquals(expected, url.queryParameter("sign"));
        assertEquals("happycase_android", url.queryParameter("appId"));
        assertEquals(16, url.queryParameter("cv").length());
        assertNull(url.queryParameter("appSignKey"));
        // A null captcha adds no vcode parameter at all.
        assertNull(url.queryParameter("vcode"));
    }

    @Test
    public void sendsTheCaptchaEncodedOnce() throws Exception {
        HttpUrl url = signedUrl(new HashMap<String, String>(), "a b&c");
        // The regex pulls the raw vcode value out of the encoded query. A space becomes + and &
        // becomes %26; a second encoding would have given %2B and %2526.
        assertEquals("a+b%26c", url.encodedQuery().replaceAll(".*vcode=([^&]*).*", "$1"));
    }

    @Test
    public void sessionIsSavedAndReadBack() {
        SsoSessionManager session = SsoSessionManager.getInstance(context);
        // These asserts need no token or username saved before this test runs.
        assertNull(session.getToken());
        assertNull(session.getUsername());
        UserLoginBean user = new UserLoginBean();
        user.username = "doctor";
        session.saveToken("t-1");
        session.saveUserInfo(user);
        // The saved values are read back through new getInstance calls, not through the session
        // variable.
        assertEquals("t-1", SsoSessionManager.getInstance(context).getToken());
        assertEquals("doctor", SsoSessionManager.getInstance(context).getUsername());
    }
}
