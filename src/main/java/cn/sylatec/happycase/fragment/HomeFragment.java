package cn.sylatec.happycase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.b.a.b_2;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.ColumnTabsAdapter;

public class HomeFragment extends Fragment {
	PagerSlidingTabStrip tabs;
	ViewPager viewPager;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_tabs, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        
        ColumnTabsAdapter adapter = new ColumnTabsAdapter(o());
        viewPager.setAdapter(adapter);
        // The tab strip needs a pager that already has an adapter, so this must come after
        // setAdapter.
        tabs.setViewPager(viewPager);

        // The listener is set on the strip, not the pager, because the strip takes over the
        // pager's listener and forwards to this one.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void a(int state) {
				// Values 0 to 3 each send one event label. Any other value sends nothing.
				switch (state) {
				case 0:
					b_2.a(l(), "good_case");
					break;
				case 1:
					b_2.a(l(), "more");
					break;
				case 2:
					b_2.a(l(), "comment_expert");
					break;
				case 3:
					b_2.a(l(), "article");
					break;
				}
			}
		});
        
		return view;
	}

	@Override
	public void s() {
		super.s();
		b_2.a("cn.sylatec.happycase.fragment.FragmentHome");
	}

	@Override
	public void t() {
		super.t();
		b_2.b("cn.sylatec.happycase.fragment.FragmentHome");
	}
}
