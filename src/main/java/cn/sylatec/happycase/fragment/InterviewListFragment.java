/*
 * Shows a paged list of interviews for the signed-in user, refreshed by a pull gesture and
 * extended when the list reaches its end. pageBean holds the current page and total, and
 * interviews is the single list the adapter draws from. refresh goes back to page 1 and has
 * loadPage replace the items. loadNextPage advances a page and has loadPage append.
 * onActivityCreated creates this state after onCreateView has bound the views, then starts the
 * first refresh with the user's name from ssoAccount.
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
import cn.sylatec.happycase.activity.InterviewDetailActivity;
import cn.sylatec.happycase.adapter.InterviewListAdapter;
import cn.sylatec.happycase.model.Interview;
import cn.sylatec.happycase.model.InterviewResponse;
import cn.sylatec.happycase.model.PageBean;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.widget.LoadMoreListView;

import com.analytics.agent.AnalyticsAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterviewListFragment extends SsoBaseFragment {
	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView;
	private InterviewListAdapter adapter;

	/**
	 * Created in onActivityCreated; it carries the page index between load-more requests and the
	 * total from the latest response.
	 */
	private PageBean pageBean;
	/**
	 * Shared with the adapter and changed only in place. Clearing and adding here, then calling
	 * notifyDataSetChanged, is how the screen updates.
	 */
	private List<Interview> interviews;

	/**
	 * When isLastPage holds, it only stops the load-more indicator and sends no request. Otherwise
	 * the requested index is whatever getNextPage left as current, for example page 3 after page
	 * 2.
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
	 * The interview is put into the intent as an extra named "bean", which requires Interview to
	 * be Serializable or Parcelable.
	 */
	private void openDetail(Interview interview) {
		Intent intent = new Intent(getActivity(),
				InterviewDetailActivity.class);
		intent.putExtra("bean", interview);
		startActivity(intent);
	}

	/**
	 * Retrofit calls back on the Android main thread, so the views and list can be changed
	 * directly. A refresh replaces the items and stops the swipe spinner. A load-more appends the
	 * items and stops the list's footer.
	 */
	private void loadPage(final boolean isRefresh, final int pageIndex) {
		ApiFactory.createApi(getContext())
				.getInterviews(pageIndex, ssoAccount.getUsername())
				.enqueue(new Callback<InterviewResponse>() {
					@Override
					public void onFailure(Call<InterviewResponse> call, Throwable t) {
						if (isRefresh) {
							refreshLayout.setRefreshing(false);
						} else {
							// Step back from the page advanced for this request, so it is asked for again.
							pageBean.setCurrent(pageIndex - 1);
							listView.onLoadMoreComplete();
						}
					}

					@Override
					public void onResponse(Call<InterviewResponse> call, Response<InterviewResponse> response) {
						InterviewResponse result = response.body();
						// Without a body (an error status), message or list, neither items nor total
						// change. A refresh then keeps the old items.
						if (result != null && result.message != null && result.message.list != null) {
							pageBean.setTotal(result.message.total);

							List<Interview> items = result.message.list;
							if (isRefresh) {
								interviews.clear();
							}
							interviews.addAll(items);
						}

						if (isRefresh) {
							refreshLayout.setRefreshing(false);
						} else {
							listView.onLoadMoreComplete();
						}
						// Called after either indicator stops, even when the response brought no
						// items.
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Resets the index to 1 before requesting, so later load-more calls continue from the first
	 * page.
	 */
	private void refresh() {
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
				Interview interview = (Interview) parent
						.getItemAtPosition(position);
				openDetail(interview);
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
		interviews = new ArrayList<Interview>();
		adapter = new InterviewListAdapter(getActivity(), interviews);
		listView.setAdapter(adapter);

		// Posted so the spinner turns on once the layout is attached; refresh below sends the
		// request without waiting for it.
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
		// Paired with onPageEnd in onPause under the same page name, so each resume/pause pair
		// counts as one visit.
		AnalyticsAgent
				.onPageStart("cn.sylatec.happycase.fragment.FragmentInterview");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent
				.onPageEnd("cn.sylatec.happycase.fragment.FragmentInterview");
	}
}
