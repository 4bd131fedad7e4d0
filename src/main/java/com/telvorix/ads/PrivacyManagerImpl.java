package com.telvorix.ads;

import com.mopub.common.MoPub;

import java.io.Serializable;

/**
 * Passes the player's answer about personalised ads to the ad SDK's consent handling. Holds no
 * state, so it travels in a fragment's arguments.
 */
public class PrivacyManagerImpl implements Serializable {

    public void grantConsent() {
        MoPub.getPersonalInformationManager().grantConsent();
    }

    public void revokeConsent() {
        MoPub.getPersonalInformationManager().revokeConsent();
    }
}
