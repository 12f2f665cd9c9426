// Stand-in for the MoPub ad SDK, which no registry here serves: an interstitial that loads at
// once and shows nothing. Only the members the app calls.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
    private boolean loaded = false;
    private boolean destroyed = false;

    /**
     * Both arguments are ignored, whereas the MoPub SDK requests ads for this ad unit.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void load() {
        if (!destroyed)
            loaded = true;
    }

    public boolean isReady() {
        return loaded && !destroyed;
    }

    /**
     * Returns whether an ad was ready; the stand-in shows nothing and the ad is used up.
     */
    public boolean show() {
        boolean ready = isReady();
        loaded = false;
        return ready;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
