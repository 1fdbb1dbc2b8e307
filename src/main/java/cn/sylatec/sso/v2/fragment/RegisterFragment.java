package cn.sylatec.sso.v2.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.w;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.util.StatisticsEvents;

/**
 * Host screen of the registration flow. It sets the title and the bind banner, then places the
 * phone step one fragment into sso_register_frame. It collects no input itself.
 */
public class RegisterFragment extends l {

    private TextView bindTitle;

    public static RegisterFragment newInstance() {
        return newInstance(null, null);
    }

    /**
     * Either value may be null. The no-argument overload passes null for both, and d() treats that
     * as plain registration without a third-party account.
     */
    public static RegisterFragment newInstance(String accessToken, String openId) {

        RegisterFragment fragment = new RegisterFragment();

        Bundle bundle = new Bundle();
        bundle.putString("sso_oauth_access_token", accessToken);
        bundle.putString("sso_oauth_open_id", openId);
        fragment.g(bundle);

        return fragment;
    }

    private void checkAspirinDownload() {
        // 仅在指定宿主应用中提示下载阿司匹林
        if ("cn.sylatec.medicinehelper".equals(k().getPackageName())) {
            showDownloadAspirinDialog();
        }
    }

    private void showRegisterPhoneStepOne(String accessToken, String openId) {

        q fragmentManager = o();
        w transaction = fragmentManager.a();

        // A fragment already under this tag is reused, so running this again does not add a second
        // step one to the frame. The tag string must match the one used in the add call below.
        l fragment = fragmentManager.a("RegisterPhoneStepOneFragment");

        if (fragment == null) {
            fragment = RegisterPhoneStepOneFragment.newInstance(accessToken, openId);
            transaction.a(AppResources.IdResources.sso_register_frame, fragment, "RegisterPhoneStepOneFragment");
        }

        transaction.b(fragment);
        transaction.a(0);
        transaction.c();
    }

    private void showDownloadAspirinDialog() {

        android.support.v7.a.e.a_2 builder = new android.support.v7.a.e.a_2(k());
        LayoutInflater inflater = l().getLayoutInflater();
        View view = inflater.inflate(AppResources.LayoutResources.dialog_download_aspirin, null);

        builder.b(view);

        // The dialog is built before the button listeners are attached so that both handlers can
        // capture it and dismiss it.
        final android.support.v7.a.e dialog = builder.b();

        view.findViewById(AppResources.IdResources.btn_drugs)
                .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            StatisticsEvents.onEvent(k(),
                                                    StatisticsEvents.EVENT_CLICK_DRUGS,
                                                    StatisticsEvents.PAGE_REGISTER);
                                            // This button only records the event and closes the
                                            // dialog. It starts no activity.
                                            dialog.dismiss();
                                        }
                                    }
                );

        // 点击下载阿司匹林
        view.findViewById(AppResources.IdResources.btn_download_aspirin)
                .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            StatisticsEvents.onEvent(k(),
                                                    StatisticsEvents.EVENT_CLICK_DOWNLOAD_ASPIRIN,
                                                    StatisticsEvents.PAGE_REGISTER);
                                            // The dialog is dismissed before the view intent is
                                            // started, so it does not stay open behind the
                                            // launched page.
                                            dialog.dismiss();

                                            Intent aspirin = new Intent(Intent.ACTION_VIEW);
                                            aspirin.setData(Uri.parse("http://apps.example/aspirin.htm"));
                                            a(aspirin);
                                        }
                                    }
                );

        dialog.show();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View frameLayout = inflater.inflate(
                AppResources.LayoutResources.sso_register,
                container,
                false
        );
        return frameLayout;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // d() uses bindTitle without a null check, so this lookup must have run before d() is
        // called.
        bindTitle = (TextView) view.findViewById(AppResources.IdResources.sso_register_bind_title);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // 从 Bundle 中获取 access token & open id
        Bundle bundle = j();
        String accessToken = bundle.getString("sso_oauth_access_token");
        String openId = bundle.getString("sso_oauth_open_id");

        // Binding needs both values. If either the token or the open id is empty, the flow is
        // plain registration, and only this branch can show the download prompt.
        if(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            // 不绑定第三方
            bindTitle.setVisibility(View.GONE);

            l().setTitle(AppResources.StringResources.sso_register_title);
            checkAspirinDownload();

        } else {
            // 绑定第三方账号
            bindTitle.setVisibility(View.VISIBLE);

            l().setTitle(AppResources.StringResources.sso_oauth_bind_title);
        }

        // Both values are passed on unchanged, even when only one is empty. Step one decides
        // binding mode from the token alone.
        showRegisterPhoneStepOne(accessToken, openId);
    }

}
