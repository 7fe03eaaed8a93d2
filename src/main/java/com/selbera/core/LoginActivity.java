/*
 * Shows a LoginFragment, prefilled from a "code" extra when one is passed, and reacts to
 * FragmentInteraction events from the EventBus by opening the scanner, the dashboard or the
 * registration page. A scan that returns RESULT_OK replaces the fragment with a new LoginFragment
 * carrying the scanned code. The activity stays registered from onCreate to onDestroy, so it acts
 * on events only while getIsVisible reports it visible.
 */
package com.selbera.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.events.EventBus;
import com.selbera.core.events.FragmentInteraction;
import com.selbera.core.fragments.LoginFragment;
import com.selbera.core.libs.MyCustomActivity;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class LoginActivity extends MyCustomActivity implements View.OnClickListener, XmlClickable {
    private String code = "";

    /**
     * Request code for ScanActivityV2; onActivityResult acts only on this value.
     */
    public static final int REQUEST_SCAN = 666;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login);

        Bundle extras = getIntent().getExtras();
        // Stays "" when no code is passed.
        if(extras != null && extras.containsKey("code"))
            code = (String) extras.get("code");

        Glide.with(this)
                .load(R.drawable.main_background)
                .dontAnimate()
                .centerCrop()
                .into((ImageView) findViewById(R.id.background));

        EventBus.getInstance().register(this);

        // A recreated screen keeps its restored LoginFragment, with the code that was in its field.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, LoginFragment.newInstance(code))
                    .commit();

        getSupportActionBar().hide();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event) {
        // Registration lasts until onDestroy, so this check keeps a screen in the background from
        // opening activities.
        if(!super.getIsVisible())
            return;

        switch(event.getType()) {
            case ON_DISPLAY_SCAN:
                showScanActivity();
                break;
            case ON_DISPLAY_DASHBOARD:
                showMainActivity();
                break;

            case ON_DISPLAY_REGISTER:
                showRegisterActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Both click paths end in the base class's onClick.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onViewClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or scans not returning RESULT_OK, leave the current
        // fragment as it is.
        if (requestCode == REQUEST_SCAN) {
            if(resultCode == RESULT_OK) {
                // The scanned value arrives in the "code" extra and becomes the new fragment's
                // argument.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, LoginFragment.newInstance(data.getStringExtra("code")))
                        .commit();
            }
        }
    }

    private void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showWebView(String url, String map_url) {
        Intent i = new Intent(App.getAppContext(), VideoWebViewActivity.class);
        i.putExtra("url", url);
        if(!"".equals(map_url))
            i.putExtra("map", map_url);
        i.putExtra("cancelable", true);
        startActivityForResult(i, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void showMap(String url) {
        Intent i = new Intent(App.getAppContext(), MapActivity.class);
        i.putExtra("url", url);
        startActivityForResult(i, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Uses REQUEST_SCAN so the scanned code comes back to onActivityResult.
     */
    private void showScanActivity() {
        Intent i = new Intent(App.getAppContext(), ScanActivityV2.class);
        startActivityForResult(i, REQUEST_SCAN);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * finish takes the login screen off the task; MainActivity opens a new one when Back reaches
     * its empty back stack.
     */
    private void showMainActivity() {
        Intent i = new Intent(App.getAppContext(), MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void showRegisterActivity() {
        Intent i = new Intent(App.getAppContext(), VideoWebViewActivity.class);
        // The device's default language is appended, for example lang=fr on a French locale.
        i.putExtra("url", "https://www.app.example/subscribe?native=1&lang=" + Locale.getDefault().getLanguage());
        i.putExtra("cancelable", true);
        i.putExtra("hideHeader", false);
        // A negative request code means no result is delivered back to onActivityResult.
        startActivityForResult(i, -1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the registration made in onCreate.
        EventBus.getInstance().unregister(this);
    }
}
