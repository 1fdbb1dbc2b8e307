/*
 * Builds a new OkHttpClient and Retrofit service on every call, caching nothing between calls.
 * Test mode in SsoSessionManager picks the test or production auth host and turns on full body
 * logging. The happycase.server system property, when set, replaces the host for auth and WeChat
 * alike. Signing interceptors are attached only when a params map is given.
 */
package cn.sylatec.sso.v2.api;

import android.content.Context;

import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.api.interceptor.AppInfoInterceptor;
import cn.sylatec.sso.v2.api.interceptor.CaptchaHeaderInterceptor;
import cn.sylatec.sso.v2.api.interceptor.DateInterceptor;
import cn.sylatec.sso.v2.api.interceptor.ParamSignInterceptor;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ServiceFactory {
	static AuthService createAuthService(Context context) {
		// Null params mean no signing, captcha-header or date interceptors are added.
		return createSignedAuthService(context, null, null);
	}

	static AuthService createSignedAuthService(Context context,
			Map<String, String> paramsToBeSigned,
			String captcha) {
		SsoSessionManager accountManager = SsoSessionManager.getInstance(context);
		boolean isDebugMode = accountManager.isTestMode();

		// Both branches end in a slash, which Retrofit requires of a base URL before it resolves
		// the relative paths in AuthService.
		String baseUrl = isDebugMode ? System.getProperty("happycase.server", "http://auth.sso-test.example") + "/api/" : System.getProperty("happycase.server", "https://auth.sso.example") + "/api/";
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

		if (isDebugMode) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			// As a network interceptor it logs the request as sent, after the application
			// interceptors below have changed it.
			httpClient.addNetworkInterceptor(interceptor);
		}

		// Application interceptors run in the order added: app info first, then signing, captcha
		// header and date.
		httpClient.addInterceptor(new AppInfoInterceptor(context));

		if (paramsToBeSigned != null) {
			httpClient.addInterceptor(new ParamSignInterceptor(context, paramsToBeSigned, captcha));
			httpClient.addInterceptor(new CaptchaHeaderInterceptor(context));
			httpClient.addInterceptor(new DateInterceptor(context));
		}

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create())
		        .client(httpClient.build())
				.build();
		return retrofit.create(AuthService.class);
	}

	static WeixinService createWeixinService(Context context) {
		SsoSessionManager accountManager = SsoSessionManager.getInstance(context);
		boolean isDebugMode = accountManager.isTestMode();

		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

		if (isDebugMode) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			// Logging here is an application interceptor, so it sees the request before the
			// network layer.
			httpClient.addInterceptor(interceptor);
		}

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("happycase.server", "https://api.weixin.qq.com") + "/sns/oauth2/")
				.addConverterFactory(GsonConverterFactory.create())
		        .client(httpClient.build())
				.build();
		return retrofit.create(WeixinService.class);
	}
}
