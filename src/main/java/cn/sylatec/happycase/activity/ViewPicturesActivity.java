/*
 * Shows the ppt_images of the case passed as the bean extra in a ViewPager, restoring and saving
 * the selected page through PptIndexStore under the case's nid.
 */
package cn.sylatec.happycase.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.PictureAdapter;
import cn.sylatec.happycase.cache.PptIndexStore;
import cn.sylatec.happycase.model.CaseDetail;

/**
 * Pages through the pictures of the "bean" case and reopens at the page last seen for that case.
 */
public class ViewPicturesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pictures);

		final CaseDetail bean = getIntent().getParcelableExtra("bean");
		final PptIndexStore pptIndexStore = new PptIndexStore(this);
		setTitle(bean.title);

		ViewPager pager = (ViewPager) findViewById(R.id.view_pictures_pager);
		pager.setAdapter(new PictureAdapter(this, bean.ppt_images));
		// The start page is set before the listener is added, so restoring it does not write it
		// straight back.
		pager.setCurrentItem(pptIndexStore.getPptIndex(bean.nid));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Saved on every page change, so leaving at position 3 reopens at position 3.
				pptIndexStore.setPptIndex(bean.nid, position);
			}
		});
	}
}
