/*
 * Hosts a WebFragment built from the url and title extras; the null check keeps a recreated
 * activity from adding a second fragment over the restored one.
 */
package cn.sylatec.happycase.activity;

import android.os.Bundle;

import cn.sylatec.happycase.fragment.WebFragment;

/**
 * Shows the page of the "url" extra in a WebFragment.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(android.R.id.content, WebFragment.newInstance(getIntent().getStringExtra("url"),
					getIntent().getStringExtra("title"))).commit();
		}
	}
}
