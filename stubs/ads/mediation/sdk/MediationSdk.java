/*
 * Stand-in for the ad-mediation SDK's entry point, ads.mediation.sdk.MediationSdk (the SDK can't
 * be had here): it remembers that it was initialized and for which ad units.
 */
package ads.mediation.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediationSdk {

    public enum AdUnit {
        INTERSTITIAL
    }

    private static List<AdUnit> initializedAdUnits = Collections.emptyList();

    public static void init(final Activity activity, final String appKey, final AdUnit... adUnits) {
        initializedAdUnits = Arrays.asList(adUnits);
    }

    /**
     * The stand-in's record, for tests.
     */
    public static List<AdUnit> getInitializedAdUnits() {
        return initializedAdUnits;
    }
}
