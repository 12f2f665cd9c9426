/*
 * Runs ad setup and a persisted launch counter when the process starts, and destroys the two
 * interstitials on terminate. ratePromptDue ends true only for an unrated install that has passed
 * the launch thresholds.
 */
package com.obvaro.motofantasymanager;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mopub.mobileads.MoPubInterstitial;
import com.obvaro.adservinglibrary.AdsInitializer;

public class App extends Application {
    MoPubInterstitial interstitial;
    MoPubInterstitial secondInterstitial;
    /**
     * Set only in onCreate; it stays false if reading or writing preferences throws.
     */
    boolean ratePromptDue = false;
    boolean ratingShown = false;

    @Override
    public void onCreate() {
        super.onCreate();

        AdsInitializer.initialize(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        try {
            long launchCount = prefs.getLong("launchCount", 0) + 1;
            // Read before it is written, so on the first launch this is 0; later launches use the
            // stored time.
            long firstLaunch = prefs.getLong("firstLaunch", 0);

            boolean rated = prefs.getBoolean("rated", false);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("launchCount", launchCount);
            if (firstLaunch == 0)
                editor.putLong("firstLaunch", System.currentTimeMillis());

            editor.commit();

            if (!rated) {
                // 1000*60*60*24*10 is ten days in milliseconds, 864,000,000, which fits in an int.
                // Example: the 5th launch eleven days after the first qualifies, and the 11th
                // launch qualifies regardless of time.
                if (launchCount > 10 || ((launchCount > 3) && System.currentTimeMillis() > (firstLaunch + 1000 * 60 * 60 * 24 * 10))
                        ) {
                    ratePromptDue = true;
                }
            }
        } catch (Exception ex) {}
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (interstitial != null)
            interstitial.destroy();
        if (secondInterstitial != null)
            secondInterstitial.destroy();
    }
}
