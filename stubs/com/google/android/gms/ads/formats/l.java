// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a unified native ad whose
// k() gives its wrapped ad object.
package com.google.android.gms.ads.formats;

public abstract class l {
    protected abstract com.google.android.gms.a.a k();
}
