/*
 * Exercises CollectManager on a Robolectric database. It covers toggling favourites on and off,
 * listing them per type newest first, removing them with an event, and moving entries from the
 * favorite_cache preferences into the table. Each test resets the HappyCaseDbHelper singleton and
 * registers itself on the default EventBus, so onEvent records the type of every
 * UpdateCollectEvent posted during the test. tearDown must unregister, or the bus would keep
 * delivering to this finished instance.
 */
package cn.sylatec.happycase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sylatec.happycase.bean.ShareDetail;
import cn.sylatec.happycase.bean.ShareInfo;
import cn.sylatec.happycase.model.CollectBean;
import cn.sylatec.happycase.model.UpdateCollectEvent;
import cn.sylatec.happycase.provider.HappyCaseDbHelper;
import cn.sylatec.happycase.provider.collectinfo.CollectInfoSelection;

@RunWith(RobolectricTestRunner.class)
public class CollectManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Event types in delivery order. A subscriber with the default thread mode runs on the posting
     * thread, so the list fills during the call that posts.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(UpdateCollectEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        // The helper is a process-wide singleton; each test gets a fresh application and database.
        Field instance = HappyCaseDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void toggleAddsListsNewestFirstAndRemoves() {
        // A toggle adds the entry when the pair of type and id is absent and removes it when
        // present. The same id under type 2 is a separate entry.
        CollectManager.toggleCollect(context, 1, "11", "first case");
        CollectManager.toggleCollect(context, 1, "12", "second case");
        CollectManager.toggleCollect(context, 3, "31", "an article");

        assertTrue(CollectManager.isCollected(context, 1, "11"));
        assertFalse(CollectManager.isCollected(context, 2, "11"));
        List<CollectBean> cases = CollectManager.getCollectList(context, 1);
        assertEquals(2, cases.size());
        assertEquals("12", cases.get(0).collectId);
        assertEquals("first case", cases.get(1).collectTitle);
        assertEquals("collect_info._id", new CollectInfoSelection().id(true).getSortOrder());

        CollectManager.toggleCollect(context, 1, "11", "first case");
        assertFalse(CollectManager.isCollected(context, 1, "11"));
        assertEquals(1, CollectManager.getCollectList(context, 1).size());

        // Cleared so that only the event from removeCollect is read, and that event carries type
        // 3, the type removed.
        events.clear();
        CollectManager.removeCollect(context, 3, "31");
        assertTrue(CollectManager.getCollectList(context, 3).isEmpty());
        assertEquals(3, (int) events.get(0));
    }

    @Test
    public void oldFavoritesMoveIntoTheTableOnFirstOpen() throws Exception {
        // Three old entries: one ShareInfo and two ShareDetail objects that share a title but have
        // different URLs, stored under keys a, c and d.
        ShareInfo info = new ShareInfo();
        info.title = "old article";
        info.url = "http://old.example/a";
        ShareDetail detail = new ShareDetail();
        detail.title = "old case";
        detail.url = "http://old.example/c";
        ShareDetail same = new ShareDetail();
        same.title = "old case";
        same.url = "http://old.example/d";
        context.getSharedPreferences("favorite_cache", Context.MODE_PRIVATE).edit()
                .putString("a", serialize(info)).putString("c", serialize(detail)).putString("d", serialize(same)).commit();

        // The first list call starts the move. The loop then polls for up to five seconds for the
        // type 3 list to fill, since the test does not assume the move has finished when the call
        // returns.
        CollectManager.getCollectList(context, 1);
        long end = System.currentTimeMillis() + 5000;
        while (CollectManager.getCollectList(context, 3).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // ShareInfo becomes type 3 and ShareDetail becomes type 1, each with its URL as collectId.
        // Both details are kept although their titles match, and the preferences end up empty.
        assertEquals("old article", CollectManager.getCollectList(context, 3).get(0).collectTitle);
        assertEquals("http://old.example/a", CollectManager.getCollectList(context, 3).get(0).collectId);
        assertEquals(2, CollectManager.getCollectList(context, 1).size());
        assertTrue(context.getSharedPreferences("favorite_cache", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /**
     * Java-serializes the object and encodes the bytes with Base64 DEFAULT flags, which insert
     * line breaks into long output.
     */
    private static String serialize(Serializable object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }
}
