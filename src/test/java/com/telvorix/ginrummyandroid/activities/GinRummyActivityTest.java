/*
 * Checks the main menu: its five buttons show and open their screens and a game. It also checks
 * what the menu does at start-up: ad consent handling, seeding of the opponents' ratings, and a
 * migration keyed on a stored version number. Ratings and the version are read back through
 * GameSettings and the shared preferences. The migration is set up by writing the game database
 * and a file before the menu starts.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ads.mediation.sdk.MediationSdk;
import gdpr.consent.cmp.model.SubjectToGdpr;
import gdpr.consent.cmp.storage.CmpStorage;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.telvorix.ginrummy.AppHarness;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.AndroidData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main menu: its buttons and screens, and the start-up steps it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class GinRummyActivityTest {

    /**
     * The names are in chooser order; the seeding test pairs index i with rating 1000 + 200 × i.
     */
    private static final String[] AI_NAMES = {"Don", "Aiden", "Yancy", "Mercedes", "Carter", "Finn"};

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        final GinRummyActivity menu = AppHarness.startMenu();
        for (int id : new int[]{R.id.btnPlay, R.id.btnHelp, R.id.btnChooseOpponent, R.id.btnOptions,
                R.id.btnStats}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        AppHarness.click(menu, R.id.btnHelp, HelpActivity.class);
        AppHarness.click(menu, R.id.btnChooseOpponent, GinRummyAIChooser.class);
        AppHarness.click(menu, R.id.btnOptions, GameSettings.class);
        AppHarness.click(menu, R.id.btnStats, StatsActivity.class);
        // Play yields a game that has already started.
        assertTrue(AppHarness.game(AppHarness.play(menu).get()).isStarted());
    }

    @Test
    public void startWithoutConsentRequestMarksGdprNotApplying() {
        // A fresh ad SDK session that does not ask, and no earlier test's mediation start.
        MoPub.initializeSdk(AppHarness.app(), new SdkConfiguration.Builder("test").build(), null);
        MediationSdk.init(null, "test");
        final GinRummyActivity menu = AppHarness.startMenu();
        // With no consent request from the ad SDK, start-up adds no consent fragment and stores
        // GDPR as not applying. The interstitial unit is then the first one initialized.
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("consent"));
        assertEquals(SubjectToGdpr.CMPGDPRDisabled, CmpStorage.getSubjectToGdpr(menu));
        assertEquals(MediationSdk.AdUnit.INTERSTITIAL, MediationSdk.getInitializedAdUnits().get(0));
    }

    @Test
    public void aiRatingsAreSeededOnce() {
        final Activity menu = AppHarness.startMenu();
        for (int i = 0; i < 6; i++) {
            // Worked values: index 0 starts at 1000 and index 5 at 2200, while the player starts
            // at 300.
            assertEquals(1000 + 200 * i, GameSettings.getPlayerRatingFor(menu, AI_NAMES[i]));
        }
        assertEquals(300, GameSettings.getPlayerRatingFor(menu, "Player"));
        // A changed rating must survive a second start, so the seeding does not overwrite it.
        GameSettings.setPlayerRatingFor(menu, "Finn", 1234);
        AppHarness.startMenu();
        assertEquals(1234, GameSettings.getPlayerRatingFor(menu, "Finn"));
    }

    @Test
    public void versionUpgradeCarriesTheRatingOverFromTheDatabase() throws Exception {
        final Context app = AppHarness.app();
        final AndroidData db = new AndroidData(app);
        assertTrue(db.open());
        // One completed game carries 450, which the upgrade is expected to copy into the stored
        // rating.
        db.updateGame(db.insertGame(), 0, "Player", "Don", 100, 50, 1, 450, 1000, 1L);
        db.close();
        // An empty file under the name the upgrade is expected to remove.
        new FileOutputStream(new File(app.getFilesDir(), "savedgingame")).close();

        AppHarness.startMenu();
        assertEquals(450, GameSettings.getPlayerRating(app));
        assertFalse(new File(app.getFilesDir(), "savedgingame").exists());
        // The version key, absent before and so read as 0, is 1 once the upgrade has run.
        assertEquals(1, app.getSharedPreferences("ginrummyprefs", Context.MODE_PRIVATE).getInt("Version", 0));

        // The same version again: no migration.
        GameSettings.setPlayerRating(app, 200);
        // With Version already 1 the database is not consulted again, so the 200 stays.
        AppHarness.startMenu();
        assertEquals(200, GameSettings.getPlayerRating(app));

        // A higher stored rating is never lowered by the database's.
        app.getSharedPreferences("ginrummyprefs", Context.MODE_PRIVATE).edit().clear().commit();
        // The clear() above also removed Version, so this start migrates again and meets the
        // stored 900 against the database's 450.
        GameSettings.setPlayerRating(app, 900);
        AppHarness.startMenu();
        assertEquals(900, GameSettings.getPlayerRating(app));
    }
}
