// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.ads;

import android.os.Bundle;

public class d_2 {
    public Bundle a() {
        return new Bundle();
    }
}
