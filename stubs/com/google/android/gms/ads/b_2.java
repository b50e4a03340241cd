// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.ads;

public class b_2 {
}
