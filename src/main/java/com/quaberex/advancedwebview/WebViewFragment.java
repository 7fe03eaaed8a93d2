/*
 * Builds a web view with JavaScript and DOM storage on, loads the url from newInstance once the
 * view exists, and turns page start, finish and error into showing and hiding loading on the
 * hosting activity. onCreateView must run before onViewCreated, since loadUrl uses the web view it
 * sets. Pause and destroy first close any full-screen view the chrome client shows, then pause or
 * destroy the web view.
 */
package com.quaberex.advancedwebview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a url in a web view, with loading shown through the IWebViewActivity hosting it and
 * full-screen video through its VideoEnabledWebChromeClient.
 */
public class WebViewFragment extends Fragment {
    private IWebViewActivity webViewActivity;

    // The url to load, set by newInstance
    protected String url = "";

    private WebView webView = null;

    public VideoEnabledWebChromeClient mWebChromeClient = null;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment f = new WebViewFragment();
        f.url = url;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must implement IWebViewActivity, or this cast throws
        // ClassCastException.
        webViewActivity = (IWebViewActivity) getActivity();

        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        // Inflated but not attached here; the chrome client hands it out as the video loading
        // view.
        View loadingView = inflater.inflate(R.layout.view_loading, container, false);

        webView = (WebView) rootView.findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewActivity.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewActivity.hideLoading();
            }

            // Errors hide loading too, so hiding the loading shown at onPageStarted does not rest
            // on onPageFinished alone.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webViewActivity.hideLoading();
            }
        });

        mWebChromeClient = new VideoEnabledWebChromeClient(webViewActivity, webView, loadingView);
        webView.setWebChromeClient(mWebChromeClient);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Closing the full-screen view before pausing puts the web view back in the content view
        // and tells the page its custom view is gone.
        hideCustomView();
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        hideCustomView();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Calls onHideCustomView only while a full-screen view shows, and skips it when onCreateView
     * never made the chrome client.
     */
    private void hideCustomView() {
        if (mWebChromeClient != null && mWebChromeClient.mCustomViewContainer != null) {
            mWebChromeClient.onHideCustomView();
        }
    }
}
