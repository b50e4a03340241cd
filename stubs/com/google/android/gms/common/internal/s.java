// Stand-in for the ad SDK (not served here): it never loads an ad.
package com.google.android.gms.common.internal;

public final class s {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
