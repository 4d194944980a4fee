// Stand-in for the play-services native ad that formats/e.java names (not served here): it wraps
// the object handed to the ad view's delegate.
package com.google.android.gms.ads.formats;

public class b_2 {
    private Object wrapped;

    public b_2(Object wrapped) {
        this.wrapped = wrapped;
    }

    public Object a() {
        return wrapped;
    }
}
