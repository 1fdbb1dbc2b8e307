package cn.sylatec.happycase.network;

import android.content.Context;
import android.os.Build;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.util.AppHelper;
import cn.sylatec.sso.v2.SsoSessionManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    /**
     * Builds a new map on each call, so the token and username reflect the session at call time.
     * Values the session lacks are left out, as Retrofit refuses a null value in a field map.
     */
    public static Map<String, String> buildCommonParams(Context context) {
        SsoSessionManager sessionManager = SsoSessionManager.getInstance(context);
        String ssoUsername = sessionManager.getUsername();

        Map<String, String> baseParams = new HashMap<>();
        baseParams.put("token", sessionManager.getToken());
        baseParams.put("ac", MyApplication.channel);
        baseParams.put("mc", AppHelper.getDeviceUuid(context));
        baseParams.put("u", ssoUsername);
        baseParams.put("vs", Build.VERSION.RELEASE);
        baseParams.put("vc", AppHelper.getVersionName(context));
        baseParams.put("hardName", Build.MODEL);
        baseParams.put("bv", "2013");
        baseParams.values().removeAll(Collections.singleton(null));
        return baseParams;
    }
}
