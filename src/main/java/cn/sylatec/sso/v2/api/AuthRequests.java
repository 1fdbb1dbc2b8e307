/*
 * Builds each auth Retrofit call without running it; callers enqueue the returned Call. Requests
 * that need a signature put their form values in a map and get a service from
 * createSignedAuthService; the rest use the unsigned createAuthService. Each method builds a new
 * service, and most send the app code from AppInfo as the ac field.
 */
package cn.sylatec.sso.v2.api;

import android.content.Context;

import cn.sylatec.library.appinfo.AppInfo;
import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.model.LostPasswordBean;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.model.UserLoginBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class AuthRequests {

	public static Call<ResponseBody> getCaptcha(Context context) {
		return ServiceFactory.createAuthService(context)
				.fetchCaptcha();
	}

	public static Call<RegisterOneBean> requestRegisterSms(Context context, String phone) {
		return ServiceFactory.createAuthService(context)
				.requestRegisterSms(phone);
	}

	public static Call<UserLoginBean> validateWeixinToken(Context context,
			String accessToken,
			String openId) {
		AuthService service = ServiceFactory.createAuthService(context);
		// The device id is sent as the mc channel field here, in login and in bindWeixin.
		String channel = AppInfo.getDeviceId(context);
		return service.validateWeixinToken("weixin", accessToken, openId, AppInfo.getAppCode(context), channel);
	}

	public static Call<UserLoginBean> login(Context context,
			String username,
			String password,
			String captcha) {
		// The signed map repeats the form values under their field names u and p; channel and app
		// code are not in it.
		Map<String, String> params = new HashMap<>();
		params.put("u", username);
		params.put("p", password);
		String channel = AppInfo.getDeviceId(context);
		// A null captcha means none is handed to the signing interceptors.
		return ServiceFactory.createSignedAuthService(context, params, captcha)
				.login(username, password, channel, AppInfo.getAppCode(context));
	}

	public static Call<RegisterOneBean> completeRegistration(Context context,
			String phone,
			String key,
			String username,
			String password) {
		// Registration signs all four form fields, with no captcha.
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("key", key);
		params.put("username", username);
		params.put("password", password);
		return ServiceFactory.createSignedAuthService(context, params, null)
				.completeRegistration(phone, key, username, password, AppInfo.getAppCode(context));
	}

	public static Call<RegisterOneBean> checkSmsReceived(Context context, String phone) {
		return ServiceFactory.createAuthService(context)
				.checkSmsReceived(phone);
	}

	public static Call<RegisterOneBean> bindWeixin(Context context,
			String accessToken,
			String openId) {
		AuthService service = ServiceFactory.createAuthService(context);
		// Sends the token currently saved in SsoSessionManager together with the WeChat access
		// token and open id.
		String token = SsoSessionManager.getInstance(context).getToken();
		String channel = AppInfo.getDeviceId(context);
		return service.bindWeixin("weixin", token, accessToken, openId, AppInfo.getAppCode(context), channel);
	}

	public static Call<RegisterOneBean> verifyRegisterCode(Context context,
			String phone,
			String smsCode,
			String smsKey) {
		// The map key is code, matching the form field name rather than the parameter name
		// smsCode.
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("code", smsCode);
		params.put("key", smsKey);
		String appCode = AppInfo.getAppCode(context);

		return ServiceFactory.createSignedAuthService(context, params, null)
				.verifyRegisterCode(smsCode, smsKey, phone, appCode);
	}

	public static Call<LostPasswordBean> requestPasswordReset(Context context, String account) {
		String appCode = AppInfo.getAppCode(context);
		return ServiceFactory.createAuthService(context)
				.requestPasswordReset(account, appCode);
	}

	public static Call<RegisterOneBean> sendRegisterSms(Context context, String phone, String captcha) {
		Map<String, String> params = new HashMap<>();
		// Only the phone is signed; the app code is sent but is not in the signed map.
		params.put("phone", phone);
		String appCode = AppInfo.getAppCode(context);
		return ServiceFactory.createSignedAuthService(context, params, captcha)
				.sendRegisterSms(phone, appCode);
	}

	public static Call<RegisterOneBean> resetPassword(Context context,
			String username,
			String token,
			String password) {
		String appCode = AppInfo.getAppCode(context);
		// The same password fills both passwd and repasswd, so the confirmation always matches.
		return ServiceFactory.createAuthService(context)
				.resetPassword(username, token, password, password, appCode);
	}

	public static Call<RegisterOneBean> verifyResetCode(Context context, String username, String code) {
		String appCode = AppInfo.getAppCode(context);
		return ServiceFactory.createAuthService(context)
				.verifyResetCode(username, code, appCode);
	}
}
