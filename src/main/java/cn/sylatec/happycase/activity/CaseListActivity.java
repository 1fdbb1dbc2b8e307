/*
 * Shows the cases for one tag. The title comes from the "name" extra, and the "tid" extra goes to
 * CaseListFragment, which fills the whole content area. AnalyticsAgent page tracking starts in
 * onResume and ends in onPause.
 */
package cn.sylatec.happycase.activity;

import android.os.Bundle;

import cn.sylatec.happycase.fragment.CaseListFragment;
import com.analytics.agent.AnalyticsAgent;

public class CaseListActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String tagName = getIntent().getStringExtra("name");
		String tagId = getIntent().getStringExtra("tid");
		setTitle(tagName);

		getSupportFragmentManager().beginTransaction()
		.add(android.R.id.content, CaseListFragment.newInstance(tagId)).commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.CaseListActivity");
		AnalyticsAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.CaseListActivity");
		AnalyticsAgent.onResume(this);
	}
}
