/*
 * Subclasses fill the shared values object and name the target through getUri. insert sends both
 * to a ContentResolver and returns its resulting Uri.
 */
package cn.sylatec.happycase.provider.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * 一个抽象类，作用是构建要插入数据表的ContentValues
 */
public abstract class InsertBuilder {

    protected final ContentValues values = new ContentValues();

    /**
     * 返回要插入的表的Uri
     */
    public abstract Uri getUri();

    /**
     * 这个方法可以来进行按照预制条件插入数据表。
     */
    public Uri insert(ContentResolver cr) {
        return cr.insert(getUri(), getValues());
    }

    public ContentValues getValues() {
        return values;
    }
}
