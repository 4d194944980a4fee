// Stand-in for the ad module (ad services are not rebuilt here): it shows no ad.
package com.admodule.ads;

import android.widget.RelativeLayout;

public class AdManager {
    public static void showAd(int type) {
    }

    public static void showBanner(RelativeLayout layout) {
    }
}
