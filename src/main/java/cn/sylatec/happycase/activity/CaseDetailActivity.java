/*
 * Shows one case identified by the "nid" extra. onCreate builds and attaches the header before
 * loadCase starts, so its views exist before any data arrives. When the detail returns, bindCase
 * fills in the title, counts, merged HTML text, an optional expert review, the vote count and a
 * PPT thumbnail, and then requests the comments. The vote button sends a vote and updates the
 * count, and the thumbnail opens ViewPicturesActivity with the whole CaseDetail. Replies from
 * EventBus are appended to the adapter, the collect icon follows CollectManager, and the menu
 * opens the comment composer or toggles collection.
 */
package cn.sylatec.happycase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CommentAdapter;
import cn.sylatec.happycase.model.CaseDetail;
import cn.sylatec.happycase.model.CaseDetailResponse;
import cn.sylatec.happycase.model.Comment;
import cn.sylatec.happycase.model.CommentBean;
import cn.sylatec.happycase.model.CommentResponse;
import cn.sylatec.happycase.model.UpdateCollectEvent;
import cn.sylatec.happycase.model.VoteBean;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.network.CommonParams;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.util.CollectManager;
import cn.sylatec.happycase.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import com.analytics.agent.AnalyticsAgent;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaseDetailActivity extends BaseActivity {
	/**
	 * Declared as ListView, though onCreate assigns the LoadMoreListView from the shared detail
	 * layout.
	 */
	private ListView commentList;
	private CommentAdapter commentAdapter;
	
	private TextView contentView;
	private ImageView pptImage;
	private TextView titleView;
	private TextView voteNumView;
	private TextView commentView;
	private TextView commentCountView;
	private ProgressBar progressBar;
	private View expertLayout;
	private ImageView pptIcon; // ppt标志
	private LinearLayout voteLayout;

	private String nid;
	/**
	 * Passed to CollectManager for lookup and toggle, and matched against UpdateCollectEvent.type
	 * before the menu is refreshed.
	 */
	private int collectType = 1;
	/**
	 * Null until loadCase succeeds. The vote button, the thumbnail click and the collect action
	 * each check it before acting.
	 */
	private CaseDetail caseDetail;

	/**
	 * The progress bar is hidden on both outcomes. A null body or message leaves the header
	 * attached but empty, and comments are never requested, because only bindCase calls
	 * loadComments.
	 */
	private void loadCase(String nid) {
		HappyCaseApi happyCaseApi = ApiFactory.createApi(this);
		Call<CaseDetailResponse> call = happyCaseApi.getCaseDetail(nid,
				RequestParams.getToken(), MyApplication.channel, RequestParams.getUserName());
		call.enqueue(new Callback<CaseDetailResponse>() {
			@Override
			public void onFailure(Call<CaseDetailResponse> call, Throwable t) {
				progressBar.setVisibility(View.GONE);
				ToastUtils.showToast(CaseDetailActivity.this, R.string.volley_error_network);
			}

			@Override
			public void onResponse(Call<CaseDetailResponse> call,
					Response<CaseDetailResponse> response) {
				progressBar.setVisibility(View.GONE);
				CaseDetailResponse caseDetailResponse = response.body();
				if (caseDetailResponse == null) {
					return;
				}
				caseDetail = caseDetailResponse.message;
				if (caseDetail != null) {
					bindCase();
				}
			}
		});
	}

	/**
	 * 加载评论
	 * 
	 */
	private void loadComments(String nid) {
		HappyCaseApi happyCaseApi = ApiFactory.createApi(this);
		Map<String, String> data = CommonParams.buildCommonParams(this);
		// Requests only comment page 1; a failure is ignored and the list keeps no adapter.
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
				// A fresh adapter replaces any earlier one on each response; onEvent(CommentBean)
				// drops replies until one exists.
				commentAdapter = new CommentAdapter(CaseDetailActivity.this,
						comments);
				commentList.setAdapter(commentAdapter);
			}

		});
	}

	/**
	 * 投票
	 * 
	 */
	private void vote(String nid) {
		// Hiding the vote controls while the request runs stops a second tap from sending a
		// duplicate vote; they reappear on failure and on any response.
		voteLayout.setVisibility(View.GONE);
		HappyCaseApi happyCaseApi = ApiFactory.createApi(this);
		Call<VoteBean> call = happyCaseApi.vote(nid, RequestParams.getToken(), MyApplication.channel, "android", RequestParams.getUserName());
		call.enqueue(new Callback<VoteBean>() {
			@Override
			public void onFailure(Call<VoteBean> call, Throwable t) {
				voteLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse(Call<VoteBean> call,
					Response<VoteBean> response) {
				VoteBean voteBean = response.body();
				voteLayout.setVisibility(View.VISIBLE);
				if (voteBean == null) {
					return;
				}
				// The server's message is toasted whatever the outcome, but the count only changes
				// when success is true.
				ToastUtils.showToast(CaseDetailActivity.this, voteBean.msg);
				if (voteBean.success) {
					voteNumView.setText(getString(R.string.vote_num, voteBean.vote_num));
				}
			}
		});
	}

	private void addHeader() {
		View caseHeader = getLayoutInflater().inflate(R.layout.case_detail_header, commentList, false);
		titleView = (TextView) caseHeader.findViewById(R.id.case_detail_title);
		commentView = (TextView) caseHeader.findViewById(R.id.case_detail_comment);
		contentView = (TextView) caseHeader.findViewById(R.id.case_detail_content);
		expertLayout = caseHeader.findViewById(R.id.case_detail_expert_layout);
		commentCountView = (TextView) caseHeader.findViewById(R.id.case_detail_comment_count);
		TextView voteBtn = (TextView) caseHeader.findViewById(R.id.case_detail_vote_btn);
		voteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (caseDetail != null) {
					// Votes with the nid from the loaded detail rather than the "nid" extra.
					vote(caseDetail.nid);
				}
			}
		});
		voteNumView = (TextView) caseHeader.findViewById(R.id.case_detail_vote_num);
		pptImage = (ImageView) caseHeader.findViewById(R.id.case_detail_image);
		// A placeholder is shown until bindCase loads a thumbnail.
		pptImage.setImageResource(R.drawable.img_bg_01);
		pptIcon = (ImageView) caseHeader.findViewById(R.id.case_detail_ppt_icon);
		voteLayout = (LinearLayout) caseHeader.findViewById(R.id.case_detail_vote_layout);
		
		pptImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a detail or with no PPT images, only a toast is shown and nothing opens.
				if (caseDetail == null || caseDetail.ppt_images == null || caseDetail.ppt_images.length <= 0) {
					ToastUtils.showToast(CaseDetailActivity.this, "抱歉，暂无图集！");
					return;
				}
				Intent intent = new Intent(CaseDetailActivity.this, ViewPicturesActivity.class);
				// The whole CaseDetail is sent as an extra, which compiles only because it is
				// Serializable or Parcelable.
				intent.putExtra("bean", caseDetail);
				startActivity(intent);
			}
		});
		// Attached once, in onCreate, before any adapter is set.
		commentList.addHeaderView(caseHeader);
	}
	
	private void bindCase() {
		titleView.setText(caseDetail.title);
		commentView.setText(getString(R.string.comment_num_1, caseDetail.comment_count));
		commentCountView.setText(getString(R.string.comment_num, caseDetail.comment_count));
		// Each section is added only when non-empty, and diagnosis and recommend_reason are always
		// preceded by three breaks, even when the summary is absent. For example, summary "A" with
		// diagnosis "B" gives "<strong>摘要</strong><br>A<br><br><br><strong>诊断</strong><br>B".
		StringBuilder contentBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(caseDetail.summary)) {
			contentBuilder.append("<strong>摘要</strong><br>")
					.append(caseDetail.summary);
		}
		if (!TextUtils.isEmpty(caseDetail.diagnosis)) {
			contentBuilder.append("<br><br><br>")
					.append("<strong>诊断</strong><br>").append(caseDetail.diagnosis);
		}
		if (!TextUtils.isEmpty(caseDetail.recommend_reason)) {
			contentBuilder.append("<br><br><br>")
					.append("<strong>推荐理由</strong><br>").append(caseDetail.recommend_reason);
		}
		// The p tags become breaks, and then each matched pair of breaks collapses to one,
		// scanning left to right. The three-break separator "<br><br><br>" becomes "<br><br>": the
		// first pair merges and the third break is left.
		String text = contentBuilder.toString()
				.replaceAll("<p>", "<br>").replaceAll("</p>", "<br>")
				.replaceAll("<*br*><*br*>", "<br>");
		// Empty merged text leaves the content view as the layout defined it.
		if (!TextUtils.isEmpty(text)) {
			contentView.setText(Html.fromHtml(text));
		}
		// 专家点评
		if (!TextUtils.isEmpty(caseDetail.expert_name) && !TextUtils.isEmpty(caseDetail.expert_comment)) {
			TextView expertInfoView = (TextView) expertLayout.findViewById(R.id.case_detail_header_expert_info);
			TextView expertCommentView = (TextView) expertLayout.findViewById(R.id.case_detail_header_expert_comment);
			expertInfoView.setText(getString(R.string.case_detail_header_expert_info, caseDetail.expert_name));
			expertCommentView.setText(Html.fromHtml(caseDetail.expert_comment));
			expertLayout.setVisibility(View.VISIBLE);
		}
		voteNumView.setText(getString(R.string.vote_num, caseDetail.vote_num));
		
		// The isFinishing check avoids starting a Glide load for an activity on its way out, which
		// Glide rejects once the activity is destroyed.
		if (!TextUtils.isEmpty(caseDetail.ppt_thumbnail) && !isFinishing()) {
			Glide.with(this).load(caseDetail.ppt_thumbnail)
					.into(pptImage);
		}
		// The icon and image become visible only when a thumbnail address exists.
		if (!TextUtils.isEmpty(caseDetail.ppt_thumbnail)) {
			pptIcon.setVisibility(View.VISIBLE);
			pptImage.setVisibility(View.VISIBLE);
		}
		// Comments are requested only after the header has been filled.
		loadComments(nid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		Intent intent = getIntent();
		nid = intent.getStringExtra("nid");
		commentList = (LoadMoreListView) findViewById(R.id.detail_comment_list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// addHeader must run before loadCase so the header views are non-null when bindCase runs.
		addHeader();
		loadCase(nid);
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
		// Only events with a matching type refresh the menu; onPrepareOptionsMenu then re-reads
		// the collected state.
		if (collectType == event.type) 
			invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.detail_menu_comment) {
			Intent intent = new Intent(this, CommentSendActivity.class);
			intent.putExtra("isInterview", false);
			intent.putExtra("nid", nid);
			startActivity(intent);
		} else if (item.getItemId() == R.id.action_menu_collect){
			if (caseDetail != null)
				CollectManager.toggleCollect(this, collectType, nid, caseDetail.title);
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking keyed by the full class name, paired with onPageStart in
		// onResume.
		AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.CaseDetailActivity");
		AnalyticsAgent.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_menu_collect);
		// Runs on first display and after each invalidation, choosing the icon from
		// CollectManager's state for collectType and nid.
		if (CollectManager.isCollected(this, collectType, nid)) 
			item.setIcon(R.drawable.collect_ok_icon);
		else 
			item.setIcon(R.drawable.collect_icon);
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.CaseDetailActivity");
		AnalyticsAgent.onResume(this);
	}
}
