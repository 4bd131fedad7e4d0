/*
 * Stand-in for MoPub's PersonalInfoManager (the MoPub SDK can't be had here). With no ad server to
 * say whether GDPR applies, it applies only when forced; the consent dialog is due while GDPR
 * applies and the user has not answered. The answer is kept in memory.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private boolean gdprApplies;
    private Boolean consent;

    public void forceGdprApplies() {
        gdprApplies = true;
    }

    public boolean shouldShowConsentDialog() {
        return gdprApplies && consent == null;
    }

    public void grantConsent() {
        consent = true;
    }

    public void revokeConsent() {
        consent = false;
    }

    /**
     * The stand-in's record, for tests: true where GDPR does not apply or consent was granted.
     */
    public boolean canCollectPersonalInformation() {
        return !gdprApplies || Boolean.TRUE.equals(consent);
    }
}
