/*
 * Runs account-and-password login and WeChat login or binding, and reports each outcome to the
 * hosting SSOActivity either through finishWithResult codes or by replacing this page with
 * another. A WeChat tap, or the bind argument in onActivityCreated, goes to startWechatAuth, which
 * records the mode in wechatBinding and starts the auth request. The result comes back as a
 * SendAuth.Resp event through EventBus, which is registered in onCreate and unregistered in
 * onDestroy. onEvent passes the code to requestWechatToken, which fetches a token and openId and
 * then calls bindWechat or loginWithWechat depending on wechatBinding. Each request shows a
 * loading dialog, and a callback dismisses it only while the fragment is still attached.
 */
package cn.sylatec.sso.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoSessionManager;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AccountHelper;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.listener.SimpleTextWatcher;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.model.UserLoginBean;
import cn.sylatec.sso.v2.model.WeixinBean;
import cn.sylatec.sso.v2.util.KeyboardUtils;
import cn.sylatec.sso.v2.util.PasswordToggle;
import cn.sylatec.sso.v2.util.StatisticsEvents;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.util.WechatAuthHelper;
import cn.sylatec.sso.v2.widget.EmailAutoCompleteTextView;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;
import cn.sylatec.sso.v2.widget.MutableEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 账号密码登录及微信登录页面
 */
public class LoginFragment extends Fragment {

  /**
   * Argument keys: newInstance writes both. onActivityCreated reads the bind flag and onCreateView
   * reads the temporary-login flag.
   */
  private static final String ARG_BIND_WECHAT = "bind_wechat";
  private static final String ARG_TEMPORARILY_LOGIN = "temporarily_login";

  private EmailAutoCompleteTextView usernameInput;
  private MutableEditText passwordInput;

  private TextView usernameErrorTip;
  private TextView passwordErrorTip;

  /**
   * Set by startWechatAuth before the auth request goes out, and read later when the result
   * arrives (requestWechatToken's success callback and the cancel case in onEvent), so the
   * bind-or-login choice is kept across the round trip to WeChat.
   */
  private boolean wechatBinding = false;

  public LoginFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment LoginFragment.
   */
  public static LoginFragment newInstance(boolean bindWechat, boolean temporarilyLogin) {
    // Both flags go into the arguments Bundle rather than into fields, so getArguments() can
    // return them in onCreateView and onActivityCreated.
    Bundle args = new Bundle();
    args.putBoolean(ARG_BIND_WECHAT, bindWechat);
    args.putBoolean(ARG_TEMPORARILY_LOGIN, temporarilyLogin);
    LoginFragment fragment = new LoginFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Binds the WeChat account using the token and openId from requestWechatToken. A result of 30000
   * comes only from a successful HTTP response whose body has success set. A network failure, an
   * unsuccessful HTTP response or success == false each finish with 40000.
   */
  private void bindWechat(String token, String openId) {
    Call<RegisterOneBean> call = AuthRequests.bindWeixin(getContext(), token, openId);
    call.enqueue(new Callback<RegisterOneBean>() {
      @Override
      public void onFailure(Call<RegisterOneBean> call, Throwable t) {
        // Returns before any use of getActivity(), since every later step casts or calls it.
        if (getActivity() == null || !isAdded()) {
          return;
        }

        // Closes the dialog that requestWechatToken opened, since that dialog stays up through
        // this request.
        LoadingDialogFragment.dismiss(getChildFragmentManager());
        ((SSOActivity) getActivity()).finishWithResult(40000);
      }

      @Override
      public void onResponse(Call<RegisterOneBean> call, Response<RegisterOneBean> response) {
        // The response can arrive after the fragment has been detached, so nothing touches the
        // activity or the child fragment manager in that case.
        if (getActivity() == null || !isAdded()) {
          return;
        }

        LoadingDialogFragment.dismiss(getChildFragmentManager());
        if (response.isSuccessful()) {
          RegisterOneBean bean = response.body();
          if (bean.success) {
            ((SSOActivity) getActivity()).finishWithResult(30000);
          } else {
            ((SSOActivity) getActivity()).finishWithResult(40000);
          }
        } else {
          ((SSOActivity) getActivity()).finishWithResult(40000);
        }
      }
    });
  }

  /**
   * The flag must be stored before requestWechatAuth, because the response handled later in
   * onEvent and requestWechatToken reads it. The CLICK_WECHAT_LOGIN statistic is sent in both
   * modes.
   */
  private void startWechatAuth(boolean binding) {
    wechatBinding = binding;
    WechatAuthHelper.requestWechatAuth(getContext());
    StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_WECHAT_LOGIN,
        StatisticsEvents.PAGE_USER_LOGIN);
  }

  /**
   * Called from onEvent with the auth code, and an empty code does nothing. The loading dialog
   * shown here stays open on the success path until bindWechat or loginWithWechat dismisses it.
   * This method dismisses it itself only on error or when the token or openId is missing.
   */
  private void requestWechatToken(String code) {
    if (!TextUtils.isEmpty(code)) {
      LoadingDialogFragment.show(getString(R.string.sso_msg_loading), getChildFragmentManager());
      AccountHelper.fetchWeixinInfo(getContext(), code, new AccountHelper.WeixinCallback() {
        @Override
        public void onError() {
          if (getActivity() == null || !isAdded()) {
            return;
          }
          LoadingDialogFragment.dismiss(getChildFragmentManager());
          ToastUtils.showNetworkError(getActivity());
        }

        @Override
        public void onSuccess(WeixinBean bean) {
          if (getActivity() == null || !isAdded()) {
            return;
          }

          // The token and openId are both required. If they are present, the dialog is left open
          // for the follow-up request's callbacks to close.
          if (!TextUtils.isEmpty(bean.accessToken) && !TextUtils.isEmpty(bean.openId)) {
            if (wechatBinding) {
              bindWechat(bean.accessToken, bean.openId);
            } else {
              loginWithWechat(bean.accessToken, bean.openId);
            }
          } else {
            LoadingDialogFragment.dismiss(getChildFragmentManager());

            // When errmsg is empty, the dialog closes with no message shown.
            String errmsg = bean.errmsg;
            if (!TextUtils.isEmpty(errmsg)) {
              ViewHelper.showToastText(getActivity(), errmsg);
            }
          }
        }
      });
    }
  }

  /**
   * Checks the WeChat token with the server. There are four outcomes: success and bind stores the
   * session and finishes with 20000; success without bind opens registration; success == false or
   * onFailure shows the bind-error toast; and a non-2xx HTTP response shows the network-error
   * toast.
   */
  private void loginWithWechat(String token, String openId) {
    Call<UserLoginBean> call = AuthRequests.validateWeixinToken(getContext(), token, openId);
    call.enqueue(new Callback<UserLoginBean>() {
      @Override
      public void onFailure(Call<UserLoginBean> call, Throwable t) {
        if (getActivity() == null || !isAdded()) {
          return;
        }

        LoadingDialogFragment.dismiss(getChildFragmentManager());
        ViewHelper.showLongToast(getActivity(), R.string.sso_oauth_bind_error);
      }

      @Override
      public void onResponse(Call<UserLoginBean> call, Response<UserLoginBean> response) {
        if (getActivity() == null || !isAdded()) {
          return;
        }

        LoadingDialogFragment.dismiss(getChildFragmentManager());
        if (response.isSuccessful()) {
          UserLoginBean bean = response.body();
          if (bean.success) {
            if (bean.bind) {
              //登录成功
              SsoSessionManager sm = SsoSessionManager.getInstance(getActivity());
              // The token and user info are written to SsoSessionManager before finishWithResult,
              // so the session is stored by the time the activity finishes.
              sm.saveToken(bean.token);
              sm.saveUserInfo(bean);

              ((SSOActivity) getActivity()).finishWithResult(20000);
            } else { //未绑定，进入注册流程
              // Registration receives the same token and openId this method was called with,
              // unlike the register menu item, which opens RegisterFragment with no arguments.
              RegisterFragment fragment = RegisterFragment.newInstance(token, openId);
              ((SSOActivity) getActivity()).replaceFragmentWithSlide(fragment, "RegisterFragment");
            }
          } else {
            ViewHelper.showLongToast(getActivity(), R.string.sso_oauth_bind_error);
          }
        } else {
          ToastUtils.showNetworkError(getActivity());
        }
      }
    });
  }

  /**
   * Logs the click, shows the dialog, then hands login to AccountHelper.loginWithCaptcha along
   * with the child fragment manager. Success finishes with 20000, and an error shows the helper's
   * message. The success and fail statistics are sent outside the attached check, so they go out
   * even when the UI work is skipped.
   */
  private void doLogin(String username, String password) {
    StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_LOGIN,
        StatisticsEvents.PAGE_USER_LOGIN);

    // 显示正在登录对话框
    LoadingDialogFragment.show(getString(R.string.sso_msg_login), getChildFragmentManager());
    AccountHelper.loginWithCaptcha(getChildFragmentManager(), getContext(), username, password,
        new AccountHelper.LoginCallback() {
      @Override
      public void onSuccess() {
        if (getActivity() != null && isAdded()) {
          LoadingDialogFragment.dismiss(getChildFragmentManager()); //移除正在登录对话框
          ((SSOActivity) getActivity()).finishWithResult(20000);
        }

        StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_LOGIN_SUCCESS,
            StatisticsEvents.PAGE_USER_LOGIN);
      }

      @Override
      public void onError(String message) {
        if (getActivity() != null && isAdded()) {
          LoadingDialogFragment.dismiss(getChildFragmentManager()); //移除正在登录对话框
          ToastUtils.showMessage(getActivity(), message);
        }

        StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_LOGIN_FAIL,
            StatisticsEvents.PAGE_USER_LOGIN);
      }
    });
  }

  /**
   * Builds the form and connects its listeners. The username and password listeners share the two
   * error tips, so an edit to one field can change which tip is visible.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.sso_login, container, false);

    usernameInput = (EmailAutoCompleteTextView) v.findViewById(R.id.sso_username);
    usernameInput.suppressSuggestions();
    passwordInput = (MutableEditText) v.findViewById(R.id.sso_password);

    usernameErrorTip = (TextView) v.findViewById(R.id.login_error_username_tip);
    passwordErrorTip = (TextView) v.findViewById(R.id.login_error_password_tip);

    Button loginBtn = (Button) v.findViewById(R.id.sso_login);
    TextView lostPwdBtn = (TextView) v.findViewById(R.id.sso_lost_password);

    loginBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // The keyboard is hidden before validation, so an error tip is not hidden under it.
        KeyboardUtils.hideKeyboardFrom(usernameInput);
        // Both values are trimmed, so a password made only of spaces reaches validatePassword as
        // an empty string.
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Because && short-circuits, validatePassword runs only when the username passes. With a
        // bad username, only the username error is shown.
        if (ViewHelper.validateUsername(getActivity(), username, usernameInput, usernameErrorTip,
            passwordErrorTip)
            && ViewHelper.validatePassword(getActivity(), password, passwordInput, usernameErrorTip,
            passwordErrorTip)) {
          doLogin(username, password);
        }
      }
    });

    lostPwdBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ((SSOActivity) getActivity()).replaceFragmentWithSlide(LostPasswordFragment.newInstance(),
            "LostPasswordFragment");

        StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_FORGOT_PASSWORD,
            StatisticsEvents.PAGE_USER_LOGIN);
      }
    });

    // Shows the clear icon (del_icon) only while there is text, then refreshes the error state,
    // then re-picks which tip is visible.
    usernameInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        int right;
        if (s.length() > 0) {
          right = R.drawable.del_icon;
        } else {
          right = 0;
        }
        usernameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sso_login_user, 0, right,
            0);

        ViewHelper.refreshErrorState(getActivity(), usernameInput, R.drawable.sso_input_bg, usernameErrorTip,
            R.string.sso_msg_empty);

        // The error state is found by comparing each background's ConstantState with that of
        // error_input_bg. If the username is no longer in error but the password still is, the
        // username tip is hidden and the password tip is shown, so the remaining error keeps its
        // message.
        if (usernameInput.getBackground().getConstantState() != ContextCompat.getDrawable(
            getActivity(), R.drawable.error_input_bg).getConstantState()
            && passwordInput.getBackground().getConstantState() == ContextCompat.getDrawable(
            getActivity(), R.drawable.error_input_bg).getConstantState()) {
          usernameErrorTip.setVisibility(View.INVISIBLE);
          passwordErrorTip.setVisibility(View.VISIBLE);
        }
      }
    });

    // Emptying the text also fires the text watcher above, which removes the clear icon.
    usernameInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
      @Override public void onDrawableClick() {
        usernameInput.setText("");
      }
    });

    // The clear icon shows only while the field is focused and not empty. The username is
    // validated when focus leaves the field.
    usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          int right = 0;
          Editable s = usernameInput.getText();
          if (s.length() > 0) {
            right = R.drawable.del_icon;
          }
          usernameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sso_login_user, 0, right,
              0);
        } else {
          usernameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sso_login_user, 0, 0, 0);
        }

        if (!hasFocus) {
          String username = usernameInput.getText().toString().trim();
          ViewHelper.validateUsername(getActivity(), username, usernameInput, usernameErrorTip,
              passwordErrorTip);
        }
      }
    });

    // Mirrors the username watcher: if the password has recovered but the username is still in
    // error, the username tip is shown again.
    passwordInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        ViewHelper.refreshErrorState(getActivity(), passwordInput, R.drawable.sso_input_bg, passwordErrorTip,
            R.string.sso_msg_empty);

        if (passwordInput.getBackground().getConstantState() != ContextCompat.getDrawable(
            getActivity(), R.drawable.error_input_bg).getConstantState()
            && usernameInput.getBackground().getConstantState() == ContextCompat.getDrawable(
            getActivity(), R.drawable.error_input_bg).getConstantState()) {
          usernameErrorTip.setVisibility(View.VISIBLE);
          passwordErrorTip.setVisibility(View.INVISIBLE);
        }
      }
    });

    // The right-hand drawable switches between eyes_open and eyes_close, and the left drawable
    // stays sso_login_pw.
    passwordInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
      @Override public void onDrawableClick() {
        PasswordToggle.togglePasswordVisibility(passwordInput, R.drawable.sso_login_pw, 0,
            R.drawable.eyes_open, R.drawable.eyes_close, 0);
      }
    });

    passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          String password = passwordInput.getText().toString().trim();
          ViewHelper.validatePassword(getActivity(), password, passwordInput, usernameErrorTip,
              passwordErrorTip);
        }
      }
    });

    // 初始化第三方登录入口
    View loginThirdLayout = v.findViewById(R.id.sso_login_third);
    // The container and the button are looked up separately, because both get their visibility
    // set.
    ImageView wechatLoginBtn = (ImageView) v.findViewById(R.id.sso_login_weixin);
    // The WeChat entry and its container are shown or hidden together. When shown, registerWechatApp
    // runs before any tap can start a new request.
    if (WechatAuthHelper.isWechatAuthValid(getContext())) {
      loginThirdLayout.setVisibility(View.VISIBLE);

      wechatLoginBtn.setVisibility(View.VISIBLE);
      WechatAuthHelper.registerWechatApp(getContext());
      wechatLoginBtn.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          startWechatAuth(false);
        }
      });
    } else {
      loginThirdLayout.setVisibility(View.GONE);
      wechatLoginBtn.setVisibility(View.GONE);
    }

    TextView dxyLook = (TextView) v.findViewById(R.id.sso_dxy_look);
    Bundle args = getArguments();
    // When temporary login is on, an extra link appears that finishes with 50000 without logging
    // in. Otherwise the link is removed with GONE.
    if (args.getBoolean(ARG_TEMPORARILY_LOGIN)) {
      dxyLook.setVisibility(View.VISIBLE);
      dxyLook.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View view) {
          ((SSOActivity) getActivity()).finishWithResult(50000);
        }
      });
    } else {
      dxyLook.setVisibility(View.GONE);
    }

    return v;
  }

  /**
   * Registering here, before any view exists, means a SendAuth.Resp posted at any point while the
   * fragment exists reaches onEvent.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Enable menu
    setHasOptionsMenu(true);

    EventBus.getDefault().register(this);
  }

  /**
   * The menu is cleared and then re-inflated on every preparation, so only this fragment's items
   * appear while it is shown.
   */
  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    menu.clear();
    getActivity().getMenuInflater().inflate(R.menu.menu_sso_login, menu);
  }

  /**
   * The register item opens RegisterFragment with no WeChat data and records CLICK_REGISTERED. Any
   * other item goes to the superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret;
    if (item.getItemId() == R.id.menu_sso_login_register) {
      ((SSOActivity) getActivity()).replaceFragmentWithSlide(RegisterFragment.newInstance(),
          "RegisterFragment");

      StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_REGISTERED,
          StatisticsEvents.PAGE_USER_LOGIN);
      ret = true;
    } else {
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Bundle args = getArguments();
    // In binding mode the auth starts right away, after registerWechatApp, with wechatBinding set to
    // true.
    if (args.getBoolean(ARG_BIND_WECHAT)) {
      WechatAuthHelper.registerWechatApp(getContext());
      startWechatAuth(true);
    }
  }

  // 微信授权结果回调
  @Subscribe public void onEvent(SendAuth.Resp event) {
    // Cases: errCode 0 with a non-empty code shows a toast and requests the token. -2 shows the
    // cancel toast, and in binding mode also finishes with 40000. -4 shows the unknown-error
    // toast. Any other code, or 0 with an empty code, is ignored.
    if (event != null) {
      switch (event.errCode) {
        case 0:
          String code = event.code;
          if (!TextUtils.isEmpty(code)) {
            ViewHelper.showShortToast(getActivity(), R.string.sso_wx_errcode_success);

            requestWechatToken(code);
          }
          break;
        case -2:
          ViewHelper.showShortToast(getActivity(), R.string.sso_wx_errcode_cancel);
          if (wechatBinding) {
            ((SSOActivity) getActivity()).finishWithResult(40000);
          }
          break;
        case -4:
          ViewHelper.showShortToast(getActivity(), R.string.sso_wx_errcode_unknown);
          break;
        default:
          break;
      }
    }
  }

  /**
   * The title and the soft-input mode are reapplied on every resume, so coming back from another
   * page in the same activity restores them.
   */
  @Override public void onResume() {
    super.onResume();
    getActivity().setTitle(R.string.sso_title_login);

    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }

  @Override public void onDestroy() {
    // Undoes the EventBus.getDefault().register(this) call made in onCreate(Bundle), before
    // super.onDestroy().
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
