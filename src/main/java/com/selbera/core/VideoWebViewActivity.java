/*
 * Hosts a VideoWebViewFragment for a URL taken from intent extras and serves as its
 * IWebViewActivity, giving it a progress dialog and a content container. In portrait a header
 * shows the joined event's logo unless hideHeader is set. Events arriving over EventBus open a
 * full-screen image or share an image. When sharing, getImageUri stores the bitmap in MediaStore,
 * and onActivityResult deletes it once the chooser returns. Back presses and configuration changes
 * first leave any full-screen video.
 */
package com.selbera.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quaberex.advancedwebview.IWebViewActivity;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.models.GenericModel;
import com.selbera.core.communication.Session;
import com.selbera.core.events.FragmentInteraction;
import com.selbera.core.fragments.FullScreenImageFragment;
import com.selbera.core.fragments.VideoWebViewFragment;
import com.selbera.core.libs.MyCustomActivity;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class VideoWebViewActivity extends MyCustomActivity implements IWebViewActivity {
    /**
     * Map URL from the "map" extra, passed on to MapActivity by the map action.
     */
    String map = "";
    private String url = "";
    private Boolean cancelable = false;
    /**
     * Content URI of the last shared image, kept so the entry can be deleted after sharing.
     */
    private Uri shareImageUrl = null;
    private Boolean hideHeader = false;
    private ProgressDialog progressDialog;
    private GenericModel event;

    /**
     * Android creates activities through the public no-argument constructor. The protected
     * constructors only preset fields for subclasses, and extras in onCreate then override those
     * values.
     */
    public VideoWebViewActivity() {
    }

    protected VideoWebViewActivity(String url) {
        this.url = url;
    }

    protected VideoWebViewActivity(String url, Boolean cancelable) {
        this.url = url;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_webview);

        EventBus.getInstance().register(this);

        Bundle extras = getIntent().getExtras();

        // Absent keys keep the constructor values. A value of the wrong type makes the cast throw.
        if (extras != null && extras.containsKey("url" )) {
            this.url = (String) extras.get("url");
        }

        if (extras != null && extras.containsKey("cancelable" )) {
            this.cancelable = (Boolean) extras.get("cancelable");
        }

        String title = "";
        if (extras != null && extras.containsKey("title" )) {
            title = (String) extras.get("title");
        }

        // Any "map" key, even an empty one, makes the map action visible.
        if (extras != null && extras.containsKey("map" )) {
            map = (String) extras.get("map");
            findViewById(R.id.action_map).setVisibility(View.VISIBLE);
        }

        if (extras != null && extras.containsKey("url" )) {
            this.url = (String) extras.get("url");
        }

        if (extras != null && extras.containsKey("hideHeader" )) {
            this.hideHeader = (Boolean) extras.get("hideHeader");
        }

        // Created once here, then shown and dismissed by the fragment through showLoading and
        // hideLoading.
        progressDialog = new ProgressDialog(this, R.style.AppDialogTheme );
        progressDialog.setCancelable(this.cancelable);
        progressDialog.setTitle(this.getResources().getString(R.string.progress_dialog_title));
        progressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_message));

        // No event is joined yet when the login screen opens the register page: the header then
        // shows logo_title_black.
        event = Session.getInstance().getEvent();

        // In landscape the header is left as the layout defines it, and no logo is loaded.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if(!hideHeader) {
                ImageView imageView = (ImageView) findViewById(R.id.event_logo);

                Glide.with(this).load(event == null ? null : event.getContentValue("ev_template_logo"))
                        .error(R.drawable.logo_title_black)
                        .dontAnimate()
                        .fitCenter()
                        .into(imageView);
            } else {
                findViewById(R.id.header_container).setVisibility(View.GONE);
                findViewById(R.id.header_bottom).setVisibility(View.GONE);
            }
        }

        setActionBarLayout();
        setTitle(title);
        // The fragment goes into R.id.container, which also receives full-screen images.
        getSupportFragmentManager().beginTransaction().add(R.id.container, VideoWebViewFragment.newInstance(this.url)).commit();

    }

    @Subscribe
    public void onFragmentInteraction(FragmentInteraction.OnFragmentInteractionEvent event) {
        // The bus registration lasts until onDestroy, so this check stops a stopped instance from
        // reacting to events meant for the visible one.
        if(super.getIsVisible()) {
            switch (event.getType()) {
                case ON_DISPLAY_FULLSCREEN_IMAGE: {
                    GenericModel params = (GenericModel) event.getData();

                    if (params != null) {
                        // It is added on top of the web view and put on the back stack, so Back
                        // removes the image.
                        getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                                .add(R.id.container, FullScreenImageFragment.newInstance("", params.getContentValue("url")))
                                .addToBackStack(null).commit();
                    }
                    break;
                }
                case ON_SHARE_IMAGE: {
                    GenericModel params = (GenericModel) event.getData();

                    if (params != null) {
                        doShare(params.getContentValue("url"));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Glide loads the bitmap asynchronously, using the disk cache. When it is ready, the bitmap is
     * written to MediaStore and a share chooser starts with request code 10001, which
     * onActivityResult uses to clean up.
     */
    public void doShare(String link) {
        Glide.with(this)
                .load(link)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                        // Any exception while building or starting the chooser is printed, and no
                        // share happens.
                        try {
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(VideoWebViewActivity.this, bitmap));
                            startActivityForResult(Intent.createChooser(intent, App.getAppContext().getString(R.string.share)), 10001);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap in the shared image collection and returns its content URI
        // as a string. Only the most recent URI is kept in shareImageUrl.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        shareImageUrl = Uri.parse(path);
        return shareImageUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored image is deleted whatever the chooser's result code, once the chooser
        // returns.
        if (requestCode == 10001) {
            if (shareImageUrl != null){
                getContentResolver().delete(shareImageUrl, null, null);
            }
        }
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

    /**
     * Android calls this only for configuration changes the activity handles itself, so the
     * activity is not recreated and the page must be refreshed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Leaves full-screen video in the first VideoWebViewFragment before the configuration
        // change is applied.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for(Fragment fragment : fragments) {
            if(fragment instanceof VideoWebViewFragment) {
                VideoWebViewFragment frag = (VideoWebViewFragment)fragment;
                if(frag.mWebChromeClient != null && frag.mWebChromeClient.mCustomViewContainer != null){
                    frag.mWebChromeClient.onHideCustomView();
                }
                break;
            }
        }

        super.onConfigurationChanged(newConfig);

        WebView webView = (WebView)findViewById(R.id.webView);
        if (webView != null) {
            // The current URL is reloaded so the page lays out again under the new configuration.
            webView.loadUrl(webView.getUrl());
        }

    }

    /**
     * Calls the superclass setContentView directly. Both orientations use activity_video_webview.
     */
    public void setLayout() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setContentView(R.layout.activity_video_webview);
        } else {
            super.setContentView(R.layout.activity_video_webview);
        }
    }

    public void setActionBarLayout() {
        // The action bar stays hidden. The layout's own header and close button replace it.
        getSupportActionBar().hide();
    }

    /**
     * onCreate passes a String, so it calls this overload rather than
     * Activity.setTitle(CharSequence), and the window title stays unchanged.
     */
    public void setTitle(String text) {
    }

    @Override
    public void onClick(View v) {
        int id= v.getId();

        if(id == R.id.action_close) {
            finish();
            // The transition is set right after finish() so the closing uses the push-right
            // animation.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if(id == R.id.action_map) {
            showMap(map);
        }
    }

    private void showMap(String map){
        Intent intent = new Intent(App.getAppContext(), MapActivity.class);
        // The map URL goes to MapActivity under the same "url" key this activity reads.
        intent.putExtra("url", map);

        startActivityForResult(intent, RESULT_OK);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {

        // Back first exits full-screen video in any VideoWebViewFragment. The activity only goes
        // back when no video was full-screen.
        Boolean videoPlayBack = false;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for(Fragment fragment : fragments) {
            if(fragment instanceof VideoWebViewFragment) {
                VideoWebViewFragment frag = (VideoWebViewFragment)fragment;
                if(frag.mWebChromeClient != null && frag.mWebChromeClient.mCustomViewContainer != null){
                    frag.mWebChromeClient.onHideCustomView();
                    videoPlayBack = true;
                }
            }
        }

        // super.onBackPressed first pops the back stack, such as an open full-screen image, and
        // only then closes the activity.
        if(!videoPlayBack) {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only here keeps the bus subscription through pauses, which is why
        // onFragmentInteraction checks visibility.
        EventBus.getInstance().unregister(this);
    }
}
