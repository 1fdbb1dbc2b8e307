/*
 * Feeds a view pager with four tabs titled from a fixed array, mapping each position to a new
 * fragment of a different SsoBaseFragment subclass: featured cases, categories, comment experts
 * and articles.
 */
package cn.sylatec.happycase.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.sylatec.happycase.fragment.ArticleListFragment;
import cn.sylatec.happycase.fragment.FeaturedCaseListFragment;
import cn.sylatec.happycase.fragment.CategoryFragment;
import cn.sylatec.happycase.fragment.CommentExpertFragment;
import cn.sylatec.happycase.fragment.SsoBaseFragment;

public class ColumnTabsAdapter extends FragmentStatePagerAdapter {
    private final String[] titles = new String[]{"精彩病例", "病例分类", "点评专家","知识荟萃"};

    public ColumnTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * The order of the cases must match the order of the titles, since both are indexed by the
     * same position; a new fragment is built on each call.
     */
    @Override
    public Fragment getItem(int position) {
        // Typed as the shared base class so one variable can hold any of the four page types.
        SsoBaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new FeaturedCaseListFragment();
                break;
            case 1:
                fragment = new CategoryFragment();
                break;
            case 2:
                fragment = new CommentExpertFragment();
                break;
            case 3:
                fragment = new ArticleListFragment();
                break;
        }
        return fragment;
    }
}
