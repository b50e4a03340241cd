/*
 * Final subclass of h created with a context and 0; getVideoController returns the q from the
 * inherited delegate b, or null when b is unset.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.internal.ads.jm2;

public final class g extends h {
  public g(Context context) {
    super(context, 0);
    s.a(context, "Context cannot be null");
  }

  public final q getVideoController() {
    jm2 delegate = this.b;
    if (delegate != null) {
      return delegate.j();
    }
    return null;
  }
}
