package cn.sylatec.happycase.fragment;

import android.os.Bundle;

import cn.sylatec.sso.v2.SsoSessionManager;

abstract class SsoBaseFragment extends android.support.v4.b.l {
    protected SsoSessionManager ssoAccount;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // ssoAccount is null until this runs. Subclasses read it only when they send requests.
        ssoAccount = SsoSessionManager.getInstance(k());
    }
}
