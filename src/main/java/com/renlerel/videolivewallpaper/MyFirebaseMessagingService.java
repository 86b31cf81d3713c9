package com.renlerel.videolivewallpaper;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.menu.DeviceRegisterRequest;
import app.menu.FcmUpdateListener;
import app.menu.VolleyErrorListener;

/**
 * Registers each push token that Firebase hands the app with the app's server (fcm_updated is set
 * once the server has taken one).
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public App app;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        app = (App) getApplication();
        app.addToRequestQueue(new DeviceRegisterRequest(this, Request.Method.POST, app.getUrl() + "apis/register.php",
                new FcmUpdateListener(this), new VolleyErrorListener(this), token));
    }
}
