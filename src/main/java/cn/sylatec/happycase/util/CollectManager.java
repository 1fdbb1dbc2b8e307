/*
 * Manages saved items in a content provider, keyed by an integer type and an item id.
 * toggleCollect asks isCollected whether to delete the matching rows or insert a new one, then
 * shows a toast and posts an UpdateCollectEvent so listeners can refresh. Every method does
 * nothing when context is null; getCollectList then returns an empty list and isCollected returns
 * false.
 */
package cn.sylatec.happycase.util;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.CollectBean;
import cn.sylatec.happycase.model.UpdateCollectEvent;
import cn.sylatec.happycase.provider.collectinfo.CollectInfoContentValues;
import cn.sylatec.happycase.provider.collectinfo.CollectInfoCursor;
import cn.sylatec.happycase.provider.collectinfo.CollectInfoSelection;

import java.util.ArrayList;
import java.util.List;

public class CollectManager {

    public static List<CollectBean> getCollectList(Context context, int type) {
        List<CollectBean> beans = new ArrayList<>();
        if (null != context) {
            CollectInfoSelection where = new CollectInfoSelection();
            where.collectTypes(new int[]{type});
            where.id(false);
            // Only rows of the given type are read, and each row becomes one bean in cursor order;
            // the cursor is closed once all rows are copied.
            CollectInfoCursor cursor = where.query(context.getContentResolver());
            while (cursor.moveToNext()) {
                CollectBean bean = new CollectBean();
                bean.collectId = cursor.getCollectId();
                bean.collectTitle = cursor.getCollectTitle();
                beans.add(bean);
            }
            cursor.close();
        }
        return beans;
    }

    public static void toggleCollect(Context context, int type, String nid, String title) {
        if (null != context) {
            if (isCollected(context, type, nid)) {
                removeCollect(context, type, nid);
                ToastUtils.showToast(context, R.string.collect_cancel);
                EventBus.getDefault().post(new UpdateCollectEvent(type));
            } else {
                // String.valueOf returns a String argument unchanged, or the text "null" when nid
                // is null.
                addCollect(context, type, String.valueOf(nid), title);
                ToastUtils.showToast(context, R.string.collect_success);
                EventBus.getDefault().post(new UpdateCollectEvent(type));
            }
        }
    }

    public static boolean isCollected(Context context, int type, String nid) {
        boolean collect = false;
        if (null != context) {
            CollectInfoSelection where = new CollectInfoSelection();
            where.collectTypes(new int[]{type});
            where.and();
            where.collectIds(new String[]{nid});
            // Matches rows that have both this type and this id; any count above zero, duplicates
            // included, counts as collected.
            CollectInfoCursor cursor = where.query(context.getContentResolver());
            int count = cursor.getCount();
            cursor.close();
            collect = count > 0;
        }
        return collect;
    }

    public static void removeCollect(Context context, int type, String nid) {
        if (null != context) {
            // Uses the same type-and-id filter as isCollected.
            CollectInfoSelection where = new CollectInfoSelection();
            where.collectIds(new String[]{nid});
            where.and();
            where.collectTypes(new int[]{type});
            where.delete(context.getContentResolver());
            // Posted here as well, so callers that use removeCollect directly also notify
            // listeners, not only toggleCollect.
            EventBus.getDefault().post(new UpdateCollectEvent(type));
        }
    }

    /**
     * Private: inserts go through toggleCollect, which checks isCollected first, so that path
     * never adds a second row for the same item.
     */
    private static void addCollect(Context context, int type, String nid, String title) {
        if (null != context) {
            CollectInfoContentValues values = new CollectInfoContentValues();
            values.collectType(type);
            values.collectId(nid);
            values.collectTitle(title);
            values.insert(context.getContentResolver());
        }
    }
}
