/*
 * Volley error callback for the FCM registration; it prints the error's stack trace and does
 * nothing else.
 */
package app.menu;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlerel.videolivewallpaper.MyFirebaseMessagingService;

public class VolleyErrorListener implements Response.ErrorListener {

    public VolleyErrorListener(MyFirebaseMessagingService service) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
