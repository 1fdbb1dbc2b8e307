/*
 * Final registration step: it collects a username and password, checks their lengths, and submits
 * them with the phone and phoneLongCode from the arguments. Submitting through the button or the
 * keyboard Done action shows a loading dialog and enqueues AuthRequests.completeRegistration. A
 * successful response triggers a login with the phone and password through AccountHelper. After
 * login, the activity finishes with result 20000 when there is no oauth token; otherwise
 * bindOauthAccount runs first and finishes only if binding succeeds. Every asynchronous callback
 * returns early once the fragment is detached, and it dismisses the loading dialog it depends on.
 */
package cn.sylatec.sso.v2.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AccountHelper;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.listener.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.PasswordToggle;
import cn.sylatec.sso.v2.util.StatisticsEvents;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;
import cn.sylatec.sso.v2.widget.MutableEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterPhoneStepThreeFragment extends Fragment {

    private MutableEditText usernameInput;
    /**
     * Unlike the other views this is protected; it is assigned in onCreateView and used again in
     * onViewCreated.
     */
    protected MutableEditText passwordInput;
    private TextView usernameTip;
    private TextView passwordTip;

    /**
     * phone and phoneLongCode are filled in onCreate and sent unchanged to completeRegistration;
     * phone is also the login identifier afterwards.
     */
    private String phone;
    private String phoneLongCode;

    // 第三方绑定
    private String oauthAccessToken;
    /**
     * An empty token later selects the plain finish in completeRegister; a non-empty one selects
     * binding.
     */
    private String oauthOpenId;

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static RegisterPhoneStepThreeFragment newInstance(String phone, String phoneLongCode,
                                                             String accessToken, String openId) {
        RegisterPhoneStepThreeFragment fragment = new RegisterPhoneStepThreeFragment();

        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("phoneLongCode", phoneLongCode);
        args.putString("sso_oauth_access_token", accessToken);
        args.putString("sso_oauth_open_id", openId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResources.sso_register_phone_step3, container, false);

        usernameInput = (MutableEditText) view.findViewById(AppResources.IdResources.phone_step3_username);
        passwordInput = (MutableEditText) view.findViewById(AppResources.IdResources.phone_step3_password);

        TextView tipsTextView = (TextView) view.findViewById(AppResources.IdResources.phone_step3_phone_tip);
        usernameTip = (TextView) view.findViewById(AppResources.IdResources.phone_step3_username_tips);
        passwordTip = (TextView) view.findViewById(AppResources.IdResources.phone_step3_password_tips);
        // phone is filled from the arguments in onCreate(Bundle). If that has not run yet, the tip is
        // formatted with null.
        tipsTextView.setText(getString(
                AppResources.StringResources.sso_phone_step_3_phone_tip, phone
        ));

        Button submitButton = (Button) view.findViewById(AppResources.IdResources.phone_step3_submit);

        // Each change toggles the clear icon and calls refreshErrorState with the sso_tip_username
        // hint, replacing any earlier username error with the neutral tip.
        usernameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示或隐藏 [x] 按钮
                int rightIcon = s.length() > 0 ? AppResources.DrawableResources.del_icon : 0;
                usernameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);

                ViewHelper.refreshErrorState(getActivity(), usernameInput, AppResources.DrawableResources.sso_input_bg,
                        usernameTip, AppResources.StringResources.sso_tip_username);
            }
        });
        usernameInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
            @Override
            public void onDrawableClick() {
                usernameInput.setText("");
            }
        });
        // Same clear-icon rule as typing while focused; on blur the icon is removed and the
        // trimmed username is validated so an error shows right away.
        usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 显示或隐藏 [x] 按钮
                    int rightIcon = usernameInput.getText().length() > 0 ? AppResources.DrawableResources.del_icon : 0;
                    usernameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
                } else {
                    usernameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (!hasFocus) {
                    // 显示无效用户名提示
                    String username = usernameInput.getText().toString().trim();
                    validateUsername(username);
                }
            }
        });

        // 切换显示/隐藏密码按钮
        passwordInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
            @Override
            public void onDrawableClick() {
                // The password field's drawable is the eye toggle rather than a clear icon, so
                // tapping it switches visibility instead of clearing the text.
                PasswordToggle.togglePasswordVisibility(passwordInput, 0, 0,
                        AppResources.DrawableResources.eyes_open, AppResources.DrawableResources.eyes_close, 0);
            }
        });
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // showTipText is called only when the tip currently differs from sso_tip_pwd, not on
                // every keystroke.
                if (!passwordTip.getText().equals(getString(AppResources.StringResources.sso_tip_pwd))) {
                    ViewHelper.showTipText(getActivity(), passwordInput, passwordTip,
                            AppResources.StringResources.sso_tip_pwd, AppResources.DrawableResources.sso_input_bg);
                }
            }
        });

        // On blur only the length is checked; there is no clear icon to manage for this field.
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    // 显示无效密码提示
                    String password = passwordInput.getText().toString().trim();
                    validatePassword(password);
                }
            }
        });

        // The button and the Done action in onViewCreated both go through submitRegister, so
        // validation and the loading dialog behave the same for either.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegister();
            }
        });

        // setNextFocusForwardId exists only from API level 11, hence the version guard; on older
        // devices forward focus is left to the default order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            usernameInput.setNextFocusForwardId(AppResources.IdResources.phone_step3_password);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, which is why phone is ready for the tip text there. This needs
        // arguments set through newInstance.
        Bundle bundle = getArguments();
        phone = bundle.getString("phone");
        phoneLongCode = bundle.getString("phoneLongCode");

        oauthAccessToken = bundle.getString("sso_oauth_access_token");
        oauthOpenId = bundle.getString("sso_oauth_open_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only IME_ACTION_DONE is consumed. Returning false for any other action lets the default
        // handling run.
        passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {

                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitRegister();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Both inputs are trimmed before checking. The loading dialog is shown before the request is
     * enqueued and dismissed in its callbacks. The statistics event is sent only when validation
     * passed and a request was started.
     */
    private void submitRegister() {
        KeyboardUtils.hideKeyboardFrom(usernameInput);

        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (validateInputs(username, password)) {
            // 请求注册
            LoadingDialogFragment.show(getString(
                            AppResources.StringResources.sso_msg_registering),
                    getChildFragmentManager());
            registerAccount(phone, phoneLongCode, username, password);

            StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_MOBILE_SUBMIT, StatisticsEvents.PAGE_MOBILE_REGISTERED);
        }
    }

    private boolean validateInputs(String username, String password) {
        // The && short-circuits, so an invalid username stops the password check. For example,
        // "abc" with "short" shows only the username error.
        return validateUsername(username)
                && validatePassword(password);
    }

    // 用户名格式检查
    private boolean validateUsername(String username) {
        // Limits are inclusive and apply to the trimmed length in UTF-16 chars: "abc" (3) fails,
        // "abcd" (4) passes, and a 17-char name fails.
        if (username.length() < 4 || username.length() > 16) {
            ViewHelper.showErrorTip(getActivity(), usernameInput, usernameTip,
                    AppResources.StringResources.sso_msg_error_username);
            return false;
        }
        return true;
    }

    // 密码格式检查
    private boolean validatePassword(String password) {
        // The same inclusive rule with 8 to 16 chars: a 7-char password fails, while 8 and 16
        // pass.
        if (password.length() < 8 || password.length() > 16) {
            ViewHelper.showErrorTip(getActivity(), passwordInput, passwordTip,
                    AppResources.StringResources.sso_msg_error_pwd);
            return false;
        }
        return true;
    }

    /**
     * Enqueues the request asynchronously. The parameters are final so the callback can use the
     * exact phone and password that were submitted.
     */
    private void registerAccount(final String phone, final String phoneLongCode,
                                 String username, final String password) {

        Call<RegisterOneBean> call = AuthRequests.completeRegistration
                (
                        getContext(), phone, phoneLongCode,
                        username, password
                );
        call.enqueue(new Callback<RegisterOneBean>() {
            @Override
            public void onResponse(Call<RegisterOneBean> call,
                                   Response<RegisterOneBean> response) {

                // When getActivity() is null or isAdded() is false, the response is dropped without touching any
                // view, toast or dialog.
                if (getActivity() == null || !RegisterPhoneStepThreeFragment.this.isAdded()) {
                    return;
                }

                // The loading dialog from submitRegister is dismissed on every outcome that
                // reaches this point, whether success, server refusal or HTTP error.
                LoadingDialogFragment.dismiss(getChildFragmentManager());

                if (response.isSuccessful()) {
                    final RegisterOneBean model = response.body();

                    // A successful HTTP response can still carry a refusal; in that case the
                    // server's message is shown and the user stays on this step.
                    if (model.success) {
                        // The login uses the password that was sent, even if the field was edited
                        // while the request ran.
                        // The login uses the phone, not the username, as the account identifier.
                        completeRegister(phone, password,
                                oauthAccessToken, oauthOpenId);
                    } else {
                        ToastUtils.showMessage(getActivity(), model.message);
                    }
                } else {
                    // Any non-2xx status is reported with the same generic network error toast as
                    // a transport failure.
                    ToastUtils.showNetworkError(getActivity());
                }
            }

            @Override
            public void onFailure(Call<RegisterOneBean> call, Throwable e) {
                if (getActivity() == null || !RegisterPhoneStepThreeFragment.this.isAdded()) {
                    return;
                }

                LoadingDialogFragment.dismiss(getChildFragmentManager());
                ToastUtils.showNetworkError(getActivity());
            }
        });
    }

    /**
     * Logs in through AccountHelper with the new credentials. After a successful login, an empty
     * token finishes SSOActivity with result 20000; otherwise binding is attempted before
     * finishing.
     */
    protected void completeRegister(String phone, String password,
                                    final String accessToken, final String openId) {
        AccountHelper.loginWithCaptcha(getChildFragmentManager(), getContext(), phone, password,
                new AccountHelper.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        if (getActivity() == null || !RegisterPhoneStepThreeFragment.this.isAdded()) {
                            return;
                        }

                        ViewHelper.showLongToast(getActivity(),
                                AppResources.StringResources.sso_msg_register_success);

                        // Only the token is checked; an empty open id with a token present still
                        // goes to bindOauthAccount.
                        if (TextUtils.isEmpty(accessToken)) {
                            SSOActivity activity = (SSOActivity) getActivity();
                            activity.finishWithResult(20000);
                        } else {
                            bindOauthAccount(accessToken, openId);
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {

                        if (getActivity() == null || !RegisterPhoneStepThreeFragment.this.isAdded()) {
                            return;
                        }

                        // At this point registration has already succeeded; only the login failed,
                        // and the activity is told through onLoginFailed.
                        ToastUtils.showMessage(getActivity(), errorInfo);
                        SSOActivity activity = (SSOActivity) getActivity();
                        activity.onLoginFailed();
                    }
                }
        );
    }

    /**
     * Shows its own loading dialog, separate from the one used for registration, and dismisses it
     * in the callback. On failure the user is already registered and logged in; the activity stays
     * open with a fixed message.
     */
    protected void bindOauthAccount(String accessToken, String openId) {
        LoadingDialogFragment.show(getString(AppResources.StringResources.sso_oauth_bind_loading), getChildFragmentManager());
        AccountHelper.bindWeixin(getContext(), accessToken, openId,
                new AccountHelper.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (getActivity() == null || !RegisterPhoneStepThreeFragment.this.isAdded()) {
                            return;
                        }

                        LoadingDialogFragment.dismiss(getChildFragmentManager());

                        // Finishes with the same result 20000 as the no-binding path, but only
                        // when binding succeeds.
                        if (success) {
                            SSOActivity activity = (SSOActivity) getActivity();
                            activity.finishWithResult(20000);
                        } else {
                            ToastUtils.showMessage(getActivity(), "绑定失败");
                        }
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume rather than once, so the title is restored whenever this step
        // becomes active again.
        getActivity().setTitle(AppResources.StringResources.sso_title_complete_info);
    }
}
