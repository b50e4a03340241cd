// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.b_2;

public class lm2 {
    public lm2(Context context) {
    }

    public Bundle a() {
        return new Bundle();
    }

    public void a(b_2 listener) {
    }

    public void a(qi2 listener) {
    }

    public void a(Bundle request) {
    }

    public void a(com.google.android.gms.ads.y.a_2 callback) {
    }

    public void a(com.google.android.gms.ads.y.d_2 handler) {
    }

    public void a(String value) {
    }

    public void a(boolean enabled) {
    }

    public void b() {
    }

    public void b(boolean enabled) {
    }
}
