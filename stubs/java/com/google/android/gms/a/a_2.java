// Stand-in for the play-services object wrapper that formats/e.java names (not served here).
package com.google.android.gms.a;

public interface a_2 {
}
