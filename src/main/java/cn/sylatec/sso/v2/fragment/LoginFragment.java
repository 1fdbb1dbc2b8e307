package cn.sylatec.sso.v2.fragment;

import android.os.Bundle;
import android.support.v4.b.l;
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

/**
 * 账号密码登录及微信登录页面
 */
public class LoginFragment extends l {

  /**
   * Both keys are written by newInstance and read from the arguments later; a fragment built
   * through the empty constructor has neither.
   */
  private static final String ARG_BIND_WECHAT = "bind_wechat";
  private static final String ARG_TEMPORARILY_LOGIN = "temporarily_login";

  private EmailAutoCompleteTextView usernameInput;
  private MutableEditText passwordInput;

  private TextView usernameErrorTip;
  private TextView passwordErrorTip;

  /**
   * Set by startWechatAuth before the auth request goes out, and read when the result comes back,
   * to choose binding over login.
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
    Bundle args = new Bundle();
    args.putBoolean(ARG_BIND_WECHAT, bindWechat);
    args.putBoolean(ARG_TEMPORARILY_LOGIN, temporarilyLogin);
    LoginFragment fragment = new LoginFragment();
    fragment.g(args);
    return fragment;
  }

  /**
   * Finishes with 30000 only when the response is 2xx and bean.success is true; a network failure,
   * a non-2xx code or success == false all finish with 40000.
   */
  private void bindWechat(String token, String openId) {
    Call<RegisterOneBean> call = AuthRequests.bindWeixin(k(), token, openId);
    call.enqueue(new Callback<RegisterOneBean>() {
      @Override
      public void onFailure(Call<RegisterOneBean> call, Throwable t) {
        // Returns before any use of l(), since every later step casts or calls it.
        if (l() == null || !p()) {
          return;
        }

        LoadingDialogFragment.dismiss(o());
        ((SSOActivity) l()).finishWithResult(40000);
      }

      @Override
      public void onResponse(Call<RegisterOneBean> call, Response<RegisterOneBean> response) {
        if (l() == null || !p()) {
          return;
        }

        LoadingDialogFragment.dismiss(o());
        if (response.isSuccessful()) {
          RegisterOneBean bean = response.body();
          if (bean.success) {
            ((SSOActivity) l()).finishWithResult(30000);
          } else {
            ((SSOActivity) l()).finishWithResult(40000);
          }
        } else {
          ((SSOActivity) l()).finishWithResult(40000);
        }
      }
    });
  }

  /**
   * The flag is stored first because the auth result arrives later through onEvent, and
   * requestWechatToken reads it to route to bindWechat or loginWithWechat.
   */
  private void startWechatAuth(boolean binding) {
    wechatBinding = binding;
    WechatAuthHelper.requestWechatAuth(k());
    StatisticsEvents.sendStatistics(k(), StatisticsEvents.CLICK_WECHAT_LOGIN,
        StatisticsEvents.PAGE_USER_LOGIN);
  }

  /**
   * An empty code does nothing, with no dialog and no toast.
   */
  private void requestWechatToken(String code) {
    if (!TextUtils.isEmpty(code)) {
      LoadingDialogFragment.show(a(R.string.sso_msg_loading), o());
      AccountHelper.fetchWeixinInfo(k(), code, new AccountHelper.WeixinCallback() {
        @Override
        public void onError() {
          if (l() == null || !p()) {
            return;
          }
          LoadingDialogFragment.dismiss(o());
          ToastUtils.showMessage(l(), R.string.volley_error_network);
        }

        @Override
        public void onSuccess(WeixinBean bean) {
          if (l() == null || !p()) {
            return;
          }

          // When both token and openId are present, the dialog shown above stays open; bindWechat
          // or loginWithWechat dismisses it in their own callbacks.
          if (!TextUtils.isEmpty(bean.accessToken) && !TextUtils.isEmpty(bean.openId)) {
            if (wechatBinding) {
              bindWechat(bean.accessToken, bean.openId);
            } else {
              loginWithWechat(bean.accessToken, bean.openId);
            }
          } else {
            // With no token the dialog is closed here. The server message is shown only when it is
            // non-empty, so an empty errmsg ends the flow silently.
            LoadingDialogFragment.dismiss(o());

            String errmsg = bean.errmsg;
            if (!TextUtils.isEmpty(errmsg)) {
              ViewHelper.showToastText(l(), errmsg);
            }
          }
        }
      });
    }
  }

  /**
   * With a 2xx response, success and bind true, the token and user info are saved before finishing
   * with 20000. With bind false it moves to registration, carrying token and openId. A failure or
   * success == false shows the bind error, and a non-2xx code shows the network error.
   */
  private void loginWithWechat(String token, String openId) {
    Call<UserLoginBean> call = AuthRequests.validateWeixinToken(k(), token, openId);
    call.enqueue(new Callback<UserLoginBean>() {
      @Override
      public void onFailure(Call<UserLoginBean> call, Throwable t) {
        if (l() == null || !p()) {
          return;
        }

        LoadingDialogFragment.dismiss(o());
        ViewHelper.showLongToast(l(), R.string.sso_oauth_bind_error);
      }

      @Override
      public void onResponse(Call<UserLoginBean> call, Response<UserLoginBean> response) {
        if (l() == null || !p()) {
          return;
        }

        LoadingDialogFragment.dismiss(o());
        if (response.isSuccessful()) {
          UserLoginBean bean = response.body();
          if (bean.success) {
            LoadingDialogFragment.dismiss(o()); //移除正在登录对话框

            if (bean.bind) {
              //登录成功
              SsoSessionManager sm = SsoSessionManager.getInstance(l());
              // Saved before finishWithResult so the session is stored by the time this result is
              // delivered.
              sm.saveToken(bean.token);
              sm.saveUserInfo(bean);

              ((SSOActivity) l()).finishWithResult(20000);
            } else { //未绑定，进入注册流程
              RegisterFragment fragment = RegisterFragment.newInstance(token, openId);
              ((SSOActivity) l()).replaceFragmentWithSlide(fragment, "RegisterFragment");
            }
          } else {
            ViewHelper.showLongToast(l(), R.string.sso_oauth_bind_error);
          }
        } else {
          ToastUtils.showNetworkError(l());
        }
      }
    });
  }

  /**
   * The outcome statistic is sent even when the guard skips the UI update, so every finished
   * attempt is counted.
   */
  private void doLogin(String username, String password) {
    StatisticsEvents.sendStatistics(k(), StatisticsEvents.CLICK_LOGIN,
        StatisticsEvents.PAGE_USER_LOGIN);

    // 显示正在登录对话框
    LoadingDialogFragment.show(a(R.string.sso_msg_login), o());
    AccountHelper.loginWithCaptcha(o(), k(), username, password,
        new AccountHelper.LoginCallback() {
      @Override
      public void onSuccess() {
        if (l() != null && p()) {
          LoadingDialogFragment.dismiss(o()); //移除正在登录对话框
          ((SSOActivity) l()).finishWithResult(20000);
        }

        StatisticsEvents.sendStatistics(k(), StatisticsEvents.CLICK_LOGIN_SUCCESS,
            StatisticsEvents.PAGE_USER_LOGIN);
      }

      @Override
      public void onError(String message) {
        if (l() != null && p()) {
          LoadingDialogFragment.dismiss(o()); //移除正在登录对话框
          ToastUtils.showMessage(l(), message);
        }

        StatisticsEvents.sendStatistics(k(), StatisticsEvents.CLICK_LOGIN_FAIL,
            StatisticsEvents.PAGE_USER_LOGIN);
      }
    });
  }

  @Override public View a(LayoutInflater inflater, ViewGroup container,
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
        KeyboardUtils.hideKeyboardFrom(usernameInput);
        String username = usernameInput.getText().toString().trim();
        // Leading and trailing spaces are removed from the password as well as the username before
        // it is checked and sent.
        String password = passwordInput.getText().toString().trim();
        // The && short-circuits: the password is checked only when the username passes, so at most
        // one error is flagged per tap.
        if (ViewHelper.validateUsername(l(), username, usernameInput, usernameErrorTip,
            passwordErrorTip)
            && ViewHelper.validatePassword(l(), password, passwordInput, usernameErrorTip,
            passwordErrorTip)) {
          doLogin(username, password);
        }
      }
    });

    lostPwdBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        ((SSOActivity) l()).replaceFragmentWithSlide(LostPasswordFragment.newInstance(),
            "LostPasswordFragment");

        StatisticsEvents.sendStatistics(k(), StatisticsEvents.CLICK_FORGOT_PASSWORD,
            StatisticsEvents.PAGE_USER_LOGIN);
      }
    });

    usernameInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        int right;
        // The clear icon shows only while there is text; the user icon on the left is always kept.
        if (s.length() > 0) {
          right = R.drawable.del_icon;
        } else {
          right = 0;
        }
        usernameInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sso_login_user, 0, right,
            0);

        ViewHelper.refreshErrorState(l(), usernameInput, R.drawable.sso_input_bg, usernameErrorTip,
            R.string.sso_msg_empty);

        // When the username is no longer flagged but the password still is, the password tip is
        // the one shown.
        if (usernameInput.getBackground() != android.support.v4.c.a_2.a(l(),
            R.drawable.error_input_bg) && passwordInput.getBackground() == android.support.v4.c.a_2.a(
            l(), R.drawable.error_input_bg)) {
          usernameErrorTip.setVisibility(View.INVISIBLE);
          passwordErrorTip.setVisibility(View.VISIBLE);
        }
      }
    });

    usernameInput.setDrawableClickListener(new MutableEditText.DrawableClickListener() {
      @Override public void onDrawableClick() {
        usernameInput.setText("");
      }
    });

    usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // The clear icon is shown only while focused and non-empty, and is removed on blur.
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

        // Losing focus runs the same username check as the login button.
        if (!hasFocus) {
          String username = usernameInput.getText().toString().trim();
          ViewHelper.validateUsername(l(), username, usernameInput, usernameErrorTip,
              passwordErrorTip);
        }
      }
    });

    passwordInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        ViewHelper.refreshErrorState(l(), passwordInput, R.drawable.sso_input_bg, passwordErrorTip,
            R.string.sso_msg_empty);

        // The reverse of the username watcher: when the password is no longer flagged but the
        // username still is, the username tip is the one shown.
        if (passwordInput.getBackground() != android.support.v4.c.a_2.a(l(),
            R.drawable.error_input_bg) && usernameInput.getBackground() == android.support.v4.c.a_2.a(
            l(), R.drawable.error_input_bg)) {
          usernameErrorTip.setVisibility(View.VISIBLE);
          passwordErrorTip.setVisibility(View.INVISIBLE);
        }
      }
    });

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
          ViewHelper.validatePassword(l(), password, passwordInput, usernameErrorTip,
              passwordErrorTip);
        }
      }
    });

    // 初始化第三方登录入口
    View loginThirdLayout = v.findViewById(R.id.sso_login_third);
    ImageView wechatLoginBtn = (ImageView) v.findViewById(R.id.sso_login_weixin);
    // The WeChat entry and its container are shown or hidden together. When shown, clearWechatAuth
    // runs before any tap can start a new request.
    if (WechatAuthHelper.isWechatAuthValid(k())) {
      loginThirdLayout.setVisibility(View.VISIBLE);

      wechatLoginBtn.setVisibility(View.VISIBLE);
      WechatAuthHelper.clearWechatAuth(k());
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
    Bundle args = j();
    // Only callers that set temporarily_login get this link; tapping it finishes with 50000
    // without logging in.
    if (args.getBoolean(ARG_TEMPORARILY_LOGIN)) {
      dxyLook.setVisibility(View.VISIBLE);
      dxyLook.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View view) {
          ((SSOActivity) l()).finishWithResult(50000);
        }
      });
    } else {
      dxyLook.setVisibility(View.GONE);
    }

    return v;
  }

  @Override public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    // Enable menu
    d(true);

    org.greenrobot.eventbus.c.a().a(this);
  }

  @Override public void a(Menu menu) {
    super.a(menu);
    // Cleared first so that inflating does not add the login items after ones already in the menu.
    menu.clear();
    l().getMenuInflater().inflate(R.menu.menu_sso_login, menu);
  }

  @Override public boolean a(MenuItem item) {
    boolean ret;
    if (item.getItemId() == R.id.menu_sso_login_register) {
      ((SSOActivity) l()).replaceFragmentWithSlide(RegisterFragment.newInstance(),
          "RegisterFragment");

      StatisticsEvents.sendStatistics(k(), StatisticsEvents.CLICK_REGISTERED,
          StatisticsEvents.PAGE_USER_LOGIN);
      ret = true;
    } else {
      ret = super.a(item);
    }
    return ret;
  }

  @Override public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);

    Bundle args = j();
    // In binding mode the auth starts right away, after clearWechatAuth, with wechatBinding set to
    // true.
    if (args.getBoolean(ARG_BIND_WECHAT)) {
      WechatAuthHelper.clearWechatAuth(k());
      startWechatAuth(true);
    }
  }

  // 微信授权结果回调
  @org.greenrobot.eventbus.j public void onEvent(com.a.b.b.e.a_2.b_2 event) {
    if (event != null) {
      // 0 with a non-empty code goes on to the token request. -2 shows the cancel message and,
      // only in binding mode, finishes with 40000. -4 shows the unknown-error message. Any other
      // value is ignored.
      switch (event.a) {
        case 0:
          String code = event.b;
          if (!TextUtils.isEmpty(code)) {
            ViewHelper.showShortToast(l(), R.string.sso_wx_errcode_success);

            requestWechatToken(code);
          }
          break;
        case -2:
          ViewHelper.showShortToast(l(), R.string.sso_wx_errcode_cancel);
          if (wechatBinding) {
            ((SSOActivity) l()).finishWithResult(40000);
          }
          break;
        case -4:
          ViewHelper.showShortToast(l(), R.string.sso_wx_errcode_unknown);
          break;
        default:
          break;
      }
    }
  }

  @Override public void s() {
    super.s();
    l().setTitle(R.string.sso_title_login);

    // Pans the window rather than resizing it when the soft keyboard opens.
    l().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }

  @Override public void u() {
    // Undoes the c.a().a(this) call made in a(Bundle), before super.u().
    org.greenrobot.eventbus.c.a().b(this);
    super.u();
  }
}
