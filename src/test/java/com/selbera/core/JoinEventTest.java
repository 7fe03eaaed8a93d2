package com.selbera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("JAZZ2027", Flows.text(next, R.id.code));
    }

    @Test
    public void wrongOrEmptyCodeShowsTheServersMessage() {
        assertNull(Flows.typeCode(Robolectric.setupActivity(LoginActivity.class), "NOPE"));
        assertEquals("No event has the code \"NOPE\".", message(ShadowDialog.getLatestDialog()));

        assertNull(Flows.typeCode(Robolectric.setupActivity(LoginActivity.class), ""));
        assertEquals("Please type the event's code.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void serverDownShowsTheNetworkError() throws Exception {
        events.server.stop();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNull(Flows.typeCode(login, "JAZZ2027"));
        assertEquals(login.getString(R.string.error_network_message), message(ShadowDialog.getLatestDialog()));
        events.server = EventServer.start(8089, new File("stubs/server"));
    }

    private static String message(Dialog dialog) {
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
