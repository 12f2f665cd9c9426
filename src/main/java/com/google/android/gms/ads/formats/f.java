/*
 * Keeps a weak link to a container view together with a delegate. When an ad is bound, it records
 * itself in a shared static map keyed by that view and forwards the ad object to the delegate.
 * Both public a overloads pass a value taken from their argument into setNativeAd. setNativeAd
 * returns early once the view has been collected.
 */
package com.google.android.gms.ads.formats;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.internal.ads.aul;
import com.google.android.gms.internal.ads.mj;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class f
{
    private aul delegate;
    /**
     * Weak, so this holder never keeps the view alive; once the view is collected, setNativeAd
     * does nothing.
     */
    private WeakReference<View> containerViewRef;

    /**
     * Static and shared by every holder; keys are weak, so an entry goes away once its view is no
     * longer reachable.
     */
    public static WeakHashMap<View, f> a = new WeakHashMap<>();

    public f(View containerView, aul delegate) {
        this.containerViewRef = new WeakReference<>(containerView);
        this.delegate = delegate;
    }

    // Binds the given ad to the container view.
    public final void a(c nativeAd) {
        setNativeAd(nativeAd.a());
    }

    // Binds the given ad to the container view.
    public final void a(l nativeAd) {
        setNativeAd(nativeAd.k());
    }

    private final void setNativeAd(com.google.android.gms.a.a nativeAd) {
        View containerView = null;

        if(this.containerViewRef != null) {
            containerView = this.containerViewRef.get();
        }

        if (containerView == null) {
            mj.e("NativeAdViewHolder.setNativeAd containerView doesn't exist, returning");
            return;
        }

        // Register this holder for the container view if none is registered yet.
        if (!a.containsKey(containerView)) {
            a.put(containerView, this);
        }

        if (delegate != null) {
            // A RemoteException from the delegate is caught and handed to mj.b, so setNativeAd
            // returns normally.
            try {
                delegate.a(nativeAd);
            } catch (RemoteException e) {
                mj.b("Unable to call setNativeAd on delegate", e);
            }
        }
    }

}
