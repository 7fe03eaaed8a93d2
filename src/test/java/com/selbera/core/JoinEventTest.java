/*
 * Robolectric tests of joining an event from LoginActivity against the local event server. A valid
 * code opens the dashboard and is prefilled on the next login screen. Wrong or empty codes, and a
 * stopped server, show messages in a dialog. A scanned code stays in the field after the screen is
 * recreated and is not sent again.
 */
package com.selbera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class JoinEventTest {

    @Rule
    public final Flows.Events events = new Flows.Events();

    @Test
    public void typedCodeOpensTheDashboardAndIsPrefilledNextTime() {
        MainActivity main = Flows.join("JAZZ2027").get();
        assertEquals("Jazz on the Quay", Flows.text(main, R.id.event_name));

        // A brand-new LoginActivity shows the last joined code, so the code outlives the activity
        // that joined.
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("JAZZ2027", Flows.text(next, R.id.code));
    }

    @Test
    public void wrongOrEmptyCodeShowsTheServersMessage() {
        // typeCode returns null when the server answers with a dialog instead of a started
        // activity; the dialog text is the server's own message.
        assertNull(Flows.typeCode(Robolectric.setupActivity(LoginActivity.class), "NOPE"));
        assertEquals("No event has the code \"NOPE\".", message(ShadowDialog.getLatestDialog()));

        assertNull(Flows.typeCode(Robolectric.setupActivity(LoginActivity.class), ""));
        assertEquals("Please type the event's code.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void scannedCodeStaysInTheFieldAndIsNotSentAgainWhenTheScreenIsRecreated() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.button_qr_code).performClick();
        Intent scan = shadowOf(login.get()).getNextStartedActivity();
        // The scan result is delivered straight through receiveResult with a code extra, so no
        // scanner activity runs here.
        shadowOf(login.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "NOPE"));
        Flows.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog error = ShadowDialog.getLatestDialog();

        // recreate rebuilds the activity as a rotation would. The code must survive, and the
        // latest dialog must still be the same error dialog, which shows the code was not sent
        // again.
        login.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NOPE", Flows.text(login.get(), R.id.code));
        assertSame(error, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownShowsTheNetworkError() throws Exception {
        // With the server stopped, the request fails and the network error string is shown. The
        // server is then restarted on the same port and folder, so the rule's after step has a
        // server to stop.
        events.server.stop();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNull(Flows.typeCode(login, "JAZZ2027"));
        assertEquals(login.getString(R.string.error_network_message), message(ShadowDialog.getLatestDialog()));
        events.server = EventServer.start(8089, new File("stubs/server"));
    }

    /**
     * Checks that the dialog is showing before reading android.R.id.message, the standard
     * AlertDialog message view.
     */
    private static String message(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
