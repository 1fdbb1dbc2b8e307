/*
 * Checks the rules behind the sign-in screens on one SSOActivity. Each screen is pushed onto the
 * activity with addFragment and given bad input, and the test asserts the tip text under the
 * field. The test also covers the captcha loop, binding with and without a session, and two input
 * widgets on their own. Helpers and the stub server come from SsoTestBase.
 */
package cn.sylatec.sso.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.sylatec.sso.v2.fragment.CaptchaDialog;
import cn.sylatec.sso.v2.fragment.RegisterPhoneStepThreeFragment;
import cn.sylatec.sso.v2.fragment.RegisterPhoneStepTwoFragment;
import cn.sylatec.sso.v2.fragment.ResetPasswordFragment;
import cn.sylatec.sso.v2.widget.EmailAutoCompleteTextView;
import cn.sylatec.sso.v2.widget.PhoneEditText;

/** The rules the sign-in jobs rest on: input checks, the captcha retry on 1012, the bind results. */
public class SsoRulesTest extends SsoTestBase {

    @Test
    public void registerAndResetInputsAreChecked() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_sso_login_register);
        waitFor(() -> v(R.id.register_phone) != null);
        type(R.id.register_phone, "12345");
        click(R.id.register_phone_get_code);
        // A five-digit phone number is rejected before any code is requested.
        assertEquals(str(R.string.sso_tip_error_phone), text(R.id.register_phone_invalid));

        // Step 2 is pushed directly with a fixed phone and key; pressing next with no code shows
        // the code tip.
        activity.addFragment(RegisterPhoneStepTwoFragment.newInstance("13900000009", "key", null, null), "two");
        idle();
        click(R.id.phone_step2_next);
        assertEquals(str(R.string.sso_tip_error_code), text(R.id.phone_step2_invalid));

        activity.addFragment(RegisterPhoneStepThreeFragment.newInstance("13900000009", "key", null, null), "three");
        idle();
        // A three-letter username is rejected. Passwords of 7 and 17 characters both fail, so both
        // ends of the allowed length are checked.
        completeInfo("abc", "secret123");
        assertEquals(str(R.string.sso_msg_error_username), text(R.id.phone_step3_username_tips));
        completeInfo("abcd", "7-chars");
        assertEquals(str(R.string.sso_msg_error_pwd), text(R.id.phone_step3_password_tips));
        completeInfo("abcd", "seventeen-chars-x");
        assertEquals(str(R.string.sso_msg_error_pwd), text(R.id.phone_step3_password_tips));

        activity.addFragment(ResetPasswordFragment.newInstance("doctor", "token"), "reset");
        idle();
        type(R.id.sso_reset_password, "7-chars");
        click(R.id.sso_reset_password_btn);
        assertEquals(str(R.string.sso_msg_error_pwd), text(R.id.sso_reset_password_tip));
        // Login, step 1, step 2, step 3 and reset make five entries, so no failed check pushed or
        // popped a screen.
        assertEquals(5, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void wrongCaptchaIsAskedAgainAndCancelEndsTheLogin() throws Exception {
        start();
        failThreeLogins();
        login("doctor", "password123");
        // The wrong code "0000" brings a new captcha dialog, and the second answerCaptcha waits
        // for an instance other than the first one.
        CaptchaDialog first = answerCaptcha(null, "0000", DialogInterface.BUTTON_POSITIVE);
        answerCaptcha(first, "", DialogInterface.BUTTON_NEGATIVE);
        // The negative button cancels the login and shows a cancel toast, while the activity stays
        // open.
        waitForToast("取消登录");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bindWithoutASessionFailsWith40000() throws Exception {
        start("bind_wechat");
        // The base class reset the session singleton, so no token is saved and bind mode finishes
        // with 40000.
        waitForResult(40000);
    }

    @Test
    public void loginDialogOfANewWechatUserBindsTheAccount() throws Exception {
        start();
        click(R.id.sso_login_weixin);
        waitFor(() -> v(R.id.sso_register_phone_login) != null);
        click(R.id.sso_register_phone_login);
        final DialogFragment[] dialog = new DialogFragment[1];
        // The login dialog sits two child fragment managers below the top screen and is found
        // there by its tag.
        waitFor(() -> (dialog[0] = (DialogFragment) top().getChildFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("sso_bind_dxy_login_dialog")) != null);
        ((TextView) dialog[0].getDialog().findViewById(R.id.sso_dxy_username)).setText("reader");
        ((TextView) dialog[0].getDialog().findViewById(R.id.sso_dxy_password)).setText("reader2015");
        dialog[0].getDialog().findViewById(R.id.sso_dxy_login).performClick();
        waitForResult(20000);
        // Logging in through the dialog finishes with 20000 and leaves a token in the session.
        assertTrue(session().getToken() != null);
    }

    @Test
    public void phoneFieldReportsEachChangeOnceAndEmailFieldTakesNewSuffixes() {
        PhoneEditText phone = new PhoneEditText(RuntimeEnvironment.getApplication());
        final int[] changes = new int[1];
        phone.setTextChangeCallback((s, start, before, count) -> changes[0]++);
        phone.append("13");
        // The count is reset after the first two digits so that only the third append is measured.
        changes[0] = 0;
        phone.append("8"); // too short to group, so not reformatted: one change
        assertEquals(1, changes[0]);

        EmailAutoCompleteTextView email = new EmailAutoCompleteTextView(RuntimeEnvironment.getApplication());
        email.setEmailSuffixes(new String[] {"@example.com"});
        // The given suffixes replace the adapter's contents, so exactly one item is left.
        assertEquals(1, email.getAdapter().getCount());
        assertEquals("@example.com", email.getAdapter().getItem(0));
    }
}
