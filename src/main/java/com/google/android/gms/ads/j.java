/*
 * Wraps a single lm2 built from the context and forwards each call straight to it. Setting a
 * listener passes it on once as given and, when it is also a qi2, a second time as a qi2; passing
 * null clears both.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.internal.ads.lm2;
import com.google.android.gms.internal.ads.qi2;

public final class j {
  private final lm2 a;

  public j(Context context) {
    this.a = new lm2(context);
    s.a(context, "Context cannot be null");
  }

  public final Bundle a() {
    return this.a.a();
  }

  public final void a(b_2 listener) {
    this.a.a(listener);
    if (listener != null && (listener instanceof qi2)) {
      this.a.a((qi2)listener);
    } else if (listener == null) {
      this.a.a((qi2)null);
    } 
  }

  /**
   * Passes on the value returned by info.a(), not the info object itself.
   */
  public final void a(d_2 info) {
    this.a.a(info.a());
  }

  public final void a(com.google.android.gms.ads.y.a_2 callback) {
    this.a.a(callback);
  }

  public final void a(com.google.android.gms.ads.y.d_2 handler) {
    this.a.a(handler);
  }

  public final void a(String value) {
    this.a.a(value);
  }

  public final void a(boolean enabled) {
    this.a.a(enabled);
  }

  public final void b() {
    this.a.b();
  }

  public final void b(boolean enabled) {
    this.a.b(true);
  }
}
