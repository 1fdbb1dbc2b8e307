/*
 * Wraps a query cursor and reads the collect_id and collect_title columns of the current row by
 * name. Both getters throw NullPointerException rather than return null, because these columns
 * must always hold a value.
 */
package cn.sylatec.happycase.provider.collectinfo;

import android.database.Cursor;

import cn.sylatec.happycase.provider.db.ColumnIndexCursor;

@SuppressWarnings("unused")
public class CollectInfoCursor extends ColumnIndexCursor {
    public CollectInfoCursor(Cursor original) {
        super(original);
    }

    public String getCollectId() {
        String res = getStringByColumn("collect_id");
        // A null here means a stored row breaks the non-null rule that CollectInfoContentValues
        // enforces when values are inserted.
        if (res == null) throw new NullPointerException("The value of 'collect_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    public String getCollectTitle() {
        String res = getStringByColumn("collect_title");
        if (res == null) throw new NullPointerException("The value of 'collect_title' in the database was null, which is not allowed according to the model definition");
        return res;
    }
}
