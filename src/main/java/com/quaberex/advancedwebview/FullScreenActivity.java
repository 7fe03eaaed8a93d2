/*
 * Shows a WebViewFragment for a URL taken from intent extras or a subclass constructor, and
 * implements IWebViewActivity by exposing a progress dialog, itself as context and the
 * webview_container layout. While a fragment's chrome client holds a fullscreen custom view,
 * rotation and Back close that view first. Back leaves the activity only when no such view was
 * open.
 */
package com.quaberex.advancedwebview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;

public class FullScreenActivity extends ActionBarActivity implements IWebViewActivity {
    private String url = "";
    private ProgressDialog progressDialog;

    /**
     * Defaults to false, so the user can't dismiss the progress dialog unless a constructor or the
     * "cancelable" extra says otherwise.
     */
    private Boolean cancelable = false;

    public FullScreenActivity() {
        this.url = "";
    }

    protected FullScreenActivity(String url) {
        this.url = url;
    }

    protected FullScreenActivity(String url, Boolean cancelable) {
        this.url = url;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Extras, when present, replace whatever a constructor set; a missing key keeps that
        // value.
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("url"))
            url = (String) extras.get("url");

        if(extras != null && extras.containsKey("cancelable"))
            cancelable = (Boolean) extras.get("cancelable");

        // The dialog is only configured here; showLoading and hideLoading show and dismiss it.
        progressDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        progressDialog.setCancelable(cancelable);
        progressDialog.setTitle(getResources().getString(R.string.progress_dialog_title));
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_message));

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, WebViewFragment.newInstance(url))
                .commit();
    }

    @Override
    public void showLoading() {
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public LinearLayout getContentView() {
        return (LinearLayout) findViewById(R.id.webview_container);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Stops at the first WebViewFragment, so only that fragment's custom view is closed before
        // the configuration change goes on.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment instanceof WebViewFragment) {
                WebViewFragment frag = (WebViewFragment) fragment;
                if(frag.mWebChromeClient != null && frag.mWebChromeClient.mCustomViewContainer != null)
                    frag.mWebChromeClient.onHideCustomView();
                break;
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed(){
        Boolean videoPlayBack = false;
        // No break here: every WebViewFragment with an open custom view gets it hidden, and any
        // one such view is enough to keep the activity open.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment instanceof WebViewFragment) {
                WebViewFragment frag = (WebViewFragment) fragment;
                if(frag.mWebChromeClient != null && frag.mWebChromeClient.mCustomViewContainer != null) {
                    frag.mWebChromeClient.onHideCustomView();
                    videoPlayBack = true;
                }
            }
        }

        if(!videoPlayBack)
            super.onBackPressed();
    }
}
