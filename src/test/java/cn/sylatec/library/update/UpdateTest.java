/*
 * Runs the update check end to end against a stub server. Starting MainActivity runs the check;
 * startTheApp taps "download" on the dialog if one appears and returns the intent that starts
 * DownloadService. download then runs that service on the test thread and uses the installer
 * intent to locate the saved apk. startTheApp must run before download. download stores the
 * service in a field, which later tests read through reflection to inspect the notification. setUp
 * clears FileProvider's cache and makes AsyncTask run inline, so each test sees its own folders
 * and a finished check.
 */
package cn.sylatec.library.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipFile;

import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cn.sylatec.happycase.activity.MainActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has new folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The stub server's url goes into the happycase.server property before any activity is
        // built, so it is in place for everything the test launches.
        server = StubServer.start(0);
        System.setProperty("happycase.server", server.url());
        // the check runs in the calling thread, so it has finished when checkUpdate returns
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void tearDown() {
        // Drops the inline executor set in setUp so it does not carry into other tests.
        ShadowPausedAsyncTask.reset();
        server.stop();
    }

    /** Starts the app, whose start screen runs the update check, and taps "download" if asked. */
    private Intent startTheApp() {
        // setup() drives the activity through create, start and resume; idling the main looper
        // then runs posted work, which includes showing the update dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            // No dialog means no update was offered, and the null tells the caller so.
            return null;
        }
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().length() > 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts DownloadService; the intent it was started with carries the
        // channel_url and default_url extras the tests read.
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Set by download and read by tests through reflection, so download must have run before the
     * notification is inspected.
     */
    private DownloadService service;

    private File download(Intent intent) {
        service = Robolectric.buildIntentService(DownloadService.class, intent).create().get();
        // onHandleIntent is called directly on the test thread, so the download and the installer
        // launch are finished when it returns.
        service.onHandleIntent(intent);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer intent's data URI ends in the apk's file name, which is resolved inside
        // Storage.getDownloadDir.
        String name = installer.getData().getLastPathSegment();
        return new File(Storage.getDownloadDir(app), name);
    }

    @Test
    public void noDialogWhenTheAppIsTheLatest() {
        // With no latest version set on the server, the app counts as current and startTheApp
        // returns null.
        assertNull(startTheApp());
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Setting "2.0" as the server's latest version makes the check offer an update.
        server.setLatestVersion("2.0");
        Intent intent = startTheApp();
        assertNotNull(intent);
        String channelUrl = intent.getStringExtra("channel_url");

        File apk = download(intent);
        // The saved file is named after the channel URL's last segment, which shows the apk came
        // from that URL.
        assertTrue(channelUrl.endsWith("/" + apk.getName()));
        InputStream served = new URL(channelUrl).openStream();
        // The URL is fetched again and its bytes are compared byte for byte with the file on disk.
        assertArrayEquals(Okio.buffer(Okio.source(served)).readByteArray(), Files.readAllBytes(apk.toPath()));

        // the installer cancels the notification, so its last state is read from the builder
        Field builder = DownloadService.class.getDeclaredField("notificationBuilder");
        builder.setAccessible(true);
        // build() turns the builder's last state into a Notification so its EXTRA_TEXT can be
        // read.
        Notification notification = ((NotificationCompat.Builder) builder.get(service)).build();
        assertEquals(app.getString(R.string.dxy_app_update_download_success),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void unreachableChannelUrlFallsBackToTheDefaultOne() {
        server.setLatestVersion("2.0");
        // With the channel URL failing, the saved file's name must match default_url instead, and
        // the file must not be empty.
        server.setChannelUrlFails(true);
        Intent intent = startTheApp();
        File apk = download(intent);
        assertTrue(intent.getStringExtra("default_url").endsWith("/" + apk.getName()));
        assertTrue(apk.length() > 0);
    }

    @Test
    public void aRedirectingGzipCapableHostStillGivesTheApk() throws Exception {
        server.setLatestVersion("2.0");
        server.setDownloadsRedirect(true);
        server.setGzipDownloads(true);
        File apk = download(startTheApp());
        // The file must still open as a zip holding version.txt, so the redirect was followed and
        // the gzip body was decoded before saving.
        assertNotNull(new ZipFile(apk).getEntry("version.txt"));
    }

    @Test
    public void aPlainTextAppLabelTitlesTheDownload() throws Exception {
        // With labelRes set to 0, the label comes only from nonLocalizedLabel, and that plain text
        // must become the notification title.
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = "HappyCase";
        server.setLatestVersion("2.0");
        download(startTheApp());
        Field builder = DownloadService.class.getDeclaredField("notificationBuilder");
        builder.setAccessible(true);
        Notification notification = ((NotificationCompat.Builder) builder.get(service)).build();
        assertEquals("HappyCase", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
