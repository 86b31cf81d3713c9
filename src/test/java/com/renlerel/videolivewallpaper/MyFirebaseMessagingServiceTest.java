/*
 * These tests check that MyFirebaseMessagingService sends every new token to the server and that
 * the "fcm_updated" pref is set only after a successful registration. The server keeps
 * registrations in the static AppServer.registrations list, which is cleared before each test
 * because the server and its list outlive single tests.
 */
package com.renlerel.videolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    MyFirebaseMessagingService service;

    @Before
    public void start() throws Exception {
        TestServer.start();
        AppServer.registrations.clear();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServer() throws Exception {
        service.onNewToken("token-1");
        TestServer.waitFor(() -> App.instance.prefs.getBoolean("fcm_updated", false));
        Map<String, String> registration = AppServer.registrations.get(0);
        assertEquals("com.renlerel.videolivewallpaper", registration.get("package"));
        assertEquals("token-1", registration.get("fcm"));
        // The device id must be 64 uppercase hex characters, and the second registration must send
        // the same id.
        assertTrue(registration.get("deviceid").matches("[0-9A-F]{64}"));

        // registered already: a later token is sent too
        service.onNewToken("token-2");
        // The flag set by the first registration does not stop a later token from being sent.
        TestServer.waitFor(() -> AppServer.registrations.size() == 2);
        assertEquals("token-2", AppServer.registrations.get(1).get("fcm"));
        assertEquals(registration.get("deviceid"), AppServer.registrations.get(1).get("deviceid"));
    }

    @Test
    public void aServerErrorLeavesTheFlagUnset() throws Exception {
        // A base URL the server does not serve makes the registration fail.
        App.instance.cachedUrl = App.url() + "missing/";
        final boolean[] finished = {false};
        // A failure never sets the flag, so the test waits on the queue's request-finished
        // callback instead.
        App.instance.getRequestQueue().addRequestFinishedListener(request -> finished[0] = true);
        service.onNewToken("token-1");
        TestServer.waitFor(() -> finished[0]);
        assertFalse(App.instance.prefs.getBoolean("fcm_updated", false));
        assertTrue(AppServer.registrations.isEmpty());
    }
}
