/*
 * Shows one challenge: a header with the title, an HTML body in a WebView and either a vote form
 * or its result, with a comment list below. onCreate builds the header and calls loadDetail, whose
 * response goes to bindDetail. bindDetail either renders the body through loadHtmlBody and waits
 * for onPageFinished, or calls showContent at once. showContent picks the vote form or the result
 * and fetches the first page of comments. The loaded detail is shared state read by the vote, menu
 * and collect handlers, and EventBus delivers new comments and collect changes while the activity
 * lives.
 */
package cn.sylatec.happycase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CommentAdapter;
import cn.sylatec.happycase.image.ImageJsBridge;
import cn.sylatec.happycase.model.Choice;
import cn.sylatec.happycase.model.ChoiceResponse;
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
import com.analytics.agent.AnalyticsAgent;

public class ChallengeDetailActivity extends BaseActivity {
	private TextView titleText;
	private TextView voteButton;
	private TextView answerMessageText;
	private WebView contentWebView;
	private LinearLayout voteLayout;
	private LinearLayout answerLayout;
	private LinearLayout answerContainer;
	private RadioGroup voteGroup;
	private FrameLayout voteResultFrame;
	private String nid;
	/**
	 * Null until loadDetail succeeds. The collect action checks it, and the vote and showContent
	 * paths run only after it is set.
	 */
	private Detail detail;
	/**
	 * Category key passed to CollectManager and matched against UpdateCollectEvent.type. It is the
	 * same value for every challenge.
	 */
	private int collectType = 2;
	private LoadMoreListView commentListView;
	/**
	 * 评论数
	 */
	private TextView commentText;
	private TextView commentCountText;
	/**
	 * Created anew each time comments load and null until then, which is why onEvent(CommentBean)
	 * checks it.
	 */
	private CommentAdapter commentAdapter;
	private ProgressBar loadingBar;

	/**
	 * 投票选项
	 */
	private RadioButton createVoteOption(Choice choice) {
		// Inflated with voteGroup as parent but not attached, so the RadioGroup's layout params
		// apply. The Choice is kept as the tag so the vote button can read choice_id back from the
		// checked button.
		RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(
				R.layout.challenge_detail_radiobutton, voteGroup, false);
		radioButton.setText(choice.choice);
		radioButton.setTag(choice);
		radioButton.setPadding(15, 10, 0, 10);
		return radioButton;
	}

	/**
	 * 投票结果选项, 进度条颜色按位置区分
	 */
	@SuppressWarnings("deprecation")
	private View createAnswerView(Choice choice, int position) {
		View answerView = getLayoutInflater().inflate(
				R.layout.challenge_detail_answer_item, answerContainer, false);
		answerView.setPadding(32, 10, 32, 10);
		TextView answerTitle = (TextView) answerView
				.findViewById(R.id.challenge_detail_answer_item_title);
		TextView percent = (TextView) answerView
				.findViewById(R.id.challenge_detail_answer_item_percent);
		ProgressBar progressBar = (ProgressBar) answerView
				.findViewById(R.id.challenge_detail_answer_item_progressbar);
		answerTitle.setText(choice.title);
		percent.setText(getString(R.string.challenge_percent, choice.percentage,
				choice.votes));
		// Positions 0 to 3 get drawables a to d, and every later position reuses d. With five
		// choices, the fourth and fifth bars share a look.
		switch (position) {
		case 0:
			progressBar
					.setProgressDrawable(ContextCompat.getDrawable(this,
							R.drawable.progressbar_a));
			break;
		case 1:
			progressBar
					.setProgressDrawable(ContextCompat.getDrawable(this,
							R.drawable.progressbar_b));
			break;
		case 2:
			progressBar
					.setProgressDrawable(ContextCompat.getDrawable(this,
							R.drawable.progressbar_c));
			break;
		case 3:
			progressBar
					.setProgressDrawable(ContextCompat.getDrawable(this,
							R.drawable.progressbar_d));
			break;
		default:
			progressBar
					.setProgressDrawable(ContextCompat.getDrawable(this,
							R.drawable.progressbar_d));
			break;
		}
		// A max of 100 lets the bar take the percentage directly: a choice at 37 fills 37 of 100.
		progressBar.setMax(100);
		progressBar.setProgress(choice.percentage);
		return answerView;
	}

	private void loadDetail(String nid) {
		HappyCaseApi api = ApiFactory.createApi(this);
		Call<DetailResponse> call = api.getDetail(nid, RequestParams.getToken(),
				MyApplication.channel, RequestParams.getUserName());
		call.enqueue(new Callback<DetailResponse>() {

			@Override
			public void onResponse(Call<DetailResponse> call,
					Response<DetailResponse> response) {
				// The loading bar is hidden on both outcomes. A missing body returns silently, and
				// a null message skips binding, leaving the header unfilled.
				loadingBar.setVisibility(View.GONE);
				if (response.body() == null) {
					return;
				}
				detail = response.body().message;
				if (detail != null) {
					bindDetail();
				}
			}

			@Override
			public void onFailure(Call<DetailResponse> call, Throwable throwable) {
				loadingBar.setVisibility(View.GONE);
				ToastUtils.showToast(ChallengeDetailActivity.this, R.string.volley_error_network);
			}
		});
	}

	private void vote(String nid, String choiceId) {
		// The form is swapped for the result frame before the request is sent. onFailure swaps
		// them back so the user can vote again.
		voteLayout.setVisibility(View.GONE);
		voteResultFrame.setVisibility(View.VISIBLE);

		HappyCaseApi api = ApiFactory.createApi(this);
		Call<ChoiceResponse> call = api.submitPoll(nid, choiceId,
				RequestParams.getToken(), MyApplication.channel, "android",
				RequestParams.getUserName());
		call.enqueue(new Callback<ChoiceResponse>() {

			@Override
			public void onResponse(Call<ChoiceResponse> call,
					Response<ChoiceResponse> response) {
				ChoiceResponse resp = response.body();
				// A response without a body or message shows no toast and leaves the form hidden.
				if (resp != null && resp.message != null) {
					ToastUtils.showToast(ChallengeDetailActivity.this, "投票成功");
					showAnswer(resp.message.results, resp.message.answer);
				}
			}

			@Override
			public void onFailure(Call<ChoiceResponse> call, Throwable throwable) {
				voteLayout.setVisibility(View.VISIBLE);
				voteResultFrame.setVisibility(View.GONE);
				ToastUtils.showToast(ChallengeDetailActivity.this, R.string.volley_error_network);
			}
		});
	}

	/**
	 * 添加投票结果选项
	 */
	private void showAnswerChoices(List<Choice> choices) {
		// A null or empty list leaves any earlier answer views in place; the layout is made
		// visible either way.
		if (choices != null && choices.size() > 0) {
			answerContainer.removeAllViews();
			for (int i = 0; i < choices.size(); i++) {
				Choice choice = choices.get(i);
				answerContainer.addView(createAnswerView(choice, i));
			}
		}
		answerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * show the vote result.
	 */
	private void showAnswer(List<Choice> choices, String answer) {
		voteLayout.setVisibility(View.GONE);
		voteResultFrame.setVisibility(View.VISIBLE);

		showAnswerChoices(choices);
		answerMessageText.setText(getString(R.string.answer, answer));
	}

	private void loadComments(String nid) {
		HappyCaseApi api = ApiFactory.createApi(this);
		Map<String, String> commentParams = CommonParams
				.buildCommonParams(this);

		// Always asks for page 1. Each success replaces the adapter, and with it any replies added
		// through onEvent.
		Call<CommentResponse> call = api.getCommentList(nid, 1,
				RequestParams.getUserName(), commentParams);
		call.enqueue(new Callback<CommentResponse>() {

			@Override
			public void onResponse(Call<CommentResponse> call,
					Response<CommentResponse> response) {
				CommentResponse commentResponse = response.body();
				if (commentResponse == null || commentResponse.message == null) {
					return;
				}
				List<Comment> commentList = commentResponse.message.list;
				commentAdapter = new CommentAdapter(ChallengeDetailActivity.this,
						commentList);
				commentListView.setAdapter(commentAdapter);
			}

			@Override
			public void onFailure(Call<CommentResponse> call, Throwable throwable) {

			}
		});
	}

	private void bindDetail() {
		titleText.setText(detail.title);
		commentText.setText(getString(R.string.comment_num_1, detail.comment_count));
		commentCountText.setText(getString(R.string.comment_num, detail.comment_count));
		// With an empty body the WebView never finishes a page, so showContent must be called
		// directly here.
		if (!TextUtils.isEmpty(detail.body)) {
			loadHtmlBody(contentWebView, detail.body);
		} else {
			showContent();
		}
	}

	/**
	 * 加载投票表单
	 */
	private void bindVoteForm() {
		voteLayout.setVisibility(View.VISIBLE);
		voteResultFrame.setVisibility(View.GONE);
		fillVoteChoices();

		voteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String choiceId = null;
				Choice choice = null;
				// Scans the group's children for the checked button and reads the Choice back from
				// its tag.
				for (int i = 0; i < voteGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) voteGroup.getChildAt(i);
					if (rb.isChecked()) {
						choice = (Choice) rb.getTag();
						break;
					}
				}
				if (choice != null) {
					choiceId = choice.choice_id;
					// Votes against detail.vote_nid, not the nid the activity was opened with.
					vote(detail.vote_nid, choiceId);
				} else {
					ToastUtils.showToast(ChallengeDetailActivity.this, "请先选择选项");
				}
			}
		});
	}

	private void fillVoteChoices() {
		// With no choices, the group keeps whatever buttons it already had.
		if (detail.choiceList != null && detail.choiceList.size() > 0) {
			voteGroup.removeAllViews();
			for (Choice choice : detail.choiceList) {
				RadioButton rb = createVoteOption(choice);
				voteGroup.addView(rb);
			}
		}
	}

	protected void loadHtmlBody(WebView webView, String body) {
		final String CONTENT_TEMPLATE = "ArticleDetailTemplate.html";
		String htmlData = "";

		BufferedReader in = null;
		// The asset template is read line by line and joined with no separator, so its line breaks
		// are dropped. A read error is only printed.
		try {
			in = new BufferedReader(new InputStreamReader(getAssets().open(
					CONTENT_TEMPLATE)));
			String line;
			while ((line = in.readLine()) != null) {
				htmlData += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		webView.setSaveEnabled(true);
		// JavaScript is enabled so the page's scripts can reach ImageJsBridge, which is exposed to
		// them as the global Android object.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.addJavascriptInterface(new ImageJsBridge(this), "Android");
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showContent();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(ChallengeDetailActivity.this,
						WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
		});

		// The template acts as a format string with the body substituted into it. The asset base
		// URL lets relative paths in the page load from the app's assets.
		String html = String.format(htmlData, body);
		webView.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "utf-8", null);
	}

	/**
	 * 正文加载完成后显示投票区域并加载评论
	 */
	public void showContent() {
		// detail is set here because this runs only after bindDetail. The vote area appears only
		// for a logged-in user: form true shows the form, otherwise the stored choices and answer
		// show as results. Comments load regardless of login.
		if (RequestParams.isLoggedIn()) {
			if (detail.form) {
				bindVoteForm();
			} else {
				showAnswer(detail.choiceList, detail.answer);
			}
		}
		loadComments(nid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		nid = getIntent().getStringExtra("nid");
		commentListView = (LoadMoreListView) findViewById(R.id.detail_comment_list);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar);

		// Add Header
		View header = getLayoutInflater().inflate(
				R.layout.challenge_detail_header, commentListView, false);
		titleText = (TextView) header.findViewById(R.id.challenge_detail_title);
		commentText = (TextView) header.findViewById(R.id.challenge_detail_comment);
		contentWebView = (WebView) header.findViewById(R.id.challenge_detail_content);
		voteLayout = (LinearLayout) header
		.findViewById(R.id.challenge_detail_vote_layout);
		answerLayout = (LinearLayout) header
		.findViewById(R.id.challenge_detail_answer_layout);
		voteGroup = (RadioGroup) header.findViewById(R.id.challenge_detail_vote);
		voteButton = (TextView) header.findViewById(R.id.challenge_detail_vote_btn);
		voteResultFrame = (FrameLayout) header
		.findViewById(R.id.challenge_detail_vote_result_frame);
		answerContainer = (LinearLayout) header.findViewById(R.id.challenge_detail_answer);
		answerMessageText = (TextView) header.findViewById(R.id.challenge_detail_answer_message);
		commentCountText = (TextView) header.findViewById(R.id.challenge_detail_comment_count);

		commentListView.addHeaderView(header);
		// Both vote areas start hidden until showContent decides which one to reveal.
		voteLayout.setVisibility(View.GONE);
		voteResultFrame.setVisibility(View.GONE);
		loadDetail(nid);
		// Registration lasts until onDestroy, so CommentBean and UpdateCollectEvent posts reach
		// this screen even while another activity is in front.
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comment, menu);
		// The comment and collect menus are inflated into the same bar; onPrepareOptionsMenu then
		// sets the collect icon.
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
		// The adapter is null until the first comment page arrives, so a reply posted before then
		// changes nothing.
		if (commentAdapter != null)
			commentAdapter.addReply(bean);
	}

	@Subscribe
	public void onEvent(UpdateCollectEvent event) {
		// Only collect changes for this category redraw the menu, which reruns
		// onPrepareOptionsMenu to refresh the icon.
		if (collectType == event.type) {
			invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.detail_menu_comment) {
			Intent intent = new Intent(this, CommentSendActivity.class);
			// With isInterview false and no pid, CommentSendActivity sends this as a top-level
			// comment with pid "0".
			intent.putExtra("isInterview", false);
			intent.putExtra("nid", nid);
			startActivity(intent);
		} else if (item.getItemId() == R.id.action_menu_collect) {
			// The toggle needs the loaded title, so it does nothing until loadDetail has
			// succeeded.
			if (detail != null) {
				CollectManager.toggleCollect(this, collectType, nid, detail.title);
			}
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.ChallengeDetailActivity");
		AnalyticsAgent.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem collectItem = menu.findItem(R.id.action_menu_collect);
		// The collected state is read from CollectManager each time the menu is prepared, keyed by
		// category and nid.
		boolean isCollected = CollectManager.isCollected(this, collectType, nid);
		if (isCollected) {
			collectItem.setIcon(R.drawable.collect_ok_icon);
		} else {
			collectItem.setIcon(R.drawable.collect_icon);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.ChallengeDetailActivity");
		AnalyticsAgent.onResume(this);
	}
}
