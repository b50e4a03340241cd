/*
 * Holds a zl2 controller and a set of a_2 callbacks under the lock object a, so the two can be
 * supplied in either order. Storing callbacks forwards them, wrapped in on2, when a controller is
 * present, and storing a controller sends any callbacks already stored. A RemoteException raised
 * while forwarding is logged through rn.b and not rethrown.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.internal.ads.on2;
import com.google.android.gms.internal.ads.rn;
import com.google.android.gms.internal.ads.zl2;

import javax.annotation.concurrent.GuardedBy;

public final class q {
  @GuardedBy("lock")
  private zl2 b;
  
  @GuardedBy("lock")
  private a_2 c;
  
  private final Object a = new Object();
  
  public final zl2 a() {
    synchronized (this.a) {
      return this.b;
    } 
  }
  
  public final void a(a_2 callbacks) {
    s.a(callbacks, "VideoLifecycleCallbacks may not be null.");
    synchronized (this.a) {
      this.c = callbacks;
      if (this.b == null)
        return; 
      try {
        if (false) {
          throw (RemoteException) null;
        }
        this.b.a(new on2(callbacks));
      } catch (RemoteException remoteException) {
        rn.b("Unable to call setVideoLifecycleCallbacks on video controller.", remoteException);
      } 
      return;
    } 
  }
  
  public final void a(zl2 controller) {
    synchronized (this.a) {
      this.b = controller;
      a_2 callbacks = this.c;
      // Java monitors are re-entrant, so calling the locked setter while holding the lock works;
      // for example, callbacks stored while b was null get delivered at this point.
      if (callbacks != null)
        a(callbacks); 
      return;
    } 
  }
  
  /**
   * All methods are empty defaults, so a subclass overrides only the events it needs.
   */
  public static class a_2 {
    public void a() {}
    
    public void a(boolean value) {}
    
    public void b() {}
    
    public void c() {}
    
    public void d() {}
  }
}
