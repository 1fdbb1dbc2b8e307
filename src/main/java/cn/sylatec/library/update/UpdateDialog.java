/*
 * Shows the update prompt and starts DownloadService when the user accepts. The dialog appears
 * only over a live activity, and a download starts only when both URLs are non-empty.
 */
package cn.sylatec.library.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

public class UpdateDialog {
    /**
     * The extra keys must match the ones DownloadService.onHandleIntent reads. An empty URL only
     * logs an error and starts nothing.
     */
    public static void startDownload(Context context, String channelUrl, String defaultUrl) {
        if (!TextUtils.isEmpty(channelUrl) && !TextUtils.isEmpty(defaultUrl)) {
            Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
            intent.putExtra("channel_url", channelUrl);
            intent.putExtra("default_url", defaultUrl);
            context.startService(intent);
        } else {
            Log.e("AppUpdateChecker", "channel url or default url is null");
        }
    }

    /**
     * message is rendered as HTML. A non-activity or finishing context skips the dialog without
     * notice, because AlertDialog needs a live activity window.
     */
    static void showUpdateDialog(final Context context, String message, final String channelUrl, final String defaultUrl) {
        if (!isActivityAlive(context)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dxy_app_update_title);
        AlertDialog dialog = builder.setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.dxy_app_update_btn_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(context, channelUrl, defaultUrl);
                    }
                })
                .setNegativeButton(R.string.dxy_app_update_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DO NOTHING
                    }
                })
                .create();
        // Touching outside the dialog does not dismiss it. Back still can, with the same effect as
        // Cancel: no download.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static boolean isActivityAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

}
