/*
 * Robolectric tests of the event dashboard. Each test first joins an event through Flows against
 * the local event server, which the Events rule starts and stops around each test. The tests check
 * the event's text, colours, images and map, the description toggle, the timeline and live buttons
 * opening the server's pages in VideoWebViewActivity, the admin code dialog that the server
 * answers, and the selfie fragment with back navigation to the login screen.
 */
package com.selbera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;



@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public final Flows.Events events = new Flows.Events();
    private MainActivity main;

    @Before
    public void join() throws Exception {
        // join has already set up MainActivity with the dashboard intent; get returns the live
        // activity that every test uses.
        main = Flows.join("JAZZ2027").get();
    }

    @Test
    public void showsTheEventAndItsPlaceOnTheMap() {
        assertEquals("21 Jun. 2027", Flows.text(main, R.id.event_date));
        assertEquals("12 Quay Street, Harbour Town", Flows.text(main, R.id.event_address));
        assertEquals(Color.parseColor("#80203060"), ((ColorDrawable) main.findViewById(R.id.background_overlay).getBackground()).getColor());
        // The logo and background load asynchronously, so the test runs the main thread until both
        // ImageViews have a drawable instead of checking at once.
        Flows.await(() -> ((ImageView) main.findViewById(R.id.event_logo)).getDrawable() != null
                && ((ImageView) main.findViewById(R.id.background)).getDrawable() != null);

        View description = main.findViewById(R.id.event_description_container);
        // The description starts INVISIBLE. text_more_info shows it and switches its own label to
        // dashboard_less_info, and a click on the event name hides it again.
        assertEquals(View.INVISIBLE, description.getVisibility());
        main.findViewById(R.id.text_more_info).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(main.getString(R.string.dashboard_less_info), Flows.text(main, R.id.text_more_info));
        main.findViewById(R.id.event_name).performClick();
        assertEquals(View.INVISIBLE, description.getVisibility());

        // getMapAsync hands over the map through a callback, so a one-element array holds it and
        // await runs the main thread until it arrives.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        Flows.await(() -> map[0] != null);
        // The camera must be centred on the event's coordinates within 0.0001 degrees at zoom 15,
        // and the first marker must carry the event's name.
        assertEquals(48.8566, map[0].getCamera().getTarget().latitude, 0.0001);
        assertEquals(2.3522, map[0].getCamera().getTarget().longitude, 0.0001);
        assertEquals(15, map[0].getCamera().getZoom(), 0);
        assertEquals("Jazz on the Quay", map[0].getMarkers().get(0).getTitle());
    }

    @Test
    public void eventWithoutCoordinatesKeepsTheMapsDefaultCamera() {
        // A second event is joined on top of the one from @Before; because it has no coordinates,
        // its map must get no camera and no marker.
        MainActivity online = Flows.join("WEBINAR").get();
        assertEquals("Mobile Webinar", Flows.text(online, R.id.event_name));
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) online.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        Flows.await(() -> map[0] != null);
        assertNull(map[0].getCamera());
        assertTrue(map[0].getMarkers().isEmpty());
    }

    @Test
    public void timelineAndLiveOpenTheServersPages() {
        main.findViewById(R.id.button_timeline).performClick();
        // Each button starts VideoWebViewActivity with the server's page and the event code as the
        // event query value; startedUrl also checks the activity class.
        assertEquals("http://localhost:8089/pages/timeline.html?event=JAZZ2027", startedUrl());
        main.findViewById(R.id.button_live).performClick();
        assertEquals("http://localhost:8089/pages/live.html?event=JAZZ2027", startedUrl());
    }

    @Test
    public void adminCodeIsCheckedByTheServer() {
        // A valid code must bring up a new, showing dialog with the success message; await checks
        // all three because the server's reply arrives later.
        Dialog admin = enterAdminCode("4242");
        Flows.await(() -> ShadowDialog.getLatestDialog() != admin && ShadowDialog.getLatestDialog().isShowing()
                && Flows.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.admin_dialog_success_message)) != null);

        // A rejected code shows an AlertDialog that carries the server's own message text.
        enterAdminCode("0000");
        Flows.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertNotNull(Flows.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This admin code is not valid for the event."));

        // An empty code closes the dialog and opens no other one, so the same dialog is still the
        // latest.
        Dialog empty = enterAdminCode("");
        assertFalse(empty.isShowing());
        assertSame(empty, ShadowDialog.getLatestDialog());
    }

    @Test
    public void selfieScreenAndBackNavigation() {
        // Each click or back press is followed by idle, so the fragment transaction has run before
        // the fragment manager is queried.
        main.findViewById(R.id.button_screeen_it).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("selfie"));
        main.findViewById(R.id.action_close).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("selfie"));

        main.findViewById(R.id.button_screeen_it).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first back press only removes the selfie fragment and starts nothing. The second
        // leaves the dashboard for LoginActivity and finishes it.
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("selfie"));
        assertNotNull(main.findViewById(R.id.button_screeen_it));
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * A long click on the logo title opens the admin dialog. The helper types the code, taps OK by
     * its label, and returns the dialog so callers can compare it with later ones.
     */
    private Dialog enterAdminCode(String code) {
        main.findViewById(R.id.logo_title).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.admin_code)).setText(code);
        Flows.tap(dialog, main.getString(R.string.input_admin_ok));
        return dialog;
    }

    /**
     * Polls until an activity has been started, checks that it is VideoWebViewActivity, and
     * returns its url extra.
     */
    private String startedUrl() {
        final Intent[] started = new Intent[1];
        Flows.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(VideoWebViewActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0].getStringExtra("url");
    }
}
