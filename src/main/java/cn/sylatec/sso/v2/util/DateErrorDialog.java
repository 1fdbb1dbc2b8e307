/*
 * Shows an alert saying the phone time is wrong, with one button that opens the system date and
 * time settings and one that only closes it.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

public class DateErrorDialog {
  public static void showDateErrorDialog(final Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle("手机时间错误");
    builder.setMessage("请点击「设置」，启用「使用网络提供的时间」，再尝试登录。");
    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        context.startActivity(intent);
      }
    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
      }
    });
    AlertDialog dialog = builder.create();
    // Touching outside the dialog does not close it, so the user must pick a button; back still
    // cancels, since the dialog stays cancelable.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }
}
