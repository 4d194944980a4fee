// Stand-in for Fabric (not served here): it takes the kits and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Empty here, while Fabric initializes each given kit.
     */
    public static void with(Context context, Kit... kits) {
    }
}
