/*
 * Static helpers for the UI and the device: a cancelable progress dialog, the app's version name,
 * and a 32-character hex id built from hashed phone and system identifiers.
 */
package cn.sylatec.happycase.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import java.util.UUID;

public class AppHelper {
	/**
	 * 返回一个调用系统ProgressDialog样式的窗体，可被取消，取消时提示转入后台加载
	 */
	public static ProgressDialog createProgressDialog(Activity activity) {
		return createProgressDialog(activity, "  请稍候...");
	}

	/**
	 * 返回一个调用系统ProgressDialog样式的窗体，可被取消，取消时提示转入后台加载
	 */
	public static ProgressDialog createProgressDialog(Activity activity,
	                                                  String message) {
		// Climbs at most two parent levels, so the dialog attaches to the outermost hosting
		// activity; with deeper nesting it stops at the grandparent.
		if (activity.getParent() != null) {
			activity = activity.getParent();
			if (activity.getParent() != null) {
				activity = activity.getParent();
			}
		}
		ProgressDialog progressDialog = ProgressDialog.show(activity, "", message);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setCancelable(true);
		// Copied into a final local so the anonymous cancel listener can show its toast on the
		// same activity that hosts the dialog.
		final Activity a = activity;
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ToastUtils.showToast(a, "自动转入后台加载");
					}
				});
		return progressDialog;
	}


	/**
	 * 获取当前应用版本号
	 */
	public static String getVersionName(Context context) {

		String ver = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			ver = info.versionName;
			// A null or empty versionName, or any failure caught below, leaves an empty string, so
			// this method never returns null.
			if (ver == null || !(ver.length() > 0)) {
				ver = "";
			}
		} catch (Exception ex) {

		}
		return ver;
	}

	/**
	 * 获取设备唯一标识
	 */
	public static String getDeviceUuid(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null result into the text "null", so the hashCode calls below never
		// act on null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The Android ID hash forms the high 64 bits; the device ID hash, shifted left 32, is OR'd
		// with the SIM serial hash, taken unsigned so it fills only the lowest 32, for the low 64 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		String deviceId = deviceUuid.toString();
		// UUID text is 36 characters with four hyphens; removing them leaves 32 hex digits.
		deviceId = deviceId.replace("-", "");

		return deviceId;
	}

}
