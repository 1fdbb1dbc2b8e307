/*
 * Opens the SQLite file happycase.db at schema version 1 and shares one helper across the process
 * through getInstance. On first creation it builds the collect_info table between the migrator's
 * beforeCreate and afterCreate hooks. It forwards open and upgrade events to the same migrator.
 */
package cn.sylatec.happycase.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class HappyCaseDbHelper extends SQLiteOpenHelper {

    private static final String TAG = HappyCaseDbHelper.class.getSimpleName();

    private final Context context;
    private final FavoriteCacheMigrator migrator;

    /**
     * Set by the first getInstance call and reused afterwards. It is built from the application
     * context, so it does not hold on to whichever component asked first.
     */
    private static HappyCaseDbHelper instance;

    private HappyCaseDbHelper(Context context) {
        super(context, "happycase.db", null, 1);
        this.context = context;
        this.migrator = new FavoriteCacheMigrator();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private HappyCaseDbHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, "happycase.db", null, 1, errorHandler);
        this.context = context;
        this.migrator = new FavoriteCacheMigrator();
    }

    /**
     * HappyCaseDbHelper的单例模式
     */
    public static HappyCaseDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = newInstance(context.getApplicationContext());
        }
        return instance;
    }

    private static HappyCaseDbHelper newInstance(Context context) {
        // The constructor that takes a DatabaseErrorHandler only exists from Honeycomb on, so
        // older devices get the plain constructor.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                ? createLegacy(context) : createWithErrorHandler(context);
    }

    private static HappyCaseDbHelper createLegacy(Context context) {
        return new HappyCaseDbHelper(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static HappyCaseDbHelper createWithErrorHandler(Context context) {

        return new HappyCaseDbHelper(context, new DefaultDatabaseErrorHandler());
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        migrator.beforeCreate(context, sqLiteDatabase);
        /**
         * table的创建
         */
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS collect_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, collect_id TEXT NOT NULL, collect_type INTEGER NOT NULL, collect_title TEXT NOT NULL, collect_ext TEXT , CONSTRAINT unique_collect_id UNIQUE (collect_id,collect_type) ON CONFLICT REPLACE );");

        migrator.afterCreate(context, sqLiteDatabase);
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
        migrator.onOpened(context, sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        migrator.onUpgraded(context, sqLiteDatabase, oldVersion, newVersion);
    }

}
