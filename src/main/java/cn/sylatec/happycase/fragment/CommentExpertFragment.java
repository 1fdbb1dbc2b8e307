/*
 * Shows a paged list of expert comments for the signed-in user, with pull-to-refresh and loading
 * more at the end of the list. pageBean tracks the current page and total, and comments is the one
 * list backing the adapter. refresh goes back to page 1 and asks loadPage to replace the items.
 * loadNextPage advances the page and asks loadPage to append. The username from ssoAccount, held
 * by SsoBaseFragment, goes with every request, and onActivityCreated builds this state and starts
 * the first refresh after onCreateView has found the views.
 */
package cn.sylatec.happycase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.CommentExpertDetailActivity;
import cn.sylatec.happycase.adapter.CommentExpertAdapter;
import cn.sylatec.happycase.model.CommentExpert;
import cn.sylatec.happycase.model.ExpertResponse;
import cn.sylatec.happycase.model.PageBean;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.widget.LoadMoreListView;

import com.analytics.agent.AnalyticsAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentExpertFragment extends SsoBaseFragment {
	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView;
	private CommentExpertAdapter adapter;
	
	/**
	 * Holds the current page index and the total reported by the server; it is created in
	 * onActivityCreated.
	 */
	private PageBean pageBean;
	/**
	 * The same instance is handed to the adapter and then changed in place, followed by
	 * notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<CommentExpert> comments;

	/**
	 * On the last page no request is sent, and only the load-more indicator is stopped. Otherwise
	 * the page is advanced and requested. onFailure restores pageIndex - 1, which is the earlier
	 * page only if getNextPage adds one: current 2 becomes 3 for the request, then 2 again if it
	 * fails.
	 */
	private void loadNextPage() {
		if (pageBean.isLastPage()) {
			listView.onLoadMoreComplete();
			return;
		}

		pageBean.getNextPage();
		loadPage(false, pageBean.getCurrent());
	}

	/**
	 * isRefresh decides whether the items are replaced or appended and which indicator is stopped.
	 * pageIndex is final so the callback can use it. Retrofit runs these callbacks on the Android
	 * main thread, so they can touch views and the adapter directly.
	 */
	private void loadPage(final boolean isRefresh, final int pageIndex) {
		ApiFactory.createApi(getContext())
				.getExperts(pageIndex, ssoAccount.getUsername())
				.enqueue(new Callback<ExpertResponse>() {
                    @Override
                    public void onFailure(Call<ExpertResponse> call, Throwable t) {
                        if (isRefresh) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            // Step back from the page advanced for this request, so it is asked for again.
                            pageBean.setCurrent(pageIndex - 1);
                            listView.onLoadMoreComplete();
                        }
                    }

                    @Override
                    public void onResponse(Call<ExpertResponse> call, Response<ExpertResponse> response) {
                        ExpertResponse result = response.body();
                        // No body (an error status), or a body without message or list, changes
                        // neither total nor items. On refresh, the old items stay on screen.
                        if (result != null && result.message != null && result.message.list != null) {
                            // Each usable response overwrites the total, so the latest page's
                            // count is the one kept.
                            pageBean.setTotal(result.message.total);

                            List<CommentExpert> items = result.message.list;
                            if (isRefresh) {
                                comments.clear();
                            }
                            comments.addAll(items);
                        }

                        if (isRefresh) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            listView.onLoadMoreComplete();
                        }
                        // Runs on every response, including one that added nothing, so the list
                        // always redraws once the indicator stops.
                        adapter.notifyDataSetChanged();
                    }
                });
	}

	private void refresh() {
		// Always starts from page 1, however far the list has been paged.
		pageBean.setCurrent(1);
		loadPage(true, pageBean.getCurrent());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		refreshLayout
				.setColorSchemeResources(R.color.app_color);
		listView = (LoadMoreListView) view.findViewById(R.id.listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				CommentExpert commentExpert = (CommentExpert) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(getActivity(),
						CommentExpertDetailActivity.class);
				// Passes the whole object as an extra, which putExtra accepts only for
				// Serializable or Parcelable types, so CommentExpert must be one of them.
				intent.putExtra("bean", commentExpert);
				startActivity(intent);
			}
		});

		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				});

		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		pageBean = new PageBean();
		comments = new ArrayList<CommentExpert>();
		adapter = new CommentExpertAdapter(getActivity(), comments);
		listView.setAdapter(adapter);

		// Posted to the view's queue, so the spinner is switched on after the layout has been
		// attached, while the request below has already been sent.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name given to onPageStart here matches the one given to onPageEnd in onPause,
		// so each resume/pause pair counts as one visit.
		AnalyticsAgent
				.onPageStart("cn.sylatec.happycase.fragment.FragmentCommentExpert");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent
				.onPageEnd("cn.sylatec.happycase.fragment.FragmentCommentExpert");
	}
}
