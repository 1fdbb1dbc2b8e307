/*
 * Shows one article identified by the "nid" extra. onCreate inflates a header holding the title,
 * comment counts and a WebView, then loadDetail fetches the detail in the background. When the
 * detail arrives, bindDetail fills the header. It then either renders the HTML body into the
 * WebView, or attaches the header and fetches comments at once. When a body is rendered, the
 * header and comments are added only after the page finishes loading. EventBus events append new
 * replies and refresh the collect icon, and the menu opens the comment composer or toggles
 * collection through CollectManager.
 */
package cn.sylatec.happycase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CommentAdapter;
import cn.sylatec.happycase.image.ImageJsBridge;
import cn.sylatec.happycase.model.Comment;
import cn.sylatec.happycase.model.CommentBean;
import cn.sylatec.happycase.model.CommentResponse;
import cn.sylatec.happycase.model.Detail;
import cn.sylatec.happycase.model.DetailResponse;
import cn.sylatec.happycase.model.UpdateCollectEvent;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.network.CommonParams;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.util.CollectManager;
import cn.sylatec.happycase.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import com.analytics.agent.AnalyticsAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleDetailActivity extends BaseActivity {
	private LoadMoreListView commentList;
	private CommentAdapter commentAdapter;
	private String nid;
	/**
	 * Stays null until the detail request returns a non-null message; the collect action does
	 * nothing while it is null, because toggleCollect needs the title.
	 */
	private Detail detail;
	private View headerView;
	private TextView titleView;
	private TextView commentView;
	private WebView contentView;
	private TextView commentCountView;
	private ProgressBar progressBar;
	/**
	 * Passed to CollectManager for both the lookup and the toggle, and compared with
	 * UpdateCollectEvent.type so that only events carrying the same value refresh this screen's
	 * menu.
	 */
	private int collectType = 3;

	/**
	 * The progress bar is hidden on both outcomes. A failure shows a network-error toast, while a
	 * null body or message leaves the screen with no header and no comments, because only
	 * bindDetail leads to them.
	 */
	private void loadDetail(String nid) {
		HappyCaseApi happyCaseApi = ApiFactory.createApi(this);
		Call<DetailResponse> call = happyCaseApi.getDetail(nid,
				RequestParams.getToken(), MyApplication.channel, RequestParams.getUserName());
		call.enqueue(new Callback<DetailResponse>() {
			@Override
			public void onFailure(Call<DetailResponse> call, Throwable t) {
				progressBar.setVisibility(View.GONE);
				ToastUtils.showToast(ArticleDetailActivity.this, R.string.volley_error_network);
			}

			@Override
			public void onResponse(Call<DetailResponse> call,
					Response<DetailResponse> response) {
				progressBar.setVisibility(View.GONE);
				DetailResponse detailResponse = response.body();
				// Retrofit's body() is also null for non-2xx responses, so HTTP errors end here
				// without a toast.
				if (detailResponse == null) {
					return;
				}
				detail = detailResponse.message;
				if (detail != null) {
					bindDetail();
				}
			}
		});
	}

	/**
	 * 加载评论
	 * 
	 */
	private void loadComments(String nid) {
		// Only comment page 1 is requested, together with the common parameters map; a failure is
		// ignored, so the list keeps no adapter.
		HappyCaseApi happyCaseApi = ApiFactory.createApi(this);
		Map<String, String> data = CommonParams.buildCommonParams(this);
		Call<CommentResponse> call = happyCaseApi.getCommentList(nid,
				1, RequestParams.getUserName(), data);
		call.enqueue(new Callback<CommentResponse>() {
			@Override
			public void onFailure(Call<CommentResponse> call,
					Throwable t) {

			}

			@Override
			public void onResponse(Call<CommentResponse> call,
					Response<CommentResponse> response) {
				CommentResponse commentResponse = response.body();
				if (commentResponse == null || commentResponse.message == null) {
					return;
				}
				List<Comment> comments = commentResponse.message.list;
				// Each successful response builds a new adapter that replaces the previous one.
				// Replies posted before this point are dropped by onEvent(CommentBean), because
				// commentAdapter is still null.
				commentAdapter = new CommentAdapter(ArticleDetailActivity.this,
						comments);
				commentList.setAdapter(commentAdapter);
			}
		});
	}

	/**
	 * 绑定文章详情数据
	 */
	private void bindDetail() {
		titleView.setText(detail.title);
		commentCountView.setText(getString(R.string.comment_num, detail.comment_count));
		commentView.setText(getString(R.string.comment_num_1, detail.comment_count));
		// With a null or empty body the WebView is skipped and the header is attached immediately;
		// otherwise attaching waits for onPageFinished, so the header only enters the list once
		// the page has rendered.
		if (!TextUtils.isEmpty(detail.body)) {
			loadArticleHtml(contentView, detail.body);
		} else {
			showHeaderAndLoadComments();
		}
	}

	/**
	 * 添加头部并加载评论
	 */
	private void showHeaderAndLoadComments() {
		// The header is attached before loadComments' callback calls setAdapter, which keeps
		// headers added ahead of the adapter.
		commentList.addHeaderView(headerView);
		loadComments(nid);
	}

	/**
	 * 加载文章的HTML--从ArticleDetailTemplate模板中读取
	 * @param webView
	 * @param content
	 */
	protected void loadArticleHtml(WebView webView, String content) {
		// The asset template is read line by line and the lines are joined with no separators; on
		// an I/O error the stack trace is printed and strTpl stays empty.
		String strTpl = "";
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(getAssets().open(
					"ArticleDetailTemplate.html")));
			String line;
			while ((line = in.readLine()) != null) {
				strTpl += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		webView.setSaveEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposes an ImageJsBridge to page scripts under the name "Android", which needs the
		// JavaScript setting enabled just above.
		webView.addJavascriptInterface(new ImageJsBridge(this), "Android"); // 加入桥梁
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only here, after the rendered body, are the header and comments added when the
				// article has HTML content.
				showHeaderAndLoadComments();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link followed inside the page opens WebActivity with its URL instead;
				// returning true keeps the WebView itself on the article.
				Intent intent = new Intent(ArticleDetailActivity.this, WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
		});

		// The template is used as a format string whose placeholder receives the body; the asset
		// base URL lets relative references in the page resolve to files under the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", String.format(strTpl, content), "text/html", "utf-8", null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		Intent intent = getIntent();
		nid = intent.getStringExtra("nid");
		String title = intent.getStringExtra("title");
		// Falls back to the generic detail title when the "title" extra is missing or empty.
		setTitle(TextUtils.isEmpty(title) ? getString(R.string.article_detail)
				: title);
		commentList = (LoadMoreListView) findViewById(R.id.detail_comment_list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Inflated with the list as parent only to get its layout params, without attaching;
		// showHeaderAndLoadComments adds it later.
		headerView = getLayoutInflater().inflate(R.layout.article_detail_header, commentList, false);
		titleView = (TextView) headerView.findViewById(R.id.article_detail_title);
		commentView = (TextView) headerView.findViewById(R.id.article_detail_comment);
		contentView = (WebView) headerView.findViewById(R.id.article_detail_content);
		commentCountView = (TextView) headerView.findViewById(R.id.article_detail_comment_count);
		loadDetail(nid);
		// Registered for CommentBean and UpdateCollectEvent; onDestroy unregisters so the bus
		// stops delivering to this activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.comment, menu);
		getMenuInflater().inflate(R.menu.collect, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Subscribe
	public void onEvent(CommentBean bean) {
		if (commentAdapter != null)
			commentAdapter.addReply(bean);
	}
	
	@Subscribe
	public void onEvent(UpdateCollectEvent event) {
		if (collectType == event.type) {
			// invalidateOptionsMenu makes onPrepareOptionsMenu run again and re-read the collected
			// state.
			invalidateOptionsMenu();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.detail_menu_comment) {
			Intent intent = new Intent(this, CommentSendActivity.class);
			// The composer receives the article's nid, with isInterview set to false.
			intent.putExtra("isInterview", false);
			intent.putExtra("nid", nid);
			startActivity(intent);
		} else if (item.getItemId() == R.id.action_menu_collect){
			if (detail != null)
				CollectManager.toggleCollect(this, collectType, nid, detail.title);
		}
		else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking uses the full class name as the page key, paired with
		// onPageStart in onResume.
		AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.ArticleDetailActivity");
		AnalyticsAgent.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_menu_collect);
		// Runs on first display and after each invalidation, so the icon always follows
		// CollectManager's state for this collectType and nid.
		if (CollectManager.isCollected(this, collectType, nid))
			item.setIcon(R.drawable.collect_ok_icon);
		else
			item.setIcon(R.drawable.collect_icon);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.ArticleDetailActivity");
		AnalyticsAgent.onResume(this);
	}
}
