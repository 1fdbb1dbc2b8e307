/*
 * Builds an alert dialog whose view holds the captcha image and a code field. The image is fetched
 * as soon as the dialog is created and again on every tap, and each fetch also sends a statistics
 * event. The confirmed flag links the two exits: the positive button sets it and then hands over
 * the trimmed code. onDismiss runs however the dialog closes and calls onCancel only while the
 * flag is still false. setListener must be called before the dialog closes for either callback to
 * reach anyone.
 */
package cn.sylatec.sso.v2.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.util.StatisticsEvents;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 图形验证码对话框。Shows the captcha image from the server (a tap fetches a new one) and an input
 * for its code. Confirm passes the code to the listener; cancelling or dismissing the dialog in any
 * other way calls onCancel.
 */
public class CaptchaDialog extends DialogFragment {

  public interface CodeListener {
    void onConfirm(String code);
    void onCancel();
  }

  private CodeListener listener;
  private ImageView captchaImage;
  private EditText codeInput;
  /**
   * Set only by the positive button and never cleared.
   */
  private boolean confirmed = false;

  public static CaptchaDialog newInstance() {
    return new CaptchaDialog();
  }

  public void setListener(CodeListener listener) {
    this.listener = listener;
  }

  private void loadCaptcha() {
    AuthRequests.getCaptcha(getContext()).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The answer can arrive after the fragment has left its activity, and these checks keep it
        // from touching views then. A failed response or a network failure leaves the previous
        // image in place.
        if (getActivity() == null || !isAdded() || !response.isSuccessful()) {
          return;
        }
        captchaImage.setImageBitmap(BitmapFactory.decodeStream(response.body().byteStream()));
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.sso_captcha_dialog, null);
    captchaImage = (ImageView) view.findViewById(R.id.sso_captcha_image);
    codeInput = (EditText) view.findViewById(R.id.sso_captcha_code);

    captchaImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadCaptcha();
        StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_VERIFICATION_CODE_CHANGE,
            StatisticsEvents.PAGE_USER_LOGIN);
      }
    });
    loadCaptcha();
    StatisticsEvents.sendStatistics(getContext(), StatisticsEvents.CLICK_VERIFICATION_CODE_SHOW,
        StatisticsEvents.PAGE_USER_LOGIN);

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.sso_captcha_title)
        .setView(view)
        .setPositiveButton(R.string.sso_captcha_confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Set before the listener call, so the dismiss that follows this click does not also
            // report a cancel.
            confirmed = true;
            if (listener != null) {
              listener.onConfirm(codeInput.getText().toString().trim());
            }
          }
        })
        .setNegativeButton(R.string.sso_captcha_cancel, null)
        .create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (!confirmed && listener != null) {
      listener.onCancel();
    }
  }
}
