/*
 * Shows the address a password-reset email was sent to, with one button that copies it to the
 * clipboard and another that opens a mail app. The address arrives through the arguments set by
 * newInstance and is read in onCreate, which runs before onCreateView puts it on screen.
 */
package cn.sylatec.sso.v2.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.util.ViewHelper;

/**
 * 请求发送邮件找回密码之后的页面
 */
public class NotifyFragment extends Fragment {

  /**
   * Set in onCreate from the arguments, and set to "" when there are no arguments.
   */
  private String userEmail;

  public NotifyFragment() {
    // Required empty public constructor
  }

  /**
   * Puts the address on the clipboard as a plain-text clip with a null label, then shows a short
   * toast.
   */
  private void copyEmailToClipboard() {
    ClipboardManager manager =
        (ClipboardManager) getActivity().getSystemService(
            Context.CLIPBOARD_SERVICE);
    manager.setPrimaryClip(ClipData.newPlainText(null, userEmail));

    ViewHelper.showShortToast(getActivity(), R.string.sso_notify_copy_remind);
  }

  public static NotifyFragment newInstance(String email) {
    NotifyFragment fragment = new NotifyFragment();
    Bundle args = new Bundle();
    // The key must match the one read in onCreate(Bundle).
    args.putString("mUserEmail", email);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The three views are looked up here, and only the text view keeps showing userEmail after
    // this method returns.
    View v = inflater.inflate(R.layout.sso_nofity, container, false);
    TextView copyBtn = (TextView) v.findViewById(R.id.sso_notify_copy);
    Button goMail = (Button) v.findViewById(R.id.sso_notify_go_mail);
    TextView userEmailView = (TextView) v.findViewById(R.id.sso_notify_mail);

    copyBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        copyEmailToClipboard();
      }
    });

    goMail.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        try {
          Intent i = new Intent(Intent.ACTION_VIEW);
          // A bare mailto: has no recipient. Any exception from startActivity(i) is printed and swallowed, so
          // the tap then does nothing.
          i.setData(Uri.parse("mailto:"));
          startActivity(i);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // onCreate has already run at this point in the fragment lifecycle, so userEmail holds the
    // address from the arguments.
    userEmailView.setText(userEmail);

    return v;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // With no arguments, the address falls back to "" and the page shows an empty address.
    userEmail = args != null ? args.getString("mUserEmail") : "";
  }

  @Override public void onResume() {
    super.onResume();
    getActivity().setTitle(R.string.sso_title_reset_pwd);
  }
}
