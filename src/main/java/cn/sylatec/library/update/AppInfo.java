/*
 * Reads the app code and channel from the application's manifest meta-data and caches each in a
 * static field. It also supplies the device id and version name used by the update request.
 */
package cn.sylatec.library.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class AppInfo {
    private static String channel;
    private static String appCode;

    /**
     * Only a non-empty value is cached. When the key is absent or the lookup fails, readMetaData
     * gives an empty string or null, so the next call reads the manifest again.
     */
    static String getAppCode(Context context) {
        if (TextUtils.isEmpty(appCode)) {
            appCode = readMetaData(context, "dxy_app_code");
        }
        return appCode;
    }

    /**
     * Returns an empty string when context is null, the package is not found, or there is no
     * meta-data bundle. A missing key yields whatever Bundle.getString returns for it.
     */
    private static String readMetaData(Context context, String key) {
        if (null != context) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    return metaData.getString(key);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return "";
    }

    static String getChannel(Context context) {
        if (TextUtils.isEmpty(channel)) {
            channel = readMetaData(context, "dxy_app_channel");
        }
        return channel;
    }

    static String getDeviceId(Context context) {
        return cn.sylatec.library.appinfo.AppInfo.getDeviceId(context);
    }

    /**
     * Returns an empty string when versionName is null or empty, or when the package lookup
     * throws.
     */
    static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception ignored) {
        }
        return version;
    }
}
