// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the delegate a native ad
// view holder hands its ad to.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface aul {
    void a(com.google.android.gms.a.a nativeAd) throws RemoteException;
}
