/*
 * Shows one web page in a WebView inside a fragment, with a progress bar and the page title copied
 * into the host activity's title. newInstance puts the URL in the arguments bundle, and onCreate
 * reads it back before onCreateView loads it. Links stay inside the WebView, except phone, mail
 * and .apk addresses, which are handed to other apps. A load or certificate error hides the bar
 * and shows a toast. The lifecycle callbacks resume, pause and destroy the WebView together with
 * the fragment.
 */
package cn.sylatec.happycase.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebFragment extends Fragment {
    private ProgressBar progressBar;
    private WebView webView;
    private String url;

    /**
     * Arguments go through a Bundle, not a constructor, so the system can recreate the fragment
     * with the same URL.
     */
    public static WebFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is rebuilt, for example on return from the back stack, the WebView kept
        // from the earlier view is released before a new one is inflated.
        if (webView != null) {
            webView.destroy();
        }

        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) view.findViewById(R.id.web_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.web_load_progress);

        // Back steps through the WebView history first. It returns false at the first page so the
        // activity handles back as usual. This only fires while the WebView has key focus, and
        // steps back once per press, on its key down.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new WebProgressChromeClient());

        // Each new view starts a fresh load of the stored URL, so the page history of an earlier
        // view is not kept.
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);

        // WebChromeClient reports progress from 0 to 100, so with a maximum of 100 the value can
        // be set directly.
        progressBar.setMax(100);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments the URL is the empty string, not null.
        url = (args != null ? args.getString("url") : "");
    }

    private class WebProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // This runs on every progress step, so the activity title follows the page title as
            // soon as the page has one. An empty or missing title clears it.
            if (TextUtils.isEmpty(view.getTitle())) {
                getActivity().setTitle("");
            } else {
                getActivity().setTitle(view.getTitle());
            }

            progressBar.setProgress(newProgress);
            // The bar hides only at exactly 100 and shows again on any lower value, as when a new
            // page starts loading.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private class LinkWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
            ToastUtils.showLongToast(getContext(), getString(R.string.web_load_error));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling stops loading a page whose certificate failed, instead of going on with
            // it.
            handler.cancel();
            progressBar.setVisibility(View.GONE);
            ToastUtils.showLongToast(getContext(), getString(R.string.web_load_ssl_error));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Pattern pattern = Pattern.compile("(.+)//(.+)(\\.apk)");
            Matcher matcher = pattern.matcher(url);
            // Only a tel: or mailto: address, or one with an .apk path, goes to an external app.
            if ((url.startsWith("tel:")) || (url.startsWith("mailto:")) || (matcher.find())) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } else {
                // Other addresses load in this same WebView, so the user stays in the fragment and
                // back steps through them.
                view.loadUrl(url);
            }
            return true;
        }
    }

    @Override
    public void onResume() {
        // WebView.onResume and onPause are available only from API 11, so older versions skip
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment whose view was never created. Clearing the field drops
        // the reference to the destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
