/*
 * Keeps one session object per application context. The token and username persist in the private
 * "sso_session" SharedPreferences file. The app id and secret, clientId and clientKey are read
 * once from manifest meta-data when the object is built. getInstance is the only way in and always
 * builds from the application context. testMode and captchaRequired live only in memory and start
 * out false in every new instance.
 */
package cn.sylatec.sso.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.sylatec.sso.v2.model.UserLoginBean;

/**
 * 登录会话：token 和用户信息保存在 SharedPreferences 中；应用标识和微信的 id、key 读自 manifest 的 meta-data。
 */
public class SsoSessionManager {
    private static SsoSessionManager instance;

    /** 微信 appid */
    public String clientId;
    /** 微信 secret */
    public String clientKey;

    private final Context context;
    private final SharedPreferences preferences;
    private String appId;
    private String appSecret;
    private boolean testMode;
    /**
     * Volatile, so a value set on one thread is seen by reads on another without locking; testMode
     * has no such guarantee.
     */
    private volatile boolean captchaRequired;

    private SsoSessionManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("sso_session", Context.MODE_PRIVATE);
        // If the package lookup fails or the manifest has no meta-data, all four ids stay null and
        // the getters return null.
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                appId = metaData.getString("sso_app_id");
                appSecret = metaData.getString("sso_app_secret");
                clientId = metaData.getString("wechat_app_id");
                clientKey = metaData.getString("wechat_app_key");
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    public static synchronized SsoSessionManager getInstance(Context context) {
        // 一个应用只有一个 Application，所以实际上只创建一次
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SsoSessionManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /** 服务器要求输入图形验证码时为 true */
    public boolean isCaptchaRequired() {
        return captchaRequired;
    }

    public void setCaptchaRequired(boolean captchaRequired) {
        this.captchaRequired = captchaRequired;
    }

    /**
     * apply() writes to disk in the background, but getToken on the same preferences sees the new
     * value at once.
     */
    public void saveToken(String token) {
        preferences.edit().putString("token", token).apply();
    }

    public String getToken() {
        return preferences.getString("token", null);
    }

    /**
     * Only the username is kept; userInfo must not be null.
     */
    public void saveUserInfo(UserLoginBean userInfo) {
        preferences.edit().putString("username", userInfo.username).apply();
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }
}
