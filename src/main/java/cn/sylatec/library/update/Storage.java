/*
 * Picks the app's external Downloads files directory when external storage is mounted, otherwise
 * the internal cache directory, and creates it.
 */
package cn.sylatec.library.update;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载的安装包存放的目录。
 */
class Storage {
    static File getDownloadDir(Context context) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : context.getCacheDir();
        dir.mkdirs();
        return dir;
    }
}
