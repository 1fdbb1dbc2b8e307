package cn.sylatec.happycase.activity;

import android.os.Bundle;

import cn.sylatec.happycase.fragment.CaseListFragment;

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
		com.analytics.agent.AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.CaseListActivity");
		com.analytics.agent.AnalyticsAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.analytics.agent.AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.CaseListActivity");
		com.analytics.agent.AnalyticsAgent.onResume(this);
	}
}
