/*
 * Builds Retrofit clients for two back ends, the SNS service and the main app service. Both parse
 * replies with a Gson that has custom deserializers for the vote, praise and comment types. The
 * "happycase.server" system property sets the host when present; otherwise a fixed default is
 * used.
 */
package cn.sylatec.happycase.network;

import android.content.Context;

import cn.sylatec.happycase.model.CommentBean;
import cn.sylatec.happycase.model.CommentDeserializer;
import cn.sylatec.happycase.model.PraiseBean;
import cn.sylatec.happycase.model.PraiseDeserializer;
import cn.sylatec.happycase.model.VoteBean;
import cn.sylatec.happycase.model.VoteDeserializer;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.network.api.SnsApi;
import cn.sylatec.sso.v2.SsoSessionManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    public static SnsApi createSnsApi(Context context) {
        final String baseUrl = System.getProperty("happycase.server", "https://sns.example") + "/snsapi/";
        return createRetrofit(baseUrl).create(SnsApi.class);
    }

    private static Retrofit createRetrofit(final String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Each call makes a new client and a new Gson. Nothing is cached between calls.
        GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(VoteBean.class, new VoteDeserializer())
                .registerTypeAdapter(PraiseBean.class, new PraiseDeserializer())
                .registerTypeAdapter(CommentBean.class, new CommentDeserializer())
                ;

        Gson gson = gsonBuilder.create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();
        return retrofit;
    }

    public static HappyCaseApi createApi(Context context) {
        SsoSessionManager sessionManager = SsoSessionManager.getInstance(context);
        // If the property is set, it replaces the host in both branches, so test mode then has no
        // effect on the address.
        final String baseUrl = sessionManager.isTestMode()?
                System.getProperty("happycase.server", "https://app-test.example") + "/happycase2015/app/":
                System.getProperty("happycase.server", "https://app.example") + "/happycase2015/app/";

        return createRetrofit(baseUrl).create(HappyCaseApi.class);
    }
}
