/*
 * Null-guarded shortcuts that show long toasts through ViewHelper for the network error string, a
 * resource id or free text; a null context shows nothing.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;

import cn.sylatec.sso.v2.AppResources;

public class ToastUtils {
  public static void showNetworkError(Context context) {
    if (context != null) {
      ViewHelper.showLongToast(context, AppResources.StringResources.volley_error_network);
    }
  }

  public static void showToast(Context context, int stringId) {
    if (context != null) {
      ViewHelper.showLongToast(context, stringId);
    }
  }

  public static void showMessage(Context context, String message) {
    if (context != null) {
      ViewHelper.showToastText(context, message);
    }
  }
}
