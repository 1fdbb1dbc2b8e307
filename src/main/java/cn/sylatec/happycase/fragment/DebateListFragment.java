/*
 * Shows a paged list of debates as spaced rows with pull-to-refresh and load-more, and opens a
 * debate's detail screen for a tapped row. onActivityCreated makes the page state, list and
 * adapter, then refresh() loads page 1 and replaces the rows. The load-more listener calls
 * loadNextPage(), which advances the page and appends its rows. loadPage() sends the page with the
 * SSO token, the app channel, the string "android" and the user name, and its callback stops the
 * indicator that matches freshType. onResume and onPause report this screen's start and end to the
 * analytics agent.
 */
package cn.sylatec.happycase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.DebateDetailActivity;
import cn.sylatec.happycase.adapter.DebateAdapter;
import cn.sylatec.happycase.model.Debate;
import cn.sylatec.happycase.model.DebateListResponse;
import cn.sylatec.happycase.model.PageBean;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.analytics.agent.AnalyticsAgent;

/**
 * 辩论列表界面
 */
public class DebateListFragment extends SsoBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private DebateAdapter adapter;

    private List<Debate> debates;
    /**
     * Holds the page counter and the server total. refresh() sets the page to 1, loadNextPage()
     * moves it on, and a failed next-page request moves it back.
     */
    private PageBean pageBean;

    private void loadNextPage() {
        // When pageBean reports the last page, no request is sent, but the footer is still told
        // that loading has finished.
        if (!pageBean.isLastPage()) {
            pageBean.getNextPage();
            loadPage(false, pageBean.getCurrent());
        } else {
            listView.onLoadMoreComplete();
        }
    }

    /**
     * 加载分页
     *
     * @param freshType 是否刷新类型，如果true表示刷新，false表示加载下一页
     */
    private void loadPage(final boolean freshType, final int page) {
        // ssoAccount comes from SsoBaseFragment.onCreate, which runs before onActivityCreated
        // starts the first load.
        Call<DebateListResponse> call = ApiFactory.createApi(getContext()).getDebateList(page,
                ssoAccount.getToken(), MyApplication.channel, "android", ssoAccount.getUsername());
        call.enqueue(new Callback<DebateListResponse>() {
            @Override
            public void onResponse(Call<DebateListResponse> call, Response<DebateListResponse> response) {
                DebateListResponse resp = response.body();
                // If the body (missing on an error status), message or list is missing, the rows
                // and the total stay unchanged, but the indicator is still stopped.
                if (resp != null && resp.message != null && resp.message.list != null) {
                    pageBean.setTotal(resp.message.total);
                    List<Debate> items = resp.message.list;
                    // Old rows are dropped only once a usable page has arrived, so a refresh that
                    // fails leaves them in place.
                    if (freshType) {
                        debates.clear();
                    }
                    debates.addAll(items);
                }
                if (freshType) {
                    refreshLayout.setRefreshing(false);
                } else {
                    listView.onLoadMoreComplete();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<DebateListResponse> call, Throwable t) {
                if (freshType) {
                    refreshLayout.setRefreshing(false);
                } else {
                    // Step back from the page advanced for this request, so it is asked for again.
                    pageBean.setCurrent(page - 1);
                    listView.onLoadMoreComplete();
                }
            }
        });
    }

    private void refresh() {
        // For example, after pages 1 to 4 were shown, a pull asks for page 1 and, on success, the
        // list holds only that page's rows.
        pageBean.setCurrent(1);
        loadPage(true, pageBean.getCurrent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.app_color);

        listView = (LoadMoreListView) root.findViewById(R.id.listview);
        // setDivider(null) also sets the divider height to 0, so setDividerHeight must come after
        // it. The result is a 20-pixel gap between rows with no line drawn.
        listView.setDivider(null);
        listView.setDividerHeight(20);
        // Adds 30 pixels of padding on the left and right. setPadding takes raw pixels, not
        // density-independent units.
        listView.setPadding(30, 0, 30, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped Debate's nid is passed to the detail screen under "nid".
                Debate debate = (Debate) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DebateDetailActivity.class);
                intent.putExtra("nid", debate.nid);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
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
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageBean = new PageBean();
        debates = new ArrayList<>();
        adapter = new DebateAdapter(getActivity(), debates);
        listView.setAdapter(adapter);

        // Posted, so the spinner is turned on from the view's queue after this method returns.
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
        // onPause() passes the same tag string. Change both together.
        AnalyticsAgent.onPageStart("cn.sylatec.happycase.fragment.FragmentDebate");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd("cn.sylatec.happycase.fragment.FragmentDebate");
    }
}
