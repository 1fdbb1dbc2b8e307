/*
 * Shows a paged list of articles with pull-to-refresh and opens a detail screen for a tapped row.
 * onActivityCreated makes the page state, the row list and the adapter, then calls refresh(),
 * which resets to page 1 and loads it with freshType true, so the old rows are replaced. Scrolling
 * to the end calls loadNextPage(), which advances pageBean and appends the next page. Both paths
 * go through loadPage(). Its callback uses freshType to choose which indicator to stop, and it
 * fills the same articles list that the adapter reads.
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
import cn.sylatec.happycase.activity.ArticleDetailActivity;
import cn.sylatec.happycase.adapter.ArticleAdapter;
import cn.sylatec.happycase.model.Article;
import cn.sylatec.happycase.model.ArticleResponse;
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
 * 文章列表界面
 */
public class ArticleListFragment extends SsoBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private ArticleAdapter adapter;

    /**
     * The adapter holds this same list, so rows are changed in place and then
     * notifyDataSetChanged() is called, instead of the list being replaced.
     */
    private List<Article> articles;
    /**
     * Holds the current page and the total last reported by the server. It is created in
     * onActivityCreated, before the first load.
     */
    private PageBean pageBean;

    /**
     * Called by the list's load-more listener. When pageBean reports the last page, no request is
     * sent, but onLoadMoreComplete() still runs so the list's footer stops loading.
     */
    private void loadNextPage() {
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
        // Sends the page number and the SSO user name. ssoAccount is set in
        // SsoBaseFragment.onCreate, which runs before onActivityCreated starts any load.
        Call<ArticleResponse> call = ApiFactory.createApi(getContext()).getArticles(page, ssoAccount.getUsername());
        call.enqueue(new Callback<ArticleResponse>() {
            @Override
            public void onResponse(Call<ArticleResponse> call, Response<ArticleResponse> response) {
                ArticleResponse resp = response.body();
                // If there is no body (an error status), or it has no message or no list, the rows
                // and the total stay unchanged, but the indicator below is still stopped.
                if (resp != null && resp.message != null && resp.message.list != null) {
                    pageBean.setTotal(resp.message.total);
                    List<Article> pageArticles = resp.message.list;
                    // Old rows are cleared only after a usable page has arrived, so a refresh that
                    // fails leaves the list as it was.
                    if (freshType) {
                        articles.clear();
                    }
                    articles.addAll(pageArticles);
                }
                if (freshType) {
                    refreshLayout.setRefreshing(false);
                } else {
                    listView.onLoadMoreComplete();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ArticleResponse> call, Throwable t) {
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
        // Resets to page 1 before loading. For example, after pages 1 to 3 were shown, a pull
        // requests page 1 and, on success, replaces all rows with that page.
        pageBean.setCurrent(1);
        loadPage(true, pageBean.getCurrent());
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

                Article article = (Article) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("nid", article.nid);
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
    public void onResume() {
        super.onResume();
        // onPause() passes the same tag string. Change both together.
        AnalyticsAgent.onPageStart("cn.sylatec.happycase.fragment.FragmentArticle");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd("cn.sylatec.happycase.fragment.FragmentArticle");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageBean = new PageBean();
        articles = new ArrayList<>();
        adapter = new ArticleAdapter(getActivity(), articles);
        // listView was built in onCreateView, which the fragment lifecycle runs before this
        // method.
        listView.setAdapter(adapter);

        // Posted, so the spinner is turned on from the view's message queue after this method
        // returns, not during it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        refresh();
    }
}
