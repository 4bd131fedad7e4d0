/*
 * Stand-in for the consent-storage library's SubjectToGdpr (the library can't be had here): the
 * values stored under the IAB "IABConsent_SubjectToGDPR" key.
 */
package gdpr.consent.cmp.model;

public enum SubjectToGdpr {
    CMPGDPRUnknown("-1"),
    CMPGDPRDisabled("0"),
    CMPGDPREnabled("1");

    private final String value;

    SubjectToGdpr(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SubjectToGdpr getValueForString(final String value) {
        for (SubjectToGdpr subjectToGdpr : values()) {
            if (subjectToGdpr.value.equals(value)) {
                return subjectToGdpr;
            }
        }
        return CMPGDPRUnknown;
    }
}
