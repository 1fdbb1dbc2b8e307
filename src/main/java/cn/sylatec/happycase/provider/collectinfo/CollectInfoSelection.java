/*
 * Builds a filtered, sorted query on collect_info rows and runs it through a ContentResolver,
 * wrapping the result in CollectInfoCursor. Conditions and ordering are chained on the same
 * builder, and query or queryWith is called last.
 */
package cn.sylatec.happycase.provider.collectinfo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import cn.sylatec.happycase.provider.db.ContentQueryBuilder;

@SuppressWarnings("unused")
public class CollectInfoSelection extends ContentQueryBuilder<CollectInfoSelection> {
    public CollectInfoCursor queryWith(ContentResolver contentResolver, String[] projection) {
        Cursor cursor = contentResolver.query(buildUri(), projection, getWhereClause(), getWhereArgs(), getSortOrder());
        // ContentResolver.query may return null, and the caller then receives that null rather
        // than a wrapper.
        if (cursor == null) return null;
        return new CollectInfoCursor(cursor);
    }

    public CollectInfoSelection id(boolean ascending) {
        orderBy("collect_info._id", !ascending);
        return this;
    }

    public CollectInfoSelection collectIds(String... value) {
        addCondition("collect_id", value);
        return this;
    }

    /**
     * Query the database with the current selection.
     */
    public CollectInfoCursor query(ContentResolver contentResolver) {
        // A null projection asks the resolver for all columns.
        return queryWith(contentResolver, null);
    }

    public CollectInfoSelection collectTypes(int... value) {
        // toObjectArray converts the primitive ints into objects before they reach addCondition,
        // which collectIds calls directly with its strings.
        addCondition("collect_type", toObjectArray(value));
        return this;
    }

    @Override
    protected Uri getBaseUri() {
        return CollectInfoContract.CONTENT_URI;
    }
}
