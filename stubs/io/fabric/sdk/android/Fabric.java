/*
 * Stand-in for Fabric, io.fabric.sdk.android.Fabric (Fabric can't be had here): it remembers that
 * it was started.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    public static Fabric with(final Context context, final Kit... kits) {
        singleton = new Fabric();
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
