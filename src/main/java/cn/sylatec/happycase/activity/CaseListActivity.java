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

		e().a()
		.a(android.R.id.content, CaseListFragment.newInstance(tagId)).c();
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b_2.b("cn.sylatec.happycase.activity.CaseListActivity");
		com.b.a.b_2.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.b.a.b_2.a("cn.sylatec.happycase.activity.CaseListActivity");
		com.b.a.b_2.b(this);
	}
}
