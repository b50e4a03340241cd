// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.jm2;

public class h extends FrameLayout {
    jm2 b;

    public h(Context context, int adType) {
        super(context);
    }
}
