/*
 * Builds 32-character hexadecimal ids from UUIDs whose two 64-bit halves come from device sources
 * or random values, and keeps one such id in system settings. getOrCreateId reads the setting
 * keyed by the app code. When that value is missing or is not 32 hex digits, it builds a new id
 * from seedFrom and the app code hash and stores it if WRITE_SETTINGS is granted. Other helpers
 * supply a hardware-based id, a random id and the format check that callers use to accept an id.
 */
package cn.sylatec.library.appinfo.device;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.DataInputStream;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import cn.sylatec.library.appinfo.AppInfo;

/**
 * IdGenerator 类用于生成 Id 组合。
 * <p/>
 */
public class IdGenerator {

    /**
     * 根据 MAC 地址、设备 ID 或 Android ID 生成 UUID 的高位部分，
     * 均不可用时使用随机值
     */
    private static long seedFrom(Context context, String appCode) {
        long result = 0;
        // The MAC address is tried only for one specific app code. For any other code, the seed
        // starts from the telephony device id.
        if (!TextUtils.isEmpty(appCode) && appCode.equals("4303074e-816a-2e12-9956-099238a06d2a")) {
            String mac = getMacAddress(context);
            if (!TextUtils.isEmpty(mac)) {
                try {
                    mac = mac.replace(":", "");
                    if (isValidMacAddress(mac)) {
                        // Twelve hex digits need at most 48 bits, so parseLong cannot overflow and
                        // the seed is never negative.
                        result = Long.parseLong(mac, 16);
                    }
                } catch (NumberFormatException ignore) {
                }
            }
        }
        if (result == 0) {
            try {
                String deviceId = getTelephonyDeviceId(context);
                // A device id containing five zeros in a row is treated as unusable, and the
                // Android ID is hashed instead.
                if (deviceId != null && !deviceId.contains("00000")) {
                    result = deviceId.hashCode();
                } else {
                    String androidId = getAndroidId(context);
                    // If getAndroidId returns null, hashCode throws and the catch leaves result at
                    // 0, which falls through to the random seed below.
                    result = androidId.hashCode();
                }

            } catch (Exception ignore) {
            }
        }
        // Zero doubles as the mark for no seed yet, so a source whose hash is exactly 0 is also
        // replaced by the random value.
        if (result == 0) {
            result = buildEncodedId().hashCode();
        }
        return result;
    }

    protected static String generateId() {
        // Both halves are 32-bit hashes widened to long, so sign extension fills each upper 32
        // bits with copies of the sign bit.
        long id1 = buildEncodedId().hashCode();
        long id2 = UUID.randomUUID().hashCode();
        return new UUID(id1, id2).toString().replace("-", "");
    }

    static String getOrCreateId(Context context) {
        String appCode = AppInfo.getAppCode(context);
        String id = readSetting(context, appCode);
        if (TextUtils.isEmpty(id) || !isValidId(id)) {
            // The high half is the device seed and the low half is the hash of the app code
            // without dashes. Hex formatting with the dashes removed gives 32 characters, which
            // passes isValidId.
            UUID uuid = new UUID(seedFrom(context, appCode), appCode.replace("-", "").hashCode());
            id = uuid.toString().replace("-", "");
            // Without WRITE_SETTINGS nothing is stored, so every call rebuilds the id. A
            // device-derived seed gives the same id each time, while a random seed gives a
            // different one.
            storeSetting(context, appCode, id);
        }
        return id;
    }

    private static void storeSetting(Context context, String key, String value) {
        int hasWriteSettingsPermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS);
        if (hasWriteSettingsPermission == PackageManager.PERMISSION_GRANTED) {
            if (value == null)
                return;
            ContentResolver cr = context.getContentResolver();
            Settings.System.putString(cr, key, value);
        }
        // 没有权限时不写入
    }

    protected static boolean isValidId(String id) {
        // matches requires the whole string to be 32 hex digits in either case, so the dashed
        // 36-character UUID form fails.
        Pattern p = Pattern.compile("[a-f0-9A-F]{32}");
        return (p.matcher(id).matches());
    }

    private static boolean isValidMacAddress(String mac) {
        Pattern p = Pattern.compile("[a-f0-9A-F]{12}");
        return (p.matcher(mac).matches());
    }

    private static String buildEncodedId() {
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        int r1 = (int) currentTimeSecond;
        int r2 = (int) System.nanoTime();
        int r3 = new Random().nextInt();
        int r4 = new Random().nextInt();
        byte[] bytes1 = intToBytes(r1);
        byte[] bytes2 = intToBytes(r2);
        byte[] bytes3 = intToBytes(r3);
        byte[] bytes4 = intToBytes(r4);
        // Four 4-byte values fill a 16-byte array, which Base64 encodes into 24 characters.
        // Callers only use the hashCode of that string.
        byte[] byteValue = new byte[bytes1.length + bytes2.length + bytes3.length + bytes4.length];
        System.arraycopy(bytes1, 0, byteValue, 0, bytes1.length);
        System.arraycopy(bytes2, 0, byteValue, bytes1.length, bytes2.length);
        System.arraycopy(bytes3, 0, byteValue, bytes1.length + bytes2.length, bytes3.length);
        System.arraycopy(bytes4, 0, byteValue, bytes1.length + bytes2.length + bytes3.length, bytes4.length);
        return Base64.encodeToString(byteValue, Base64.NO_WRAP);
    }

    private static byte[] intToBytes(int intValue) {
        byte[] result = new byte[4];
        // Java's % keeps the sign of the dividend, and the byte cast keeps only the low 8 bits, so
        // the bytes still match the value. For example, -1 gives four bytes of -1, and 300 gives
        // 0, 0, 1, 44.
        result[3] = (byte) (intValue % 256);
        result[2] = (byte) ((intValue >> 8) % 256);
        result[1] = (byte) ((intValue >> 16) % 256);
        result[0] = (byte) ((intValue >> 24) % 256);
        return result;
    }

    private static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            StringBuilder strBuilder = new StringBuilder();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // If there is no WifiManager or no connection info, the interface address file is read
            // through a shell command instead.
            WifiInfo wifiInfo = (wifiManager == null) ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                strBuilder.append(wifiInfo.getMacAddress());
            } else {
                Process process = null;
                try {
                    String command = "cat /sys/class/net/wlan0/address";
                    process = Runtime.getRuntime().exec(command);
                    DataInputStream dIn = new DataInputStream(process.getInputStream());
                    String line;
                    while ((line = dIn.readLine()) != null) {
                        strBuilder.append(line);
                    }
                    process.waitFor();
                } catch (Exception ignore) {
                } finally {
                    // also closes the process's streams
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
            // Any text containing the substring 000 yields null, so seedFrom moves on to the
            // telephony device id.
            macAddress = (strBuilder.toString().contains("000")) ? null : strBuilder.toString();
        } catch (Exception ignore) {
        }
        return macAddress;
    }

    protected static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    protected static String getHardwareId(Context context) {
        String hwId = null;

        try {
            TelephonyManager telManager = getTelephonyManager(context);
            // The empty-string prefix turns a null from these calls into the text null, so the
            // hashing below never sees a null reference.
            String device = "" + telManager.getDeviceId();
            String serial = "" + telManager.getSimSerialNumber();
            String androidId = "" + getAndroidId(context);

            // The high half is the Android ID hash. The low half is the device id hash shifted
            // left 32 bits, ORed with the SIM serial hash's 32 bits.
            UUID uuid = new UUID(androidId.hashCode(), ((long) device.hashCode() << 32) | (serial.hashCode() & 0xffffffffL));
            hwId = uuid.toString().replace("-", "");

        } catch (Exception ignore) {
        }

        // Any exception, including one from a missing telephony permission, leaves hwId null.
        return hwId;
    }

    private static String getTelephonyDeviceId(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return tm.getDeviceId();
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String readSetting(Context context, String key) {
        ContentResolver cr = context.getContentResolver();
        // Returns null when no setting exists under this key.
        return Settings.System.getString(cr, key);
    }

}
