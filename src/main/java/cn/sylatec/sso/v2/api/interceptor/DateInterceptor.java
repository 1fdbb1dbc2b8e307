/*
 * Compares each response's Date header with the device clock and, when they differ by more than
 * three minutes in either direction, posts a date error dialog to the main thread.
 */
package cn.sylatec.sso.v2.api.interceptor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sylatec.sso.v2.util.DateErrorDialog;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

public final class DateInterceptor implements Interceptor {
  private Context context;

  public DateInterceptor(Context context) {
    this.context = context;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Response response = chain.proceed(chain.request());
    String dateStr = response.header("Date");

    if (!TextUtils.isEmpty(dateStr)) {
      Date serverDate = HttpDate.parse(dateStr);
      // The difference is absolute, so a fast clock and a slow clock both count; e.g. 200000 ms
      // apart exceeds the 180000 ms limit.
      long offset = Math.abs(serverDate.getTime() - System.currentTimeMillis());

      // Warn when the device clock differs from the server's by more than three minutes
      if (offset > 3 * 60 * 1000) {
        // The interceptor may run off the main thread, so the dialog is posted to the main looper,
        // where UI work is allowed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            DateErrorDialog.showDateErrorDialog(context);
          }
        });
      }
    }

    return response;
  }
}
