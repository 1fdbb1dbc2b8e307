/*
 * Hides the soft keyboard, either for an activity's window or for a single EditText, by asking the
 * input method manager to drop input tied to a window token.
 */
package cn.sylatec.sso.v2.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
  public static void hideKeyboard(Activity activity) {
    hideKeyboardInWindow(activity, activity.getWindow());
  }

  public static void hideKeyboardInWindow(Activity activity, Window window) {
    InputMethodManager inputMethodManager =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = null;

    // A given window's decor view supplies the token; with null, the activity's focused view is
    // used, and if nothing has focus no call is made.
    if (window != null) {
      view = window.getDecorView();
    } else {
      view = activity.getWindow().getCurrentFocus();
    }

    if (view != null) {
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void hideKeyboardFrom(EditText editText) {
    InputMethodManager inputMethodManager =
        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
  }
}
