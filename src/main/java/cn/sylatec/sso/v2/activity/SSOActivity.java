/*
 * Runs the sign-in screens as a stack of fragments in the content view and turns back navigation
 * into an activity result. onCreate reads two intent flags. The bind flag then decides whether
 * back and the Up button pop the stack or finish at once, and both flags go into the first
 * LoginFragment. Fragments call addFragment, replaceFragment or replaceFragmentWithSlide to move
 * forward, and popTopFragment or onLoginFailed to return to the first screen. finishWithResult
 * sets the result code and ends the activity for both back and Up.
 */
package cn.sylatec.sso.v2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import cn.sylatec.sso.v2.AppResources.AnimResources;
import cn.sylatec.sso.v2.fragment.LoginFragment;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.StatisticsEvents;

/**
 * Hosts the login flow. A fresh onCreate adds LoginFragment as the first back-stack entry, so a
 * back-stack count of one means only that screen is showing.
 */
public class SSOActivity extends AppCompatActivity {
	/**
	 * Set from the bind_wechat extra; when true, back and Up skip the fragment stack and finish
	 * with 40000.
	 */
	private boolean bindWechat = false;
	private boolean temporarilyLogin = false;

	public void addFragment(Fragment fragment, String tag) {
		getSupportFragmentManager()
				.beginTransaction()
				.add(android.R.id.content, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}

	/**
	 * Code 10000 is what back or Up passes when only the first screen is left, so that path also
	 * records a login-cancel statistic before the result is set.
	 */
	public void finishWithResult(int resultCode) {
		if (resultCode == 10000) {
			StatisticsEvents.sendStatistics(SSOActivity.this,
					StatisticsEvents.CLICK_LOGIN_CANCEL,
					StatisticsEvents.PAGE_USER_LOGIN
			);
		}
		setResult(resultCode);
		finish();
	}

	public void replaceFragment(Fragment fragment, String tag) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}

	/**
	 * Slide animations are set only when an entry already exists, so the first screen appears
	 * without sliding in; the pop pair plays when this entry is later popped.
	 */
	public void replaceFragmentWithSlide(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentTransaction.setCustomAnimations(
					AnimResources.slide_enter,
					AnimResources.slide_exit,
					AnimResources.pop_slide_enter,
					AnimResources.pop_slide_exit
			);
		}
		fragmentTransaction
				.replace(android.R.id.content, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}

	public void popBackStack() {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Pops every entry above the bottom one by popping entry 1 inclusively. For a stack of Login,
	 * A, B (count 3) the id of A is popped with everything above it, leaving Login. With one entry
	 * or none it does nothing and returns false.
	 */
	public boolean popTopFragment() {
		FragmentManager fm = getSupportFragmentManager();
		boolean canPop = fm.getBackStackEntryCount() > 1;
		if (canPop) {
			int id = fm.getBackStackEntryAt(1).getId();
			fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		return canPop;
	}

	/**
	 * Called when the login right after registration fails: the account exists, so the user goes
	 * back to the login screen to sign in.
	 */
	public void onLoginFailed() {
		popTopFragment();
	}

	@Override
	public void onBackPressed() {
		// hide soft keyboard
		KeyboardUtils.hideKeyboard(SSOActivity.this);

		// With the bind flag set, back finishes with 40000 whatever the stack depth.
		if (bindWechat) {
			finishWithResult(40000);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			int backStackEntryCount = fm.getBackStackEntryCount();
			// More than one entry means a screen sits above the login screen, so that screen is
			// popped; otherwise leaving the login screen ends the activity.
			if (backStackEntryCount > 1) {
				popBackStack();
			} else {
				finishWithResult(10000);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		);

		bindWechat = getIntent().getBooleanExtra("bind_wechat", false);
		temporarilyLogin = getIntent().getBooleanExtra("temporarily_login", false);
		// After a recreation the fragment manager has already restored the back stack.
		if (savedInstanceState == null) {
			addFragment(LoginFragment.newInstance(bindWechat, temporarilyLogin), "LoginFragment");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Follows the same rules as onBackPressed; returning true consumes the Up click even when
		// the activity finishes.
		if (item.getItemId() == android.R.id.home) {
			// hide soft keyboard
			KeyboardUtils.hideKeyboard(SSOActivity.this);
			result = true;

			if (bindWechat) {
				finishWithResult(40000);
			} else {
				FragmentManager fm = getSupportFragmentManager();
				int backStackEntryCount = fm.getBackStackEntryCount();
				if (backStackEntryCount > 1) {
					popBackStack();
				} else {
					finishWithResult(10000);
				}
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
