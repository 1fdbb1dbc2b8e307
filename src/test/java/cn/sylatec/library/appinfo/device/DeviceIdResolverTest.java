/*
 * Checks that DeviceIdResolver.resolveDeviceId returns an id already stored in a private app file
 * as it stands. When no such file exists, it must produce a 32-character lowercase hex id and give
 * the same id back on the next call.
 */
package cn.sylatec.library.appinfo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdResolverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheCachedId() throws Exception {
        // The file is written under the resolver's fixed name before the first call, so the
        // resolver finds an id and must not make a new one.
        FileOutputStream out = context.openFileOutput("28f15bc1cf2872ed.txt", Context.MODE_PRIVATE);
        out.write("cachedid0123456789abcdef01234567".getBytes("UTF-8"));
        out.close();
        assertEquals("cachedid0123456789abcdef01234567", DeviceIdResolver.resolveDeviceId(context));
    }

    @Test
    public void makesAndKeepsAnIdWhenNoneIsCached() {
        String id = DeviceIdResolver.resolveDeviceId(context);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        // The second call can only match if the first call kept the id it made where the resolver
        // reads it back.
        assertEquals(id, DeviceIdResolver.resolveDeviceId(context));
    }
}
