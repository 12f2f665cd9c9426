// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the wrapper an ad's view
// object is handed on in.
package com.google.android.gms.a;

public interface a {
}
