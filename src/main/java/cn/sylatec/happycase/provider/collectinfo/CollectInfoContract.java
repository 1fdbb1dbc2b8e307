/*
 * Defines the content URI for collect_info rows and the column list used as a query projection,
 * starting with the BaseColumns _ID column.
 */
package cn.sylatec.happycase.provider.collectinfo;

import android.net.Uri;
import android.provider.BaseColumns;

public class CollectInfoContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://cn.sylatec.happycase.provider.HappyCaseProvider/collect_info");

    public static final String[] PROJECTION = {
        _ID,
        "collect_id",
        "collect_type",
        "collect_title",
        "collect_ext"
    };
}
