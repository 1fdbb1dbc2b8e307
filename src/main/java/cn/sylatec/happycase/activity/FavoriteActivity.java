package cn.sylatec.happycase.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CaseTabsAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.b.a.b_2;

public class FavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_tabs);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new CaseTabsAdapter(e()));
        tabs.setViewPager(pager);

    }

    @Override
    public void onPause() {
        super.onPause();
        b_2.b("cn.sylatec.happycase.activity.FavoriteActivity");
        b_2.a(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        b_2.a("cn.sylatec.happycase.activity.FavoriteActivity");
        b_2.b(this);
    }
}
