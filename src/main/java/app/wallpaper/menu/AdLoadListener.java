/*
 * Swaps the container's content for the loaded banner, then tells the helper's listener. The
 * listener is read only when the ad has loaded, so one set after loadAd is still told.
 */
package app.wallpaper.menu;

import android.view.ViewGroup;

import app.player.core.AdHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Puts a loaded ad into its container, in place of what the container held.
 */
public class AdLoadListener extends AdListener {

    public final AdHelper helper;
    public final ViewGroup container;
    public final AdView adView;

    public AdLoadListener(AdHelper helper, ViewGroup container, AdView adView) {
        this.helper = helper;
        this.container = container;
        this.adView = adView;
    }

    @Override
    public void onAdLoaded() {
        // Removes whatever the container showed before, such as an earlier banner.
        container.removeAllViews();
        container.addView(adView);
        if (helper.listener != null) {
            helper.listener.onAdLoaded();
        }
    }
}
