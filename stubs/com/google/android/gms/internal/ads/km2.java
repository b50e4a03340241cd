// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class km2 {
    private static final km2 instance = new km2();

    public static km2 b() {
        return instance;
    }

    public void a(Context context, String value, um2 listener, Object options) {
    }
}
