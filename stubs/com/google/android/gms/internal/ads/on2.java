// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.q;

public class on2 {
    public on2(q.a_2 callbacks) {
    }
}
