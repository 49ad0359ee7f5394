package com.lorsato.column.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsato.column.Callbacks;
import com.lorsato.column.LogUtil;

/**
 * One web page at a time over the game. open's callback gets 0 with the url once the page has
 * finished, or 7 with the error when it fails to load, once per open.
 */
public class WebviewHelper {
    private static final String TAG = "--- WebviewHelper";
    private static WebView webView;

    public static void open(Activity activity, String url, Callbacks.CodeCallback callback) {
        activity.runOnUiThread(() -> {
            // Replaces any page already shown, so at most one WebView is attached.
            remove();
            WebView view = new WebView(activity);
            view.getSettings().setJavaScriptEnabled(true);
            view.setWebViewClient(new WebViewClient() {
                // One flag per open. onPageFinished also fires after a failed load, after
                // redirects and after later navigation, and only the first event answers.
                private boolean answered = false;

                private void answer(int code, String msg) {
                    if (answered) return;
                    answered = true;
                    callback.run(code, msg);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    answer(0, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Failures of images, scripts and other sub-resources are ignored. The
                    // description is a CharSequence, turned into a String here.
                    if (request.isForMainFrame()) answer(7, "" + error.getDescription());
                }
            });
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // handleBack reads this without posting, so it should be called on the UI thread.
            webView = view;
            LogUtil.logDebug(TAG, "--- open %s", url);
            view.loadUrl(url);
        });
    }

    private static void remove() {
        if (webView == null) return;
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        webView = null;
    }

    public static void close(Activity activity, Runnable done) {
        activity.runOnUiThread(() -> {
            remove();
            // done runs on the UI thread even when no page was open.
            done.run();
        });
    }

    /**
     * Goes back in the page's history, or closes it when there is none; false when no page is
     * shown.
     */
    public static boolean handleBack() {
        if (webView == null) return false;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Closing here never calls open's callback.
            remove();
        }
        return true;
    }
}
