/*
 * Runs the last step of password retrieval. It takes a new password, checks its length locally,
 * and sends it with the username and phoneLongCode to the server. On success it shows a toast and
 * pops the top fragment off SSOActivity's stack. newInstance stores the arguments and onCreate
 * reads them. The input's tip view switches between the normal hint and the error that
 * checkPasswordValid shows, with an eye icon that toggles password visibility.
 */
package cn.sylatec.sso.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.PasswordToggle;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;
import cn.sylatec.sso.v2.widget.MutableEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordFragment extends Fragment {
    private String username;
    private String phoneLongCode;
    private TextView tipView;
    private MutableEditText passwordInput;

    /**
     * UplinkNotifyFragment passes the code returned by its SMS check here; it is sent back
     * unchanged with the new password.
     */
    public static ResetPasswordFragment newInstance(String username, String phoneLongCode) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("phoneLongCode", phoneLongCode);
        fragment.setArguments(args);
        return fragment;
    }

    private void resetPassword(String username, String phoneLongCode, String password) {
        // The dialog is dismissed in both callbacks, after the check that the fragment is still
        // attached.
        LoadingDialogFragment.show(getString(AppResources.StringResources.sso_msg_resetpwd), getChildFragmentManager());
        AuthRequests.resetPassword(getContext(), username, phoneLongCode, password).enqueue(new Callback<RegisterOneBean>() {
            @Override
            public void onResponse(Call<RegisterOneBean> call, Response<RegisterOneBean> response) {
                if (getActivity() == null || !isAdded()) return;
                LoadingDialogFragment.dismiss(getChildFragmentManager());
                if (response.isSuccessful()) {
                    RegisterOneBean bean = response.body();
                    if (bean.success) {
                        // After the toast, the top fragment is popped off SSOActivity's stack.
                        ViewHelper.showLongToast(getActivity(), AppResources.StringResources.sso_msg_resetpwd_success);
                        ((SSOActivity) getActivity()).popTopFragment();
                    } else {
                        // On failure the message field holds the server's error text.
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

    private boolean checkPasswordValid(String password) {
        boolean valid = true;
        // Length must be 8 to 16 characters inclusive after trimming: 7 characters fails, and 8 or
        // 16 passes.
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 16) {
            valid = false;
            // Marks the input and tip view with the error; the boolean result alone decides
            // whether the click handler submits.
            ViewHelper.showErrorTip(getActivity(), passwordInput, tipView,
                    AppResources.StringResources.sso_msg_error_pwd);
        }
        return valid;
    }

    // Builds the reset-password view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.sso_reset_password, container, false);
        passwordInput = (MutableEditText) view.findViewById(AppResources.id.sso_reset_password);
        Button nextButton = (Button) view.findViewById(AppResources.id.sso_reset_password_btn);
        tipView = (TextView) view.findViewById(AppResources.id.sso_reset_password_tip);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboardFrom(passwordInput);
                // Leading and trailing spaces are removed, so they neither count toward the length
                // nor get sent.
                String password = passwordInput.getText().toString().trim();
                if (checkPasswordValid(password)) {
                    resetPassword(username, phoneLongCode, password);
                }
            }
        });
        passwordInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
            @Override
            public void onDrawableClick() {
                // The eye icon toggles between shown and hidden text, switching between the open
                // and closed eye drawables.
                PasswordToggle.togglePasswordVisibility(passwordInput, 0, 0,
                        AppResources.drawable.eyes_open, AppResources.drawable.eyes_close, 0);
            }
        });
        passwordInput.setTextChangeCallback(new MutableEditText.TextChangeCallback() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with the hint text so the hint and normal background are reapplied only
                // after an error, not on every keystroke.
                if (!tipView.getText().equals(getString(AppResources.StringResources.sso_tip_pwd))) {
                    ViewHelper.showTipText(getActivity(), passwordInput, tipView,
                            AppResources.StringResources.sso_tip_pwd, AppResources.drawable.sso_input_bg);
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = passwordInput.getText().toString().trim();
                    // The result is ignored here; losing focus only shows the error early and
                    // never submits.
                    checkPasswordValid(password);
                }
            }
        });

        return view;
    }

    // Reads the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        username = bundle.getString("username");
        phoneLongCode = bundle.getString("phoneLongCode");
    }

    // Restores the activity title.
    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every resume, including a return from a fragment stacked above.
        getActivity().setTitle(AppResources.StringResources.sso_title_reset_pwd);
    }
}
