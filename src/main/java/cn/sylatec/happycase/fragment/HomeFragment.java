/*
 * Hosts the home tabs: a ViewPager filled by ColumnTabsAdapter, with a PagerSlidingTabStrip bound
 * to it that draws the tab titles. Selecting a page records one analytics event for each of the
 * first four positions, and onResume and onPause mark the start and end of a visit to the page.
 */
package cn.sylatec.happycase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.analytics.agent.AnalyticsAgent;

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
        
        // The child fragment manager nests the pages' fragments inside this one, so they follow
        // its lifecycle.
        ColumnTabsAdapter adapter = new ColumnTabsAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);

        // Set on the strip, not the pager: the strip installs itself as the pager's listener and
        // forwards page changes to this one, and setting a listener on the pager would replace the
        // strip's.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Event names are tied to positions, so reordering the pages in the adapter
				// changes what each event counts. Positions beyond 3 record nothing.
				switch (position) {
				case 0:
					AnalyticsAgent.onEvent(getActivity(), "good_case");
					break;
				case 1:
					AnalyticsAgent.onEvent(getActivity(), "more");
					break;
				case 2:
					AnalyticsAgent.onEvent(getActivity(), "comment_expert");
					break;
				case 3:
					AnalyticsAgent.onEvent(getActivity(), "article");
					break;
				}
			}
		});
        
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart("cn.sylatec.happycase.fragment.FragmentHome");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPageEnd("cn.sylatec.happycase.fragment.FragmentHome");
	}
}
