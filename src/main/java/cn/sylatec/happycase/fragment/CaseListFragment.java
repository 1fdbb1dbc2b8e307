/*
 * Shows the paged cases of one category, given through newInstance(...), with pull-to-refresh and
 * load-more, and opens a case's detail screen when a row is tapped. onActivityCreated reads the
 * category from the arguments, builds the page state, list and adapter, and starts refresh(). Both
 * refresh() and loadNextPage() call loadPage(...) with that category. Its callback clears the list
 * only on a refresh, appends the page's cases, stops the matching indicator and notifies the
 * adapter. refresh() is public, so code holding the fragment can reload it once onActivityCreated
 * has run.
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
import cn.sylatec.happycase.activity.CaseDetailActivity;
import cn.sylatec.happycase.adapter.CaseAdapter;
import cn.sylatec.happycase.model.Case;
import cn.sylatec.happycase.model.CaseResponse;
import cn.sylatec.happycase.model.PageBean;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分类下的案例列表界面
 */
public class CaseListFragment extends SsoBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private CaseAdapter adapter;

    private List<Case> cases;
    /**
     * Holds the current page and the server total. It is created in onActivityCreated and set back
     * to page 1 by refresh().
     */
    private PageBean pageBean;
    /**
     * The category name read from the "tag" argument and sent with each page request.
     */
    private String category;

    /**
     * 加载分页
     *
     * @param freshType 是否刷新类型，如果true表示刷新，false表示加载下一页
     */
    private void loadPage(final boolean freshType, String name, final int page) {
        // name is the category held by the fragment, so every request, first page or later, is
        // filtered the same way.
        Call<CaseResponse> call = ApiFactory.createApi(getContext()).getGoodCases(
                name, page, ssoAccount.getUsername());
        call.enqueue(new Callback<CaseResponse>() {
            @Override
            public void onResponse(Call<CaseResponse> call, Response<CaseResponse> response) {
                CaseResponse resp = response.body();
                // If the body (missing on an error status), message or list is missing, cases and
                // the total stay as they were, but the indicator below is still stopped.
                if (resp != null && resp.message != null && resp.message.list != null) {
                    pageBean.setTotal(resp.message.total);
                    List<Case> pageCases = resp.message.list;
                    // Clearing waits for a usable page, so a refresh that fails keeps the current
                    // rows on screen.
                    if (freshType) {
                        cases.clear();
                    }
                    cases.addAll(pageCases);
                }
                if (freshType) {
                    refreshLayout.setRefreshing(false);
                } else {
                    listView.onLoadMoreComplete();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CaseResponse> call, Throwable t) {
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

    /**
     * The category travels in the arguments under "tag". onActivityCreated(...) reads it back
     * before the first load.
     */
    public static CaseListFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("tag", category);
        CaseListFragment fragment = new CaseListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadNextPage() {
        // Called from the list's load-more listener. On the last page no request is sent, but
        // onLoadMoreComplete() is still called so the footer indicator stops.
        if (!pageBean.isLastPage()) {
            pageBean.getNextPage();
            loadPage(false, category, pageBean.getCurrent());
        } else {
            listView.onLoadMoreComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.app_color);

        listView = (LoadMoreListView) root.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition returns the adapter's item, here a Case, whose nid is passed
                // to the detail screen under "nid".
                Case caseItem = (Case) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
                intent.putExtra("nid", caseItem.nid);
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

    /**
     * Always starts again from page 1. For example, after pages 1 and 2 were loaded, a pull asks
     * for page 1 again and, on success, replaces both pages with it.
     */
    public void refresh() {
        pageBean.setCurrent(1);
        loadPage(true, category, pageBean.getCurrent());
    }

    @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            // Expects the arguments set by newInstance(...). category must be read before
            // refresh() below, which sends it.
            Bundle args = getArguments();
            category = args.getString("tag");
            pageBean = new PageBean();
            cases = new ArrayList<>();
            adapter = new CaseAdapter(getActivity(), cases);
            // The adapter is attached to the listView built in onCreateView(...), so that view must
            // already exist.
            listView.setAdapter(adapter);

            // Posted, so the spinner is switched on from the view's queue after this method
            // returns.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });

            refresh();
        }
}
