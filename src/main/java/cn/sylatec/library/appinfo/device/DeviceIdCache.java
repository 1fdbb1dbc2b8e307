package cn.sylatec.library.appinfo.device;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

/**
 * DeviceIdCache 类用于存取 ID 缓存，ID 缓存包括 "私有目录" 和 "外部存储目录"
 * 两种。
 * <p/>
 */
public class DeviceIdCache {

    /**
     * 读取私有目录具体方法的调用
     *
     * @param context 上下文
     * @return 读取的结果
     */
    protected static String readPrivateCache(Context context) {
        return CacheFiles.readInternalFile(context);
    }

    /**
     * 读取"外部存储目录"具体方法的调用
     *
     * @param context 上下文
     * @param path    存储路径
     * @return 读取的结果
     */
    protected static String readExternalCache(Context context, int path) {
        // Stays null when the storage permission is missing or when path is neither 0 nor 1.
        String deviceId = null;

        // 先检查该权限给与没
        boolean granted = PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        /**
         * path 为 0 时读取外部存储下 /dxy/包名 目录，
         * 为 1 时读取外部存储根目录
         */
        if (granted) {

            // Path 0 is a per-package folder under dxy on external storage. Path 1 is the storage
            // root, which is not tied to this package.
            if (path == 0) {

                deviceId = CacheFiles.readExternalFile(context, Environment.getExternalStorageDirectory().getPath() + "/dxy" +
                        "/" + context.getPackageName());
            } else if (path == 1) {

                deviceId = CacheFiles.readExternalFile(context, Environment.getExternalStorageDirectory().getPath());
            }
        }
        return deviceId;
    }

    /**
     * 将 Device Id 写入私有目录
     *
     * @param context  上下文
     * @param deviceId Device Id
     */
    protected static void writePrivateCache(Context context, String deviceId) {
        CacheFiles.writeInternalFile(context, deviceId);
    }

    /**
     * 调用方法将 Device Id 写入外部存储目录
     *
     * @param context  上下文
     * @param deviceId Device Id
     * @param path     存储路径
     */
    protected static void writeExternalCache(Context context, String deviceId, int path) {
        // 先检查该权限给与没
        boolean granted = PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        /**
         * path 为 0 时写入外部存储下 /dxy/包名 目录，
         * 为 1 时写入外部存储根目录
         */
        if (granted) {

            // Without the permission nothing is written, and the id then lives only in the private
            // file.
            if (path == 0) {

                CacheFiles.writeExternalFile(deviceId, Environment.getExternalStorageDirectory().getPath() + "/dxy/" + context
                        .getPackageName());
            } else if (path == 1) {

                CacheFiles.writeExternalFile(deviceId, Environment.getExternalStorageDirectory().getPath());
            }
        }
    }
}
