/*
 * Declares the main app service's endpoints for Retrofit, which turns each method into an HTTP
 * call. Paths are relative to the base URL from ApiFactory.createApi. Reads are mostly GETs with
 * deviceName=android fixed in the query string. Writes are form-encoded POSTs that send token, ac,
 * deviceName and userName as form fields or in a field map. Replies go through the factory's Gson,
 * so VoteBean, PraiseBean and CommentBean use their registered deserializers.
 */
package cn.sylatec.happycase.network.api;

import cn.sylatec.happycase.model.ArticleResponse;
import cn.sylatec.happycase.model.CaseDetailResponse;
import cn.sylatec.happycase.model.CaseResponse;
import cn.sylatec.happycase.model.CategoryResponse;
import cn.sylatec.happycase.model.ChoiceResponse;
import cn.sylatec.happycase.model.CommentBean;
import cn.sylatec.happycase.model.CommentExpertResponse;
import cn.sylatec.happycase.model.CommentResponse;
import cn.sylatec.happycase.model.DebateListResponse;
import cn.sylatec.happycase.model.DebateResponse;
import cn.sylatec.happycase.model.DetailResponse;
import cn.sylatec.happycase.model.ExpertResponse;
import cn.sylatec.happycase.model.InterviewResponse;
import cn.sylatec.happycase.model.PraiseBean;
import cn.sylatec.happycase.model.SlideResponse;
import cn.sylatec.happycase.model.VoteBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HappyCaseApi {
    @GET("get/category/list?deviceName=android")
    Call<CategoryResponse> getCategories(@Query("userName") String userName);

    @GET("get/list/article/10?deviceName=android")
    Call<ArticleResponse> getArticles(@Query("page") int page, @Query("userName") String userName);

    @GET("get/index/scroll?deviceName=android")
    Call<SlideResponse> getSlides(@Query("userName") String userName);

    @GET("get/case/good/10?deviceName=android")
    Call<CaseResponse> getFeaturedCases(@Query("page") int page, @Query("userName") String userName);

    @GET("get/goodcase/list/{tag}/10?deviceName=android")
    Call<CaseResponse> getGoodCases(@Path("tag") String tag, @Query("page") int page, @Query("userName") String userName);

    @FormUrlEncoded
    @POST("search")
    Call<CaseResponse> searchCases(@Field("nid") String nid, @Field("page") int page, @Field("token") String token
            , @Field("ac") String ac, @Field("mc") String mc, @Field("deviceName") String deviceName
            , @Field("userName") String userName);

    @FormUrlEncoded
    @POST("get/list/debate/10")
    Call<DebateListResponse> getDebateList(@Query("page") int page, @Field("token") String token
            , @Field("ac") String ac, @Field("deviceName") String deviceName
            , @Field("userName") String userName);

    @GET("get/list/expert_comment/10?deviceName=android")
    Call<ExpertResponse> getExperts(@Query("page") int page, @Query("userName") String userName);

    @FormUrlEncoded
    @POST("user/login")
    Call<DetailResponse> login(@Field("token") String token, @Field("ac") String ac
            , @Field("deviceName") String deviceName, @Field("userName") String userName);

    /**
     * getDetail, getExpertCommentDetail and getCaseDetail all call the same detail/{nid} address.
     * They differ only in the type the reply is parsed into.
     */
    @GET("detail/{nid}?deviceName=android")
    Call<DetailResponse> getDetail(@Path("nid") String nid, @Query("token") String token, @Query("ac") String ac, @Query("userName") String userName);

    @GET("get/list/interview/10?deviceName=android")
    Call<InterviewResponse> getInterviews(@Query("page") int page, @Query("userName") String userName);

    @GET("detail/{nid}?deviceName=android")
    Call<CommentExpertResponse> getExpertCommentDetail(@Path("nid") String nid, @Query("token") String token, @Query("ac") String ac, @Query("userName") String userName);

    @FormUrlEncoded
    @POST("debate/{nid}/{type}")
    Call<DebateResponse> voteDebate(@Path("nid") String nid, @Path("type") String type
            , @Field("token") String token, @Field("ac") String ac

            , @Field("deviceName") String deviceName, @Field("userName") String userName);

    @GET("debate/comment/list/{zid}/{fid}/10?deviceName=android")
    Call<CommentResponse> getDebateComments(@Path("zid") String zid, @Path("fid") String fid
            , @Query("page") int page, @Query("userName") String userName);

    @FormUrlEncoded
    @POST("add/comment_s/{nid}")
    Call<CommentBean> addComment(@Path("nid") String nid, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("get/comment_s/list/{nid}/10?deviceName=android")
    Call<CommentResponse> getCommentList(@Path("nid") String nid, @Query("page") int page
            , @Query("userName") String userName
            , @FieldMap Map<String, String> params
    );

    @FormUrlEncoded
    @POST("poll/{voteId}")
    Call<ChoiceResponse> submitPoll(@Path("voteId") String voteId, @Field("tag") String option
            , @Field("token") String token, @Field("ac") String ac
            , @Field("deviceName") String deviceName, @Field("userName") String userName);

    @FormUrlEncoded
    @POST("vote/{nid}")
    Call<VoteBean> vote(@Path("nid") String nid, @Field("token") String token, @Field("ac") String ac
            , @Field("deviceName") String deviceName, @Field("userName") String userName);

    @FormUrlEncoded
    @POST("praise/{cid}")
    Call<PraiseBean> praise(@Path("cid") String cid, @FieldMap Map<String, String> params);

    @GET("detail/{nid}?deviceName=android")
    Call<CaseDetailResponse> getCaseDetail(@Path("nid") String nid, @Query("token") String token, @Query("ac") String ac, @Query("userName") String userName);
}
