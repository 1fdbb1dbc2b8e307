/*
 * Copies favorites from the "favorite_cache" SharedPreferences file into the collect_info table
 * once, right after the database is first created. afterCreate starts a background thread that
 * calls loadFavorites. loadFavorites turns each stored entry into a collect_info row and then
 * empties the preferences file. The rows are then passed to the content resolver's bulkInsert on
 * CollectInfoContract.CONTENT_URI. The other three hook methods do nothing.
 */
package cn.sylatec.happycase.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sylatec.happycase.bean.ShareDetail;
import cn.sylatec.happycase.bean.ShareInfo;
import cn.sylatec.happycase.provider.collectinfo.CollectInfoContentValues;
import cn.sylatec.happycase.provider.collectinfo.CollectInfoContract;
import cn.sylatec.happycase.util.SerializeUtils;

/**
 * <p/>
 * 这是一个数据库缓存迁移的工具类，之前的收藏信息缓存是存放在sharepreference当中的
 * 这里要做到把这些持久化的信息转移到新的数据库当中的collect_info表。而这个行为是一次性，得在转移后做清除操作
 */
public class FavoriteCacheMigrator {

    private static final String TAG = FavoriteCacheMigrator.class.getSimpleName();

    /**
     * 从SharedPreferences中取得ContentValues的集合
     */
    private List<ContentValues> loadFavorites(Context context) {
        final List<ContentValues> contentValuesList = new ArrayList<>();

        final SharedPreferences preferences = context.getSharedPreferences("favorite_cache", Context.MODE_PRIVATE);

        /**若之前的sharepreference是存储String,先取出。*/
        Map<String, ?> favoriteMap = preferences.getAll();
        // Each preference value is read as a serialized string. An entry whose object is neither a
        // ShareInfo nor a ShareDetail adds no row, yet it is still removed by the clear below.
        for (String m : favoriteMap.keySet()) {
            Object obj = SerializeUtils.deserializeObject((String) favoriteMap.get(m));
            CollectInfoContentValues value = new CollectInfoContentValues();
            if (obj instanceof ShareInfo) {
                value.collectId(((ShareInfo) obj).url);
                // ShareInfo entries get collect type 3 and ShareDetail entries type 1. With the
                // url as collect id, this pair is the table's unique key, so two entries with the
                // same url and type end up as a single row.
                value.collectType(3);
                value.collectTitle(((ShareInfo) obj).title);
                contentValuesList.add(value.getValues());
            } else if (obj instanceof ShareDetail) {
                value.collectId(((ShareDetail) obj).url);
                value.collectType(1);
                value.collectTitle(((ShareDetail) obj).title);
                contentValuesList.add(value.getValues());
            }
        }

        //删除掉之前版本存储收藏信息的数据，清除掉
        preferences.edit().clear().apply();
        return contentValuesList;
    }

    public void onOpened(Context context, SQLiteDatabase db) {

    }

    public void onUpgraded(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void beforeCreate(Context context, SQLiteDatabase db) {

    }

    public void afterCreate(final Context context, final SQLiteDatabase db) {
        /**
         * 建立一个线程
         * 趁初始化的时候将sharepreference中的数据，赋值进入happycase.db
         * 取得ContentValues集合，将收藏的信息都添加进去
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ContentValues> contentValuesList = loadFavorites(context);
                ContentValues[] copyList = contentValuesList.toArray(new ContentValues[contentValuesList.size()]);
                context.getContentResolver().bulkInsert(CollectInfoContract.CONTENT_URI, copyList);
            }
        }).start();
    }
}
