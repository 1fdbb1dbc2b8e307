/*
 * Shows a modal username and password form that links an OAuth access token and open ID to an
 * existing account. newInstance stores the token and open ID as fragment arguments, onCreateDialog
 * builds the form with live validation, and the login button runs login, whose success callback
 * then starts bindOauthAccount. The two fields share the username and password error tips, and
 * each text watcher adjusts which tip is visible when only the other field is still in error.
 * Every asynchronous callback returns early once the fragment is detached, so no UI work runs on a
 * dead host.
 */
package cn.sylatec.sso.v2.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AccountHelper;
import cn.sylatec.sso.v2.listener.SimpleTextWatcher;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.PasswordToggle;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.widget.EmailAutoCompleteTextView;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;
import cn.sylatec.sso.v2.widget.MutableEditText;

public class OauthLoginDialog extends DialogFragment {

    /**
     * Error labels are passed to both validateUsername and validatePassword, so either field's
     * check can change either label.
     */
    private EmailAutoCompleteTextView emailInput;
    private MutableEditText passwordInput;
    private TextView usernameErrorTip;
    private TextView passwordErrorTip;

    /**
     * The argument keys must match the ones read back in login. A dialog built without this
     * factory has no arguments, and login needs them.
     */
    public static OauthLoginDialog newInstance(String accessToken, String openId) {
        OauthLoginDialog dialog = new OauthLoginDialog();
        Bundle args = new Bundle();
        args.putString("sso_oauth_access_token", accessToken);
        args.putString("sso_oauth_open_id", openId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null parent is passed because AlertDialog.Builder.setView attaches the view later.
        View rootView = getActivity().getLayoutInflater().inflate(AppResources.LayoutResources.sso_dxy_login, null);

        emailInput = (EmailAutoCompleteTextView) rootView.findViewById(AppResources.IdResources.sso_dxy_username);
        passwordInput = (MutableEditText) rootView.findViewById(AppResources.IdResources.sso_dxy_password);
        usernameErrorTip = (TextView) rootView.findViewById(AppResources.IdResources.sso_dxy_login_error_username_tip);
        passwordErrorTip = (TextView) rootView.findViewById(AppResources.IdResources.sso_dxy_login_error_password_tip);
        emailInput.suppressSuggestions();

        emailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete icon appears only while there is text. For example, typing "a" gives
                // length 1 and shows del_icon, and clearing the field gives 0, which removes the
                // right drawable.
                int delRightDrawable = s.length() > 0 ? AppResources.DrawableResources.del_icon : 0;
                emailInput.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.sso_login_user, 0, delRightDrawable, 0);
                ViewHelper.refreshErrorState(getActivity(), emailInput, AppResources.DrawableResources.sso_input_bg,
                        usernameErrorTip, AppResources.StringResources.sso_msg_empty);
                // Error state is detected by comparing drawable constant states with
                // error_input_bg. If the username is no longer in error but the password still is,
                // the password tip is made visible again after refreshErrorState has changed the
                // username tip.
                if (emailInput.getBackground().getConstantState() != ContextCompat.getDrawable(
                        getActivity(), AppResources.DrawableResources.error_input_bg).getConstantState() &&
                        passwordInput.getBackground().getConstantState() == ContextCompat.getDrawable(
                        getActivity(), AppResources.DrawableResources.error_input_bg).getConstantState()) {
                    usernameErrorTip.setVisibility(View.INVISIBLE);
                    passwordErrorTip.setVisibility(View.VISIBLE);
                }
            }
        });

        emailInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
            @Override
            public void onDrawableClick() {
                // Replacing the text fires the text watcher above, which removes the delete icon
                // and refreshes the username error state.
                emailInput.setText(AppResources.StringResources.sso_msg_empty);
            }
        });

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On regaining focus, the delete icon comes back only if text is present,
                    // matching the rule in the text watcher.
                    int delRightDrawable = emailInput.getText().length() > 0 ? AppResources.DrawableResources.del_icon : 0;
                    emailInput.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.sso_login_user, 0, delRightDrawable, 0);
                } else {
                    // Losing focus hides the delete icon and validates the trimmed username, so an
                    // error shows as soon as the user leaves the field.
                    emailInput.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.sso_login_user, 0, 0, 0);
                    String username = emailInput.getText().toString().trim();
                    ViewHelper.validateUsername(getActivity(), username, emailInput, usernameErrorTip, passwordErrorTip);
                }
            }
        });

        passwordInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
            @Override
            public void onDrawableClick() {
                // Tapping the right drawable toggles password visibility and swaps between the
                // eyes_open and eyes_close icons, keeping sso_login_pw on the left.
                PasswordToggle.togglePasswordVisibility(passwordInput,
                        AppResources.DrawableResources.sso_login_pw, 0, AppResources.DrawableResources.eyes_open,
                        AppResources.DrawableResources.eyes_close, 0);
            }
        });

        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ViewHelper.refreshErrorState(getActivity(), passwordInput, AppResources.DrawableResources.sso_input_bg,
                        passwordErrorTip, AppResources.StringResources.sso_msg_empty);
                // This mirrors the username watcher. When only the username is still in error, its
                // tip is shown and the password tip is hidden.
                if (passwordInput.getBackground().getConstantState() != ContextCompat.getDrawable(
                        getActivity(), AppResources.DrawableResources.error_input_bg).getConstantState() &&
                        emailInput.getBackground().getConstantState() == ContextCompat.getDrawable(
                        getActivity(), AppResources.DrawableResources.error_input_bg).getConstantState()) {
                    usernameErrorTip.setVisibility(View.VISIBLE);
                    passwordErrorTip.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The password is validated only on focus loss, not on every keystroke.
                if (!hasFocus) {
                    String password = passwordInput.getText().toString().trim();
                    ViewHelper.validatePassword(getActivity(), password, passwordInput, usernameErrorTip, passwordErrorTip);
                }
            }
        });

        rootView.findViewById(AppResources.IdResources.sso_dxy_login_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing dismisses the dialog without any request.
                        getDialog().dismiss();
                    }
                }
        );

        Button loginButton = (Button) rootView.findViewById(AppResources.IdResources.sso_dxy_login);
        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden first so that error tips and the loading dialog
                        // are not covered.
                        KeyboardUtils.hideKeyboardFrom(emailInput);
                        String username = emailInput.getText().toString().trim();
                        String password = passwordInput.getText().toString().trim();

                        // Because && short-circuits, a failed username check skips
                        // validatePassword, so the password error state is not refreshed on that
                        // click. login runs only when both checks pass.
                        if (ViewHelper.validateUsername(getActivity(), username, emailInput, usernameErrorTip, passwordErrorTip) &&
                                ViewHelper.validatePassword(getActivity(), password, passwordInput, usernameErrorTip, passwordErrorTip)) {
                            login(username, password);
                        }
                    }
                }
        );

        // The builder adds no buttons. Every action comes from views inside the inflated layout.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .create();

        return dialog;
    }

    /**
     * Reads the token and open ID saved by newInstance and captures them so the login success
     * callback can pass them to the bind step.
     */
    protected void login(final String username, final String password) {
        Bundle bundle = getArguments();
        final String accessToken = bundle.getString("sso_oauth_access_token");
        final String openId = bundle.getString("sso_oauth_open_id");

        // The loading dialog stays up through both the login and the bind. onSuccess does not call
        // dismiss(getChildFragmentManager()); that happens only on a login error or when the bind
        // result arrives.
        LoadingDialogFragment.show(getString(AppResources.StringResources.sso_msg_login), getChildFragmentManager());
        AccountHelper.loginWithCaptcha(getChildFragmentManager(), getContext(), username, password,
                new AccountHelper.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // The callback can arrive after the dialog is dismissed or its activity
                        // destroyed. Returning here skips both the bind and any UI work.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // The bind request starts only after a successful login, so the two calls
                        // always run in this order.
                        bindOauthAccount(accessToken, openId);
                    }

                    @Override
                    public void onError(String message) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // A login error closes the loading dialog and shows the server message.
                        // The form stays open, so the user can retry.
                        LoadingDialogFragment.dismiss(getChildFragmentManager());
                        ToastUtils.showMessage(getActivity(), message);
                    }
                });
    }

    /**
     * Sends the OAuth token and open ID to bindWeixin. A single boolean callback ends the loading
     * state that login started.
     */
    private void bindOauthAccount(String accessToken, String openId) {
        AccountHelper.bindWeixin(getContext(), accessToken, openId, new AccountHelper.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                LoadingDialogFragment.dismiss(getChildFragmentManager());
                // On success, the host activity is cast to SSOActivity and finished with result
                // code 20000, so this dialog must be hosted by an SSOActivity. On failure, a fixed
                // message is shown and the form stays open.
                if (success) {
                    ((SSOActivity) getActivity()).finishWithResult(20000);
                } else {
                    ToastUtils.showMessage(getActivity(), "绑定失败");
                }
            }
        });
    }
}
