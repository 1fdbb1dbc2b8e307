/*
 * Shows toasts and drives form feedback, where each input pairs an EditText with a tip TextView;
 * showing a tip sets its text and colour and swaps the input's background. validateUsername and
 * validatePassword check login fields, show the matching error and leave only the relevant tip
 * visible.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.widget.EmailAutoCompleteTextView;
import cn.sylatec.sso.v2.widget.MutableEditText;

public class ViewHelper {
  public static void showShortToast(Context context, int resId) {
    if (context != null) {
      Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
  }

  public static void refreshErrorState(Context context, EditText textForm, int backgroundId,
      TextView tip, int textId) {
    String str = context.getString(textId);
    CharSequence tipStr = tip.getText();

    // Redraws only when the tip text or the background differs; backgrounds are compared by
    // ConstantState, which drawables loaded from the same resource normally share.
    if (!tipStr.equals(str)
        || textForm.getBackground().getConstantState()
            != ContextCompat.getDrawable(context, backgroundId).getConstantState()) {
      showTipText(context, textForm, tip, textId, backgroundId);
    }
  }

  public static void showErrorTip(Context context, EditText formEdit, TextView tipText,
      int stringId) {
    // Error styling is red text plus the error_input_bg background, whatever the input's normal
    // background is.
    tipText.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.sso_textcolor_red));
    tipText.setText(context.getString(stringId));
    setBackgroundKeepPadding(formEdit, AppResources.DrawableResources.error_input_bg);
  }

  public static void showTipText(Context context, EditText formEdit, TextView tipText, int textId,
      int bgId) {
    tipText.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.sso_textcolor_tip_light));
    tipText.setText(context.getString(textId));
    setBackgroundKeepPadding(formEdit, bgId);
  }

  public static void showToastText(Context context, CharSequence str) {
    if (context != null) {
      Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * setBackgroundResource can replace padding with the new drawable's own padding, so the left
   * padding is read first and then applied to all four sides.
   */
  private static void setBackgroundKeepPadding(View view, int resId) {
    int paddingLeft = view.getPaddingLeft();

    view.setBackgroundResource(resId);
    view.setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft);
  }

  public static boolean validateUsername(Context context, String username, EmailAutoCompleteTextView usernameInput,
      TextView usernameTip, TextView passwordTip) {
    boolean flag = false;

    // Emptiness, null included, is checked before the format check; both failures show the
    // username tip and hide the password tip.
    if (TextUtils.isEmpty(username)) {
      ViewHelper.showErrorTip(context, usernameInput, usernameTip,
          AppResources.StringResources.sso_msg_error_dxy_username_null);
      usernameTip.setVisibility(View.VISIBLE);
      passwordTip.setVisibility(View.INVISIBLE);
    } else if (!ValidatorUtils.isUsername(username)) {
      ViewHelper.showErrorTip(context, usernameInput, usernameTip,
          AppResources.StringResources.sso_msg_error_username);
      usernameTip.setVisibility(View.VISIBLE);
      passwordTip.setVisibility(View.INVISIBLE);
    } else {
      flag = true;
    }

    return flag;
  }

  public static boolean validatePassword(Context context, String password,
      MutableEditText passwordInput, TextView usernameTip, TextView passwordTip) {
    boolean flag = false;

    // Only emptiness is checked, so any non-empty password passes; on failure the password tip is
    // shown and the username tip is hidden.
    if (TextUtils.isEmpty(password)) {
      ViewHelper.showErrorTip(context, passwordInput, passwordTip,
          AppResources.StringResources.sso_msg_error_pwd);
      usernameTip.setVisibility(View.INVISIBLE);
      passwordTip.setVisibility(View.VISIBLE);
    } else {
      flag = true;
    }

    return flag;
  }

  public static void showLongToast(Context context, int stringId) {
    if (context != null) {
      Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
    }
  }
}
