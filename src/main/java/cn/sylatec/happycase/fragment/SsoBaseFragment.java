/*
 * Gives each subclass the shared SSO session in ssoAccount. It is set in onCreate, so it is ready
 * before the network loads that start in onActivityCreated.
 */
package cn.sylatec.happycase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.sylatec.sso.v2.SsoSessionManager;

public abstract class SsoBaseFragment extends Fragment {
    protected SsoSessionManager ssoAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssoAccount = SsoSessionManager.getInstance(getContext());
    }
}
