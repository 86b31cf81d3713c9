/*
 * Builds the form parameters for a Volley string request that registers this device and its FCM
 * token with a server. Volley calls getParams when it builds the request body. The parameters come
 * from the App held by the given MyFirebaseMessagingService: its preferences, its package name and
 * its trimmed hash. On the first call, a device id is derived, hashed and cached on App.deviceId.
 * Later calls, from this or any other request, reuse that cached value.
 */
package app.menu;

import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.renlerel.videolivewallpaper.App;
import com.renlerel.videolivewallpaper.MyFirebaseMessagingService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class DeviceRegisterRequest extends StringRequest {

    /**
     * Used only to reach service.app, the source of every parameter except the token.
     */
    public final MyFirebaseMessagingService service;
    /**
     * Sent unchanged as the "fcm" parameter.
     */
    public final String fcmToken;

    public DeviceRegisterRequest(MyFirebaseMessagingService service, int method, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener, String fcmToken) {
        super(method, url, listener, errorListener);
        this.service = service;
        this.fcmToken = fcmToken;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Missing preferences are sent as empty strings rather than being left out.
        params.put("key", service.app.getTrimmedHash());
        params.put("package", service.app.getPackageName());
        params.put("id", service.app.prefs.getString("user_id", ""));
        params.put("accessToken", service.app.prefs.getString("accessToken", ""));
        App app = service.app;
        if (app.deviceId == null) {
            // Device id: build properties, Android ID and MAC address, hashed with SHA-256
            StringBuilder builder = new StringBuilder("35");
            // Each build field adds one digit, its length mod 10; for example, a 6-character BRAND
            // adds "6" and a 12-character one adds "2".
            builder.append(Build.BOARD.length() % 10);
            builder.append(Build.BRAND.length() % 10);
            builder.append(Build.CPU_ABI.length() % 10);
            builder.append(Build.DEVICE.length() % 10);
            builder.append(Build.DISPLAY.length() % 10);
            builder.append(Build.HOST.length() % 10);
            builder.append(Build.ID.length() % 10);
            builder.append(Build.MANUFACTURER.length() % 10);
            builder.append(Build.MODEL.length() % 10);
            builder.append(Build.PRODUCT.length() % 10);
            builder.append(Build.TAGS.length() % 10);
            builder.append(Build.TYPE.length() % 10);
            String longId = builder.append(Build.USER.length() % 10).toString()
                    + Settings.Secure.getString(app.getContentResolver(), "android_id")
                    + ((WifiManager) app.getApplicationContext().getSystemService("wifi")).getConnectionInfo()
                    .getMacAddress();
            System.out.println("m_szLongID " + longId);
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                digest = null;
            }
            digest.update(longId.getBytes(), 0, longId.length());
            byte[] hash = digest.digest();
            String hex = new String();
            // Each byte becomes two lowercase hex digits, with a zero added for values up to 15:
            // 0x0a gives "0a" and 0xff gives "ff". A 32-byte SHA-256 result therefore yields 64
            // characters.
            for (int i = 0; i < hash.length; i++) {
                int value = hash[i] & 0xff;
                if (value <= 15) {
                    hex = hex + "0";
                }
                hex = hex + Integer.toHexString(value);
            }
            // The id is upper-cased before it is cached, so both the log and the request send the
            // same form, e.g. "0AFF…".
            String deviceId = hex.toUpperCase();
            Log.i("DeviceID", deviceId);
            Log.d("DeviceIdCheck", "DeviceId that generated MPreferenceActivity:" + deviceId);
            app.deviceId = deviceId;
        }
        params.put("deviceid", app.deviceId);
        params.put("fcm", fcmToken);
        return params;
    }
}
