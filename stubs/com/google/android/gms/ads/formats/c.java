// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a native ad whose a()
// gives its wrapped ad object.
package com.google.android.gms.ads.formats;

public abstract class c {
    protected abstract com.google.android.gms.a.a a();
}
