/*
 * Short and long toast helpers that return without showing anything when context is null.
 */
package cn.sylatec.happycase.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, int strId) {
		if (context == null) {
			return;
		}
		// strId is a string resource id, resolved by Toast itself.
		Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
