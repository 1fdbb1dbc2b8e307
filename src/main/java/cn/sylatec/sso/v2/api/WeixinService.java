/*
 * Declares the WeChat OAuth call that swaps an authorization code for an access token; the grant
 * type is fixed in the path.
 */
package cn.sylatec.sso.v2.api;

import cn.sylatec.sso.v2.model.WeixinBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Weixin requests.
 */
public interface WeixinService {
	@GET("access_token?grant_type=authorization_code")
	Call<WeixinBean> fetchAccessToken(@Query("appid") String clientId,
			@Query("secret") String clientKey,
			@Query("code") String wechatCode);
}
