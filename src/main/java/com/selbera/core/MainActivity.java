/*
 * Tints and fills its background from the session's event, shows a DashboardFragment and pushes a
 * SelfieFragment on top when asked. FragmentInteraction events, received only between onResume and
 * onPause, go home, open the selfie, or start the web view, map or scanner activities. The
 * "selfie" tag ties the pieces together: onSaveInstanceState records that the selfie is shown,
 * onCreate rebuilds it with its saved state, and activity and permission results go to it. Back
 * with an empty back stack returns to LoginActivity.
 */
package com.selbera.core;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.selbera.core.communication.Session;
import com.selbera.core.events.FragmentInteraction;
import com.selbera.core.fragments.DashboardFragment;
import com.selbera.core.fragments.SelfieFragment;
import com.selbera.core.libs.MyCustomActivity;
import com.squareup.otto.Subscribe;

public class MainActivity extends MyCustomActivity implements View.OnClickListener, XmlClickable {
    /**
     * Request code for ScanActivity; its result arrives through onActivityResult like any other.
     */
    public static final int REQUEST_SCAN = 666;

    private GenericModel event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_main);

        event = Session.getInstance().getEvent();

        // The background image URL is the event's ev_template_bgimg; main_background shows if
        // loading fails.
        Glide.with(this)
                .load(event.getContentValue("ev_template_bgimg"))
                .error(R.drawable.main_background)
                .dontAnimate()
                .centerCrop()
                .into((ImageView) findViewById(R.id.background));

        // A tint that Color.parseColor rejects, such as an unknown name or an empty string, is
        // logged and the overlay keeps its layout color.
        try {
            ImageView background_overlay = (ImageView) findViewById(R.id.background_overlay);
            background_overlay.setBackgroundColor(Color.parseColor(event.getContentValue("ev_template_bgtint")));
        }
        catch (IllegalArgumentException e) {
            Log.d("MainActivity", e.toString());
        }
        catch (StringIndexOutOfBoundsException e) {
            Log.d("MainActivity", e.toString());
        }

        // A non-empty "selfie" entry, written by onSaveInstanceState, means the selfie was on
        // screen when state was saved.
        if(savedInstanceState != null && !"".equals(savedInstanceState.getString("selfie", "")))  {
            // The rebuilt selfie takes over the saved state of the restored one, so pseudo and
            // message come back.
            SelfieFragment selfie = SelfieFragment.newInstance();
            // Copies the state of the restored fragment tagged "selfie" into the fresh instance
            // before the old one is popped.
            selfie.setInitialSavedState(getSupportFragmentManager().saveFragmentInstanceState(getSupportFragmentManager().findFragmentByTag("selfie")));

            // Popping everything first gives a known stack: the dashboard as root with no entry,
            // then the selfie as one entry, so Back goes from selfie to dashboard.
            clearBackStack();

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, DashboardFragment.newInstance())
                    .commit();

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                    .replace(R.id.container, selfie, "selfie")
                    .addToBackStack(null)
                    .commit();
        } else {
            // On a fresh start, or when saved without a selfie, only the dashboard is shown and
            // the back stack stays empty.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, DashboardFragment.newInstance())
                .commit();
        }

        getSupportActionBar().hide();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tagged fragment's presence matters; "yes" is just a non-empty marker for
        // onCreate.
        SelfieFragment selfieFragment = (SelfieFragment) getSupportFragmentManager().findFragmentByTag("selfie");
        if (selfieFragment != null) {
            // Selfie visible, saving state
            outState.putString("selfie", "yes");
        }
    }

    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event) {
        // Events arriving while the activity is not visible are dropped.
        if (super.getIsVisible()) {
            switch (event.getType()) {
                // Pops every entry, leaving the root dashboard.
                case ON_GO_HOME:
                    clearBackStack();
                    break;
                case ON_DISPLAY_SELFIE:
                    // Tagged "selfie" so onSaveInstanceState and the result callbacks can find it;
                    // the back stack entry lets Back return to the dashboard.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.container, SelfieFragment.newInstance(), "selfie")
                            .addToBackStack(null)
                            .commit();
                    break;
                case ON_DISPLAY_WEBVIEW:
                    // The event data is cast to GenericModel and its "url" value used; null data
                    // is ignored, and the empty map url means no "map" extra is sent.
                    GenericModel urlParams = (GenericModel) event.getData();
                    if (urlParams != null)
                        showWebView(urlParams.getContentValue("url"), "");
                    break;
                case ON_DISPLAY_MAP:
                    GenericModel mapParams = (GenericModel) event.getData();
                    if (mapParams != null)
                        showMap(mapParams.getContentValue("url"));
                    break;
                case ON_DISPLAY_SCAN:
                    showScanActivity();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every result, whatever its request code, goes to the selfie fragment when one exists and is
     * otherwise dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SelfieFragment fragment = (SelfieFragment) getSupportFragmentManager().findFragmentByTag("selfie");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Permission results follow the same rule: only a present selfie fragment receives them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SelfieFragment fragment = (SelfieFragment) getSupportFragmentManager().findFragmentByTag("selfie");
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onViewClick(View view) {
        super.onClick(view);
    }

    private void clearBackStack() {
        // popBackStackImmediate runs at once, so transactions committed after it in onCreate start
        // from an empty stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showWebView(String url, String map_url) {
        Intent i = new Intent(App.getAppContext(), VideoWebViewActivity.class);
        i.putExtra("url", url);
        if(!"".equals(map_url))
            i.putExtra("map", map_url);
        i.putExtra("cancelable", true);
        // A negative request code means no result comes back for this activity.
        startActivityForResult(i, -1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void showMap(String url) {
        Intent i = new Intent(App.getAppContext(), MapActivity.class);
        i.putExtra("url", url);
        startActivityForResult(i, -1);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    private void showScanActivity() {
        Intent i = new Intent(App.getAppContext(), ScanActivity.class);
        startActivityForResult(i, REQUEST_SCAN);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        // Zero entries means the dashboard alone is showing; Back then starts LoginActivity and
        // finishes instead of only finishing.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Intent i = new Intent(App.getAppContext(), LoginActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is tied to the resumed state and undone in onPause.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getInstance().unregister(this);
    }
}
