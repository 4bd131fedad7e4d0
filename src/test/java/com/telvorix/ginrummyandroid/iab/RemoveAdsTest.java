/*
 * Checks the remove-ads purchase path against a billing client that knows no products and holds no
 * purchases. It covers the button in the ad container, the toast chosen for each purchase-update
 * response code, and the purchase-history check when an activity starts. It also covers RSA
 * signature checks in Security. A purchase that fails its signature must leave the ad container
 * visible.
 */
package com.telvorix.ginrummyandroid.iab;

import android.util.Base64;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.activities.GameSettings;
import com.telvorix.ginrummyandroid.activities.GinRummyGameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    /**
     * The purchase JSON that each purchase and signature in this class is built from; getSku reads
     * its productId.
     */
    private static final String REMOVE_ADS = "{\"productId\":\"com.tesseract.ginrummyremoveads\"}";

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    private static String text(final int id) {
        return AppHarness.app().getString(id);
    }

    @Test
    public void purchaseFromTheAdContainerReportsTheBillingAnswer() {
        final GinRummyGameActivity screen = AppHarness.play(AppHarness.startMenu()).get();
        // The button is looked up inside adContainer, so it must be a child of that container, not
        // just somewhere on the screen.
        final View button = screen.findViewById(R.id.adContainer).findViewById(R.id.btnRemoveAds);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The click starts the billing flow; its ITEM_UNAVAILABLE answer must become the generic
        // purchase-error toast.
        button.performClick();
        // The stand-in sells nothing.
        assertEquals(text(R.string.iab_error_purchase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseUpdatesAreHandledByTheirAnswer() throws Exception {
        final GinRummyGameActivity screen = AppHarness.play(AppHarness.startMenu()).get();
        final InAppBilling billing = KoinJavaComponent.get(InAppBilling.class);
        // Clears earlier toasts, so the null check below proves that USER_CANCELED shows no toast
        // at all.
        ShadowToast.reset();
        billing.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        billing.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, null);
        assertEquals(text(R.string.iab_error_already_owned), ShadowToast.getTextOfLatestToast());
        billing.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_UNAVAILABLE, null);
        assertEquals(text(R.string.iab_error_purchase), ShadowToast.getTextOfLatestToast());
        // No key passes a signature: it is reported and the ads stay.
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                List.of(new Purchase(REMOVE_ADS, "c2lnbmVk")));
        // Runs the work posted to the main looper, so the signature result has produced its toast
        // before it is read.
        AppHarness.idle();
        assertEquals(text(R.string.iab_error_invalid_signature), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void badlySignedOwnedPurchaseReportsInvalidSignatureAndRemovesNoAds() throws Exception {
        // Recorded before the activity starts, because queryPurchaseHistoryAsync copies the
        // purchase list when it is called.
        BillingClient.addPurchase(new Purchase(REMOVE_ADS, "c2lnbmVk"));
        // The system restores the settings screen as the app's first; billing answers after.
        final GameSettings settings = Robolectric.buildActivity(GameSettings.class).setup().get();
        // The purchase-history answer is posted to the main looper, so it is handled only once
        // idle lets it run.
        AppHarness.idle();
        assertEquals(text(R.string.iab_error_invalid_signature), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void securityVerifiesSignaturesAgainstTheKey() throws Exception {
        // A fresh key pair on each run means the signatures below are valid only for this key.
        final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        final Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // Signs the JSON's bytes in the platform default charset; verifyPurchase must hash the
        // same bytes to accept the signature.
        signer.update(REMOVE_ADS.getBytes());
        final String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        final String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(Security.INSTANCE.verifyPurchase(key, REMOVE_ADS, signature));
        // Shortening "ads" to "ad" changes the signed data, so the same signature must fail.
        assertFalse(Security.INSTANCE.verifyPurchase(key, REMOVE_ADS.replace("ads", "ad"), signature));
        // Empty key or empty signature gives false rather than an exception.
        assertFalse(Security.INSTANCE.verifyPurchase("", REMOVE_ADS, signature));
        assertFalse(Security.INSTANCE.verifyPurchase(key, REMOVE_ADS, ""));
        // This key string makes verifyPurchase throw IOException, unlike the empty key above,
        // which only gives false.
        assertThrows(IOException.class, () -> Security.INSTANCE.verifyPurchase("a2V5", REMOVE_ADS, signature));
        // The app holds no key, so nothing passes.
        assertFalse(Security.INSTANCE.verifyPurchase(KeyProvider.INSTANCE.getKey(), REMOVE_ADS, signature));
    }
}
