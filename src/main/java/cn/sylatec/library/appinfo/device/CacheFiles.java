/*
 * Stores a device id string in a file in the app's private storage and in a hidden file inside a
 * given directory on external storage, and reads it back. Every method swallows I/O errors, so on
 * failure reads return null and writes do nothing. The external file is appended to with one id
 * per line, while reads join all lines, so repeated writes leave a concatenation rather than a
 * single id.
 */
package cn.sylatec.library.appinfo.device;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * CacheFiles 类用于读写 "私有目录" 和 "外部存储目录" 中的 ID 缓存文件。
 * <p/>
 */
public class CacheFiles {

    /**
     * 从私有目录的缓存文件取得 Device Id
     *
     * @param context 上下文
     * @return Device Id
     */
    protected static String readInternalFile(Context context) {

        String result = null;

        try {
            // openFileInput throws FileNotFoundException when nothing has been stored yet, and the
            // result then stays null.
            FileInputStream stream = context.openFileInput("28f15bc1cf2872ed.txt");
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            // The file is read in 100-byte chunks into a growing buffer, so an id of any length
            // comes back whole.
            byte[] buffer = new byte[100];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, count);
            }
            stream.close();

            byte[] bytes = byteStream.toByteArray();
            // The bytes are decoded with the platform default charset, which is the same charset
            // getBytes uses in writeInternalFile.
            result = new String(bytes);

        } catch (FileNotFoundException ignore) {
        } catch (IOException ignore) {
        }

        return result;
    }

    /**
     * 将 Device Id 写入私有目录
     *
     * @param context  上下文
     * @param deviceId Device Id
     */
    protected static void writeInternalFile(Context context, String deviceId) {

        try {
            // MODE_PRIVATE replaces any existing content, so the private file holds exactly one id.
            FileOutputStream fOut = context.openFileOutput("28f15bc1cf2872ed.txt", Context.MODE_PRIVATE);
            // A null deviceId throws NullPointerException here, and the catch swallows it, so
            // nothing is written.
            fOut.write(deviceId.getBytes());
            fOut.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * 将 Device Id 写入外部存储目录
     *
     * @param deviceId 设备 ID
     * @param filePath 存储路径
     */
    protected static void writeExternalFile(String deviceId, String filePath) {

        // 此状态下才可以读取存储空间
        String sdStatus = Environment.getExternalStorageState();
        // If external storage is not mounted, the write is skipped without any error.
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            return;
        }

        // 指定目录
        File file = new File(filePath);

        // 如果不存在指定文件夹，先创建
        if (file == null || !file.exists()) {
            // mkdirs also creates any missing parent directories. If it fails, the file calls
            // below throw and the catch ends the write.
            file.mkdirs();
        }

        // 真正要存储数据的文件
        File targetFile = new File(filePath + "/" + ".28f15bc1cf2872ed");

        try {

            // 文件不存在时新建并写入，存在时追加一行
            if (!targetFile.exists()) {

                // 创建新建文件
                targetFile.createNewFile();
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(targetFile), "utf-8");
                outputStreamWriter.write(deviceId);
                outputStreamWriter.close();

            } else {
                OutputStreamWriter outputStreamWriter = new
                        OutputStreamWriter(new FileOutputStream(targetFile, true), "utf-8");
                // An existing file gets the new id on a line of its own. For example, writing id A
                // and then id B leaves two lines, which readExternalFile returns joined as AB.
                outputStreamWriter.write("\n" + deviceId);
                outputStreamWriter.flush();
                outputStreamWriter.close();
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * 从外部存储目录的缓存文件取得 Device Id
     *
     * @param context         上下文
     * @param externalStorage 缓存文件所在目录
     * @return Device Id
     */
    protected static String readExternalFile(Context context, String externalStorage) {

        // 结果 Id
        String deviceId = null;

        // 此状态下才可以读取存储空间
        String sdStatus = Environment.getExternalStorageState();
        // Reading also needs mounted storage, and null is returned otherwise.
        if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            return null;
        }

        // 指定目录
        File file = new File(externalStorage);

        // 如果不存在指定文件夹，先创建
        if (file == null || !file.exists()) {
            file.mkdirs();
        }

        // 真正要存储数据的文件
        File targetFile = new File(externalStorage + "/" + ".28f15bc1cf2872ed");

        try {

            // 先检查文件存不存在
            if (targetFile.exists()) {

                // 读取已存在文件，并读取标识
                InputStream inputStream = new BufferedInputStream(new FileInputStream(targetFile));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                // 读取描述文件
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // readLine drops the line breaks, so all lines are joined with no separator.
                    stringBuilder.append(receiveString);
                }

                bufferedReader.close();
                inputStream.close();
                deviceId = stringBuilder.toString();

            } else {
                // A missing file is created empty and null is returned. The next read of this
                // directory then finds that empty file and returns an empty string.
                targetFile.createNewFile();
            }

        } catch (Exception ignore) {
        }
        return deviceId;
    }
}
