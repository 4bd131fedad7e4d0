/*
 * Stand-in for the consent-storage library's CmpStorage (the library can't be had here): keeps the
 * IAB consent values in the default shared preferences, under the IAB keys.
 */
package gdpr.consent.cmp.storage;

import android.content.Context;
import android.preference.PreferenceManager;

import gdpr.consent.cmp.model.SubjectToGdpr;

public class CmpStorage {

    private static final String SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";

    public static void setSubjectToGdpr(final Context context, final SubjectToGdpr subjectToGdpr) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SUBJECT_TO_GDPR, subjectToGdpr.getValue()).apply();
    }

    public static SubjectToGdpr getSubjectToGdpr(final Context context) {
        return SubjectToGdpr.getValueForString(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SUBJECT_TO_GDPR, SubjectToGdpr.CMPGDPRUnknown.getValue()));
    }
}
