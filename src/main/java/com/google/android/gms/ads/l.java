/*
 * Static entry point that gets the km2 from km2.b() and calls its a with the context, the value
 * and two nulls.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.km2;
import com.google.android.gms.internal.ads.um2;

public class l {
  /**
   * Same as the three-argument form, with no value and no listener.
   */
  public static void a(Context context) {
    a(context, null, null);
  }
  
  @Deprecated
  public static void a(Context context, String value, a_2 listener) {
    km2 instance = km2.b();
    if (listener != null) {
      listener.a();
      throw null;
    }
    instance.a(context, value, null, null);
  }
  
  public static final class a_2 {
    final um2 a() {
      throw null;
    }
  }
}
