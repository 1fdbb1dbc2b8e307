/*
 * Loads the case categories into an expandable list with pull-to-refresh. Each category is a group
 * that may hold subcategories. Tapping a subcategory, or a group with no subcategories, starts
 * CaseListActivity with that entry's name and tid. A group that has subcategories expands or
 * collapses instead. onActivityCreated builds the list and adapter, turns the spinner on and loads
 * once, and a pull loads again through refresh(). There is no paging: each successful load
 * replaces the whole list.
 */
package cn.sylatec.happycase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.CaseListActivity;
import cn.sylatec.happycase.adapter.CategoryAdapter;
import cn.sylatec.happycase.model.Category;
import cn.sylatec.happycase.model.CategoryResponse;
import cn.sylatec.happycase.model.SubCategory;
import cn.sylatec.happycase.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 案例中更多->案例分类界面
 */
public class CategoryFragment extends SsoBaseFragment {
    /**
     * Shared with CategoryAdapter and replaced in place on each successful load.
     */
    private List<Category> categories;
    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView expandableList;
    private CategoryAdapter adapter;

    /**
     * Does the same as loadCategories(), since there is no page state to reset before loading.
     */
    private void refresh() {
        loadCategories();
    }
    private void loadCategories() {
        // Sends only the SSO user name. All categories come back in one response as its message
        // list.
        Call<CategoryResponse> call = ApiFactory.createApi(getContext()).getCategories(ssoAccount.getUsername());
        call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                CategoryResponse categoryResponse = response.body();
                List<Category> items = categoryResponse != null ? categoryResponse.message : null;
                // An error status, or an empty or missing list, keeps the current categories instead
                // of clearing them.
                // The spinner is stopped either way.
                if (items != null && items.size() > 0) {
                    categories.clear();
                    categories.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.case_more, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.app_color);
        
        expandableList = (ExpandableListView) root.findViewById(R.id.listview);

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Takes the adapter from the clicked view rather than the field. This returns the
                // same CategoryAdapter that was set in onActivityCreated.
                ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                SubCategory item = (SubCategory) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(), CaseListActivity.class);
                intent.putExtra("name", item.name);
                intent.putExtra("tid", item.tid);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                ExpandableListAdapter adapter = parent.getExpandableListAdapter();
                Category group = (Category) adapter.getGroup(groupPosition);
                // A group without subcategories has nothing to expand, so it opens its own case
                // list. Returning true stops the list from toggling it.
                if (group.sub == null || group.sub.isEmpty()) {
                    Intent intent = new Intent(getActivity(), CaseListActivity.class);
                    intent.putExtra("name", group.name);
                    intent.putExtra("tid", group.tid);
                    startActivity(intent);
                    return true;
                } else {
                    // Returning false leaves the click to ExpandableListView, which expands or
                    // collapses the group.
                    return false;
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        return root;
    }

    @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        categories = new ArrayList<>();
        adapter = new CategoryAdapter(getActivity(), categories);
        // expandableList exists because onCreateView runs before this method in the fragment
        // lifecycle.
        expandableList.setAdapter(adapter);

        // Posted, so the spinner turns on from the view's queue after this method returns.
        // loadCategories() turns it off in both callbacks.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        refresh();
    }
}
