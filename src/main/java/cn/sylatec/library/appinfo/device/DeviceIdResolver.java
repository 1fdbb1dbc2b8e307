package cn.sylatec.library.appinfo.device;

import android.content.Context;
import android.text.TextUtils;

/**
 * DeviceIdResolver 类用于解析和存储 Device Id。
 * <p/>
 */
public class DeviceIdResolver {

    /**
     * 通过系统设置读取或生成 ID
     *
     * @param context 上下文
     * @return ID
     */
    public static String getStableId(Context context) {
        // This path never reads or writes the file caches. The id comes only from system settings
        // or is derived anew.
        return IdGenerator.getOrCreateId(context);
    }

    /**
     * 解析 Device Id
     *
     * @param context 上下文
     * @return Device Id
     */
    public static String resolveDeviceId(Context context) {
        // Sources are tried in this order: private file, external path 0, external path 1, then
        // telephony. A found id is copied back into the earlier places that were empty.
        String deviceId = DeviceIdCache.readPrivateCache(context);

        // 私有目录没能找到 Device Id，去外部存储目录的路径 0 下找 Device Id
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIdCache.readExternalCache(context, 0);

            // 外部存储目录的路径 0 下没能找到 Device Id，去外部存储目录的路径 1 下找 Device Id
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceIdCache.readExternalCache(context, 1);

                // 外部存储目录的路径 1 下没能找到 Device Id
                if (TextUtils.isEmpty(deviceId)) {

                    // 通过通讯管理器获得 Device Id
                    deviceId = getTelephonyId(context);
                    // 判断是否符合规范
                    if (TextUtils.isEmpty(deviceId) || !IdGenerator.isValidId(deviceId)) {
                        // 重新生成
                        deviceId = IdGenerator.randomUuid();
                        // A random UUID without dashes is 32 hex digits, so this check passes and
                        // the new id is written to all three caches.
                        if (!TextUtils.isEmpty(deviceId) && IdGenerator.isValidId(deviceId)) {
                            DeviceIdCache.writePrivateCache(context, deviceId);
                            DeviceIdCache.writeExternalCache(context, deviceId, 0);
                            DeviceIdCache.writeExternalCache(context, deviceId, 1);
                        }
                        // 符合规范，那么存储起来使用
                    } else {

                        DeviceIdCache.writePrivateCache(context, deviceId);
                        DeviceIdCache.writeExternalCache(context, deviceId, 0);
                        DeviceIdCache.writeExternalCache(context, deviceId, 1);
                    }

                    // 在"外部存储目录"的路径 1 下找到 Device Id
                } else {
                    // Path 1 already holds the id, so only the private file and path 0 are
                    // refilled.
                    DeviceIdCache.writePrivateCache(context, deviceId);
                    // 写入"外部存储目录"的路径 0
                    DeviceIdCache.writeExternalCache(context, deviceId, 0);
                }

                // 在"外部存储目录"的路径 0 下找到 Device Id
            } else {

                // Found under path 0, so only the private file needs a copy.
                DeviceIdCache.writePrivateCache(context, deviceId);
            }

        }
        return deviceId;
    }

    /**
     * 获取通信管理器管理的媒介 ID
     *
     * @param context 上下文
     * @return Device Id
     */
    private static String getTelephonyId(Context context) {
        // A null result makes the caller replace it with a random UUID.
        String telephonyId = null;
        try {
            telephonyId = IdGenerator.getHardwareId(context);
            /**
             * 通讯管理器获取设备管理媒介时
             * 可能捕获无权限错误
             */
        } catch (SecurityException ignore) {
            telephonyId = IdGenerator.generateId();
        }
        return telephonyId;
    }
}
