/*
 * Exposes the collect_info table through a content provider, backed by the HappyCaseDbHelper
 * singleton. Two URI shapes are recognised: the whole table, and a single row by numeric _id.
 * buildQuery maps both onto the same table and folds the id into the selection. The insert, query,
 * update, delete and bulkInsert overrides pass straight to BaseContentProvider, and the provider
 * reports itself as writable.
 */
package cn.sylatec.happycase.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.sylatec.happycase.provider.db.BaseContentProvider;

public class HappyCaseProvider extends BaseContentProvider {

    private static final String TAG = HappyCaseProvider.class.getSimpleName();
    /**
     * Any URI not added below matches NO_MATCH, which buildQuery turns into an
     * IllegalArgumentException and getType into null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int COLLECT_BASE = 0;
    private static final int COLLECT_ID = 1;

    static {
        URI_MATCHER.addURI("cn.sylatec.happycase.provider.HappyCaseProvider", "collect_info", COLLECT_BASE);
        // The "#" wildcard only matches a segment of digits, so "collect_info/abc" is not a
        // COLLECT_ID URI.
        URI_MATCHER.addURI("cn.sylatec.happycase.provider.HappyCaseProvider", "collect_info/#", COLLECT_ID);
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        return HappyCaseDbHelper.getInstance(getContext());
    }

    @Override
    protected QueryParams buildQuery(Uri uri, String selection, String[] projection) {
        final String id;
        final QueryParams queryParams = new QueryParams();

        final int uriMatch = URI_MATCHER.match(uri);

        switch (uriMatch) {
            case COLLECT_BASE:
            case COLLECT_ID:
                //表名
                queryParams.table = "collect_info";
                //主键列名
                queryParams.idColumn = "_id";
                //表别名
                queryParams.tablesWithJoins = "collect_info";
                //表名+主键列名
                queryParams.qualifiedIdColumn = "collect_info._id";

                switch (uriMatch) {
                    case COLLECT_ID:
                        // The id is the last path segment, already limited to digits by the
                        // matcher.
                        id = uri.getLastPathSegment();
                        break;
                    default:
                        id = null;
                        break;
                }

                if (id != null) {
                    // The id test carries the table prefix, and the caller's selection is wrapped
                    // in parentheses so its OR terms cannot escape the id filter. For example, id
                    // 5 with "collect_type=1 or collect_type=3" becomes "collect_info._id=5 and
                    // (collect_type=1 or collect_type=3)".
                    if (selection != null) {//本地查询相对简单，但也应该注意手动添加表名和别名的前缀。
                        queryParams.selection = queryParams.table + "." + queryParams.idColumn + "=" + id + " and (" + selection + ")";
                    } else {
                        queryParams.selection = queryParams.table + "." + queryParams.idColumn + "=" + id;
                    }
                } else {
                    // For the whole-table URI the caller's selection, possibly null, is used
                    // unchanged.
                    queryParams.selection = selection;
                }

                return queryParams;
            default:
                throw new IllegalArgumentException("The uri '" + uri + "' is not supported by this ContentProvider");
        }
    }

    @Override
    protected boolean isReadOnly() {
        return false;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        final String type;
        // "dir" marks the table URI as a set of rows, and "item" marks the id URI as one row.
        switch (URI_MATCHER.match(uri)) {
            case COLLECT_BASE:
                type = "vnd.android.cursor.dir/collect_info";
                break;
            case COLLECT_ID:
                type = "vnd.android.cursor.item/collect_info";
                break;
            default:
                type = null;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return super.insert(uri, contentValues);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return super.update(uri, contentValues, selection, selectionArgs);
    }
}
