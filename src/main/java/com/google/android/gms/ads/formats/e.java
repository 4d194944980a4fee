/*
 * Attaches a native ad to a container view that c holds weakly. Method a first records this holder
 * in the static map a under that view, then passes nativeAd.a() to b if b is set; without a live
 * view it logs and stops.
 */
package com.google.android.gms.ads.formats;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.internal.atp;
import com.google.android.gms.internal.kj;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class e
{
  public static WeakHashMap<View, e> a = new WeakHashMap();
  private atp b;
  private WeakReference<View> c;
  
  public final void a(b_2 nativeAd)
  {
    View view = null;
    if (this.c != null) {
      view = (View)this.c.get();
    }
    if (view == null)
    {
      kj.e("NativeAdViewHolder.setNativeAd containerView doesn't exist, returning");
      return;
    }
    // The first holder stored for a view stays; a later holder for the same view is not put in its
    // place.
    if (!a.containsKey(view)) {
      a.put(view, this);
    }
    if (this.b != null) {
      try
      {
        this.b.a((com.google.android.gms.a.a_2)nativeAd.a());
        return;
      }
      catch (RemoteException ex)
      {
        kj.b("Unable to call setNativeAd on delegate", ex);
        return;
      }
    }
  }
}
