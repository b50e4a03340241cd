// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.q;

public interface jm2 {
    q j();
}
