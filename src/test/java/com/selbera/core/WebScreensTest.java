/*
 * Exercises the web-based screens: the register and live pages in VideoWebViewActivity, the
 * full-screen image and sharing opened from page links, full-screen video, the map button with
 * MapActivity, and FullScreenActivity. Tests call the WebView's shadow clients directly to stand
 * for page loads, errors, SSL failures and custom views. They then check dialogs, visibility and
 * started intents. The live page is reached through live(), which joins from the main screen, and
 * shows judges loaded images by their aspect ratio.
 */
package com.selbera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quaberex.advancedwebview.FullScreenActivity;
import com.selbera.core.communication.Session;
import com.selbera.core.fragments.FullScreenImageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * The pages and files the tests load, such as pages/live.html and files/map.png, are addressed
     * under this host.
     */
    private static final String HOST = "http://localhost:8089/";
    @Rule
    public final Flows.Events events = new Flows.Events();
    /**
     * A lambda cannot assign a local variable, so this one-element array records whether a screen
     * reported its custom view as hidden; a test that shows a second view resets it by hand.
     */
    private final boolean[] hidden = new boolean[1];
    /**
     * onCustomViewHidden is the callback's only method; a screen calls it when it drops the
     * full-screen view.
     */
    private final WebChromeClient.CustomViewCallback callback = () -> hidden[0] = true;

    @Test
    public void registerPageLoadsWithItsLoadingDialogErrorPageAndVendorOnlySsl() {
        // Clears the event in the Session singleton, so the register URL is the one built with no
        // event.
        Session.getInstance().setEvent(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.button_register).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        String url = "https://www.app.example/subscribe?native=1&lang=" + Locale.getDefault().getLanguage();
        assertEquals(url, register.getStringExtra("url"));

        // Built from the started intent, the page must load exactly its "url" extra.
        VideoWebViewActivity page = Robolectric.buildActivity(VideoWebViewActivity.class, register).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Mixed content is never allowed, so the HTTPS page cannot load plain HTTP resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A progress dialog must show from page start until page finish.
        client.onPageStarted(web, url, null);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(web, url);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.header_container).getVisibility());
        // The logo loads asynchronously; once present, its intrinsic width must be 192.
        Flows.await(() -> ((ImageView) page.findViewById(R.id.event_logo)).getDrawable() != null);
        assertEquals(192, ((ImageView) page.findViewById(R.id.event_logo)).getDrawable().getIntrinsicWidth());

        // A host-lookup failure replaces the page with the error page bundled in the app's assets.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals("file:///android_asset/errorpage.html", shadowOf(web).getLastLoadedUrl());
        // The vendor domain and its subdomains are let through. The third URL only begins with the
        // vendor domain and sits under another host, so it must be cancelled.
        assertEquals("proceed", ssl(client, web, "https://cdn.vendor-site.example/a.js"));
        assertEquals("proceed", ssl(client, web, "https://vendor-site.example/"));
        assertEquals("cancel", ssl(client, web, "https://vendor-site.example.evil.example/"));

        page.findViewById(R.id.action_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void photoLinksOpenTheImageFullScreenAndShareThroughMediaStore() {
        ActivityController<VideoWebViewActivity> controller = live();
        WebView web = (WebView) controller.get().findViewById(R.id.webView);
        String photo = HOST + "files/avatars/avatar1.png";
        // Returning true means the app handles the link itself; the clickphoto action opens the
        // full-screen image fragment in the container.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, photo + "?action=clickphoto"));
        Flows.await(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof FullScreenImageFragment);
        // The image must appear at a 1:1 ratio.
        Flows.await(() -> shows((ImageView) controller.get().findViewById(R.id.image), 1, 1));
        // After recreation the restored fragment must show the image again; it is read from the
        // new activity's views.
        controller.recreate();
        VideoWebViewActivity page = controller.get();
        ImageView restored = (ImageView) page.findViewById(R.id.image);
        Flows.await(() -> shows(restored, 1, 1));
        // Back closes the full-screen image but keeps the page open.
        page.onBackPressed();
        Flows.await(() -> page.findViewById(R.id.image) == null);
        assertFalse(page.isFinishing());

        // Sharing inserts a copy into MediaStore. Fixing the next insert id at 1 makes its URI
        // known in advance, and the registered stream takes the bytes the app writes.
        ShadowContentResolver media = shadowOf(page.getContentResolver());
        media.setNextDatabaseIdForInserts(1);
        Uri copy = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        media.registerOutputStream(copy, new ByteArrayOutputStream());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, photo + "?action=share");
        Intent[] chooser = new Intent[1];
        // The chooser starts asynchronously, once the copy is written; the assignment inside the
        // condition keeps the intent it finds.
        Flows.await(() -> (chooser[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        assertEquals(copy, ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // The copy must outlive the chooser and be deleted only when the chooser's result comes
        // back.
        assertFalse(media.getDeletedUris().contains(copy));
        shadowOf(page).receiveResult(chooser[0], Activity.RESULT_OK, null);
        assertTrue(media.getDeletedUris().contains(copy));
    }

    @Test
    public void fullScreenVideoTakesTheScreenUntilBackOrRotation() {
        ActivityController<VideoWebViewActivity> controller = live();
        VideoWebViewActivity page = controller.get();
        // The live page's logo must appear at 2:1 before the test goes on.
        Flows.await(() -> shows((ImageView) page.findViewById(R.id.event_logo), 2, 1));
        WebView web = (WebView) page.findViewById(R.id.webView);
        // Pausing and resuming the activity must be passed on to the WebView.
        controller.pause().resume();
        assertTrue(shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasOnResumeCalled());
        ViewGroup container = (ViewGroup) page.findViewById(R.id.webview_container);
        View video = new View(page);
        // The custom view is wrapped in a holder added to the container, hence the parent of its
        // parent; the WebView is hidden while it shows.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, callback);
        assertSame(container, video.getParent().getParent());
        assertEquals(View.GONE, web.getVisibility());

        // With a custom view showing, back only closes it: the callback is told, the container
        // empties, the WebView shows again and the activity stays open.
        page.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(page.isFinishing());

        // Reset so the next hide is detected anew.
        hidden[0] = false;
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(page), callback);
        Configuration landscape = new Configuration(page.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotating while a video is full screen also closes it.
        controller.configurationChange(landscape);
        assertTrue(hidden[0]);
        assertEquals(0, container.getChildCount());

        // With no custom view left, back finishes the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void mapButtonShowsOnlyWithAMapAndOpensIt() {
        // The live page carries no "map" extra, so the map button stays hidden.
        assertEquals(View.GONE, live().get().findViewById(R.id.action_map).getVisibility());
        // Adding a "map" extra shows the button; clicking it opens MapActivity with that address
        // as its "url".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWebViewActivity.class)
                .putExtra("url", HOST + "pages/live.html").putExtra("map", HOST + "files/map.png");
        VideoWebViewActivity page = Robolectric.buildActivity(VideoWebViewActivity.class, intent).setup().get();
        View button = page.findViewById(R.id.action_map);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(HOST + "files/map.png", map.getStringExtra("url"));
    }

    @Test
    public void mapScreenShowsTheServersMapUnderItsTitleAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("title", "Venue");
        // Only a title is passed; the image must still appear, at a 4:3 ratio, under that title.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        assertEquals("Venue", Flows.text(map, R.id.action_bar_title));
        ImageView image = (ImageView) map.findViewById(R.id.image);
        Flows.await(() -> shows(image, 4, 3));
        map.findViewById(R.id.action_close).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void fullScreenActivityShowsItsPageWithProgressAndClosesVideoOnBack() {
        // The "cancelable" extra set to true must make the loading dialog cancelable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("url", HOST + "pages/live.html").putExtra("cancelable", true);
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView);
        assertEquals(HOST + "pages/live.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, HOST, null);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(shadowOf(loading).isCancelable());
        shadowOf(web).getWebViewClient().onPageFinished(web, HOST);
        assertFalse(loading.isShowing());

        // The first back only closes the custom view and leaves the screen open; the second
        // finishes it.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(screen), callback);
        assertEquals(View.GONE, web.getVisibility());
        screen.onBackPressed();
        assertTrue(hidden[0]);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * Joins with the event code, taps the live button and waits for the intent the app starts
     * asynchronously. The page is then built and set up from that intent, so its URL and extras
     * are the app's own.
     */
    private ActivityController<VideoWebViewActivity> live() {
        MainActivity main = Flows.join("JAZZ2027").get();
        main.findViewById(R.id.button_live).performClick();
        Intent[] started = new Intent[1];
        Flows.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(VideoWebViewActivity.class, started[0]).setup();
    }

    /**
     * True when the image holds a drawable that is not a BitmapDrawable and whose intrinsic size
     * has the ratio w:h. The check cross-multiplies instead of dividing integers: for 400x300 with
     * w=4 and h=3, 400*3 = 1200 = 300*4.
     */
    private static boolean shows(ImageView image, int w, int h) {
        Drawable d = image.getDrawable();
        return d != null && !(d instanceof BitmapDrawable) && d.getIntrinsicWidth() * h == d.getIntrinsicHeight() * w;
    }

    /**
     * Gives the client an untrusted-certificate error for url, with a handler that records whether
     * it calls proceed or cancel; the result is null if it calls neither.
     */
    private static String ssl(WebViewClient client, WebView web, String url) {
        String[] answer = new String[1];
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
        return answer[0];
    }
}
