package cn.sylatec.sso.v2.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.q;
import android.support.v4.b.w;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;

public class LoadingDialogFragment extends k {

    private TextView messageView;

    /**
     * The message and flag are stored under "msg" and "dismissable". The view-building method
     * reads them back from j().
     */
    private static LoadingDialogFragment newInstance(boolean dismissable, String message) {
        LoadingDialogFragment f = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", message);
        args.putBoolean("dismissable", dismissable);
        f.g(args);
        f.b(true);
        return f;
    }

    /**
     * A null fm is ignored here. The tag overload dereferences fm directly.
     */
    public static void dismiss(q fm) {
        if (fm != null) {
            dismiss(fm, "LoadingDialogFragment");
        }
    }

    public static void show(String message, q fm) {
        show(message, fm, false);
    }

    public static void show(String message, q fm, boolean dismissable) {
        show(message, fm, dismissable, "LoadingDialogFragment");
    }

    /**
     * An existing fragment with the same tag is reused rather than duplicated.
     */
    public static void show(String message, q fm, boolean dismissable, String tag) {
        LoadingDialogFragment loadingDialogFragment;
        if (fm.a(tag) == null) {
            loadingDialogFragment = LoadingDialogFragment.newInstance(dismissable, message);
        } else {
            loadingDialogFragment = (LoadingDialogFragment) fm.a(tag);
        }
        loadingDialogFragment.setMessage(message);
        loadingDialogFragment.a(fm, tag);
    }

    public static void dismiss(q fm, String tag) {
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) fm.a(tag);
        if (loadingDialogFragment != null) {
            loadingDialogFragment.b();
        }
    }

    /**
     * Has no effect before the view exists. A null or empty message hides the text view.
     */
    private void setMessage(String message) {
        if (messageView != null) {
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }
    }

    @Override
    public int a(w transaction, String tag) {
        int ret = 0;
        if (!p()) {
            transaction.a(this, tag);
            ret = transaction.d();
        }
        return ret;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.layout.sso_loading_layout, container, false);
        messageView = (TextView) v.findViewById(AppResources.id.load_msg);
        // The dismissable flag is applied only when a message is present and c() is non-null.
        // Otherwise the values set in newInstance stay.
        if (j() != null && !TextUtils.isEmpty(j().getString("msg"))) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(j().getString("msg"));
            if (c() != null) {
                boolean dismissable = j().getBoolean("dismissable");
                b(dismissable);
                c().setCanceledOnTouchOutside(dismissable);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void a(q manager, String tag) {
        a(manager.a(), tag);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        a(2, d());
        return super.c(savedInstanceState);
    }
}
