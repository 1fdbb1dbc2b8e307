/*
 * Collects a phone number, checks its format, and asks for an SMS code before moving to the next
 * registration step. The phone input's listeners keep the clear icon in sync with focus and
 * content, and reset or show the error tip as the user types or leaves the field. A button click
 * stores the digits in the phone field, validates them and calls AccountHelper. That call's onSent
 * callback builds step two from the stored fields and hands it to SSOActivity. When the arguments
 * carry a non-empty token, the button is relabelled and a login link opens OauthLoginDialog in a
 * child transaction.
 */
package cn.sylatec.sso.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AccountHelper;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.ValidatorUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.widget.MutableEditText;
import cn.sylatec.sso.v2.widget.PhoneEditText;

/**
 * First registration step. It validates a phone number and requests an SMS code. On success it
 * opens step two, carrying the phone, the returned SMS key and the oauth token and open id from
 * the arguments.
 */
public class RegisterPhoneStepOneFragment extends Fragment {

    /**
     * The three view references are bound in onCreateView and used by every listener and by
     * validatePhone.
     */
    private PhoneEditText phoneInput;
    private TextView invalidTip;
    private Button getCodeButton;

    /**
     * Written only by the get-code click, before validation, and read later by the onSent
     * callback; the focus listener uses a local variable instead.
     */
    private String phone;
    // 第三方绑定
    private String oauthAccessToken;
    /**
     * Both oauth fields are filled from the arguments in onCreateView and forwarded unchanged to
     * step two or to the login dialog.
     */
    private String oauthOpenId;

    /**
     * Uses the same argument keys that onCreateView reads, so creating the fragment any other way
     * leaves getArguments() null.
     */
    public static RegisterPhoneStepOneFragment newInstance(String accessToken, String openId) {
        RegisterPhoneStepOneFragment fragment = new RegisterPhoneStepOneFragment();

        // 第三方绑定
        Bundle bundle = new Bundle();
        bundle.putString("sso_oauth_access_token", accessToken);
        bundle.putString("sso_oauth_open_id", openId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.LayoutResources.sso_register_phone_step1, container, false);

        phoneInput = (PhoneEditText) view.findViewById(AppResources.IdResources.register_phone);
        invalidTip = (TextView) view.findViewById(AppResources.IdResources.register_phone_invalid);
        getCodeButton = (Button) view.findViewById(AppResources.IdResources.register_phone_get_code);
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before validating, so an error tip is not hidden behind it.
                KeyboardUtils.hideKeyboardFrom(phoneInput);

                phone = phoneInput.getOnlyNumber();
                // A request is made only when the format check passes; otherwise validatePhone has
                // already shown the error tip.
                if (validatePhone(phone)) {
                    requestVerifyCode(phone);
                }
            }
        });
        phoneInput.setTextChangeCallback(new MutableEditText.TextChangeCallback() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears only while there is text: one typed digit shows del_icon,
                // and an empty field passes 0, which removes the drawable.
                int rightIcon = s.length() > 0 ? AppResources.DrawableResources.del_icon : 0;
                phoneInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
                // Every change calls refreshErrorState with sso_msg_empty, so any invalid-phone error from
                // an earlier blur or click is replaced while the user types.
                ViewHelper.refreshErrorState(getActivity(), phoneInput, AppResources.DrawableResources.sso_input_bg,
                        invalidTip, AppResources.StringResources.sso_msg_empty);
            }
        });
        phoneInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
            @Override
            public void onDrawableClick() {
                // Tapping the right-hand drawable, which is the clear icon, empties the input.
                phoneInput.setText("");
            }
        });

        // While focused, the clear icon follows the text length; on blur it is removed and the
        // number is validated, so a bad number shows its error as soon as the user leaves the
        // field.
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int inputLen = phoneInput.getText().length();
                    int rightIcon = inputLen > 0 ? AppResources.DrawableResources.del_icon : 0;
                    phoneInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
                } else {
                    phoneInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (!hasFocus) {
                    // 显示无效电话提示
                    String phone = phoneInput.getOnlyNumber();
                    validatePhone(phone);
                }
            }
        });

        // Reads the arguments inside onCreateView, so the oauth fields are set before the button
        // label and login link are decided below.
        Bundle bundle = getArguments();
        oauthAccessToken = bundle.getString("sso_oauth_access_token");
        oauthOpenId = bundle.getString("sso_oauth_open_id");

        // Only the token decides bind mode here; the open id is not checked.
        if (!TextUtils.isEmpty(oauthAccessToken)) {
            getCodeButton.setText(AppResources.StringResources.sso_oauth_bind_register);

            View loginView = view.findViewById(AppResources.IdResources.sso_register_phone_login);
            // 直接登录
            loginView.setVisibility(View.VISIBLE);
            loginView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the stored fields, which were read from the arguments above.
                    showBindLoginDialog(oauthAccessToken, oauthOpenId);
                }
            });
        }

        return view;
    }

    // 第三方快速登录用户，绑定时输入账号密码信息
    private void showBindLoginDialog(String accessToken, String openId) {

        // Any earlier dialog with the same tag is removed in the same transaction that shows the
        // new one, so only one is on screen. Because the transaction is added to the back stack,
        // Back pops the dialog and also undoes the removal.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment =
                fragmentManager.findFragmentByTag("sso_bind_dxy_login_dialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);

        OauthLoginDialog.newInstance(accessToken, openId)
                .show(transaction, "sso_bind_dxy_login_dialog");
    }

    // 电话号码格式检查
    private boolean validatePhone(String phone) {
        // On failure this shows the error tip and returns false. On success it changes nothing,
        // because typing already resets the tip through refreshErrorState.
        if (!ValidatorUtils.isPhone(phone)) {
            ViewHelper.showErrorTip(getActivity(), phoneInput, invalidTip, AppResources.StringResources.sso_tip_error_phone);
            return false;
        }
        return true;
    }

    private void requestVerifyCode(String phone) {
        // Passes the child fragment manager and context along with the phone. Only the success
        // callback is handled here, and it navigates to step two.
        AccountHelper.sendSmsCodeWithCaptcha(getChildFragmentManager(), getContext(), phone,
                new AccountHelper.SmsCallback() {
                    @Override
                    public void onSent(String smsKey) {

                        // The SMS key comes from the SMS response. The phone and the oauth
                        // values come from fields, not from the request argument.
                        RegisterPhoneStepTwoFragment fragment = RegisterPhoneStepTwoFragment
                                .newInstance(RegisterPhoneStepOneFragment.this.phone,
                                        smsKey,
                                        RegisterPhoneStepOneFragment.this.oauthAccessToken,
                                        RegisterPhoneStepOneFragment.this.oauthOpenId
                                );

                        // The result of getActivity() is cast to SSOActivity. Any other type throws
                        // ClassCastException here.
                        SSOActivity ssoActivity = (SSOActivity) getActivity();
                        // The tag lets SSOActivity identify the step-two fragment it slides in.
                        ssoActivity.replaceFragmentWithSlide(fragment, "RegisterPhoneStepTwoFragment");
                    }
                }
        );
    }

}
