/*
 * Wraps the auth calls behind a captcha step and plain callbacks. Login and SMS requests first ask
 * SsoSessionManager whether a captcha is required; if so a CaptchaDialog collects it and the
 * request runs on confirm. Responses arrive asynchronously through Retrofit. On error code 1012
 * both flows re-enter their captcha entry point, so the login callback fires only once the retried
 * request settles. Successful login and WeChat binding write the token into the shared
 * SsoSessionManager before the callback runs.
 */
package cn.sylatec.sso.v2.api;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.sylatec.sso.v2.AppResources.StringResources;
import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.fragment.CaptchaDialog;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.model.UserLoginBean;
import cn.sylatec.sso.v2.model.WeixinBean;
import cn.sylatec.sso.v2.util.StatisticsEvents;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountHelper {
	public interface LoginCallback {
		void onSuccess();
		void onError(String message);
	}

	/**
	 * When isCaptchaRequired() is true, login waits for the captcha dialog. Confirm logs in with the
	 * code, and cancel reports an error through the callback. Otherwise it logs in with a null
	 * captcha.
	 */
	public static void loginWithCaptcha(final FragmentManager fragmentManager,
			final Context context,
			final String username,
			final String password,
			final LoginCallback callback) {
		if (SsoSessionManager.getInstance(context).isCaptchaRequired()) {
			final CaptchaDialog dialog = CaptchaDialog.newInstance();
			dialog.setListener(new CaptchaDialog.CodeListener() {
				@Override
				public void onConfirm(String code) {
					doLogin(fragmentManager, context, username, password, code, callback);
				}

				@Override
				public void onCancel() {
					callback.onError("取消登录");
				}
			});
			dialog.show(fragmentManager, "captchaDialog");
		} else {
			doLogin(fragmentManager, context, username, password, null, callback);
		}
	}

	/**
	 * Returns right after enqueueing; the callback hears the outcome only asynchronously.
	 */
	private static void doLogin(final FragmentManager fragmentManager,
			final Context context,
			final String username,
			final String password,
			String captcha,
			final LoginCallback callback) {
		AuthRequests.login(context, username, password, captcha)
				.enqueue(new Callback<UserLoginBean>() {
					@Override
					public void onResponse(Call<UserLoginBean> call,
							Response<UserLoginBean> response) {
						if (response.isSuccessful()) {
							UserLoginBean bean = response.body();
							// Token and user info are saved before onSuccess so the callback can
							// read a populated session.
							if (bean.success) {
								// 成功获取access token，保存用户信息
								SsoSessionManager sm = SsoSessionManager.getInstance(context);
								sm.saveToken(bean.token);
								sm.saveUserInfo(bean);
								callback.onSuccess();
							} else {
								// Error 1012 is not passed to the callback: after a toast,
								// loginWithCaptcha restarts with the same credentials and shows
								// the dialog if the session now requires a captcha. The callback
								// hears only the outcome of that retry. Other codes go to onError
								// as "code:message".
								if (bean.error == 1012) {
									ToastUtils.showMessage(context, bean.error + ":" + bean.message);
									loginWithCaptcha(fragmentManager, context, username, password, callback);
									StatisticsEvents.sendStatistics(context,
											StatisticsEvents.CLICK_VERIFICATION_CODE_FAIL,
											StatisticsEvents.PAGE_USER_LOGIN
									);
								} else {
									callback.onError(bean.error + ":" + bean.message);
								}
							}
						} else {
							// A non-2xx status and a transport failure both report the same
							// network error string.
							callback.onError(context.getString(StringResources.volley_error_network));
						}
					}

					@Override
					public void onFailure(Call<UserLoginBean> call, Throwable t) {
						callback.onError(context.getString(StringResources.volley_error_network));
					}
				});
	}

	public interface SmsCallback {
		void onSent(String smsKey);
	}

	public static void sendSmsCodeWithCaptcha(final FragmentManager fragmentManager,
			final Context context,
			final String phone,
			final SmsCallback callback) {
		// Unlike login, cancelling this dialog calls nothing, so SmsCallback gets no notice of the
		// cancel.
		if (SsoSessionManager.getInstance(context).isCaptchaRequired()) {
			final CaptchaDialog dialog = CaptchaDialog.newInstance();
			dialog.setListener(new CaptchaDialog.CodeListener() {
				@Override
				public void onConfirm(String captcha) {
					requestSmsCode(fragmentManager, context, phone, captcha, callback);
				}

				@Override
				public void onCancel() {
					// Do nothing.
				}
			});
			dialog.show(fragmentManager, "captchaDialog");
		} else {
			requestSmsCode(fragmentManager, context, phone, null, callback);
		}
	}

	private static void requestSmsCode(final FragmentManager fragmentManager,
			final Context context,
			final String phone,
			String captcha,
			final SmsCallback callback) {
		// The loading dialog is shown before the request and dismissed first in both onResponse
		// and onFailure, so it closes on every outcome.
		LoadingDialogFragment.show(context.getString(StringResources.sso_msg_getting), fragmentManager);

		AuthRequests.sendRegisterSms(context, phone, captcha)
				.enqueue(new Callback<RegisterOneBean>() {
					@Override
					public void onResponse(Call<RegisterOneBean> call,
							Response<RegisterOneBean> response) {
						LoadingDialogFragment.dismiss(fragmentManager);
						if (response.isSuccessful()) {
							RegisterOneBean bean = response.body();
							if (bean.success) {
								// The server returns the SMS key in the message field. An empty
								// key shows an error toast and onSent is not called, so the caller
								// never receives a blank key.
								String key = bean.message;
								if (TextUtils.isEmpty(key)) {
									ViewHelper.showLongToast(
											context,
											StringResources.sso_api_error_124
									);
								} else {
									callback.onSent(key);
								}
							} else {
								// Error 1012 re-enters sendSmsCodeWithCaptcha; the error toast
								// below shows for this and every other error code.
								if (bean.error == 1012) {
									sendSmsCodeWithCaptcha(fragmentManager, context, phone, callback);
									StatisticsEvents.sendStatistics(context,
											StatisticsEvents.CLICK_VERIFICATION_CODE_FAIL,
											StatisticsEvents.PAGE_MOBILE_REGISTERED
									);
								}
								ToastUtils.showMessage(context, bean.error + ":" + bean.message);
							}
						} else {
							ToastUtils.showNetworkError(context);
						}
					}

					@Override
					public void onFailure(Call<RegisterOneBean> call, Throwable t) {
						LoadingDialogFragment.dismiss(fragmentManager);
						ToastUtils.showNetworkError(context);
					}
				});
	}

	/**
	 * Exchanges the WeChat authorization code for an access token through WeixinService, sending
	 * the session manager's clientId and clientKey as appid and secret. A null callback is
	 * allowed: the request still runs and its result is dropped.
	 */
	public static void fetchWeixinInfo(Context context, String code, final WeixinCallback callback) {
		SsoSessionManager accountManager = SsoSessionManager.getInstance(context);
		String clientId = accountManager.clientId;
		String clientKey = accountManager.clientKey;
		ServiceFactory.createWeixinService(context)
				.fetchAccessToken(clientId, clientKey, code)
				.enqueue(new Callback<WeixinBean>() {
					@Override
					public void onFailure(Call<WeixinBean> call, Throwable t) {
						if (callback != null) {
							callback.onError();
						}
					}

					@Override
					public void onResponse(Call<WeixinBean> call, Response<WeixinBean> response) {
						if (callback != null) {
							// Any 2xx passes the parsed body as is; other statuses and failures
							// call onError with no detail.
							if (response.isSuccessful()) {
								WeixinBean result = response.body();
								callback.onSuccess(result);
							} else {
								callback.onError();
							}
						}
					}
				});
	}

	public interface WeixinCallback {
		void onSuccess(WeixinBean bean);
		void onError();
	}

	/**
	 * Sends the bind request with the session token read in AuthRequests.bindWeixin. A transport
	 * failure or a non-2xx status gives onResult(false).
	 */
	public static void bindWeixin(final Context context,
			final String accessToken,
			final String openId,
			final ResultCallback callback) {
		AuthRequests.bindWeixin(context, accessToken, openId)
				.enqueue(new Callback<RegisterOneBean>() {
					@Override
					public void onFailure(Call<RegisterOneBean> call, Throwable t) {
						if (callback != null) {
							callback.onResult(false);
						}
					}

					@Override
					public void onResponse(Call<RegisterOneBean> call,
							Response<RegisterOneBean> response) {
						if (response.isSuccessful()) {
							RegisterOneBean bean = response.body();
							if (bean.success) {
								// The token is saved only when success is set and the token is
								// non-empty, with or without a callback. The callback still gets
								// bean.success, so it receives true even when no token came back.
								if (!TextUtils.isEmpty(bean.token)) {
									SsoSessionManager sm = SsoSessionManager.getInstance(context);
									sm.saveToken(bean.token);
								}
							}
							if (callback != null) {
								callback.onResult(bean.success);
							}
						} else if (callback != null) {
							callback.onResult(false);
						}
					}
				});
	}

	public interface ResultCallback {
		void onResult(boolean success);
	}
}
