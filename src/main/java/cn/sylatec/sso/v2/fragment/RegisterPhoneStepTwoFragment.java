/*
 * Runs the second step of phone registration. It shows the number the code was sent to, takes the
 * SMS verification code, and sends it with the phone and phoneLongCode to the server. A successful
 * reply carries a register token, which is passed with the OAuth values to
 * RegisterPhoneStepThreeFragment. A 60-second countdown keeps the resend button disabled, and each
 * successful resend through AccountHelper replaces phoneLongCode, which later verify calls read. A
 * "no code" link asks the server whether an SMS from the phone arrived, and a non-empty reply
 * opens UplinkNotifyFragment. onCreate reads the arguments before onCreateView uses phone.
 */
package cn.sylatec.sso.v2.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AccountHelper;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.StatisticsEvents;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;
import cn.sylatec.sso.v2.widget.MutableEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterPhoneStepTwoFragment extends Fragment {
    /**
     * Set from the arguments in onCreate, which runs before onCreateView formats it for the tip.
     */
    private String phone;
    /**
     * Set from the arguments, then replaced by each successful resend in sendVerifyCode; every
     * verify request sends whatever value is stored here at click time.
     */
    private String phoneLongCode;
    private String oauthAccessToken;
    private String oauthOpenId;

    /**
     * Kept as fields because the click handlers, the input callbacks and RetryCodeTimer use them
     * after onCreateView returns.
     */
    private Button retryButton;
    private MutableEditText verifyCodeInput;
    private TextView invalidTipView;

    /**
     * The four values are stored under the keys that onCreate(Bundle) reads back. The OAuth values are
     * only forwarded to the next fragment.
     */
    public static RegisterPhoneStepTwoFragment newInstance(String phone,
                                                           String phoneLongCode,
                                                           String oauthAccessToken,
                                                           String oauthOpenId) {
        RegisterPhoneStepTwoFragment fragment = new RegisterPhoneStepTwoFragment();
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("phoneLongCode", phoneLongCode);
        args.putString("sso_oauth_access_token", oauthAccessToken);
        args.putString("sso_oauth_open_id", oauthOpenId);
        fragment.setArguments(args);
        return fragment;
    }

    // Builds the verification-code view and starts the retry countdown.
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.sso_register_phone_step2, container, false);
        TextView phoneStepTips = (TextView) view.findViewById(AppResources.id.phone_step2_tip);
        invalidTipView = (TextView) view.findViewById(AppResources.id.phone_step2_invalid);
        verifyCodeInput = (MutableEditText) view.findViewById(AppResources.id.phone_step2_verify_code);
        Button nextButton = (Button) view.findViewById(AppResources.id.phone_step2_next);
        retryButton = (Button) view.findViewById(AppResources.id.phone_step_retry);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboardFrom(verifyCodeInput);
                // Trimmed, so input of only spaces counts as empty and shows the error tip without
                // sending a request.
                String code = verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    invalidTipView.setText(AppResources.StringResources.sso_tip_error_code);
                } else {
                    // Passes the phoneLongCode field as it is now, so after a resend the new value
                    // is used.
                    verifyPhoneCode(phone, code, phoneLongCode);
                    StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_MOBILE_CODE,
                            StatisticsEvents.PAGE_MOBILE_REGISTERED);
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only after RetryCodeTimer.onFinish has enabled the button again.
                sendVerifyCode(phone);
            }
        });
        View getCodeErrorView = view.findViewById(AppResources.id.phone_step2_get_code_error);
        getCodeErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server whether an SMS from this phone was received; see requestUplink
                // for what follows.
                requestUplink(phone);
                StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_MOBILE_NO_CODE,
                        StatisticsEvents.PAGE_MOBILE_REGISTERED);
            }
        });

        // Splits the number into groups of 3, 4 and the rest, e.g. 12345678901 becomes "123 4567
        // 8901". phone must have at least 7 characters, or substring throws.
        String formatPhone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
        SpannableString tip = new SpannableString(getString(AppResources.StringResources.sso_tip_input_code, formatPhone));
        // indexOf finds the first place the grouped number appears in the formatted string; both
        // the 1.5x size span and the red color span cover that same range.
        int formatPhoneIndex = tip.toString().indexOf(formatPhone);
        tip.setSpan(new RelativeSizeSpan(1.5f), formatPhoneIndex, formatPhoneIndex + formatPhone.length(), 0);
        int color = ContextCompat.getColor(getActivity(), AppResources.color.sso_textcolor_red);
        tip.setSpan(new ForegroundColorSpan(color), formatPhoneIndex, formatPhoneIndex + formatPhone.length(), 0);

        phoneStepTips.setText(tip);

        verifyCodeInput.setTextChangeCallback(new MutableEditText.TextChangeCallback() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error tip, even if the new text is still empty.
                invalidTipView.setText(AppResources.StringResources.sso_msg_empty);
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field empty shows the same tip as an empty submit, but sends
                // nothing.
                if (!hasFocus) {
                    String code = verifyCodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        invalidTipView.setText(AppResources.StringResources.sso_tip_error_code);
                    }
                }
            }
        });
        // Runs each time the view is built, so the resend button starts disabled for 60 seconds on
        // every view creation.
        startRetryCountDown();
        getActivity().setTitle(AppResources.StringResources.sso_register_phone);
        return view;
    }

    // Reads the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        phone = bundle.getString("phone");
        phoneLongCode = bundle.getString("phoneLongCode");
        oauthAccessToken = bundle.getString("sso_oauth_access_token");
        oauthOpenId = bundle.getString("sso_oauth_open_id");
    }

    protected void verifyPhoneCode(final String phone, String code, String phoneLongCode) {
        // Dismissed in both callbacks, but only after the check that the fragment is still
        // attached.
        LoadingDialogFragment.show(getString(AppResources.StringResources.sso_msg_loading), getChildFragmentManager());
        AuthRequests.verifyRegisterCode(getContext(), phone, code, phoneLongCode).enqueue(new Callback<RegisterOneBean>() {
            @Override
            public void onResponse(Call<RegisterOneBean> call, Response<RegisterOneBean> response) {
                // Callbacks that arrive when getActivity() is null or isAdded() is false are dropped with no
                // further handling.
                if (getActivity() == null || !isAdded()) return;
                LoadingDialogFragment.dismiss(getChildFragmentManager());
                if (response.isSuccessful()) {
                    RegisterOneBean bean = response.body();
                    // A successful reply with an empty token dismisses the dialog and then does
                    // nothing: no toast and no navigation.
                    if (bean.success) {
                        // On success the message field carries the register token for step three;
                        // on failure it carries the error text shown in the toast.
                        String registerToken = bean.message;
                        if (!TextUtils.isEmpty(registerToken)) {
                            RegisterPhoneStepThreeFragment fragment = RegisterPhoneStepThreeFragment
                                    .newInstance(phone, registerToken, oauthAccessToken, oauthOpenId);
                            ((SSOActivity) getActivity()).addFragment(fragment, "RegisterPhoneStepThreeFragment");
                        }
                    } else {
                        ToastUtils.showMessage(getActivity(), bean.message);
                    }
                } else {
                    // Non-2xx HTTP status: shown as a network error, the same as a failed call.
                    ToastUtils.showNetworkError(getActivity());
                }
            }

            @Override
            public void onFailure(Call<RegisterOneBean> call, Throwable t) {
                if (getActivity() == null || !isAdded()) return;
                LoadingDialogFragment.dismiss(getChildFragmentManager());
                ToastUtils.showNetworkError(getActivity());
            }
        });
    }

    /**
     * Same dialog and attach checks as verifyPhoneCode, but the server is asked whether it has
     * received an SMS from this phone.
     */
    protected void requestUplink(final String phone) {
        LoadingDialogFragment.show(getString(AppResources.StringResources.sso_msg_loading), getChildFragmentManager());
        AuthRequests.checkSmsReceived(getContext(), phone).enqueue(new Callback<RegisterOneBean>() {
            @Override
            public void onResponse(Call<RegisterOneBean> call, Response<RegisterOneBean> response) {
                if (getActivity() == null || !isAdded()) return;
                LoadingDialogFragment.dismiss(getChildFragmentManager());
                if (response.isSuccessful()) {
                    RegisterOneBean bean = response.body();
                    if (bean.success) {
                        // On success the message is the receiver number that UplinkNotifyFragment
                        // asks the user to text; if it is empty, nothing further happens.
                        String message = bean.message;
                        if (!TextUtils.isEmpty(message)) {
                            UplinkNotifyFragment f = UplinkNotifyFragment
                                    .newInstance(UplinkNotifyFragment.UPLINK_REGISTER, phone, message,
                                            oauthAccessToken, oauthOpenId);
                            ((SSOActivity) getActivity()).addFragment(f, "UplinkNotifyFragment");
                        }
                    } else {
                        ToastUtils.showMessage(getActivity(), bean.message);
                    }
                } else {
                    ToastUtils.showNetworkError(getActivity());
                }
            }

            @Override
            public void onFailure(Call<RegisterOneBean> call, Throwable t) {
                if (getActivity() == null || !isAdded()) return;
                LoadingDialogFragment.dismiss(getChildFragmentManager());
                ToastUtils.showNetworkError(getActivity());
            }
        });
    }

    // Restores the activity title.
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so this title replaces the one set there each time the
        // fragment resumes.
        getActivity().setTitle(AppResources.StringResources.sso_title_register_phone);
    }

    private void startRetryCountDown() {
        // Re-enabled only in RetryCodeTimer.onFinish, so the user can request at most one resend
        // per 60 seconds.
        retryButton.setEnabled(false);
        // 60 000 ms in total, with a tick every 1 000 ms to update the button label.
        new RetryCodeTimer(60 * 1000, 1000).start();
    }

    private void sendVerifyCode(String phone) {
        final AccountHelper.SmsCallback smsCallback = new AccountHelper.SmsCallback() {
            @Override
            public void onSent(String phoneLongCode) {
                // Stores the new phoneLongCode for the next verify request, then restarts the
                // countdown so the button is disabled again.
                RegisterPhoneStepTwoFragment.this.phoneLongCode = phoneLongCode;
                startRetryCountDown();
                ViewHelper.showLongToast(getActivity(), AppResources.StringResources.sso_msg_send_code_again);
            }
        };
        // AccountHelper handles the captcha and the send. Only onSent is overridden here, so an
        // unsent code leaves phoneLongCode and the button as they were.
        AccountHelper.sendSmsCodeWithCaptcha(getChildFragmentManager(), getContext(), phone, smsCallback);
    }

    private class RetryCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public RetryCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onFinish() {
            // The timer is never cancelled, so it can still fire after the view is gone. The isAdded()
            // check keeps it from updating the button then.
            if (isAdded()) {
                retryButton.setEnabled(true);
                retryButton.setText(getString(AppResources.StringResources.sso_retry_code));
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onTick(long millisUntilFinished) {
            if (isAdded()) {
                // Integer division truncates, e.g. 59 999 ms left shows 59 and 999 ms left shows
                // 0.
                retryButton.setText(getString(AppResources.StringResources.sso_retry_after_seconds, millisUntilFinished / 1000));
            }
        }
    }
}
