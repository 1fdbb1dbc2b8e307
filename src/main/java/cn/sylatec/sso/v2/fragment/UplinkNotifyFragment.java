/*
 * Asks the user to send a fixed SMS text from their phone to a given receiver number. When the
 * user returns from the SMS app, it asks the server whether that SMS arrived, making up to three
 * attempts. A successful check returns a phoneLongCode, which leads to
 * RegisterPhoneStepThreeFragment for UPLINK_REGISTER or ResetPasswordFragment for UPLINK_RETRIEVE.
 * The smsLaunched flag links the send button to onResume, and retryCount links retryUplink to the
 * request callbacks. onResume shows the loading dialog, and the callbacks dismiss it.
 */
package cn.sylatec.sso.v2.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.activity.SSOActivity;
import cn.sylatec.sso.v2.api.AuthRequests;
import cn.sylatec.sso.v2.util.ToastUtils;
import cn.sylatec.sso.v2.util.ViewHelper;
import cn.sylatec.sso.v2.model.RegisterOneBean;
import cn.sylatec.sso.v2.widget.LoadingDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UplinkNotifyFragment extends Fragment {
    /**
     * Decides which fragment follows a successful check and which title onViewCreated sets; any
     * other value gives no title and no next fragment.
     */
    public static final int UPLINK_REGISTER = 0x400;
    public static final int UPLINK_RETRIEVE = 0x404;

    private int uplinkAction;
    private String username;
    private String phone;
    private String smsReceiver;
    /**
     * Prefilled as the SMS body and highlighted in the tip, so the user can send it unchanged.
     */
    private String smsBody = "dxy";
    private String oauthAccessToken;
    private String oauthOpenId;

    /**
     * True only from a successful launch of the SMS app until the next onResume.
     */
    private boolean smsLaunched = false;
    /**
     * Number of requests made in the current round; set back to 0 on success and after the third
     * failure.
     */
    private int retryCount = 0;

    /**
     * This overload stores username but no OAuth values, so those read back as null in onCreate(Bundle).
     */
    public static UplinkNotifyFragment newInstance(int uplinkAction, String username,
                                                   String phone, String smsReceiver) {
        UplinkNotifyFragment fragment = new UplinkNotifyFragment();
        Bundle args = new Bundle();
        args.putInt("uplink_notify_action", uplinkAction);
        args.putString("username", username);
        args.putString("phone", phone);
        args.putString("smsReceiver", smsReceiver);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overload for registration, which forwards the OAuth values; username is not stored, so it
     * reads back as null.
     */
    public static UplinkNotifyFragment newInstance(int uplinkAction, String phone,
                                                   String smsReceiver, String oauthAccessToken,
                                                   String oauthOpenId) {
        UplinkNotifyFragment fragment = new UplinkNotifyFragment();
        Bundle args = new Bundle();
        args.putInt("uplink_notify_action", uplinkAction);
        args.putString("phone", phone);
        args.putString("smsReceiver", smsReceiver);
        args.putString("sso_oauth_access_token", oauthAccessToken);
        args.putString("sso_oauth_open_id", oauthOpenId);
        fragment.setArguments(args);
        return fragment;
    }

    private void retryUplink() {
        // Counted before each request, so the call from onResume() is attempt 1. Failures at attempts 1
        // and 2 retry at once. The failure at attempt 3 reports the error and resets the count to
        // 0.
        retryCount++;
        requestUplinkSms(phone);
    }

    // Retries immediately until three attempts have failed.
    private void requestUplinkSms(final String phone) {
        AuthRequests.requestRegisterSms(getContext(), phone).enqueue(new Callback<RegisterOneBean>() {
            @Override
            public void onResponse(Call<RegisterOneBean> call, Response<RegisterOneBean> response) {
                if (getActivity() == null || !isAdded()) return;
                // Dismissed on every response, including one that leads to a retry, so later
                // attempts run without the dialog.
                LoadingDialogFragment.dismiss(getChildFragmentManager());
                if (response.isSuccessful()) {
                    RegisterOneBean bean = response.body();
                    if (bean.success) {
                        // A success ends the round, so the next check starts counting again from
                        // 1.
                        retryCount = 0;
                        String phoneLongCode = bean.message;
                        // A successful reply with an empty phoneLongCode only shows the
                        // receive-failure toast and does not navigate.
                        if (TextUtils.isEmpty(phoneLongCode)) {
                            ViewHelper.showLongToast(getActivity(), AppResources.StringResources.sso_dxy_phone_uplink_send_sms_receive_fail);
                        } else {
                            SSOActivity ssoActivity = (SSOActivity) getActivity();
                            if (uplinkAction == UPLINK_REGISTER) {
                                RegisterPhoneStepThreeFragment fragment = RegisterPhoneStepThreeFragment
                                        .newInstance(phone, phoneLongCode,
                                                oauthAccessToken, oauthOpenId);
                                ssoActivity.addFragment(fragment, "RegisterPhoneStepThreeFragment");
                            } else if (uplinkAction == UPLINK_RETRIEVE) {
                                ResetPasswordFragment fragment = ResetPasswordFragment
                                        .newInstance(username, phoneLongCode);
                                ssoActivity.addFragment(fragment, "ResetPasswordFragment");
                            }
                        }
                    } else {
                        // Trace: the request from onResume is attempt 1; failures at 1 and 2 call
                        // retryUplink, and the failure at 3 reaches this branch and shows the
                        // server's message.
                        if (retryCount >= 3) {
                            ToastUtils.showMessage(getActivity(), bean.message);
                            retryCount = 0;
                        } else {
                            retryUplink();
                        }
                    }
                } else {
                    if (retryCount >= 3) {
                        ToastUtils.showNetworkError(getActivity());
                        retryCount = 0;
                    } else {
                        retryUplink();
                    }
                }
            }

            @Override
            public void onFailure(Call<RegisterOneBean> call, Throwable t) {
                // Unlike onResponse, the dialog stays up across retries here and is dismissed only
                // at the third failure.
                if (getActivity() == null || !isAdded()) return;
                if (retryCount >= 3) {
                    LoadingDialogFragment.dismiss(getChildFragmentManager());
                    ToastUtils.showNetworkError(getActivity());
                    retryCount = 0;
                } else {
                    retryUplink();
                }
            }
        });
    }

    // Builds the view that asks the user to send the uplink SMS.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.sso_uplink_notify, container, false);
        final TextView tips = (TextView) view.findViewById(AppResources.id.sso_uplink_notify_tips);
        View buttonSendSms = view.findViewById(AppResources.id.sso_uplink_notify_send_sms);
        buttonSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the SMS app is launched so that onResume() starts the check when the user
                // comes back.
                smsLaunched = true;
                try {
                    // The smsto: URI fills in the receiver, and the sms_body extra fills in the
                    // text in the SMS app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + smsReceiver));
                    intent.putExtra("sms_body", smsBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No SMS was sent, so there is nothing to check for on return.
                    smsLaunched = false;
                    ViewHelper.showShortToast(getActivity(), AppResources.StringResources.sso_dxy_phone_uplink_error_sms_app_not_found);
                }
            }
        });

        SpannableString buffer = new SpannableString(getString(AppResources.StringResources.sso_dxy_phone_uplink_tips,
                phone,
                smsBody,
                smsReceiver));
        // Each value must appear in the formatted tip, or indexOf returns -1 and setSpan throws.
        // Each span covers the first occurrence only.
        int first = buffer.toString().indexOf(phone);
        int second = buffer.toString().indexOf(smsBody);
        int third = buffer.toString().indexOf(smsReceiver);

        // Each of the three values gets the same 1.5x size and, below, the same red color.
        buffer.setSpan(new RelativeSizeSpan(1.5f), first, first + phone.length(), 0);
        buffer.setSpan(new RelativeSizeSpan(1.5f), second, second + smsBody.length(), 0);
        buffer.setSpan(new RelativeSizeSpan(1.5f), third, third + smsReceiver.length(), 0);

        int color = ContextCompat.getColor(getActivity(), AppResources.color.sso_textcolor_red);
        buffer.setSpan(new ForegroundColorSpan(color), first, first + phone.length(), 0);
        buffer.setSpan(new ForegroundColorSpan(color), second, second + smsBody.length(), 0);
        buffer.setSpan(new ForegroundColorSpan(color), third, third + smsReceiver.length(), 0);

        tips.setText(buffer);
        return view;
    }

    // Reads the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        username = bundle.getString("username");
        phone = bundle.getString("phone");
        smsReceiver = bundle.getString("smsReceiver");
        oauthAccessToken = bundle.getString("sso_oauth_access_token");
        oauthOpenId = bundle.getString("sso_oauth_open_id");
    }

    // Reads the uplink action and sets the matching title.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Read here rather than in onCreate(Bundle). Defaults to UPLINK_REGISTER when the argument is
        // missing.
        uplinkAction = bundle.getInt("uplink_notify_action", UPLINK_REGISTER);
        if (uplinkAction == UPLINK_REGISTER) {
            // Retrieval gets its own title; other values leave the title unchanged.
            getActivity().setTitle(AppResources.StringResources.sso_dxy_phone_uplink_title_1);
        } else if (uplinkAction == UPLINK_RETRIEVE) {
            getActivity().setTitle(AppResources.StringResources.sso_dxy_phone_uplink_title_2);
        }
    }

    // After returning from the SMS app, checks whether the uplink SMS arrived.
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden, since this screen has no text input.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (smsLaunched) {
            // Cleared before the check starts, so a later resume without a new launch does not
            // start another round.
            smsLaunched = false;
            LoadingDialogFragment.show(getString(AppResources.StringResources.sso_msg_login), getChildFragmentManager());
            // Starts attempt 1 of the round; uplinkAction is already set because onViewCreated
            // runs before onResume.
            retryUplink();
        }
    }
}
