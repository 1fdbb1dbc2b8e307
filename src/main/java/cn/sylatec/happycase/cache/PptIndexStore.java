/*
 * Stores the last viewed slide index for each slide deck id in private shared preferences named
 * "app_cache", under the key "ppt_index_" plus that id.
 */
package cn.sylatec.happycase.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存和使用幻灯片历史浏览页码。
 */
public class PptIndexStore {
    private SharedPreferences prefs;

    public PptIndexStore(Context context) {
        prefs = context.getSharedPreferences("app_cache",
                Context.MODE_PRIVATE);
    }

    public int getPptIndex(String nid) {
        // Returns 0 when no index has been saved for this id.
        return prefs.getInt("ppt_index_" + nid, 0);
    }

    public void setPptIndex(String nid, int index) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ppt_index_" + nid, index);
        editor.apply();
    }
}
