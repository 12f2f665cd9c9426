/*
 * Prepares ad consent and request extras. It caches the consent object, sets the status to
 * non-personalized when consentInformation.d() is true, and replaces the shared adRequestExtras
 * bundle.
 */
package com.obvaro.adservinglibrary;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdsInitializer {
    /**
     * Created on the first initialize call and reused by later calls.
     */
    static ConsentInformation consentInformation;
    static public Bundle adRequestExtras;

    /**
     * Sets the consent status to non-personalized where required and prepares
     * the extras for non-personalized ad requests.
     */
    public static void initialize(Context context) {
        if (consentInformation == null)
            consentInformation = ConsentInformation.a(context);
        if (consentInformation != null)
            if (consentInformation.d())
                consentInformation.a(ConsentStatus.NON_PERSONALIZED);
        // A fresh bundle is built on each call, so code reading adRequestExtras after initialize
        // sees the npa flag.
        adRequestExtras = new Bundle();
        adRequestExtras.putString("npa", "1");
        new AdRequest.Builder().a(AdMobAdapter.class, adRequestExtras).a();
    }

}
