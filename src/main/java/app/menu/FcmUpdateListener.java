/*
 * Volley success callback for the FCM registration request. Once any response arrives, whatever
 * its body, it sets "fcm_updated" in the app preferences.
 */
package app.menu;

import android.util.Log;

import com.android.volley.Response;
import com.renlerel.videolivewallpaper.MyFirebaseMessagingService;

public class FcmUpdateListener implements Response.Listener<String> {

    public final MyFirebaseMessagingService service;

    public FcmUpdateListener(MyFirebaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void onResponse(String response) {
        Log.d("ondownload", "response="+response);
        // commit() writes the flag synchronously on the calling thread, so the flag is stored
        // before onResponse returns.
        service.app.prefs.edit().putBoolean("fcm_updated", true).commit();
    }
}
