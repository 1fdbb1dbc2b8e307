package cn.sylatec.sso.v2.util;

import android.content.Context;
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

  /**
   * Reapplies the tip text and background only when the tip text or the background differs from
   * the requested state.
   */
  public static void refreshErrorState(Context context, EditText textForm, int errorReg,
      TextView tip, int showStateId) {
    String str = context.getString(showStateId);
    CharSequence tipStr = tip.getText();

    if (!tipStr.equals(str)
        || textForm.getBackground().getConstantState()
            != android.support.v4.content.ContextCompat.getDrawable(context, errorReg).getConstantState()) {
      showTipText(context, textForm, tip, showStateId, errorReg);
    }
  }

  /**
   * Error state shows red tip text and the error background; showTipText uses the light tip color
   * and a caller-given background.
   */
  public static void showErrorTip(Context context, EditText formEdit, TextView tipText,
      int stringId) {
    tipText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, AppResources.ColorResources.sso_textcolor_red));
    tipText.setText(context.getString(stringId));
    setBackgroundKeepPadding(formEdit, AppResources.DrawableResources.error_input_bg);
  }

  public static void showTipText(Context context, EditText formEdit, TextView tipText, int textId,
      int bgId) {
    tipText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, AppResources.ColorResources.sso_textcolor_tip_light));
    tipText.setText(context.getString(textId));
    setBackgroundKeepPadding(formEdit, bgId);
  }

  public static void showToastText(Context context, CharSequence str) {
    if (context != null) {
      Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Setting a background can replace the padding, so the old left padding is reapplied to all four
   * sides.
   */
  private static void setBackgroundKeepPadding(View view, int resId) {
    int paddingLeft = view.getPaddingLeft();

    view.setBackgroundResource(resId);
    view.setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft);
  }

  /**
   * Returns true only for a non-empty, valid username. An empty value and a malformed one show
   * different messages. On success the views are left unchanged.
   */
  public static boolean validateUsername(Context context, String username, EmailAutoCompleteTextView username_form,
      TextView username_txt_error, TextView username_txt) {
    boolean flag = false;

    if (TextUtils.isEmpty(username)) {
      ViewHelper.showErrorTip(context, username_form, username_txt_error,
          AppResources.StringResources.sso_msg_error_dxy_username_null);
      username_txt_error.setVisibility(View.VISIBLE);
      username_txt.setVisibility(View.INVISIBLE);
    } else if (!ValidatorUtils.isUsername(username)) {
      ViewHelper.showErrorTip(context, username_form, username_txt_error,
          AppResources.StringResources.sso_msg_error_username);
      username_txt_error.setVisibility(View.VISIBLE);
      username_txt.setVisibility(View.INVISIBLE);
    } else {
      flag = true;
    }

    return flag;
  }

  /**
   * Only emptiness is checked; any non-empty password passes.
   */
  public static boolean validatePassword(Context context, String password,
      MutableEditText password_form, TextView password_txt, TextView password_txt_error) {
    boolean flag = false;

    if (TextUtils.isEmpty(password)) {
      ViewHelper.showErrorTip(context, password_form, password_txt_error,
          AppResources.StringResources.sso_msg_error_pwd);
      password_txt.setVisibility(View.INVISIBLE);
      password_txt_error.setVisibility(View.VISIBLE);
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
