// Stand-in for the play-services native ad view delegate that formats/e.java names (not served here).
package com.google.android.gms.internal;

import android.os.RemoteException;

import com.google.android.gms.a.a_2;

public interface atp {
    void a(a_2 nativeAd) throws RemoteException;
}
