package com.telvorix.ginrummyandroid.consent;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummyandroid.activities.GinRummyActivity;

import gdpr.consent.cmp.model.SubjectToGdpr;
import gdpr.consent.cmp.storage.CmpStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * On a first start where the ad SDK asks for consent, the menu shows the consent dialog and the
 * player's answer reaches the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentDialogFragmentTest {

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    /** Starts the menu with a fresh SDK session where GDPR applies, answers, returns the manager. */
    private static PersonalInfoManager answer(final int button) {
        MoPub.initializeSdk(AppHarness.app(), new SdkConfiguration.Builder("test").build(), null);
        final PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        manager.forceGdprApplies();
        final GinRummyActivity menu = AppHarness.startMenu();
        final DialogFragment consent =
                (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("consent");
        assertTrue(consent.getDialog().isShowing());
        // No "GDPR does not apply" is recorded while the dialog asks.
        assertEquals(SubjectToGdpr.CMPGDPRUnknown, CmpStorage.getSubjectToGdpr(menu));
        ((AlertDialog) consent.getDialog()).getButton(button).performClick();
        AppHarness.idle();
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("consent"));
        assertFalse(manager.shouldShowConsentDialog());
        return manager;
    }

    @Test
    public void consentDialogRecordsTheAnswer() {
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE).canCollectPersonalInformation());
        assertFalse(answer(DialogInterface.BUTTON_NEGATIVE).canCollectPersonalInformation());
    }
}
