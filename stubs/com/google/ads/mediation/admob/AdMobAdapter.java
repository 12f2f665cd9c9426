// Stand-in for the AdMob mediation adapter, which no registry here serves: only its class is
// named, as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
