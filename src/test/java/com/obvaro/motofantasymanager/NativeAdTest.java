/*
 * After holder.a is given a c whose a() returns a fixed, empty com.google.android.gms.a.a, the
 * test expects the static lookup f.a to map the container view to holder. It also expects the
 * delegate, an aul that records every object passed to its a, to have received that same object
 * exactly once.
 */
package com.obvaro.motofantasymanager;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.formats.c;
import com.google.android.gms.ads.formats.f;
import com.google.android.gms.internal.ads.aul;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Test
    public void bindingRegistersTheHolderAndHandsTheAdToTheDelegate() {
        final com.google.android.gms.a.a wrapped = new com.google.android.gms.a.a() {};
        final List<com.google.android.gms.a.a> handed = new ArrayList<>();
        aul delegate = new aul() {
            public void a(com.google.android.gms.a.a nativeAd) {
                handed.add(nativeAd);
            }
        };
        View container = new View(RuntimeEnvironment.getApplication());
        f holder = new f(container, delegate);

        holder.a(new c() {
            protected com.google.android.gms.a.a a() {
                return wrapped;
            }
        });

        assertSame(holder, f.a.get(container));
        assertTrue(handed.size() == 1 && handed.get(0) == wrapped);
    }
}
