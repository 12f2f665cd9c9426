// Stand-in for the Google consent SDK, which no registry here serves. a(Context) is the shared
// instance, d() tells whether the user is where consent is required (taken to be so), and
// a(ConsentStatus) stores the status.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentStatus status = ConsentStatus.UNKNOWN;

    /**
     * The context is ignored, so the status is never persisted, unlike the consent SDK.
     */
    public static synchronized ConsentInformation a(Context context) {
        if (instance == null)
            instance = new ConsentInformation();
        return instance;
    }

    public boolean d() {
        return true;
    }

    public void a(ConsentStatus consentStatus) {
        status = consentStatus;
    }
}
