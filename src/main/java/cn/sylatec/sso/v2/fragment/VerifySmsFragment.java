/*
 * Runs the SMS-code step of password recovery for the username and phone number given in its
 * arguments. The view shows the phone number highlighted in a tip, accepts a code, offers a resend
 * once a 60-second countdown ends, and lets the user report that no SMS arrived. Each of the three
 * server calls (resend, verify, check) shows the loading dialog, enqueues a Retrofit call, and
 * dismisses the dialog in its callbacks. A verified code opens ResetPasswordFragment, and a
 * successful check with a receiver opens UplinkNotifyFragment, both through
 * SSOActivity.addFragment. The countdown starts when the view is created and again after each
 * successful resend.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.listener.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.model.LostPasswordBean;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifySmsFragment extends Fragment {

    /**
     * errorTip, codeInput and retryButton are set in onCreateView and shared by the listeners, the
     * Retrofit callbacks and the countdown timer.
     */
    private TextView errorTip;
    private EditText codeInput;
    private Button retryButton;
    /**
     * username and phone are filled in onCreate, before onCreateView formats the phone tip and the
     * listeners capture the phone number.
     */
    private String username;
    private String phone;

    /**
     * The keys "username" and "phone" must match the ones read back in onCreate(Bundle).
     */
    public static VerifySmsFragment newInstance(String username, String phone) {
        VerifySmsFragment fragment = new VerifySmsFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("phone", phone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was created through newInstance.
        final Bundle args = getArguments();
        username = args.getString("username");
        phone = args.getString("phone");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(AppResources.LayoutResources.sso_verify_sms_code,
                container, false);

        final TextView tipTextView = (TextView) rootView.findViewById(AppResources.IdResources.find_phone_tip);
        codeInput = (EditText) rootView.findViewById(AppResources.IdResources.find_phone_verify_code);
        retryButton = (Button) rootView.findViewById(AppResources.IdResources.find_phone_retry);
        Button nextButton = (Button) rootView.findViewById(AppResources.IdResources.find_phone_next);
        errorTip = (TextView) rootView.findViewById(AppResources.IdResources.find_phone_invalid);

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error message right away.
                errorTip.setText(AppResources.StringResources.sso_msg_empty);
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Input is trimmed before the check, so a code of only spaces, such as "  ",
                // counts as empty and shows the error.
                if (!hasFocus && TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    errorTip.setText(AppResources.StringResources.sso_msg_error_code);
                }
            }
        });

        retryButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old code is cleared before the request so that a stale code is not
                        // submitted after the resend.
                        codeInput.setText("");
                        resendCode(phone);
                    }
                }
        );

        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideKeyboardFrom(codeInput);
                        String code = codeInput.getText().toString().trim();
                        // An empty trimmed code shows the error tip and sends no request.
                        if (TextUtils.isEmpty(code)) {
                            errorTip.setText(AppResources.StringResources.sso_msg_error_code);
                        } else {
                            verifyCode(username, code);
                        }
                    }
                }
        );

        rootView.findViewById(AppResources.IdResources.find_phone_get_code_error).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the phone number from the arguments, the same number the resend
                        // uses.
                        checkAccount(phone);
                    }
                }
        );

        // tip displaying
        String phoneDisplay = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
        // phoneDisplay splits the phone number into groups of 3, 4 and the rest. For example,
        // "12345678901" becomes "123 4567 8901". The phone number needs at least 7 characters for
        // substring(3, 7).
        SpannableString spannableString = new SpannableString(getString(AppResources.StringResources.sso_tip_input_code, phoneDisplay));
        // The span range is located by searching the formatted tip for phoneDisplay. The number is
        // then drawn at 1.5 times the size in sso_textcolor_red.
        int startIndex = spannableString.toString().indexOf(phoneDisplay);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), startIndex, startIndex + phoneDisplay.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), AppResources.ColorResources.sso_textcolor_red)),
                startIndex, startIndex + phoneDisplay.length(), 0);
        tipTextView.setText(spannableString);
        // The countdown starts each time the view is created, so the retry button begins disabled.
        startCountdown();

        return rootView;
    }

    private void startCountdown() {
        // The button stays disabled until the timer's onFinish re-enables it.
        retryButton.setEnabled(false);
        // Runs for 60 * 1000 = 60000 ms with a tick every 1000 ms, so the label counts down about
        // once per second.
        new ResendCountDownTimer(60 * 1000L, 1000L).start();
    }

    private void resendCode(String phone) {
        LoadingDialogFragment.show(getString(AppResources.StringResources.sso_msg_loading), getChildFragmentManager());
        // Resending reuses the password-reset request for the phone number, which sends a new
        // code.
        AuthRequests.requestPasswordReset(getContext(), phone)
                .enqueue(new Callback<LostPasswordBean>() {
                    @Override
                    public void onFailure(Call<LostPasswordBean> call, Throwable t) {
                        // The callback arrives asynchronously. All UI work is skipped unless getActivity()
                        // is non-null and isAdded() is true, because getActivity() is cast and used below.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // dismiss(getChildFragmentManager()) is called on every path past the guard
                        // and pairs with the show call made before the request.
                        LoadingDialogFragment.dismiss(getChildFragmentManager());
                        ToastUtils.showNetworkError(getActivity());
                    }

                    @Override
                    public void onResponse(Call<LostPasswordBean> call,
                                           Response<LostPasswordBean> response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(getChildFragmentManager());
                        if (response.isSuccessful()) {
                            LostPasswordBean bean = response.body();
                            // A 2xx response can still report failure in bean.success. Only real
                            // success restarts the countdown, and otherwise the server message is
                            // shown.
                            if (bean.success) {
                                startCountdown();
                                ViewHelper.showLongToast(getActivity(), AppResources.StringResources.sso_msg_send_code_again);
                            } else {
                                ToastUtils.showMessage(getActivity(), bean.message);
                            }
                        } else {
                            // A non-2xx status is reported the same way as a transport failure.
                            ToastUtils.showNetworkError(getActivity());
                        }
                    }
                });
    }

    /**
     * Sends the username and the trimmed code. On success the server returns the token and
     * username that the reset step needs.
     */
    private void verifyCode(String username, String code) {
        LoadingDialogFragment.show(getString(AppResources.StringResources.sso_msg_loading), getChildFragmentManager());
        AuthRequests.verifyResetCode(getContext(), username, code)
                .enqueue(new Callback<RegisterOneBean>() {
                    @Override
                    public void onFailure(Call<RegisterOneBean> call, Throwable t) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(getChildFragmentManager());
                        ToastUtils.showNetworkError(getActivity());
                    }

                    @Override
                    public void onResponse(Call<RegisterOneBean> call,
                                           Response<RegisterOneBean> response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(getChildFragmentManager());
                        if (response.isSuccessful()) {
                            RegisterOneBean bean = response.body();
                            if (bean.success) {
                                String codeToken = bean.token;
                                String resetUsername = bean.username;
                                // Both values must be non-empty to move on. Otherwise nothing
                                // happens after the loading dialog closes, and no message is
                                // shown.
                                if (!TextUtils.isEmpty(codeToken) && !TextUtils.isEmpty(resetUsername)) {
                                    // The reset screen receives the username returned by the
                                    // server, not the one in this fragment's arguments.
                                    ResetPasswordFragment resetPasswordFragment =
                                            ResetPasswordFragment.newInstance(resetUsername, codeToken);
                                    ((SSOActivity) getActivity()).addFragment(resetPasswordFragment, "ResetPasswordFragment");
                                }
                            } else {
                                ToastUtils.showMessage(getActivity(), bean.message);
                            }
                        } else {
                            ToastUtils.showNetworkError(getActivity());
                        }
                    }
                });
    }

    /**
     * Runs when the user reports that no SMS arrived. On success the SMS receiver is read from
     * bean.message, and an empty message means no navigation.
     */
    private void checkAccount(String phone) {
        LoadingDialogFragment.show(getString(AppResources.StringResources.sso_msg_loading), getChildFragmentManager());
        AuthRequests.checkSmsReceived(getContext(), phone)
                .enqueue(new Callback<RegisterOneBean>() {
                    @Override
                    public void onFailure(Call<RegisterOneBean> call, Throwable t) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(getChildFragmentManager());
                        ToastUtils.showNetworkError(getActivity());
                    }

                    @Override
                    public void onResponse(Call<RegisterOneBean> call,
                                           Response<RegisterOneBean> response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        LoadingDialogFragment.dismiss(getChildFragmentManager());
                        if (response.isSuccessful()) {
                            RegisterOneBean bean = response.body();
                            if (bean.success) {
                                String smsReceiver = bean.message;
                                if (!TextUtils.isEmpty(smsReceiver)) {
                                    // open uplink notify
                                    UplinkNotifyFragment uplinkNotifyFragment =
                                            UplinkNotifyFragment.newInstance(
                                                    UplinkNotifyFragment.UPLINK_RETRIEVE,
                                                    username, phone, smsReceiver);
                                    ((SSOActivity) getActivity()).addFragment(uplinkNotifyFragment, "UplinkNotifyFragment");
                                }
                            } else {
                                // On failure, the same message field holds the server's error
                                // text, which is shown as a toast.
                                ToastUtils.showMessage(getActivity(), bean.message);
                            }
                        } else {
                            ToastUtils.showNetworkError(getActivity());
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when this fragment shows again after
        // a later fragment is popped.
        getActivity().setTitle(AppResources.StringResources.sso_title_verify_sms);
    }

    /**
     * Runs independently of the view, so both callbacks touch retryButton only while isAdded() is true.
     */
    private class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the 60 seconds, the retry button is enabled again and its label is reset to
            // sso_retry_code.
            if (isAdded()) {
                retryButton.setEnabled(true);
                retryButton.setText(AppResources.StringResources.sso_retry_code);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isAdded()) {
                // Integer division truncates the remaining time, so 59999 ms shows as 59 seconds.
                retryButton.setText(getString(AppResources.StringResources.sso_retry_after_seconds,
                        millisUntilFinished / 1000));
            }
        }
    }
}
