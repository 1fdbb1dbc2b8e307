/*
 * Asks for an account name and requests a password reset. Depending on the reply, it moves on to
 * an email notice page (NotifyFragment) or an SMS verification page (VerifySmsFragment). The name
 * is checked for being non-empty both when focus leaves the field and when confirm is tapped, and
 * only the confirm path sends the request. A loading dialog covers the request and is dismissed in
 * either callback once the fragment is confirmed to be attached.
 */
package cn.sylatec.sso.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.listener.SimpleTextWatcher;
import cn.sylatec.sso.v2.model.LostPasswordBean;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.widget.EmailAutoCompleteTextView;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;
import cn.sylatec.sso.v2.widget.MutableEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 忘记密码页面，根据账号进入邮件通知或短信验证
 */
public class LostPasswordFragment extends Fragment {

  /**
   * Assigned in onCreateView and used both by validateUsername and by the listeners set up there.
   */
  private EmailAutoCompleteTextView usernameInput;
  private TextView usernameErrorTip;

  public LostPasswordFragment() {
    // Required empty public constructor
  }

  public static LostPasswordFragment newInstance() {
    return new LostPasswordFragment();
  }

  /**
   * The only rule is that the name is non-empty. On failure the error tip is shown through
   * ViewHelper and false is returned. For example, "   " trimmed to "" fails.
   */
  private boolean validateUsername(String username) {
    boolean check = true;
    if (TextUtils.isEmpty(username)) {
      check = false;
      ViewHelper.showErrorTip(getActivity(), usernameInput, usernameErrorTip,
          R.string.sso_msg_error_username);
    }
    return check;
  }

  /**
   * Outcomes: success with an email opens NotifyFragment, success with a phone opens
   * VerifySmsFragment, success == false shows bean.message, and a network failure or a non-2xx
   * response shows the network-error toast.
   */
  private void requestPasswordReset(final String username) {
    LoadingDialogFragment.show(getString(R.string.sso_msg_loading), getChildFragmentManager());
    Call<LostPasswordBean> call = AuthRequests.requestPasswordReset(getContext(), username);
    call.enqueue(new Callback<LostPasswordBean>() {
      @Override
      public void onFailure(Call<LostPasswordBean> call, Throwable t) {
        if (getActivity() == null || !isAdded()) {
          return;
        }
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
          // The email is checked before the phone, so the email page wins when both are present.
          // When both are empty, the dialog closes and the page does not change.
          if (bean.success) {
            String email = bean.email;
            String phone = bean.phone;

            SSOActivity activity = (SSOActivity) getActivity();
            if (!TextUtils.isEmpty(email)) {
              // popBackStack is called on the activity before the next page replaces this one.
              activity.popBackStack();
              activity.replaceFragment(NotifyFragment.newInstance(email), "NotifyFragment");
            } else if (!TextUtils.isEmpty(phone)) {
              // The username from the server response is passed on instead of the text the user
              // typed.
              String realUsername = bean.username;
              activity.popBackStack();
              activity.replaceFragment(VerifySmsFragment.newInstance(realUsername, phone),
                  "VerifySmsCodeFragment");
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

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.sso_lost_password, container, false);

    Button confirmButton = (Button) v.findViewById(R.id.sso_lost_password_btn);
    usernameInput = (EmailAutoCompleteTextView) v.findViewById(R.id.sso_lost_password_username);
    usernameErrorTip = (TextView) v.findViewById(R.id.sso_lost_password_username_tip);

    usernameInput.suppressSuggestions();
    usernameInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
      @Override public void onDrawableClick() {
        usernameInput.setText("");
      }
    });

    // Same clear-icon rule as the login page, without a left drawable. Losing focus runs the
    // non-empty check.
    usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          int right = 0;
          Editable s = usernameInput.getText();
          if (s.length() > 0) {
            right = R.drawable.del_icon;
          }
          usernameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        } else {
          usernameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (!hasFocus) {
          String username = usernameInput.getText().toString().trim();
          validateUsername(username);
        }
      }
    });

    // Shows the clear icon while there is text and refreshes the field's error state on each edit.
    usernameInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        int right;
        if (s.length() > 0) {
          right = R.drawable.del_icon;
        } else {
          right = 0;
        }
        usernameInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        ViewHelper.refreshErrorState(getActivity(), usernameInput, R.drawable.sso_input_bg,
            usernameErrorTip, R.string.sso_msg_empty);
      }
    });

    // Hides the keyboard, trims the input and sends the request only when the name is non-empty.
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        KeyboardUtils.hideKeyboardFrom(usernameInput);
        String username = usernameInput.getText().toString().trim();
        if (validateUsername(username)) {
          requestPasswordReset(username);
        }
      }
    });

    return v;
  }

  /**
   * Uses the same reset-password title as NotifyFragment.
   */
  @Override public void onResume() {
    super.onResume();
    getActivity().setTitle(R.string.sso_title_reset_pwd);
  }
}
