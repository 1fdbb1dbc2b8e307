/*
 * Shows one interview: a header with title, time, client, thumbnail and an HTML body in a WebView,
 * above a list of comment items. The Interview parcel from the intent supplies thumbnail, uri,
 * time and client, and the uri is used to fetch a MicroTalk whose subject, description and id fill
 * the rest. Comments are fetched by the MicroTalk id: right away when there is no description, or
 * only after the WebView finishes rendering it. The item list is created in onCreate and refilled
 * in place by each comment fetch.
 */
package cn.sylatec.happycase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.InterviewCommentAdapter;
import cn.sylatec.happycase.image.ImageJsBridge;
import cn.sylatec.happycase.model.DynamicItem;
import cn.sylatec.happycase.model.DynamicItemResponse;
import cn.sylatec.happycase.model.Interview;
import cn.sylatec.happycase.model.MicroTalk;
import cn.sylatec.happycase.model.MicroTalkResponse;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.util.ToastUtils;

import com.analytics.agent.AnalyticsAgent;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterviewDetailActivity extends BaseActivity {

    private TextView titleView;
    private TextView commentLabelView;
    private TextView timeView;
    private TextView clientView;
    private WebView contentWebView;
    private TextView commentCountView;
    protected String contentType;

    private InterviewCommentAdapter adapter;
    private List<DynamicItem> items;

    /**
     * Fetched details for the interview; null until loadInterview succeeds, and read again by the
     * web view's page-finished callback.
     */
    private MicroTalk microTalk;

    /**
     * Comes from the intent's bean extra and must be supplied, because onCreate reads its fields
     * directly.
     */
    private Interview interview;

    /**
     * Fetches the MicroTalk through the SNS API. The activity spinner is hidden either way; a
     * missing body or item leaves the header blank, and only a transport failure shows the network
     * toast.
     */
    private void loadInterview(final String uri) {
        ApiFactory.createSnsApi(this).getMicroTalk(uri, RequestParams.getUserName()).enqueue(new Callback<MicroTalkResponse>() {
            @Override
            public void onResponse(Call<MicroTalkResponse> call, Response<MicroTalkResponse> response) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (response.body() == null) {
                    return;
                }
                microTalk = response.body().item;
                if (microTalk != null) {
                    bindInterview();
                }
            }

            @Override
            public void onFailure(Call<MicroTalkResponse> call, Throwable t) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                ToastUtils.showToast(InterviewDetailActivity.this, R.string.volley_error_network);
            }
        });
    }

    /**
     * Replaces the comment items with the server's list, and an empty or missing list leaves the
     * current items and counts unchanged. For three items, the label receives the string "3" and
     * the count view the int 3. Failures are ignored.
     */
    private void loadDynamicItems(int id) {
        ApiFactory.createSnsApi(this).getDynamicItems(id, RequestParams.getUserName()).enqueue(new Callback<DynamicItemResponse>() {
            @Override
            public void onResponse(Call<DynamicItemResponse> call, Response<DynamicItemResponse> response) {
                DynamicItemResponse itemResponse = response.body();
                if (itemResponse != null && itemResponse.items != null && itemResponse.items.size() > 0) {
                    final List<DynamicItem> list = itemResponse.items;
                    // Because the list is cleared first, a repeated call such as a second
                    // page-finished event replaces the items instead of duplicating them.
                    items.clear();
                    commentLabelView.setText(getString(R.string.comment_num_1, String.valueOf(list.size())));
                    commentCountView.setText(getString(R.string.comment_num, list.size()));
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<DynamicItemResponse> call, Throwable t) {

            }
        });
    }

    private void bindInterview() {
        titleView.setText(microTalk.subject);
        // Time and client come from the intent's Interview, not from the fetched MicroTalk.
        timeView.setText(getString(R.string.time, interview.time));

        clientView.setText(getString(R.string.client, interview.client));

        if (!TextUtils.isEmpty(microTalk.description)) {
            loadContent(contentWebView, microTalk.description);
        } else {
            loadDynamicItems(microTalk.id);
        }

    }

    // Fills the HTML template from assets with the content and shows it in the web view
    protected void loadContent(WebView webView, String content) {
        // On a read error html stays empty, so String.format yields an empty page, and
        // onPageFinished still starts the comment fetch.
        String html = "";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("ArticleDetailTemplate.html")));
            String temp;
            // readLine drops line endings, so the template lines are joined with no separator.
            while ((temp = bufferedReader.readLine()) != null) {
                html += temp;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        webView.setSaveEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes an ImageJsBridge to page scripts under the name Android; JavaScript must be
        // enabled for scripts to reach it.
        webView.addJavascriptInterface(new ImageJsBridge(this), "Android");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadDynamicItems(microTalk.id);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(InterviewDetailActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }

        });
        // The template is a format string: its first specifier receives the content, and any other
        // bare percent sign in it would be read as a specifier too.
        String postData = String.format(html, content);
        // The asset base URL lets relative references in the template resolve to files in assets.
        webView.loadDataWithBaseURL("file:///android_asset/", postData, "text/html", "utf-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        interview = getIntent().getParcelableExtra("bean");
        contentType = String.valueOf(3);

        ListView commentList = (ListView) findViewById(R.id.detail_comment_list);

        // Inflated against the list for layout params only, then added as a header before
        // setAdapter.
        View headerView = getLayoutInflater().inflate(R.layout.export_detail_header, commentList, false);

        titleView = (TextView) headerView.findViewById(R.id.expert_detail_title);
        commentLabelView = (TextView) headerView.findViewById(R.id.expert_detail_comment);
        contentWebView = (WebView) headerView.findViewById(R.id.expert_detail_content);
        commentCountView = (TextView) headerView.findViewById(R.id.expert_detail_comment_count);
        timeView = (TextView) headerView.findViewById(R.id.expert_detail_time);
        clientView = (TextView) headerView.findViewById(R.id.expert_detail_client);
        final ImageView headerImage = (ImageView) headerView.findViewById(R.id.expert_detail_header);
        // Default header image, which stays unless the thumbnail loads.
        headerImage.setImageResource(R.drawable.img_bg_03);
        if (!TextUtils.isEmpty(interview.thumbnail)) {
            Glide.with(this).load(interview.thumbnail).into(headerImage);
        }
        commentList.addHeaderView(headerView);

        items = new ArrayList<>();
        adapter = new InterviewCommentAdapter(this, items);
        commentList.setAdapter(adapter);

        loadInterview(interview.uri);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and page start share the class-name key, so each visible period is reported as
        // one page view.
        AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.InterviewDetailActivity");
        AnalyticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.InterviewDetailActivity");
        AnalyticsAgent.onResume(this);
    }
}
