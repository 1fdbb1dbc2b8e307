/*
 * Computes a request signature once per instance: the constructor fixes appId, timestamp and nonce
 * and hashes them with the params. buildParams then returns those same values for sending, so
 * repeated calls reuse one timestamp and nonce.
 */
package cn.sylatec.sso.v2.api;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.util.Md5Utils;
import cn.sylatec.sso.v2.util.ValidatorUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provide HTTP parameter signing.
 */
public class RequestSigner {
	private String appId;
	private String appSignKey;
	private String timestamp;
	private String nonce;
	private String sign;

	public RequestSigner(Context context, Map<String, String> params) {
		SsoSessionManager accountManager = SsoSessionManager.getInstance(context);
		appId = accountManager.getAppId();
		appSignKey = accountManager.getAppSecret();
		// Seconds since the epoch.
		timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		nonce = ValidatorUtils.randomString(16);

		// sort key
		Map<String, String> treeMap = new TreeMap<>(params);
		treeMap.put("appId", appId);
		treeMap.put("appSignKey", appSignKey);
		treeMap.put("timestamp", timestamp);
		treeMap.put("nonce", nonce);

		// join string
		StringBuilder builder = new StringBuilder();
		for (String key : treeMap.keySet()) {
			builder.append(key).append("=").append(treeMap.get(key));
		}
		sign = Md5Utils.md5(builder.toString());
	}

	/**
	 * The secret appears only inside the hash, never in the returned map. cv is a new random value
	 * on each call and is not part of the signature; vcode is added only for a non-empty captcha.
	 */
	public Map<String, String> buildParams(String captcha) {
		Map<String, String> signedParams = new HashMap<>();
		signedParams.put("cv", ValidatorUtils.randomString(16));
		signedParams.put("appId", appId);
		signedParams.put("sign", sign);
		signedParams.put("timestamp", timestamp);
		signedParams.put("nonce", nonce);
		if (!TextUtils.isEmpty(captcha)) {
			signedParams.put("vcode", ValidatorUtils.urlEncode(captcha));
		}
		return signedParams;
	}
}
