package app.player.core;

import android.content.Context;
import android.view.ViewGroup;

import app.menu.AdConfig;
import app.wallpaper.menu.AdLoadListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads a screen's banner into its container and keeps its interstitial until it is shown.
 */
public class AdHelper {

    /** Told when a banner of this helper has been put into its container. */
    public interface Listener {
        default void onAdLoaded() {
        }
    }

    /** Told when the interstitial has loaded and when it has been closed. */
    public interface AdCallback {
        void onAdLoaded();

        void onAdClosed();
    }

    public Context context;
    public Listener listener;
    public InterstitialAd interstitialAd;

    public AdHelper(Context context) {
        this.context = context;
    }

    /** An ad request; with testDevice the test device of AdConfig is named. */
    public static AdRequest buildRequest(boolean testDevice) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (testDevice) {
            builder.addTestDevice(AdConfig.testDeviceId);
        }
        return builder.build();
    }

    public void loadBanner(ViewGroup container, String adUnitId) {
        loadAd(container, adUnitId);
    }

    /** Loads a banner; AdLoadListener puts it into the container once it has loaded. */
    public void loadAd(ViewGroup container, String adUnitId) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdLoadListener(this, container, adView));
        adView.loadAd(buildRequest(true));
    }

    public void loadInterstitial(String adUnitId, boolean testDevice, final AdCallback callback) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
            }
        });
        interstitialAd.loadAd(buildRequest(testDevice));
    }

    public boolean isInterstitialReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void showInterstitial() {
        interstitialAd.show();
    }
}
