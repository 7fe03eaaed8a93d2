package com.selbera.android.player;

import com.quaberex.advancedwebview.WebViewFragment;

/**
 * The player's full-screen web view: a WebViewFragment showing its url.
 */
public class FullScreenWebViewFragment extends WebViewFragment {

    public static FullScreenWebViewFragment newInstance(String url) {
        FullScreenWebViewFragment f = new FullScreenWebViewFragment();
        f.url = url;
        return f;
    }
}
