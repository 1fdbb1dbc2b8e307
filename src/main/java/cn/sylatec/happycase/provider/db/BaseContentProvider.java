/*
 * Runs all reads and writes against the subclass's SQLiteOpenHelper, asking the subclass only for
 * table names and a selection through buildQuery. Optional query settings travel as URI query
 * parameters added by the static with* helpers. Every write first checks isReadOnly and afterwards
 * notifies observers of the URI, and cursors are registered on that same URI so they see those
 * notifications.
 */
package cn.sylatec.happycase.provider.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 读写都在这里完成，子类只把Uri映射为表名和where条件。
 */
public abstract class BaseContentProvider extends ContentProvider {

    private static final String QUERY_DISTINCT = "QUERY_DISTINCT";
    private static final String QUERY_GROUP_BY = "QUERY_GROUP_BY";
    private static final String QUERY_ACCOUNT = "QUERY_ACCOUNT";
    private static final String QUERY_LIMIT = "QUERY_LIMIT";

    /**
     * Filled by buildQuery: reads use tablesWithJoins, writes use table, and both use selection,
     * which takes the place of the caller's selection.
     */
    public static class QueryParams {
        public String table;
        public String tablesWithJoins;
        public String idColumn;
        public String qualifiedIdColumn;
        public String selection;
    }

    protected abstract SQLiteOpenHelper getDatabaseHelper();

    protected abstract QueryParams buildQuery(Uri uri, String selection, String[] projection);

    protected abstract boolean isReadOnly();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryParams queryParams = buildQuery(uri, selection, projection);
        // distinct, group by and limit come from URI parameters and having is always null; a limit
        // parameter of "10" becomes LIMIT 10.
        Cursor cursor = getDatabaseHelper().getReadableDatabase().query(
                uri.getBooleanQueryParameter(QUERY_DISTINCT, false), queryParams.tablesWithJoins, projection,
                queryParams.selection, selectionArgs, uri.getQueryParameter(QUERY_GROUP_BY), null, sortOrder,
                uri.getQueryParameter(QUERY_LIMIT));
        // Lets the cursor's observers hear notifyChange calls on this URI, so a list fed by it can
        // reload after a write.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkWritable();
        // insertOrThrow throws on a failed insert instead of returning -1; for row id 5 the
        // returned URI is the request URI with /5 appended.
        long id = getDatabaseHelper().getWritableDatabase().insertOrThrow(buildQuery(uri, null, null).table, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        checkWritable();
        String table = buildQuery(uri, null, null).table;
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        // All rows go in one transaction: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and none of them are kept.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insertOrThrow(table, null, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // An empty array changes nothing, so no observers are notified; the count returned is the
        // array length.
        if (values.length > 0) {
            notifyChange(uri);
        }
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkWritable();
        QueryParams queryParams = buildQuery(uri, selection, null);
        int count = getDatabaseHelper().getWritableDatabase().update(queryParams.table, values, queryParams.selection, selectionArgs);
        // Observers are notified even when no row matched.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkWritable();
        QueryParams queryParams = buildQuery(uri, selection, null);
        int count = getDatabaseHelper().getWritableDatabase().delete(queryParams.table, queryParams.selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void checkWritable() {
        // Checked before the database is opened, so a read-only provider never asks for a writable
        // database.
        if (isReadOnly()) {
            throw new UnsupportedOperationException("This ContentProvider is read only");
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    public static Uri withDistinct(Uri uri, boolean distinct) {
        // Written as "true" or "false", which getBooleanQueryParameter in query reads back.
        return uri.buildUpon().appendQueryParameter(QUERY_DISTINCT, String.valueOf(distinct)).build();
    }

    public static Uri withGroupBy(Uri uri, String groupBy) {
        return uri.buildUpon().appendQueryParameter(QUERY_GROUP_BY, groupBy).build();
    }

    public static Uri withAccount(Uri uri, String account) {
        return uri.buildUpon().appendQueryParameter(QUERY_ACCOUNT, account).build();
    }

    public static Uri withLimit(Uri uri, String limit) {
        return uri.buildUpon().appendQueryParameter(QUERY_LIMIT, limit).build();
    }
}
