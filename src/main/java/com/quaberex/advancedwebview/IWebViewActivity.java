package com.quaberex.advancedwebview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The activity hosting a WebViewFragment: shows loading, and lends the layout that full-screen video
 * goes into.
 */
public interface IWebViewActivity {
    void showLoading();

    void hideLoading();

    Context getContext();

    LinearLayout getContentView();
}
