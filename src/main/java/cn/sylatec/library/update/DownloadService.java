/*
 * Downloads an update APK in the background and hands it to the package installer, reporting
 * through a single notification. onHandleIntent sets up the notification channel and builder. It
 * then probes channel_url with a HEAD request and falls back to default_url. downloadApk streams
 * the file into the download directory. Progress, completion and failure all reuse notification id
 * 0, so each post replaces the last. After a full download the notification gets an install
 * intent, and the installer is also started directly.
 */
package cn.sylatec.library.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    /**
     * Both are set in onHandleIntent before any download step, and the helper methods rely on them
     * being non-null.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * progress is a percentage from 0 to 100, shown as a determinate bar with a maximum of 100 and
     * reposted under id 0.
     */
    private void updateProgress(int progress) {
        notificationBuilder.setContentText(getString(R.string.dxy_app_update_download_progress, progress));
        notificationBuilder.setProgress(100, progress, false);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Turns the notification into a tappable, auto-cancelling install shortcut. setProgress(0, 0,
     * false) removes the bar, and the content intent opens the APK through the same FileProvider
     * authority that installApk uses.
     */
    private void onDownloadComplete(File apkFile) {
        notificationBuilder.setContentText(getString(R.string.dxy_app_update_download_success));
        notificationBuilder.setProgress(0, 0, false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // make the downloaded file readable by the package installer
            String[] command = {"chmod", "644", apkFile.toString()};
            new ProcessBuilder(command).start();
        } catch (IOException ignored) {
        }
        // a file:// Uri may not leave the app, so the installer gets a content:// Uri with read access
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(contentIntent);
        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, notification);
    }

    /**
     * Only a 200 reply to a HEAD request, after following redirects, counts as reachable. Any
     * exception, including new URL throwing on a null url, counts as unreachable.
     */
    private static boolean isUrlReachable(String url) {
        boolean reachable = false;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod("HEAD");
            reachable = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception ignored) {
        }
        return reachable;
    }

    /**
     * Starts the installer from a service, which needs FLAG_ACTIVITY_NEW_TASK because there is no
     * calling activity, then removes notification 0.
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // make the downloaded file readable by the package installer
            String[] command = {"chmod", "644", apkFile.toString()};
            new ProcessBuilder(command).start();
        } catch (IOException ignored) {
        }
        // a file:// Uri may not leave the app, so the installer gets a content:// Uri with read access
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        notificationManager.cancel(0);
    }

    /**
     * Streams the response into a file named after the last path segment of url and updates the
     * notification whenever the percentage changes. Any failure shows the network error text and
     * deletes the file.
     */
    private void downloadApk(String url) {
        // 保存文件
        File apkFile = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // the APK is saved as sent, so it is asked for uncompressed, with its real length
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            // getContentLength returns -1 when the server sends no length. percent then stays 0
            // and no progress is posted.
            long length = conn.getContentLength();
            long downloadedSize = 0;
            is = conn.getInputStream();
            File file = Storage.getDownloadDir(this);
            // Everything after the last slash becomes the file name, e.g. .../files/app-2.apk
            // gives app-2.apk.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            apkFile = new File(file, fileName);
            fos = new FileOutputStream(apkFile);
            byte[] buffer = new byte[10 * 1024];
            int count;
            int lastPercent = 0;

            while ((count = is.read(buffer)) != -1) {
                downloadedSize += count;
                fos.write(buffer, 0, count);
                // Multiplying before dividing, in long, keeps precision. For example, 5,120 of
                // 10,240 bytes gives 512,000 / 10,240 = 50.
                int percent = length > 0 ? (int) (downloadedSize * 100 / length) : 0;
                // Only a change in percent reposts the notification, so a large file does not post
                // once per 10 KB read.
                if (percent != lastPercent) {
                    updateProgress(percent);
                }
                lastPercent = percent;
            }
            onDownloadComplete(apkFile);
            installApk(apkFile);
        } catch (Exception ignored) {
            Log.e("AppUpdateChecker", "download apk file error");
            notificationBuilder.setContentText(getString(R.string.volley_error_network));
            notificationBuilder.setProgress(0, 0, false);
            notificationManager.notify(0, notificationBuilder.build());
            if (apkFile != null) {
                apkFile.delete();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // These fields are rebuilt for each intent, so every queued download starts with a fresh
        // notification builder.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String label = getApplicationInfo().loadLabel(getPackageManager()).toString();
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel("download", label, NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(this, "download");
        notificationBuilder.setContentTitle(label);
        // Prefers a drawable named mipush_small_notification as the small icon and falls back to
        // the app icon when getIdentifier returns 0.
        int mipushId = getResources().getIdentifier("mipush_small_notification", "drawable", getPackageName());
        if (mipushId == 0) {
            mipushId = getApplicationInfo().icon;
        }
        notificationBuilder.setSmallIcon(mipushId);
        int pushId = getResources().getIdentifier("mipush_notification", "drawable", getPackageName());
        if (pushId != 0) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), pushId);
            notificationBuilder.setLargeIcon(bm);
        }

        String channelUrl = intent.getStringExtra("channel_url");
        // default_url is used whenever channel_url is missing or fails its HEAD check; default_url
        // itself is not probed.
        if (isUrlReachable(channelUrl)) {
            downloadApk(channelUrl);
        } else {
            String defaultUrl = intent.getStringExtra("default_url");
            downloadApk(defaultUrl);
        }
    }
}
