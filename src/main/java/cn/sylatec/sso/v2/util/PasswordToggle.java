/*
 * Flips an EditText between masked and plain password display and swaps the right-hand compound
 * drawable to match the new state.
 */
package cn.sylatec.sso.v2.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

public class PasswordToggle {
  public static void togglePasswordVisibility(EditText editText,
      int leftDrawableResId,
      int topDrawableResId,
      int showPwdResId,
      int hidePwdResId,
      int bottomDrawableResId) {

    // setTransformationMethod re-sets the text, which can move the caret, so the position is saved
    // here and restored at the end.
    int position = editText.getSelectionStart();

    if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
      // If the text is masked, it is shown as plain text with showPwdResId; otherwise it is masked
      // again with hidePwdResId.
      editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawableResId,
          topDrawableResId, showPwdResId, bottomDrawableResId);
    } else {
      editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
      editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawableResId,
          topDrawableResId, hidePwdResId, bottomDrawableResId);
    }

    editText.postInvalidate();
    editText.setSelection(position);
  }
}
