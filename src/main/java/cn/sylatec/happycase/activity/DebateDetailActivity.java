/*
 * Shows one debate: a header with title, description, expert comment and a two-sided vote tally,
 * followed by a paged list of comments. onCreate builds the list and header, then loadDetail
 * fetches the debate by the nid extra. Once it arrives, bindDetail fills the header, wires the
 * vote and expand controls, and starts comment paging with a fresh list, adapter and PageBean. The
 * fetched detail is shared state that voting, comment loading and the poll dialog all read, so
 * those paths only work after the first successful fetch.
 */
package cn.sylatec.happycase.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.DebateCommentAdapter;
import cn.sylatec.happycase.fragment.DebatePollDialog;
import cn.sylatec.happycase.model.Comment;
import cn.sylatec.happycase.model.CommentResponse;
import cn.sylatec.happycase.model.Debate;
import cn.sylatec.happycase.model.DebateResponse;
import cn.sylatec.happycase.model.Detail;
import cn.sylatec.happycase.model.DetailResponse;
import cn.sylatec.happycase.model.PageBean;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import com.analytics.agent.AnalyticsAgent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DebateDetailActivity extends BaseActivity {

    /**
     * Debate id from the launching intent; it is sent with the detail request and passed on to the
     * poll dialog.
     */
    private String nid;

    private View headerView;
    private TextView titleView;
    private TextView descView;

    private TextView yesCountView;
    private TextView yesPointView;
    private TextView yesPercentView;
    private TextView yesButton;

    private TextView noCountView;
    private TextView noPointView;
    private TextView noPercentView;
    private TextView noButton;

    private TextView professorNameView;
    private TextView professorCommentView;
    private ImageView headerImage;
    private ImageView professorArrow;
    /**
     * Expand state for the description and the expert comment; each click flips it and sets the
     * max lines and arrow icon to match.
     */
    private boolean descExpanded;
    private boolean professorExpanded;

    protected TextView commentCountView;
    private ProgressBar progressBar;
    private LoadMoreListView commentList;
    private DebateCommentAdapter commentAdapter;
    private List<Comment> comments;
    /**
     * Paging state for comments; it is created in bindDetail, so it exists only after the detail
     * has loaded.
     */
    private PageBean pageBean;

    /**
     * Last debate fetched from the server; null until loadDetail succeeds. supportDebate rewrites
     * its support_type locally after a vote.
     */
    private Detail detail;

    /**
     * The full-screen spinner from the activity layout is hidden on every outcome. A response
     * without a body or without a message leaves the header empty, and only a network failure
     * shows a toast.
     */
    private void loadDetail(String nid) {
        ApiFactory.createApi(this).getDetail(nid, RequestParams.getToken(), MyApplication.channel, RequestParams.getUserName()).enqueue(new Callback<DetailResponse>() {
            @Override
            public void onResponse(Call<DetailResponse> call, Response<DetailResponse> response) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (response.body() == null) {
                    return;
                }
                detail = response.body().message;
                if (detail != null) {
                    bindDetail();
                }
            }

            @Override
            public void onFailure(Call<DetailResponse> call, Throwable t) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                ToastUtils.showToast(DebateDetailActivity.this, R.string.volley_error_network);
            }
        });
    }

    /**
     * Sends a vote: type "1" comes from the yes button and "2" from the no button. After a
     * successful vote the type is stored in detail.support_type, so a second tap on either button
     * only shows the already-voted toast and sends no request. A failed request is ignored and
     * leaves support_type unchanged, so the user can tap again.
     */
    private void supportDebate(final String nid, final String type) {
        // "1" or "2" means the user has already taken a side
        switch (detail.support_type) {
            case "1":
            case "2":
                ToastUtils.showToast(this, "已经支持过了");
                break;
            default:
                ApiFactory.createApi(this).voteDebate(nid, type, RequestParams.getToken(), MyApplication.channel, "android", RequestParams.getUserName()).enqueue(new Callback<DebateResponse>() {
                    @Override
                    public void onResponse(Call<DebateResponse> call, Response<DebateResponse> response) {
                        if (response.body() == null) {
                            return;
                        }
                        Debate debate = response.body().message;
                        if (debate != null) {
                            detail.support_type = type;
                            ToastUtils.showToast(DebateDetailActivity.this, "发表观点成功");
                            updateVotes(debate);
                        }
                    }

                    @Override
                    public void onFailure(Call<DebateResponse> call, Throwable t) {

                    }
                });
                break;
        }

    }

    /**
     * Requests one page of comments for the debate's two side ids and appends it to the shared
     * list, so pages accumulate in order. The header count switches to the server's total, and the
     * list's load-more state is cleared on every outcome. On failure the page number moves back by
     * one, so the next load-more asks for the same page again; page 1 is never moved back.
     */
    private void loadComments(final int page) {
        ApiFactory.createApi(this).getDebateComments(detail.left_id, detail.right_id, page, RequestParams.getUserName()).enqueue(new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                CommentResponse commentResponse = response.body();
                if (commentResponse != null && commentResponse.message != null && commentResponse.message.list != null){
                    pageBean.setTotal(commentResponse.message.total);
                    List<Comment> list = commentResponse.message.list;
                    comments.addAll(list);

                    commentCountView.setText(getString(R.string.comment_num, pageBean.getTotal()));
                }

                commentList.onLoadMoreComplete();
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                if (page > 1) {
                    pageBean.setCurrent(page - 1);
                }
                commentList.onLoadMoreComplete();
            }
        });
    }

    /**
     * Called by the list when the user scrolls to its end. It advances the page and loads it; on
     * the last page it only clears the load-more indicator, so the list does not stay in the
     * loading state.
     */
    private void loadNextComments() {
        if (!pageBean.isLastPage()) {
            pageBean.getNextPage();
            loadComments(pageBean.getCurrent());
        } else {
            commentList.onLoadMoreComplete();
        }
    }

    /**
     * Inflates the header with the list as parent for layout params only, then caches its views.
     * This must run before loadDetail because bindDetail writes into these views. The header is
     * also added before bindDetail calls setAdapter, which older ListView versions require.
     */
    private void initHeader() {
        headerView = getLayoutInflater().inflate(R.layout.debate_detail_header, commentList, false);
        titleView = (TextView) headerView.findViewById(R.id.debate_detail_title);
        descView = (TextView) headerView.findViewById(R.id.debate_detail_desc);
        professorNameView = (TextView)headerView.findViewById(R.id.debate_detail_user);
        professorCommentView = (TextView)headerView.findViewById(R.id.debate_detail_hint);
        commentCountView = (TextView)headerView.findViewById(R.id.debate_detail_comment_count);
        headerImage = (ImageView)headerView.findViewById(R.id.debate_detail_header);
        professorArrow = (ImageView)headerView.findViewById(R.id.debate_detail_arrow);

        // The header reuses the debate list item layout, and its top section is hidden here.
        headerView.findViewById(R.id.debate_list_item_top).setVisibility(View.GONE);
        yesCountView = (TextView) headerView.findViewById(R.id.debate_list_item_yes_num);
        yesPointView = (TextView) headerView.findViewById(R.id.debate_list_item_yes_desc);
        yesPercentView = (TextView) headerView.findViewById(R.id.debate_list_item_yes_percent);
        yesButton = (TextView) headerView.findViewById(R.id.debate_list_item_yes_btn);

        noCountView = (TextView) headerView.findViewById(R.id.debate_list_item_no_num);
        noPointView = (TextView) headerView.findViewById(R.id.debate_list_item_no_desc);
        noPercentView = (TextView) headerView.findViewById(R.id.debate_list_item_no_percent);
        noButton = (TextView) headerView.findViewById(R.id.debate_list_item_no_btn);

        // This is the vote bar inside the header, not the full-screen progressBar that loadDetail
        // hides.
        progressBar = (ProgressBar) headerView.findViewById(R.id.debate_list_item_progressbar);
        commentList.addHeaderView(headerView);
    }

    /**
     * Fills the header from detail and wires its controls. Calling it again replaces the comment
     * list, adapter and PageBean, and paging restarts from the first page.
     */
    private void bindDetail() {
        titleView.setText(detail.title);
        // Initial count from the debate itself; the server total replaces it once the first
        // comment page arrives.
        commentCountView.setText(getString(R.string.comment_num, detail.comment_count));
        if (!TextUtils.isEmpty(detail.body)) {
            descView.setText(Html.fromHtml(detail.body));
        }

        if (!TextUtils.isEmpty(detail.professor_name)) {
            professorNameView.setText(detail.professor_name);
        }

        if (!TextUtils.isEmpty(detail.professor_comments)) {
            professorCommentView.setText(Html.fromHtml(detail.professor_comments));
        }

        Glide.with(this).load(detail.professor_thumbnail).into(headerImage);

        // The yes side shows the right_* fields and the no side the left_* fields.
        yesCountView.setText(detail.right_count);
        yesPointView.setText(detail.right_point);
        yesPercentView.setText(getString(R.string.percent, detail.right_percent));

        noCountView.setText(detail.left_count);
        noPointView.setText(detail.left_point);
        noPercentView.setText(getString(R.string.percent, detail.left_percent));

        // The bar shows the yes share out of 100; for example, a right_percent of 62 fills it to
        // 62 of 100.
        progressBar.setMax(100);
        progressBar.setProgress(detail.right_percent);

        // The button icons mark which side the user backed: "1" highlights yes, "2" highlights no,
        // and any other value shows both unselected.
        switch (detail.support_type) {
            case "1":
                yesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_right_pre, 0, 0, 0);
                noButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_left_1, 0, 0, 0);
                break;
            case "2":
                yesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_right_1, 0, 0, 0);
                noButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_left_pre, 0, 0, 0);
                break;
            default:
                yesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_right, 0, 0, 0);
                noButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_left, 0, 0, 0);
                break;
        }

        // A collapsed description shows 2 lines; an expanded one shows up to 100.
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descExpanded) {
                    descExpanded = false;
                    descView.setMaxLines(2);
                    descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_icon_down, 0);
                } else {
                    descExpanded = true;
                    descView.setMaxLines(100);
                    descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_icon_up, 0);
                }
            }
        });

        // Clicking anywhere on the expert row switches the comment between 1 line and up to 100,
        // and swaps the arrow image.
        headerView.findViewById(R.id.debate_detail_professor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (professorExpanded) {
                    professorExpanded = false;
                    professorCommentView.setMaxLines(1);
                    professorArrow.setImageResource(R.drawable.arrow_icon_down);
                } else {
                    professorExpanded = true;
                    professorCommentView.setMaxLines(100);
                    professorArrow.setImageResource(R.drawable.arrow_icon_up);
                }
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDebate(detail.nid,"1");
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDebate(detail.nid,"2");
            }
        });

        // Fresh list and paging state for this debate. The adapter gets left_id, and the first
        // page is requested right away.
        comments = new ArrayList<>();
        commentAdapter = new DebateCommentAdapter(this, comments, detail.left_id);
        commentList.setAdapter(commentAdapter);
        pageBean = new PageBean();
        loadComments(pageBean.getCurrent());
    }

    /**
     * Refreshes only the counts, percentages and bar from a vote response; the button icons keep
     * the state set in bindDetail.
     */
    public void updateVotes(Debate debate) {
        yesCountView.setText(debate.right_count);
        yesPercentView.setText(getString(R.string.percent, debate.right_percent));

        noCountView.setText(debate.left_count);
        noPercentView.setText(getString(R.string.percent, debate.left_percent));

        progressBar.setMax(100);
        progressBar.setProgress(debate.right_percent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        nid = getIntent().getStringExtra("nid");
        commentList = (LoadMoreListView) findViewById(R.id.detail_comment_list);
        commentList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextComments();
            }
        });
        initHeader();
        loadDetail(nid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Before the detail has loaded, the item is consumed without opening the dialog, because
        // the dialog needs the side ids from detail.
        if (item.getItemId() == R.id.detail_menu_comment) {
            if (detail == null) {
                return true;
            }
            Bundle args = new Bundle();
            args.putString("nid", nid);
            args.putString("left_id", detail.left_id);
            args.putString("right_id", detail.right_id);
            DebatePollDialog debatePollDialog = new DebatePollDialog();
            debatePollDialog.setArguments(args);
            debatePollDialog.show(getSupportFragmentManager(), "debate");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and page start share the class-name key, so each visible period is reported as
        // one page view.
        AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.DebateDetailActivity");
        AnalyticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.DebateDetailActivity");
        AnalyticsAgent.onResume(this);
    }
}
