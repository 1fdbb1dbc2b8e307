package cn.sylatec.happycase.provider.collectinfo;

import android.net.Uri;

import cn.sylatec.happycase.provider.db.InsertBuilder;

@SuppressWarnings("unused")
public class CollectInfoContentValues extends InsertBuilder {

    /**
     * The uri at which this item can be found.
     */
    @Override
    public Uri getUri() {
        return CollectInfoContract.CONTENT_URI;
    }

    /**
     * collect_type is a primitive int, so unlike the string setters below there is no null to
     * reject.
     */
    public CollectInfoContentValues collectType(int value) {
        values.put("collect_type", value);
        return this;
    }

    /**
     * @param value must not be null.
     */
    public CollectInfoContentValues collectId(String value) {
        // Rejecting null here means the cursor getters never read a null collect_id back for rows
        // written through this builder.
        if (value == null) throw new IllegalArgumentException("collectId must not be null");
        values.put("collect_id", value);
        return this;
    }

    /**
     * @param value must not be null.
     */
    public CollectInfoContentValues collectTitle(String value) {
        if (value == null) throw new IllegalArgumentException("collectTitle must not be null");
        values.put("collect_title", value);
        return this;
    }
}
