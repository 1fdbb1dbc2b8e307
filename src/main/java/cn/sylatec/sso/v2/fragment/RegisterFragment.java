/*
 * Runs the outer registration screen and hosts the step-one fragment as a child. newInstance
 * stores an oauth access token and open id in the arguments. onViewCreated finds the bind title
 * view, and onActivityCreated then reads the arguments and picks a mode. If either value is empty,
 * it hides the bind title, sets the plain registration title and may offer the download dialog.
 * Otherwise it shows the bind title and sets the bind title text. In both modes it then places
 * RegisterPhoneStepOneFragment into the frame, passing the raw token and open id unchanged.
 */
package cn.sylatec.sso.v2.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;
import cn.sylatec.sso.v2.util.StatisticsEvents;

public class RegisterFragment extends Fragment {

    /**
     * Assigned in onViewCreated and switched between GONE and VISIBLE in onActivityCreated
     * depending on the mode.
     */
    private TextView bindTitle;

    /**
     * Produces a fragment in plain registration mode, because both argument values are null.
     */
    public static RegisterFragment newInstance() {
        return newInstance(null, null);
    }

    /**
     * Either value may be null. The no-argument overload passes null for both, and
     * onActivityCreated() treats that as plain registration without a third-party account.
     */
    public static RegisterFragment newInstance(String accessToken, String openId) {

        RegisterFragment fragment = new RegisterFragment();

        Bundle bundle = new Bundle();
        // These keys must match the ones read in onActivityCreated, and
        // RegisterPhoneStepOneFragment uses the same strings.
        bundle.putString("sso_oauth_access_token", accessToken);
        bundle.putString("sso_oauth_open_id", openId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The package-name check limits the dialog to one host app. It is only called from the
     * plain-registration branch, so binding never shows it.
     */
    private void checkAspirinDownload() {
        // 仅在指定宿主应用中提示下载阿司匹林
        if ("cn.sylatec.medicinehelper".equals(getContext().getPackageName())) {
            showDownloadAspirinDialog();
        }
    }

    /**
     * Looks up the child by tag first. If the child manager already holds a step-one fragment, for
     * example one restored after recreation, it is only shown; otherwise a new one is added, so
     * repeated calls never stack two copies.
     */
    private void showRegisterPhoneStepOne(String accessToken, String openId) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag("RegisterPhoneStepOneFragment");

        if (fragment == null) {
            fragment = RegisterPhoneStepOneFragment.newInstance(accessToken, openId);
            // The container id has to exist in the sso_register layout inflated in onCreateView,
            // or the add fails when the transaction runs.
            transaction.add(AppResources.IdResources.sso_register_frame, fragment, "RegisterPhoneStepOneFragment");
        }

        transaction.show(fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

    /**
     * Builds an AlertDialog around a custom layout. Each of its two buttons first sends a
     * statistics event for the registration page and then dismisses the dialog. Only the download
     * button goes on to open a link.
     */
    private void showDownloadAspirinDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because the dialog supplies its own window when
        // setView attaches it.
        View view = inflater.inflate(AppResources.LayoutResources.dialog_download_aspirin, null);

        builder.setView(view);

        // Created before the listeners are attached and kept final, so both anonymous listeners
        // can dismiss this exact instance.
        final AlertDialog dialog = builder.create();

        view.findViewById(AppResources.IdResources.btn_drugs)
                .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The continue path only records the click and closes
                                            // the dialog, leaving the user on the registration
                                            // screen.
                                            StatisticsEvents.sendStatistics(getContext(),
                                                    StatisticsEvents.CLICK_REGISTER_DIALOG_CONTINUE,
                                                    StatisticsEvents.PAGE_MOBILE_REGISTERED);
                                            dialog.dismiss();
                                        }
                                    }
                );

        // 点击下载阿司匹林
        view.findViewById(AppResources.IdResources.btn_download_aspirin)
                .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            StatisticsEvents.sendStatistics(getContext(),
                                                    StatisticsEvents.CLICK_REGISTER_DIALOG_DOWNLOAD,
                                                    StatisticsEvents.PAGE_MOBILE_REGISTERED);
                                            // The dialog is dismissed before the browser intent
                                            // starts, so it is not still showing when the user
                                            // comes back.
                                            dialog.dismiss();

                                            // An ACTION_VIEW intent with a web URI lets the system
                                            // pick whichever installed app handles it.
                                            Intent aspirin = new Intent(Intent.ACTION_VIEW);
                                            aspirin.setData(Uri.parse("http://apps.example/aspirin.htm"));
                                            startActivity(aspirin);
                                        }
                                    }
                );

        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View frameLayout = inflater.inflate(
                AppResources.LayoutResources.sso_register,
                container,
                false
        );
        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onActivityCreated() uses bindTitle without a null check, so this lookup must have run
        // before onActivityCreated() is called.
        bindTitle = (TextView) view.findViewById(AppResources.IdResources.sso_register_bind_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 从 Bundle 中获取 access token & open id
        Bundle bundle = getArguments();
        String accessToken = bundle.getString("sso_oauth_access_token");
        String openId = bundle.getString("sso_oauth_open_id");

        // Binding mode needs both values to be non-empty. For example, token "abc" with a null
        // open id takes the plain branch here, but the same "abc" still reaches step one, which
        // only checks the token.
        if(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            // 不绑定第三方
            bindTitle.setVisibility(View.GONE);

            getActivity().setTitle(AppResources.StringResources.sso_register_title);
            // The download prompt is considered only in plain registration, after the title is
            // set.
            checkAspirinDownload();

        } else {
            // 绑定第三方账号
            bindTitle.setVisibility(View.VISIBLE);

            getActivity().setTitle(AppResources.StringResources.sso_oauth_bind_title);
        }

        // Runs in both branches with the unmodified argument values, so step one makes its own
        // choice about binding.
        showRegisterPhoneStepOne(accessToken, openId);
    }

}
