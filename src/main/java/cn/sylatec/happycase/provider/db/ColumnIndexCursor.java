package cn.sylatec.happycase.provider.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.HashMap;

/**
 * A cursor with a column-fetch optimisation
 */
public abstract class ColumnIndexCursor extends CursorWrapper {

    private final HashMap<String, Integer> columnIndexCache;

    public ColumnIndexCursor(Cursor cursor) {
        super(cursor);
        // A capacity of count*4/3 at a 0.75 load factor fits every column without a rehash. For
        // example, 6 columns gives a capacity of 8.
        columnIndexCache = new HashMap<>(cursor.getColumnCount() * 4 / 3, 0.75f);
    }

    /**
     * Each name is resolved once. An unknown name throws IllegalArgumentException from
     * getColumnIndexOrThrow and is never cached.
     */
    protected int getCachedColumnIndex(String columnName) {
        Integer columnIndex = columnIndexCache.get(columnName);
        if (columnIndex == null) {
            columnIndex = getColumnIndexOrThrow(columnName);
            columnIndexCache.put(columnName, columnIndex);
        }
        return columnIndex;
    }

    /**
     * Get a String column by name.
     *
     * @param columnName Specify the request name of the column
     * @return The value of the column, or {@code null} if the column is {@code null}.
     */
    public String getStringByColumn(String columnName) {
        int index = getCachedColumnIndex(columnName);
        // The null check comes first, so a SQL NULL always comes back as null.
        return isNull(index) ? null : getString(index);
    }
}
