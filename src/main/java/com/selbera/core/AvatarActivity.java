/*
 * Shows the current event's logo above an AvatarFragment, with the action bar hidden and the
 * keyboard kept closed. It stays registered on the EventBus from onCreate to onDestroy. A close
 * button or Back leaves with a slide-down transition.
 */
package com.selbera.core;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.selbera.core.communication.Session;
import com.selbera.core.fragments.AvatarFragment;
import com.selbera.core.libs.MyCustomActivity;

public class AvatarActivity extends MyCustomActivity {
    private GenericModel event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_avatars);

        // The logo URL comes from the session's current event.
        event = Session.getInstance().getEvent();

        ImageView logo = (ImageView) findViewById(R.id.event_logo);
        
        // When the logo load fails, logo_title_black is shown instead.
        Glide.with(this)
                .load(event.getContentValue("ev_template_logo"))
                .error(R.drawable.logo_title_black)
                .dontAnimate()
                .fitCenter()
                .into(logo);

        EventBus.getInstance().register(this);

        getSupportActionBar().hide();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, AvatarFragment.newInstance())
                .commit();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Only the action_close view is handled; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.action_close) {
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    /**
     * Inflates the given layout without a parent and shows it as the action bar's custom view,
     * with the home-as-up arrow turned off.
     */
    public void setActionBarLayout(int layout) {
        ActionBar actionBar = getSupportActionBar();

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(layout, null);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Unregisters after super.onDestroy, ending the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().unregister(this);
    }
}
