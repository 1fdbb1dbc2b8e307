/*
 * Declares the SNS service's endpoints, resolved against the "/snsapi/" base URL from
 * ApiFactory.createSnsApi. Reads are GETs, and publishing a feed posts a form built from a field
 * map.
 */
package cn.sylatec.happycase.network.api;

import cn.sylatec.happycase.model.CommonResponse;
import cn.sylatec.happycase.model.DynamicItemResponse;
import cn.sylatec.happycase.model.MicroTalkResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SnsApi {
    @GET("talk/{uri}?deviceName=android")
    Call<MicroTalkResponse> getMicroTalk(@Path("uri") String uri , @Query("userName") String userName);

    @FormUrlEncoded
    @POST("home/feeds/add")
    Call<CommonResponse> publishFeed(@FieldMap Map<String, String> params);

    @GET("talk/{id}/dialog/list?page=1&size=100&deviceName=android")
    Call<DynamicItemResponse> getDynamicItems(@Path("id") int id, @Query("userName") String userName);
}
