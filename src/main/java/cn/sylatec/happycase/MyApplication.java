/*
 * Runs at process start: stores the app code in a static field, initialises request parameters,
 * then turns off SSO test mode.
 */
package cn.sylatec.happycase;

import android.app.Application;

import cn.sylatec.happycase.activity.RequestParams;
import cn.sylatec.library.appinfo.AppInfo;
import cn.sylatec.sso.v2.SsoSessionManager;

public class MyApplication extends Application {

    /**
     * Set in onCreate and sent by DebateAdapter with each vote.
     */
    public static String channel;

    private void updateSso(boolean testMode) {
        SsoSessionManager.getInstance(getApplicationContext()).setTestMode(testMode);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        channel = AppInfo.getAppCode(getApplicationContext());
        RequestParams.init(this);
        updateSso(false);
    }
}
