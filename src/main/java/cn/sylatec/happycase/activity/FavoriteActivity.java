/*
 * Shows a tabbed pager of case fragments supplied by CaseTabsAdapter, with the tab strip kept in
 * step with page swipes. The screen is reported to the analytics agent between onResume and
 * onPause.
 */
package cn.sylatec.happycase.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CaseTabsAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.analytics.agent.AnalyticsAgent;

public class FavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_tabs);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before setViewPager because the strip builds its tabs from the
        // pager's adapter.
        pager.setAdapter(new CaseTabsAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);

    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.FavoriteActivity");
        AnalyticsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.FavoriteActivity");
        AnalyticsAgent.onResume(this);
    }
}
