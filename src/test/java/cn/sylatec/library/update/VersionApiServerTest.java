/*
 * Calls VersionApi.requestVersionInfo directly and parses the String it returns as JSON. Before
 * each test a new stub server is started and its url is put in happycase.server; the property is
 * cleared after the test. The second test removes the package's meta-data and nulls the cached
 * AppInfo fields, so the check has to read them again and find nothing.
 */
package cn.sylatec.library.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The update check against the replacement server: no update at the app's own version, one after. */
@RunWith(RobolectricTestRunner.class)
public class VersionApiServerTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty("happycase.server", server.url());
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the property keeps later tests from reaching a server that is already stopped.
        System.clearProperty("happycase.server");
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        // Before setLatestVersion the server reports no update, and the same call reports one
        // afterwards.
        assertFalse(new JSONObject(VersionApi.requestVersionInfo(RuntimeEnvironment.getApplication())).getBoolean("have_update"));
        server.setLatestVersion("2.0");
        JSONObject info = new JSONObject(VersionApi.requestVersionInfo(RuntimeEnvironment.getApplication()));
        assertTrue(info.getBoolean("have_update"));
        // The offered download must sit under the stub server's /downloads/ path.
        assertTrue(info.getString("default_url").startsWith(server.url() + "/downloads/"));
    }

    @Test
    public void anAppWithNoMetaDataStillChecks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        for (String cached : new String[]{"appCode", "channel"}) { // read once per process
            Field field = AppInfo.class.getDeclaredField(cached);
            field.setAccessible(true);
            // Nulling the static cache forces the next read to go back to the package manager,
            // where the meta-data is now null.
            field.set(null, null);
        }
        // With no meta-data the app code comes back as an empty string rather than failing.
        assertEquals("", cn.sylatec.library.appinfo.AppInfo.getAppCode(app));
        // The version request is still sent and still returns a default_url.
        assertNotNull(new JSONObject(VersionApi.requestVersionInfo(app)).getString("default_url"));
    }
}
