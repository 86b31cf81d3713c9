/*
 * Wraps the Google Mobile Ads interstitial behind a two-method listener. load sets the unit id and
 * the listener, then requests the ad through AdHelper.buildRequest; isLoaded and show then act on
 * that same ad.
 */
package app.menu;

import android.content.Context;

import app.player.core.AdHelper;

/**
 * The preview screen's interstitial: loaded once, shown when the user leaves or downloads.
 */
public class InterstitialAd {

    public interface AdListener {
        void onAdClosed();

        void onAdFailed();
    }

    public final com.google.android.gms.ads.InterstitialAd ad;

    public InterstitialAd(Context context) {
        ad = new com.google.android.gms.ads.InterstitialAd(context);
    }

    public void load(String adUnitId, boolean testDevice, final AdListener listener) {
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is passed on as onAdFailed, without its error code.
                listener.onAdFailed();
            }
        });
        ad.loadAd(AdHelper.buildRequest(testDevice));
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void show() {
        ad.show();
    }
}
