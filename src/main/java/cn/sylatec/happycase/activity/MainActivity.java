/*
 * Shows HomeFragment in the activity's content view and starts the update check on every creation.
 * Menu choices either swap a list fragment into that same container, kept on the back stack, or
 * start a separate activity; ids the menu does not handle go to the superclass.
 */
package cn.sylatec.happycase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.fragment.DebateListFragment;
import cn.sylatec.happycase.fragment.HomeFragment;
import cn.sylatec.happycase.fragment.InterviewListFragment;
import cn.sylatec.library.update.UpdateChecker;
import cn.sylatec.sso.v2.activity.SSOActivity;

/**
 * The start screen: the home tabs, the update check, and a menu to the screens nothing else
 * opens.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a recreation the fragment manager restores the fragment already added, so adding
		// here again would stack a second HomeFragment on top of it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.add(android.R.id.content, new HomeFragment()).commit();
		}
		UpdateChecker.checkUpdate(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_debate) {
			showList(new DebateListFragment());
		} else if (id == R.id.menu_interview) {
			showList(new InterviewListFragment());
		} else if (id == R.id.menu_favorite) {
			startActivity(new Intent(this, FavoriteActivity.class));
		} else if (id == R.id.menu_about) {
			startActivity(new Intent(this, ContentActivity.class));
		} else if (id == R.id.menu_login) {
			startActivity(new Intent(this, SSOActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Puts a list in place of the home tabs; back returns to them.
	 */
	private void showList(Fragment list) {
		// Each choice adds its own back stack entry: picking debates, then interviews, then
		// pressing back shows the debate list again, and a second back shows the home tabs.
		getSupportFragmentManager().beginTransaction()
		.replace(android.R.id.content, list).addToBackStack(null).commit();
	}
}
