package com.quaberex.advancedwebview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Shows a web page's full-screen view (such as video) in the activity's content view in place of
 * the web view, and hides it again.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
    // Set while a full-screen view shows, null otherwise.
    public FrameLayout mCustomViewContainer = null;

    private CustomViewCallback mCustomViewCallback = null;
    private IWebViewActivity activity;
    private WebView webView;
    private View loadingView;

    public VideoEnabledWebChromeClient(IWebViewActivity activity, WebView webView, View loadingView) {
        this.activity = activity;
        this.webView = webView;
        this.loadingView = loadingView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mCustomViewContainer != null) {
            callback.onCustomViewHidden();
            return;
        }

        mCustomViewContainer = new FrameLayout(activity.getContext());
        mCustomViewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomViewCallback = callback;

        webView.setVisibility(View.GONE);
        activity.getContentView().addView(mCustomViewContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (mCustomViewContainer == null) {
            return;
        }

        activity.getContentView().removeView(mCustomViewContainer);
        webView.setVisibility(View.VISIBLE);

        // Cleared before the callback, which may call back into onHideCustomView.
        CustomViewCallback callback = mCustomViewCallback;
        mCustomViewContainer = null;
        mCustomViewCallback = null;
        callback.onCustomViewHidden();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }
}
