/*
 * Feeds a view pager with three tabs titled from a fixed array, each page a CollectListFragment
 * created with the argument 1, 2 or 3 according to its position.
 */
package cn.sylatec.happycase.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.sylatec.happycase.fragment.CollectListFragment;

public class CaseTabsAdapter extends FragmentStatePagerAdapter {
    private final String[] titles = new String[]{"精彩病例", "病例挑战", "知识荟萃"};

    public CaseTabsAdapter(FragmentManager fm) {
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

    @Override
    public Fragment getItem(int position) {
        CollectListFragment fragment = null;
        // The pager asks only for positions below getCount, which is the title count, so the three
        // cases cover every request.
        switch (position) {
            case 0:
                fragment = CollectListFragment.newInstance(1);
                break;
            case 1:
                fragment = CollectListFragment.newInstance(2);
                break;
            case 2:
                fragment = CollectListFragment.newInstance(3);
                break;
        }
        return fragment;
    }
}
