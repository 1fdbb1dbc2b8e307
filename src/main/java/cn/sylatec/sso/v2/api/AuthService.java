/*
 * Declares the auth endpoints as a Retrofit interface; paths are relative to the base URL chosen
 * in ServiceFactory. Most calls send form-encoded fields, while the WeChat token check and
 * reg/usms use query parameters. Gson parses bodies into the model beans, except the captcha,
 * which stays a raw body.
 */
package cn.sylatec.sso.v2.api;

import cn.sylatec.sso.v2.model.LostPasswordBean;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.model.UserLoginBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Auth requests.
 */
public interface AuthService {

	@FormUrlEncoded
	@POST("reg2/phone/s1")
	Call<RegisterOneBean> sendRegisterSms(@Field("phone") String phone, @Field("ac") String appCode);

	@FormUrlEncoded
	@POST("getpasswd/sms")
	Call<RegisterOneBean> verifyResetCode(@Field("username") String phoneOrEmail,
			@Field("code") String resetCode,
			@Field("ac") String appCode);

	/**
	 * Field names u and p match the keys signed in AuthRequests.login.
	 */
	@FormUrlEncoded
	@POST("login")
	Call<UserLoginBean> login(@Field("u") String username,
			@Field("p") String password,
			@Field("mc") String appChannel,
			@Field("ac") String appCode);

	@GET("oauth2/validateAt")
	Call<UserLoginBean> validateWeixinToken(@Query("type") String bizType,
			@Query("accessToken") String accessToken,
			@Query("openId") String openId,
			@Query("ac") String appCode,
			@Query("mc") String appChannel);

	@FormUrlEncoded
	@POST("oauth2/bind")
	Call<RegisterOneBean> bindWeixin(@Field("type") String bizType,
			@Field("token") String token,
			@Field("accessToken") String accessToken,
			@Field("openId") String openId,
			@Field("ac") String appCode,
			@Field("mc") String appChannel);

	@GET("reg/usms")
	Call<RegisterOneBean> requestRegisterSms(@Query("phone") String phone);

	/**
	 * Registration finishes with PUT; the key is the one the s1 response returns in its message
	 * field, which s2 also receives.
	 */
	@FormUrlEncoded
	@PUT("reg2/phone/s3")
	Call<RegisterOneBean> completeRegistration(@Field("phone") String phone,
			@Field("key") String smsKey,
			@Field("username") String username,
			@Field("password") String password,
			@Field("ac") String appCode);

	/**
	 * Returned as a raw ResponseBody, so no converter is applied to it.
	 */
	@GET("captcha")
	Call<ResponseBody> fetchCaptcha();

	@FormUrlEncoded
	@POST("sms/isReceivedCode")
	Call<RegisterOneBean> checkSmsReceived(@Field("mobile") String phone);

	@FormUrlEncoded
	@POST("reg2/phone/s2")
	Call<RegisterOneBean> verifyRegisterCode(@Field("code") String smsCode,
			@Field("key") String smsKey,
			@Field("phone") String phone,
			@Field("ac") String appCode);

	/**
	 * AuthRequests.resetPassword gives confirmedPassword the same value as newPassword.
	 */
	@FormUrlEncoded
	@POST("getpasswd/reset")
	Call<RegisterOneBean> resetPassword(@Field("username") String phoneOrEmail,
			@Field("token") String token,
			@Field("passwd") String newPassword,
			@Field("repasswd") String confirmedPassword,
			@Field("ac") String appCode);

	@FormUrlEncoded
	@POST("getpasswd")
	Call<LostPasswordBean> requestPasswordReset(@Field("account") String phoneOrEmail,
			@Field("ac") String appCode);
}
