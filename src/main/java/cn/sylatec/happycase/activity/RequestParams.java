/*
 * Reads the SSO session afresh on every call through static helpers, so the values follow login
 * and logout without being cached. init must run first, since each helper passes the stored
 * context to SsoSessionManager.getInstance.
 */
package cn.sylatec.happycase.activity;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.sso.v2.SsoSessionManager;

/**
 * Session values the detail screens send with their requests. Each returns the value its API
 * parameter names, and "" rather than null when logged out, because a null value in a field map
 * makes Retrofit refuse the request.
 */
public class RequestParams {
    private static Context appContext;

    /** Called once from MyApplication.onCreate. */
    public static void init(Context context) {
        // Only the application context is kept, so this static field never holds on to an
        // activity.
        appContext = context.getApplicationContext();
    }

    private static SsoSessionManager session() {
        return SsoSessionManager.getInstance(appContext);
    }

    /** The session token, or "" when logged out. */
    static String getToken() {
        String token = session().getToken();
        return token == null ? "" : token;
    }

    /** The session user name, or "" when logged out. */
    static String getUserName() {
        String userName = session().getUsername();
        return userName == null ? "" : userName;
    }

    static boolean isLoggedIn() {
        // Reads the raw token, so null and empty both count as logged out.
        return !TextUtils.isEmpty(session().getToken());
    }
}
