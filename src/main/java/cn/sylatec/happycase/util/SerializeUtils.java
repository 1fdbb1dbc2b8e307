/*
 * Turns a Base64 string back into a Java object through standard serialization.
 */
package cn.sylatec.happycase.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class SerializeUtils {
	public static byte[] decodeBase64(String data) {
		byte[] bytes = null;
		if (data != null) {
			try {
				// Invalid Base64 throws IllegalArgumentException, which is caught here, so the
				// method returns null instead.
				bytes = Base64.decode(data, Base64.DEFAULT);
			} catch (Exception e) {
			}
		}
		return bytes;
	}

	/**
	 * @param param base64格式的序列化对象
	 */
	public static Object deserializeObject(String param) {
		Object o = null;
		try {
			if (!TextUtils.isEmpty(param)) {
				byte[] by = SerializeUtils.decodeBase64(param);
				if (by != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(by);
					ObjectInputStream ois = new ObjectInputStream(bais);
					o = ois.readObject();
				}
			}
		} catch (ClassNotFoundException | IOException e) {
			// Stream and class failures are logged and null is returned; a null or empty param
			// skips decoding entirely.
			Log.d("happycase", e.getMessage());
		}
		return o;
	}
}
