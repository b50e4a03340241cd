// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.internal.ads;

public interface zl2 {
    void a(on2 callbacks);
}
