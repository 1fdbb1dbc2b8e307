package cn.sylatec.library.appinfo.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * PermissionChecker 类用于检查权限。
 * <p/>
 */
public class PermissionChecker {

    /**
     * 检查是否拥有请求的权限
     *
     * @param context    上下文
     * @param permission 权限名称
     * @return 是否拥有权限的判断
     */
    public static boolean hasPermission(Context context, String permission) {
        // True only when the permission is granted. Any other result counts as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
