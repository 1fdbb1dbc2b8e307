/*
 * Shows and hides a loading dialog through static helpers keyed by fragment tag, with
 * "LoadingDialogFragment" as the default. show reuses any fragment already under the tag, updates
 * its message, and adds it only if not yet added, committing with state loss allowed. The message
 * and cancelable flag travel in the arguments bundle for onCreateView; setMessage updates a view
 * that already exists. dismiss looks the fragment up by tag and removes it.
 */
package cn.sylatec.sso.v2.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResources;

public class LoadingDialogFragment extends DialogFragment {

    /**
     * Stays null until onCreateView runs, so setMessage does nothing before the view exists.
     */
    private TextView messageView;

    /**
     * The message and flag are stored under "msg" and "dismissable". The view-building method
     * reads them back from getArguments().
     */
    private static LoadingDialogFragment newInstance(boolean dismissable, String message) {
        LoadingDialogFragment f = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", message);
        args.putBoolean("dismissable", dismissable);
        f.setArguments(args);
        f.setCancelable(dismissable);
        return f;
    }

    public static void dismiss(FragmentManager fm) {
        if (fm != null) {
            // A null manager is ignored here, unlike the two-argument dismiss, which dereferences
            // it directly.
            dismiss(fm, "LoadingDialogFragment");
        }
    }

    public static void show(String message, FragmentManager fm) {
        show(message, fm, false);
    }

    public static void show(String message, FragmentManager fm, boolean dismissable) {
        show(message, fm, dismissable, "LoadingDialogFragment");
    }

    public static void show(String message, FragmentManager fm, boolean dismissable, String tag) {
        LoadingDialogFragment loadingDialogFragment;
        // A reused fragment keeps its original arguments and cancelable setting, so the new
        // message reaches only its current view and the dismissable argument is not applied.
        if (fm.findFragmentByTag(tag) == null) {
            loadingDialogFragment = LoadingDialogFragment.newInstance(dismissable, message);
        } else {
            // Assumes any fragment under this tag is a LoadingDialogFragment; another type would
            // throw ClassCastException.
            loadingDialogFragment = (LoadingDialogFragment) fm.findFragmentByTag(tag);
        }
        loadingDialogFragment.setMessage(message);
        loadingDialogFragment.show(fm, tag);
    }

    public static void dismiss(FragmentManager fm, String tag) {
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) fm.findFragmentByTag(tag);
        if (loadingDialogFragment != null) {
            // Dismissing with state loss allowed avoids the exception thrown when the host's state
            // is already saved.
            loadingDialogFragment.dismissAllowingStateLoss();
        }
    }

    private void setMessage(String message) {
        if (messageView != null) {
            // An empty or null message hides the text view instead of showing a blank line.
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int ret = 0;
        // The isAdded guard lets repeated show calls on one instance add it once; later calls
        // return 0 instead of a commit id.
        if (!isAdded()) {
            transaction.add(this, tag);
            // Committing with state loss allowed avoids IllegalStateException after
            // onSaveInstanceState, at the cost of the transaction possibly being lost on restore.
            ret = transaction.commitAllowingStateLoss();
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.layout.sso_loading_layout, container, false);
        messageView = (TextView) v.findViewById(AppResources.id.load_msg);
        // The dismissable flag is applied only when a message is present and getDialog() is non-null.
        // Otherwise the values set in newInstance stay.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("msg"))) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(getArguments().getString("msg"));
            if (getDialog() != null) {
                boolean dismissable = getArguments().getBoolean("dismissable");
                setCancelable(dismissable);
                getDialog().setCanceledOnTouchOutside(dismissable);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Routes the manager-based show through the transaction override, so the isAdded check and
        // the state-loss commit apply to both entry points.
        show(manager.beginTransaction(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must run before super.onCreateDialog so the dialog is built frameless with the
        // current theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, getTheme());
        return super.onCreateDialog(savedInstanceState);
    }
}
