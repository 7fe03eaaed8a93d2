/*
 * Runs FullScreenActivity's setup, then swaps in its own layout with a close-button action bar and
 * a FullScreenImageFragment showing the "url" extra or Proxy.HOST_NAME + Proxy.MAP. Close and Back
 * both finish with a slide-down transition.
 */
package com.selbera.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaberex.advancedwebview.FullScreenActivity;
import com.selbera.core.constants.Proxy;
import com.selbera.core.fragments.FullScreenImageFragment;

public class MapActivity extends FullScreenActivity {
    /**
     * Separate from FullScreenActivity's private url; only this one reaches the image fragment.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the activity_main layout set by super.onCreate; the views looked up below come
        // from activity_map.
        super.setContentView(R.layout.activity_map);

        Glide.with(this)
                .load(R.drawable.main_background)
                .into((ImageView) findViewById(R.id.background));

        // Must come before setTitle, which reads action_bar_title out of this custom view.
        setActionBarLayout(R.layout.action_bar_close);

        String title = "";

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("title"))
            title = (String) extras.get("title");
        if(extras != null && extras.containsKey("url"))
            url = (String) extras.get("url");
        else
            url = Proxy.HOST_NAME + Proxy.MAP;

        setTitle(title);

        // The fragment gets "" as its first argument and the resolved url as its second.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, FullScreenImageFragment.newInstance("", url))
                .commit();
    }

    public void setActionBarLayout(int layout) {
        ActionBar actionBar = getSupportActionBar();

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(layout, null);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);
    }

    /**
     * A title view that is missing or not a TextView leaves the bar unchanged.
     */
    public void setTitle(String title) {
        View action_bar_title = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        if (action_bar_title instanceof TextView) {
            ((TextView) action_bar_title).setText(title);
        }
    }

    /**
     * Only action_close is handled; its slide-down transition matches onBackPressed.
     */
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.action_close) {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }
}
