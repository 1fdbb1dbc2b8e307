/*
 * Searches cases for the id given to newInstance and shows them in a pull-to-refresh list that
 * loads further pages at its end. Both refresh and load-more go through loadCases, which sends the
 * session token, user name, channel, device id and the platform name "android" along with the page
 * number. Its response fills the one cases list the adapter reads and stops the spinner or the
 * list footer, and a failure or a response without a list shows the same no-results toast.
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
import cn.sylatec.happycase.activity.CaseDetailActivity;
import cn.sylatec.happycase.adapter.CaseAdapter;
import cn.sylatec.happycase.model.Case;
import cn.sylatec.happycase.model.CaseResponse;
import cn.sylatec.happycase.model.PageBean;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.util.AppHelper;
import cn.sylatec.happycase.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged list of cases for the "nid" argument. Pull-to-refresh reloads page 1, and reaching the
 * list end appends the next page. The page, cases and adapter fields are only created in
 * onActivityCreated, so refresh() and loadNextPage() must not run before it.
 */
public class SearchCaseListFragment extends SsoBaseFragment {
    private LoadMoreListView listView;
    private CaseAdapter adapter;
    /**
     * Read from the arguments in onActivityCreated; null until then.
     */
    private String nid;

    /**
     * Current page and last known total, advanced by loadNextPage and stepped back on a failed
     * load-more.
     */
    private PageBean page;
    private List<Case> cases;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The id goes into the arguments bundle rather than a field, so it survives fragment
     * recreation. onActivityCreated reads it back under the same "nid" key.
     */
    public static SearchCaseListFragment newInstance(String nid) {
        Bundle bundle = new Bundle();
        bundle.putString("nid", nid);

        SearchCaseListFragment fragment = new SearchCaseListFragment();
        // setArguments must come before the fragment is attached, which is why it is done here at
        // creation.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.app_color);

        listView = (LoadMoreListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header view added, position n maps to item n of cases.
                Case bean = (Case) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
                intent.putExtra("nid", bean.nid);
                startActivity(intent);
            }
        });
        // Fires when the list end is reached; loadNextPage may skip the request but always ends in
        // onLoadMoreComplete.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // Swiping calls refresh, which resets to page 1 and replaces the list once results arrive.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        return view;
    }

    public void refresh() {
        // Resetting to page 1 goes with isRestart=true, so the response replaces the list instead
        // of appending to it.
        page.setCurrent(1);
        loadCases(true, nid, page.getCurrent());
    }

    private void loadNextPage() {
        // When already on the last page no request is made, but the list view is still told
        // loading is complete, as a response would do.
        if (!page.isLastPage()) {
            // Advances the page counter that the call below reads.
            page.getNextPage();
            // For example, with page 1 current, getNextPage leaves 2 current and page 2 is
            // requested; a failure sets the counter back to 1.
            loadCases(false, nid, page.getCurrent());
        } else {
            listView.onLoadMoreComplete();
        }
    }

    /**
     * isRestart true replaces the cases with the result; false appends it. The page parameter
     * shadows the field of the same name.
     */
    private void loadCases(final boolean isRestart, String nid, final int page) {
        // The nid parameter, not the field, is what is sent; refresh and loadNextPage both pass
        // the field.
        ApiFactory.createApi(getContext()).searchCases(nid, page, ssoAccount.getToken()
                            , MyApplication.channel, AppHelper.getDeviceUuid(getContext())
                            , "android", ssoAccount.getUsername()
                    ).enqueue(new Callback<CaseResponse>() {
                        @Override
                        public void onFailure(Call<CaseResponse> call, Throwable t) {
                            // Handled as a response without results; a load-more also steps back to the
                            // page it had advanced from, so that page is asked for again.
                            ToastUtils.showToast(getActivity(), "无搜索结果！");
                            if (isRestart) {
                                refreshLayout.setRefreshing(false);
                            } else {
                                // page here is the parameter, so a failed request for page 3 sets
                                // the field back to 2.
                                SearchCaseListFragment.this.page.setCurrent(page - 1);
                                listView.onLoadMoreComplete();
                            }
                        }

                        @Override
                        public void onResponse(Call<CaseResponse> call, Response<CaseResponse> response) {
                            // response.body() is null for error statuses, which therefore take the
                            // no-results path.
                            CaseResponse body = response.body();
                            // A missing body, message or list counts as "no results". The list is
                            // left untouched, the total is not updated, and only a toast is shown.
                            if (body != null && body.message != null && body.message.list != null) {
                                // Qualified with the outer instance because the page parameter
                                // hides the field.
                                SearchCaseListFragment.this.page.setTotal(body.message.total);

                                List<Case> result = body.message.list;
                                // Cleared only once a usable response has arrived, so a refresh
                                // with no results keeps the old rows.
                                if (isRestart) {
                                    cases.clear();
                                }
                                // On load-more the new page's cases go after the existing ones, in
                                // the order the response lists them.
                                cases.addAll(result);
                            } else {
                                // The toast appears for refresh and load-more alike, and on
                                // load-more the counter stays on the page just asked for.
                                ToastUtils.showToast(getActivity(), "无搜索结果！");
                            }

                            // Reached for both usable and empty responses, so the indicator for
                            // the request kind is stopped either way.
                            if (isRestart) {
                                refreshLayout.setRefreshing(false);
                            } else {
                                listView.onLoadMoreComplete();
                            }
                            // The adapter holds this same list instance. It is changed in place
                            // with clear/addAll, so the adapter must be notified here.
                            adapter.notifyDataSetChanged();
                        }
                    });
    }

    // 配置代码
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires creation through newInstance; getArguments() is null otherwise.
        nid = getArguments().getString("nid");
        // A fresh counter and list are made whenever the activity is created again, so earlier
        // rows are not kept.
        page = new PageBean();
        cases = new ArrayList<Case>();
        // The adapter keeps a reference to cases, so the list must never be reassigned, only
        // mutated.
        adapter = new CaseAdapter(getActivity(), cases);
        listView.setAdapter(adapter);

        // Posted so the spinner is switched on after the layout has been attached and laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // The request is asynchronous, and its response turns the spinner off again.
        refresh();
    }
}
