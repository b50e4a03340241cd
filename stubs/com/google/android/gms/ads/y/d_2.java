// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.ads.y;

public interface d_2 {
}
