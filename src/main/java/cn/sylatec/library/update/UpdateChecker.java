/*
 * Starts an automatic, silent version check; a null context only logs an error.
 */
package cn.sylatec.library.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {
    public static void checkUpdate(Context context) {
        if (context != null) {
            new CheckVersionTask(context, false).execute();
        } else {
            Log.e("AppUpdateChecker", "The arg context is null");
        }
    }
}
