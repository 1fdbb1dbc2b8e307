package cn.sylatec.library.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sylatec.library.appinfo.device.DeviceIdResolver;

/**
 * AppInfo 类用于处理有关 App 的常规信息，包括设备 ID，Version,
 * Device 等。
 */
public class AppInfo {

    /**
     * 日志 TAG
     */
    private static final String TAG = AppInfo.class.getSimpleName();

    /**
     * This holds the first non-empty id for the life of the process. An empty result is not
     * cached, so it is resolved again on the next call.
     */
    private static String cachedDeviceId;

    private AppInfo() {
    }

    /**
     * 返回当前设备型号
     *
     * @return 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备 ID，结果在内存中缓存
     *
     * @param context 传入的上下文
     * @return 设备 ID
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        String pkg = context.getPackageName();
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            deviceId = cachedDeviceId;
        } else {
            if (!TextUtils
                    .isEmpty(pkg)) {
                // These three packages take the id kept in system settings. Every other package,
                // including one with an empty name, takes the file-cached device id.
                if (pkg.equals("cn.sylatec.inderal") || pkg.equals("cn.sylatec.postgraduate") ||
                        pkg.equals("cn.sylatec.keflex")) {
                    cachedDeviceId = DeviceIdResolver.getStableId(context);
                } else {
                    cachedDeviceId = DeviceIdResolver.resolveDeviceId(context);
                }
            } else {
                cachedDeviceId = DeviceIdResolver.resolveDeviceId(context);
            }
            deviceId = cachedDeviceId;
        }
        return deviceId;
    }

    /**
     * 获取 App code
     *
     * @param context 传入的上下文
     * @return app code
     */
    public static String getAppCode(Context context) {
        String appCode = "";
        try {
            if (context != null) {
                // Stays empty when context is null, the package is not found or it has no meta-data.
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    appCode = metaData.getString("dxy_app_code");
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return appCode;
    }

    /**
     * 返回 VersionName
     *
     * @param context 传入的上下文
     * @return 版本号字符串
     */
    public static String getVersionName(Context context) {
        String name = "";
        try {
            // 获取版本号
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName is normalised to empty, so this method never returns null.
            if (name == null || name.length() <= 0) {
                name = "";
            }
        } catch (Exception ignore) {
        }
        return name;
    }
}
